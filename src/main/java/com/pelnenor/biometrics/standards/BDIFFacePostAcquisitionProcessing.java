/*
 * Defines the post-acquisition processing flags of a face image, each a distinct power of two, so
 * several can be combined in one int. The static block binds the native method to the biometrics
 * library and registers the enum with NTypeMap, and nativeTypeOf wraps the returned handle as an
 * NType.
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

import java.util.EnumSet;
import java.util.Map;

public enum BDIFFacePostAcquisitionProcessing implements NEnum {

	ROTATED(0x01),
	CROPPED(0x02),
	DOWNSAMPLED(0x04),
	WHITE_BALANCE_ADJUSTED(0x08),
	MULTIPLY_COMPRESSED(0x10),
	INTERPOLATED(0x20),
	CONTRAST_STRETCHED(0x40),
	POSE_CORRECTED(0x80),
	MULTI_VIEW_IMAGE(0x100),
	AGE_PROGRESSED(0x200),
	SUPER_RESOLUTION_PROCESSED(0x400);

	private static native int BdifFacePostAcquisitionProcessingTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		NType value;
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifFacePostAcquisitionProcessingTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			value = NObject.fromHandle(hValue, true, true, NType.class);
			// On success the handle belongs to the returned NType, so it is nulled to keep the
			// finally block from releasing it.
			hValue = null;
		} finally {
			NObject.unref(hValue);
		}
		return value;
	}

	private static final Map<Integer, BDIFFacePostAcquisitionProcessing> lookup = NTypes.getEnumMap(BDIFFacePostAcquisitionProcessing.class);

	public static BDIFFacePostAcquisitionProcessing get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	/**
	 * Turns a combined int into a set using the lookup map; for example, 0x06 carries the CROPPED
	 * (0x02) and DOWNSAMPLED (0x04) bits.
	 */
	public static EnumSet<BDIFFacePostAcquisitionProcessing> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, BDIFFacePostAcquisitionProcessing.class);
	}

	static {
		Native.register(BDIFFacePostAcquisitionProcessing.class, NBiometrics.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BdifFacePostAcquisitionProcessingTypeOf(rhValue);
			}
		}, BDIFFacePostAcquisitionProcessing.class);
	}

	private int value;

	private BDIFFacePostAcquisitionProcessing(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
