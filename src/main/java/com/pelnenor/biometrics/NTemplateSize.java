package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

/**
 * Size of the templates that the engine makes.
 */
public enum NTemplateSize implements NEnum {

	COMPACT(0),
	SMALL(1),
	MEDIUM(2),
	LARGE(3);

	private final int value;

	private NTemplateSize(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
