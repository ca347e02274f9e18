/*
 * Marshals ANAudioInformation to and from a native block holding a processing indicator int and
 * two string handles. doSetObject passes the indicator's numeric value and the wrapped strings to
 * the native create call. doGetObject maps the int back through ANProcessingIndicator.get, and
 * doDisposeContent releases the content.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAudioInformation;
import com.pelnenor.biometrics.standards.ANProcessingIndicator;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAudioInformationData extends NStructure<ANAudioInformation> {

	static {
		Native.register(ANAudioInformationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANAudioInformationCreateN(int indicator, HNString authorityOrganization, HNString comment, ANAudioInformationData rValue);

	private static native int ANAudioInformationDispose(Pointer pValue);

	public ANAudioInformationData() {
		// The indicator int is padded to pointer width before the two handles: 4+4+8+8 = 24 bytes
		// with 8-byte pointers, 4+0+4+4 = 12 with 4-byte pointers.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANAudioInformationDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAudioInformation doGetObject() {
		// The handles are read at offsets POINTER_SIZE and twice POINTER_SIZE.
		return new ANAudioInformation(ANProcessingIndicator.get(getInt(0L)),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANAudioInformation value) {
		try (NStringWrapper hAuthorityOrganization = new NStringWrapper(value.authorityOrganization); NStringWrapper hComment = new NStringWrapper(value.comment);) {
			NResult.check(ANAudioInformationCreateN(value.indicator.getValue(), hAuthorityOrganization.getHandle(), hComment.getHandle(), this));
		}
	}

}
