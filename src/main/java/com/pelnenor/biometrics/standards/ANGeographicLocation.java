/*
 * Holds a geographic location as plain Java fields: time, latitude and longitude as degree, minute
 * and second, elevation, geodetic datum, UTM zone and coordinates, and free-text or other-system
 * values. The static block binds the native library and registers this class as a structure type
 * paired with ANGeographicLocationData. That registration is the only native link; every getter
 * and setter here just reads or writes a field.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANGeographicLocationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.util.Date;

/**
 * Unlike ANField this does not extend NObject, so instances own no native handle and can be built
 * freely.
 */
public final class ANGeographicLocation {

	static {
		Native.register(ANGeographicLocation.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addStructure(
			new NCore.NativeTypeOf() {

				public int typeOf(HNObjectByReference rhValue) {
					return ANGeographicLocationTypeOf(rhValue);
				}
			}, ANGeographicLocation.class, ANGeographicLocationData.class);
	}

	private static native int ANGeographicLocationTypeOf(HNObjectByReference rhValue);

	/**
	 * Same ownership hand-off as in ANField: the finally block releases the handle only if
	 * wrapping into NType throws.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANGeographicLocationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private Date universalTimeEntry;

	/**
	 * Degrees are boxed so null can mark an absent coordinate, while minutes and seconds are
	 * primitives that default to 0.
	 */
	private Double latitudeDegree;
	private double latitudeMinute;
	private double latitudeSecond;

	private Double longitudeDegree;
	private double longitudeMinute;
	private double longitudeSecond;

	/**
	 * Boxed, so null is distinct from an elevation of zero.
	 */
	private Double elevation;

	/**
	 * Holds the datum, and only when it is OTHER does the companion string carry the custom datum
	 * name; setGeodeticDatumCode keeps this pairing.
	 */
	private ANGeographicCoordinateSystem geodeticDatumCode;
	private String otherGeodeticDatumCode;

	private String utmZone;
	private int utmEasting;
	private int utmNorthing;

	private String referenceText;
	private String otherSystemId;
	private String otherSystemValue;

	/**
	 * Leaves every reference field null and every numeric field 0. Latitude, longitude and
	 * elevation are therefore null rather than 0.
	 */
	public ANGeographicLocation() {
		this(null, null, 0d, 0d, null, 0d, 0d, null, null, null, null, 0, 0, null, null, null);
	}

	/**
	 * Stores all arguments as given. The datum pairing that setGeodeticDatumCode checks is not
	 * checked here.
	 */
	public ANGeographicLocation(Date universalTimeEntry, Double latitudeDegree, double latitudeMinute, double latitudeSecond, Double longitudeDegree,
		double longitudeMinute, double longitudeSecond, Double elevation, ANGeographicCoordinateSystem geodeticDatumCode, String otherGeodeticDatumCode,
		String utmZone, int utmEasting, int utmNorthing, String referenceText, String otherSystemId, String otherSystemValue) {
		this.universalTimeEntry = universalTimeEntry;
		this.latitudeDegree = latitudeDegree;
		this.latitudeMinute = latitudeMinute;
		this.latitudeSecond = latitudeSecond;
		this.longitudeDegree = longitudeDegree;
		this.longitudeMinute = longitudeMinute;
		this.longitudeSecond = longitudeSecond;
		this.elevation = elevation;
		this.geodeticDatumCode = geodeticDatumCode;
		this.otherGeodeticDatumCode = otherGeodeticDatumCode;
		this.utmZone = utmZone;
		this.utmEasting = utmEasting;
		this.utmNorthing = utmNorthing;
		this.referenceText = referenceText;
		this.otherSystemId = otherSystemId;
		this.otherSystemValue = otherSystemValue;
	}

	public Date getUniversalTimeEntry() {
		return universalTimeEntry;
	}

	public void setUniversalTimeEntry(Date universalTimeEntry) {
		this.universalTimeEntry = universalTimeEntry;
	}

	public Double getLatitudeDegree() {
		return latitudeDegree;
	}

	public void setLatitudeDegree(Double latitudeDegree) {
		this.latitudeDegree = latitudeDegree;
	}

	public double getLatitudeMinute() {
		return latitudeMinute;
	}

	public void setLatitudeMinute(double latitudeMinute) {
		this.latitudeMinute = latitudeMinute;
	}

	public double getLatitudeSecond() {
		return latitudeSecond;
	}

	public void setLatitudeSecond(double latitudeSecond) {
		this.latitudeSecond = latitudeSecond;
	}

	public Double getLongitudeDegree() {
		return longitudeDegree;
	}

	public void setLongitudeDegree(Double longitudeDegree) {
		this.longitudeDegree = longitudeDegree;
	}

	public double getLongitudeMinute() {
		return longitudeMinute;
	}

	public void setLongitudeMinute(double longitudeMinute) {
		this.longitudeMinute = longitudeMinute;
	}

	public double getLongitudeSecond() {
		return longitudeSecond;
	}

	public void setLongitudeSecond(double longitudeSecond) {
		this.longitudeSecond = longitudeSecond;
	}

	public Double getElevation() {
		return elevation;
	}

	public void setElevation(Double elevation) {
		this.elevation = elevation;
	}

	public String getUtmZone() {
		return utmZone;
	}

	public void setUtmZone(String utmZone) {
		this.utmZone = utmZone;
	}

	public int getUtmEasting() {
		return utmEasting;
	}

	public void setUtmEasting(int utmEasting) {
		this.utmEasting = utmEasting;
	}

	public int getUtmNorthing() {
		return utmNorthing;
	}

	public void setUtmNorthing(int utmNorthing) {
		this.utmNorthing = utmNorthing;
	}

	public String getReferenceText() {
		return referenceText;
	}

	public void setReferenceText(String referenceText) {
		this.referenceText = referenceText;
	}

	public String getOtherSystemId() {
		return otherSystemId;
	}

	public void setOtherSystemId(String otherSystemId) {
		this.otherSystemId = otherSystemId;
	}

	public String getOtherSystemValue() {
		return otherSystemValue;
	}

	public void setOtherSystemValue(String otherSystemValue) {
		this.otherSystemValue = otherSystemValue;
	}

	public ANGeographicCoordinateSystem getGeodeticDatumCode() {
		return geodeticDatumCode;
	}

	public String getOtherGeodeticDatumCode() {
		return otherGeodeticDatumCode;
	}

	/**
	 * Sets the datum and its custom name together so they stay consistent. It throws
	 * IndexOutOfBoundsException when a non-OTHER value comes with any non-null otherValue, or when
	 * OTHER comes with a null or empty otherValue. For example, (OTHER, "X") is accepted and
	 * (OTHER, "") throws. A null value with a null otherValue passes, because null is not OTHER.
	 */
	public void setGeodeticDatumCode(ANGeographicCoordinateSystem value, String otherValue) {
		if ((value != ANGeographicCoordinateSystem.OTHER && otherValue != null)
			|| (value == ANGeographicCoordinateSystem.OTHER && (otherValue == null || otherValue.length() == 0))) {
			throw new IndexOutOfBoundsException();
		}
		// Both fields are assigned only after the check passes, so a rejected call leaves the
		// previous pair unchanged.
		this.geodeticDatumCode = value;
		this.otherGeodeticDatumCode = otherValue;
	}

}
