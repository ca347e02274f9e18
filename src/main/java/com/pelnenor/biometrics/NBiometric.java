package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.EnumSet;

/**
 * Represents abstract biometric.
 *
 * @see NBiometricAttributes
 */
public class NBiometric extends NObject {

	static {
		// Binds the native declarations below to the biometrics library before any of them is
		// called.
		Native.register(NBiometric.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the type query and a factory used when a native handle of this type needs a
		// Java wrapper. The factory does not claim the handle.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiometricTypeOf(rhValue); }
		}, NBiometric.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NBiometric(handle, false); }
		}, new Class<?>[] {NFace.class, NIris.class, NVoice.class, NFrictionRidge.class, NBiometricTypes.class, NSubject.class, NBiometricCaptureOption.class});
	}

	private static native int NBiometricTypeOf(HNObjectByReference rhValue);
	private static native int NBiometricGetBiometricType(HNObject handle, IntByReference rValue);
	private static native int NBiometricGetCaptureOptions(HNObject handle, IntByReference rValue);
	private static native int NBiometricSetCaptureOptions(HNObject handle, int value);
	private static native int NBiometricGetStatus(HNObject handle, IntByReference rValue);
	private static native int NBiometricSetStatus(HNObject handle, int value);
	private static native int NBiometricGetHasMoreSamples(HNObject handle, BooleanByReference rValue);
	private static native int NBiometricSetHasMoreSamples(HNObject handle, boolean value);
	private static native int NBiometricGetSessionId(HNObject handle, IntByReference rValue);
	private static native int NBiometricSetSessionId(HNObject handle, int value);
	private static native int NBiometricGetParentObject(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricGetFileName(HNObject handle, HNStringByReference rhValue);
	private static native int NBiometricSetFileNameN(HNObject handle, HNString value);
	private static native int NBiometricGetSampleBuffer(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricSetSampleBuffer(HNObject handle, HNObject buffer);
	private static native int NBiometricGetError(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Gets {@link NType} of this class.
	 *
	 * @return {@link NType} of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		// Setting hValue to null hands the reference to the returned NType. The finally block
		// releases it only if fromHandle throws.
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	NBiometric(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	@Override
	public final NSubject getOwner() {
		// The cast fails with ClassCastException if the owner is not an NSubject. A null owner is
		// returned as null.
		return (NSubject) super.getOwner();
	}

	/**
	 * Gets read-only biometric type.
	 *
	 * @return Read-only biometric type.
	 */
	public final EnumSet<NBiometricType> getBiometricType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricGetBiometricType(getHandle(), rValue));
		// The native value is a bit mask, and getSet turns it into the set of types it contains.
		return NBiometricType.getSet(rValue.getValue());
	}

	/**
	 * Gets read/write capture options for this biometric object.
	 *
	 * @return Read/write capture options for this biometric object.
	 */
	public final EnumSet<NBiometricCaptureOption> getCaptureOptions() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricGetCaptureOptions(getHandle(), rValue));
		// Decoded the same way as the biometric type: one native int holds all options as flags.
		return NBiometricCaptureOption.getSet(rValue.getValue());
	}

	/**
	 * Sets read/write capture options for this biometric object.
	 *
	 * @param value Read/write capture options for this biometric object.
	 */
	public final void setCaptureOptions(EnumSet<NBiometricCaptureOption> value) {
		// The set is folded back into one native flag value.
		NResult.check(NBiometricSetCaptureOptions(getHandle(), NTypes.getValue(value)));
	}

	/**
	 * Gets read/write status of this attributes.
	 *
	 * @return  Read/write status of this attributes.
	 */
	public final NBiometricStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricGetStatus(getHandle(), rValue));
		return NBiometricStatus.get(rValue.getValue());
	}
	
	/**
	 * Sets read/write status of this attributes.
	 *
	 * @param value  Read/write status of this attributes.
	 */
	public final void setStatus(NBiometricStatus value) {
		// A null status throws NullPointerException before the native call is made.
		NResult.check(NBiometricSetStatus(getHandle(), value.getValue()));
	}

	/**
	 * Gets read/write if more samples to be added.
	 *
	 * @return Read/write if more samples to be added.
	 */
	public final boolean hasMoreSamples() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NBiometricGetHasMoreSamples(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets read/write if more samples to be added.
	 *
	 * @param value Read/write if more samples to be added.
	 */
	public final void setHasMoreSamples(boolean value) {
		NResult.check(NBiometricSetHasMoreSamples(getHandle(), value));
	}

	/**
	 * Gets read/write identifier to be used for collecting multiple biometrics into a session.
	 *
	 * @return Read/write identifier to be used for collecting multiple biometrics into a session.
	 */
	public final int getSessionId() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricGetSessionId(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets read/write identifier to be used for collecting multiple biometrics into a session.
	 *
	 * @param value  Read/write identifier to be used for collecting multiple biometrics into a session.
	 */
	public final void setSessionId(int value) {
		NResult.check(NBiometricSetSessionId(getHandle(), value));
	}

	/**
	 * Gets read-only parent biometric object or null if the object has no parent.
	 *
	 * @return Read-only parent biometric object or null if the object has no parent.
	 */
	public final NBiometricAttributes getParentObject() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricGetParentObject(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// The same ownership handoff as in nativeTypeOf applies. The wrapper keeps the reference,
		// and the finally block releases it only if wrapping fails.
		try {
			NBiometricAttributes value = fromHandle(hValue, NBiometricAttributes.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Gets read/write file name to be used in operations (e.g. verify) or null.
	 *
	 * @return  Read/write file name to be used in operations (e.g. verify) or null.
	 */
	public String getFileName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NBiometricGetFileName(getHandle(), rhValue));
		// The native string is copied into a Java string before it is freed, and it is freed even
		// when conversion throws.
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Sets read/write file name to be used in operations (e.g. verify) or null.
	 *
	 * @param value  Read/write file name to be used in operations (e.g. verify) or null.
	 */
	public void setFileName(String value) {
		// The wrapped native string lives only for the duration of the call and is closed
		// afterwards.
		try (NStringWrapper hValue = new NStringWrapper(value)) {
			NResult.check(NBiometricSetFileNameN(getHandle(), hValue.getHandle()));
		}
	}

	/**
	 * Gets read/write raw sample data to be used in operations (e.g. verify) or null.
	 *
	 * @return Read/write raw sample data to be used in operations (e.g. verify) or null.
	 */
	public final NBuffer getSampleBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricGetSampleBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The buffer wrapper takes over the reference. The handle is released here only if
			// wrapping throws.
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Sets read/write raw sample data to be used in operations (e.g. verify) or null.
	 *
	 * @param sampleBuffer  Read/write raw sample data to be used in operations (e.g. verify) or null.
	 */
	public final void setSampleBuffer(NBuffer sampleBuffer) {
		NResult.check(NBiometricSetSampleBuffer(getHandle(), NObject.toHandle(sampleBuffer)));
	}

	/**
	 * Gets read-only exception reported when object was used in some operation.
	 *
	 * @return Read-only exception reported when object was used in some operation.
	 */
	public Throwable getError() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricGetError(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// Unlike the other object getters, the handle is always released after conversion, so the
		// returned Throwable does not hold it.
		try {
			return NError.get(hValue);
		} finally {
			NObject.unref(hValue);
		}
	}

}
