/*
 * Converts an ANDomain name/version pair to and from a native record of two string handles, using
 * functions bound from the biometrics native library. Setting a value wraps both strings and lets
 * the native create call fill this record; reading rebuilds an ANDomain from the two handles;
 * disposal passes the record to the native dispose routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANDomain;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Native domain record of two string pointers: name at 0 and version at POINTER_SIZE.
 */
public final class ANDomainData extends NStructure<ANDomain> {

	static {
		// Binds the native declarations below to the library when the class initializes, before
		// any of them can be called.
		Native.register(ANDomainData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANDomainCreateN(HNString name, HNString version, ANDomainData domain);

	private static native int ANDomainDispose(Pointer domain);

	public static void dispose(Pointer domain) {
		NResult.check(ANDomainDispose(domain));
	}

	public ANDomainData() {
		// Two pointer slots; this size must match the offsets read in doGetObject.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANDomain doGetObject() {
		// Name is read at offset 0 and version at POINTER_SIZE, the layout the create call fills.
		return new ANDomain(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANDomain value) {
		// Both wrappers are closed after the create call, whether it succeeds or throws.
		try (NStringWrapper hName = new NStringWrapper(value.name); NStringWrapper hVersion = new NStringWrapper(value.version)) {
			NResult.check(ANDomainCreateN(hName.getHandle(), hVersion.getHandle(), this));
		}
	}

}
