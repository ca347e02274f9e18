/*
 * Maps the two diarization states to the integer codes 0 and 1 used by the native library, and
 * registers the enum with NTypeMap when the class loads. get turns a code back into a constant
 * through a lookup map built once from the constants, and getValue returns the code.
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

public enum ANDiarizationIndicator implements NEnum {

	NO_DIARY(0),

	DIARY(1);

	/**
	 * Declared before the static block, so the map is built before the native binding and NTypeMap
	 * registration run.
	 */
	private static final Map<Integer, ANDiarizationIndicator> lookup = NTypes.getEnumMap(ANDiarizationIndicator.class);

	static {
		Native.register(ANDiarizationIndicator.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANDiarizationIndicatorTypeOf(rhValue);
			}
		}, ANDiarizationIndicator.class);
	}

	private static native int ANDiarizationIndicatorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANDiarizationIndicatorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// A failure here leaves hValue set, so the finally block unrefs it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private int value;

	public static ANDiarizationIndicator get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANDiarizationIndicator(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
