/*
 * Wraps a native virtual device handle so Java code can create a device, set its plugged-in flag,
 * options, device type, display name and current media format, and edit six lists attached to it.
 * Each property getter or setter makes one native call through JNA direct mapping and hands the
 * result code to NResult.check. Getters turn the returned int, boolean, string or object handle
 * into Java values. The six inner collection classes forward reads and edits to the device's
 * per-list native functions through the hooks of generic collection base classes. The static
 * initializer binds the native methods and registers the type before any of this can run.
 */
package com.pelnenor.devices.virtual;

import com.pelnenor.biometrics.NBiometricTypes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NEnumArray;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.media.NAudioFormat;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.util.NEnumCollection;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.StringCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

/**
 * Final, with one private and one public constructor, so instances come only from the no-argument
 * constructor or from the non-owning factory registered in the static block.
 */
public final class NVirtualDevice extends NObject {

	/**
	 * A live view of the device's string sources. Get, set, append with index, insert, remove at
	 * index, size and clear reach native functions. Bulk reads, capacity, range removal, removal
	 * by value and change callbacks throw UnsupportedOperationException.
	 */
	public final class SourceCollection extends StringCollection {

		/**
		 * Kept true because addWithOutIndexNative is the append hook with a native function behind
		 * it, whereas addNative(handle, value) below throws.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, HNStringByReference rhValue) {
			// The element comes back as a string handle through rhValue, not as a Java String.
			return NVirtualDeviceGetSource(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, StringArray values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNString hValue) {
			// Takes an HNString handle, so the base class must supply the value already converted
			// to a native string.
			return NVirtualDeviceSetSourceN(handle, index, hValue);
		}

		@Override
		protected int addNative(HNObject handle, HNString hValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			// Appends at the end and reports the position the element landed at through rIndex.
			return NVirtualDeviceAddSourceN(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNString hValue) {
			// Places the value at the given index, unlike the append hook above, which picks the
			// position itself.
			return NVirtualDeviceInsertSourceN(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNString hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Asks the native side each time, so the size reflects the current native list,
			// including edits made elsewhere on the same handle.
			return NVirtualDeviceGetSourceCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			// Removes by position only; removing by value has no native function and throws.
			return NVirtualDeviceRemoveSource(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NVirtualDeviceClearSources(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		SourceCollection(NVirtualDevice owner) {
			super(owner);
		}

	}

	/**
	 * Same shape as the source list but for NVideoFormat objects exchanged as object handles.
	 * Unlike the string and enum collections, it does not override supportsAddWithOutIndex.
	 */
	public final class VideoFormatCollection extends NObjectCollection<NVideoFormat> {

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			// The format arrives as an object handle in rhValue, which the base class turns into
			// an NVideoFormat.
			return NVirtualDeviceGetVideoFormat(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NVideoFormat> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			// Replaces the format at index with the object behind hValue.
			return NVirtualDeviceSetVideoFormat(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends and returns the new position through rIndex.
			return NVirtualDeviceAddVideoFormat(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			// Inserts at the given position rather than appending.
			return NVirtualDeviceInsertVideoFormat(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Size is read from native state on every call, not cached in Java.
			return NVirtualDeviceGetVideoFormatCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NVirtualDeviceRemoveVideoFormat(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			// Empties the native video format list in one call.
			return NVirtualDeviceClearVideoFormats(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		VideoFormatCollection(NVirtualDevice owner) {
			super(NVideoFormat.class, owner);
		}

	}

	/**
	 * Audio counterpart of the video format list, with the same backed and unsupported hooks,
	 * working on NAudioFormat handles.
	 */
	public final class AudioFormatCollection extends NObjectCollection<NAudioFormat> {

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NVirtualDeviceGetAudioFormat(handle, index, rhValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NAudioFormat> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			// Replaces the audio format at index with the object behind hValue.
			return NVirtualDeviceSetAudioFormat(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends and reports the new index through rIndex.
			return NVirtualDeviceAddAudioFormat(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			return NVirtualDeviceInsertAudioFormat(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Live count from the native list.
			return NVirtualDeviceGetAudioFormatCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NVirtualDeviceRemoveAudioFormat(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NVirtualDeviceClearAudioFormats(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		AudioFormatCollection(NVirtualDevice owner) {
			super(NAudioFormat.class, owner);
		}

	}

	/**
	 * Supported impression types, with enum values crossing the native boundary as plain ints.
	 * Unlike the object and string lists, getAllNative is backed here, so the whole list can be
	 * read in one call.
	 */
	public final class ImpressionTypeCollection extends NEnumCollection<NFImpressionType> {

		@Override
		protected boolean supportsAddWithOutIndex() {
			// True for the same reason as in the source list: only the append hook that reports an
			// index is backed, while addNative(handle, value) throws.
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, IntByReference rValue) {
			// One element comes back as its int code in rValue for the base class to map to
			// NFImpressionType.
			return NVirtualDeviceGetSupportedImpressionType(handle, index, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NEnumArray<NFImpressionType> values, int valuesLength) {
			// Fills the caller's NEnumArray with up to valuesLength entries in a single native
			// call instead of one call per index.
			return NVirtualDeviceGetSupportedImpressionTypes(handle, values, valuesLength);
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, int value) {
			// Writes the enum's int code at index.
			return NVirtualDeviceSetSupportedImpressionType(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			// Appends the int code and reports its index through rIndex.
			return NVirtualDeviceAddSupportedImpressionType(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, int value) {
			return NVirtualDeviceInsertSupportedImpressionType(handle, index, value);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Count comes from the native list each time.
			return NVirtualDeviceGetSupportedImpressionTypeCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NVirtualDeviceRemoveSupportedImpressionType(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			// Clears every supported impression type from the native list.
			return NVirtualDeviceClearSupportedImpressionTypes(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		ImpressionTypeCollection(NVirtualDevice owner) {
			super(NFImpressionType.class, owner);
		}

	}

	/**
	 * Supported finger positions, NFPosition values passed as ints. The hook set matches the
	 * impression type list, including the backed bulk read.
	 */
	public final class FingerPositionCollection extends NEnumCollection<NFPosition> {

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, IntByReference rValue) {
			// Reads one position code at index into rValue.
			return NVirtualDeviceGetSupportedFingerPosition(handle, index, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NEnumArray<NFPosition> values, int valuesLength) {
			// Bulk read of up to valuesLength positions into the supplied array.
			return NVirtualDeviceGetSupportedFingerPositions(handle, values, valuesLength);
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, int value) {
			return NVirtualDeviceSetSupportedFingerPosition(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			// Appends and reports the resulting index.
			return NVirtualDeviceAddSupportedFingerPosition(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, int value) {
			return NVirtualDeviceInsertSupportedFingerPosition(handle, index, value);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Live count of supported finger positions.
			return NVirtualDeviceGetSupportedFingerPositionCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NVirtualDeviceRemoveSupportedFingerPosition(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NVirtualDeviceClearSupportedFingerPositions(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		FingerPositionCollection(NVirtualDevice owner) {
			super(NFPosition.class, owner);
		}

	}

	/**
	 * Supported iris positions, NEPosition values passed as ints, with the same backed and
	 * unsupported hooks as the other two enum lists.
	 */
	public final class IrisPositionCollection extends NEnumCollection<NEPosition> {

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected int getNative(HNObject handle, int index, IntByReference rValue) {
			// Reads one iris position code at index.
			return NVirtualDeviceGetSupportedIrisPosition(handle, index, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NEnumArray<NEPosition> values, int valuesLength) {
			// Bulk read of up to valuesLength iris positions.
			return NVirtualDeviceGetSupportedIrisPositions(handle, values, valuesLength);
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, int value) {
			return NVirtualDeviceSetSupportedIrisPosition(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			// Appends and reports the new index through rIndex.
			return NVirtualDeviceAddSupportedIrisPosition(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, int value) {
			return NVirtualDeviceInsertSupportedIrisPosition(handle, index, value);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, int value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Live count of supported iris positions.
			return NVirtualDeviceGetSupportedIrisPositionCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NVirtualDeviceRemoveSupportedIrisPosition(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NVirtualDeviceClearSupportedIrisPositions(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		IrisPositionCollection(NVirtualDevice owner) {
			super(NEPosition.class, owner);
		}

	}

	/**
	 * Used only by the type-map registration in the static block, which reports this class's
	 * native type through it.
	 */
	private static native int NVirtualDeviceTypeOf(HNObjectByReference rhValue);

	/**
	 * Allocates a new native device and returns its handle through rhDevice; only create() calls
	 * it.
	 */
	private static native int NVirtualDeviceCreate(HNObjectByReference rhDevice);

	/**
	 * Device type travels as one int holding a set of flags, which is why the Java side uses an
	 * EnumSet.
	 */
	private static native int NVirtualDeviceGetDeviceType(HNObject handle, IntByReference rValue);

	private static native int NVirtualDeviceSetDeviceType(HNObject handle, int value);

	private static native int NVirtualDeviceGetDisplayName(HNObject handle, HNStringByReference rhValue);

	private static native int NVirtualDeviceSetDisplayName(HNObject handle, HNString hValue);

	/**
	 * Takes a boxed Boolean, so setPluggedIn's primitive argument is autoboxed at the call.
	 */
	private static native int NVirtualDeviceSetIsPluggedIn(HNObject handle, Boolean value);

	private static native int NVirtualDeviceGetIsPluggedIn(HNObject handle, BooleanByReference rValue);

	/**
	 * Options are likewise one int of flags converted to and from an EnumSet.
	 */
	private static native int NVirtualDeviceGetOptions(HNObject handle, IntByReference rValue);

	private static native int NVirtualDeviceSetOptions(HNObject handle, int value);

	/**
	 * The current format is exchanged as an object handle, which getCurrentFormat wraps and
	 * setCurrentFormat unwraps.
	 */
	private static native int NVirtualDeviceGetCurrentFormat(HNObject handle, HNObjectByReference rhValue);

	private static native int NVirtualDeviceSetCurrentFormat(HNObject handle, HNObject hValue);

	/**
	 * From here on, each list has a count, indexed get, add with index out-parameter, set, insert,
	 * remove and clear function that the matching inner collection's hooks call. The enum lists
	 * also have a bulk getter.
	 */
	private static native int NVirtualDeviceGetSupportedImpressionTypeCount(HNObject handle, IntByReference rValue);

	private static native int NVirtualDeviceGetSupportedImpressionType(HNObject handle, int index, IntByReference rValue);

	private static native int NVirtualDeviceGetSupportedImpressionTypes(HNObject handle, NEnumArray<NFImpressionType> values, int valuesLength);

	private static native int NVirtualDeviceAddSupportedImpressionType(HNObject handle, int value, IntByReference rIndex);

	private static native int NVirtualDeviceSetSupportedImpressionType(HNObject handle, int index, int value);

	private static native int NVirtualDeviceInsertSupportedImpressionType(HNObject handle, int index, int value);

	private static native int NVirtualDeviceClearSupportedImpressionTypes(HNObject handle);

	private static native int NVirtualDeviceRemoveSupportedImpressionType(HNObject handle, int index);

	private static native int NVirtualDeviceGetSupportedFingerPositionCount(HNObject handle, IntByReference rValue);

	private static native int NVirtualDeviceGetSupportedFingerPosition(HNObject handle, int index, IntByReference rValue);

	private static native int NVirtualDeviceGetSupportedFingerPositions(HNObject handle, NEnumArray<NFPosition> values, int valuesLength);

	private static native int NVirtualDeviceAddSupportedFingerPosition(HNObject handle, int value, IntByReference rIndex);

	private static native int NVirtualDeviceSetSupportedFingerPosition(HNObject handle, int index, int value);

	private static native int NVirtualDeviceInsertSupportedFingerPosition(HNObject handle, int index, int value);

	private static native int NVirtualDeviceRemoveSupportedFingerPosition(HNObject handle, int index);

	private static native int NVirtualDeviceClearSupportedFingerPositions(HNObject handle);

	private static native int NVirtualDeviceGetSupportedIrisPositionCount(HNObject handle, IntByReference rValue);

	private static native int NVirtualDeviceGetSupportedIrisPosition(HNObject handle, int index, IntByReference rValue);

	private static native int NVirtualDeviceGetSupportedIrisPositions(HNObject handle, NEnumArray<NEPosition> values, int valuesLength);

	private static native int NVirtualDeviceAddSupportedIrisPosition(HNObject handle, int value, IntByReference rIndex);

	private static native int NVirtualDeviceSetSupportedIrisPosition(HNObject handle, int index, int value);

	private static native int NVirtualDeviceRemoveSupportedIrisPosition(HNObject handle, int index);

	private static native int NVirtualDeviceInsertSupportedIrisPosition(HNObject handle, int index, int value);

	private static native int NVirtualDeviceClearSupportedIrisPositions(HNObject handle);

	/**
	 * Source setters and adders end in N and take HNString handles rather than Java strings.
	 */
	private static native int NVirtualDeviceGetSourceCount(HNObject handle, IntByReference rValue);

	private static native int NVirtualDeviceGetSource(HNObject handle, int index, HNStringByReference rhValue);

	private static native int NVirtualDeviceSetSourceN(HNObject handle, int index, HNString hValue);

	private static native int NVirtualDeviceAddSourceN(HNObject handle, HNString hValue, IntByReference rIndex);

	private static native int NVirtualDeviceInsertSourceN(HNObject handle, int index, HNString hValue);

	private static native int NVirtualDeviceRemoveSource(HNObject handle, int index);

	private static native int NVirtualDeviceClearSources(HNObject handle);

	/**
	 * Video and audio format functions take and return object handles.
	 */
	private static native int NVirtualDeviceGetVideoFormatCount(HNObject handle, IntByReference rValue);

	private static native int NVirtualDeviceGetVideoFormat(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NVirtualDeviceAddVideoFormat(HNObject handle, HNObject hValue,
			IntByReference rIndex);

	private static native int NVirtualDeviceSetVideoFormat(HNObject handle, int index, HNObject hValue);

	private static native int NVirtualDeviceInsertVideoFormat(HNObject handle, int index, HNObject hValue);

	private static native int NVirtualDeviceRemoveVideoFormat(HNObject handle, int index);

	private static native int NVirtualDeviceClearVideoFormats(HNObject handle);

	private static native int NVirtualDeviceGetAudioFormatCount(HNObject handle, IntByReference rValue);

	private static native int NVirtualDeviceGetAudioFormat(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NVirtualDeviceAddAudioFormat(HNObject handle, HNObject hValue, IntByReference rIndex);

	private static native int NVirtualDeviceSetAudioFormat(HNObject handle, int index, HNObject hValue);

	private static native int NVirtualDeviceInsertAudioFormat(HNObject handle, int index, HNObject hValue);

	private static native int NVirtualDeviceRemoveAudioFormat(HNObject handle, int index);

	private static native int NVirtualDeviceClearAudioFormats(HNObject handle);

	/**
	 * NResult.check throws on a failing result code, so a handle is returned only after creation
	 * succeeds and no half-built wrapper can follow.
	 */
	private static HNObject create() {
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(NVirtualDeviceCreate(rhObject));
		return rhObject.getValue();
	}

	/**
	 * Assigned only in the private constructor and never reassigned in this class, so the getters
	 * below always return the same view objects.
	 */
	private SourceCollection sources;
	private VideoFormatCollection videoFormats;
	private AudioFormatCollection audioFormats;
	private ImpressionTypeCollection impressionTypes;
	private IrisPositionCollection irisPositions;
	private FingerPositionCollection fingerPositions;

	/**
	 * Wraps an existing handle, then attaches the six collection views to it. ownsHandle decides
	 * whether this wrapper is responsible for releasing it.
	 */
	private NVirtualDevice(HNObject handle, boolean ownsHandle) {
		super(handle, ownsHandle);
		// Each view is given this device as owner, tying all six to the handle set by super. The
		// handle is in place before any view is built.
		sources = new SourceCollection(this);
		audioFormats = new AudioFormatCollection(this);
		videoFormats = new VideoFormatCollection(this);
		fingerPositions = new FingerPositionCollection(this);
		irisPositions = new IrisPositionCollection(this);
		impressionTypes = new ImpressionTypeCollection(this);
	}

	/**
	 * Creates a new native device that this wrapper owns.
	 */
	public NVirtualDevice() {
		// create() runs before the wrapper exists. ownsHandle is true here because the handle was
		// just made for this object, unlike the factory in the static block, which wraps existing
		// handles with false.
		this(create(), true);
	}

	public boolean isPluggedIn() {
		// The flag is returned through a by-reference out-parameter, and the native result code
		// decides whether it is read at all.
		BooleanByReference value = new BooleanByReference();
		NResult.check(NVirtualDeviceGetIsPluggedIn(getHandle(), value));
		return value.getValue();
	}

	public void setPluggedIn(boolean value) {
		// Any failing result code surfaces as an exception from NResult.check instead of being
		// ignored.
		NResult.check(NVirtualDeviceSetIsPluggedIn(getHandle(), value));
	}

	public EnumSet<NVirtualDeviceOption> getOptions() {
		IntByReference pValue = new IntByReference();
		// The native int is checked first and only then turned into an EnumSet by
		// NVirtualDeviceOption.getSet.
		NResult.check(NVirtualDeviceGetOptions(getHandle(), pValue));
		return NVirtualDeviceOption.getSet(pValue.getValue());
	}

	public void setOptions(EnumSet<NVirtualDeviceOption> value) {
		// NTypes.getValue folds the set back into the single int the native setter expects.
		NResult.check(NVirtualDeviceSetOptions(getHandle(), NTypes.getValue(value)));
	}

	public NMediaFormat getCurrentFormat() {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The handle returned here must either be taken over by a wrapper or released, which the
		// try block arranges.
		NResult.check(NVirtualDeviceGetCurrentFormat(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// fromHandle picks the wrapper for the handle; NMediaFormat.class is the type the
			// result must have.
			NMediaFormat value = fromHandle(hValue, NMediaFormat.class);
			// Clearing the local marks the handle as handed to the wrapper, so the finally below
			// passes null to unref instead of the handle.
			hValue = null;
			return value;
		} finally {
			// Reached with the live handle only if fromHandle threw, so a handle that never got a
			// wrapper is passed to unref.
			unref(hValue);
		}
	}

	public void setCurrentFormat(NMediaFormat value) {
		// toHandle supplies the format's native handle for the call; the native side receives only
		// that handle.
		NResult.check(NVirtualDeviceSetCurrentFormat(getHandle(), toHandle(value)));
	}

	public EnumSet<NDeviceType> getDeviceType() {
		IntByReference rValue = new IntByReference();
		// Same out-parameter pattern as options, but the int is decoded with NDeviceType.getSet.
		NResult.check(NVirtualDeviceGetDeviceType(getHandle(), rValue));
		return NDeviceType.getSet(rValue.getValue());
	}

	public void setDeviceType(EnumSet<NDeviceType> value) {
		// The set of device types is folded into one int for the native setter.
		NResult.check(NVirtualDeviceSetDeviceType(getHandle(), NTypes.getValue(value)));
	}

	public String getDisplayName() {
		HNStringByReference phValue = new HNStringByReference();
		// The native string handle arrives through phValue, and toString on the reference yields
		// the Java String.
		NResult.check(NVirtualDeviceGetDisplayName(getHandle(), phValue));
		return phValue.toString();
	}

	public void setDisplayName(String value) {
		// The Java string is wrapped into a native string handle for the call.
		NStringWrapper wrapper = new NStringWrapper(value);
		try {
			NResult.check(NVirtualDeviceSetDisplayName(getHandle(), wrapper.getHandle()));
		} finally {
			// Disposed in finally so the temporary native string is released whether or not
			// NResult.check throws.
			wrapper.dispose();
		}
	}

	public SourceCollection getSources() {
		// Returns the live view; edits made through it change the native device directly.
		return sources;
	}

	public VideoFormatCollection getVideoFormats() {
		// Same instance on every call, backed by the native video format list.
		return videoFormats;
	}

	public AudioFormatCollection getAudioFormats() {
		// Same instance on every call, backed by the native audio format list.
		return audioFormats;
	}

	public FingerPositionCollection getSupportedFingerPositions() {
		// Live view of supported finger positions.
		return fingerPositions;
	}

	public IrisPositionCollection getSupportedIrisPositions() {
		// Live view of supported iris positions.
		return irisPositions;
	}

	public ImpressionTypeCollection getSupportedImpressionTypes() {
		// Live view of supported impression types.
		return impressionTypes;
	}

	static {
		// Everything below must succeed before any constructor or native method of this class can
		// be used.
		try {
			// JNA direct mapping binds each static native method above to the library function of
			// the same name.
			Native.register(NVirtualDevice.class, NdmVirtual.NATIVE_LIBRARY);
			// Registers how to ask the native side for this type and how to wrap a handle of it,
			// along with the related classes passed at the end.
			NTypeMap.add(new NCore.NativeTypeOf() {
				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NVirtualDeviceTypeOf(rhValue);
				}
			}, NVirtualDevice.class, new FromHandle() {
				@Override
				public NObject fromHandle(HNObject handle) {
					// Wraps a handle obtained elsewhere with ownsHandle false, so this wrapper is
					// not made responsible for releasing it.
					return new NVirtualDevice(handle, false);
				}
			}, NDeviceType.class, NVirtualDeviceOption.class, NMediaFormat.class, NBiometricTypes.class);
		} catch (Throwable th) {
			// Any failure during binding or registration becomes ExceptionInInitializerError, so
			// the class fails to load instead of running unbound.
			throw new ExceptionInInitializerError(th);
		}
	}

}
