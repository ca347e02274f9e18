/*
 * Converts between ANFPatternClass and a native record made of a pattern class code and a vendor
 * value string pointer. doSetObject checks the code, then passes it and the string handle to the
 * native create routine, which fills this block. doGetObject reads both back, mapping the int
 * through BDIFFPatternClass.get.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANFPatternClass;
import com.pelnenor.biometrics.standards.BDIFFPatternClass;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANFPatternClassData extends NStructure<ANFPatternClass> {

	static {
		Native.register(ANFPatternClassData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANFPatternClassCreateN(int value, HNString vendorValue, ANFPatternClassData fPatternClass);

	private static native int ANFPatternClassDispose(Pointer fPatternClass);

	public static void dispose(Pointer fPatternClass) {
		NResult.check(ANFPatternClassDispose(fPatternClass));
	}

	public ANFPatternClassData() {
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE);
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANFPatternClass doGetObject() {
		return new ANFPatternClass(BDIFFPatternClass.get(getInt(0)), NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))));
	}

	@Override
	protected void doSetObject(ANFPatternClass value) {
		// A null code is rejected with a NullPointerException naming value, before any string
		// wrapper is created or any native call is made.
		if (value.value == null) {
			throw new NullPointerException("value");
		}
		try (NStringWrapper hVendorValue = new NStringWrapper(value.vendorValue)) {
			NResult.check(ANFPatternClassCreateN(value.value.getValue(), hVendorValue.getHandle(), this));
		}
	}

}
