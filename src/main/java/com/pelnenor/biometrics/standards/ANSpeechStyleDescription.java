/*
 * Maps native speech style description codes to Java enum constants and exposes the matching
 * native type. The static map built from the constants turns an int code back into a constant
 * through get. The static initializer binds the native library and registers the type-of callback
 * with NTypeMap, so nativeTypeOf and that callback depend on class initialization having run.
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

public enum ANSpeechStyleDescription implements NEnum {

    /**
     * Codes start at -1, so ordinal() is one above each code; pass getValue() to native code, not
     * ordinal().
     */
    UNSPECIFIED(-1),
    UNKNOWN(0),
    PUBLIC_ORATORY_SPEECH(1),
    CONVERSATION_TELEPHONE(2),
    CONVERSATION_FACE_TO_FACE(3),
    READ(4),
    PROMPTED_REPEATED(5),
    STORYTELLING_PICTURE_DESCRIPTION(6),
    TASK_INDUCED_SPEECH(7),
    INTERVIEW(8),
    RECITED_MEMORIZED(9),
    SPONTANEOUS_FREE(10),
    VARIABLE(11),
    OTHER(12);
	private static final Map<Integer, ANSpeechStyleDescription> lookup = NTypes.getEnumMap(ANSpeechStyleDescription.class);

	private static native int ANSpeechStyleDescriptionTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native status is checked before the returned handle is read.
		NResult.check(ANSpeechStyleDescriptionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle has passed to the returned object
			hValue = null;
			return value;
		} finally {
			// If fromHandle throws, hValue is still set here, so the handle is released; on
			// success it was cleared first and ownership stays with the result.
			NObject.unref(hValue);
		}
	}

	public static ANSpeechStyleDescription get(int value) {
		// Takes a native code, not an ordinal; for example 4 gives READ.
		return NTypes.getEnum(value, lookup);
	}

	private int value;

	ANSpeechStyleDescription(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	static {
		// Binds the native method before the callback below, which calls it, is registered.
		Native.register(ANSpeechStyleDescription.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANSpeechStyleDescriptionTypeOf(rhValue);
			}
		}, ANSpeechStyleDescription.class);
	}
}
