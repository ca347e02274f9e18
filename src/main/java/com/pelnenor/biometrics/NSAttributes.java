package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Attributes that the engine finds in a voice.
 */
public final class NSAttributes extends NBiometricAttributes {

	static {
		Native.register(NSAttributes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NSAttributesTypeOf(rhValue); }
		}, NSAttributes.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NSAttributes(handle, false); }
		});
	}

	private static native int NSAttributesTypeOf(HNObjectByReference rhValue);

	NSAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets the sound level that the engine measured, 0 for silence.
	 */
	public double getSoundLevel() {
		return getProperty("SoundLevel", Double.class);
	}

	/**
	 * Gets whether the engine found a voice in the sound.
	 */
	public boolean isVoiceDetected() {
		return getProperty("IsVoiceDetected", Boolean.class);
	}

}
