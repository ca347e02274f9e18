/*
 * Wraps a native handle holding an image's display info, registered with the type map so a handle
 * can be turned into this class; its one getter reads the rotate and flip transform.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Information that an image carries about how it is to be shown.
 */
public final class NImageInfo extends NObject {

	static {
		Native.register(NImageInfo.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NImageInfoTypeOf(rhValue); }
		}, NImageInfo.class, new NObject.FromHandle() {

			// The factory wraps a handle with claimHandle false.
			public NObject fromHandle(HNObject handle) { return new NImageInfo(handle, false); }
		});
	}

	private static native int NImageInfoTypeOf(HNObjectByReference rhValue);
	private static native int NImageInfoGetTransform(HNObject handle, IntByReference rValue);

	private NImageInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NImageRotateFlipType getTransform() {
		IntByReference rValue = new IntByReference();
		// Throws through NResult.check if the native read fails, before mapping the int to its
		// NImageRotateFlipType.
		NResult.check(NImageInfoGetTransform(getHandle(), rValue));
		return NImageRotateFlipType.get(rValue.getValue());
	}

}
