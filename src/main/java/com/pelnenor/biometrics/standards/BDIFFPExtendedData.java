/*
 * Carries a short format code and an NBuffer of extended finger data, with type lookup and text
 * conversion done by the native library. Class loading binds the native functions and registers
 * the class with its JNA data structure in NTypeMap. toString(format) fills a temporary data
 * structure from this object and calls the native formatter. It converts the output, then frees
 * the string, the structure and the format wrapper in that order.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPExtendedDataData;
import com.pelnenor.io.NBuffer;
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
 *   This class defines extended data of a finger image, identified by a code.
 */
public final class BDIFFPExtendedData {

	static {
		Native.register(BDIFFPExtendedData.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BDIFFPExtendedData.BdifFPExtendedDataTypeOf(rhValue);
			}
		}, BDIFFPExtendedData.class, BDIFFPExtendedDataData.class);
	}

	private static native int BdifFPExtendedDataTypeOf(HNObjectByReference hType);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFPExtendedDataTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 *   This field identifies the extended data block format.
	 */
	public short code;

	/**
	 *   This field specifies the extended data block contents.
	 */
	public NBuffer data;

	/**
	 * Constructs a new {@link BDIFFPExtendedData}.
	 */
	public BDIFFPExtendedData(short code, NBuffer data) {
		// The code is a signed short, so a format code of 0x8000 must be passed as (short) 0x8000,
		// which reads back as -32768.
		this.code = code;
		// The buffer reference is kept as given; the constructor makes no copy of it.
		this.data = data;
	}

	private static native int BdifFPExtendedDataToStringN(BDIFFPExtendedDataData hValue, HNString pcFormat,
			HNStringByReference rpcString);

	@Override
	public String toString() {
		return toString(null);
	}

	public final String toString(String format) {
		try (NStringWrapper tempFormat = new NStringWrapper(format)) {
			BDIFFPExtendedDataData data = new BDIFFPExtendedDataData();
			try {
				// Inside this method the local named data shadows the field data.
				data.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(BdifFPExtendedDataToStringN(data, tempFormat.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				data.close();
			}
		}
	}
}
