/*
 * Maps seven kinds of audio object to the integer codes of a native enumeration. On first use, the
 * static block binds the native type query through JNA and registers it with NTypeMap. get
 * resolves a code through a map built from the constants, and nativeTypeOf wraps the native type
 * handle as an NType.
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

public enum ANAudioObjectDescriptor implements NEnum {
	/**
	 * Codes start at -1, so each code is its ordinal minus one: NO_AUDIO_OBJECT is code 5 at
	 * ordinal 6. Callers need getValue, not ordinal, to get the code.
	 */
	UNSPECIFIED(-1),
	INTERNAL_DIGITAL_VOICE_DATA_FILE(0),
	EXTERNAL_DIGITAL_VOICE_DATA_FILE(1),
	PHYSICAL_MEDIA_OBJECT_DIGITAL_DATA(2),
	PHYSICAL_MEDIA_OBJECT_ANALOG_SIGNALS(3),
	PHYSICAL_MEDIA_OBJECT_UNKNOWN_DATA(4),
	NO_AUDIO_OBJECT(5),;

	private static final Map<Integer, ANAudioObjectDescriptor> lookup = NTypes.getEnumMap(ANAudioObjectDescriptor.class);

	private int value;

	static {
		Native.register(ANAudioObjectDescriptor.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANAudioObjectDescriptorTypeOf(valueRef);
			}
		}, ANAudioObjectDescriptor.class);
	}

	private static native int ANAudioObjectDescriptorTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANAudioObjectDescriptorTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			// Once result wraps the handle, value is cleared so the finally block does not release
			// it. If fromHandle throws, value still refers to the handle, which is then released.
			value = null;
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	public static ANAudioObjectDescriptor get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANAudioObjectDescriptor(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
