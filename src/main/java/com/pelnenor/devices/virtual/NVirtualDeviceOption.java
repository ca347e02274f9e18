/*
 * Maps native virtual-device option bit flags to enum constants and exposes their native type.
 * Class loading builds the value lookup, binds the native type query to the NdmVirtual library and
 * registers that query with NTypeMap.
 */
package com.pelnenor.devices.virtual;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.Map;

public enum NVirtualDeviceOption implements NEnum {

	/**
	 * Each constant holds a distinct single bit, so options can be combined into one mask; for
	 * example 0x0A combines SUPPORTS_SPOOF_DETECTION (0x02) and RETURN_MULTIPLE_IMAGES (0x08).
	 */
	CAPTURE_INDEFINETLY(0x00000001),
	SUPPORTS_SPOOF_DETECTION(0x00000002),
	NO_CAPTURE_STATUS(0x00000004),
	RETURN_MULTIPLE_IMAGES(0x00000008),
	CAMERA_PUSH_SAMPLES(0x00000010);

	private static final Map<Integer, NVirtualDeviceOption> lookup;

	private int value;

	private static native int NVirtualDeviceOptionsTypeOf(HNObjectByReference rhValue);
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVirtualDeviceOptionsTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// The handle is now owned by the wrapper, so it must not be released here
			hValue = null;
			return value;
		} finally {
			// A live handle reaches this point only if fromHandle throws, so the native reference
			// is released instead of leaked.
			NObject.unref(hValue);
		}
	}

	public static NVirtualDeviceOption get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	public static EnumSet<NVirtualDeviceOption> getSet(int value) {
		return NTypes.getEnumSet(value, lookup, NVirtualDeviceOption.class);
	}

	static {
		lookup = NTypes.getEnumMap(NVirtualDeviceOption.class);

		// Reading NdmVirtual.NATIVE_LIBRARY runs that class's initializer, which loads the library
		// before registration.
		Native.register(NVirtualDeviceOption.class, NdmVirtual.NATIVE_LIBRARY);

		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NVirtualDeviceOptionsTypeOf(rhValue);
			}
		}, NVirtualDeviceOption.class);
	}

	private NVirtualDeviceOption(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
