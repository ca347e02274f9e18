package com.pelnenor.lang;

import com.pelnenor.jna.ptr.HNObjectByReference;

/**
 * The core library: objects, types, strings, errors and callbacks.
 */
public final class NCore {

	public static final String NATIVE_LIBRARY = "NCore";

	/**
	 * Asks the native side for the type of one class.
	 */
	public interface NativeTypeOf {
		int typeOf(HNObjectByReference rhValue);
	}

	private NCore() {
	}

}
