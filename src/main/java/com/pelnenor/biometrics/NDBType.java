package com.pelnenor.biometrics;

import com.pelnenor.lang.NEnum;

/**
 * Type of a biographic data element's database column.
 */
public enum NDBType implements NEnum {

	NONE(0),
	INTEGER(1),
	STRING(2),
	BLOB(3);

	private final int value;

	private NDBType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
