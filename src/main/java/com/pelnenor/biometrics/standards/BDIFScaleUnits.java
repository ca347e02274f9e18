/*
 * Maps the units of an image's pixel scales to and from the native int codes 0, 1 and 2; get turns
 * a code back into its constant through a map built once from all the constants.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.Map;

/**
 * The units of an image's pixel scales.
 */
public enum BDIFScaleUnits implements NEnum {

	NONE(0),
	PIXELS_PER_INCH(1),
	PIXELS_PER_CENTIMETER(2);

	private final int value;
	private static final Map<Integer, BDIFScaleUnits> lookup = NTypes.getEnumMap(BDIFScaleUnits.class);

	private BDIFScaleUnits(int value) {
		this.value = value;
	}

	/**
	 * Looks the native code up in the shared lookup map.
	 */
	public static BDIFScaleUnits get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	@Override
	public int getValue() {
		return value;
	}

}
