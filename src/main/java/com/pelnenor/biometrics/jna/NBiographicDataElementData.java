/*
 * Maps a biographic data element between its Java form and a native structure that holds two
 * string handles and an int data type. doSetObject passes the name and column strings to the
 * native create call, which fills this structure. doGetObject reads the same fields back at their
 * pointer-width offsets, and doDisposeContent hands the structure to the native dispose call.
 */
package com.pelnenor.biometrics.jna;

import com.pelnenor.biometrics.NBiographicDataElement;
import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.NDBType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Native layout is the name and database column string handles, then the int data type padded to
 * pointer width.
 */
public final class NBiographicDataElementData extends NStructure<NBiographicDataElement> {

	static {
		// Binds the native methods below to the biometrics library once, when the class loads,
		// before any of them can be called.
		Native.register(NBiographicDataElementData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int NBiographicDataElementCreateN(HNString name, HNString dbColumn, int dataType, NBiographicDataElementData value);

	private static native int NBiographicDataElementDispose(Pointer value);

	public NBiographicDataElementData() {
		// 24 bytes on 64-bit and 12 on 32-bit.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4));
	}

	public static void dispose(Pointer value) {
		NResult.check(NBiographicDataElementDispose(value));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected NBiographicDataElement doGetObject() {
		// The data type sits after both handles, at offset 16 on 64-bit and 8 on 32-bit, and its
		// int is turned into an NDBType through that enum's value map.
		return new NBiographicDataElement(NTypes.toString(getPointer(0)), NTypes.toString(getPointer(Native.POINTER_SIZE)),
				NTypes.getEnum(getInt(Native.POINTER_SIZE + Native.POINTER_SIZE), NTypes.getEnumMap(NDBType.class)));
	}

	@Override
	protected void doSetObject(NBiographicDataElement value) {
		try (NStringWrapper hName = new NStringWrapper(value.name); NStringWrapper hDbColumn = new NStringWrapper(value.dbColumn)) {
			NResult.check(NBiographicDataElementCreateN(hName.getHandle(), hDbColumn.getHandle(), value.dataType.getValue(), this));
		}
	}

}
