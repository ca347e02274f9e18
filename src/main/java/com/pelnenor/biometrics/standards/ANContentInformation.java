/*
 * Holds content information as three public mutable fields, a diarization indicator and two
 * strings, and ties the class to its native type. Loading the class binds its native method to the
 * biometrics library through JNA. It also registers the class with NTypeMap alongside
 * ANContentInformationData. After that, nativeTypeOf can fetch the native type handle, check the
 * result code and wrap the handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANContentInformationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANContentInformation {

	private static native int ANContentInformationTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANContentInformationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue is still set, so the finally block releases the handle;
			// on success it passes null there instead.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The returned object now owns the handle
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	static {
		Native.register(ANContentInformation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANContentInformationTypeOf(rhValue);
			}
		}, ANContentInformation.class, ANContentInformationData.class);
	}

	public ANDiarizationIndicator diarizationIndicator;
	public String authorityOrganization;
	public String comment;

	public ANContentInformation() {
		this(ANDiarizationIndicator.NO_DIARY, null, null);
	}

	public ANContentInformation(ANDiarizationIndicator diarizationIndicator, String authorityOrganization, String comment) {
		this.diarizationIndicator = diarizationIndicator;
		this.authorityOrganization = authorityOrganization;
		this.comment = comment;
	}

}
