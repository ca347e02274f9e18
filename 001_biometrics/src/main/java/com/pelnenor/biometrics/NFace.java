package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A face biometric.
 */
public final class NFace extends NBiometric {

	static {
		Native.register(NFace.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NFaceTypeOf(rhValue); }
		}, NFace.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NFace(handle, false); }
		});
	}

	private static native int NFaceTypeOf(HNObjectByReference rhValue);
	private static native int NFaceCreate(HNObjectByReference rhValue);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFaceCreate(rhValue));
		return rhValue.getValue();
	}

	NFace(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NFace() {
		this(create(), true);
	}

}
