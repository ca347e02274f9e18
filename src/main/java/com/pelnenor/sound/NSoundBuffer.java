/*
 * Wraps a native sound buffer handle. The static block binds the native functions to this class
 * through JNA and registers a type-of function and a handle factory with NTypeMap. Each accessor
 * passes getHandle() to a native function, hands the returned status to NResult.check and then
 * reads the out value.
 */
package com.pelnenor.sound;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * A native buffer of 16-bit mono sound samples at a sample rate.
 */
public final class NSoundBuffer extends NObject {

	static {
		// Native.register binds the private static native methods below to the functions of the
		// same name in NCore.NATIVE_LIBRARY, so it must run before any of them is called.
		Native.register(NSoundBuffer.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NSoundBufferTypeOf(rhValue); }
		}, NSoundBuffer.class, new NObject.FromHandle() {

			// Handles wrapped through this factory use claimHandle false, while the public
			// constructor passes true for the handle it creates.
			public NObject fromHandle(HNObject handle) { return new NSoundBuffer(handle, false); }
		});
	}

	private static native int NSoundBufferTypeOf(HNObjectByReference rhValue);
	private static native int NSoundBufferCreate(int sampleRate, short[] samples, int sampleCount, HNObjectByReference rhValue);
	private static native int NSoundBufferGetSampleRate(HNObject handle, IntByReference rValue);
	private static native int NSoundBufferGetLength(HNObject handle, IntByReference rValue);
	private static native int NSoundBufferCopySamples(HNObject handle, short[] samples, int sampleCount);

	private static HNObject create(int sampleRate, short[] samples) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// samples.length is sent as the count, so a null array throws NullPointerException before
		// the native call is made.
		NResult.check(NSoundBufferCreate(sampleRate, samples, samples.length, rhValue));
		return rhValue.getValue();
	}

	private NSoundBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a sound buffer with a copy of the samples.
	 */
	public NSoundBuffer(int sampleRate, short[] samples) {
		this(create(sampleRate, samples), true);
	}

	public int getSampleRate() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetSampleRate(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets the number of samples.
	 */
	public int getLength() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetLength(getHandle(), rValue));
		return rValue.getValue();
	}

	public short[] getSamples() {
		// The length is read first to size the array, so getSamples makes two native calls and the
		// count it passes always matches the array.
		short[] samples = new short[getLength()];
		NResult.check(NSoundBufferCopySamples(getHandle(), samples, samples.length));
		return samples;
	}

}
