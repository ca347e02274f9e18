/*
 * Records one neighbor of a minutia as an index and a ridge count, with a shared EMPTY instance,
 * and relies on the native library for type lookup and text formatting. Class loading binds the
 * native functions and registers the class and its JNA data structure with NTypeMap.
 * toString(format) hands this object to a temporary data structure and calls the native formatter.
 * It frees the returned string and the structure in finally blocks.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPMinutiaNeighborData;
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
 * This class defines the minutia neighbor structure of Biometric Data Interchange Format.
 */
public final class BDIFFPMinutiaNeighbor {

	static {
		Native.register(BDIFFPMinutiaNeighbor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BDIFFPMinutiaNeighbor.BdifFPMinutiaNeighborTypeOf(rhValue);
			}
		}, BDIFFPMinutiaNeighbor.class, BDIFFPMinutiaNeighborData.class);
	}

	private static native int BdifFPMinutiaNeighborTypeOf(HNObjectByReference hType);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFPMinutiaNeighborTypeOf(rhValue));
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
	 * This field identifies the index of the neighbor minutia.
	 */
	public int index;
	/**
	 * Ridge count between this minutia and the indicated neighbor minutia.
	 */
	public byte ridgeCount;
    /**
     * Empty instance of neighbor.
     */
    public static final BDIFFPMinutiaNeighbor EMPTY = new BDIFFPMinutiaNeighbor(-1, (byte) -1);

	/**
	 * Constructs a new {@link BDIFFPMinutiaNeighbor}.
	 */
	public BDIFFPMinutiaNeighbor() {
		// Gives index 0 and ridge count 0, which differ from EMPTY's -1 and -1, so a
		// default-constructed neighbor does not carry EMPTY's values.
		this(0, (byte) 0);
	}

	/**
	 * Constructs a new {@link BDIFFPMinutiaNeighbor}.
	 */
	public BDIFFPMinutiaNeighbor(int index, byte ridgeCount) {
		// No range check is made; the index is an int while ridgeCount is a signed byte, so a
		// count written as (byte) 200 reads back as -56.
		this.index = index;
		this.ridgeCount = ridgeCount;
	}

	private static native int BdifFPMinutiaNeighborToStringN(BDIFFPMinutiaNeighborData hValue, HNString pcFormat,
			HNStringByReference rpcString);

	@Override
	public String toString() {
		return toString(null);
	}

	public final String toString(String format) {
		try (NStringWrapper tempFormat = new NStringWrapper(format)) {
			BDIFFPMinutiaNeighborData data = new BDIFFPMinutiaNeighborData();
			try {
				data.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(BdifFPMinutiaNeighborToStringN(data, tempFormat.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					// Freed in finally, so the native string is released even when conversion
					// throws.
					NTypes.free(hValue);
				}
			} finally {
				data.close();
			}
		}
	}
}
