/*
 * Maps a Java ANSegmentQualityBlock to and from a native structure of fixed size. doSetObject has
 * the native library build the block inside this memory from the Java fields. doGetObject reads
 * the fields back at hard-coded offsets into a new ANSegmentQualityBlock. The byte offsets in the
 * constructor and in doGetObject describe one layout, so a change to either must be made in both.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSegmentQualityBlock;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSegmentQualityBlockData extends NStructure<ANSegmentQualityBlock> {

	static {
		// Binds the static native methods declared below to the native library through JNA direct
		// mapping when the class loads.
		Native.register(ANSegmentQualityBlockData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANSegmentQualityBlockCreateN(HNObject segmentIdentifierList, byte quality, short algorithmVendorId, short algorithmProductId,
			HNString comment, ANSegmentQualityBlockData segmentQualityBlock);

	private static native int ANSegmentQualityBlockDispose(Pointer pValue);

	public ANSegmentQualityBlockData() {
		// The layout is the list handle, a one-byte quality and one pad byte, two shorts, two pad
		// bytes, then the comment pointer. On 64-bit that is 8+1+1+2+2+2+8 = 24 bytes, with the
		// comment at offset 16.
		super(Native.POINTER_SIZE + 1 + 1 + 2 + 2 + 2 + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSegmentQualityBlockDispose(pValue));
	}

	protected void doDisposeContent() {
		// Passes this structure's own memory to the native dispose function and checks the
		// returned result code with NResult.check.
		dispose(this);
	}

	@Override
	protected ANSegmentQualityBlock doGetObject() {
		int offset = 0;
		NArray segmentIdentifierList = NArray.fromHandle(new HNObject(getPointer(offset)), false, false, NArray.class);
		offset += Native.POINTER_SIZE;
		byte quality = getByte(offset);
		// Skips the quality byte and its pad byte, so the vendor id is read at offset P+2, where P
		// is the pointer size.
		offset += 1 + 1;
		short algorithmVendorId = getShort(offset);
		offset += 2;
		short algorithmProductId = getShort(offset);
		// Skips the product id and two pad bytes, so the comment pointer sits on a pointer-aligned
		// offset.
		offset += 2 + 2;
		String comment = NTypes.toString(new HNString(getPointer(offset)));
		return new ANSegmentQualityBlock(segmentIdentifierList, quality, algorithmVendorId, algorithmProductId, comment);
	}

	@Override
	protected void doSetObject(ANSegmentQualityBlock value) {
		try (NStringWrapper hComment = new NStringWrapper(value.comment)) {
			// The native create call writes its result into this structure. The comment handle is
			// only needed during the call, and try-with-resources closes it afterwards even if the
			// check throws.
			NResult.check(ANSegmentQualityBlockCreateN(
					NArray.toHandle(value.segmentIdentifierList),
					value.score, value.algorithmVendorId,
					value.algorithmProductId, hComment.getHandle(), this
					));
		}
	}
}
