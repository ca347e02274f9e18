package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFQualityBlockData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

/**
 *   This class defines the quality data block of Biometric Data Interchange Format.
 */
public final class BDIFQualityBlock {

	static {
		// Binds this class's native methods and registers it in NTypeMap with
		// BDIFQualityBlockData, so the runtime can map this Java type to its native structure
		// type.
		Native.register(BDIFQualityBlock.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BDIFQualityBlock.BdifQualityBlockTypeOf(rhValue);
			}
		}, BDIFQualityBlock.class, BDIFQualityBlockData.class);
	}

	private static native int BdifQualityBlockTypeOf(HNObjectByReference hType);

	/**
	 * Returns the native type descriptor for this structure. The caller owns the returned NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifQualityBlockTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object.
			hValue = null;
			return value;
		} finally {
			// hValue is still non-null here only if fromHandle threw, so the handle is released
			// instead of leaking.
			NObject.unref(hValue);
		}
	}

	/**
	 *   This field identifies the quality score.
	 */
	public byte qualityScore;

	/**
	 *   This is the ID of the vendor of the algorithm used to calculate the Quality
     *   score.
	 */
	public short qualityAlgorithmVendorId;

	/**
	 *   This is the algorithm vendor’s ID number corresponding to this Quality
     *   score.
	 */
	public short qualityAlgorithmId;

	/**
	 * Constructs a new {@link BDIFQualityBlock}.
	 */
	public BDIFQualityBlock() {
		// All three values start at zero.
		this((byte) 0, (short) 0, (short) 0);
	}

	/**
	 * Constructs a new {@link BDIFQualityBlock}.
	 */
	public BDIFQualityBlock(byte qualityScore, short qualityAlgorithmVendorId, short qualityAlgorithmId) {
		// qualityScore is a signed byte, so a score of 200 is passed as (byte) 200 and reads back
		// as -56. The two IDs are signed shorts, so 0x8001 reads back as -32767.
		this.qualityScore = qualityScore;
		this.qualityAlgorithmVendorId = qualityAlgorithmVendorId;
		this.qualityAlgorithmId = qualityAlgorithmId;
	}

	private static native int BdifQualityBlockToStringN(BDIFQualityBlockData hValue, HNString pcFormat,
			HNStringByReference rpcString);

	@Override
	public String toString() {
		return toString(null);
	}

	public final String toString(String format) {
		try (NStringWrapper tempFormat = new NStringWrapper(format)) {
			// A new data structure is filled from this object on every call. Nothing is cached
			// between calls.
			BDIFQualityBlockData data = new BDIFQualityBlockData();
			try {
				data.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(BdifQualityBlockToStringN(data, tempFormat.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					// Freed only after the text has been copied into a Java String.
					NTypes.free(hValue);
				}
			} finally {
				// Closed even when the native call reports a failure.
				data.close();
			}
		}
	}
}
