package com.pelnenor.biometrics;

/**
 * A point of a face with the confidence that it is there; a confidence of 0 means not found.
 */
public final class NLFeaturePoint {

	public int x;
	public int y;
	public int confidence;

}
