/*
 * Marshals an ANGeographicLocation to and from a native struct held in this structure's memory.
 * doSetObject wraps each string in a temporary NStringWrapper and lets
 * ANGeographicLocationCreateNEx fill the struct, and doGetObject reads it back at hand-computed
 * byte offsets. Optional values are stored as a 4-byte set flag followed by the value. The
 * constructor size, the read offsets and the padding constants must all describe the same layout.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANGeographicCoordinateSystem;
import com.pelnenor.biometrics.standards.ANGeographicLocation;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.util.Date;

public final class ANGeographicLocationData extends NStructure<ANGeographicLocation> {

	// Alignment padding before 8-byte fields; depends on the platform ABI.
	private static final int padding1 = !Platform.isWindows() && !Platform.isARM() ? (Native.POINTER_SIZE - 4) % Native.POINTER_SIZE : 4;
	private static final int padding2 = padding1;
	private static final int padding3 = padding1;
	private static final int padding4 = padding1;
	/**
	 * padding5 follows the 4-byte datum code and comes before the first pointer, so it has no
	 * Windows or ARM case: it is 4 with 8-byte pointers and 0 with 4-byte ones.
	 */
	private static final int padding5 = (Native.POINTER_SIZE - 4) % Native.POINTER_SIZE;

	static {
		Native.register(ANGeographicLocationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANGeographicLocationCreateNEx(boolean universalTimeEntryIsSet, long universalTimeEntry, boolean latitudeDegreeIsSet, double latitudeDegree, double latitudeMinute, double latitudeSecond, boolean longitudeDegreeIsSet, double longitudeDegree, double longitudeMinute, double longitudeSecond, boolean elevationIsSet, double elevation, int geodeticDatumCode, HNString otherGeodeticDatumCode, HNString utmZone, int utmEasting, int utmNorthing, HNString referenceText, HNString otherSystemId, HNString otherSystemValue, ANGeographicLocationData value);
	private static native int ANGeographicLocationDispose(Pointer value);

	public ANGeographicLocationData() {
		// With 8-byte pointers and every padding at 4, this is 104 bytes up to the first pointer
		// plus 48 for the pointer and int tail, 152 in all. With 4-byte pointers outside Windows
		// and ARM every padding is 0 and the total is 84 + 28 = 112.
		super(
			4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4 + 8 + 4 + padding5 +
			Native.POINTER_SIZE
			+ Native.POINTER_SIZE
			+ 4
			+ 4
			+ Native.POINTER_SIZE
			+ Native.POINTER_SIZE
			+ Native.POINTER_SIZE
			);
	}

	public static void dispose(Pointer value) {
		NResult.check(ANGeographicLocationDispose(value));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected void doSetObject(ANGeographicLocation value) {
		// Nesting keeps all five string handles alive through the native call and closes each in
		// reverse order, even if the call throws.
		try (NStringWrapper hOtherGeodeticDatumCode = new NStringWrapper(value.getOtherGeodeticDatumCode())) {
			try (NStringWrapper hUtmZone = new NStringWrapper(value.getUtmZone())) {
				try (NStringWrapper hReferenceText = new NStringWrapper(value.getReferenceText())) {
					try (NStringWrapper hOtherSystemId = new NStringWrapper(value.getOtherSystemId())) {
						try (NStringWrapper hOtherSystemValue = new NStringWrapper(value.getOtherSystemValue())) {
							NResult.check(ANGeographicLocationCreateNEx(
							value.getUniversalTimeEntry() != null,
							value.getUniversalTimeEntry() != null ? NTypes.toNativeDate(value.getUniversalTimeEntry(), true) : -1,
							value.getLatitudeDegree() != null,
							value.getLatitudeDegree() != null ? value.getLatitudeDegree() : 0.0,
							value.getLatitudeMinute(),
							value.getLatitudeSecond(),
							value.getLongitudeDegree() != null,
							value.getLongitudeDegree() != null ? value.getLongitudeDegree() : 0.0,
							value.getLongitudeMinute(),
							value.getLongitudeSecond(),
							value.getElevation() != null,
							value.getElevation() != null ? value.getElevation() : 0.0,
							value.getGeodeticDatumCode().getValue(),
							hOtherGeodeticDatumCode.getHandle(),
							hUtmZone.getHandle(),
							value.getUtmEasting(),
							value.getUtmNorthing(),
							hReferenceText.getHandle(),
							hOtherSystemId.getHandle(),
							hOtherSystemValue.getHandle(),
							this
							));
						}
					}
				}
			}
		}
	}

	@Override
	protected ANGeographicLocation doGetObject() {
		// A flag counts as set only when its int equals 1; otherwise the matching field stays
		// null.
		boolean hasUniversalTimeEntry = getInt(0) == 1;
		Date universalTimeEntry = null;
		Double latitudeDegree = null;
		Double longitudeDegree = null;
		Double elevation = null;
		if (hasUniversalTimeEntry) {
			// With 8-byte pointers the fields sit at these offsets: time 8, latitude flag 16 and
			// degree 24, minute 32, second 40, longitude flag 48 and degree 56, minute 64, second
			// 72, elevation flag 80 and value 88, and datum code 96.
			universalTimeEntry = NTypes.toDate(getLong(4 + padding1), true);
		}
		boolean hasLatitude = getInt(4 + padding1 + 8) == 1;
		if (hasLatitude) {
			latitudeDegree = getDouble(4 + padding1 + 8 + 4 + padding2);
		}
		// Minutes and seconds are read regardless of the flag, so they come back as stored even
		// when the degree is null.
		double latitudeMinute = getDouble(4 + padding1 + 8 + 4 + padding2 + 8);
		double latitudeSecond = getDouble(4 + padding1 + 8 + 4 + padding2 + 8 + 8);
		boolean hasLongitude = getInt(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8) == 1;
		if (hasLongitude) {
			longitudeDegree = getDouble(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3);
		}
		double longitudeMinute = getDouble(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8);
		double longitudeSecond = getDouble(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8);
		boolean hasElevation = getInt(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8) == 1;
		if (hasElevation) {
			elevation = getDouble(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4);
		}
		ANGeographicCoordinateSystem geodeticDatumCode = ANGeographicCoordinateSystem.get(getInt(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4 + 8));
		// The pointer and int tail then follows at 104, 112, 120, 124, 128, 136 and 144, ending at
		// the 152-byte size.
		String otherGeodeticDatumCode = NTypes.toString(new HNString(getPointer(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4 + 8 + 4 + padding5)));
		String utmZone = NTypes.toString(new HNString(getPointer(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4 + 8 + 4 + padding5 + Native.POINTER_SIZE)));
		int utmEasting = getInt(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4 + 8 + 4 + padding5 + Native.POINTER_SIZE + Native.POINTER_SIZE);
		int utmNorthing = getInt(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4 + 8 + 4 + padding5 + Native.POINTER_SIZE + Native.POINTER_SIZE + 4);
		String referenceText = NTypes.toString(new HNString(getPointer(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4 + 8 + 4 + padding5 + Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + 4)));
		String otherSystemId = NTypes.toString(new HNString(getPointer(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4 + 8 + 4 + padding5 + Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE)));
		String otherSystemValue = NTypes.toString(new HNString(getPointer(4 + padding1 + 8 + 4 + padding2 + 8 + 8 + 8 + 4 + padding3 + 8 + 8 + 8 + 4 + padding4 + 8 + 4 + padding5 + Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE)));

		return new ANGeographicLocation(
		universalTimeEntry,
		latitudeDegree,
		latitudeMinute,
		latitudeSecond,
		longitudeDegree,
		longitudeMinute,
		longitudeSecond,
		elevation,
		geodeticDatumCode,
		otherGeodeticDatumCode,
		utmZone,
		utmEasting,
		utmNorthing,
		referenceText,
		otherSystemId,
		otherSystemValue
		);
	}
}
