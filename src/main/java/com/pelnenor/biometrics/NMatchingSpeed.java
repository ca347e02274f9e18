/*
 * Maps the three matching speed levels to the integers 0, 1 and 2 for the native side.
 */
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

/**
 * Speed of the engine's matching.
 */
public enum NMatchingSpeed implements NEnum {

	LOW(0),
	MEDIUM(1),
	HIGH(2);

	private final int value;

	private NMatchingSpeed(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
