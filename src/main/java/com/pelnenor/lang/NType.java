/*
 * Wraps a native type object so that its name can be read. Registering at class load lets
 * NObject.fromHandle wrap type handles.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.sun.jna.Native;

/**
 * A native type.
 */
public final class NType extends NObject {

	static {
		Native.register(NType.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NTypeTypeOf(rhValue); }
		}, NType.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NType(handle, false); }
		});
	}

	private static native int NTypeTypeOf(HNObjectByReference rhValue);
	private static native int NTypeGetName(HNObject handle, HNStringByReference rhValue);

	private NType(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		// The native string that is returned belongs to the caller. A null string gives a null
		// name.
		NResult.check(NTypeGetName(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// The string is freed even if converting it throws.
			NTypes.free(rhValue.getValue());
		}
	}

	@Override
	public String toString() {
		// This calls into native code, so it throws IllegalStateException once the object is
		// disposed.
		return getName();
	}

}
