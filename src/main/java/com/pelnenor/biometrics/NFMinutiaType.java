/*
 * Maps the native minutia type codes to constants; get turns a stored code back into a constant
 * through a lookup map built after all constants exist.
 */
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Type of a fingerprint minutia, as the native record stores it.
 */
public enum NFMinutiaType implements NEnum {

	UNKNOWN(0),
	END(1),
	BIFURCATION(2);

	private final int value;
	private static final Map<Integer, NFMinutiaType> lookup = NTypes.getEnumMap(NFMinutiaType.class);

	private NFMinutiaType(int value) {
		this.value = value;
	}

	public static NFMinutiaType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	@Override
	public int getValue() {
		return value;
	}

}
