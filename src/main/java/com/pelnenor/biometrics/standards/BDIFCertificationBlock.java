/*
 * Pairs a certification authority number with a certification scheme and relies on the native
 * library for its type object and its text form. The static block binds the native functions and
 * registers this class with its JNA data structure in NTypeMap before any method runs.
 * toString(format) wraps the format, fills a temporary data structure from this object, calls the
 * native formatter and converts its output. It then releases the output string, the structure and
 * the wrapper in reverse order.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFCertificationBlockData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

/**
 *   This class defines certification block of Biometric Data Interchange Format.
 */
public final class BDIFCertificationBlock {

	static {
		Native.register(BDIFCertificationBlock.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BDIFCertificationBlock.BdifCertificationBlockTypeOf(rhValue);
			}
		}, BDIFCertificationBlock.class, BDIFCertificationBlockData.class);
	}

	private static native int BdifCertificationBlockTypeOf(HNObjectByReference hType);

	/**
	 * Obtains the native type handle, wraps it as an NType, and releases the handle only if
	 * wrapping fails.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifCertificationBlockTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 *   This is the ID number assigned to the Certification Authority.
	 */
	public short certificationAuthorityId;

	/**
	 *   This value selects which standard will be used for certification.
	 */
	public BDIFCertificationSchemeID certificationSchemeId;

	/**
	 * Constructs a new {@link BDIFCertificationBlock}.
	 */
	public BDIFCertificationBlock(short certificationAuthorityId, BDIFCertificationSchemeID certificationSchemeId) {
		// Both arguments are stored without checks, so a null scheme stays null until toString
		// passes this object to setObject.
		this.certificationAuthorityId = certificationAuthorityId;
		this.certificationSchemeId = certificationSchemeId;
	}

	private static native int BdifCertificationBlockToStringN(BDIFCertificationBlockData hValue, HNString pcFormat,
			HNStringByReference rpcString);

	@Override
	public String toString() {
		// Delegates with a null format, which the NStringWrapper in the overload receives as is.
		return toString(null);
	}

	public final String toString(String format) {
		try (NStringWrapper tempFormat = new NStringWrapper(format)) {
			BDIFCertificationBlockData data = new BDIFCertificationBlockData();
			try {
				data.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(BdifCertificationBlockToStringN(data, tempFormat.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				data.close();
			}
		}
	}
}
