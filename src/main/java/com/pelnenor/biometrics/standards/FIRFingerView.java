/*
 * Exposes one finger view of a record as a Java object whose field values are stored in native
 * memory and reached through its handle. The static block binds the native functions and registers
 * a factory with NTypeMap, so handles of this native type are wrapped as FIRFingerView. The
 * private constructor then builds six collection objects that map list operations on quality
 * blocks, certification blocks, segmentations, annotations, comments and vendor extended data onto
 * per-view native calls. Scalar accessors pass getHandle() and a holder or plain value to one
 * native function, and turn a failing result code into an exception through NResult.check. Native
 * objects handed back, such as images, buffers, types and new segmentations, are wrapped inside
 * try/finally so the reference is dropped if wrapping fails.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.BDIFCaptureDateTimeData;
import com.pelnenor.biometrics.standards.jna.BDIFCertificationBlockData;
import com.pelnenor.biometrics.standards.jna.BDIFFPAnnotationData;
import com.pelnenor.biometrics.standards.jna.BDIFFPExtendedDataData;
import com.pelnenor.biometrics.standards.jna.BDIFQualityBlockData;
import com.pelnenor.images.NImage;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.NStructureCollection;
import com.pelnenor.util.NVersion;
import com.pelnenor.util.StringCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Declared final and extends NObject, which holds the native handle that each accessor below
 * fetches with getHandle(). The class keeps no scalar field values of its own, only the six
 * collection wrappers.
 */
public final class FIRFingerView extends NObject {

	static {
		// Binds every static native method of this class to the biometrics library. It stays first
		// in the static block so the natives, including FirFingerViewTypeOf used by the callback
		// below, are bound before anything can call them.
		Native.register(FIRFingerView.class, NBiometrics.NATIVE_LIBRARY);

		// Registers how to look up this class's native type and how to wrap a native handle as
		// FIRFingerView. Wrappers made by this factory pass claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				// Forwards the out-parameter to the native type lookup and returns its result code
				// unchecked. nativeTypeOf below calls the same function but checks the code
				// itself.
				return FirFingerViewTypeOf(rhValue);
			}
		}, FIRFingerView.class, new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// Each wrapper built here runs the private constructor, so it gets its own fresh
				// set of six collection objects.
				return new FIRFingerView(handle, false);
			}
		}, FIRFingerViewSegmentation.class, BDIFTypes.class, NImage.class);
	}

	/**
	 * None of the three limits is checked in this class. Adds go straight to native code, and any
	 * limit is left to the native result code.
	 */
	public static final int MAX_ANNOTATION_COUNT = 4;
	/**
	 * Not read anywhere in this class. The segment list that getFingerSegments returns belongs to
	 * FIRFingerViewSegmentation.
	 */
	public static final int MAX_FINGER_SEGMENT_COUNT = 4;
	/**
	 * 0xFEFF is 65279.
	 */
	public static final int MAX_VENDOR_EXTENDED_DATA_COUNT = 0xFEFF;

	/**
	 * Quality blocks live in the native record and are exchanged one entry at a time through
	 * BDIFQualityBlockData. The indexless add overload and per-range removal are unsupported.
	 */
	public static final class QualityBlockCollection extends NStructureCollection<BDIFQualityBlock, BDIFQualityBlockData> {

		protected QualityBlockCollection(FIRFingerView owner) {
			// Passes the element class, its native data structure class and the owning view to the
			// base collection. The native calls below receive that view's handle.
			super(BDIFQualityBlock.class, BDIFQualityBlockData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFQualityBlockData value) {
			// Reads one entry into the caller-supplied structure in place and returns the native
			// result code without checking it, leaving that to the caller.
			return FirFingerViewGetQualityBlock(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFQualityBlock, BDIFQualityBlockData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// Bulk read: native code writes an array pointer into rarValues and the entry count
			// into rValueCount, instead of filling a buffer the caller sized.
			return FirFingerViewGetQualityBlocks(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFQualityBlockData value) {
			// Overwrites the entry at index with the contents of value. Nothing here bounds-checks
			// index, so an out-of-range index surfaces only as the native result code.
			return FirFingerViewSetQualityBlock(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFQualityBlockData value) {
			// An append that does not report its index has no native counterpart here. Appends are
			// meant to go through addWithOutIndexNative instead.
			throw new UnsupportedOperationException();
		}

		/**
		 * The native add appends and reports the new entry's index through rIndex.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFQualityBlockData value, IntByReference rIndex) {
			return FirFingerViewAddQualityBlock(handle, value, rIndex);
		}

		/**
		 * The indexed overload maps to the native insert, which shifts later entries up.
		 */
		@Override
		protected int addNative(HNObject handle, int index, BDIFQualityBlockData value) {
			return FirFingerViewInsertQualityBlock(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			// Empties the quality-block list of this view in one native call, rather than removing
			// entries one index at a time.
			return FirFingerViewClearQualityBlocks(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			// Capacity and count are separate native values: count is the number of stored
			// entries, while capacity is read and set through its own pair of calls.
			return FirFingerViewGetQualityBlockCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetQualityBlockCount(handle, rValue);
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			// Tells the base collection that an append can report the new index. The other five
			// collections in this class return true as well.
			return true;
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			// Removes a single entry by position. With range removal throwing below, this and
			// clearNative are the only native removal paths for quality blocks.
			return FirFingerViewRemoveQualityBlockAt(handle, index);
		}

		/**
		 * Must stay false while getAllNative throws. supportsGetAllOut being true routes bulk
		 * reads through getAllOutNative instead.
		 */
		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// No native range removal exists for quality blocks, so reaching this throws
			// UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// No transform from an arbitrary object into this collection is provided. Anything
			// that asks for one gets UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			// Passes the requested capacity to native code unchanged. A negative or too large
			// value is left to the native result code.
			return FirFingerViewSetQualityBlockCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Change notifications cannot be registered for this collection: both the add and the
			// remove callback hooks throw UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Certification blocks use the same access pattern as the quality blocks: single-entry get and
	 * set, out-array bulk read, indexed insert and append with index.
	 */
	public static final class CertificationBlockCollection extends NStructureCollection<BDIFCertificationBlock, BDIFCertificationBlockData> {

		protected CertificationBlockCollection(FIRFingerView owner) {
			// Same base wiring as the quality-block collection, with the certification element and
			// data classes.
			super(BDIFCertificationBlock.class, BDIFCertificationBlockData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFCertificationBlockData value) {
			return FirFingerViewGetCertificationBlock(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFCertificationBlock, BDIFCertificationBlockData> values,
				int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// Out-array bulk read, the path chosen because supportsGetAllOut returns true and
			// supportsGetAll returns false. getAllNative above throws if it is reached.
			return FirFingerViewGetCertificationBlocks(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFCertificationBlockData value) {
			return FirFingerViewSetCertificationBlock(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFCertificationBlockData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFCertificationBlockData value, IntByReference rIndex) {
			// Appends the contents of value and writes the resulting position into rIndex.
			return FirFingerViewAddCertificationBlock(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFCertificationBlockData value) {
			// The indexed add maps to the native insert at index, as for quality blocks.
			return FirFingerViewInsertCertificationBlock(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FirFingerViewClearCertificationBlocks(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetCertificationBlockCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetCertificationBlockCount(handle, rValue);
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FirFingerViewRemoveCertificationBlockAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Range removal throws for certification blocks too.
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FirFingerViewSetCertificationBlockCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Segmentations are native objects, not structures. Adding or inserting an existing
	 * segmentation object throws. Callers use add() or insert(int), which let native code create
	 * the segmentation and return it.
	 */
	public static final class SegmentationCollection extends NObjectCollection<FIRFingerViewSegmentation> {

		protected SegmentationCollection(FIRFingerView owner) {
			// Object collection: elements are FIRFingerViewSegmentation wrappers around native
			// handles, not structures copied through data classes.
			super(FIRFingerViewSegmentation.class, owner);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FirFingerViewClearSegmentations(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			// Returns the element at index as a raw handle in rhValue. The base collection is
			// given FIRFingerViewSegmentation as the element class for wrapping it.
			return FirFingerViewGetSegmentation(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetSegmentationCount(handle, rValue);
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FirFingerViewRemoveSegmentationAt(handle, index);
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<FIRFingerViewSegmentation> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// Bulk read writes an array of object handles into rarhValues and its length into
			// rValueCount.
			return FirFingerViewGetSegmentations(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			// Unlike add and insert, set takes the handle of an existing segmentation and passes
			// it to the native set at index.
			return FirFingerViewSetSegmentation(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Removal by value is not supported either. Remove by index or clear the collection
			// instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetSegmentationCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FirFingerViewSetSegmentationCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Inserts a new segmentation, created in native code, at index and returns its wrapper.
		 * The caller supplies no segmentation contents, only the position.
		 */
		public FIRFingerViewSegmentation insert(int index) {
			HNObjectByReference rhValue = new HNObjectByReference();
			// NResult.check throws on a failing result before rhValue is read, so no handle needs
			// releasing on that path.
			NResult.check(FirFingerViewInsertSegmentation(owner.getHandle(), index, rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				// fromHandle takes over the reference that the native insert returned. hValue is
				// cleared only once the wrapper exists, so the finally block releases the raw
				// handle only if wrapping throws. After a successful return it never releases it.
				FIRFingerViewSegmentation value = NObject.fromHandle(hValue, true, true, FIRFingerViewSegmentation.class);
				hValue = null;
				return value;
			} finally {
				NObject.unref(hValue);
			}
		}

		/**
		 * Appends a new segmentation created in native code and returns its wrapper. Its position
		 * is not returned.
		 */
		public FIRFingerViewSegmentation add() {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(FirFingerViewAddSegmentation(owner.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				// Same ownership rule as insert: on success the returned wrapper holds the
				// reference, and on failure the finally block drops it so it does not leak.
				FIRFingerViewSegmentation value = NObject.fromHandle(hValue, true, true, FIRFingerViewSegmentation.class);
				hValue = null;
				return value;
			} finally {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Annotations use the same structure-collection pattern. MAX_ANNOTATION_COUNT is not enforced
	 * here.
	 */
	public static final class AnnotationCollection extends NStructureCollection<BDIFFPAnnotation, BDIFFPAnnotationData> {

		protected AnnotationCollection(FIRFingerView owner) {
			// Same base wiring as the other structure collections, with the annotation element and
			// data classes.
			super(BDIFFPAnnotation.class, BDIFFPAnnotationData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFFPAnnotationData value) {
			return FirFingerViewGetAnnotation(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFFPAnnotation, BDIFFPAnnotationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return FirFingerViewGetAnnotations(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFFPAnnotationData value) {
			return FirFingerViewSetAnnotation(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFFPAnnotationData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFFPAnnotationData value, IntByReference rIndex) {
			// Appends an annotation and writes its new index into rIndex.
			return FirFingerViewAddAnnotation(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFFPAnnotationData value) {
			// Inserts at index through the native insert call.
			return FirFingerViewInsertAnnotation(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FirFingerViewClearAnnotations(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetAnnotationCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetAnnotationCount(handle, rValue);
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FirFingerViewRemoveAnnotationAt(handle, index);
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FirFingerViewSetAnnotationCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Comments are native strings set through the N-suffixed call. Reading all of them at once
	 * through the out-array call is unsupported.
	 */
	public static final class CommentCollection extends StringCollection {

		protected CommentCollection(FIRFingerView owner) {
			// StringCollection provides the list behaviour. This subclass only maps its hooks to
			// the per-view comment functions.
			super(owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNStringByReference rhValue) {
			// Reads one comment as a native string handle through the Ex variant. Converting it to
			// a Java String is left to StringCollection.
			return FirFingerViewGetCommentEx(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, StringArray values, int valuesLength) {
			// Comments have no native bulk read, so both getAllNative and getAllOutNative throw if
			// they are reached.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNString hValue) {
			return FirFingerViewSetCommentExN(handle, index, hValue);
		}

		@Override
		protected int addNative(HNObject handle, HNString hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			// Appends the native string hValue and writes the new index into rIndex.
			return FirFingerViewAddComment(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNString hValue) {
			// Inserts hValue at index through the native insert.
			return FirFingerViewInsertComment(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			// Comments cannot be removed by value. Remove them by index, by range or by clearing.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FirFingerViewClearComments(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetCommentCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetCommentCount(handle, rValue);
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			// True, so comment appends go through addWithOutIndexNative and report their index.
			return true;
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FirFingerViewRemoveCommentAt(handle, index);
		}

		/**
		 * Range removal is wired to native code only for comments. The other collections in this
		 * class throw here.
		 */
		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			return FirFingerViewRemoveCommentRange(handle, index, count);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			// The comment list capacity is passed to native code unchanged.
			return FirFingerViewSetCommentCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Vendor extended data uses the same pattern as the quality blocks.
	 * MAX_VENDOR_EXTENDED_DATA_COUNT is not enforced here.
	 */
	public static final class VendorExtendedDataCollection extends NStructureCollection<BDIFFPExtendedData, BDIFFPExtendedDataData> {

		protected VendorExtendedDataCollection(FIRFingerView owner) {
			// Same base wiring as the other structure collections, with the vendor extended data
			// element and data classes.
			super(BDIFFPExtendedData.class, BDIFFPExtendedDataData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, BDIFFPExtendedDataData value) {
			return FirFingerViewGetVendorExtendedData(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<BDIFFPExtendedData, BDIFFPExtendedDataData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			// Out-array bulk read of all vendor extended data entries of this view.
			return FirFingerViewGetVendorExtendedDatas(handle, rarValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, BDIFFPExtendedDataData value) {
			return FirFingerViewSetVendorExtendedData(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, BDIFFPExtendedDataData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, BDIFFPExtendedDataData value, IntByReference rIndex) {
			// Appends an entry and writes its index into rIndex.
			return FirFingerViewAddVendorExtendedData(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, BDIFFPExtendedDataData value) {
			return FirFingerViewInsertVendorExtendedData(handle, index, value);
		}

		@Override
		protected int clearNative(HNObject handle) {
			return FirFingerViewClearVendorExtendedData(handle);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetVendorExtendedDataCapacity(handle, rValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return FirFingerViewGetVendorExtendedDataCount(handle, rValue);
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return FirFingerViewRemoveVendorExtendedDataAt(handle, index);
		}

		@Override
		protected boolean supportsGetAll() {
			return false;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return FirFingerViewSetVendorExtendedDataCapacity(handle, value);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

	}
	/**
	 * Each collection is created once per wrapper in the constructor. The getters hand out these
	 * same instances, which operate on this view through its handle.
	 */
	private CertificationBlockCollection certificationBlocks;
	/**
	 * None of the six fields is declared final, but only the constructor assigns them, so no
	 * getter below returns null once construction finishes.
	 */
	private QualityBlockCollection qualityBlocks;
	private SegmentationCollection segmentations;
	private AnnotationCollection annotations;
	private CommentCollection comments;
	private VendorExtendedDataCollection vendorExtendedData;

	/**
	 * Each native below returns an int result code. Values read from native code come back through
	 * the ByReference or data-structure arguments, not through the return value.
	 */
	private static native int FirFingerViewTypeOf(HNObjectByReference rhValue);

	private static native int FirFingerViewSetImage(HNObject handle, int flags, HNObject hImage);

	/**
	 * Produces a new native image handle in rhValue, which toNImage wraps as NImage.
	 */
	private static native int FirFingerViewToNImage(HNObject handle, int flags, HNObjectByReference rhValue);

	/**
	 * The version comes back as one 16-bit value, which getVersion passes whole to the NVersion
	 * constructor.
	 */
	private static native int FirFingerViewGetVersion(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewGetStandard(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewGetPosition(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetPosition(HNObject handle, int value);

	/**
	 * Date and time travel through a BDIFCaptureDateTimeData structure in both directions: the
	 * getter has it filled in place, and the setter has it read.
	 */
	private static native int FirFingerViewGetCaptureDateAndTime(HNObject handle, BDIFCaptureDateTimeData value);

	private static native int FirFingerViewSetCaptureDateAndTime(HNObject handle, BDIFCaptureDateTimeData value);

	private static native int FirFingerViewGetCaptureDeviceTechnology(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetCaptureDeviceTechnology(HNObject handle, int value);

	/**
	 * 16-bit fields are declared as short here. The Java accessors convert them to and from int in
	 * the 0..65535 range.
	 */
	private static native int FirFingerViewGetCaptureDeviceVendorId(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetCaptureDeviceVendorId(HNObject handle, short value);

	private static native int FirFingerViewGetCaptureDeviceTypeId(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetCaptureDeviceTypeId(HNObject handle, short value);

	private static native int FirFingerViewGetViewNumber(HNObject handle, IntByReference rValue);

	/**
	 * Getter and setter differ in width: the quality is read into a byte but written through the
	 * Ex call, which takes an int.
	 */
	private static native int FirFingerViewGetImageQuality(HNObject handle, ByteByReference rValue);

	private static native int FirFingerViewSetImageQualityEx(HNObject handle, int value);

	private static native int FirFingerViewGetScaleUnits(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetScaleUnits(HNObject handle, int value);

	private static native int FirFingerViewGetHorzScanResolution(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetHorzScanResolution(HNObject handle, short value);

	private static native int FirFingerViewGetVertScanResolution(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetVertScanResolution(HNObject handle, short value);

	private static native int FirFingerViewGetHorzImageResolution(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetHorzImageResolution(HNObject handle, short value);

	private static native int FirFingerViewGetVertImageResolution(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetVertImageResolution(HNObject handle, short value);

	/**
	 * Pixel depth uses byte in both directions, unlike image quality.
	 */
	private static native int FirFingerViewGetPixelDepth(HNObject handle, ByteByReference rValue);

	private static native int FirFingerViewSetPixelDepth(HNObject handle, byte value);

	private static native int FirFingerViewGetImageCompressionAlgorithm(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetImageCompressionAlgorithm(HNObject handle, int value);

	private static native int FirFingerViewGetImageCompressionAlgorithmVendorId(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetImageCompressionAlgorithmVendorId(HNObject handle, short value);

	private static native int FirFingerViewGetImageCompressionAlgorithmId(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetImageCompressionAlgorithmId(HNObject handle, short value);

	private static native int FirFingerViewGetImpressionType(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetImpressionType(HNObject handle, int value);

	private static native int FirFingerViewGetHorzLineLength(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetHorzLineLength(HNObject handle, short value);

	private static native int FirFingerViewGetVertLineLength(HNObject handle, ShortByReference rValue);

	private static native int FirFingerViewSetVertLineLength(HNObject handle, short value);

	/**
	 * Image data is exchanged as an object handle. The getter's result becomes an NBuffer wrapper.
	 */
	private static native int FirFingerViewGetImageDataN(HNObject handle, HNObjectByReference rhValue);

	private static native int FirFingerViewSetImageDataN(HNObject handle, HNObject hValue);

	private static native int FirFingerViewGetQualityBlockCount(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewGetQualityBlockCapacity(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetQualityBlockCapacity(HNObject handle, int value);

	private static native int FirFingerViewGetQualityBlocks(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int FirFingerViewGetQualityBlock(HNObject handle, int index, BDIFQualityBlockData value);

	private static native int FirFingerViewSetQualityBlock(HNObject handle, int index, BDIFQualityBlockData value);

	private static native int FirFingerViewAddQualityBlock(HNObject handle, BDIFQualityBlockData value, IntByReference rIndex);

	private static native int FirFingerViewInsertQualityBlock(HNObject handle, int index, BDIFQualityBlockData value);

	private static native int FirFingerViewRemoveQualityBlockAt(HNObject handle, int index);

	private static native int FirFingerViewClearQualityBlocks(HNObject handle);

	private static native int FirFingerViewGetCertificationBlockCount(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewGetCertificationBlockCapacity(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetCertificationBlockCapacity(HNObject handle, int value);

	private static native int FirFingerViewGetCertificationBlocks(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int FirFingerViewGetCertificationBlock(HNObject handle, int index, BDIFCertificationBlockData value);

	private static native int FirFingerViewSetCertificationBlock(HNObject handle, int index, BDIFCertificationBlockData value);

	private static native int FirFingerViewAddCertificationBlock(HNObject handle, BDIFCertificationBlockData value,
			IntByReference rIndex);

	private static native int FirFingerViewInsertCertificationBlock(HNObject handle, int index, BDIFCertificationBlockData value);

	private static native int FirFingerViewRemoveCertificationBlockAt(HNObject handle, int index);

	private static native int FirFingerViewClearCertificationBlocks(HNObject handle);

	private static native int FirFingerViewGetSegmentationCount(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewGetSegmentationCapacity(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetSegmentationCapacity(HNObject handle, int value);

	private static native int FirFingerViewGetSegmentations(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int FirFingerViewGetSegmentation(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int FirFingerViewSetSegmentation(HNObject handle, int index, HNObject hValue);

	private static native int FirFingerViewRemoveSegmentationAt(HNObject handle, int index);

	private static native int FirFingerViewClearSegmentations(HNObject handle);

	/**
	 * Add and insert create the segmentation in native code and hand its handle back through
	 * rhValue, instead of taking one as input.
	 */
	private static native int FirFingerViewAddSegmentation(HNObject handle, HNObjectByReference rhValue);

	private static native int FirFingerViewInsertSegmentation(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int FirFingerViewGetAnnotationCount(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewGetAnnotationCapacity(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetAnnotationCapacity(HNObject handle, int value);

	private static native int FirFingerViewGetAnnotations(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int FirFingerViewGetAnnotation(HNObject handle, int index, BDIFFPAnnotationData value);

	private static native int FirFingerViewSetAnnotation(HNObject handle, int index, BDIFFPAnnotationData value);

	private static native int FirFingerViewAddAnnotation(HNObject handle, BDIFFPAnnotationData value, IntByReference rIndex);

	private static native int FirFingerViewInsertAnnotation(HNObject handle, int index, BDIFFPAnnotationData value);

	private static native int FirFingerViewRemoveAnnotationAt(HNObject handle, int index);

	private static native int FirFingerViewClearAnnotations(HNObject handle);

	private static native int FirFingerViewGetCommentCount(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewGetCommentCapacity(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetCommentCapacity(HNObject handle, int value);

	/**
	 * Comment get and set use different variants, Ex for reading and ExN for writing, and both
	 * work on HNString handles.
	 */
	private static native int FirFingerViewGetCommentEx(HNObject handle, int index, HNStringByReference rhValue);

	private static native int FirFingerViewSetCommentExN(HNObject handle, int index, HNString hValue);

	private static native int FirFingerViewAddComment(HNObject handle, HNString hValue, IntByReference rIndex);

	private static native int FirFingerViewInsertComment(HNObject handle, int index, HNString hValue);

	private static native int FirFingerViewRemoveCommentAt(HNObject handle, int index);

	private static native int FirFingerViewClearComments(HNObject handle);

	private static native int FirFingerViewRemoveCommentRange(HNObject handle, int index, int count);

	private static native int FirFingerViewGetVendorExtendedDataCount(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewGetVendorExtendedDataCapacity(HNObject handle, IntByReference rValue);

	private static native int FirFingerViewSetVendorExtendedDataCapacity(HNObject handle, int value);

	private static native int FirFingerViewGetVendorExtendedDatas(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int FirFingerViewGetVendorExtendedData(HNObject handle, int index, BDIFFPExtendedDataData value);

	private static native int FirFingerViewSetVendorExtendedData(HNObject handle, int index, BDIFFPExtendedDataData value);

	private static native int FirFingerViewAddVendorExtendedData(HNObject handle, BDIFFPExtendedDataData value, IntByReference rIndex);

	private static native int FirFingerViewInsertVendorExtendedData(HNObject handle, int index, BDIFFPExtendedDataData value);

	private static native int FirFingerViewRemoveVendorExtendedDataAt(HNObject handle, int index);

	private static native int FirFingerViewClearVendorExtendedData(HNObject handle);

	/**
	 * Returns the NType for this class's native type, looked up through the same native function
	 * the type-map callback uses.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A failing result throws here, before rhValue is read, so there is no handle to release
		// on that path.
		NResult.check(FirFingerViewTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue after fromHandle succeeds hands the reference to the NType wrapper.
			// If wrapping throws, the finally block unrefs the raw handle instead.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Private: instances come from the type-map factory in the static block. The collections are
	 * built after super() so the owner they receive already holds its handle.
	 */
	private FIRFingerView(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
		this.certificationBlocks = new CertificationBlockCollection(this);
		this.qualityBlocks = new QualityBlockCollection(this);
		this.segmentations = new SegmentationCollection(this);
		this.annotations = new AnnotationCollection(this);
		this.comments = new CommentCollection(this);
		this.vendorExtendedData = new VendorExtendedDataCollection(this);
	}

	public NImage toNImage() {
		// Flags 0 requests the default conversion.
		return toNImage(0);
	}

	/**
	 * Asks native code to build an image from this view, with flags forwarded unchanged, and
	 * returns the resulting NImage wrapper.
	 */
	public NImage toNImage(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewToNImage(getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same handoff as nativeTypeOf: the NImage owns the handle once hValue is nulled, and
			// an exception before that releases it in finally.
			NImage value = fromHandle(hValue, NImage.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setImage(NImage image) {
		// Flags 0 requests the default conversion.
		setImage(image, 0);
	}

	/**
	 * Passes the image's handle and flags to native code. No Java state in this wrapper changes.
	 */
	public void setImage(NImage image, int flags) {
		// Rejects null up front with the parameter name, instead of failing later inside
		// image.getHandle().
		if (image == null) {
			throw new NullPointerException("image");
		}
		NResult.check(FirFingerViewSetImage(getHandle(), flags, image.getHandle()));
	}

	/**
	 * Narrows the return type from the base class, so callers get the owning FIRecord without
	 * casting it themselves.
	 */
	@Override
	public final FIRecord getOwner() {
		// The owner is assumed to be a FIRecord. Any other owner makes this cast throw
		// ClassCastException.
		return (FIRecord) super.getOwner();
	}

	/**
	 * Reads the standard as an int code and maps it to an enum constant through BDIFStandard.get.
	 */
	public BDIFStandard getStandard() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetStandard(getHandle(), rValue));
		return BDIFStandard.get(rValue.getValue());
	}

	/**
	 * The 16-bit version value is handed to NVersion as is, without the masking the unsigned ID
	 * getters apply.
	 */
	public NVersion getVersion() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetVersion(getHandle(), rValue));
		return new NVersion(rValue.getValue());
	}

	/**
	 * Finger position is read as an int code and mapped through BDIFFPPosition.get. The other enum
	 * getters in this class follow the same two steps.
	 */
	public BDIFFPPosition getPosition() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetPosition(getHandle(), rValue));
		return BDIFFPPosition.get(rValue.getValue());
	}

	public void setPosition(BDIFFPPosition value) {
		// value.getValue() makes a null argument throw NullPointerException before any native
		// call. The same holds for every enum setter in this class.
		NResult.check(FirFingerViewSetPosition(getHandle(), value.getValue()));
	}

	public BDIFCaptureDateTime getCaptureDateAndTime() {
		// The data structure is closed in finally whether or not the native call fails. getObject
		// runs before close, so the result is taken while the structure is still open.
		BDIFCaptureDateTimeData value = new BDIFCaptureDateTimeData();
		try {
			NResult.check(FirFingerViewGetCaptureDateAndTime(getHandle(), value));
			// getObject builds the Java-side BDIFCaptureDateTime from the structure the native
			// call just filled.
			return value.getObject();
		} finally {
			value.close();
		}
	}

	public void setCaptureDateAndTime(BDIFCaptureDateTime value) {
		// v is closed even when setObject or the native call throws.
		BDIFCaptureDateTimeData v = new BDIFCaptureDateTimeData();
		try {
			// The Java value is written into the structure before the native call reads it, so
			// these two lines cannot swap.
			v.setObject(value);
			NResult.check(FirFingerViewSetCaptureDateAndTime(getHandle(), v));
		} finally {
			v.close();
		}
	}

	/**
	 * Capture device technology comes back as an int code, mapped through
	 * BDIFFPCaptureDeviceTechnology.get.
	 */
	public BDIFFPCaptureDeviceTechnology getCaptureDeviceTechnology() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetCaptureDeviceTechnology(getHandle(), rValue));
		return BDIFFPCaptureDeviceTechnology.get(rValue.getValue());
	}

	public void setCaptureDeviceTechnology(BDIFFPCaptureDeviceTechnology value) {
		NResult.check(FirFingerViewSetCaptureDeviceTechnology(getHandle(), value.getValue()));
	}

	public int getCaptureDeviceVendorId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetCaptureDeviceVendorId(getHandle(), rValue));
		// Java short is signed, so the unsigned 16-bit field is masked back to 0..65535. A stored
		// 0xFFFF arrives from ShortByReference as -1 and is returned as 65535.
		return rValue.getValue() & 0xFFFF;
	}

	public void setCaptureDeviceVendorId(int value) {
		// Only 0..65535 is accepted. The check must run before the cast, because (short) keeps
		// just the low 16 bits: 65536 would silently become 0 and -1 would store 65535.
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		// Values above 32767 turn negative as shorts, e.g. 40000 becomes -25536. The 16 bits are
		// unchanged, so the masking getter reads back 40000.
		NResult.check(FirFingerViewSetCaptureDeviceVendorId(getHandle(), (short) value));
	}

	/**
	 * Unsigned 16-bit field, 0..65535 in both directions; masking and range check work as for the
	 * vendor ID.
	 */
	public int getCaptureDeviceTypeId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetCaptureDeviceTypeId(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Same checks as setCaptureDeviceVendorId: 65535 passes and is sent as (short) -1, while 65536
	 * throws IllegalArgumentException before any native call.
	 */
	public void setCaptureDeviceTypeId(int value) {
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetCaptureDeviceTypeId(getHandle(), (short) value));
	}

	/**
	 * Read-only here: the view number has no setter in this class.
	 */
	public int getViewNumber() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetViewNumber(getHandle(), rValue));
		return rValue.getValue();
	}

	public byte getImageQuality() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FirFingerViewGetImageQuality(getHandle(), rValue));
		// Unlike the 16-bit fields, the byte is returned without masking, so a stored quality
		// above 127 reads negative. For example, 200 comes back as -56.
		return rValue.getValue();
	}

	public void setImageQuality(byte value) {
		// The byte is sign-extended to int, so (byte) 200 reaches the native setter as -56.
		NResult.check(FirFingerViewSetImageQualityEx(getHandle(), value));
	}

	/**
	 * Read as an int code like the position and mapped through BDIFScaleUnits.get.
	 */
	public BDIFScaleUnits getScaleUnits() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetScaleUnits(getHandle(), rValue));
		return BDIFScaleUnits.get(rValue.getValue());
	}

	public void setScaleUnits(BDIFScaleUnits value) {
		NResult.check(FirFingerViewSetScaleUnits(getHandle(), value.getValue()));
	}

	/**
	 * Unsigned 16-bit field, 0..65535; same masking and range check as the vendor ID.
	 */
	public int getHorzScanResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetHorzScanResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * The range check runs first, then the cast: 32768 becomes (short) -32768 on the way in and
	 * reads back as 32768 through the masking getter.
	 */
	public void setHorzScanResolution(int value) {
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetHorzScanResolution(getHandle(), (short) value));
	}

	/**
	 * Unsigned 16-bit field, 0..65535; same masking and range check as the vendor ID.
	 */
	public int getVertScanResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetVertScanResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * -5 fails the first check and 70000 the second, so neither value reaches the native setter.
	 */
	public void setVertScanResolution(int value) {
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetVertScanResolution(getHandle(), (short) value));
	}

	/**
	 * Unsigned 16-bit field, 0..65535; same masking and range check as the vendor ID.
	 */
	public int getHorzImageResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetHorzImageResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * Same range rule as the scan resolution setters, with 0 and 65535 as the accepted bounds.
	 */
	public void setHorzImageResolution(int value) {
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetHorzImageResolution(getHandle(), (short) value));
	}

	/**
	 * Unsigned 16-bit field, 0..65535; same masking and range check as the vendor ID.
	 */
	public int getVertImageResolution() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetVertImageResolution(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * A rejected value leaves the stored resolution untouched, since both checks run before the
	 * native call.
	 */
	public void setVertImageResolution(int value) {
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetVertImageResolution(getHandle(), (short) value));
	}

	public byte getPixelDepth() {
		ByteByReference rValue = new ByteByReference();
		NResult.check(FirFingerViewGetPixelDepth(getHandle(), rValue));
		// Returned as a signed byte like the image quality, so depths above 127 read negative.
		return rValue.getValue();
	}

	/**
	 * No range check here: the byte goes to native code as a byte, so (byte) 200 keeps its bit
	 * pattern 0xC8. setImageQuality instead widens its argument to int first.
	 */
	public void setPixelDepth(byte value) {
		NResult.check(FirFingerViewSetPixelDepth(getHandle(), value));
	}

	/**
	 * The compression algorithm is read as an int code and mapped through
	 * FIRImageCompressionAlgorithm.get.
	 */
	public FIRImageCompressionAlgorithm getImageCompressionAlgorithm() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetImageCompressionAlgorithm(getHandle(), rValue));
		return FIRImageCompressionAlgorithm.get(rValue.getValue());
	}

	public void setImageCompressionAlgorithm(FIRImageCompressionAlgorithm value) {
		NResult.check(FirFingerViewSetImageCompressionAlgorithm(getHandle(), value.getValue()));
	}

	/**
	 * Unsigned 16-bit field, 0..65535; same masking and range check as the vendor ID.
	 */
	public int getImageCompressionAlgorithmVendorId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetImageCompressionAlgorithmVendorId(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	public void setImageCompressionAlgorithmVendorId(int value) {
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetImageCompressionAlgorithmVendorId(getHandle(), (short) value));
	}

	/**
	 * Unsigned 16-bit field, 0..65535; same masking and range check as the vendor ID.
	 */
	public int getImageCompressionAlgorithmId() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetImageCompressionAlgorithmId(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	public void setImageCompressionAlgorithmId(int value) {
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetImageCompressionAlgorithmId(getHandle(), (short) value));
	}

	/**
	 * The impression type is read as an int code and mapped through BDIFFPImpressionType.get.
	 */
	public BDIFFPImpressionType getImpressionType() {
		IntByReference rValue = new IntByReference();
		NResult.check(FirFingerViewGetImpressionType(getHandle(), rValue));
		return BDIFFPImpressionType.get(rValue.getValue());
	}

	public void setImpressionType(BDIFFPImpressionType value) {
		NResult.check(FirFingerViewSetImpressionType(getHandle(), value.getValue()));
	}

	/**
	 * Unsigned 16-bit field, 0..65535; same masking and range check as the vendor ID.
	 */
	public int getHorzLineLength() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetHorzLineLength(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	/**
	 * The two line-length setters check their ranges independently. Nothing in this class ties the
	 * lengths to the size of the image data.
	 */
	public void setHorzLineLength(int value) {
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetHorzLineLength(getHandle(), (short) value));
	}

	/**
	 * Unsigned 16-bit field, 0..65535; same masking and range check as the vendor ID.
	 */
	public int getVertLineLength() {
		ShortByReference rValue = new ShortByReference();
		NResult.check(FirFingerViewGetVertLineLength(getHandle(), rValue));
		return rValue.getValue() & 0xFFFF;
	}

	public void setVertLineLength(int value) {
		if (value < 0)
			throw new IllegalArgumentException("value is less than zero");
		if (value > 0xFFFF)
			throw new IllegalArgumentException("value is greater than maximal allowed value");
		NResult.check(FirFingerViewSetVertLineLength(getHandle(), (short) value));
	}

	/**
	 * Returns the image data as an NBuffer wrapping the handle that native code writes into
	 * rhValue.
	 */
	public NBuffer getImageData() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(FirFingerViewGetImageDataN(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Same handoff: on success the NBuffer wrapper keeps the reference, and otherwise
			// finally unrefs it.
			NBuffer value = NObject.fromHandle(hValue, true, true, NBuffer.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Replaces the image data by passing the buffer's handle to native code. No Java state in this
	 * wrapper changes.
	 */
	public void setImageData(NBuffer value) {
		// Null is rejected with the parameter name before the handle is read.
		if (value == null) {
			throw new NullPointerException("value");
		}
		NResult.check(FirFingerViewSetImageDataN(getHandle(), value.getHandle()));
	}

	/**
	 * The collection getters return the instance built in the constructor, so repeated calls give
	 * the same object, and its operations are native calls on this view.
	 */
	public QualityBlockCollection getQualityBlocks() {
		return qualityBlocks;
	}

	public CertificationBlockCollection getCertificationBlocks() {
		return certificationBlocks;
	}

	@Deprecated
	public FIRFingerViewSegmentation.SegmentCollection getFingerSegments() {
		// Reaches only the segments of the first segmentation. With no segmentation present,
		// get(0) fails, and segments in later segmentations are not returned.
		return getSegmentations().get(0).getSegments();
	}

	/**
	 * getFingerSegments reads element 0 of this collection.
	 */
	public SegmentationCollection getSegmentations() {
		return segmentations;
	}

	public AnnotationCollection getAnnotations() {
		return annotations;
	}

	public CommentCollection getComments() {
		return comments;
	}

	public VendorExtendedDataCollection getVendorExtendedData() {
		return vendorExtendedData;
	}
}
