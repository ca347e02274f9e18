/*
 * Wraps a native matching result that the engine creates. The private constructor leaves only the
 * registered factory to build instances around existing handles. Each of the two getters runs one
 * native query and checks its status.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * The engine's match of a subject with another: the other subject's id and the score.
 */
public final class NMatchingResult extends NObject {

	static {
		Native.register(NMatchingResult.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NMatchingResultTypeOf(rhValue); }
		}, NMatchingResult.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NMatchingResult(handle, false); }
		});
	}

	private static native int NMatchingResultTypeOf(HNObjectByReference rhValue);
	private static native int NMatchingResultGetId(HNObject handle, HNStringByReference rhValue);
	private static native int NMatchingResultGetScore(HNObject handle, IntByReference rValue);

	private NMatchingResult(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public String getId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMatchingResultGetId(getHandle(), rhValue));
		try {
			// The native string is copied into a Java String before the finally block frees it,
			// and it is freed even when the copy throws.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Returns the score as the raw int from the native side, with no scaling.
	 */
	public int getScore() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMatchingResultGetScore(getHandle(), rValue));
		return rValue.getValue();
	}

}
