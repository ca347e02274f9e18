package com.pelnenor.biometrics.standards;

/**
 * A minutia of a Type-9 record: its position in units of 0.01 mm and its direction in degrees,
 * counterclockwise from the x axis.
 */
public final class ANFPMinutia {

	public int x;
	public int y;
	public int theta;

	public ANFPMinutia(int x, int y, int theta) {
		this.x = x;
		this.y = y;
		this.theta = theta;
	}

	/**
	 * Gets the direction in radians.
	 */
	public double getTheta() {
		return Math.toRadians(theta);
	}

}
