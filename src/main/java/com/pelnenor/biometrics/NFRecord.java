/*
 * Wraps a native fingerprint record and exposes its features as java.util.List views that hold no
 * data. Each size, get, set and add call goes to the native record. FeatureCollection carries the
 * shared logic, and each subclass supplies the native functions and packs one feature into a fixed
 * row of ints: four for a minutia, three for a core, five for a delta. Minutia neighbours are a
 * separate list indexed by minutia, whose size follows the minutia count. A record comes from the
 * public constructor, which creates and claims a new native record, or from the registered
 * factory, which wraps an existing handle.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.ShortByReference;

import java.util.AbstractList;
import java.util.List;

/**
 * A fingerprint template: its size and resolutions, and its minutiae, cores, deltas and minutiae
 * neighbours, kept by the native record. The feature lists read and write the native record at
 * each call.
 */
public final class NFRecord extends NObject {

	static {
		Native.register(NFRecord.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NFRecordTypeOf(rhValue); }
		}, NFRecord.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NFRecord(handle, false); }
		});
	}

	private static native int NFRecordTypeOf(HNObjectByReference rhValue);

	private static native int NFRecordCreate(short width, short height, short horzResolution, short vertResolution,
		HNObjectByReference rhRecord);

	private static native int NFRecordGetWidth(HNObject hRecord, ShortByReference rValue);

	private static native int NFRecordGetHeight(HNObject hRecord, ShortByReference rValue);

	private static native int NFRecordGetHorzResolution(HNObject hRecord, ShortByReference rValue);

	private static native int NFRecordGetVertResolution(HNObject hRecord, ShortByReference rValue);

	private static native int NFRecordGetMinutiaCount(HNObject hRecord, IntByReference rValue);

	private static native int NFRecordGetMinutia(HNObject hRecord, int index, int[] values);

	private static native int NFRecordSetMinutia(HNObject hRecord, int index, int[] values);

	private static native int NFRecordInsertMinutia(HNObject hRecord, int index, int[] values);

	private static native int NFRecordGetCoreCount(HNObject hRecord, IntByReference rValue);

	private static native int NFRecordGetCore(HNObject hRecord, int index, int[] values);

	private static native int NFRecordSetCore(HNObject hRecord, int index, int[] values);

	private static native int NFRecordInsertCore(HNObject hRecord, int index, int[] values);

	private static native int NFRecordGetDeltaCount(HNObject hRecord, IntByReference rValue);

	private static native int NFRecordGetDelta(HNObject hRecord, int index, int[] values);

	private static native int NFRecordSetDelta(HNObject hRecord, int index, int[] values);

	private static native int NFRecordInsertDelta(HNObject hRecord, int index, int[] values);

	private static native int NFRecordGetMinutiaNeighborCount(HNObject hRecord, int minutiaIndex, IntByReference rValue);

	private static native int NFRecordGetMinutiaNeighbors(HNObject hRecord, int minutiaIndex, int[] values, int count);

	private static native int NFRecordSetMinutiaNeighbors(HNObject hRecord, int minutiaIndex, int[] values, int count);

	/**
	 * A list of one kind of feature. Each feature crosses to the native side as a row of ints.
	 */
	private abstract class FeatureCollection<E> extends AbstractList<E> {

		/**
		 * Number of ints in one feature's row; get allocates exactly this many for the native side
		 * to fill.
		 */
		private final int length;

		protected FeatureCollection(int length) {
			this.length = length;
		}

		protected abstract int countNative(HNObject hRecord, IntByReference rValue);

		protected abstract int getNative(HNObject hRecord, int index, int[] values);

		protected abstract int setNative(HNObject hRecord, int index, int[] values);

		protected abstract int insertNative(HNObject hRecord, int index, int[] values);

		protected abstract int[] toValues(E feature);

		protected abstract E fromValues(int[] values);

		@Override
		public int size() {
			// Counted on the native side at each call, so the size reflects changes made through
			// any other path.
			IntByReference rCount = new IntByReference();
			NResult.check(countNative(getHandle(), rCount));
			return rCount.getValue();
		}

		@Override
		public E get(int index) {
			// For a minutia the buffer is 4 ints, for a core 3, for a delta 5.
			int[] values = new int[length];
			NResult.check(getNative(getHandle(), index, values));
			return fromValues(values);
		}

		@Override
		public E set(int index, E feature) {
			// The old feature is read first so it can be returned as List.set requires, at the
			// cost of one extra native read.
			E old = get(index);
			NResult.check(setNative(getHandle(), index, toValues(feature)));
			return old;
		}

		/**
		 * AbstractList.add(E) calls this with size(), so appending inserts at the native end;
		 * removal is not overridden and so throws UnsupportedOperationException.
		 */
		@Override
		public void add(int index, E feature) {
			NResult.check(insertNative(getHandle(), index, toValues(feature)));
			// Bumping modCount lets AbstractList iterators fail fast after an insert; set leaves
			// it alone because the size does not change.
			modCount++;
		}
	}

	private final class MinutiaCollection extends FeatureCollection<NFMinutia> {

		MinutiaCollection() {
			// Row order: x, y, raw angle, then the minutia type's value.
			super(4);
		}

		protected int countNative(HNObject hRecord, IntByReference rValue) { return NFRecordGetMinutiaCount(hRecord, rValue); }

		protected int getNative(HNObject hRecord, int index, int[] values) { return NFRecordGetMinutia(hRecord, index, values); }

		protected int setNative(HNObject hRecord, int index, int[] values) { return NFRecordSetMinutia(hRecord, index, values); }

		protected int insertNative(HNObject hRecord, int index, int[] values) { return NFRecordInsertMinutia(hRecord, index, values); }

		protected int[] toValues(NFMinutia m) {
			// Packs in the same order fromValues unpacks; the minutia's type must be non-null
			// because its value is read here.
			return new int[] {m.getX(), m.getY(), m.getRawAngle(), m.getType().getValue()};
		}

		protected NFMinutia fromValues(int[] v) {
			return new NFMinutia(v[0], v[1], v[2], NFMinutiaType.get(v[3]));
		}
	}

	private final class CoreCollection extends FeatureCollection<NFCore> {

		CoreCollection() {
			// Row order: x, y, raw angle.
			super(3);
		}

		protected int countNative(HNObject hRecord, IntByReference rValue) { return NFRecordGetCoreCount(hRecord, rValue); }

		protected int getNative(HNObject hRecord, int index, int[] values) { return NFRecordGetCore(hRecord, index, values); }

		protected int setNative(HNObject hRecord, int index, int[] values) { return NFRecordSetCore(hRecord, index, values); }

		protected int insertNative(HNObject hRecord, int index, int[] values) { return NFRecordInsertCore(hRecord, index, values); }

		protected int[] toValues(NFCore c) {
			return new int[] {c.getX(), c.getY(), c.getRawAngle()};
		}

		protected NFCore fromValues(int[] v) {
			return new NFCore(v[0], v[1], v[2]);
		}
	}

	private final class DeltaCollection extends FeatureCollection<NFDelta> {

		DeltaCollection() {
			// Row order: x, y, then the three raw angles in turn.
			super(5);
		}

		protected int countNative(HNObject hRecord, IntByReference rValue) { return NFRecordGetDeltaCount(hRecord, rValue); }

		protected int getNative(HNObject hRecord, int index, int[] values) { return NFRecordGetDelta(hRecord, index, values); }

		protected int setNative(HNObject hRecord, int index, int[] values) { return NFRecordSetDelta(hRecord, index, values); }

		protected int insertNative(HNObject hRecord, int index, int[] values) { return NFRecordInsertDelta(hRecord, index, values); }

		protected int[] toValues(NFDelta d) {
			return new int[] {d.getX(), d.getY(), d.getRawAngle1(), d.getRawAngle2(), d.getRawAngle3()};
		}

		protected NFDelta fromValues(int[] v) {
			return new NFDelta(v[0], v[1], v[2], v[3], v[4]);
		}
	}

	/**
	 * The neighbours of each minutia, one array a minutia, as many as there are minutiae.
	 */
	private final class MinutiaNeighborCollection extends AbstractList<NFMinutiaNeighbor[]> {

		@Override
		public int size() {
			// The size is taken from the minutia list, so it costs one native count call.
			return minutiae.size();
		}

		@Override
		public NFMinutiaNeighbor[] get(int index) {
			IntByReference rCount = new IntByReference();
			// The count is fetched first so the buffer can be sized; the fetch then passes that
			// same count.
			NResult.check(NFRecordGetMinutiaNeighborCount(getHandle(), index, rCount));
			// Two ints per neighbour: for a count of 3 the buffer holds 6 ints, and neighbour i is
			// built from values[2i] (index) and values[2i+1] (ridge count).
			int[] values = new int[rCount.getValue() * 2];
			NResult.check(NFRecordGetMinutiaNeighbors(getHandle(), index, values, rCount.getValue()));
			NFMinutiaNeighbor[] neighbors = new NFMinutiaNeighbor[rCount.getValue()];
			for (int i = 0; i < neighbors.length; i++) {
				neighbors[i] = new NFMinutiaNeighbor(values[i * 2], values[i * 2 + 1]);
			}
			return neighbors;
		}

		@Override
		public NFMinutiaNeighbor[] set(int index, NFMinutiaNeighbor[] neighbors) {
			// The old neighbours are read before the write so they can be returned.
			NFMinutiaNeighbor[] old = get(index);
			// Flattened in the same index, ridge count order that get reads; an empty array sets
			// zero neighbours.
			int[] values = new int[neighbors.length * 2];
			for (int i = 0; i < neighbors.length; i++) {
				values[i * 2] = neighbors[i].getIndex();
				values[i * 2 + 1] = neighbors[i].getRidgeCount();
			}
			NResult.check(NFRecordSetMinutiaNeighbors(getHandle(), index, values, neighbors.length));
			return old;
		}
	}

	/**
	 * Static, so it can run as the argument of this(...) before the object exists; the new native
	 * record comes back through rhRecord.
	 */
	private static HNObject create(short width, short height, short horzResolution, short vertResolution) {
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(NFRecordCreate(width, height, horzResolution, vertResolution, rhRecord));
		return rhRecord.getValue();
	}

	/**
	 * Created with the record; the getters return these same live views rather than copies.
	 */
	private final MinutiaCollection minutiae = new MinutiaCollection();
	private final CoreCollection cores = new CoreCollection();
	private final DeltaCollection deltas = new DeltaCollection();
	private final MinutiaNeighborCollection minutiaeNeighbors = new MinutiaNeighborCollection();

	private NFRecord(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates an empty record of the given size in pixels and resolutions in pixels per inch.
	 */
	public NFRecord(short width, short height, short horzResolution, short vertResolution) {
		// Claims the new handle, unlike the registered factory, which wraps handles without
		// claiming them.
		this(create(width, height, horzResolution, vertResolution), true);
	}

	/**
	 * The native call is evaluated as the argument, so rValue is already filled when this checks
	 * the result and reads it.
	 */
	private short getShort(int result, ShortByReference rValue) {
		NResult.check(result);
		return rValue.getValue();
	}

	public short getWidth() {
		ShortByReference rValue = new ShortByReference();
		return getShort(NFRecordGetWidth(getHandle(), rValue), rValue);
	}

	public short getHeight() {
		ShortByReference rValue = new ShortByReference();
		return getShort(NFRecordGetHeight(getHandle(), rValue), rValue);
	}

	public short getHorzResolution() {
		ShortByReference rValue = new ShortByReference();
		return getShort(NFRecordGetHorzResolution(getHandle(), rValue), rValue);
	}

	public short getVertResolution() {
		ShortByReference rValue = new ShortByReference();
		return getShort(NFRecordGetVertResolution(getHandle(), rValue), rValue);
	}

	/**
	 * A live view, so changes made through it go straight to the native record.
	 */
	public List<NFMinutia> getMinutiae() {
		return minutiae;
	}

	public List<NFCore> getCores() {
		return cores;
	}

	public List<NFDelta> getDeltas() {
		return deltas;
	}

	/**
	 * The neighbours of each minutia; the list grows with the minutiae and adds nothing itself.
	 */
	public List<NFMinutiaNeighbor[]> getMinutiaeNeighbors() {
		return minutiaeNeighbors;
	}

}
