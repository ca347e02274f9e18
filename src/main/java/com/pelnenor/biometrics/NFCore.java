package com.pelnenor.biometrics;

/**
 * A core of an {@link NFRecord}. The raw angle is the record's own unit, 256 to a full turn, and
 * -1 where the direction is undetermined; the angle is the same direction in radians, NaN where
 * it is undetermined.
 */
public final class NFCore {

	private int x;
	private int y;
	private int rawAngle;

	public NFCore(int x, int y, int rawAngle) {
		this.x = x;
		this.y = y;
		this.rawAngle = rawAngle;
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

	public int getRawAngle() {
		return rawAngle;
	}

	public void setRawAngle(int rawAngle) {
		this.rawAngle = rawAngle;
	}

	public double getAngle() {
		return NFDelta.toAngle(rawAngle);
	}

	public void setAngle(double angle) {
		this.rawAngle = NFDelta.toRawAngle(angle);
	}

}
