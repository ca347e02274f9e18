/*
 * Marshals an ANOFRS, a name, a minutiae method and an equipment string, to and from a native
 * struct. ANOfrsCreateN fills the struct and ANOfrsDispose releases it.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANFPMinutiaeMethod;
import com.pelnenor.biometrics.standards.ANOFRS;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANOFRSData extends NStructure<ANOFRS> {

	static {
		Native.register(ANOFRSData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANOfrsCreateN(HNString name, int method, HNString equipment, ANOFRSData value);
	private static native int ANOfrsDispose(Pointer value);

	public ANOFRSData() {
		// The layout is a name pointer, a 4-byte method code padded to pointer width, then an
		// equipment pointer. That gives 8 + 4 + 4 + 8 = 24 bytes with 8-byte pointers and 12 with
		// 4-byte ones.
		super(Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer value) {
		NResult.check(ANOfrsDispose(value));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected void doSetObject(ANOFRS value) {
		// A null method is rejected before any string wrapper is opened.
		if (value.method == null) throw new NullPointerException("method is null");
		try (NStringWrapper name = new NStringWrapper(value.name)) {
			try (NStringWrapper equipment = new NStringWrapper(value.equipment)) {
				NResult.check(ANOfrsCreateN(name.getHandle(), value.method.getValue(), equipment.getHandle(), this));
			}
		}
	}

	@Override
	protected ANOFRS doGetObject() {
		// The equipment pointer is read at 16 with 8-byte pointers and at 8 with 4-byte ones.
		return new ANOFRS(NTypes.toString(new HNString(getPointer(0))), ANFPMinutiaeMethod.get(getInt(Native.POINTER_SIZE)), NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4)))));
	}

}
