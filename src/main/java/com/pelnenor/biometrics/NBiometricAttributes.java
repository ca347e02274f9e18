/*
 * Wraps a native biometric attributes object. The static block binds the native methods to the
 * NBiometrics library. It also registers the class with NTypeMap, together with a type function
 * and a factory that wraps a handle without claiming it.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Attributes that the engine finds in a biometric.
 */
public class NBiometricAttributes extends NObject {

	static {
		Native.register(NBiometricAttributes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiometricAttributesTypeOf(rhValue); }
		}, NBiometricAttributes.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NBiometricAttributes(handle, false); }
		});
	}

	private static native int NBiometricAttributesTypeOf(HNObjectByReference rhValue);

	/**
	 * Protected so subclasses such as NEAttributes can wrap their own handles; claimHandle is
	 * passed on to NObject unchanged.
	 */
	protected NBiometricAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
