/*
 * Maps native status codes to constants; get turns a code into a constant through a lookup built
 * from each constant's value.
 */
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Status of a biometric operation or object, as the native side reports it.
 */
public enum NBiometricStatus implements NEnum {

	NONE(0),
	OK(1),
	CANCELED(2),
	TIMEOUT(3),
	INTERNAL_ERROR(4),
	BAD_OBJECT(5),
	OBJECT_NOT_FOUND(6),
	MATCH_NOT_FOUND(7),
	DUPLICATE_FOUND(8),
	DUPLICATE_ID(9),
	ID_NOT_FOUND(10),
	INVALID_ID(11),
	SOURCE_ERROR(12);

	private final int value;
	/**
	 * Enum constants are created before this static field is initialized, so the map sees every
	 * constant.
	 */
	private static final Map<Integer, NBiometricStatus> lookup = NTypes.getEnumMap(NBiometricStatus.class);

	private NBiometricStatus(int value) {
		this.value = value;
	}

	public static NBiometricStatus get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	@Override
	public int getValue() {
		return value;
	}

}
