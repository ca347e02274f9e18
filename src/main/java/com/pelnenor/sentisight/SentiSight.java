/*
 * Loads the SentiSight native library once, in the static initializer, and exposes it through
 * NATIVE_LIBRARY so SEShape and SEStatus can register their native methods against it.
 * nativeModuleOf wraps the module handle returned by SentiSightModuleOf as an NModule.
 */
package com.pelnenor.sentisight;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.processing.NMediaProc;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

/**
 * Entry point of the SentiSight native module.
 */
public final class SentiSight {

	public static final NativeLibrary NATIVE_LIBRARY;

	public static final String DLL_NAME = "SentiSight";

	static {
		try {
			// Forces the NMediaProc library to load first.
			NMediaProc.NATIVE_LIBRARY.getClass();
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(SentiSight.class, NATIVE_LIBRARY);
		} catch (Throwable t) {
			// Any failure here, including a library that cannot be found, makes SentiSight fail
			// class initialization, so its fields are never seen half set.
			throw new ExceptionInInitializerError(t);
		}
	}

	private static native int SentiSightModuleOf(HNObjectByReference rhValue);

	/**
	 * Internal method.
	 * @return the native module object for SentiSight library
	 */
	public static NModule nativeModuleOf() {
		final HNObjectByReference phModule = new HNObjectByReference();
		NResult.check(SentiSightModuleOf(phModule));
		HNObject hModule = phModule.getValue();
		try {
			final NModule module = NObject.fromHandle(hModule, true, true, NModule.class);
			hModule = null;
			return module;
		} finally {
			NObject.unref(hModule);
		}
	}

	private SentiSight() {
	}

}
