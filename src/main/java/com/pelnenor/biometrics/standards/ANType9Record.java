/*
 * Wraps a native Type-9 record and exposes its minutiae, cores and deltas as three collections
 * over the record's handle. All three move each item as a flat int array of fixed length: three
 * ints for a minutia and two for a core or delta. Each collection pairs a native count,
 * get-by-index and add function. The impression type crosses as an int, written with getValue in
 * create and read back through BDIFFPImpressionType.get, so both directions rely on the same
 * numbering.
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
 * A Type-9 record: the minutiae, cores and deltas of a finger or palm, at positions in units of
 * 0.01 mm with y up. An image record of the same IDC in the same transaction holds the image.
 */
public final class ANType9Record extends ANRecord {

	static {
		Native.register(ANType9Record.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs the native Type-9 type query with a factory that wraps a handle with claimHandle
		// false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANType9RecordTypeOf(rhValue); }
		}, ANType9Record.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new ANType9Record(handle, false); }
		});
	}

	public static final class MinutiaCollection extends ANValueCollection<ANFPMinutia> {

		private MinutiaCollection(ANType9Record owner) {
			super(owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType9RecordGetMinutiaCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, int[] values, int length) {
			return ANType9RecordGetMinutia(handle, index, values, length);
		}

		@Override
		protected int addNative(HNObject handle, int[] values, int length) {
			return ANType9RecordAddMinutia(handle, values, length);
		}

		@Override
		protected int getLength(HNObject handle, int index) {
			// Every minutia is three ints: x, y and theta in whole degrees.
			return 3;
		}

		@Override
		protected ANFPMinutia toValue(int[] values) {
			// theta stays in degrees here, and ANFPMinutia.getTheta converts it, so 90 becomes
			// about 1.5708 radians.
			return new ANFPMinutia(values[0], values[1], values[2]);
		}

		@Override
		protected int[] toValues(ANFPMinutia value) {
			// For a minutia at (1500, 2200) pointing at 45 degrees, this gives {1500, 2200, 45},
			// the order toValue expects back.
			return new int[] {value.x, value.y, value.theta};
		}
	}

	public static final class CoreCollection extends ANValueCollection<ANFCore> {

		private CoreCollection(ANType9Record owner) {
			super(owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType9RecordGetCoreCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, int[] values, int length) {
			return ANType9RecordGetCore(handle, index, values, length);
		}

		@Override
		protected int addNative(HNObject handle, int[] values, int length) {
			return ANType9RecordAddCore(handle, values, length);
		}

		@Override
		protected int getLength(HNObject handle, int index) {
			// A core is two ints, x then y, in units of 0.01 mm, so (1200, 1800) sits 12 mm across
			// and 18 mm up.
			return 2;
		}

		@Override
		protected ANFCore toValue(int[] values) {
			return new ANFCore(values[0], values[1]);
		}

		@Override
		protected int[] toValues(ANFCore value) {
			return new int[] {value.x, value.y};
		}
	}

	public static final class DeltaCollection extends ANValueCollection<ANFDelta> {

		private DeltaCollection(ANType9Record owner) {
			super(owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType9RecordGetDeltaCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, int[] values, int length) {
			return ANType9RecordGetDelta(handle, index, values, length);
		}

		@Override
		protected int addNative(HNObject handle, int[] values, int length) {
			return ANType9RecordAddDelta(handle, values, length);
		}

		@Override
		protected int getLength(HNObject handle, int index) {
			// Deltas share the core layout, two ints for x and y, but use their own native count,
			// get and add functions.
			return 2;
		}

		@Override
		protected ANFDelta toValue(int[] values) {
			return new ANFDelta(values[0], values[1]);
		}

		@Override
		protected int[] toValues(ANFDelta value) {
			return new int[] {value.x, value.y};
		}
	}

	private static native int ANType9RecordTypeOf(HNObjectByReference rhValue);
	private static native int ANType9RecordCreate(int idc, int impressionType, HNObjectByReference rhValue);
	private static native int ANType9RecordGetImpressionType(HNObject handle, IntByReference rValue);
	private static native int ANType9RecordGetMinutiaCount(HNObject handle, IntByReference rValue);
	private static native int ANType9RecordGetMinutia(HNObject handle, int index, int[] values, int length);
	private static native int ANType9RecordAddMinutia(HNObject handle, int[] values, int length);
	private static native int ANType9RecordGetCoreCount(HNObject handle, IntByReference rValue);
	private static native int ANType9RecordGetCore(HNObject handle, int index, int[] values, int length);
	private static native int ANType9RecordAddCore(HNObject handle, int[] values, int length);
	private static native int ANType9RecordGetDeltaCount(HNObject handle, IntByReference rValue);
	private static native int ANType9RecordGetDelta(HNObject handle, int index, int[] values, int length);
	private static native int ANType9RecordAddDelta(HNObject handle, int[] values, int length);

	private static HNObject create(int idc, BDIFFPImpressionType impressionType) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A null impressionType throws at getValue before any native call is made.
		NResult.check(ANType9RecordCreate(idc, impressionType.getValue(), rhValue));
		return rhValue.getValue();
	}

	/**
	 * The three collections are built for each wrapper, factory-made ones included, and all three
	 * have this record as their owner, so adds through any of them go to the same native record.
	 */
	private final MinutiaCollection minutiae = new MinutiaCollection(this);
	private final CoreCollection cores = new CoreCollection(this);
	private final DeltaCollection deltas = new DeltaCollection(this);

	private ANType9Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a Type-9 record with no features.
	 */
	public ANType9Record(int idc, BDIFFPImpressionType impressionType) {
		// create returns a new handle, which is wrapped with claimHandle true.
		this(create(idc, impressionType), true);
	}

	public BDIFFPImpressionType getImpressionType() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANType9RecordGetImpressionType(getHandle(), rValue));
		// The stored int is mapped back with BDIFFPImpressionType.get, the inverse of the getValue
		// that create uses.
		return BDIFFPImpressionType.get(rValue.getValue());
	}

	public MinutiaCollection getMinutiae() {
		return minutiae;
	}

	public CoreCollection getCores() {
		return cores;
	}

	public DeltaCollection getDeltas() {
		return deltas;
	}

}
