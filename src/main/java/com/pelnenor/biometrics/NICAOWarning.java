/*
 * Gives each ICAO photo problem its own bit, from bit 0 through bit 29, so one int from the native
 * side can carry any mix of them.
 */
package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.EnumSet;

/**
 * What keeps a face picture from meeting the ICAO photo rules; the native value is a bit mask of them.
 */
public enum NICAOWarning implements NEnum {

	FACE_NOT_DETECTED(0x00000001),
	EXPRESSION(0x00000002),
	DARK_GLASSES(0x00000004),
	BLINK(0x00000008),
	MOUTH_OPEN(0x00000010),
	LOOKING_AWAY(0x00000020),
	RED_EYE(0x00000040),
	FACE_DARKNESS(0x00000080),
	UNNATURAL_SKIN_TONE(0x00000100),
	WASHED_OUT(0x00000200),
	PIXELATION(0x00000400),
	SKIN_REFLECTION(0x00000800),
	GLASSES_REFLECTION(0x00001000),
	ROLL_LEFT(0x00002000),
	ROLL_RIGHT(0x00004000),
	YAW_LEFT(0x00008000),
	YAW_RIGHT(0x00010000),
	PITCH_UP(0x00020000),
	PITCH_DOWN(0x00040000),
	TOO_NEAR(0x00080000),
	TOO_FAR(0x00100000),
	TOO_NORTH(0x00200000),
	TOO_SOUTH(0x00400000),
	TOO_WEST(0x00800000),
	TOO_EAST(0x01000000),
	SHARPNESS(0x02000000),
	GRAYSCALE_DENSITY(0x04000000),
	SATURATION(0x08000000),
	BACKGROUND_UNIFORMITY(0x10000000),
	HEAVY_FRAME(0x20000000);

	private final int value;

	private NICAOWarning(int value) {
		this.value = value;
	}

	/**
	 * Decodes a native mask into the set of warnings whose bits it holds; for 0x00000009 that is
	 * FACE_NOT_DETECTED (0x1) and BLINK (0x8).
	 */
	public static EnumSet<NICAOWarning> getSet(int value) {
		return NTypes.getSet(value, NICAOWarning.class);
	}

	@Override
	public int getValue() {
		return value;
	}

}
