/*
 * Marshals ANApplicationProfile to and from a native block of three string handles in the order
 * organization, profile name, version. doSetObject fills it through the native create call,
 * doGetObject reads the handles back by offset, and doDisposeContent releases the content.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANApplicationProfile;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANApplicationProfileData extends NStructure<ANApplicationProfile> {

	static {
		Native.register(ANApplicationProfileData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANApplicationProfileCreateN(HNString organization, HNString profileName, HNString version, ANApplicationProfileData rValue);

	private static native int ANApplicationProfileDispose(Pointer pValue);

	public ANApplicationProfileData() {
		// Three pointer slots make 24 bytes with 8-byte pointers and 12 with 4-byte pointers.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANApplicationProfileDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANApplicationProfile doGetObject() {
		return new ANApplicationProfile(NTypes.toString(new HNString(getPointer(0L))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANApplicationProfile value) {
		// Each wrapper exists only for the native create call and is closed when the try block
		// ends, including when NResult.check throws.
		try (NStringWrapper hOrganization = new NStringWrapper(value.organization); NStringWrapper hProfileName = new NStringWrapper(value.profileName); NStringWrapper hVersion = new NStringWrapper(value.version);) {
			NResult.check(ANApplicationProfileCreateN(hOrganization.getHandle(), hProfileName.getHandle(), hVersion.getHandle(), this));
		}
	}

}
