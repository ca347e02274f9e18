/*
 * Marshals ANAnnotation to and from a native block of an 8-byte timestamp followed by three string
 * handles. doSetObject fills it through the native create call, doGetObject converts the timestamp
 * with NTypes.toDate and reads the strings by offset, and doDisposeContent releases the content.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAnnotation;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAnnotationData extends NStructure<ANAnnotation> {

	static {
		Native.register(ANAnnotationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANAnnotationCreateN(long gmt, HNString processingAlgorithmName, HNString algorithmOwner, HNString processDescription, ANAnnotationData rValue);

	private static native int ANAnnotationDispose(Pointer pValue);

	public ANAnnotationData() {
		// Because % has the same precedence as * and both group left to right, the last term is
		// (POINTER_SIZE * 3) % 8, tail padding that rounds the total to a multiple of 8: with
		// 8-byte pointers 8+24+0 = 32, with 4-byte pointers 8+12+4 = 24.
		super(8 + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE * 3 % 8);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANAnnotationDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAnnotation doGetObject() {
		// The string slots start at offset 8, right after the timestamp, so no padding is needed
		// on either pointer width.
		return new ANAnnotation(NTypes.toDate(getLong(0L), true),
				NTypes.toString(new HNString(getPointer(8L))),
				NTypes.toString(new HNString(getPointer(8 + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(8 + Native.POINTER_SIZE + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANAnnotation value) {
		try (NStringWrapper hProcessingAlgorithmName = new NStringWrapper(value.processingAlgorithmName);
				NStringWrapper hAlgorithmOwner = new NStringWrapper(value.algorithmOwner);
				NStringWrapper hProcessDescription = new NStringWrapper(value.processDescription)) {
			// gmt is a date, converted to the native timestamp as doGetObject reads it back.
			NResult.check(ANAnnotationCreateN(NTypes.toNativeDate(value.gmt, true), hProcessingAlgorithmName.getHandle(), hAlgorithmOwner.getHandle(), hProcessDescription.getHandle(), this));
		}
	}

}
