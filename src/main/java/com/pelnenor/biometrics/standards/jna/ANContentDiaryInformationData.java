/*
 * Converts between ANContentDiaryInformation and a native record that combines segment timing, a
 * track-channel array handle, strings and six optional timestamps. Each optional timestamp is
 * stored as an int presence flag followed by an 8-byte value. doSetObject sends flag 1 with the
 * converted date, or flag 0 with -1, and doGetObject turns any flag other than 1 into null.
 * doGetObject walks the record with a running offset whose steps must match the constructor's size
 * sum, and doDisposeContent passes this block to the native dispose routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANContentDiaryInformation;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.Date;

public final class ANContentDiaryInformationData extends NStructure<ANContentDiaryInformation> {

	static {
		Native.register(ANContentDiaryInformationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANContentDiaryInformationCreateInternal(int segmentIdentifier, HNObject trackChannelList,
		long relativeStartTime, long relativeEndTime, HNString comment,
		int hasTaggedDate, long taggedDate,
		int hasTaggedStartTime, long taggedStartTime,
		int hasTaggedEndTime, long taggedEndTime,
		int hasOriginalRecordingDate, long originalRecordingDate,
		int hasSegmentRecordingStartTime, long segmentRecordingStartTime,
		int hasSegmentRecordingEndTime, long segmentRecordingEndTime,
		HNString timeSourceDescription, HNString timingComment, ANContentDiaryInformationData contentDiaryInformation);

	private static native int ANContentDiaryInformationDispose(Pointer contentDiaryInformation);

	public static void dispose(Pointer contentDiaryInformation) {
		NResult.check(ANContentDiaryInformationDispose(contentDiaryInformation));
	}

	public ANContentDiaryInformationData() {
		// On a 64-bit platform this totals 152 bytes: the array pointer and the two longs fill 8
		// to 32, comment sits at 32, the six flag/date pairs take 16 bytes each from 40 to 136,
		// and the two trailing string pointers sit at 136 and 144.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + 8 + 8 + Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4) + 8 + 4 + 4 + 8 + 4 + 4 + 8 + 4 + 4 + 8 + 4 + 4 + 8 + 4 + 4 + 8 + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANContentDiaryInformation doGetObject() {
		long offset = 0;
		int segmentIdentifier = getInt(offset);
		// Skips the int plus its padding so that the array handle starts on a pointer boundary.
		offset += 4 + (Native.POINTER_SIZE - 4);
		NArray trackChannelList = NArray.fromHandle(new HNObject(getPointer(offset)), false, false, NArray.class);
		offset += Native.POINTER_SIZE;
		long relativeStartTime = getLong(offset);
		offset += 8;
		long relativeEndTime = getLong(offset);
		offset += 8;
		String comment = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		// A date counts as present only when its flag equals exactly 1; any other value leaves the
		// date null, and its slot is skipped unread.
		boolean hasTaggedDate = getInt(offset) == 1;
		offset += 4 + (Native.POINTER_SIZE - 4);
		Date taggedDate = hasTaggedDate ? NTypes.toDate(getLong(offset), true) : null;
		offset += 8;
		boolean hasTaggedStartTime = getInt(offset) == 1;
		// The remaining flags are stepped past as 4 bytes plus 4 bytes of padding, a fixed 8
		// whatever the pointer size, so each later flag/date pair occupies 16 bytes.
		offset += 8;
		Date taggedStartTime = hasTaggedStartTime ? NTypes.toDate(getLong(offset), true) : null;
		offset += 8;
		boolean hasTaggedEndTime = getInt(offset) == 1;
		offset += 8;
		Date taggedEndTime = hasTaggedEndTime ? NTypes.toDate(getLong(offset), true) : null;
		offset += 8;
		boolean hasOriginalRecordingDate = getInt(offset) == 1;
		offset += 8;
		Date originalRecordingDate = hasOriginalRecordingDate ? NTypes.toDate(getLong(offset), true) : null;
		offset += 8;
		boolean hasSegmentRecordingStartTime = getInt(offset) == 1;
		offset += 8;
		Date segmentRecordingStartTime = hasSegmentRecordingStartTime ? NTypes.toDate(getLong(offset), true) : null;
		offset += 8;
		boolean hasSegmentRecordingEndTime = getInt(offset) == 1;
		offset += 8;
		Date segmentRecordingEndTime = hasSegmentRecordingEndTime ? NTypes.toDate(getLong(offset), true) : null;
		offset += 8;
		// After the sixth date the offset points at the two string pointers that close the record.
		String timeSourceDescription = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		String timingComment = NTypes.toString(new HNString(getPointer(offset)));
		return new ANContentDiaryInformation(segmentIdentifier, trackChannelList, relativeStartTime, relativeEndTime,
				comment, taggedDate, taggedStartTime, taggedEndTime, originalRecordingDate, segmentRecordingStartTime,
				segmentRecordingEndTime, timeSourceDescription, timingComment);
	}

	@Override
	protected void doSetObject(ANContentDiaryInformation value) {
		try (NStringWrapper hComment = new NStringWrapper(value.comment);
				NStringWrapper hTimeSourceDescription = new NStringWrapper(value.timeSourceDescription);
				NStringWrapper hTimingComment = new NStringWrapper(value.timingComment)) {
			// Each null date becomes flag 0 with -1 passed in its value slot.
			boolean hasTaggedDate = value.taggedDate != null;
			long taggedDate = hasTaggedDate ? NTypes.toNativeDate(value.taggedDate, true) : -1L;
			boolean hasTaggedStartTime = value.taggedStartTime != null;
			long taggedStartTime = hasTaggedStartTime ? NTypes.toNativeDate(value.taggedStartTime, true) : -1L;
			boolean hasTaggedEndTime = value.taggedEndTime != null;
			long taggedEndTime = hasTaggedEndTime ? NTypes.toNativeDate(value.taggedEndTime, true) : -1L;
			boolean hasOriginalRecordingDate = value.originalRecordingDate != null;
			long originalRecordingDate = hasOriginalRecordingDate ? NTypes.toNativeDate(value.originalRecordingDate, true) : -1L;
			boolean hasSegmentRecordingStartTime = value.segmentRecordingStartTime != null;
			long segmentRecordingStartTime = hasSegmentRecordingStartTime ? NTypes.toNativeDate(value.segmentRecordingStartTime, true) : -1L;
			boolean hasSegmentRecordingEndTime = value.segmentRecordingEndTime != null;
			long segmentRecordingEndTime = hasSegmentRecordingEndTime ? NTypes.toNativeDate(value.segmentRecordingEndTime, true) : -1L;

			// The track-channel list is passed through NArray.toHandle and is not among the
			// resources closed when the block exits; the three string wrappers are closed right
			// after this call returns.
			NResult.check(ANContentDiaryInformationCreateInternal(value.segmentIdentifier, NArray.toHandle(value.trackChannelList),
				value.relativeStartTime, value.relativeEndTime, hComment.getHandle(),
				hasTaggedDate ? 1 : 0, taggedDate,
				hasTaggedStartTime ? 1 : 0, taggedStartTime,
				hasTaggedEndTime ? 1 : 0, taggedEndTime,
				hasOriginalRecordingDate ? 1 : 0, originalRecordingDate,
				hasSegmentRecordingStartTime ? 1 : 0, segmentRecordingStartTime,
				hasSegmentRecordingEndTime ? 1 : 0, segmentRecordingEndTime,
				hTimeSourceDescription.getHandle(), hTimingComment.getHandle(), this));
		}
	}

}
