/*
 * Maps fourteen container formats to the integer codes of a native enumeration. On first use, the
 * static block binds the native type query through JNA and registers it with NTypeMap. get
 * resolves a code through a prebuilt map, and nativeTypeOf wraps the native type handle as an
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

import java.util.Map;

public enum ANContainerCode implements NEnum {
	/**
	 * Codes 0 to 13 follow declaration order, so ordinal equals code, and get(6) returns MP3.
	 */
	RAW(0),
	REFERENCE(1),
	OTHER(2),
	WAV(3),
	MOBILE_VIDEO_3GP_3G2(4),
	AIFF(5),
	MP3(6),
	NIST_SPHERE(7),
	QUICK_TIME(8),
	VIDEO_FOR_WINDOWS(9),
	VORBIS(10),
	WIN_MEDIA_TYPE1(11),
	WIN_MEDIA_TYPE2(12),
	MPEG4(13),;

	private static final Map<Integer, ANContainerCode> lookup = NTypes.getEnumMap(ANContainerCode.class);

	private int value;

	static {
		Native.register(ANContainerCode.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANContainerCodeTypeOf(valueRef);
			}
		}, ANContainerCode.class);
	}

	private static native int ANContainerCodeTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANContainerCodeTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			value = null;
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	/**
	 * Resolves through the lookup map keyed by getValue, not by position in values().
	 */
	public static ANContainerCode get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANContainerCode(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
