/*
 * Converts a BDIFFaceFeaturePoint to and from a native block laid out as the type's int value at
 * offset 0, the code byte at 4, then x and y as shorts at 6 and 8.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.BDIFFaceFeaturePoint;
import com.pelnenor.biometrics.standards.BDIFFaceFeaturePointType;
import com.pelnenor.jna.NStructure;

public final class BDIFFaceFeaturePointData extends NStructure<BDIFFaceFeaturePoint> {

	public BDIFFaceFeaturePointData() {
		super(12);
	}

	@Override
	protected BDIFFaceFeaturePoint doGetObject() {
		// The type is looked up from its stored int, and byte 5 is not read.
		return new BDIFFaceFeaturePoint(BDIFFaceFeaturePointType.get(getInt(0)),
				getByte(4), getShort(6), getShort(8));
	}

	@Override
	protected void doSetObject(BDIFFaceFeaturePoint value) {
		// All checks run before any write, so a rejected value leaves the block unchanged.
		if (value.type == null) {
			throw new NullPointerException("type");
		}

		if (value.x < 0) {
			throw new IllegalArgumentException("x is less than zero");
		}

		if (value.y < 0) {
			throw new IllegalArgumentException("y is less than zero");
		}

		setInt(0, value.type.getValue());
		setByte(4, value.code);
		// Byte 5 is zeroed so the gap between code and x holds no stale data.
		setByte(5, (byte) 0);
		setShort(6, value.x);
		setShort(8, value.y);
	}

}
