package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Attributes that the engine finds in a face.
 */
public final class NLAttributes extends NBiometricAttributes {

	static {
		Native.register(NLAttributes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NLAttributesTypeOf(rhValue); }
		}, NLAttributes.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NLAttributes(handle, false); }
		});
	}

	private static native int NLAttributesTypeOf(HNObjectByReference rhValue);

	NLAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
