/*
 * Groups the timing and labeling of one content segment as public, mutable fields: an integer
 * segment identifier, an NArray track and channel list, two long relative times, a comment, six
 * Date timestamps and two timing text fields. On first use, the static block binds the native type
 * query through JNA and registers the class with NTypeMap next to its JNA structure
 * ANContentDiaryInformationData. nativeTypeOf checks the native status and wraps the returned
 * handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANContentDiaryInformationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

import java.util.Date;

public final class ANContentDiaryInformation {

	static {
		Native.register(ANContentDiaryInformation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANContentDiaryInformationTypeOf(valueRef);
			}
		}, ANContentDiaryInformation.class, ANContentDiaryInformationData.class);
	}

	private static native int ANContentDiaryInformationTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANContentDiaryInformationTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			value = null;
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	public int segmentIdentifier;
	/**
	 * Held as a raw NArray, with element type and count not checked here.
	 */
	public NArray trackChannelList;
	/**
	 * Plain longs whose unit this class does not fix. The default constructor sets both to 0, and
	 * nothing requires the end to follow the start.
	 */
	public long relativeStartTime;
	public long relativeEndTime;
	public String comment;
	/**
	 * Each Date is stored by reference, so a caller who later changes a passed Date also changes
	 * this object.
	 */
	public Date taggedDate;
	public Date taggedStartTime;
	public Date taggedEndTime;
	public Date originalRecordingDate;
	public Date segmentRecordingStartTime;
	public Date segmentRecordingEndTime;
	public String timeSourceDescription;
	public String timingComment;

	public ANContentDiaryInformation() {
		// Sets zero for the identifier and both relative times, and null for every reference
		// field.
		this(0, null, 0, 0, null, null, null, null, null, null, null, null, null);
	}

	public ANContentDiaryInformation(int segmentIdentifier, NArray trackChannelList, long relativeStartTime,
			long relativeEndTime, String comment, Date taggedDate, Date taggedStartTime, Date taggedEndTime,
			Date originalRecordingDate, Date segmentRecordingStartTime, Date segmentRecordingEndTime,
			String timeSourceDescription, String timingComment) {
		super();
		this.segmentIdentifier = segmentIdentifier;
		this.trackChannelList = trackChannelList;
		this.relativeStartTime = relativeStartTime;
		this.relativeEndTime = relativeEndTime;
		this.comment = comment;
		this.taggedDate = taggedDate;
		this.taggedStartTime = taggedStartTime;
		this.taggedEndTime = taggedEndTime;
		this.originalRecordingDate = originalRecordingDate;
		this.segmentRecordingStartTime = segmentRecordingStartTime;
		this.segmentRecordingEndTime = segmentRecordingEndTime;
		this.timeSourceDescription = timeSourceDescription;
		this.timingComment = timingComment;
	}

}
