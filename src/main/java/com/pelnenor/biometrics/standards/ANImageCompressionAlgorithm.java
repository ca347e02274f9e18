/*
 * Maps image compression codes to enum constants and binds the enum to a native type. Loading the
 * class binds its native method to the biometrics library and registers the enum with NTypeMap.
 * nativeTypeOf then fetches the native type handle, and get turns a stored integer code back into
 * a constant through the lookup map.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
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

import java.util.Map;

/**
 * WSQ_20 - WSQ;<br>
 * JPEG_B - JPEG (baseline);<br>
 * JPEG_L - JPEG (lossless);<br>
 * JP2 - JPEG2000;<br>
 * JP2_L - JPEG2000 Lossless;<br>
 * PNG - Portable Network Graphics;<br>
 */
public enum ANImageCompressionAlgorithm implements NEnum {

	UNSPECIFIED(-1),
	NONE(0),
	WSQ_20(1),
	JPEG_B(2),
	JPEG_L(3),
	JP2(4),
	JP2_L(5),
	PNG(6),
	VENDOR(255);

	/**
	 * Static fields initialize in textual order after the enum constants, so this map is built
	 * before the static block below runs.
	 */
	private static final Map<Integer, ANImageCompressionAlgorithm> lookup = NTypes.getEnumMap(ANImageCompressionAlgorithm.class);

	static {
		// JNA direct mapping binds ANImageCompressionAlgorithmTypeOf here, so this must run before
		// any call to that native method.
		Native.register(ANImageCompressionAlgorithm.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addEnum(new NCore.NativeTypeOf() {
			public int typeOf(HNObjectByReference rhValue) {
				return ANImageCompressionAlgorithmTypeOf(rhValue);
			}
		}, ANImageCompressionAlgorithm.class);
	}

	private int value;

	private static native int ANImageCompressionAlgorithmTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANImageCompressionAlgorithmTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If fromHandle throws, hValue is still set and the finally block releases the handle;
			// on success hValue is nulled so the returned NType keeps it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// ownership passed to the returned object
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	public static ANImageCompressionAlgorithm get(int value) {
		return NTypes.getEnum(value, lookup);
	}

	private ANImageCompressionAlgorithm(int value) {
		// Each constant stores its declared code here, e.g. JP2 holds 4 and VENDOR holds 255.
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
