package com.pelnenor.biometrics.standards;

/**
 * A delta of a Type-9 record, at a position in units of 0.01 mm.
 */
public final class ANFDelta {

	public int x;
	public int y;

	public ANFDelta(int x, int y) {
		this.x = x;
		this.y = y;
	}

}
