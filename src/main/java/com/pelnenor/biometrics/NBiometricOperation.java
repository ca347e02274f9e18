package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

/**
 * Operations of a biometric task; the native value is a bit mask of them.
 */
public enum NBiometricOperation implements NEnum {

	NONE(0),
	CREATE_TEMPLATE(0x001),
	ENROLL(0x002),
	ENROLL_WITH_DUPLICATE_CHECK(0x004),
	IDENTIFY(0x008),
	VERIFY(0x010),
	GET(0x020),
	UPDATE(0x040),
	DELETE(0x080),
	CLEAR(0x100);

	private final int value;

	private NBiometricOperation(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
