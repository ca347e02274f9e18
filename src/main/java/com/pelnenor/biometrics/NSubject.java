/*
 * Wraps a native subject and routes every read and write through a native call on its handle,
 * checking each status code. A new subject comes from NSubjectCreate, while subjects that the
 * engine hands out are wrapped by the registered factory. Faces, irises and voices live in the
 * native object and are seen through collection views that read the count, single items and the
 * whole array natively, and whose add calls the native add function. Matching results get the same
 * kind of view without add. The id can be read and set, while the status and the template buffer
 * can only be read.
 */
package com.pelnenor.biometrics;

import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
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
 * A person or other subject: its id, the biometrics that identify it, the template that the
 * engine makes of them, the engine's matching results and the status of the last operation.
 */
public final class NSubject extends NObject {

	static {
		Native.register(NSubject.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NSubjectTypeOf(rhValue); }
		}, NSubject.class, new NObject.FromHandle() {

			// The types after the factory are the other wrapper types that this class returns: its
			// three biometric kinds, matching results and the template buffer.
			public NObject fromHandle(HNObject handle) { return new NSubject(handle, false); }
		}, NFace.class, NIris.class, NVoice.class, NMatchingResult.class, NBuffer.class);
	}

	/**
	 * The subject's {@link NFace} objects, to which add adds one.
	 */
	public static final class FaceCollection extends NObjectReadOnlyCollection<NFace> {

		FaceCollection(NSubject owner) {
			super(NFace.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rValue) {
			return NSubjectGetFace(handle, index, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetFaceCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NFace> array, int count) {
			// Of the two bulk-read forms, only getAllOutNative has a native call,
			// NSubjectGetFaces; supportsGetAllOut returns true and this form throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhObjects, IntByReference rCount) {
			return NSubjectGetFaces(handle, rarhObjects, rCount);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// Throws, unlike NIris.ObjectCollection, which supplies this transform, so no way is
			// offered from a target to this collection.
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean add(NFace value) {
			// Overrides the read-only base with a native add on the owning subject's handle, and
			// returns true whenever NResult.check returns, as Collection.add expects when the
			// collection has changed.
			NResult.check(NSubjectAddFace(getOwner().getHandle(), toHandle(value)));
			return true;
		}
	}

	/**
	 * The subject's {@link NIris} objects, to which add adds one.
	 */
	public static final class IrisCollection extends NObjectReadOnlyCollection<NIris> {

		IrisCollection(NSubject owner) {
			super(NIris.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rValue) {
			return NSubjectGetIris(handle, index, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetIrisCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NIris> array, int count) {
			// Same shape as FaceCollection, with NSubjectGetIrises as the only bulk read.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhObjects, IntByReference rCount) {
			return NSubjectGetIrises(handle, rarhObjects, rCount);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean add(NIris value) {
			// Adds the iris to the native subject through its owner's handle.
			NResult.check(NSubjectAddIris(getOwner().getHandle(), toHandle(value)));
			return true;
		}
	}

	/**
	 * The subject's {@link NVoice} objects, to which add adds one.
	 */
	public static final class VoiceCollection extends NObjectReadOnlyCollection<NVoice> {

		VoiceCollection(NSubject owner) {
			super(NVoice.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rValue) {
			return NSubjectGetVoice(handle, index, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetVoiceCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NVoice> array, int count) {
			// As in the other collections, only the out-array bulk read, NSubjectGetVoices, is
			// backed by a native call.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhObjects, IntByReference rCount) {
			return NSubjectGetVoices(handle, rarhObjects, rCount);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean add(NVoice value) {
			// Adds the voice through the owning subject's handle and reports true, as
			// Collection.add expects.
			NResult.check(NSubjectAddVoice(getOwner().getHandle(), toHandle(value)));
			return true;
		}
	}

	/**
	 * The subject's {@link NMatchingResult} objects, which the engine sets.
	 */
	public static final class MatchingResultCollection extends NObjectReadOnlyCollection<NMatchingResult> {

		/**
		 * Unlike the other three collections, this one does not override add.
		 */
		MatchingResultCollection(NSubject owner) {
			super(NMatchingResult.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rValue) {
			return NSubjectGetMatchingResult(handle, index, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSubjectGetMatchingResultCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NMatchingResult> array, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhObjects, IntByReference rCount) {
			return NSubjectGetMatchingResults(handle, rarhObjects, rCount);
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Native.register in the static block binds each declaration below to the library export of
	 * the same name. Each returns an int that its caller passes to NResult.check or returns from
	 * typeOf, and writes its results through its reference arguments.
	 */
	private static native int NSubjectTypeOf(HNObjectByReference rhValue);
	private static native int NSubjectCreate(HNObjectByReference rhValue);
	private static native int NSubjectGetId(HNObject handle, HNStringByReference rhValue);
	private static native int NSubjectSetIdN(HNObject handle, HNString hValue);
	private static native int NSubjectGetStatus(HNObject handle, IntByReference rValue);
	private static native int NSubjectGetTemplateBuffer(HNObject handle, HNObjectByReference rhValue);
	private static native int NSubjectGetFaceCount(HNObject handle, IntByReference rValue);
	private static native int NSubjectGetFace(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetFaces(HNObject handle, PointerByReference rarhValues, IntByReference rCount);
	private static native int NSubjectAddFace(HNObject handle, HNObject hValue);
	private static native int NSubjectGetIrisCount(HNObject handle, IntByReference rValue);
	private static native int NSubjectGetIris(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetIrises(HNObject handle, PointerByReference rarhValues, IntByReference rCount);
	private static native int NSubjectAddIris(HNObject handle, HNObject hValue);
	private static native int NSubjectGetVoiceCount(HNObject handle, IntByReference rValue);
	private static native int NSubjectGetVoice(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetVoices(HNObject handle, PointerByReference rarhValues, IntByReference rCount);
	private static native int NSubjectAddVoice(HNObject handle, HNObject hValue);
	private static native int NSubjectGetMatchingResultCount(HNObject handle, IntByReference rValue);
	private static native int NSubjectGetMatchingResult(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NSubjectGetMatchingResults(HNObject handle, PointerByReference rarhValues, IntByReference rCount);

	/**
	 * Creates a native subject; the public constructor wraps the handle with claimHandle true,
	 * while the engine's factory passes false.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * These field initializers run after super(handle, claimHandle) returns, so each view is built
	 * once the handle has been passed to NObject; each subject has one view of each kind.
	 */
	private final FaceCollection faces = new FaceCollection(this);
	private final IrisCollection irises = new IrisCollection(this);
	private final VoiceCollection voices = new VoiceCollection(this);
	private final MatchingResultCollection matchingResults = new MatchingResultCollection(this);

	NSubject(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NSubject() {
		// The public way to make a new subject; the wrapper claims the handle it creates.
		this(create(), true);
	}

	public String getId() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NSubjectGetId(getHandle(), rhValue));
		try {
			// The native string is copied before the finally block frees it, and it is freed even
			// if the copy throws.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setId(String value) {
		// try-with-resources closes the temporary native string once the native call and its check
		// are done, even when the check throws.
		try (NStringWrapper hValue = new NStringWrapper(value)) {
			NResult.check(NSubjectSetIdN(getHandle(), hValue.getHandle()));
		}
	}

	/**
	 * Gets the status of the last engine operation on this subject.
	 */
	public NBiometricStatus getStatus() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSubjectGetStatus(getHandle(), rValue));
		// The status is read again from the native object on every call; nothing is cached here.
		return NBiometricStatus.get(rValue.getValue());
	}

	/**
	 * Gets the template that the engine made of the subject's biometrics, or null.
	 */
	public NBuffer getTemplateBuffer() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectGetTemplateBuffer(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Uses the two-argument fromHandle, unlike NIris.getImage. If wrapping throws, the
			// finally block unrefs the handle; after success hValue is nulled, so the handle the
			// wrapper holds is kept.
			NBuffer value = fromHandle(hValue, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Each collection getter returns the same view instance for the life of the subject.
	 */
	public FaceCollection getFaces() {
		return faces;
	}

	public IrisCollection getIrises() {
		return irises;
	}

	public VoiceCollection getVoices() {
		return voices;
	}

	public MatchingResultCollection getMatchingResults() {
		return matchingResults;
	}

}
