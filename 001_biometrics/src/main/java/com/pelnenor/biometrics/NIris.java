package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * An iris biometric.
 */
public final class NIris extends NBiometric {

	static {
		Native.register(NIris.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NIrisTypeOf(rhValue); }
		}, NIris.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NIris(handle, false); }
		});
	}

	private static native int NIrisTypeOf(HNObjectByReference rhValue);
	private static native int NIrisCreate(HNObjectByReference rhValue);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisCreate(rhValue));
		return rhValue.getValue();
	}

	NIris(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NIris() {
		this(create(), true);
	}

}
