/*
 * Converts an ANRuler to and from a native block holding a units code and three string handles for
 * make, model and form number. The native create call fills the block and the native dispose call
 * releases it.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMeasurementUnits;
import com.pelnenor.biometrics.standards.ANRuler;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANRulerData extends NStructure<ANRuler> {

	private static native int ANRulerCreateN(int units, HNString make, HNString model, HNString fpFormNumber, ANRulerData pRuler);
	private static native int ANRulerDispose(Pointer pRuler);

	static {
		Native.register(ANRulerData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANRulerData() {
		// The 4-byte units code is padded to a full pointer slot so the three string handles are
		// pointer-aligned, giving 32 bytes on 64-bit and 16 on 32-bit.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANRulerDispose(pValue));
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANRuler doGetObject() {
		long offset = 0;
		ANMeasurementUnits units = ANMeasurementUnits.get(getInt(offset));
		offset += 4;
		// Skips the padding after the units code: four bytes on 64-bit and zero on 32-bit.
		offset += Native.POINTER_SIZE - 4;
		String make = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		String model = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		String fpFormNumber = NTypes.toString(new HNString(getPointer(offset)));
		return new ANRuler(units, make, model, fpFormNumber);
	}

	@Override
	protected void doSetObject(ANRuler value) {
		// All three wrappers are closed in reverse order once the create call returns or check
		// throws.
		try (NStringWrapper hMake = new NStringWrapper(value.make); NStringWrapper hModel = new NStringWrapper(value.model); NStringWrapper hFpFormNumber = new NStringWrapper(value.fpFormNumber)) {
			NResult.check(ANRulerCreateN(value.units.getValue(), hMake.getHandle(), hModel.getHandle(), hFpFormNumber.getHandle(), this));
		}
	}

}
