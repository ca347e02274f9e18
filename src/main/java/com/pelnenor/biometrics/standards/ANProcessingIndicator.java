/*
 * Maps redaction processing indicator codes to enum constants and binds the enum to a native type.
 * The static block binds the native method and registers the enum with NTypeMap, nativeTypeOf
 * wraps the native type handle, and get resolves a stored integer code through the lookup map.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

/** 
 * 
 * Processing indicator:
 * - No redaction discontinuity in the electronic file
 * - Redaction discontinuity in the electronic file
 * - Undetermined 
 * 
 */
public enum ANProcessingIndicator implements NEnum {

	/** No redaction discontinuity in the electronic file */
	NO_REDACTION_DISCONTINUITY(0),
	/** Redaction discontinuity in the electronic file */
	REDACTION_DISCONTINUITY(1),
	/** Undetermined */
	UNDETERMINED(2);

	/**
	 * Built after the three constants and before the static block, in textual order.
	 */
	private static final Map<Integer, ANProcessingIndicator> lookup = NTypes.getEnumMap(ANProcessingIndicator.class);

	static {
		// Binds ANProcessingIndicatorTypeOf, which both the registered callback and nativeTypeOf
		// call.
		Native.register(ANProcessingIndicator.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANProcessingIndicatorTypeOf(rhValue);
			}
		}, ANProcessingIndicator.class);
	}

	private int value;

	private static native int ANProcessingIndicatorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status code is checked first, so the handle is read only after a successful native
		// call.
		NResult.check(ANProcessingIndicatorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Nulling hValue after this wrap keeps the finally block from releasing the handle the
			// returned NType now holds.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANProcessingIndicator get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANProcessingIndicator(int value) {
		// Codes run from 0 to 2, with no UNSPECIFIED(-1) constant as in the other enums here.
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
