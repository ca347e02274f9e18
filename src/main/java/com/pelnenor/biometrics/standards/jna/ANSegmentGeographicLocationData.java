/*
 * Converts an ANSegmentGeographicLocation to and from a native block. The block holds a segment
 * identifier array handle, latitude, longitude and elevation with presence flags, a datum code,
 * UTM values and several string handles. doSetObject flattens the Java object into the native
 * create call, which fills this block. doGetObject walks the block with a running offset that must
 * match the constructor's layout, and doDisposeContent releases the block through the native
 * dispose call. The optional degree and elevation values are nullable Doubles in Java and a flag
 * plus a double natively.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANGeographicCoordinateSystem;
import com.pelnenor.biometrics.standards.ANSegmentGeographicLocation;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSegmentGeographicLocationData extends NStructure<ANSegmentGeographicLocation> {

	/**
	 * Pads the 4-byte datum code up to a pointer slot so the string handle after it is aligned: 4
	 * bytes on 64-bit and 0 on 32-bit.
	 */
	private static final int datumCodePadding = (Native.POINTER_SIZE - 4);
	/**
	 * Trailing padding for the block. It evaluates to (40 + 12 + 4) % 8 = 0 on 64-bit and to (20 +
	 * 12 + 0) % 8 = 0 on 32-bit.
	 */
	private static final int tailPadding = (Native.POINTER_SIZE * 5 + 12 + datumCodePadding) % 8;

	private static native int ANSegmentGeographicLocationCreateInternal(HNObject segmentIdentifierList, HNString cellPhoneTowerCode, int hasLatitudeDegree, double latitudeDegree, double latitudeMinute,
			double latitudeSecond, int hasLongitudeDegree, double longitudeDegree, double longitudeMinute, double longitudeSecond, int hasElevation, double elevation, int geodeticDatumCode,
			HNString otherGeodeticDatumCode, HNString utmZone, int utmEasting, int utmNorthing, HNString referenceText, HNString otherSystemId, HNString otherSystemValue,
			ANSegmentGeographicLocationData pLocation);
	private static native int ANSegmentGeographicLocationDispose(Pointer pLocation);

	static {
		Native.register(ANSegmentGeographicLocationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANSegmentGeographicLocationData() {
		// Seven pointers + 92 bytes + datumCodePadding + tailPadding: 152 bytes on 64-bit, 120 on 32-bit.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + 4 + 8 + 8 + 8 + 4 + 4 + 8 + 8 + 8 + 4 + 4 + 8 + 4 + datumCodePadding + Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE
				+ Native.POINTER_SIZE + Native.POINTER_SIZE + tailPadding);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSegmentGeographicLocationDispose(pValue));
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANSegmentGeographicLocation doGetObject() {
		long offset = 0;
		NArray segmentIdentifierList = NArray.fromHandle(new HNObject(getPointer(offset)), false, false, NArray.class);
		offset += Native.POINTER_SIZE;
		String cellPhoneTowerCode = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		// Only a flag equal to 1 counts as present, and any other value yields null below. The
		// offset then moves 8 bytes: the 4-byte flag plus 4 bytes of padding that align the
		// following double.
		boolean hasLatitudeDegree = (getInt(offset) == 1);
		offset += 8;
		Double latitudeDegree = hasLatitudeDegree ? getDouble(offset) : null;
		offset += 8;
		// Minutes and seconds are read whatever the flag says, matching the create call, which
		// takes them unconditionally.
		double latitudeMinute = getDouble(offset);
		offset += 8;
		double latitudeSecond = getDouble(offset);
		offset += 8;
		boolean hasLongitudeDegree = (getInt(offset) == 1);
		offset += 8;
		Double longitudeDegree = hasLongitudeDegree ? getDouble(offset) : null;
		offset += 8;
		double longitudeMinute = getDouble(offset);
		offset += 8;
		double longitudeSecond = getDouble(offset);
		offset += 8;
		boolean hasElevation = (getInt(offset) == 1);
		offset += 8;
		Double elevation = hasElevation ? getDouble(offset) : null;
		offset += 8;
		ANGeographicCoordinateSystem geodeticDatumCode = ANGeographicCoordinateSystem.get(getInt(offset));
		offset += 4;
		// Skips datumCodePadding so otherGeodeticDatumCode is read at a pointer boundary.
		offset += datumCodePadding;
		String otherGeodeticDatumCode = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		String utmZone = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		// Easting and northing are two adjacent ints that together fill one 8-byte slot, so the
		// next handle needs no padding.
		int utmEasting = getInt(offset);
		offset += 4;
		int utmNorthing = getInt(offset);
		offset += 4;
		String referenceText = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		String otherSystemId = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		String otherSystemValue = NTypes.toString(new HNString(getPointer(offset)));
		return new ANSegmentGeographicLocation(segmentIdentifierList, cellPhoneTowerCode, latitudeDegree, latitudeMinute, latitudeSecond, longitudeDegree, longitudeMinute, longitudeSecond, elevation,
				geodeticDatumCode, otherGeodeticDatumCode, utmZone, utmEasting, utmNorthing, referenceText, otherSystemId, otherSystemValue);
	}

	@Override
	protected void doSetObject(ANSegmentGeographicLocation value) {
		try (NStringWrapper hCellTowerCode = new NStringWrapper(value.cellPhoneTowerCode); NStringWrapper hOtherGeodeticDatumCode = new NStringWrapper(value.otherGeodeticDatumCode); NStringWrapper hUtmZone = new NStringWrapper(value.utmZone); NStringWrapper hReferenceText = new NStringWrapper(value.referenceText); NStringWrapper hOtherSystemId = new NStringWrapper(value.otherSystemId); NStringWrapper hOtherSystemValue = new NStringWrapper(value.otherSystemValue)) {
			// Each nullable value becomes a flag plus a value: null sends 0 and 0.0, and non-null
			// sends 1 and the unboxed value. doGetObject turns these back into null or the number.
			// geodeticDatumCode must be non-null, because getValue is called on it.
			NResult.check(ANSegmentGeographicLocationCreateInternal(NArray.toHandle(value.segmentIdentifierList), hCellTowerCode.getHandle(), value.latitudeDegree != null ? 1 : 0, value.latitudeDegree != null ? value.latitudeDegree : 0d, value.latitudeMinute,
					value.latitudeSecond, value.longitudeDegree != null ? 1 : 0, value.longitudeDegree != null ? value.longitudeDegree : 0d, value.longitudeMinute, value.longitudeSecond, value.elevation != null ? 1 : 0, value.elevation != null ? value.elevation
					: 0d, value.geodeticDatumCode.getValue(), hOtherGeodeticDatumCode.getHandle(), hUtmZone.getHandle(), value.utmEasting, value.utmNorthing, hReferenceText.getHandle(),
					hOtherSystemId.getHandle(), hOtherSystemValue.getHandle(), this));
		}
	}

}
