package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFaceFeaturePointData;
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
 *   This class represents a Biometric Data Interchange Format face feature point.
 */
public final class BDIFFaceFeaturePoint {

	static {
		// Binds this class's native methods and maps it to BDIFFaceFeaturePointData in NTypeMap.
		Native.register(BDIFFaceFeaturePoint.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BDIFFaceFeaturePoint.BdifFaceFeaturePointTypeOf(rhValue);
			}
		}, BDIFFaceFeaturePoint.class, BDIFFaceFeaturePointData.class);
	}

	private static native int BdifFaceFeaturePointTypeOf(HNObjectByReference hType);

	/**
	 * Returns the native type descriptor for this structure. The caller owns the returned NType.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFaceFeaturePointTypeOf(rhValue));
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
	 *   This is the coordinate system that will be used to specify this feature point.
	 */
	public BDIFFaceFeaturePointType type;

	/**
	 *   This is the corresponding feature point code.
	 */
	public byte code;

	/**
	 *   Position of the feature along the x-axis.
	 */
	public int x;

	/**
	 *   Position of the feature along the y-axis.
	 */
	public int y;

	/**
	 *   Position of the feature along the z-axis.
	 */
	public int z;

	/**
	 * Constructs a new {@link BDIFFaceFeaturePoint}.
	 */
	public BDIFFaceFeaturePoint() {
		// Chains through the 2D form, giving type POINT_2D, code 0 and x, y and z all 0.
		this((byte) 0, 0, 0);
	}

	/**
	 * Constructs a new {@link BDIFFaceFeaturePoint} with coordinate type to 2D coordinate.
	 */
	public BDIFFaceFeaturePoint(byte code, int x, int y) {
		// A point built this way is always POINT_2D with z set to 0 by the five-argument
		// constructor.
		this(BDIFFaceFeaturePointType.POINT_2D, code, x, y, 0);
	}

	/**
	 * Constructs a new {@link BDIFFaceFeaturePoint} with z set to zero and given type.
	 */
	public BDIFFaceFeaturePoint(BDIFFaceFeaturePointType type, byte code, int x, int y) {
		// Keeps the given type but always sets z to 0, whatever that type is. Use the
		// five-argument constructor to set z.
		this.type = type;
		this.code = code;
		this.x = x;
		this.y = y;
		this.z = 0;
	}

	/**
	 * Constructs a new {@link BDIFFaceFeaturePoint}.
	 */
	public BDIFFaceFeaturePoint(BDIFFaceFeaturePointType type, byte code, int x, int y, int z) {
		this.type = type;
		// code is a signed byte: codes above 127 must be cast, for example (byte) 200, which reads
		// back as -56. Coordinates are stored with no range check.
		this.code = code;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	private static native int BdifFaceFeaturePointToStringN(BDIFFaceFeaturePointData hValue, HNString pcFormat,
			HNStringByReference rpcString);

	@Override
	public String toString() {
		return toString(null);
	}

	public final String toString(String format) {
		try (NStringWrapper tempFormat = new NStringWrapper(format)) {
			// A new data structure is filled from this object on every call, so the text follows
			// the current fields.
			BDIFFaceFeaturePointData data = new BDIFFaceFeaturePointData();
			try {
				data.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(BdifFaceFeaturePointToStringN(data, tempFormat.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					// Freed only after the text has been copied into a Java String.
					NTypes.free(hValue);
				}
			} finally {
				data.close();
			}
		}
	}
}
