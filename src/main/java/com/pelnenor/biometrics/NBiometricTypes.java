/*
 * Binds three native type-of functions and registers each with NTypeMap against its enum: the
 * status, modality and capture option enums.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Registers the native types of the biometrics library's enums.
 */
public final class NBiometricTypes {

	static {
		Native.register(NBiometricTypes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiometricStatusTypeOf(rhValue); }
		}, NBiometricStatus.class);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiometricTypeTypeOf(rhValue); }
		}, NBiometricType.class);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiometricCaptureOptionTypeOf(rhValue); }
		}, NBiometricCaptureOption.class);
	}

	/**
	 * Each fills rhValue with one enum's native type; only the type functions above call them.
	 */
	private static native int NBiometricStatusTypeOf(HNObjectByReference rhValue);
	private static native int NBiometricTypeTypeOf(HNObjectByReference rhValue);
	private static native int NBiometricCaptureOptionTypeOf(HNObjectByReference rhValue);

	/**
	 * Private, since the class exists only for its static registration.
	 */
	private NBiometricTypes() {
	}

}
