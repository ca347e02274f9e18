package com.pelnenor.images;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * Pixel formats of an NImage.
 */
public enum NPixelFormat implements NEnum {

	/** 8-bit grayscale: one byte a pixel. */
	GRAYSCALE_8U(1),
	/** 8-bit RGB: three bytes a pixel, R, G, B. */
	RGB_8U(2);

	private final int value;
	private static final Map<Integer, NPixelFormat> lookup = NTypes.getEnumMap(NPixelFormat.class);

	private NPixelFormat(int value) {
		this.value = value;
	}

	public static NPixelFormat get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	@Override
	public int getValue() {
		return value;
	}

}
