package com.pelnenor.biometrics;

/**
 * A minutia of an {@link NFRecord}. The raw angle is the record's own unit, 256 to a full turn;
 * the angle is the same direction in radians.
 */
public final class NFMinutia {

	private int x;
	private int y;
	private int rawAngle;
	private NFMinutiaType type;

	public NFMinutia(int x, int y, int rawAngle, NFMinutiaType type) {
		this.x = x;
		this.y = y;
		this.rawAngle = rawAngle;
		this.type = type;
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

	public NFMinutiaType getType() {
		return type;
	}

}
