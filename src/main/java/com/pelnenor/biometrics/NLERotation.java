package com.pelnenor.biometrics;

/**
 * Rotation of a face in degrees.
 */
public final class NLERotation {

	public short yaw;
	public short pitch;
	public short roll;

}
