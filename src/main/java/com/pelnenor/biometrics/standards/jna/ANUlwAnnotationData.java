/*
 * Maps a Java ANUlwAnnotation, made of a date-time and a text, to and from a native structure that
 * holds a 64-bit timestamp followed by a string pointer. Conversion between the native timestamp
 * and the Java date goes through NTypes, using the same flag in both directions.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANUlwAnnotation;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANUlwAnnotationData extends NStructure<ANUlwAnnotation> {

	static {
		Native.register(ANUlwAnnotationData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANUlwAnnotationCreateN(long timeStamp, HNString text, ANUlwAnnotationData ulwAnnotation);

	private static native int ANUlwAnnotationDispose(Pointer pValue);

	public ANUlwAnnotationData() {
		// The POINTER_SIZE % 8 term adds 4 bytes on 32-bit, giving 8+4+4 = 16, a multiple of 8. It
		// adds 0 on 64-bit, where 8+8 is already 16.
		super(8 + Native.POINTER_SIZE + Native.POINTER_SIZE % 8);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANUlwAnnotationDispose(pValue));
	}

	protected void doDisposeContent() {
		// Passes this structure's memory to the native dispose function, and the result code is
		// checked.
		dispose(this);
	}

	@Override
	protected ANUlwAnnotation doGetObject() {
		// The text pointer sits at offset 8, right after the 8-byte timestamp, for either pointer
		// width.
		String text = NTypes.toString(new HNString(getPointer(8)));
		return new ANUlwAnnotation(NTypes.toDate(getLong(0), true), text);
	}

	@Override
	protected void doSetObject(ANUlwAnnotation value) {
		try (NStringWrapper hText = new NStringWrapper(value.text)) {
			// The text handle is only needed for the native call and is closed by
			// try-with-resources afterwards.
			NResult.check(ANUlwAnnotationCreateN(NTypes.toNativeDate(value.dateTime, true), hText.getHandle(), this));
		}
	}
}
