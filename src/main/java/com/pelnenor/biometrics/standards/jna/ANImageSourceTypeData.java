/*
 * Marshals an ANImageSourceType, an enum value plus a vendor string, to and from a native struct.
 * ANImageSourceTypeCreateN fills the struct and ANImageSourceTypeDispose releases it.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANImageSourceType;
import com.pelnenor.biometrics.standards.BDIFImageSourceType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANImageSourceTypeData extends NStructure<ANImageSourceType> {

	static {
		Native.register(ANImageSourceTypeData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANImageSourceTypeCreateN(int value, HNString vendorValue, ANImageSourceTypeData result);
	private static native int ANImageSourceTypeDispose(Pointer value);

	public ANImageSourceTypeData() {
		// The 4-byte enum is padded to pointer width before the vendor string pointer. That gives
		// 4 + 4 + 8 = 16 bytes with 8-byte pointers and 4 + 0 + 4 = 8 with 4-byte ones.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer value) {
		NResult.check(ANImageSourceTypeDispose(value));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected void doSetObject(ANImageSourceType obj) {
		// A null enum value is rejected before any string wrapper is created.
		if (obj.value == null) throw new NullPointerException("value is null");
		try (NStringWrapper vendorValue = new NStringWrapper(obj.vendorValue)) {
			NResult.check(ANImageSourceTypeCreateN(obj.value.getValue(), vendorValue.getHandle(), this));
		}
	}

	@Override
	protected ANImageSourceType doGetObject() {
		return new ANImageSourceType(BDIFImageSourceType.get(getInt(0)), NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))));
	}
}
