/*
 * Maps microphone type codes to enum constants and binds the enum to a native type. The static
 * block binds the native method and registers the enum with NTypeMap, nativeTypeOf wraps the
 * native type handle, and get resolves an integer code through the lookup map.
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

/** 
 * Microphone type. <br>
 */
public enum ANMicrophoneType implements NEnum {

	/** Unspecified */
	UNSPECIFIED(-1),
	UNKNOWN(0),
	/** Carbon */
	CARBON(1),
	ELECTRET(2),
	DYNAMIC(3),
	OTHER(4);

	/**
	 * The map is keyed by Integer code and filled by NTypes.getEnumMap from the constants declared
	 * above.
	 */
	private static final Map<Integer, ANMicrophoneType> lookup = NTypes.getEnumMap(ANMicrophoneType.class);

	static {
		Native.register(ANMicrophoneType.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANMicrophoneTypeTypeOf(rhValue);
			}
		}, ANMicrophoneType.class);
	}

	private int value;

	private static native int ANMicrophoneTypeTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status code is checked before the handle is read, so a failed native call stops here
		// instead of wrapping an unset handle.
		NResult.check(ANMicrophoneTypeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Ownership of the handle moves to the returned NType; finally releases it only when
			// this wrap throws.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANMicrophoneType get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANMicrophoneType(int value) {
		// UNSPECIFIED and UNKNOWN are distinct codes, -1 and 0, and get keeps them apart.
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
