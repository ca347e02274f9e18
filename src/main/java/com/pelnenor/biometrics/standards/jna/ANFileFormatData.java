/*
 * Converts between ANFileFormat and a native record of two string pointers, the file type followed
 * by the decoding instructions. doSetObject passes both string handles to the native create
 * routine, which fills this block. doGetObject rebuilds the object from the pointers at 0 and
 * POINTER_SIZE, and doDisposeContent passes this block to the native dispose routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANFileFormat;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANFileFormatData extends NStructure<ANFileFormat> {

	static {
		Native.register(ANFileFormatData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANFileFormatCreateN(HNString fileType, HNString decodingInstructions, ANFileFormatData fileFormat);

	private static native int ANFileFormatDispose(Pointer fileFormat);

	public static void dispose(Pointer fileFormat) {
		NResult.check(ANFileFormatDispose(fileFormat));
	}

	public ANFileFormatData() {
		// The record holds two pointers with no padding: 16 bytes on a 64-bit platform, 8 with
		// 4-byte pointers.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANFileFormat doGetObject() {
		return new ANFileFormat(NTypes.toString(new HNString(getPointer(0))), NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANFileFormat value) {
		// Both wrappers are closed when the block exits, right after the native call returns.
		try (NStringWrapper hFileType = new NStringWrapper(value.fileType); NStringWrapper hDecodingInstructions = new NStringWrapper(value.decodingInstructions)) {
			NResult.check(ANFileFormatCreateN(hFileType.getHandle(), hDecodingInstructions.getHandle(), this));
		}
	}

}
