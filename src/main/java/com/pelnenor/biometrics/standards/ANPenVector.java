package com.pelnenor.biometrics.standards;

/**
 * One point of a signature's pen track in a Type-8 record: its position in units of 0.01 mm and
 * the pen's pressure (0 to 255).
 */
public final class ANPenVector {

	public int x;
	public int y;
	public int pressure;

	public ANPenVector(int x, int y, int pressure) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
	}

}
