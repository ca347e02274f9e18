/*
 * Converts between ANContentInformation and a native record holding a diarization indicator code
 * and two string pointers, authorityOrganization and comment. doSetObject sends the enum value and
 * the string handles to the native create routine, which fills this block. doGetObject rebuilds
 * the object from the same layout, and doDisposeContent passes this block to the native dispose
 * routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANContentInformation;
import com.pelnenor.biometrics.standards.ANDiarizationIndicator;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANContentInformationData extends NStructure<ANContentInformation> {

	static {
		Native.register(ANContentInformationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANContentInformationCreateN(int diarizationIndicator, HNString authorityOrganization,
			HNString comment, ANContentInformationData contentInformation);

	private static native int ANContentInformationDispose(Pointer contentInformation);

	public static void dispose(Pointer contentInformation) {
		NResult.check(ANContentInformationDispose(contentInformation));
	}

	public ANContentInformationData() {
		// The int indicator is padded to pointer width, so on a 64-bit platform the strings sit at
		// 8 and 16 in a 24-byte block.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANContentInformation doGetObject() {
		// The stored int is mapped back to its enum through ANDiarizationIndicator.get.
		return new ANContentInformation(ANDiarizationIndicator.get(getInt(0)),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANContentInformation value) {
		try (NStringWrapper hAuthorityOrganization = new NStringWrapper(value.authorityOrganization);
			NStringWrapper hComment = new NStringWrapper(value.comment)) {
			NResult.check(ANContentInformationCreateN(value.diarizationIndicator.getValue(),
					hAuthorityOrganization.getHandle(), hComment.getHandle(), this));
		}
	}

}
