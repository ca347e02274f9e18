/*
 * Enumerates the status codes reported by the native library, pairing each constant with its
 * native integer and resolving an integer back to a constant through a lookup map built from the
 * constants. The static block binds SEStatusTypeOf and registers the enum with NTypeMap.
 */
package com.pelnenor.sentisight;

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

public enum SEStatus implements NEnum {

	SUCCEEDED(1),
	MASK_IS_EMPTY(2),
	SHAPE_NOT_VALID(3),
	NOTHING_TO_LEARN(4),
	MODEL_IS_EMPTY(5),
	MODEL_IS_NOT_GENERALIZED(6);

	/**
	 * Java initializes all six enum constants before this field, so the map built by
	 * NTypes.getEnumMap can see every one of them.
	 */
	private static final Map<Integer, SEStatus> LOOKUP = NTypes.getEnumMap(SEStatus.class);

	static {
		Native.register(SEStatus.class, SentiSight.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return SEStatusTypeOf(rhValue);
			}
		}, SEStatus.class);
	}

	private static native int SEStatusTypeOf(HNObjectByReference rhValue);

	/**
	 * Internal method.
	 * @return the native type object for SEStatus
	 */
	public static NType nativeTypeOf() {
		final HNObjectByReference phValue = new HNObjectByReference();
		NResult.check(SEStatusTypeOf(phValue));
		HNObject hValue = phValue.getValue();
		try {
			final NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Nulling hValue after a successful wrap keeps the finally block from handing the
			// wrapped handle to unref; a failed wrap skips this line and still passes the handle.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Returns the enumeration object with specified enumeration value.
	 * @param enumValue native enumeration value.
	 * @return the enumeration object for the enumeration value.
	 */
	public static SEStatus get(int enumValue) {
		return NTypes.getEnum(enumValue, LOOKUP);
	}

	private int value;

	private SEStatus(int enumValue) {
		this.value = enumValue;
	}

	@Override
	public int getValue() {
		return this.value;
	}

}
