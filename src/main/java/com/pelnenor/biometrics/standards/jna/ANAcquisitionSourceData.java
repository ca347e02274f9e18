/*
 * Marshals an ANAcquisitionSource to and from a native structure of one int followed by three
 * string handles. doSetObject hands the Java fields to the native create call, which fills this
 * block. doGetObject reads the block back by byte offset into a new ANAcquisitionSource, and
 * doDisposeContent releases what the create call stored.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAcquisitionSource;
import com.pelnenor.biometrics.standards.ANAcquisitionSourceType;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAcquisitionSourceData extends NStructure<ANAcquisitionSource> {

	static {
		Native.register(ANAcquisitionSourceData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANAcquisitionSourceCreateN(int acquisitionSourceType, HNString analogToDigital, HNString radioTransmissionFormat, HNString specialCharacteristics, ANAcquisitionSourceData rValue);

	private static native int ANAcquisitionSourceDispose(Pointer pValue);

	public ANAcquisitionSourceData() {
		// The int takes 4 bytes and is padded to pointer width so the three handles stay aligned:
		// 4+4+8+8+8 = 32 bytes with 8-byte pointers, 4+0+4+4+4 = 16 with 4-byte pointers.
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANAcquisitionSourceDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAcquisitionSource doGetObject() {
		return new ANAcquisitionSource(ANAcquisitionSourceType.get(getInt(0L)),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANAcquisitionSource value) {
		// The wrappers are closed when the try block ends, after the native create call has
		// returned or thrown.
		try (NStringWrapper hAnalogToDigital = new NStringWrapper(value.analogToDigital); NStringWrapper hRadioTransmissionFormat = new NStringWrapper(value.radioTransmissionFormat); NStringWrapper hSpecialCharacteristics = new NStringWrapper(value.specialCharacteristics);) {
			NResult.check(ANAcquisitionSourceCreateN(value.acquisitionSourceType.getValue(), hAnalogToDigital.getHandle(), hRadioTransmissionFormat.getHandle(), hSpecialCharacteristics.getHandle(), this));
		}
	}

}
