/*
 * Gives the byte order codes used by the native library, -1 for unspecified, 0 for big and 1 for
 * little endian, and registers the enum with NTypeMap when the class loads. get looks a code up in
 * a map built once from the constants, and nativeTypeOf wraps the native type handle in an NType.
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

public enum ANEndianCode implements NEnum {

	/**
	 * Because UNSPECIFIED comes first, each ordinal is one more than its code; for example
	 * BIG_ENDIAN has ordinal 1 and code 0.
	 */
	UNSPECIFIED(-1),

	BIG_ENDIAN(0),

	LITTLE_ENDIAN(1);

	private static final Map<Integer, ANEndianCode> lookup = NTypes.getEnumMap(ANEndianCode.class);

	static {
		Native.register(ANEndianCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANEndianCodeTypeOf(rhValue);
			}
		}, ANEndianCode.class);
	}

	private static native int ANEndianCodeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANEndianCodeTypeOf(rhValue));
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

	public static ANEndianCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANEndianCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
