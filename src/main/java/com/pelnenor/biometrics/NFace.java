/*
 * Wraps a native face biometric. The public constructor creates and claims a new face, while a
 * registered factory wraps existing handles without claiming them. The image is read and written
 * through native calls at each use. The attributes the engine finds are exposed as a read-only
 * collection that reads the native face and relays its change notifications.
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
 * A face biometric: its image and the attributes that the engine finds in it.
 */
public final class NFace extends NBiometric {

	static {
		Native.register(NFace.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NFaceTypeOf(rhValue); }
		}, NFace.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NFace(handle, false); }
		}, NImage.class, NLAttributes.class);
	}

	/**
	 * The read-only {@link NLAttributes} objects of an {@link NFace}.
	 */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NLAttributes> {

		ObjectCollection(NFace owner) {
			super(NLAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rValue) {
			return NFaceGetObject(handle, index, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NFaceGetObjectCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NLAttributes> array, int count) {
			// Reading all objects into a caller-supplied array is not supported; supportsGetAllOut
			// reports the other form, where the native side returns its own array and count.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhObjects, IntByReference rCount) {
			return NFaceGetObjects(handle, rarhObjects, rCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject value, HNCallback callback) {
			return NFaceAddObjectsCollectionChanged(value, callback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject value, HNCallback callback) {
			return NFaceRemoveObjectsCollectionChanged(value, callback);
		}

		@Override
		protected boolean supportsCollectionChanged() {
			// Change notifications are relayed through the add and remove functions above.
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// Maps an owning NFace to its objects collection.
			return target -> ((NFace) target).getObjects();
		}
	}

	private static native int NFaceTypeOf(HNObjectByReference rhValue);
	private static native int NFaceCreate(HNObjectByReference rhValue);
	private static native int NFaceGetImage(HNObject handle, HNObjectByReference rhValue);
	private static native int NFaceSetImage(HNObject handle, HNObject hImage);
	private static native int NFaceGetObjectCount(HNObject handle, IntByReference rValue);
	private static native int NFaceGetObject(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NFaceGetObjects(HNObject handle, PointerByReference rarhValues, IntByReference rCount);
	private static native int NFaceAddObjectsCollectionChanged(HNObject handle, HNCallback callback);
	private static native int NFaceRemoveObjectsCollectionChanged(HNObject handle, HNCallback callback);

	/**
	 * Static, so it can run as the argument of this(...) before the object exists.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFaceCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * One collection per face, so listeners added to it stay with that face.
	 */
	private final ObjectCollection objects = new ObjectCollection(this);

	NFace(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NFace() {
		// Claims the newly created native face.
		this(create(), true);
	}

	/**
	 * Gets the face's image, or null. Each call gives a wrapper of its own, which the caller may
	 * close.
	 */
	public NImage getImage() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NFaceGetImage(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NImage value = fromHandle(hValue, true, false, NImage.class);
			// On success hValue is set to null, so the finally block leaves alone the reference
			// the new wrapper now holds; if wrapping throws, the reference returned by the native
			// call is released there.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setImage(NImage value) {
		// toHandle turns the wrapper into the handle that the native setter takes.
		NResult.check(NFaceSetImage(getHandle(), toHandle(value)));
	}

	public ObjectCollection getObjects() {
		return objects;
	}

}
