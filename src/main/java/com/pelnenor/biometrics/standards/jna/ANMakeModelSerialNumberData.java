/*
 * Marshals an ANMakeModelSerialNumber, three strings, to and from a native struct of three string
 * pointers. The native create call fills the struct from temporary string handles, and the dispose
 * call releases what it holds.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMakeModelSerialNumber;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANMakeModelSerialNumberData extends NStructure<ANMakeModelSerialNumber> {

	static {
		Native.register(ANMakeModelSerialNumberData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANMakeModelSerialNumberCreateN(HNString make, HNString model, HNString serialNumber, ANMakeModelSerialNumberData value);

	private static native int ANMakeModelSerialNumberDispose(Pointer value);

	public ANMakeModelSerialNumberData() {
		// One pointer per string, so 24 bytes with 8-byte pointers and 12 with 4-byte ones.
		super(
		Native.POINTER_SIZE
		+ Native.POINTER_SIZE
		+ Native.POINTER_SIZE
		);
	}

	public static void dispose(Pointer value) {
		NResult.check(ANMakeModelSerialNumberDispose(value));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected void doSetObject(ANMakeModelSerialNumber value) {
		// The wrappers stay open until the create call returns, then close in reverse order.
		try (NStringWrapper hMake = new NStringWrapper(value.make)) {
			try (NStringWrapper hModel = new NStringWrapper(value.model)) {
				try (NStringWrapper hSerialNumber = new NStringWrapper(value.serialNumber)) {
					NResult.check(ANMakeModelSerialNumberCreateN(hMake.getHandle(), hModel.getHandle(), hSerialNumber.getHandle(), this));
				}
			}
		}
	}

	@Override
	protected ANMakeModelSerialNumber doGetObject() {
		// Reads make, model and serial number at offsets of zero, one and two pointers, the same
		// order in which the create call receives them.
		return new ANMakeModelSerialNumber(
		NTypes.toString(new HNString(getPointer(0))),
		NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))),
		NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE)))
		);
	}
}
