/*
 * Converts an ANSegment, a one-byte position plus a string handle, to and from a native block. The
 * native create call fills the block and the native dispose call releases it.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSegment;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSegmentData extends NStructure<ANSegment> {

	private static native int ANSegmentCreateN(byte segmentPosition, HNString internalFilePointer, ANSegmentData pSegment);
	private static native int ANSegmentDispose(Pointer pSegment);

	static {
		Native.register(ANSegmentData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANSegmentData() {
		// The single byte is padded to a whole pointer slot so the string handle is aligned,
		// giving 16 bytes on 64-bit and 8 on 32-bit.
		super(1 + (Native.POINTER_SIZE - 1) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSegmentDispose(pValue));
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANSegment doGetObject() {
		long offset = 0;
		byte segmentPosition = getByte(offset);
		offset += 1;
		// Skips the padding after the byte so the handle is read at offset POINTER_SIZE.
		offset += Native.POINTER_SIZE - 1;
		String internalFilePointer = NTypes.toString(new HNString(getPointer(offset)));
		return new ANSegment(segmentPosition, internalFilePointer);
	}

	@Override
	protected void doSetObject(ANSegment value) {
		try (NStringWrapper hInternalFilePointer = new NStringWrapper(value.internalFilePointer)) {
			NResult.check(ANSegmentCreateN(value.segmentPosition, hInternalFilePointer.getHandle(), this));
		}
	}

}
