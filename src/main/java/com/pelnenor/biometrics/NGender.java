/*
 * Maps the engine's integer gender codes 0 to 3 to constants and back.
 */
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * The gender that the engine finds in a face.
 */
public enum NGender implements NEnum {

	UNSPECIFIED(0),
	MALE(1),
	FEMALE(2),
	UNKNOWN(3);

	private final int value;
	private static final Map<Integer, NGender> lookup = NTypes.getEnumMap(NGender.class);

	private NGender(int value) {
		this.value = value;
	}

	/**
	 * Looks the code up in the map that NTypes.getEnumMap built once for the class.
	 */
	public static NGender get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	@Override
	public int getValue() {
		return value;
	}

}
