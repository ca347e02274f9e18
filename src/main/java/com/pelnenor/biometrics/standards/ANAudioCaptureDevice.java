/*
 * Gives twelve capture-device kinds the integer codes of a native enumeration. On first use, the
 * static block binds the native type query through JNA and registers it with NTypeMap. get maps a
 * code back to a constant through a prebuilt map, and nativeTypeOf wraps the native type handle.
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

public enum ANAudioCaptureDevice implements NEnum {
	/**
	 * UNSPECIFIED is -1 and UNKNOWN is 0, so each code is one below its ordinal: get(0) returns
	 * UNKNOWN at ordinal 1. Code passed to the native side must use getValue, not ordinal.
	 */
	UNSPECIFIED(-1),
	UNKNOWN(0),
	ARRAY(1),
	MULTIPLE_STYLE_MICROPHONES(2),
	EARBUD(3),
	BODY_WIRE(4),
	MICROPHONE(5),
	HANDSET(6),
	HEADSET(7),
	SPEAKER_PHONE(8),
	LAPEL_MICROPHONE(9),
	OTHER(10),;

	private static final Map<Integer, ANAudioCaptureDevice> lookup = NTypes.getEnumMap(ANAudioCaptureDevice.class);

	private int value;

	static {
		Native.register(ANAudioCaptureDevice.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANAudioCaptureDeviceTypeOf(valueRef);
			}
		}, ANAudioCaptureDevice.class);
	}

	private static native int ANAudioCaptureDeviceTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANAudioCaptureDeviceTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			// Nulling value keeps the finally block from releasing a handle that result now wraps.
			// If fromHandle throws, the handle is released instead.
			value = null;
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	/**
	 * Looks the code up in the map built from the constants, so -1 resolves to UNSPECIFIED.
	 */
	public static ANAudioCaptureDevice get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANAudioCaptureDevice(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
