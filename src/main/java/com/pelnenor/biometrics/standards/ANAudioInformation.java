/*
 * Holds a processing indicator, an authority organization and a comment as public, mutable fields.
 * On first use, the static block binds the native type query through JNA and registers the class
 * with NTypeMap, paired with the JNA structure ANAudioInformationData. nativeTypeOf checks the
 * native status and wraps the returned handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAudioInformationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANAudioInformation {

	static {
		Native.register(ANAudioInformation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANAudioInformationTypeOf(valueRef);
			}
		}, ANAudioInformation.class,	ANAudioInformationData.class);
	}

	private static native int ANAudioInformationTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANAudioInformationTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			// After the handle is wrapped, value is cleared so the finally block does not pass it
			// to unref. A throw from fromHandle leaves value set, so the handle is released.
			value = null;
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	public ANProcessingIndicator indicator;
	public String authorityOrganization;
	public String comment;

	public ANAudioInformation() {
		// Starts with indicator UNDETERMINED and both strings null.
		this(ANProcessingIndicator.UNDETERMINED, null, null);
	}

	/**
	 * Stores the arguments as given, with no null or length checks.
	 */
	public ANAudioInformation(ANProcessingIndicator indicator, String authorityOrganization, String comment) {
		super();
		this.indicator = indicator;
		this.authorityOrganization = authorityOrganization;
		this.comment = comment;
	}

}
