/*
 * Marshals an ANPhysicalMediaObject to and from a native struct that mixes string pointers, a
 * double, a short and an array handle. doSetObject wraps the four strings in temporary
 * NStringWrappers, converts the speaker track list with NArray.toHandle and passes everything to
 * ANPhysicalMediaObjectCreateN. doGetObject reads the fields back at offsets that repeat the
 * constructor's padding terms.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANPhysicalMediaObject;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANPhysicalMediaObjectData extends NStructure<ANPhysicalMediaObject> {

	static {
		Native.register(ANPhysicalMediaObjectData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANPhysicalMediaObjectCreateN(HNString mediaTypeDescription, double recordingSpeed, HNString recordingSpeedUnits, HNString equalizationDescription, short trackCount, HNObject speakerTrackList, HNString comment, ANPhysicalMediaObjectData value);

	private static native int ANPhysicalMediaObjectDispose(Pointer value);

	public ANPhysicalMediaObjectData() {
		// Padding puts the double at offset 8 and makes the whole struct a multiple of 8. With
		// 8-byte pointers the fields sit at 0, 8, 16, 24, 32 (short), 40 and 48, for 56 bytes.
		// With 4-byte pointers they sit at 0, 8, 16, 20, 24, 28 and 32, plus 4 trailing bytes, for
		// 40.
		super(
		Native.POINTER_SIZE
		+ (8 - Native.POINTER_SIZE)
		+ 8
		+ Native.POINTER_SIZE
		+ Native.POINTER_SIZE
		+ 2
		+ (Native.POINTER_SIZE - 2)
		+ Native.POINTER_SIZE
		+ Native.POINTER_SIZE
		+ (8 - Native.POINTER_SIZE)
		);
	}

	public static void dispose(Pointer value) {
		NResult.check(ANPhysicalMediaObjectDispose(value));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected void doSetObject(ANPhysicalMediaObject value) {
		try (NStringWrapper mediaTypeDescription = new NStringWrapper(value.mediaTypeDescription)) {
			try (NStringWrapper recordingSpeedUnits = new NStringWrapper(value.recordingSpeedUnits)) {
				try (NStringWrapper equalizationDescription = new NStringWrapper(value.equalizationDescription)) {
					try (NStringWrapper comment = new NStringWrapper(value.comment)) {
						// trackCount is passed as given; it is not derived from the speaker track
						// list.
						NResult.check(ANPhysicalMediaObjectCreateN(mediaTypeDescription.getHandle(), value.recordingSpeed, recordingSpeedUnits.getHandle(), equalizationDescription.getHandle(), value.trackCount, NArray.toHandle(value.speakerTrackList), comment.getHandle(), this));
					}
				}
			}
		}
	}

	@Override
	protected ANPhysicalMediaObject doGetObject() {
		// The array handle is read from the slot after the short and its padding, and converted
		// back with NArray.fromHandle, before the trailing comment pointer.
		return new ANPhysicalMediaObject(NTypes.toString(new HNString(getPointer(0))), getDouble(Native.POINTER_SIZE + (8 - Native.POINTER_SIZE)), NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + (8 - Native.POINTER_SIZE) + 8))), NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + (8 - Native.POINTER_SIZE) + 8 + Native.POINTER_SIZE))), getShort(Native.POINTER_SIZE + (8 - Native.POINTER_SIZE) + 8 + Native.POINTER_SIZE + Native.POINTER_SIZE), NArray.fromHandle(new HNObject(getPointer(Native.POINTER_SIZE + (8 - Native.POINTER_SIZE) + 8 + Native.POINTER_SIZE + Native.POINTER_SIZE + 2 + (Native.POINTER_SIZE - 2))), false, false, NArray.class), NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + (8 - Native.POINTER_SIZE) + 8 + Native.POINTER_SIZE + Native.POINTER_SIZE + 2 + (Native.POINTER_SIZE - 2) + Native.POINTER_SIZE))));
	}
}
