/*
 * Wraps a native voice sample: a sound buffer, a phrase identifier and a read-only list of
 * NSAttributes objects, all stored on the native side and reached through the instance handle.
 * Instances come either from the public constructor, which creates and claims a new native object,
 * or from fromSoundBufferAndTemplate, which builds one from a buffer and an NSRecord. Each getter
 * and setter makes one native call and checks the result with NResult.check. The nested
 * ObjectCollection maps the base read-only collection's hooks for count, indexed access, bulk read
 * and change callbacks onto the matching native functions.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NVoice extends NBiometric {

	static {
		// Binds the native methods below on class load and registers the type lookup and handle
		// factory used when native code hands back NVoice handles.
		Native.register(NVoice.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NVoiceTypeOf(rhValue);
			}
		}, NVoice.class,
			new FromHandle() {				
				@Override
				public NObject fromHandle(HNObject handle) {
					return new NVoice(handle, false);
				}
			}, NSoundBuffer.class, NSAttributes.class, NSRecord.class);
	}

	/**
	 * Created once per instance with this voice as its owner, so getObjects always returns the
	 * same view.
	 */
	private final ObjectCollection objects = new ObjectCollection(this);

	/**
     * This object provides list of {@linkplain NSAttributes} readonly objects for
     * {@linkplain NVoice} object.
     *
     * @see NObjectReadOnlyCollection
     */
	public static final class ObjectCollection extends NObjectReadOnlyCollection<NSAttributes> {

		/**
		 * Maps a target to its collection by casting it to NVoice, so any other target type throws
		 * ClassCastException.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			@Override
			public Object transform(NObject target) {
				return ((NVoice) target).getObjects();
			}
		}

		protected ObjectCollection(NVoice owner) {
			super(NSAttributes.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rValue) {
			return NVoiceGetObject(handle, index, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NVoiceGetObjectCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NSAttributes> array, int count) {
			// Not backed by a native call; the out-array variant below is the bulk path wired to
			// NVoiceGetObjects, and supportsGetAllOut reports that variant as available.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhObjects, IntByReference rCount) {
			return NVoiceGetObjects(handle, rarhObjects, rCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject value, HNCallback callback) {
			return NVoiceAddObjectsCollectionChanged(value, callback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject value, HNCallback callback) {
			return NVoiceRemoveObjectsCollectionChanged(value, callback);
		}

		@Override
		protected boolean supportsCollectionChanged() {
			// Reports that change notifications can be subscribed through the add and remove hooks
			// above.
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// A new transform is built on each call; it holds no state.
			return new ObjectToCollection();
		}
	}

	private static native int NVoiceTypeOf(HNObjectByReference rhValue);

	private static native int NVoiceCreate(HNObjectByReference rhValue);

	private static native int NVoiceFromSoundBufferAndTemplate(HNObject hSoundBuffer, HNObject hRecord, HNObjectByReference rhValue);

	private static native int NVoiceGetSoundBuffer(HNObject handle, HNObjectByReference rhValue);

	private static native int NVoiceSetSoundBuffer(HNObject handle, HNObject hSoundBuffer);

	private static native int NVoiceGetPhraseId(HNObject handle, IntByReference rValue);

	private static native int NVoiceSetPhraseId(HNObject handle, int value);

	private static native int NVoiceGetObjectCount(HNObject handle, IntByReference rValue);

	private static native int NVoiceGetObject(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NVoiceGetObjects(HNObject handle, PointerByReference rarhValues,
		IntByReference rCount);

	private static native int NVoiceAddObjectsCollectionChanged(HNObject handle, HNCallback callback);

	private static native int NVoiceRemoveObjectsCollectionChanged(HNObject handle, HNCallback callback);

	/**
	 * Creates a native voice object.
	 * @return Handle of the created voice.
	 */
	private static HNObject create() {
		HNObjectByReference rhVoice = new HNObjectByReference();
		NResult.check(NVoiceCreate(rhVoice));
		return rhVoice.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NVoiceTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			NType type = fromHandle(hType, true, true, NType.class);
			hType = null;
			return type;
		} finally {
			unref(hType);
		}
	}

	public static NVoice fromSoundBufferAndTemplate(NSoundBuffer soundBuffer, NSRecord record) {
		HNObjectByReference rhVoice = new HNObjectByReference();
		// toHandle converts each wrapper to its native handle before the call, and the new voice
		// handle is read only after NResult.check has accepted the code.
		NResult.check(NVoiceFromSoundBufferAndTemplate(toHandle(soundBuffer), toHandle(record), rhVoice));
		HNObject hVoice = rhVoice.getValue();
		try {
			// Clearing hVoice after wrapping keeps the finally block from unreffing a handle the
			// wrapper now owns; if wrapping fails, the handle is released there.
			NVoice voice = fromHandle(hVoice, NVoice.class);
			hVoice = null;
			return voice;
		} finally {
			unref(hVoice);
		}
	}

	/**
	 * Constructs a new instance of this class.
	 */
	private NVoice(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs a new instance of this class.
	 */
	public NVoice() {
		// The native object is created before the super constructor runs, and true makes this
		// wrapper claim it.
		this(create(), true);
	}

	public NSoundBuffer getSoundBuffer() {
		// Delegates with ensureAvailable set to true.
		return getSoundBuffer(true);
	}

	public NSoundBuffer getSoundBuffer(boolean ensureAvailable) {
		HNObjectByReference rhSoundBuffer = new HNObjectByReference();
		NResult.check(NVoiceGetSoundBuffer(getHandle(), rhSoundBuffer));
		HNObject hSoundBuffer = rhSoundBuffer.getValue();
		try {
			// Wrapped with the same flags nativeTypeOf uses, then the local is cleared so only a
			// handle left unwrapped reaches unref.
			NSoundBuffer soundBuffer = fromHandle(hSoundBuffer, true, true, NSoundBuffer.class);
			hSoundBuffer = null;
			return soundBuffer;
		} finally {
			unref(hSoundBuffer);
		}
	}

	public void setSoundBuffer(NSoundBuffer value) {
		// A null argument is sent as HNObject.NULL rather than being dereferenced for a handle.
		NResult.check(NVoiceSetSoundBuffer(getHandle(), value == null ? HNObject.NULL : value.getHandle()));
	}

	public int getPhraseID() {
		IntByReference rPhraseID = new IntByReference();
		// The native getter writes the phrase id into the IntByReference, which is read only after
		// the check.
		NResult.check(NVoiceGetPhraseId(getHandle(), rPhraseID));
		return rPhraseID.getValue();
	}

	public void setPhraseID(int value) {
		// There is no range check on the Java side; the value goes to the native setter as given.
		NResult.check(NVoiceSetPhraseId(getHandle(), value));
	}

	public ObjectCollection getObjects() {
		return objects;
	}
}
