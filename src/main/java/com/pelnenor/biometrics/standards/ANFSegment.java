package com.pelnenor.biometrics.standards;

/**
 * The bounding box of one finger in a Type-14 record's image, in pixels.
 */
public final class ANFSegment {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public ANFSegment(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

}
