/*
 * Converts a native record of two iris boundaries to and from an NEESegmentationDetails object by
 * reading and writing raw offsets in this structure's memory. Each boundary is a 4-byte
 * availability flag and 32 points of two 4-byte ints, so it fills 260 bytes, and the outer block
 * follows the inner.
 */
package com.pelnenor.biometrics.jna;

import android.graphics.Point;

import com.pelnenor.biometrics.NEESegmentationDetails;
import com.pelnenor.jna.NStructure;
import com.sun.jna.Pointer;

@Deprecated
public final class NEESegmentationDetailsData extends NStructure<NEESegmentationDetails> {

	@Override
	protected NEESegmentationDetails doGetObject() {
		NEESegmentationDetails value = new NEESegmentationDetails();
		Pointer p = new Pointer(Pointer.nativeValue(this));
		value.innerBoundaryAvailable = p.getInt(0) != 0;
		Point[] innerBoundaryPoints = value.getInnerBoundaryPoints();
		// Point i has x at 4 + i * 8 and y 4 bytes later; for i = 3 these are offsets 28 and 32.
		for (int i = 0; i < 32; i++) {
			innerBoundaryPoints[i] = new Point(p.getInt(4 + i * 8),
				p.getInt(4 + i * 8 + 4));
		}
		// Moves the base to the outer block so the same offsets as above apply.
		p = p.share(260);

		value.outerBoundaryAvailable = p.getInt(0) != 0;
		Point[] outerBoundaryPoints = value.getOuterBoundaryPoints();
		for (int i = 0; i < 32; i++) {
			outerBoundaryPoints[i] = new Point(p.getInt(4 + i * 8),
				p.getInt(4 + i * 8 + 4));
		}

		return value;
	}

	@Override
	protected void doSetObject(NEESegmentationDetails value) {
		Pointer p = new Pointer(Pointer.nativeValue(this));
		p.setInt(0, value.innerBoundaryAvailable ? 1 : 0);
		Point[] innerBoundaryPoints = value.getInnerBoundaryPoints();
		for (int i = 0; i < 32; i++) {
			p.setInt(4 + i * 8, innerBoundaryPoints[i].x);
			p.setInt(4 + i * 8 + 4, innerBoundaryPoints[i].y);
		}
		p = p.share(4 + 256);

		p.setInt(0, value.outerBoundaryAvailable ? 1 : 0);
		Point[] outerBoundaryPoints = value.getOuterBoundaryPoints();
		for (int i = 0; i < 32; i++) {
			p.setInt(4 + i * 8, outerBoundaryPoints[i].x);
			p.setInt(4 + i * 8 + 4, outerBoundaryPoints[i].y);
		}

	}

	public NEESegmentationDetailsData() {
		// 520 bytes in all: two blocks of 4 + 256.
		super(4 + 256 + 4 + 256);
	}

}
