package com.pelnenor.biometrics.standards;

/**
 * A core of a Type-9 record, at a position in units of 0.01 mm.
 */
public final class ANFCore {

	public int x;
	public int y;

	public ANFCore(int x, int y) {
		this.x = x;
		this.y = y;
	}

}
