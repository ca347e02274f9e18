/*
 * Wraps a native record type object and reads its number with one checked native call each time
 * getNumber runs. The constructor is private, so instances come only from the registered factory;
 * in this code that happens through ANRecord.getRecordType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * The type of an ANSI/NIST record, known by its number.
 */
public final class ANRecordType extends NObject {

	static {
		Native.register(ANRecordType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANRecordTypeTypeOf(rhValue); }
		}, ANRecordType.class, new NObject.FromHandle() {

			// Wraps the handle with claimHandle false, as no public constructor creates these
			// objects.
			public NObject fromHandle(HNObject handle) { return new ANRecordType(handle, false); }
		});
	}

	private static native int ANRecordTypeTypeOf(HNObjectByReference rhValue);
	private static native int ANRecordTypeGetNumber(HNObject handle, IntByReference rValue);

	private ANRecordType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public int getNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANRecordTypeGetNumber(getHandle(), rValue));
		return rValue.getValue();
	}

}
