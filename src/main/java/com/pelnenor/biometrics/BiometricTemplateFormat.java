package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

/**
 * Format of the templates that the engine makes.
 */
public enum BiometricTemplateFormat implements NEnum {

	PROPRIETARY(0),
	ISO_IEC(1),
	ANSI_INCITS(2);

	private final int value;

	private BiometricTemplateFormat(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
