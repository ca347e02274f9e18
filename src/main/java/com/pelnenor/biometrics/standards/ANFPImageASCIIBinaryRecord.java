/*
 * Wraps native tagged friction ridge image records and reads their scale fields. create converts
 * the BDIFScaleUnits argument to its int value for the native call, and getScaleUnits turns the
 * stored int back with BDIFScaleUnits.get. Both directions therefore rely on the enum's values
 * matching the native numbering. The class is open and its constructor package-private, so
 * ANType14Record can wrap type 14 handles through it.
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
 * A tagged friction ridge image record: type 13 (latent), 14 (fingers) or 15 (palm).
 */
public class ANFPImageASCIIBinaryRecord extends ANImageASCIIBinaryRecord {

	static {
		Native.register(ANFPImageASCIIBinaryRecord.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs the type query with a factory that wraps other handles with claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANFPImageASCIIBinaryRecordTypeOf(rhValue); }
		}, ANFPImageASCIIBinaryRecord.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new ANFPImageASCIIBinaryRecord(handle, false); }
		});
	}

	private static native int ANFPImageASCIIBinaryRecordTypeOf(HNObjectByReference rhValue);
	private static native int ANFPImageASCIIBinaryRecordCreate(int recordType, int idc, int scaleUnits, int horzPixelScale,
			int vertPixelScale, int horzLineLength, int vertLineLength, HNObject hImageData, HNObjectByReference rhValue);
	private static native int ANFPImageASCIIBinaryRecordGetScaleUnits(HNObject handle, IntByReference rValue);
	private static native int ANFPImageASCIIBinaryRecordGetHorzPixelScale(HNObject handle, IntByReference rValue);
	private static native int ANFPImageASCIIBinaryRecordGetVertPixelScale(HNObject handle, IntByReference rValue);

	/**
	 * scaleUnits must not be null, because its getValue is called before the native create.
	 */
	private static HNObject create(int recordType, int idc, BDIFScaleUnits scaleUnits, int horzPixelScale, int vertPixelScale,
			int horzLineLength, int vertLineLength, NBuffer imageData) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANFPImageASCIIBinaryRecordCreate(recordType, idc, scaleUnits.getValue(), horzPixelScale, vertPixelScale,
				horzLineLength, vertLineLength, toHandle(imageData), rhValue));
		return rhValue.getValue();
	}

	/**
	 * Called by the public constructor, by the registered factory and by ANType14Record's
	 * constructor.
	 */
	ANFPImageASCIIBinaryRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a record of type 13 or 15 (type 14 is an ANType14Record).
	 *
	 * @param horzPixelScale The pixels per scale unit across.
	 * @param imageData      The image: 8-bit gray pixels, row after row.
	 */
	public ANFPImageASCIIBinaryRecord(int recordType, int idc, BDIFScaleUnits scaleUnits, int horzPixelScale, int vertPixelScale,
			int horzLineLength, int vertLineLength, NBuffer imageData) {
		this(create(recordType, idc, scaleUnits, horzPixelScale, vertPixelScale, horzLineLength, vertLineLength, imageData), true);
	}

	/**
	 * The getters below are final, so ANType14Record inherits them unchanged, and each one asks
	 * the native record again on every call.
	 */
	public final BDIFScaleUnits getScaleUnits() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANFPImageASCIIBinaryRecordGetScaleUnits(getHandle(), rValue));
		return BDIFScaleUnits.get(rValue.getValue());
	}

	/**
	 * Gives the pixels per scale unit across; getVertPixelScale gives the same measure down, and
	 * the two are stored separately, so they can differ.
	 */
	public final int getHorzPixelScale() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANFPImageASCIIBinaryRecordGetHorzPixelScale(getHandle(), rValue));
		return rValue.getValue();
	}

	public final int getVertPixelScale() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANFPImageASCIIBinaryRecordGetVertPixelScale(getHandle(), rValue));
		return rValue.getValue();
	}

}
