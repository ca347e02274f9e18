package com.pelnenor.images;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * How an image is to be turned for showing: the low two bits count quarter turns clockwise, bit
 * value 4 flips it vertically.
 */
public enum NImageRotateFlipType implements NEnum {

	ROTATE_NONE_FLIP_NONE(0),
	ROTATE_90_FLIP_NONE(1),
	ROTATE_180_FLIP_NONE(2),
	ROTATE_270_FLIP_NONE(3),
	ROTATE_NONE_FLIP_Y(4),
	ROTATE_90_FLIP_Y(5),
	ROTATE_180_FLIP_Y(6),
	ROTATE_270_FLIP_Y(7);

	private final int value;
	private static final Map<Integer, NImageRotateFlipType> lookup = NTypes.getEnumMap(NImageRotateFlipType.class);

	private NImageRotateFlipType(int value) {
		this.value = value;
	}

	public static NImageRotateFlipType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	@Override
	public int getValue() {
		return value;
	}

}
