/*
 * Lists emotional states with the integer codes the native library uses, -1 for unspecified and 0
 * to 10 for the rest, and registers the enum with NTypeMap on class load. get maps a code back
 * through a lookup map built once from the constants. nativeTypeOf fetches the native type handle
 * and wraps it as an NType.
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

public enum ANEmotionalState implements NEnum {

	/**
	 * Codes are not ordinals: CALM has ordinal 2 but code 1, so conversions must go through
	 * getValue and get rather than ordinal().
	 */
	UNSPECIFIED(-1),

	UNKNOWN(0),

	CALM(1),

	HURRIED(2),

	HAPPY(3),

	ANGRY(4),

	FEARFUL(5),

	AGITATED_COMBATIVE(6),

	DEFENSIVE(7),

	CRYING(8),

	VARIABLE(9),

	OTHER(10);

	private static final Map<Integer, ANEmotionalState> lookup = NTypes.getEnumMap(ANEmotionalState.class);

	static {
		Native.register(ANEmotionalState.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANEmotionalStateTypeOf(rhValue);
			}
		}, ANEmotionalState.class);
	}

	private static native int ANEmotionalStateTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANEmotionalStateTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private int value;

	public static ANEmotionalState get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANEmotionalState(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
