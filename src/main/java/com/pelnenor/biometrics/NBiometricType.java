package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.EnumSet;

/**
 * Biometric modalities; the native value is a bit mask of them.
 */
public enum NBiometricType implements NEnum {

	NONE(0),
	FACE(0x02),
	VOICE(0x04),
	FINGER(0x08),
	IRIS(0x10),
	PALM(0x20);

	private final int value;

	private NBiometricType(int value) {
		this.value = value;
	}

	public static EnumSet<NBiometricType> getSet(int value) {
		return NTypes.getSet(value, NBiometricType.class);
	}

	@Override
	public int getValue() {
		return value;
	}

}
