/*
 * Wraps a native block of bytes: the public constructor copies a Java array into a new native
 * buffer, getSize asks the native side for its length, and toByteArray copies that many bytes back
 * out. The static block binds the native functions and registers this class, so fromHandle can
 * wrap any handle whose native type is the buffer type.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A native block of bytes.
 */
public final class NBuffer extends NObject {

	static {
		Native.register(NBuffer.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBufferTypeOf(rhValue); }
		}, NBuffer.class, new NObject.FromHandle() {

			// Wrappers made here don't claim the handle; NObject.fromHandle claims it after it has
			// settled the reference count.
			public NObject fromHandle(HNObject handle) { return new NBuffer(handle, false); }
		});
	}

	private static native int NBufferTypeOf(HNObjectByReference rhValue);
	private static native int NBufferCreateFromData(byte[] data, int size, HNObjectByReference rhValue);
	private static native int NBufferGetSize(HNObject handle, IntByReference rValue);
	private static native int NBufferCopyTo(HNObject handle, byte[] data, int size);

	private static HNObject create(byte[] data) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The array's length goes in as the size, so a null array throws NullPointerException
		// before any native call.
		NResult.check(NBufferCreateFromData(data, data.length, rhValue));
		return rhValue.getValue();
	}

	private NBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a buffer with a copy of the bytes.
	 */
	public NBuffer(byte[] data) {
		// create runs first, and the reference it returns passes to the new object because
		// claimHandle is true.
		this(create(data), true);
	}

	public int getSize() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBufferGetSize(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte[] toByteArray() {
		// The size is read first so that the copy fills exactly the new array; an empty buffer
		// gives an empty array.
		byte[] data = new byte[getSize()];
		NResult.check(NBufferCopyTo(getHandle(), data, data.length));
		return data;
	}

}
