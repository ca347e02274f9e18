/*
 * Binds seven native type-of functions and registers each with NTypeMap against one engine enum.
 * The enums' native types are therefore known once this class has been initialized. The class has
 * no instances, and only its static block does any work.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Registers the native types of the biometric engine's enums.
 */
public final class NBiometricEngineTypes {

	static {
		// Binding comes first, because each registered type function calls one of the native
		// methods declared below.
		Native.register(NBiometricEngineTypes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiometricOperationTypeOf(rhValue); }
		}, NBiometricOperation.class);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NTemplateSizeTypeOf(rhValue); }
		}, NTemplateSize.class);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NMatchingSpeedTypeOf(rhValue); }
		}, NMatchingSpeed.class);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NExtractionScenarioTypeOf(rhValue); }
		}, NExtractionScenario.class);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NLivenessModeTypeOf(rhValue); }
		}, NLivenessMode.class);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NMatchingScenarioTypeOf(rhValue); }
		}, NMatchingScenario.class);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return BiometricTemplateFormatTypeOf(rhValue); }
		}, BiometricTemplateFormat.class);
	}

	/**
	 * Each fills rhValue with the native type of one enum and returns a result code; only the type
	 * functions in the static block call them.
	 */
	private static native int NBiometricOperationTypeOf(HNObjectByReference rhValue);
	private static native int NTemplateSizeTypeOf(HNObjectByReference rhValue);
	private static native int NMatchingSpeedTypeOf(HNObjectByReference rhValue);
	private static native int NExtractionScenarioTypeOf(HNObjectByReference rhValue);
	private static native int NLivenessModeTypeOf(HNObjectByReference rhValue);
	private static native int NMatchingScenarioTypeOf(HNObjectByReference rhValue);
	private static native int BiometricTemplateFormatTypeOf(HNObjectByReference rhValue);

	/**
	 * Private, since the class exists only for its static registration.
	 */
	private NBiometricEngineTypes() {
	}

}
