/*
 * Base wrapper for tagged image records: it reads the image's width and height in pixels from the
 * native record and decodes the image into an NImage. Subclasses reach it through the
 * package-private constructor. Its registration also lists NImage.class, the type toNImage
 * returns.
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
public class ANImageASCIIBinaryRecord extends ANRecord {

	static {
		Native.register(ANImageASCIIBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANImageASCIIBinaryRecordTypeOf(rhValue); }
		}, ANImageASCIIBinaryRecord.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new ANImageASCIIBinaryRecord(handle, false); }
		}, NImage.class);
	}

	private static native int ANImageASCIIBinaryRecordTypeOf(HNObjectByReference rhValue);
	private static native int ANImageASCIIBinaryRecordGetHorzLineLength(HNObject handle, IntByReference rValue);
	private static native int ANImageASCIIBinaryRecordGetVertLineLength(HNObject handle, IntByReference rValue);
	private static native int ANImageASCIIBinaryRecordToNImage(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Package-private, so only record classes in this package, such as ANFPImageASCIIBinaryRecord,
	 * can extend it.
	 */
	ANImageASCIIBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The horizontal line length is the image width in pixels, and the vertical one is its height.
	 */
	public final int getHorzLineLength() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANImageASCIIBinaryRecordGetHorzLineLength(getHandle(), rValue));
		return rValue.getValue();
	}

	public final int getVertLineLength() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANImageASCIIBinaryRecordGetVertLineLength(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Decodes the record's image into a new NImage.
	 */
	public final NImage toNImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANImageASCIIBinaryRecordToNImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		// Once fromHandle has wrapped the handle, hValue is set to null, so the finally block does
		// not unref a handle the NImage now holds. If fromHandle throws, the handle is still in
		// hValue and is released there.
		try {
			NImage value = fromHandle(hValue, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

}
