/*
 * Holds one pen sample as x, y and pressure; loading the class binds the native type query and
 * registers the class with NPenVectorData in NTypeMap.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.NPenVectorData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class NPenVector {

	public int x;
	public int y;
	public short pressure;

	static {
		Native.register(NPenVector.class, NBiometrics.NATIVE_LIBRARY);
		// The callback lets NTypeMap ask for the native type on demand through the same native
		// function that nativeTypeOf uses.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NPenVectorTypeOf(rhValue);
			}
		}, NPenVector.class, NPenVectorData.class);
	}

	private static native int NPenVectorTypeOf(HNObjectByReference rhValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NPenVectorTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership of the handle passes to the returned NType here; if fromHandle throws,
			// hValue still holds the handle and the finally block releases it.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * All three fields start at zero.
	 */
	public NPenVector() {
		this(0, 0, (short) 0);
	}

	public NPenVector(int x, int y, short pressure) {
		this.x = x;
		this.y = y;
		this.pressure = pressure;
	}

}
