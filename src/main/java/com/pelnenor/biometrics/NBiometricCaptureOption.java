package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.EnumSet;

/**
 * Options of biometric capture; the native value is a bit mask of them.
 */
public enum NBiometricCaptureOption implements NEnum {

	NONE(0),
	MANUAL(0x01),
	STREAM(0x02);

	private final int value;

	private NBiometricCaptureOption(int value) {
		this.value = value;
	}

	public static EnumSet<NBiometricCaptureOption> getSet(int value) {
		return NTypes.getSet(value, NBiometricCaptureOption.class);
	}

	@Override
	public int getValue() {
		return value;
	}

}
