/*
 * Converts an ANSegmentChannel to and from a native block that mixes an array handle, four int
 * codes and three string handles. doSetObject passes the segment identifier array as a handle and
 * the strings through temporary wrappers to the native create call, which fills this block.
 * doGetObject rebuilds the Java object from fixed offsets, and doDisposeContent releases the block
 * through the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAcquisitionSourceType;
import com.pelnenor.biometrics.standards.ANAudioCaptureDevice;
import com.pelnenor.biometrics.standards.ANMicrophoneType;
import com.pelnenor.biometrics.standards.ANSegmentChannel;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSegmentChannelData extends NStructure<ANSegmentChannel> {

	private static native int ANSegmentChannelCreateN(HNObject segmentIdentifierList, int audioCaptureDevice, int microphoneType, HNString captureEnvironmentDescription, int transducerDistance, int acquisitionSourceType, HNString voiceModificationDescription, HNString comment, ANSegmentChannelData pSegmentChannel);
	private static native int ANSegmentChannelDispose(Pointer pSegmentChannel);

	static {
		Native.register(ANSegmentChannelData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANSegmentChannelData() {
		// The ints come in pairs, so on 64-bit each pair fills one 8-byte slot and no padding is
		// needed. The block is 48 bytes on 64-bit and 32 on 32-bit.
		super(Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSegmentChannelDispose(pValue));
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANSegmentChannel doGetObject() {
		long offset = 0;
		// Field offsets on 64-bit are: list 0, capture device 8, microphone 12, environment 16,
		// distance 24, source type 28, voice modification 32, comment 40.
		NArray segmentIdentifierList = NArray.fromHandle(new HNObject(getPointer(offset)), false, false, NArray.class);
		offset += Native.POINTER_SIZE;
		ANAudioCaptureDevice audioCaptureDevice = ANAudioCaptureDevice.get(getInt(offset));
		offset += 4;
		ANMicrophoneType microphoneType = ANMicrophoneType.get(getInt(offset));
		offset += 4;
		String captureEnvironmentDescription = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		int transducerDistance = getInt(offset);
		offset += 4;
		ANAcquisitionSourceType acquisitionSourceType = ANAcquisitionSourceType.get(getInt(offset));
		offset += 4;
		String voiceModificationDescription = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		String comment = NTypes.toString(new HNString(getPointer(offset)));
		return new ANSegmentChannel(segmentIdentifierList, audioCaptureDevice, microphoneType, captureEnvironmentDescription, transducerDistance, acquisitionSourceType, voiceModificationDescription, comment);
	}

	@Override
	protected void doSetObject(ANSegmentChannel value) {
		// The three string wrappers live only for the native call and are closed even if check
		// throws. The three enum fields must be non-null, because getValue is called on each of
		// them.
		try (NStringWrapper hCaptureEnvironmentDescription = new NStringWrapper(value.captureEnvironmentDescription); NStringWrapper hVoiceModificationDescription = new NStringWrapper(value.voiceModificationDescription); NStringWrapper hComment = new NStringWrapper(value.comment)) {
			NResult.check(ANSegmentChannelCreateN(NArray.toHandle(value.segmentIdentifierList), value.audioCaptureDevice.getValue(), value.microphoneType.getValue(), hCaptureEnvironmentDescription.getHandle(), value.transducerDistance, value.acquisitionSourceType.getValue(), hVoiceModificationDescription.getHandle(), hComment.getHandle(), this));
		}
	}

}
