/*
 * Wraps a native iris object, either one made through NIrisCreate or a handle that the engine
 * hands out, and forwards every accessor to a native call on that handle whose status is checked.
 * The image is read and written as an NImage handle. The attributes found in the iris are seen
 * through ObjectCollection, whose native hooks query the count, single items and the whole array,
 * and add or remove change callbacks. The static registration lists NImage and NEAttributes
 * alongside the class.
 */
package com.pelnenor.biometrics;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * An iris biometric: its image and the attributes that the engine finds in it.
 */
public final class NIris extends NBiometric {

	static {
		Native.register(NIris.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NIrisTypeOf(rhValue); }
		}, NIris.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NIris(handle, false); }
		}, NImage.class, NEAttributes.class);
	}

	/**
	 * The read-only {@link NEAttributes} objects of an {@link NIris}.
	 */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NEAttributes> {

		ObjectCollection(NIris owner) {
			super(NEAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rValue) {
			return NIrisGetObject(handle, index, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NIrisGetObjectCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NEAttributes> array, int count) {
			// Only the out-array form of bulk read, NIrisGetObjects, is backed by a native call;
			// this form throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhObjects, IntByReference rCount) {
			return NIrisGetObjects(handle, rarhObjects, rCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject value, HNCallback callback) {
			return NIrisAddObjectsCollectionChanged(value, callback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject value, HNCallback callback) {
			return NIrisRemoveObjectsCollectionChanged(value, callback);
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// Lets the base class go from an NIris target to its attribute collection.
			return target -> ((NIris) target).getObjects();
		}
	}

	private static native int NIrisTypeOf(HNObjectByReference rhValue);
	private static native int NIrisCreate(HNObjectByReference rhValue);
	private static native int NIrisGetImage(HNObject handle, HNObjectByReference rhValue);
	private static native int NIrisSetImage(HNObject handle, HNObject hImage);
	private static native int NIrisGetObjectCount(HNObject handle, IntByReference rValue);
	private static native int NIrisGetObject(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NIrisGetObjects(HNObject handle, PointerByReference rarhValues, IntByReference rCount);
	private static native int NIrisAddObjectsCollectionChanged(HNObject handle, HNCallback callback);
	private static native int NIrisRemoveObjectsCollectionChanged(HNObject handle, HNCallback callback);

	/**
	 * Creates a native iris and returns its handle for the public constructor, which passes true
	 * for claimHandle where the registered factory passes false.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * There is one collection per iris, built with this as its owner so that its native calls use
	 * this object's handle.
	 */
	private final ObjectCollection objects = new ObjectCollection(this);

	NIris(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NIris() {
		this(create(), true);
	}

	/**
	 * Gets the iris's image, or null. Each call gives a wrapper of its own, which the caller may
	 * close.
	 */
	public NImage getImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NIrisGetImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// If wrapping fails, the finally block unrefs the returned handle; once the wrapper
			// exists, hValue is set to null so that the handle the wrapper now holds is not
			// released.
			NImage value = fromHandle(hValue, true, false, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setImage(NImage value) {
		NResult.check(NIrisSetImage(getHandle(), toHandle(value)));
	}

	public ObjectCollection getObjects() {
		return objects;
	}

}
