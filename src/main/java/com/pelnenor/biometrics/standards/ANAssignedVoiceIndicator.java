/*
 * Maps three identity states to the integer codes of a native enumeration. On first use, the
 * static block binds the native type query through JNA and registers it with NTypeMap. get turns a
 * code back into a constant, and nativeTypeOf wraps the native type handle as an NType.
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

public enum ANAssignedVoiceIndicator implements NEnum {
	ASSIGNED_IDENTITY(1),
	NOT_ASSIGNED_IDENTITY(2),
	QUESTIONED_IDENTITY(3),;

	/**
	 * Keyed by code, not ordinal, so get(1) gives ASSIGNED_IDENTITY, whose ordinal is 0.
	 */
	private static final Map<Integer, ANAssignedVoiceIndicator> lookup = NTypes.getEnumMap(ANAssignedVoiceIndicator.class);

	private int value;

	static {
		Native.register(ANAssignedVoiceIndicator.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANAssignedVoiceIndicatorTypeOf(valueRef);
			}
		}, ANAssignedVoiceIndicator.class);
	}

	private static native int ANAssignedVoiceIndicatorTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANAssignedVoiceIndicatorTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			// Clearing value stops the finally block from handing the handle to unref once result
			// holds it. If fromHandle throws, value still refers to the handle and is released
			// there.
			value = null;
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	public static ANAssignedVoiceIndicator get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANAssignedVoiceIndicator(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

}
