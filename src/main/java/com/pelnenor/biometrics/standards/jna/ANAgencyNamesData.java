/*
 * Marshals ANAgencyNames to and from a native block of two string handles, destination agency
 * first and originating agency second. doSetObject fills it through the native create call,
 * doGetObject reads it back by offset, and doDisposeContent releases its content.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAgencyNames;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAgencyNamesData extends NStructure<ANAgencyNames> {

	static {
		Native.register(ANAgencyNamesData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANAgencyNamesCreateN(HNString destinationAgency, HNString originatingAgency, ANAgencyNamesData rValue);

	private static native int ANAgencyNamesDispose(Pointer pValue);

	public ANAgencyNamesData() {
		// Two pointer slots make 16 bytes with 8-byte pointers and 8 with 4-byte pointers;
		// doGetObject reads them at offsets 0 and POINTER_SIZE.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANAgencyNamesDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAgencyNames doGetObject() {
		return new ANAgencyNames(NTypes.toString(new HNString(getPointer(0L))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANAgencyNames value) {
		try (NStringWrapper hDestinationAgency = new NStringWrapper(value.destinationAgency);
				NStringWrapper hOriginatingAgency = new NStringWrapper(value.originatingAgency)) {
			// Argument order must match the slot order doGetObject reads: destination, then
			// originating.
			NResult.check(ANAgencyNamesCreateN(hDestinationAgency.getHandle(), hOriginatingAgency.getHandle(), this));
		}
	}

}
