/*
 * Base wrapper for every record of a transaction, giving the record's type, IDC, validation flag
 * and owning ANTemplate. Each getter makes one native call on the record's handle and checks its
 * status before reading the result, so no value is cached on the Java side.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A record of an ANSI/NIST transaction (ANTemplate).
 */
public class ANRecord extends NObject {

	static {
		Native.register(ANRecord.class, NBiometrics.NATIVE_LIBRARY);
		// The registration also names ANRecordType and ANTemplate, the types that getRecordType
		// and getOwner hand back.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANRecordTypeOf(rhValue); }
		}, ANRecord.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new ANRecord(handle, false); }
		}, ANRecordType.class, ANTemplate.class);
	}

	private static native int ANRecordTypeOf(HNObjectByReference rhValue);
	private static native int ANRecordGetRecordType(HNObject handle, HNObjectByReference rhValue);
	private static native int ANRecordGetIdc(HNObject handle, IntByReference rValue);
	private static native int ANRecordIsValidated(HNObject handle, BooleanByReference rValue);

	ANRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The cast throws ClassCastException if the owner is some other kind of object, and a null
	 * owner is returned as null.
	 */
	@Override
	public final ANTemplate getOwner() {
		return (ANTemplate) super.getOwner();
	}

	public final ANRecordType getRecordType() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANRecordGetRecordType(getHandle(), rhValue));
		// The type handle is unref'd in the finally block only when fromHandle fails. Otherwise
		// hValue is set to null and the returned ANRecordType keeps the handle.
		HNObject hValue = rhValue.getValue();
		try {
			ANRecordType value = fromHandle(hValue, ANRecordType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Gets the information designation character, which ties a transaction's records of one
	 * finger or image together.
	 */
	public final int getIdc() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANRecordGetIdc(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets whether the record passed its transaction's checks.
	 */
	public final boolean isValidated() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(ANRecordIsValidated(getHandle(), rValue));
		return rValue.getValue();
	}

}
