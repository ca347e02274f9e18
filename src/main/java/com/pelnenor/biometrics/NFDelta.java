package com.pelnenor.biometrics;

/**
 * A delta of an {@link NFRecord} with its three directions. A raw angle is the record's own unit,
 * 256 to a full turn, and -1 where the direction is undetermined; an angle is the same direction
 * in radians, NaN where it is undetermined.
 */
public final class NFDelta {

	private int x;
	private int y;
	private int rawAngle1;
	private int rawAngle2;
	private int rawAngle3;

	public NFDelta(int x, int y, int rawAngle1, int rawAngle2, int rawAngle3) {
		this.x = x;
		this.y = y;
		this.rawAngle1 = rawAngle1;
		this.rawAngle2 = rawAngle2;
		this.rawAngle3 = rawAngle3;
	}

	static double toAngle(int rawAngle) {
		return rawAngle == -1 ? Double.NaN : rawAngle * 2 * Math.PI / 256;
	}

	static int toRawAngle(double angle) {
		return Double.isNaN(angle) ? -1 : Math.floorMod((int) Math.round(angle * 256 / (2 * Math.PI)), 256);
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getRawAngle1() {
		return rawAngle1;
	}

	public void setRawAngle1(int rawAngle1) {
		this.rawAngle1 = rawAngle1;
	}

	public int getRawAngle2() {
		return rawAngle2;
	}

	public void setRawAngle2(int rawAngle2) {
		this.rawAngle2 = rawAngle2;
	}

	public int getRawAngle3() {
		return rawAngle3;
	}

	public void setRawAngle3(int rawAngle3) {
		this.rawAngle3 = rawAngle3;
	}

	public double getAngle1() {
		return toAngle(rawAngle1);
	}

	public void setAngle1(double angle1) {
		this.rawAngle1 = toRawAngle(angle1);
	}

	public double getAngle2() {
		return toAngle(rawAngle2);
	}

	public void setAngle2(double angle2) {
		this.rawAngle2 = toRawAngle(angle2);
	}

	public double getAngle3() {
		return toAngle(rawAngle3);
	}

	public void setAngle3(double angle3) {
		this.rawAngle3 = toRawAngle(angle3);
	}

}
