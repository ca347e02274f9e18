/*
 * Maps eight codec kinds to the integer codes of a native enumeration. On first use, the static
 * block binds the native type query through JNA and registers it with NTypeMap. get resolves a
 * code through a map built from the constants, and nativeTypeOf wraps the native type handle as an
 * NType.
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

public enum ANCodecCode implements NEnum {
	/**
	 * Codes run 0 to 7 in declaration order, so ordinal and code agree here. Because get goes
	 * through the map, reordering constants would not change the code each one sends.
	 */
	LINEAR_PCM(0),
	CODEC_TYPE_REFERENCE(1),
	OTHER(2),
	FLOATING_POINT_LINEAR_PCM(3),
	U_LAW_WITH_FORWARD_ORDER_DIGITAL_SAMPLES(4),
	U_LAW_WITH_REVERSE_ORDER_DIGITAL_SAMPLES(5),
	A_LAW_WITH_FORWARD_ORDER_DIGITAL_SAMPLES(6),
	A_LAW_WITH_REVERSE_ORDER_DIGITAL_SAMPLES(7),;

	private static final Map<Integer, ANCodecCode> lookup = NTypes.getEnumMap(ANCodecCode.class);

	private int value;

	static {
		Native.register(ANCodecCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANCodecCodeTypeOf(valueRef);
			}
		}, ANCodecCode.class);
	}

	private static native int ANCodecCodeTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANCodecCodeTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			value = null;
			// value was cleared above, so the finally block only releases the handle when
			// fromHandle threw before returning.
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	public static ANCodecCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANCodecCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
