/*
 * Loads the NdmVirtual native library once during class initialization, binds this class's native
 * method to it, and wraps the module handle that method returns as an NModule.
 */
package com.pelnenor.devices.virtual;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public final class NdmVirtual {

	public static final NativeLibrary NATIVE_LIBRARY;
	public static final String DLL_NAME = "NdmVirtual";

	static {
		try {
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(NdmVirtual.class, NATIVE_LIBRARY);
		} catch (Throwable e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static native int NdmVirtualModuleOf(HNObjectByReference rhValue);
	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NdmVirtualModuleOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NModule value = NObject.fromHandle(hValue, true, true, NModule.class);
			// The handle is now owned by the wrapper, so it must not be released here
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	private NdmVirtual() {
	}
}
