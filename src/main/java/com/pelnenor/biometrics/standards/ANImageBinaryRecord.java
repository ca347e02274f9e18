/*
 * Base wrapper for binary image records: the width and height in pixels and the decoded image all
 * come from native calls on the record's handle. ANFImageBinaryRecord and ANType8Record extend it
 * through the package-private constructor. Its registration also lists NImage.class, which
 * toNImage returns.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A record that holds an image, with its size in pixels (the line lengths).
 */
public class ANImageBinaryRecord extends ANRecord {

	static {
		Native.register(ANImageBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs the native type query with a factory that wraps a handle as a plain
		// ANImageBinaryRecord.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANImageBinaryRecordTypeOf(rhValue); }
		}, ANImageBinaryRecord.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new ANImageBinaryRecord(handle, false); }
		}, NImage.class);
	}

	private static native int ANImageBinaryRecordTypeOf(HNObjectByReference rhValue);
	private static native int ANImageBinaryRecordGetHorzLineLength(HNObject handle, IntByReference rValue);
	private static native int ANImageBinaryRecordGetVertLineLength(HNObject handle, IntByReference rValue);
	private static native int ANImageBinaryRecordToNImage(HNObject handle, HNObjectByReference rhValue);

	ANImageBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public final int getHorzLineLength() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANImageBinaryRecordGetHorzLineLength(getHandle(), rValue));
		return rValue.getValue();
	}

	public final int getVertLineLength() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANImageBinaryRecordGetVertLineLength(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Decodes the record's image into a new NImage.
	 */
	public final NImage toNImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANImageBinaryRecordToNImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// If fromHandle fails, hValue still holds the native handle and the finally block unrefs
		// it. On success hValue is set to null first, so the handle passes to the returned NImage
		// without an unref.
		try {
			NImage value = fromHandle(hValue, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

}
