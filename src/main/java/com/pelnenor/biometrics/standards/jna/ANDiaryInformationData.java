/*
 * Converts between ANDiaryInformation and a native record holding a segment identifier, an array
 * handle for the track channel list, two longs for relative start and end time, and a comment
 * string pointer. doSetObject sends these to the native create routine, which fills this block.
 * doGetObject reads them back at fixed offsets, and doDisposeContent passes this block to the
 * native dispose routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANDiaryInformation;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANDiaryInformationData extends NStructure<ANDiaryInformation> {

	static {
		Native.register(ANDiaryInformationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANDiaryInformationCreateN(int segmentIdentifier, HNObject trackChannelList,
			long relativeStartTime, long relativeEndTime, HNString comment, ANDiaryInformationData diaryInformation);

	private static native int ANDiaryInformationDispose(Pointer diaryInformation);

	public static void dispose(Pointer diaryInformation) {
		NResult.check(ANDiaryInformationDispose(diaryInformation));
	}

	public ANDiaryInformationData() {
		// The trailing 8 - POINTER_SIZE bytes keep the size a multiple of 8: with 4-byte pointers
		// the sum is 4 + 0 + 4 + 8 + 8 + 4 + 4 = 32, and on a 64-bit platform it is 40 with no
		// tail.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + 8 + 8 + Native.POINTER_SIZE + (8 - Native.POINTER_SIZE));
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANDiaryInformation doGetObject() {
		return new ANDiaryInformation(getInt(0),
				NArray.fromHandle(new HNObject(getPointer(4 + (Native.POINTER_SIZE - 4))), false, false, NArray.class),
				getLong(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE), getLong(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + 8), NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + 8 + 8))));
	}

	@Override
	protected void doSetObject(ANDiaryInformation value) {
		try (NStringWrapper hComment = new NStringWrapper(value.comment)) {
			NResult.check(ANDiaryInformationCreateN(value.segmentIdentifier, NArray.toHandle(value.trackChannelList),
					value.relativeStartTime, value.relativeEndTime, hComment.getHandle(), this));
		}
	}

}
