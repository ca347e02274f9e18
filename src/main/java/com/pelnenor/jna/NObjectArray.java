package com.pelnenor.jna;

import com.pelnenor.lang.NObject;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.lang.reflect.Array;

/**
 * A native array of object handles. getObjectArray wraps each handle, taking over its reference;
 * close releases the handles not taken and frees the array.
 */
public final class NObjectArray<T extends NObject> implements AutoCloseable {

	private final Class<T> cls;
	private Pointer array;
	private int count;

	public NObjectArray(Class<T> cls, Pointer array, int count) {
		this.cls = cls;
		this.array = array;
		this.count = count;
	}

	public T[] getObjectArray() {
		@SuppressWarnings("unchecked")
		T[] values = (T[]) Array.newInstance(cls, count);
		for (int i = 0; i < count; i++) {
			HNObject handle = new HNObject(array.getPointer((long) i * Native.POINTER_SIZE));
			array.setPointer((long) i * Native.POINTER_SIZE, null);
			values[i] = NObject.fromHandle(handle, cls);
		}
		return values;
	}

	@Override
	public void close() {
		NObject.unrefArray(array, count);
		array = null;
		count = 0;
	}
}
