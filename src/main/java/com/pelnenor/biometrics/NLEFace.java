package com.pelnenor.biometrics;

import java.awt.Rectangle;

/**
 * A detected face: its rectangle, its rotation and the confidence of the detection.
 */
public final class NLEFace {

	private final Rectangle rectangle = new Rectangle();
	private final NLERotation rotation = new NLERotation();
	public double confidence;

	public Rectangle getRectangle() {
		return rectangle;
	}

	public NLERotation getRotation() {
		return rotation;
	}

}
