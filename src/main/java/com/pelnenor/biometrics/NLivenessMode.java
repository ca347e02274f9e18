package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

/**
 * Which face liveness checks the engine makes.
 */
public enum NLivenessMode implements NEnum {

	NONE(0),
	PASSIVE(1),
	ACTIVE(2),
	PASSIVE_AND_ACTIVE(3),
	SIMPLE(4);

	private final int value;

	private NLivenessMode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
