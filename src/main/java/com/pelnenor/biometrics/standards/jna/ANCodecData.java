/*
 * Mirrors a native codec record in a fixed-size block of memory and converts between it and
 * ANCodec. doSetObject passes the ANCodec fields and native string handles to the native create
 * routine, which fills this block. doGetObject reads the fields back at hand-computed offsets, and
 * doDisposeContent passes this block to the native dispose routine. The offsets used in
 * doGetObject must match the size sum in the constructor.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANCodec;
import com.pelnenor.biometrics.standards.ANCodecCode;
import com.pelnenor.biometrics.standards.ANEndianCode;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANCodecData extends NStructure<ANCodec> {

	static {
		Native.register(ANCodecData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANCodecCreateN(int codecCode, int samplingRate, short bitDepth, int endianCode, HNString numericFormat, short channelCount, HNString externalCodecReference, HNString comment, ANCodecData codecData);

	private static native int ANCodecDispose(Pointer codecData);

	public static void dispose(Pointer codecData) {
		NResult.check(ANCodecDispose(codecData));
	}

	/**
	 * On a 64-bit platform the sum is 48 bytes, putting numericFormat at 16, channelCount at 24,
	 * externalCodecReference at 32 and comment at 40; with 4-byte pointers it is 32 bytes.
	 */
	public ANCodecData() {
		// bitDepth (short) is followed by 2 bytes of padding before endianCode
		super(4 + 4 + 2 + 2 + 4 + Native.POINTER_SIZE + 2 + (Native.POINTER_SIZE - 2) + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANCodec doGetObject() {
		// channelCount is followed by POINTER_SIZE - 2 bytes of padding, so the pointer after it
		// starts at 16 + 2 * POINTER_SIZE.
		return new ANCodec(ANCodecCode.get(getInt(0)), getInt(4), getShort(8), ANEndianCode.get(getInt(12)),
				NTypes.toString(new HNString(getPointer(16))), getShort(16 + Native.POINTER_SIZE),
				NTypes.toString(new HNString(getPointer(16 + Native.POINTER_SIZE + 2 + (Native.POINTER_SIZE - 2)))),
				NTypes.toString(new HNString(getPointer(16 + Native.POINTER_SIZE + 2 + (Native.POINTER_SIZE - 2) + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANCodec value) {
		try (NStringWrapper hNumericFormat = new NStringWrapper(value.numericFormat);
			NStringWrapper hExternalCodecReference = new NStringWrapper(value.externalCodecReference);
			NStringWrapper hComment = new NStringWrapper(value.comment)) {
			NResult.check(ANCodecCreateN(value.codecCode.getValue(), value.samplingRate, value.bitDepth, value.endianCode.getValue(),
					hNumericFormat.getHandle(), value.channelCount, hExternalCodecReference.getHandle(), hComment.getHandle(), this));
		}
	}

}
