package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;

/**
 * A native copy of a Java string for the duration of a call; close frees it.
 */
public final class NStringWrapper implements AutoCloseable {

	private HNString handle;

	public NStringWrapper(String value) {
		handle = NTypes.toHNString(value);
	}

	public HNString getHandle() {
		return handle;
	}

	@Override
	public void close() {
		NTypes.free(handle);
		handle = null;
	}

}
