/*
 * Carries four text fields for a recording device: descriptive text, make, model and serial
 * number. On first use, the static block binds the native type query through JNA and registers the
 * class with NTypeMap next to its JNA structure ANAudioRecordingDeviceData. nativeTypeOf checks
 * the native status and wraps the returned handle.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAudioRecordingDeviceData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANAudioRecordingDevice {

	static {
		Native.register(ANAudioRecordingDevice.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANAudioRecordingDeviceTypeOf(valueRef);
			}
		}, ANAudioRecordingDevice.class,	ANAudioRecordingDeviceData.class);
	}

	private static native int ANAudioRecordingDeviceTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANAudioRecordingDeviceTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			// Nulling value keeps the finally block from passing a handle that result now wraps to
			// unref. A throw from fromHandle leaves the handle to be released there.
			value = null;
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	public String descriptiveText;
	public String make;
	public String model;
	public String serialNumber;

	public ANAudioRecordingDevice() {
		// Leaves all four strings null, and nothing here requires any of them to be set.
		this(null, null, null, null);
	}

	public ANAudioRecordingDevice(String descriptiveText, String make, String model, String serialNumber) {
		super();
		this.descriptiveText = descriptiveText;
		this.make = make;
		this.model = model;
		this.serialNumber = serialNumber;
	}

}
