/*
 * Converts between ANDentalVisualData and a native record made of an image view code and two
 * description string pointers. doSetObject passes the code's value and the string handles to the
 * native create routine, which fills this block. doGetObject reads the code and both strings back,
 * and doDisposeContent passes this block to the native dispose routine.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANDentalImageCode;
import com.pelnenor.biometrics.standards.ANDentalVisualData;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANDentalVisualDataData extends NStructure<ANDentalVisualData> {

	static {
		Native.register(ANDentalVisualDataData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANDentalVisualDataCreateN(int imageViewCode, HNString additionalDescription,
			HNString comparisonDescription, ANDentalVisualDataData dentalVisualData);

	private static native int ANDentalVisualDataDispose(Pointer dentalVisualData);

	public static void dispose(Pointer dentalVisualData) {
		NResult.check(ANDentalVisualDataDispose(dentalVisualData));
	}

	public ANDentalVisualDataData() {
		super(4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANDentalVisualData doGetObject() {
		// The comparison description offset is the additional description offset plus one pointer,
		// with its terms written in a different order: 16 on a 64-bit platform, 8 with 4-byte
		// pointers.
		return new ANDentalVisualData(ANDentalImageCode.get(getInt(0)),
				NTypes.toString(new HNString(getPointer(4 + (Native.POINTER_SIZE - 4)))),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4)))));
	}

	@Override
	protected void doSetObject(ANDentalVisualData value) {
		try (NStringWrapper hAdditionalDescription = new NStringWrapper(value.additionalDescription);
			NStringWrapper hComparisonDescription = new NStringWrapper(value.comparisonDescription)) {
			NResult.check(ANDentalVisualDataCreateN(value.imageViewCode.getValue(),
					hAdditionalDescription.getHandle(), hComparisonDescription.getHandle(), this));
		}
	}

}
