/*
 * Defines the three face feature point type codes and ties the enum to its native type descriptor.
 * The static block registers the native method with the biometrics library and adds the enum to
 * NTypeMap, and get maps a raw code back to a constant through the lookup map.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.Map;

public enum BDIFFaceFeaturePointType implements NEnum {

	POINT_2D(0x01),
	ANTHROPOMETRIC_2D_LANDMARK(0x02),
	ANTHROPOMETRIC_3D_LANDMARK(0x03);

	private static native int BdifFaceFeaturePointTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		NType value;
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFaceFeaturePointTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// Clearing the handle once fromHandle succeeds makes the finally block unref null
			// instead of the handle the returned NType now holds; if fromHandle throws, the handle
			// is released there.
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	private static final Map<Integer, BDIFFaceFeaturePointType> lookup = NTypes.getEnumMap(BDIFFaceFeaturePointType.class);

	public static BDIFFaceFeaturePointType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	static {
		Native.register(BDIFFaceFeaturePointType.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFaceFeaturePointTypeTypeOf(rhValue);
			}
		}, BDIFFaceFeaturePointType.class);
	}

	private int value;

	private BDIFFaceFeaturePointType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
