/*
 * Wraps a native voice template that has no accessors of its own. The static block binds its one
 * native method and registers a factory that wraps existing handles without claiming them.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A voice template.
 */
public final class NSRecord extends NObject {

	static {
		Native.register(NSRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NSRecordTypeOf(rhValue); }
		}, NSRecord.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NSRecord(handle, false); }
		});
	}

	private static native int NSRecordTypeOf(HNObjectByReference rhValue);

	NSRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
