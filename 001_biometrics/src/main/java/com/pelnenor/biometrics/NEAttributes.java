package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Attributes that the engine finds in an iris.
 */
public final class NEAttributes extends NBiometricAttributes {

	static {
		Native.register(NEAttributes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NEAttributesTypeOf(rhValue); }
		}, NEAttributes.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NEAttributes(handle, false); }
		});
	}

	private static native int NEAttributesTypeOf(HNObjectByReference rhValue);

	NEAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
