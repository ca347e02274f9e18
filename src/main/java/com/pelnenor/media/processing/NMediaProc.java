/*
 * Loads the NMediaProc native library after the NMedia library and binds this class's native
 * methods to it, then wraps the library's module handle as an NModule.
 */
package com.pelnenor.media.processing;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeLibraryEx;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public final class NMediaProc {

	public static final NativeLibrary NATIVE_LIBRARY;
	public static final String DLL_NAME = "NMediaProc";

	static {
		try {
			// Make sure the NMedia native library is loaded first
			NMedia.NATIVE_LIBRARY.getClass();
			NATIVE_LIBRARY = NativeLibraryEx.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(NMediaProc.class, NATIVE_LIBRARY);
		} catch (Throwable e) {
			// Any load or bind failure makes class initialization fail, so NATIVE_LIBRARY is only
			// ever seen fully assigned.
			throw new ExceptionInInitializerError(e);
		}
	}

	private static native int NMediaProcModuleOf(HNObjectByReference rhValue);

	public static NModule nativeModuleOf() {
		HNObjectByReference rhModule = new HNObjectByReference();
		// The status code goes through NResult.check before the filled handle is read.
		NResult.check(NMediaProcModuleOf(rhModule));
		HNObject hModule = rhModule.getValue();
		try {
			NModule result = NObject.fromHandle(hModule, true, true, NModule.class);
			// Clearing the local after wrapping makes the finally block pass null rather than the
			// handle now held by result; if fromHandle throws, the handle is still unreferenced.
			hModule = null;
			return result;
		} finally {
			NObject.unref(hModule);
		}
	}

	private NMediaProc() {
	}
}
