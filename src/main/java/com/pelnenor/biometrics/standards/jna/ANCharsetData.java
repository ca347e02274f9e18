/*
 * Marshals ANCharset to and from a native block of an int index and two string handles for name
 * and version. The index is stored and read back as a raw int, while the strings go through
 * NStringWrapper on the way in and NTypes.toString on the way out.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANCharset;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANCharsetData extends NStructure<ANCharset> {

	static {
		Native.register(ANCharsetData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANCharsetCreateN(int index, HNString name, HNString version, ANCharsetData rValue);

	private static native int ANCharsetDispose(Pointer pValue);

	public ANCharsetData() {
		// The index is padded to pointer width: 4+4+8+8 = 24 bytes with 8-byte pointers, 12 with
		// 4-byte pointers.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANCharsetDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANCharset doGetObject() {
		return new ANCharset(getInt(0L),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANCharset value) {
		try (NStringWrapper hName = new NStringWrapper(value.name); NStringWrapper hVersion = new NStringWrapper(value.version)) {
			NResult.check(ANCharsetCreateN(value.index, hName.getHandle(), hVersion.getHandle(), this));
		}
	}

}
