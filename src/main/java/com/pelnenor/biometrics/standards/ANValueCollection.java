package com.pelnenor.biometrics.standards;

import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.ptr.IntByReference;

import java.util.AbstractList;

/**
 * A list of plain values that a record keeps on the native side, each as a few ints. Reads and
 * adds go to the native side each time.
 */
abstract class ANValueCollection<E> extends AbstractList<E> {

	private final NObject owner;

	ANValueCollection(NObject owner) {
		this.owner = owner;
	}

	protected abstract int sizeNative(HNObject handle, IntByReference rValue);

	protected abstract int getNative(HNObject handle, int index, int[] values, int length);

	protected abstract int addNative(HNObject handle, int[] values, int length);

	/**
	 * Gets how many ints the value at the index has.
	 */
	protected abstract int getLength(HNObject handle, int index);

	protected abstract E toValue(int[] values);

	protected abstract int[] toValues(E value);

	@Override
	public E get(int index) {
		int[] values = new int[getLength(owner.getHandle(), index)];
		NResult.check(getNative(owner.getHandle(), index, values, values.length));
		return toValue(values);
	}

	@Override
	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(sizeNative(owner.getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	public boolean add(E value) {
		int[] values = toValues(value);
		NResult.check(addNative(owner.getHandle(), values, values.length));
		return true;
	}

}
