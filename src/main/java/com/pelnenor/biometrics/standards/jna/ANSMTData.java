/*
 * Converts an ANSMT (source, tattoo class and subclass codes plus a description string) to and
 * from a native block. The block is filled by the native create call and released by the native
 * dispose call. doGetObject maps the stored int codes back to enums by offset.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSMT;
import com.pelnenor.biometrics.standards.ANSMTSource;
import com.pelnenor.biometrics.standards.ANTattooClass;
import com.pelnenor.biometrics.standards.ANTattooSubclass;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSMTData extends NStructure<ANSMT> {

	private static native int ANSmtCreateN(int source, int tattooClass, int tattooSubclass, HNString description, ANSMTData pSmt);
	private static native int ANSmtDispose(Pointer pSmt);

	static {
		Native.register(ANSMTData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANSMTData() {
		// Three ints take 12 bytes, and the modulo term pads to the next pointer slot. That is 4
		// bytes on 64-bit (12 + 4 + 8 = 24) and none on 32-bit (12 + 0 + 4 = 16).
		super(3 * 4 + (((Native.POINTER_SIZE * 3) - 4 - 4 - 4) % Native.POINTER_SIZE) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSmtDispose(pValue));
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANSMT doGetObject() {
		long offset = 0;
		ANSMTSource source = ANSMTSource.get(getInt(offset));
		offset += 4;
		ANTattooClass tattooClass = ANTattooClass.get(getInt(offset));
		offset += 4;
		ANTattooSubclass tattooSubclass = ANTattooSubclass.get(getInt(offset));
		offset += 4;
		offset += (((Native.POINTER_SIZE * 3) - 4 - 4 - 4) % Native.POINTER_SIZE);
		String description = NTypes.toString(new HNString(getPointer(offset)));
		return new ANSMT(source, tattooClass, tattooSubclass, description);
	}

	@Override
	protected void doSetObject(ANSMT value) {
		// The three enum checks run before any string wrapper is created or the native call is
		// made, so a missing code fails with a NullPointerException that names the field.
		if (value.source == null)
			throw new NullPointerException("source is null");
		if (value.tattooClass == null)
			throw new NullPointerException("tattooClass is null");
		if (value.tattooSubclass == null)
			throw new NullPointerException("tattooSubclass is null");
		try (NStringWrapper hDescription = new NStringWrapper(value.description)) {
			NResult.check(ANSmtCreateN(value.source.getValue(), value.tattooClass.getValue(), value.tattooSubclass.getValue(), hDescription.getHandle(), this));
		}
	}

}
