/*
 * Wraps a native Type-8 signature record and exposes its pen track as a collection of ANPenVector
 * values. Each vector is carried as three ints, x, y and pressure, in the order that toValue reads
 * and toValues writes. Count, get and add go to the native pen vector functions on the record's
 * handle. create passes only the IDC to the native side.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A Type-8 record: a signature, here as its pen vectors.
 */
public final class ANType8Record extends ANImageBinaryRecord {

	static {
		Native.register(ANType8Record.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANType8RecordTypeOf(rhValue); }
		}, ANType8Record.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new ANType8Record(handle, false); }
		});
	}

	public static final class PenVectorCollection extends ANValueCollection<ANPenVector> {

		private PenVectorCollection(ANType8Record owner) {
			super(owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType8RecordGetPenVectorCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, int[] values, int length) {
			return ANType8RecordGetPenVector(handle, index, values, length);
		}

		@Override
		protected int addNative(HNObject handle, int[] values, int length) {
			return ANType8RecordAddPenVector(handle, values, length);
		}

		@Override
		protected int getLength(HNObject handle, int index) {
			// A pen vector is always three ints, whatever the index.
			return 3;
		}

		@Override
		protected ANPenVector toValue(int[] values) {
			return new ANPenVector(values[0], values[1], values[2]);
		}

		@Override
		protected int[] toValues(ANPenVector value) {
			// For a point at (250, 120) pressed at 200, this gives {250, 120, 200}. Pressure is
			// passed on as given, with no check against its range.
			return new int[] {value.x, value.y, value.pressure};
		}
	}

	private static native int ANType8RecordTypeOf(HNObjectByReference rhValue);
	private static native int ANType8RecordCreate(int idc, HNObjectByReference rhValue);
	private static native int ANType8RecordGetPenVectorCount(HNObject handle, IntByReference rValue);
	private static native int ANType8RecordGetPenVector(HNObject handle, int index, int[] values, int length);
	private static native int ANType8RecordAddPenVector(HNObject handle, int[] values, int length);

	private static HNObject create(int idc) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType8RecordCreate(idc, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Built with each wrapper, including those the registered factory creates, so getPenVectors
	 * never returns null.
	 */
	private final PenVectorCollection penVectors = new PenVectorCollection(this);

	private ANType8Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a Type-8 record with no pen vectors and no image.
	 */
	public ANType8Record(int idc) {
		// The handle from create is new, so it is wrapped with claimHandle true.
		this(create(idc), true);
	}

	public PenVectorCollection getPenVectors() {
		return penVectors;
	}

}
