/*
 * Converts between ANContainer and a native record holding a container code and two string
 * pointers. doSetObject hands the code and the string handles to the native create routine, which
 * fills this block. doGetObject reads the same layout back, and doDisposeContent passes this block
 * to the native dispose routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANContainer;
import com.pelnenor.biometrics.standards.ANContainerCode;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANContainerData extends NStructure<ANContainer> {

	static {
		Native.register(ANContainerData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANContainerCreateN(int containerCode, HNString externalContainerReference, HNString comment, ANContainerData container);

	private static native int ANContainerDispose(Pointer container);

	public static void dispose(Pointer container) {
		NResult.check(ANContainerDispose(container));
	}

	public ANContainerData() {
		// The int code is padded to pointer width, so the two string pointers sit at POINTER_SIZE
		// and 2 * POINTER_SIZE, giving 24 bytes in total on a 64-bit platform.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANContainer doGetObject() {
		return new ANContainer(ANContainerCode.get(getInt(0)),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANContainer value) {
		// The string wrappers are closed when the block exits, immediately after the native call
		// returns.
		try (NStringWrapper hExternalContainerReference = new NStringWrapper(value.externalContainerReference);
			NStringWrapper hComment = new NStringWrapper(value.comment)) {
			NResult.check(ANContainerCreateN(value.containerCode.getValue(), hExternalContainerReference.getHandle(), hComment.getHandle(), this));
		}
	}

}
