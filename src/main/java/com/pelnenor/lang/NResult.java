/*
 * Turns a negative native result into a thrown exception built from the last native error; zero
 * and positive results pass through unchanged.
 */
package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;

/**
 * Checks the result codes of native calls: a negative code throws the native side's last error.
 */
public final class NResult {

	static {
		Native.register(NResult.class, NCore.NATIVE_LIBRARY);
	}

	private static native int NErrorGetLast(HNObjectByReference rhValue);

	private NResult() {
	}

	public static boolean isFailed(int result) {
		return result < 0;
	}

	public static int check(int result) {
		if (isFailed(result)) {
			HNObjectByReference rhError = new HNObjectByReference();
			NErrorGetLast(rhError);
			HNObject hError = rhError.getValue();
			Throwable error;
			try {
				// With no last error object, a plain NError carries the result code.
				error = hError == null ? new NError(result, null) : NError.get(hError);
			} finally {
				// The error handle is released even if building the exception throws.
				NObject.unref(hError);
			}
			if (error instanceof RuntimeException) {
				throw (RuntimeException) error;
			}
			// Apart from OutOfMemoryError, every exception NError.get builds is a
			// RuntimeException, so this cast holds.
			throw (Error) error;
		}
		return result;
	}

}
