/*
 * Holds the descriptive data of a physical media record as public mutable fields. Loading the
 * class binds its native method and registers the class with NTypeMap as a structure paired with
 * ANPhysicalMediaObjectData. nativeTypeOf returns the native type handle for this structure, using
 * the same handle-ownership steps as the enum types in this package.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANPhysicalMediaObjectData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANPhysicalMediaObject {

	static {
		Native.register(ANPhysicalMediaObject.class, NBiometrics.NATIVE_LIBRARY);
		// addStructure takes both this class and ANPhysicalMediaObjectData, whereas the enum types
		// register only their own class.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANPhysicalMediaObjectTypeOf(rhValue);
			}
		}, ANPhysicalMediaObject.class, ANPhysicalMediaObjectData.class);
	}

	private static native int ANPhysicalMediaObjectTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANPhysicalMediaObjectTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// On success hValue is nulled so the finally block leaves the handle to the returned
			// NType; if fromHandle throws, the handle is released.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
	public String mediaTypeDescription;
	public double recordingSpeed;
	public String recordingSpeedUnits;
	public String equalizationDescription;
	/**
	 * Nothing here ties trackCount to the size of speakerTrackList, so callers must keep the two
	 * consistent.
	 */
	public short trackCount;
	public NArray speakerTrackList;
	public String comment;

	public ANPhysicalMediaObject() {
		// Every reference field starts as null, recordingSpeed as 0.0 and trackCount as 0.
		this(null, 0.0, null, null, (short) 0, null, null);
	}

	/**
	 * Arguments are assigned directly without checks, so the object holds the caller's NArray
	 * itself.
	 */
	public ANPhysicalMediaObject(String mediaTypeDescription, double recordingSpeed, String recordingSpeedUnits, String equalizationDescription, short trackCount, NArray speakerTrackList, String comment) {
		this.mediaTypeDescription = mediaTypeDescription;
		this.recordingSpeed = recordingSpeed;
		this.recordingSpeedUnits = recordingSpeedUnits;
		this.equalizationDescription = equalizationDescription;
		this.trackCount = trackCount;
		this.speakerTrackList = speakerTrackList;
		this.comment = comment;
	}

}
