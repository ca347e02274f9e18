package com.pelnenor.surveillance;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Represents face match result.
 * <p>Class <b>NSEDMatchResult</b> provides methods for getting face match result information.</p>
 */
public final class NSEDMatchResult extends NObject {

	static {
		Native.register(NSEDMatchResult.class, NSurveillance.NATIVE_LIBRARY);

		// Registers the type lookup and a handle factory so generic handle conversion can produce
		// NSEDMatchResult wrappers.
		NTypeMap.add(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return NsedMatchResultTypeOf(rhValue);
			}
		}, NSEDMatchResult.class, new NObject.FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NSEDMatchResult(handle, false);
			}
		});
	}

	private static native int NsedMatchResultTypeOf(HNObjectByReference rhValue);

	/**
	 * @hidden
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NsedMatchResultTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object; skip unref on success
			hValue = null;
			return value;
		} finally {
			// Reached with a non-null handle only when fromHandle throws, so the native type
			// reference is released instead of leaked.
			unref(hValue);
		}
	}

	private static native int NsedMatchResultGetId(HNObject handle, HNStringByReference rhValue);

	private static native int NsedMatchResultGetScore(HNObject handle, IntByReference rValue);

	private NSEDMatchResult(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets ID of the face matched against this face.
	 * @return ID of the face matched against this face.
	 */
	public String getId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NsedMatchResultGetId(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// Release the native string in finally so it is freed even if conversion to a Java
			// string throws; the Java copy is returned.
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Gets face match score.
	 * @return Score between two faces.
	 */
	public int getScore() {
		IntByReference rValue = new IntByReference();
		// check throws on a failing result code, so the score is only read after success.
		NResult.check(NsedMatchResultGetScore(getHandle(), rValue));
		return rValue.getValue();
	}

}
