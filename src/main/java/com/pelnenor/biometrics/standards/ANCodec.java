/*
 * Holds codec settings as public, mutable fields: a codec code, sampling rate, bit depth, endian
 * code, numeric format, channel count, external reference and comment. On first use, the static
 * block binds the native type query through JNA and registers the class with NTypeMap alongside
 * ANCodecData. nativeTypeOf wraps the native type handle.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANCodecData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANCodec {

	static {
		Native.register(ANCodec.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANCodecTypeOf(valueRef);
			}
		}, ANCodec.class, ANCodecData.class);
	}

	private static native int ANCodecTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANCodecTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			value = null;
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	public ANCodecCode codecCode;
	public int samplingRate;
	/**
	 * bitDepth and channelCount are shorts, so int values must be cast, as the no-argument
	 * constructor does with (short) 0. No field is range-checked.
	 */
	public short bitDepth;
	public ANEndianCode endianCode;
	public String numericFormat;
	public short channelCount;
	public String externalCodecReference;
	public String comment;

	public ANCodec() {
		// Defaults to codec OTHER and endian UNSPECIFIED, with zero rate, depth and channel count
		// and every string null.
		this(ANCodecCode.OTHER, 0, (short) 0, ANEndianCode.UNSPECIFIED, null, (short) 0, null, null);
	}

	public ANCodec(ANCodecCode codecType, int samplingRate, short bitDepth, ANEndianCode endianCode, String numericFormat,
			short channelCount, String externalCodecReference, String comment) {
		super();
		// The parameter codecType fills codecCode. The remaining arguments follow field order.
		this.codecCode = codecType;
		this.samplingRate = samplingRate;
		this.bitDepth = bitDepth;
		this.endianCode = endianCode;
		this.numericFormat = numericFormat;
		this.channelCount = channelCount;
		this.externalCodecReference = externalCodecReference;
		this.comment = comment;
	}

}
