/*
 * Holds one conformance test report: the test, the field it concerns by index and name, a level, a
 * result and a message. Unlike the other BDIF value classes here it declares no native formatter.
 * Its only native link is the type lookup, registered with NTypeMap together with its data
 * structure when the class loads.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFConformanceTestData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * Represents a conformance test.
 */
public class BDIFConformanceTest {

	static {
		// Registration runs in class initialization, which completes before nativeTypeOf calls the
		// bound native function.
		Native.register(BDIFConformanceTest.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return BDIFConformanceTest.BdifConformanceTestTypeOf(rhValue);
			}
		}, BDIFConformanceTest.class, BDIFConformanceTestData.class);
	}

	private static native int BdifConformanceTestTypeOf(HNObjectByReference hValue);

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(BdifConformanceTestTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If this throws, hValue is still non-null and the finally block releases it.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			// Ownership passed to the returned object.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Test standard.
	 */
	public String test;
	/**
	 * Index of the field being reported on.
	 */
	public int fieldIndex;
	/**
	 * Displayable name of field being reported on.
	 */
	public String fieldName;
	/**
	 * Conformance test level.
	 */
	public BDIFConformanceTestLevel conformanceTestLevel;
	/**
	 * Test result.
	 */
	public BDIFConformanceTestResult conformanceTestResult;
	/**
	 * Result message.
	 */
	public String resultMessage;

	/**
	 * Constructs a new {@link BDIFConformanceTest}.
	 */
	public BDIFConformanceTest(String test, int fieldIndex, String fieldName, BDIFConformanceTestLevel conformanceTestLevel,
			BDIFConformanceTestResult conformanceTestResult, String resultMessage) {
		// All six values are stored unchecked; fieldIndex is an int, so negative values are
		// accepted as given.
		this.test = test;
		this.fieldIndex = fieldIndex;
		this.fieldName = fieldName;
		this.conformanceTestLevel = conformanceTestLevel;
		this.conformanceTestResult = conformanceTestResult;
		this.resultMessage = resultMessage;
	}
}
