/*
 * Links a finger position to an annotation code and converts that pair to text through the native
 * library. Class loading binds the native functions and registers the class, its JNA data
 * structure and a type-of callback with NTypeMap. nativeTypeOf wraps the native type handle as an
 * NType. toString(format) builds a temporary data structure from this object, runs the native
 * formatter on it and releases the native string and the structure in finally blocks.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFFPAnnotationData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;

/**
 *   This class defines annotation code.
 */
public final class BDIFFPAnnotation {

	static {
		Native.register(BDIFFPAnnotation.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BDIFFPAnnotation.BdifFPAnnotationTypeOf(rhValue);
			}
		}, BDIFFPAnnotation.class, BDIFFPAnnotationData.class);
	}

	private static native int BdifFPAnnotationTypeOf(HNObjectByReference hType);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The output handle is only read after the status code passes NResult.check.
		NResult.check(BdifFPAnnotationTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 *   This field identifies the associated finger position.
	 */
	public BDIFFPPosition fingerPosition;

	/**
	 *   This field defines the annotation code for this finger.
	 */
	public BDIFFPAnnotationCode annotationCode;

	/**
	 * Constructs a new {@link BDIFFPAnnotation}.
	 */
	public BDIFFPAnnotation(BDIFFPPosition fingerPosition, BDIFFPAnnotationCode annotationCode) {
		// Both enum values are stored as given; neither is checked for null.
		this.fingerPosition = fingerPosition;
		this.annotationCode = annotationCode;
	}

	private static native int BdifFPAnnotationToStringN(BDIFFPAnnotationData hValue, HNString pcFormat,
			HNStringByReference rpcString);

	@Override
	public String toString() {
		return toString(null);
	}

	public final String toString(String format) {
		try (NStringWrapper tempFormat = new NStringWrapper(format)) {
			// A new data structure is created on each call and closed in the outer finally, so
			// none outlives the call.
			BDIFFPAnnotationData data = new BDIFFPAnnotationData();
			try {
				data.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				NResult.check(BdifFPAnnotationToStringN(data, tempFormat.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					NTypes.free(hValue);
				}
			} finally {
				data.close();
			}
		}
	}
}
