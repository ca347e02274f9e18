/*
 * Wraps native binary finger image records of types 3 to 6. The public constructor has create
 * build the native record and then wraps the new handle with claimHandle true. The factory
 * registered in NTypeMap wraps other handles with claimHandle false. Line lengths and image
 * decoding come from ANImageBinaryRecord; this class adds only the resolution.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A binary finger image record: record types 3 to 6.
 */
public final class ANFImageBinaryRecord extends ANImageBinaryRecord {

	static {
		Native.register(ANFImageBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs the native type query with a factory that wraps a handle as an
		// ANFImageBinaryRecord.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANFImageBinaryRecordTypeOf(rhValue); }
		}, ANFImageBinaryRecord.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new ANFImageBinaryRecord(handle, false); }
		});
	}

	private static native int ANFImageBinaryRecordTypeOf(HNObjectByReference rhValue);
	private static native int ANFImageBinaryRecordCreate(int recordType, int idc, int imageResolution, int horzLineLength,
			int vertLineLength, HNObject hImageData, HNObjectByReference rhValue);
	private static native int ANFImageBinaryRecordGetImageResolution(HNObject handle, IntByReference rValue);

	private static HNObject create(int recordType, int idc, int imageResolution, int horzLineLength, int vertLineLength, NBuffer imageData) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The image buffer goes in as its handle, and the new record's handle is read only after
		// NResult.check has been given the status.
		NResult.check(ANFImageBinaryRecordCreate(recordType, idc, imageResolution, horzLineLength, vertLineLength, toHandle(imageData), rhValue));
		return rhValue.getValue();
	}

	private ANFImageBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a record of type 3 to 6.
	 *
	 * @param imageResolution The scanning resolution in pixels per meter (19685 for 500 ppi).
	 * @param imageData       The image: 8-bit gray pixels, row after row.
	 */
	public ANFImageBinaryRecord(int recordType, int idc, int imageResolution, int horzLineLength, int vertLineLength, NBuffer imageData) {
		this(create(recordType, idc, imageResolution, horzLineLength, vertLineLength, imageData), true);
	}

	/**
	 * Gets the scanning resolution in pixels per meter.
	 */
	public int getImageResolution() {
		// The native call writes the resolution into rValue, which is returned only after its
		// status is checked.
		IntByReference rValue = new IntByReference();
		NResult.check(ANFImageBinaryRecordGetImageResolution(getHandle(), rValue));
		return rValue.getValue();
	}

}
