package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

/**
 * How the engine weighs speed against accuracy when it extracts a template.
 */
public enum NExtractionScenario implements NEnum {

	DEFAULT(0),
	FAST(1),
	ACCURATE(2);

	private final int value;

	private NExtractionScenario(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
