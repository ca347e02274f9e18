/*
 * Maps a Java ANSourceOrganization to and from a native structure made of an organization-type int
 * code and three string pointers. doSetObject hands the enum code and three temporary string
 * handles to a native create call, which fills this memory. doGetObject reads the int back and
 * maps it with get, then turns each string pointer into a Java String.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSourceOrganization;
import com.pelnenor.biometrics.standards.ANSourceOrganizationType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSourceOrganizationData extends NStructure<ANSourceOrganization> {

	static {
		Native.register(ANSourceOrganizationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANSourceOrganizationCreateN(int sourceOrganizationType, HNString organizationName, HNString pointOfContact,
			HNString sourceOrganizationCountry, ANSourceOrganizationData sourceOrganization);
	
	private static native int ANSourceOrganizationDispose(Pointer pValue);

	public ANSourceOrganizationData() {
		// The type int is padded up to pointer width, then come three pointers. On 64-bit this
		// gives 32 bytes with the strings at offsets 8, 16 and 24. On 32-bit it gives 16 bytes
		// with the strings at 4, 8 and 12.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSourceOrganizationDispose(pValue));
	}

	protected void doDisposeContent() {
		// Passes this structure's memory to the native dispose function, and the result code is
		// checked.
		dispose(this);
	}

	@Override
	protected ANSourceOrganization doGetObject() {
		// Reads the leading int and maps it to the enum constant with that code.
		ANSourceOrganizationType organizationType = ANSourceOrganizationType.get(getInt(0));
		// These offsets repeat the constructor's running sum term by term, so a layout change must
		// be copied into all three reads.
		String organizationName = NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4))));
		String pointOfContact = NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE)));
		String country = NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE)));
		return new ANSourceOrganization(organizationType, organizationName, pointOfContact, country);
	}

	@Override
	protected void doSetObject(ANSourceOrganization value) {
		try (NStringWrapper hOrgName = new NStringWrapper(value.organizationName);
				NStringWrapper hPoc = new NStringWrapper(value.pointOfContact);
				NStringWrapper hCountry = new NStringWrapper(value.organizationCountryCode)) {
			// Passes the country-code field as the native country argument. organizationType must
			// be non-null because getValue is called on it.
			NResult.check(ANSourceOrganizationCreateN(
					value.organizationType.getValue(),
					hOrgName.getHandle(),
					hPoc.getHandle(),
					hCountry.getHandle(), this));
		}
	}
}
