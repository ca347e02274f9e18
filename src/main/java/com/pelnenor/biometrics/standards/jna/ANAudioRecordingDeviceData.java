/*
 * Marshals ANAudioRecordingDevice to and from a native block of four string handles, in the order
 * descriptive text, make, model, serial number. doSetObject fills it through the native create
 * call, doGetObject reads each handle at its slot and converts it with NTypes.toString, and
 * doDisposeContent releases the content.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAudioRecordingDevice;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANAudioRecordingDeviceData extends NStructure<ANAudioRecordingDevice> {

	static {
		Native.register(ANAudioRecordingDeviceData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANAudioRecordingDeviceCreateN(HNString descriptiveText, HNString make, HNString model, HNString serialNumber, ANAudioRecordingDeviceData rValue);

	private static native int ANAudioRecordingDeviceDispose(Pointer pValue);

	public ANAudioRecordingDeviceData() {
		// Four pointer slots make 32 bytes with 8-byte pointers and 16 with 4-byte pointers; the
		// long literal keeps the product in long arithmetic.
		super(Native.POINTER_SIZE * 4L);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANAudioRecordingDeviceDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANAudioRecordingDevice doGetObject() {
		return new ANAudioRecordingDevice(NTypes.toString(new HNString(getPointer(0L))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 2L))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 3L))));
	}

	@Override
	protected void doSetObject(ANAudioRecordingDevice value) {
		try (NStringWrapper hDescriptiveText = new NStringWrapper(value.descriptiveText); NStringWrapper hMake = new NStringWrapper(value.make); NStringWrapper hModel = new NStringWrapper(value.model); NStringWrapper hSerialNumber = new NStringWrapper(value.serialNumber);) {
			// The create call writes into this structure, so its argument order must match the
			// slots doGetObject reads.
			NResult.check(ANAudioRecordingDeviceCreateN(hDescriptiveText.getHandle(), hMake.getHandle(), hModel.getHandle(), hSerialNumber.getHandle(), this));
		}
	}

}
