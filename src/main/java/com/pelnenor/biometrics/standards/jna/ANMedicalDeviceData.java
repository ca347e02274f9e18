/*
 * Marshals an ANMedicalDevice, six strings, to and from a native struct of six string pointers.
 * doSetObject opens a temporary NStringWrapper per string, passes their handles to
 * ANMedicalDeviceCreateN to fill this structure, and closes them once the call returns.
 * doGetObject reads the pointers back in the same order. Native content is released through
 * ANMedicalDeviceDispose.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANMedicalDevice;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANMedicalDeviceData extends NStructure<ANMedicalDevice> {

	static {
		Native.register(ANMedicalDeviceData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANMedicalDeviceCreateN(HNString deviceType, HNString deviceManufacturer, HNString deviceMake, HNString deviceModel, HNString deviceSerialNumber, HNString comment, ANMedicalDeviceData value);

	private static native int ANMedicalDeviceDispose(Pointer value);

	public ANMedicalDeviceData() {
		// Six pointer-sized slots: 48 bytes with 8-byte pointers, 24 with 4-byte ones.
		super(
			Native.POINTER_SIZE
			+ Native.POINTER_SIZE
			+ Native.POINTER_SIZE
			+ Native.POINTER_SIZE
			+ Native.POINTER_SIZE
			+ Native.POINTER_SIZE
			);
	}

	public static void dispose(Pointer value) {
		NResult.check(ANMedicalDeviceDispose(value));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected void doSetObject(ANMedicalDevice value) {
		// Nesting closes each wrapper in reverse order even if the native call throws, so no
		// string handle outlives the call.
		try (NStringWrapper hDeviceType = new NStringWrapper(value.deviceType)) {
			try (NStringWrapper hDeviceManufacturer = new NStringWrapper(value.deviceManufacturer)) {
				try (NStringWrapper hDeviceMake = new NStringWrapper(value.deviceMake)) {
					try (NStringWrapper hDeviceModel = new NStringWrapper(value.deviceModel)) {
						try (NStringWrapper hDeviceSerialNumber = new NStringWrapper(value.deviceSerialNumber)) {
							try (NStringWrapper hComment = new NStringWrapper(value.comment)) {
								NResult.check(ANMedicalDeviceCreateN(hDeviceType.getHandle(), hDeviceManufacturer.getHandle(), hDeviceMake.getHandle(), hDeviceModel.getHandle(), hDeviceSerialNumber.getHandle(), hComment.getHandle(), this));
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected ANMedicalDevice doGetObject() {
		// Each field sits a whole number of pointers from the start. Device type is at 0, followed
		// by manufacturer, make, model and serial number, and the comment is at five pointers, 40
		// bytes with 8-byte pointers.
		return new ANMedicalDevice(
		NTypes.toString(new HNString(getPointer(0))),
		NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE))),
		NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE))),
		NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE))),
		NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE))),
		NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE)))
		);
	}
}
