package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

/**
 * What the engine's matching is tuned for.
 */
public enum NMatchingScenario implements NEnum {

	DEFAULT(0),
	VERIFICATION(1),
	IDENTIFICATION(2);

	private final int value;

	private NMatchingScenario(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
