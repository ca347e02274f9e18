/*
 * Converts an ANSegmentProcessingPriority, a segment identifier array handle plus a one-byte
 * priority, to and from a native block. The native create call fills the block and the native
 * dispose call releases it.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSegmentProcessingPriority;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NResult;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSegmentProcessingPriorityData extends NStructure<ANSegmentProcessingPriority> {

	private static native int ANSegmentProcessingPriorityCreate(HNObject segmentIdentifierList, byte priority, ANSegmentProcessingPriorityData pSegmentProcessingPriority);
	private static native int ANSegmentProcessingPriorityDispose(Pointer pSegmentProcessingPriority);

	static {
		Native.register(ANSegmentProcessingPriorityData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANSegmentProcessingPriorityData() {
		// The byte is followed by POINTER_SIZE - 1 bytes of trailing padding, rounding the block
		// to two pointer slots: 16 bytes on 64-bit and 8 on 32-bit.
		super(Native.POINTER_SIZE + 1 + (Native.POINTER_SIZE - 1));
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSegmentProcessingPriorityDispose(pValue));
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANSegmentProcessingPriority doGetObject() {
		long offset = 0;
		NArray segmentIdentifierList = NArray.fromHandle(new HNObject(getPointer(offset)), false, false, NArray.class);
		offset += Native.POINTER_SIZE;
		byte priority = getByte(offset);
		return new ANSegmentProcessingPriority(segmentIdentifierList, priority);
	}

	@Override
	protected void doSetObject(ANSegmentProcessingPriority value) {
		// No string fields are involved, so no wrappers are needed and the create call is made
		// directly.
		NResult.check(ANSegmentProcessingPriorityCreate(NArray.toHandle(value.segmentIdentifierList), value.priority, this));
	}

}
