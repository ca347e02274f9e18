/*
 * Binds this class's native methods to the biometrics library and registers NFrictionRidge with
 * NTypeMap. The registration gives it a native type-of query and a factory that wraps an existing
 * handle without claiming it.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A friction ridge biometric: a finger or a palm.
 */
public class NFrictionRidge extends NBiometric {

	static {
		Native.register(NFrictionRidge.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NFrictionRidgeTypeOf(rhValue); }
		}, NFrictionRidge.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NFrictionRidge(handle, false); }
		});
	}

	private static native int NFrictionRidgeTypeOf(HNObjectByReference rhValue);

	/**
	 * Protected, so subclasses can wrap a handle, and the class offers no public way to create a
	 * native object.
	 */
	protected NFrictionRidge(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
