package com.pelnenor.jna;

import com.sun.jna.Memory;

/**
 * Native memory laid out as a native structure that stands for one Java value. doGetObject reads
 * the value, doSetObject writes it, and doDisposeContent frees what the native side allocated for
 * the content (strings, handles).
 */
public abstract class NStructure<T> extends Memory {

	protected NStructure(long size) {
		super(size);
		clear();
	}

	protected abstract T doGetObject();

	protected abstract void doSetObject(T value);

	protected void doDisposeContent() {
	}

	public final T getObject() {
		return doGetObject();
	}

	public final void setObject(T value) {
		doSetObject(value);
	}

	public final void disposeContent() {
		doDisposeContent();
	}

}
