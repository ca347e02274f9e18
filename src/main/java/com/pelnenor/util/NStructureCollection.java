/*
 * Presents a native object's list of structure-typed values as a mutable java.util List of T.
 * Every read builds a fresh structure of class D by reflection, lets the subclass's native call
 * fill it, and converts it to T; every write converts T into a fresh structure, passes it down and
 * then frees the structure's content. Nothing is cached, so each call sees the native state of
 * that moment, and set and remove each cost an extra native read to return the old value.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructure;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;
import java.util.AbstractList;

/**
 * A list of the values that one native object holds as structures. Reads and writes go to the
 * native side each time; each value passes through a structure of class D.
 */
public abstract class NStructureCollection<T, D extends NStructure<T>> extends AbstractList<T> {

	private final Class<T> elementClass;
	private final Class<D> structureClass;
	private final NObject owner;

	protected NStructureCollection(Class<T> elementClass, Class<D> structureClass, NObject owner) {
		this.elementClass = elementClass;
		this.structureClass = structureClass;
		this.owner = owner;
	}

	protected abstract int getNative(HNObject handle, int index, D value);

	protected abstract int getAllNative(HNObject handle, NStructureArray<T, D> values, int valuesLength);

	protected abstract int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	protected abstract int setNative(HNObject handle, int index, D value);

	protected abstract int addNative(HNObject handle, D value);

	protected abstract int addWithOutIndexNative(HNObject handle, D value, IntByReference rIndex);

	protected abstract int addNative(HNObject handle, int index, D value);

	protected abstract NTypes.TargetTransform getObjectToCollection();

	protected abstract int sizeNative(HNObject handle, IntByReference rValue);

	protected abstract int getCapacityNative(HNObject handle, IntByReference rValue);

	protected abstract int setCapacityNative(HNObject handle, int value);

	protected abstract int removeNative(HNObject handle, int index);

	protected abstract int removeRangeNative(HNObject handle, int index, int count);

	protected abstract int clearNative(HNObject handle);

	protected abstract int addCollectionChangedNative(HNObject hObject, HNCallback hCallback);

	protected abstract int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback);

	protected boolean supportsGetAllOut() {
		return false;
	}

	protected boolean supportsAddWithOutIndex() {
		return false;
	}

	public final NObject getOwner() {
		return owner;
	}

	/**
	 * D needs a public no-argument constructor; a missing or failing one surfaces as
	 * IllegalStateException on the first read or write.
	 */
	private D newStructure() {
		try {
			return structureClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the value of a structure that a native call filled, then frees the structure's content.
	 */
	private static <T> T take(NStructure<T> structure) {
		try {
			return structure.getObject();
		} finally {
			// Freed in finally so the native content is released even when the conversion throws.
			structure.disposeContent();
		}
	}

	@Override
	public T get(int index) {
		D value = newStructure();
		NResult.check(getNative(owner.getHandle(), index, value));
		return take(value);
	}

	@Override
	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(sizeNative(owner.getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public T set(int index, T element) {
		// The old value is read first, so a failing read stops the call before anything is
		// written.
		T old = get(index);
		D value = newStructure();
		value.setObject(element);
		try {
			NResult.check(setNative(owner.getHandle(), index, value));
		} finally {
			// The structure holds content made from element, and it is freed after the native call
			// whether that call succeeds or fails.
			value.disposeContent();
		}
		return old;
	}

	@Override
	public boolean add(T element) {
		D value = newStructure();
		value.setObject(element);
		try {
			if (supportsAddWithOutIndex()) {
				// The index the native side assigns goes into a throwaway reference and is
				// dropped; add returns true either way, as List.add requires when the list
				// changes.
				NResult.check(addWithOutIndexNative(owner.getHandle(), value, new IntByReference()));
			} else {
				NResult.check(addNative(owner.getHandle(), value));
			}
		} finally {
			value.disposeContent();
		}
		return true;
	}

	@Override
	public void add(int index, T element) {
		D value = newStructure();
		value.setObject(element);
		try {
			NResult.check(addNative(owner.getHandle(), index, value));
		} finally {
			value.disposeContent();
		}
	}

	@Override
	public T remove(int index) {
		// Read before removal, because the element cannot be read back once it is gone.
		T old = get(index);
		NResult.check(removeNative(owner.getHandle(), index));
		return old;
	}

	@Override
	public void clear() {
		NResult.check(clearNative(owner.getHandle()));
	}

	@Override
	@SuppressWarnings("unchecked")
	public T[] toArray() {
		if (!supportsGetAllOut()) {
			// Falls back to AbstractList's toArray, which walks the list with size and get; the
			// zero-length array only fixes the runtime element type.
			return super.toArray((T[]) Array.newInstance(elementClass, 0));
		}
		PointerByReference rarValues = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NResult.check(getAllOutNative(owner.getHandle(), rarValues, rCount));
		Pointer arValues = rarValues.getValue();
		int count = rCount.getValue();
		T[] values = (T[]) Array.newInstance(elementClass, count);
		try {
			for (int i = 0; i < count; i++) {
				D value = newStructure();
				long size = value.size();
				// Elements lie back to back, size bytes each: with size 16, element 2 is copied
				// from bytes 32 to 47 into a fresh structure before take converts it and frees its
				// content.
				value.write(0, arValues.getByteArray(i * size, (int) size), 0, (int) size);
				values[i] = take(value);
			}
		} finally {
			// The returned block is freed in finally, even when a conversion throws.
			NTypes.free(arValues);
		}
		return values;
	}

}
