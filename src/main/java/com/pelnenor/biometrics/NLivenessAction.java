package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NTypes;

import java.util.EnumSet;

/**
 * What the engine asks the person to do for a liveness check; the native value is a bit mask of them.
 */
public enum NLivenessAction implements NEnum {

	KEEP_STILL(0x00000001),
	BLINK(0x00000002),
	ROTATE_YAW(0x00000004),
	KEEP_ROTATING_YAW(0x00000008),
	TURN_TO_CENTER(0x00000010),
	TURN_LEFT(0x00000020),
	TURN_RIGHT(0x00000040),
	TURN_UP(0x00000080),
	TURN_DOWN(0x00000100),
	MOVE_CLOSER(0x00000200),
	MOVE_BACK(0x00000400);

	private final int value;

	private NLivenessAction(int value) {
		this.value = value;
	}

	public static EnumSet<NLivenessAction> getSet(int value) {
		return NTypes.getSet(value, NLivenessAction.class);
	}

	@Override
	public int getValue() {
		return value;
	}

}
