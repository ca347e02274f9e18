/*
 * Converts an ANResolutionMethod to and from a native block of seven 32-bit ints followed by one
 * string handle. doSetObject passes the fields to the native create call, which fills this block.
 * doGetObject reads the fields back at fixed offsets, and doDisposeContent releases the block
 * through the native dispose call. Enum fields travel as their getValue codes and are mapped back
 * with get.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMeasurementUnits;
import com.pelnenor.biometrics.standards.ANResolutionDetermination;
import com.pelnenor.biometrics.standards.ANResolutionMethod;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANResolutionMethodData extends NStructure<ANResolutionMethod> {

	private static native int ANResolutionMethodCreateN(int resolutionDetermination, int scaleLength, int scaleUnits, int pointAX, int pointAY, int pointBX, int pointBY, HNString comment, ANResolutionMethodData pResolutionMethod);
	private static native int ANResolutionMethodDispose(Pointer pResolutionMethod);

	static {
		Native.register(ANResolutionMethodData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANResolutionMethodData() {
		// Seven 4-byte ints take 28 bytes, and the modulo term pads so the comment pointer is
		// pointer-aligned. That is 4 bytes of padding on 64-bit (28 + 4 + 8 = 40) and none on
		// 32-bit (28 + 0 + 4 = 32).
		super(7 * 4 + (((Native.POINTER_SIZE * 7) - 4 - 4 - 4 - 4 - 4 - 4 - 4) % Native.POINTER_SIZE) + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANResolutionMethodDispose(pValue));
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANResolutionMethod doGetObject() {
		long offset = 0;
		ANResolutionDetermination resolutionDetermination = ANResolutionDetermination.get(getInt(offset));
		offset += 4;
		int scaleLength = getInt(offset);
		offset += 4;
		ANMeasurementUnits scaleUnits = ANMeasurementUnits.get(getInt(offset));
		offset += 4;
		int pointAX = getInt(offset);
		offset += 4;
		int pointAY = getInt(offset);
		offset += 4;
		int pointBX = getInt(offset);
		offset += 4;
		int pointBY = getInt(offset);
		offset += 4;
		// This is the same padding term as the constructor, so the comment handle is read at
		// offset 32 on 64-bit and 28 on 32-bit.
		offset += (((Native.POINTER_SIZE * 7) - 4 - 4 - 4 - 4 - 4 - 4 - 4) % Native.POINTER_SIZE);
		String comment = NTypes.toString(new HNString(getPointer(offset)));
		return new ANResolutionMethod(resolutionDetermination, scaleLength, scaleUnits, pointAX, pointAY, pointBX, pointBY, comment);
	}

	@Override
	protected void doSetObject(ANResolutionMethod value) {
		// The comment wrapper stays open only for the native call and is closed even when check
		// throws.
		try (NStringWrapper hComment = new NStringWrapper(value.comment)) {
			NResult.check(ANResolutionMethodCreateN(value.resolutionDetermination.getValue(), value.scaleLength, value.scaleUnits.getValue(), value.pointAX, value.pointAY, value.pointBX, value.pointBY, hComment.getHandle(), this));
		}
	}

}
