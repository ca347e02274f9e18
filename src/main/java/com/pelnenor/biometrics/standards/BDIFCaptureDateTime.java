/*
 * Holds a capture timestamp as seven public numeric fields and hands it to the native biometrics
 * library for type lookup and text formatting. Loading the class binds its native methods and
 * registers the class with NTypeMap alongside its JNA data structure. nativeTypeOf returns the
 * native type object. toString copies the fields into a temporary data structure, asks the native
 * side for a formatted string, then frees each temporary.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFCaptureDateTimeData;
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
 *   This class defines capture date and time.
 */
public final class BDIFCaptureDateTime {

	static {
		// Binds every native method declared in this class to the library named by
		// NBiometrics.NATIVE_LIBRARY; it runs once on first use of the class, before any native
		// call below.
		Native.register(BDIFCaptureDateTime.class, NBiometrics.NATIVE_LIBRARY);
		// The callback lets the type map obtain the native type on demand through the same private
		// native function that nativeTypeOf calls.
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BDIFCaptureDateTime.BdifCaptureDateTimeTypeOf(rhValue);
			}
		}, BDIFCaptureDateTime.class, BDIFCaptureDateTimeData.class);
	}

	private static native int BdifCaptureDateTimeTypeOf(HNObjectByReference hType);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The status code is checked before the output handle is read, so a failed lookup never
		// reaches fromHandle.
		NResult.check(BdifCaptureDateTimeTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object.
			hValue = null;
			return value;
		} finally {
			// Receives the original handle only when fromHandle throws, so the reference is
			// released; after success it receives null.
			NObject.unref(hValue);
		}
	}

	/**
	 *   Four digit year as defined by ISO 8601.
	 */
	public short year;

	/**
	 *   Month value 1- 12 (January = 1).
	 */
	public byte month;

	/**
	 *   Day of month value 1- 31.
	 */
	public byte day;

    /**
     *   Hour value 0-23
	 */
	public byte hour;

	/**
	 *   Minute value 0-59
	 */
	public byte minute;

    /**
     *   Second value 0-59
	 */
	public byte second;

    /**
     *   Milliseconds value 0-999
	 */
	public short millisecond;

	/**
	 * Constructs a new {@link BDIFCaptureDateTime}.
	 */
	public BDIFCaptureDateTime(short year, byte month, byte day, byte hour, byte minute, byte second, short millisecond) {
		// Values are stored as given with no range check; a millisecond of 999 fits the short, and
		// every listed range (up to 59 for seconds) fits a signed byte.
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.millisecond = millisecond;
	}

	private static native int BdifCaptureDateTimeToStringN(BDIFCaptureDateTimeData hValue, HNString pcFormat,
			HNStringByReference rpcString);

	@Override
	public String toString() {
		return toString(null);
	}

	public final String toString(String format) {
		try (NStringWrapper tempFormat = new NStringWrapper(format)) {
			BDIFCaptureDateTimeData data = new BDIFCaptureDateTimeData();
			try {
				data.setObject(this);
				HNStringByReference rhValue = new HNStringByReference();
				// The format handle stays valid for this call because the try-with-resources
				// closes the wrapper only after the native call and the conversion.
				NResult.check(BdifCaptureDateTimeToStringN(data, tempFormat.getHandle(), rhValue));
				HNString hValue = rhValue.getValue();
				try {
					return NTypes.toString(hValue);
				} finally {
					// The native string is freed even if conversion to a Java String fails, and
					// before data.close runs.
					NTypes.free(hValue);
				}
			} finally {
				data.close();
			}
		}
	}
}
