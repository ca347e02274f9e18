/*
 * Maps a Java BDIFConformanceTest to and from a native structure of three string pointers, a field
 * index and two enum codes. Writing hands all six values to one native create call that fills this
 * memory. Reading recomputes each field's offset inline and rebuilds the Java object in the native
 * field order.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.BDIFConformanceTest;
import com.pelnenor.biometrics.standards.BDIFConformanceTestLevel;
import com.pelnenor.biometrics.standards.BDIFConformanceTestResult;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class BDIFConformanceTestData extends NStructure<BDIFConformanceTest> {

	static {
		Native.register(BDIFConformanceTestData.class, NBiometrics.NATIVE_LIBRARY);
	}
	
	private static native int BdifConformanceTestCreateN(HNString test, int fieldIndex, HNString fieldName, int conformanceTestLevel, int conformanceTestResult,
			HNString resultMessage, BDIFConformanceTestData conformanceTest);
	
	private static native int BdifConformanceTestDispose(Pointer pValue);
	
	public static void dispose(Pointer pValue) {
		NResult.check(BdifConformanceTestDispose(pValue));
	}
	
	public BDIFConformanceTestData() {
		// On 64-bit the layout is test 0, fieldIndex 8 plus 4 pad bytes, fieldName 16, level 24,
		// result 28 and resultMessage 32, totalling 40 bytes. On 32-bit the pad is 0 and the
		// offsets are 0, 4, 8, 12, 16 and 20, totalling 24 bytes.
		super(Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + 4 + 4 + Native.POINTER_SIZE);
	}
	
	protected void doDisposeContent() {
		// Passes this structure's memory to the native dispose function, and the result code is
		// checked.
		dispose(this);
	}
	
	@Override
	protected BDIFConformanceTest doGetObject() {
		// Each offset expression repeats the constructor's running sum, so adding or resizing a
		// field shifts every expression after it.
		return new BDIFConformanceTest(
				NTypes.toString(new HNString(getPointer(0))),
				getInt(Native.POINTER_SIZE),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4)))),
				BDIFConformanceTestLevel.get(getInt(Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE)),
				BDIFConformanceTestResult.get(getInt(Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + 4)),
				NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE + 4 + (Native.POINTER_SIZE - 4) + Native.POINTER_SIZE + 4 + 4))));
	}
	
	@Override
	protected void doSetObject(BDIFConformanceTest value) {
		try (NStringWrapper hTest = new NStringWrapper(value.test);
			NStringWrapper hFieldName = new NStringWrapper(value.fieldName);
			NStringWrapper hResultMessage = new NStringWrapper(value.resultMessage)) {
			// All three string wrappers stay open until the native call returns. Both enum fields
			// must be non-null for getValue.
			NResult.check(BdifConformanceTestCreateN(hTest.getHandle(), value.fieldIndex, hFieldName.getHandle(), value.conformanceTestLevel.getValue(),
					value.conformanceTestResult.getValue(), hResultMessage.getHandle(), this));
		}
	}
}
