/*
 * Reads a native array of UTF-8 string pointers into Java strings. close frees the strings and the
 * array only where the ownership flags say so, then empties the object so a second close does
 * nothing.
 */
package com.pelnenor.jna;

import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * A native array of strings. close frees the strings and the array, each where this object owns
 * them.
 */
public final class StringArray implements AutoCloseable {

	private Pointer array;
	private int count;
	private final boolean ownsStrings;
	private final boolean ownsArray;

	public StringArray(Pointer array, int count, boolean ownsStrings, boolean ownsArray) {
		this.array = array;
		this.count = count;
		this.ownsStrings = ownsStrings;
		this.ownsArray = ownsArray;
	}

	public String[] getObjectArray() {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			// Each slot is one pointer wide, and a null slot gives a null string.
			values[i] = NTypes.toString(array.getPointer((long) i * Native.POINTER_SIZE));
		}
		return values;
	}

	@Override
	public void close() {
		if (array != null) {
			// Because ownsStrings is part of the loop condition, no string is freed unless this
			// object owns the strings.
			for (int i = 0; ownsStrings && i < count; i++) {
				NTypes.free(new HNString(array.getPointer((long) i * Native.POINTER_SIZE)));
			}
			if (ownsArray) {
				NTypes.free(array);
			}
		}
		array = null;
		count = 0;
	}

}
