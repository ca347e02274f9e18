package com.pelnenor.biometrics;

import java.awt.Point;

/**
 * Iris segmentation details: the outer boundary, when it was found, as a closed polygon.
 */
public final class NEESegmentationDetails {

	private final boolean outerBoundaryAvailable;
	private final Point[] outerBoundaryPoints;

	public NEESegmentationDetails(boolean outerBoundaryAvailable, Point[] outerBoundaryPoints) {
		this.outerBoundaryAvailable = outerBoundaryAvailable;
		this.outerBoundaryPoints = outerBoundaryPoints;
	}

	public boolean isOuterBoundaryAvailable() {
		return outerBoundaryAvailable;
	}

	public Point[] getOuterBoundaryPoints() {
		return outerBoundaryPoints;
	}

}
