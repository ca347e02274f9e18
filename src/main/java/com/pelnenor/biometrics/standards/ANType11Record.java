/*
 * Wraps a native audio record handle in Java accessors. Each getter or setter moves one value into
 * or out of a JNA structure or reference, calls a directly mapped native function on getHandle(),
 * and passes the returned status to NResult.check before reading any output. Single-valued parts
 * use *Data structures plus a has-value flag, so an absent part comes back as null and a null
 * argument goes to native code as a null structure. Repeated parts are exposed through ten nested
 * NStructureCollection subclasses, one instance each per record, each routing its operations to
 * its own group of native functions. The static initializer binds the native methods and registers
 * the type, and it must run before any of this works.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANAcquisitionSourceData;
import com.pelnenor.biometrics.standards.jna.ANAudioInformationData;
import com.pelnenor.biometrics.standards.jna.ANAudioRecordingDeviceData;
import com.pelnenor.biometrics.standards.jna.ANCodecData;
import com.pelnenor.biometrics.standards.jna.ANContainerData;
import com.pelnenor.biometrics.standards.jna.ANContentDiaryInformationData;
import com.pelnenor.biometrics.standards.jna.ANContentInformationData;
import com.pelnenor.biometrics.standards.jna.ANDiaryInformationData;
import com.pelnenor.biometrics.standards.jna.ANPhysicalMediaObjectData;
import com.pelnenor.biometrics.standards.jna.ANRecordingDurationData;
import com.pelnenor.biometrics.standards.jna.ANSegmentChannelData;
import com.pelnenor.biometrics.standards.jna.ANSegmentContentDescriptionData;
import com.pelnenor.biometrics.standards.jna.ANSegmentGeographicLocationData;
import com.pelnenor.biometrics.standards.jna.ANSegmentProcessingPriorityData;
import com.pelnenor.biometrics.standards.jna.ANSegmentQualityBlockData;
import com.pelnenor.biometrics.standards.jna.ANSegmentSpeakerCharacteristicsData;
import com.pelnenor.biometrics.standards.jna.ANSourceOrganizationData;
import com.pelnenor.biometrics.standards.jna.ANVoiceRecordingContentData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.Date;

/**
 * Final subclass of ANASCIIBinaryRecord. All state beyond the inherited handle lives in native
 * memory. The only Java-side fields are the ten collection views created during construction.
 */
public final class ANType11Record extends ANASCIIBinaryRecord {

	/**
	 * Public field-number constants for this record type. Nothing in this class reads them;
	 * callers use them to address fields by number through the inherited record API.
	 */
	public static final int FIELD_AOD = 3;
	public static final int FIELD_VRSO = 5;
	public static final int FIELD_VRC = 6;
	public static final int FIELD_AREC = 7;
	public static final int FIELD_AQS = 8;
	public static final int FIELD_RCD = 9;
	public static final int FIELD_VRD = 10;
	public static final int FIELD_TRD = 11;
	public static final int FIELD_PMO = 12;
	public static final int FIELD_CONT = 13;
	public static final int FIELD_CDC = 14;
	public static final int FIELD_RED = 21;
	public static final int FIELD_RDD = 22;
	public static final int FIELD_DIS = 23;
	public static final int FIELD_DCD = 24;
	public static final int FIELD_VOC = 25;
	public static final int FIELD_VCD = 26;
	public static final int FIELD_OCON = 27;
	public static final int FIELD_OCD = 28;
	public static final int FIELD_SGEO = 32;
	public static final int FIELD_SQV = 33;
	public static final int FIELD_VCI = 34;
	public static final int FIELD_PPY = 35;
	public static final int FIELD_VSCD = 36;
	public static final int FIELD_SCC = 37;
	public static final int FIELD_SCH = 38;
	public static final int FIELD_COM = 51;

	/**
	 * Length bounds for the source organization parts, published for callers. No code in this
	 * class compares a value against them before passing it to native code.
	 */
	public static final int MAX_SOURCE_ORGANIZATION_NAME_LENGTH = 400;
	public static final int MAX_SOURCE_ORGANIZATION_CONTACT_LENGTH = 200;
	public static final int MIN_SOURCE_ORGANIZATION_COUNTRY_CODE_LENGTH = 2;
	public static final int MAX_SOURCE_ORGANIZATION_COUNTRY_CODE_LENGTH = 3;

	/**
	 * These bounds exceed Integer.MAX_VALUE (2147483647). For example, 99999999999 needs 37 bits,
	 * so they are declared long, matching the long-based duration values carried by
	 * ANRecordingDurationData.
	 */
	public static final long MAX_RECORDING_DURATION_TIME = 99999999999L;
	public static final long MAX_RECORDING_DURATION_COMPRESSED_BYTES = 99999999999999L;
	public static final long MAX_RECORDING_DURATION_SAMPLE_BYTES = 99999999999999L;

	/**
	 * Physical media limits are character counts, given as int. No setter here enforces them.
	 */
	public static final int MAX_PHYSICAL_MEDIA_DESCRIPTION_LENGTH = 300;
	public static final int MAX_PHYSICAL_MEDIA_RECORDING_SPEED_LENGTH = 9;

	/**
	 * External reference length limit for the container part, exposed for validation by callers.
	 */
	public static final int MAX_CONTAINER_EXTERNAL_REFERENCE_LENGTH = 80;

	/**
	 * Codec limits. The sampling-rate bound of 100000000 still fits in an int, so the type stays
	 * int, unlike the duration limits above.
	 */
	public static final int MAX_CODEC_SAMPLING_RATE_NUMBER = 100000000;
	public static final int MAX_CODEC_BIT_DEPTH = 1024;
	public static final int MAX_CODEC_NUMERIC_FORMAT_LENGTH = 5;
	public static final int MAX_CODEC_EXTERNAL_REFERENCE_LENGTH = 80;

	/**
	 * Record-wide limits. The per-collection counts cap how many entries the matching nested
	 * collection may hold; those counts are whatever the native size call reports.
	 */
	public static final int MAX_AUTHORITY_ORGANIZATION_LENGTH = 300;
	public static final int MAX_TRACK_AND_CHANNEL_COUNT = 9999;
	public static final int MAX_SEGMENT_COUNT = 600000;
	public static final int MAX_SEGMENT_IDENTIFIER = 600000;
	public static final int MAX_REDACTION_DIARY_COUNT = 600000;
	public static final int MAX_DISCONTINUITY_DIARY_COUNT = 600000;
	public static final int MAX_VOCAL_CONTENT_DIARY_COUNT = 600000;
	public static final int MAX_OTHER_CONTENT_DIARY_COUNT = 600000;
	public static final int MAX_SEGMENT_GEOGRAPHIC_LOCATION_COUNT = 600000;
	/**
	 * Quality blocks and processing priorities allow at most 9 entries each, far fewer than the
	 * 600000 allowed for the other segment lists. The priority value itself also tops out at 9.
	 */
	public static final int MAX_SEGMENT_QUALITY_BLOCK_COUNT = 9;
	public static final int MAX_SEGMENT_PROCESSING_PRIORITY_COUNT = 9;
	public static final int MAX_SEGMENT_PROCESSING_PRIORITY = 9;
	public static final int MAX_SEGMENT_CONTENT_DESCRIPTION_COUNT = 600000;
	public static final int MAX_SEGMENT_SPEAKER_CHARACTERISTICS_COUNT = 600000;
	public static final int MAX_SEGMENT_CHANNEL_COUNT = 600000;

	/**
	 * Text length limits for diary time-source descriptions and for the geographic cell tower
	 * text.
	 */
	public static final int MAX_CONTENT_DIARY_TIME_SOURCE_DESCRIPTION_LENGTH = 300;
	public static final int MAX_S_GEO_CELL_PHONE_TOWER_LENGTH = 100;

	/**
	 * Language code and speaker-characteristics scale limits. Each is a plain upper bound; their
	 * lower bounds are not declared here.
	 */
	public static final int MAX_LANGUAGE_CODE_LENGTH = 3;
	public static final int MAX_SEGMENT_CONTENT_PHONETIC_TRANSCRIPT_CONVENTION_LENGTH = 100;
	public static final int MAX_SPEAKER_CHARACTERISTICS_SPEAKER_COUNT = 9999;
	public static final int MAX_SPEAKER_CHARACTERISTICS_IMPAIRMENT_LEVEL = 5;
	public static final int MAX_SPEAKER_LANGUAGE_PROFICIENCY_SCALE = 9;
	public static final int MAX_SPEAKER_CHARACTERISTICS_INTELLIGIBILITY_SCALE = 9;
	public static final int MAX_SPEAKER_CHARACTERISTICS_FAMILIARITY_DEGREE = 5;
	public static final int MAX_SPEAKER_CHARACTERISTICS_VOCAL_EFFORT_SCALE = 5;
	/**
	 * Upper bound for the transducer distance of a segment channel entry.
	 */
	public static final int MAX_SEGMENT_CHANNEL_TRANSDUCER_DISTANCE = 99999;

	/**
	 * Live list of redaction diary entries stored in the owning record's native memory. Reads fill
	 * an ANDiaryInformationData structure through the native getter. Writes pass such a structure
	 * to set, insert or add-with-index. Bulk reads, capacity control, range removal and change
	 * notification throw UnsupportedOperationException, so only per-element operations are usable.
	 */
	public static final class RedactionDiaryCollection extends NStructureCollection<ANDiaryInformation, ANDiaryInformationData> {

		/**
		 * Gives the base class both the Java value type and its JNA structure type, plus the owner
		 * whose handle each native call receives.
		 */
		protected RedactionDiaryCollection(ANType11Record owner) {
			super(ANDiaryInformation.class, ANDiaryInformationData.class, owner);
		}

		/**
		 * Native code copies the entry at index into the caller-supplied structure. The base class
		 * turns that structure into an ANDiaryInformation.
		 */
		@Override
		protected int getNative(HNObject handle, int index, ANDiaryInformationData value) {
			return ANType11RecordGetRedactionDiary(handle, index, value);
		}

		/**
		 * Bulk retrieval is not offered by the native layer for this list. Any base-class path
		 * that needs it throws here instead.
		 */
		protected int getAllNative(HNObject handle, NStructureArray<ANDiaryInformation, ANDiaryInformationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Overwrites the entry at index in place; the list length does not change.
		 */
		@Override
		protected int setNative(HNObject handle, int index, ANDiaryInformationData value) {
			return ANType11RecordSetRedactionDiary(handle, index, value);
		}

		/**
		 * The plain append variant is not mapped. Appends go through addWithOutIndexNative below,
		 * which supportsAddWithOutIndex advertises.
		 */
		@Override
		protected int addNative(HNObject handle, ANDiaryInformationData value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appends at the end. The native function writes the position the new entry received into
		 * rIndex.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, ANDiaryInformationData value, IntByReference rIndex) {
			return ANType11RecordAddRedactionDiary(handle, value, rIndex);
		}

		/**
		 * Inserts before index, shifting later entries up by one. For example, inserting at 0 into
		 * a two-entry list leaves the old entries at 1 and 2.
		 */
		@Override
		protected int addNative(HNObject handle, int index, ANDiaryInformationData value) {
			return ANType11RecordInsertRedactionDiary(handle, index, value);
		}

		/**
		 * Empties the redaction diary list in native memory with one call.
		 */
		protected int clearNative(HNObject handle) {
			return ANType11RecordClearRedactionDiaries(handle);
		}

		/**
		 * Capacity is managed natively and cannot be read from Java for this list.
		 */
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Reports the current entry count through rValue, read after the status code is checked.
		 */
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType11RecordGetRedactionDiaryCount(handle, rValue);
		}

		/**
		 * Removes one entry; later entries move down by one index.
		 */
		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveRedactionDiaryAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Returning true selects the append path that reports the new index, matching the fact
		 * that only addWithOutIndexNative is mapped.
		 */
		protected boolean supportsAddWithOutIndex() {
			return true;
		}
		
		/**
		 * Builds an ANDiaryInformation from loose values, wrapping trackChannelList with
		 * NArray.fromArray, then appends it. For example, add(3, new short[]{1, 2}, 0L, 500L, "x")
		 * appends one entry for segment 3 listing tracks 1 and 2. The boolean comes from the base
		 * add.
		 */
		public boolean add(int segmentIdentifier, short[] trackChannelList, long relativeStartTime, long relativeEndTime, String comment) {
			return add(new ANDiaryInformation(segmentIdentifier, NArray.fromArray(trackChannelList), relativeStartTime, relativeEndTime, comment));
		}

		/**
		 * Same construction as above, but inserted before index through the insert native function
		 * rather than appended.
		 */
		public void add(int index, int segmentIdentifier, short[] trackChannelList, long relativeStartTime, long relativeEndTime, String comment) {
			add(index, new ANDiaryInformation(segmentIdentifier, NArray.fromArray(trackChannelList), relativeStartTime, relativeEndTime, comment));
		}
	}

	/**
	 * Discontinuity diary list. It has the same shape and element type as the redaction list but
	 * routes to the discontinuity native functions, so the two lists are stored separately in the
	 * record.
	 */
	public static final class DiscontinuityDiaryCollection extends NStructureCollection<ANDiaryInformation, ANDiaryInformationData> {

		protected DiscontinuityDiaryCollection(ANType11Record owner) {
			super(ANDiaryInformation.class, ANDiaryInformationData.class, owner);
		}

		/**
		 * Copies the discontinuity entry at index into the supplied structure.
		 */
		@Override
		protected int getNative(HNObject handle, int index, ANDiaryInformationData value) {
			return ANType11RecordGetDiscontinuityDiary(handle, index, value);
		}

		protected int getAllNative(HNObject handle, NStructureArray<ANDiaryInformation, ANDiaryInformationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Replaces the discontinuity entry at index.
		 */
		@Override
		protected int setNative(HNObject handle, int index, ANDiaryInformationData value) {
			return ANType11RecordSetDiscontinuityDiary(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANDiaryInformationData value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appends and reports the new entry's index through rIndex.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, ANDiaryInformationData value, IntByReference rIndex) {
			return ANType11RecordAddDiscontinuityDiary(handle, value, rIndex);
		}

		/**
		 * Inserts before index.
		 */
		@Override
		protected int addNative(HNObject handle, int index, ANDiaryInformationData value) {
			return ANType11RecordInsertDiscontinuityDiary(handle, index, value);
		}

		/**
		 * Removes every discontinuity entry in one native call.
		 */
		protected int clearNative(HNObject handle) {
			return ANType11RecordClearDiscontinuityDiaries(handle);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Count of discontinuity entries.
		 */
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType11RecordGetDiscontinuityDiaryCount(handle, rValue);
		}

		/**
		 * Removes the entry at index.
		 */
		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveDiscontinuityDiaryAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		protected boolean supportsAddWithOutIndex() {
			return true;
		}
		
		/**
		 * Convenience append. It wraps the short array as an NArray and constructs an
		 * ANDiaryInformation before delegating to the base add.
		 */
		public boolean add(int segmentIdentifier, short[] trackChannelList, long relativeStartTime, long relativeEndTime, String comment) {
			return add(new ANDiaryInformation(segmentIdentifier, NArray.fromArray(trackChannelList), relativeStartTime, relativeEndTime, comment));
		}

		/**
		 * Convenience insert at index, using the same construction as the append overload.
		 */
		public void add(int index, int segmentIdentifier, short[] trackChannelList, long relativeStartTime, long relativeEndTime, String comment) {
			add(index, new ANDiaryInformation(segmentIdentifier, NArray.fromArray(trackChannelList), relativeStartTime, relativeEndTime, comment));
		}
	}

	/**
	 * Vocal content diary list with ANContentDiaryInformation elements. Unlike the two diary lists
	 * above, it has no loose-value add overloads, so callers construct the element themselves.
	 */
	public static final class VocalContentDiaryCollection extends NStructureCollection<ANContentDiaryInformation, ANContentDiaryInformationData> {

		protected VocalContentDiaryCollection(ANType11Record owner) {
			super(ANContentDiaryInformation.class, ANContentDiaryInformationData.class, owner);
		}

		/**
		 * Fills an ANContentDiaryInformationData from the vocal content entry at index.
		 */
		@Override
		protected int getNative(HNObject handle, int index, ANContentDiaryInformationData value) {
			return ANType11RecordGetVocalContentDiary(handle, index, value);
		}

		protected int getAllNative(HNObject handle, NStructureArray<ANContentDiaryInformation, ANContentDiaryInformationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Overwrites the vocal content entry at index.
		 */
		@Override
		protected int setNative(HNObject handle, int index, ANContentDiaryInformationData value) {
			return ANType11RecordSetVocalContentDiary(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANContentDiaryInformationData value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appends a vocal content entry and receives its index back.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, ANContentDiaryInformationData value, IntByReference rIndex) {
			return ANType11RecordAddVocalContentDiary(handle, value, rIndex);
		}

		/**
		 * Inserts a vocal content entry before index.
		 */
		@Override
		protected int addNative(HNObject handle, int index, ANContentDiaryInformationData value) {
			return ANType11RecordInsertVocalContentDiary(handle, index, value);
		}

		/**
		 * Clears all vocal content entries.
		 */
		protected int clearNative(HNObject handle) {
			return ANType11RecordClearVocalContentDiaries(handle);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Number of vocal content entries.
		 */
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType11RecordGetVocalContentDiaryCount(handle, rValue);
		}

		/**
		 * Removes one vocal content entry.
		 */
		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveVocalContentDiaryAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		protected boolean supportsAddWithOutIndex() {
			return true;
		}
	}

	/**
	 * Other-content diary list. It uses the same element and structure types as the vocal content
	 * list but a separate set of native functions, so entries added here never appear in the vocal
	 * list.
	 */
	public static final class OtherContentDiaryCollection extends NStructureCollection<ANContentDiaryInformation, ANContentDiaryInformationData> {

		protected OtherContentDiaryCollection(ANType11Record owner) {
			super(ANContentDiaryInformation.class, ANContentDiaryInformationData.class, owner);
		}

		/**
		 * Reads the other-content entry at index into the structure.
		 */
		@Override
		protected int getNative(HNObject handle, int index, ANContentDiaryInformationData value) {
			return ANType11RecordGetOtherContentDiary(handle, index, value);
		}

		protected int getAllNative(HNObject handle, NStructureArray<ANContentDiaryInformation, ANContentDiaryInformationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Replaces the other-content entry at index.
		 */
		@Override
		protected int setNative(HNObject handle, int index, ANContentDiaryInformationData value) {
			return ANType11RecordSetOtherContentDiary(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANContentDiaryInformationData value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appends an other-content entry; rIndex receives its position.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, ANContentDiaryInformationData value, IntByReference rIndex) {
			return ANType11RecordAddOtherContentDiary(handle, value, rIndex);
		}

		/**
		 * Inserts an other-content entry before index.
		 */
		@Override
		protected int addNative(HNObject handle, int index, ANContentDiaryInformationData value) {
			return ANType11RecordInsertOtherContentDiary(handle, index, value);
		}

		/**
		 * Removes all other-content entries.
		 */
		protected int clearNative(HNObject handle) {
			return ANType11RecordClearOtherContentDiaries(handle);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Count of other-content entries.
		 */
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType11RecordGetOtherContentDiaryCount(handle, rValue);
		}

		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveOtherContentDiaryAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		protected boolean supportsAddWithOutIndex() {
			return true;
		}
	}

	/**
	 * Per-segment geographic location list. Each element is carried across the native boundary as
	 * ANSegmentGeographicLocationData.
	 */
	public static final class SegmentGeographicLocationCollection extends NStructureCollection<ANSegmentGeographicLocation, ANSegmentGeographicLocationData> {

		protected SegmentGeographicLocationCollection(ANType11Record owner) {
			super(ANSegmentGeographicLocation.class, ANSegmentGeographicLocationData.class, owner);
		}

		/**
		 * Reads the location entry at index.
		 */
		@Override
		protected int getNative(HNObject handle, int index, ANSegmentGeographicLocationData value) {
			return ANType11RecordGetSegmentGeographicLocation(handle, index, value);
		}

		protected int getAllNative(HNObject handle, NStructureArray<ANSegmentGeographicLocation, ANSegmentGeographicLocationData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Overwrites the location entry at index.
		 */
		@Override
		protected int setNative(HNObject handle, int index, ANSegmentGeographicLocationData value) {
			return ANType11RecordSetSegmentGeographicLocation(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentGeographicLocationData value) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appends a location entry and reports its index.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentGeographicLocationData value, IntByReference rIndex) {
			return ANType11RecordAddSegmentGeographicLocation(handle, value, rIndex);
		}

		/**
		 * Inserts a location entry before index.
		 */
		@Override
		protected int addNative(HNObject handle, int index, ANSegmentGeographicLocationData value) {
			return ANType11RecordInsertSegmentGeographicLocation(handle, index, value);
		}

		/**
		 * Clears every location entry.
		 */
		protected int clearNative(HNObject handle) {
			return ANType11RecordClearSegmentGeographicLocations(handle);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Current location entry count; MAX_SEGMENT_GEOGRAPHIC_LOCATION_COUNT is the published
		 * ceiling.
		 */
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType11RecordGetSegmentGeographicLocationCount(handle, rValue);
		}

		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveSegmentGeographicLocationAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		protected boolean supportsAddWithOutIndex() {
			return true;
		}
	}

	/**
	 * Segment quality block list, whose published ceiling is MAX_SEGMENT_QUALITY_BLOCK_COUNT,
	 * which is 9.
	 */
	public static final class SegmentQualityBlockCollection extends NStructureCollection<ANSegmentQualityBlock, ANSegmentQualityBlockData> {

		protected SegmentQualityBlockCollection(ANType11Record owner) {
			super(ANSegmentQualityBlock.class, ANSegmentQualityBlockData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSegmentQualityBlockData value) {
			// Copies the quality block at index into the structure.
			return ANType11RecordGetSegmentQualityBlock(handle, index, value);
		}

		protected int getAllNative(HNObject handle, NStructureArray<ANSegmentQualityBlock, ANSegmentQualityBlockData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSegmentQualityBlockData value) {
			// Replaces the quality block at index.
			return ANType11RecordSetSegmentQualityBlock(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentQualityBlockData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentQualityBlockData value, IntByReference rIndex) {
			// Appends a quality block and reports its index.
			return ANType11RecordAddSegmentQualityBlock(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSegmentQualityBlockData value) {
			// Inserts a quality block before index.
			return ANType11RecordInsertSegmentQualityBlock(handle, index, value);
		}

		protected int clearNative(HNObject handle) {
			// Removes all quality blocks.
			return ANType11RecordClearSegmentQualityBlocks(handle);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Number of quality blocks currently stored.
			return ANType11RecordGetSegmentQualityBlockCount(handle, rValue);
		}

		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveSegmentQualityBlockAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		protected boolean supportsAddWithOutIndex() {
			return true;
		}
	}

	/**
	 * Segment processing priority list. Both the entry count and the priority value are bounded by
	 * 9 through the constants above.
	 */
	public static final class SegmentProcessingPriorityCollection extends NStructureCollection<ANSegmentProcessingPriority, ANSegmentProcessingPriorityData> {

		protected SegmentProcessingPriorityCollection(ANType11Record owner) {
			super(ANSegmentProcessingPriority.class, ANSegmentProcessingPriorityData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSegmentProcessingPriorityData value) {
			// Reads the priority entry at index.
			return ANType11RecordGetSegmentProcessingPriority(handle, index, value);
		}

		protected int getAllNative(HNObject handle, NStructureArray<ANSegmentProcessingPriority, ANSegmentProcessingPriorityData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSegmentProcessingPriorityData value) {
			// Replaces the priority entry at index.
			return ANType11RecordSetSegmentProcessingPriority(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentProcessingPriorityData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentProcessingPriorityData value, IntByReference rIndex) {
			// Appends a priority entry and reports its index.
			return ANType11RecordAddSegmentProcessingPriority(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSegmentProcessingPriorityData value) {
			// Inserts a priority entry before index.
			return ANType11RecordInsertSegmentProcessingPriority(handle, index, value);
		}

		protected int clearNative(HNObject handle) {
			// Removes all priority entries.
			return ANType11RecordClearSegmentProcessingPriorities(handle);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Number of priority entries.
			return ANType11RecordGetSegmentProcessingPriorityCount(handle, rValue);
		}

		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveSegmentProcessingPriorityAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		protected boolean supportsAddWithOutIndex() {
			return true;
		}
	}

	/**
	 * Segment content description list, mapped to the content description native functions.
	 */
	public static final class SegmentContentDescriptionCollection extends NStructureCollection<ANSegmentContentDescription, ANSegmentContentDescriptionData> {

		protected SegmentContentDescriptionCollection(ANType11Record owner) {
			super(ANSegmentContentDescription.class, ANSegmentContentDescriptionData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSegmentContentDescriptionData value) {
			// Reads the content description at index.
			return ANType11RecordGetSegmentContentDescription(handle, index, value);
		}

		protected int getAllNative(HNObject handle, NStructureArray<ANSegmentContentDescription, ANSegmentContentDescriptionData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSegmentContentDescriptionData value) {
			// Replaces the content description at index.
			return ANType11RecordSetSegmentContentDescription(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentContentDescriptionData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentContentDescriptionData value, IntByReference rIndex) {
			// Appends a content description and reports its index.
			return ANType11RecordAddSegmentContentDescription(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSegmentContentDescriptionData value) {
			// Inserts a content description before index.
			return ANType11RecordInsertSegmentContentDescription(handle, index, value);
		}

		protected int clearNative(HNObject handle) {
			// Removes all content descriptions.
			return ANType11RecordClearSegmentContentDescriptions(handle);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Number of content descriptions.
			return ANType11RecordGetSegmentContentDescriptionCount(handle, rValue);
		}

		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveSegmentContentDescriptionAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		protected boolean supportsAddWithOutIndex() {
			return true;
		}
	}

	/**
	 * Segment speaker characteristics list. Its clear call targets
	 * ANType11RecordClearSegmentSpeakersCharacteristics, whose name differs from the other
	 * functions in this group, so keep that exact symbol when editing.
	 */
	public static final class SegmentSpeakerCharacteristicsCollection extends NStructureCollection<ANSegmentSpeakerCharacteristics, ANSegmentSpeakerCharacteristicsData> {

		protected SegmentSpeakerCharacteristicsCollection(ANType11Record owner) {
			super(ANSegmentSpeakerCharacteristics.class, ANSegmentSpeakerCharacteristicsData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSegmentSpeakerCharacteristicsData value) {
			// Reads the speaker characteristics entry at index.
			return ANType11RecordGetSegmentSpeakerCharacteristics(handle, index, value);
		}

		protected int getAllNative(HNObject handle, NStructureArray<ANSegmentSpeakerCharacteristics, ANSegmentSpeakerCharacteristicsData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSegmentSpeakerCharacteristicsData value) {
			// Replaces the speaker characteristics entry at index.
			return ANType11RecordSetSegmentSpeakerCharacteristics(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentSpeakerCharacteristicsData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentSpeakerCharacteristicsData value, IntByReference rIndex) {
			// Appends a speaker characteristics entry and reports its index.
			return ANType11RecordAddSegmentSpeakerCharacteristics(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSegmentSpeakerCharacteristicsData value) {
			// Inserts a speaker characteristics entry before index.
			return ANType11RecordInsertSegmentSpeakerCharacteristics(handle, index, value);
		}

		protected int clearNative(HNObject handle) {
			// Clears the list through the differently named native symbol noted above.
			return ANType11RecordClearSegmentSpeakersCharacteristics(handle);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Number of speaker characteristics entries.
			return ANType11RecordGetSegmentSpeakerCharacteristicsCount(handle, rValue);
		}

		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveSegmentSpeakerCharacteristicsAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		protected boolean supportsAddWithOutIndex() {
			return true;
		}
	}

	/**
	 * Segment channel list, the last of the ten nested views.
	 */
	public static final class SegmentChannelCollection extends NStructureCollection<ANSegmentChannel, ANSegmentChannelData> {

		protected SegmentChannelCollection(ANType11Record owner) {
			super(ANSegmentChannel.class, ANSegmentChannelData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, ANSegmentChannelData value) {
			// Reads the channel entry at index.
			return ANType11RecordGetSegmentChannel(handle, index, value);
		}

		protected int getAllNative(HNObject handle, NStructureArray<ANSegmentChannel, ANSegmentChannelData> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, ANSegmentChannelData value) {
			// Replaces the channel entry at index.
			return ANType11RecordSetSegmentChannel(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, ANSegmentChannelData value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, ANSegmentChannelData value, IntByReference rIndex) {
			// Appends a channel entry and reports its index.
			return ANType11RecordAddSegmentChannel(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, ANSegmentChannelData value) {
			// Inserts a channel entry before index.
			return ANType11RecordInsertSegmentChannel(handle, index, value);
		}

		protected int clearNative(HNObject handle) {
			// Removes all channel entries.
			return ANType11RecordClearSegmentChannels(handle);
		}

		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		protected int sizeNative(HNObject handle, IntByReference rValue) {
			// Number of channel entries.
			return ANType11RecordGetSegmentChannelCount(handle, rValue);
		}

		protected int removeNative(HNObject handle, int index) {
			return ANType11RecordRemoveSegmentChannelAt(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		protected boolean supportsAddWithOutIndex() {
			return true;
		}
	}
	
	/**
	 * One view per repeated part, created as the instance initializes and passed this as owner.
	 * The getters below always hand back these same objects rather than new ones.
	 */
	private RedactionDiaryCollection redactionDiaries = new RedactionDiaryCollection(this);
	private DiscontinuityDiaryCollection discontinuityDiaries = new DiscontinuityDiaryCollection(this);
	private VocalContentDiaryCollection vocalContentDiaries = new VocalContentDiaryCollection(this);
	private OtherContentDiaryCollection otherContentDiaries = new OtherContentDiaryCollection(this);
	private SegmentGeographicLocationCollection segmentGeographicLocations = new SegmentGeographicLocationCollection(this);
	private SegmentQualityBlockCollection segmentQualityBlocks = new SegmentQualityBlockCollection(this);
	private SegmentProcessingPriorityCollection segmentProcessingPriorities = new SegmentProcessingPriorityCollection(this);
	private SegmentContentDescriptionCollection segmentContentDescriptions = new SegmentContentDescriptionCollection(this);
	private SegmentSpeakerCharacteristicsCollection segmentSpeakersCharacteristics = new SegmentSpeakerCharacteristicsCollection(this);
	private SegmentChannelCollection segmentChannels = new SegmentChannelCollection(this);

	static {
		// JNA direct mapping binds every static native method declared in this class to the
		// same-named function in NBiometrics.NATIVE_LIBRARY. Because it runs in the static
		// initializer, it completes before any native method here can be invoked.
		Native.register(ANType11Record.class, NBiometrics.NATIVE_LIBRARY);
		// Registers three things with NTypeMap: a callback that queries the native type, a factory
		// that wraps a raw handle as ANType11Record, and the list of related value and enum
		// classes tied to this record type.
		NTypeMap.add(new NCore.NativeTypeOf() {
			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return ANType11RecordTypeOf(rhValue);
			}
		}, ANType11Record.class, new NObject.FromHandle() {
			
			@Override
			public NObject fromHandle(HNObject handle) {
				// The only construction path in this file. It uses the private constructor with
				// claimHandle set to false.
				return new ANType11Record(handle, false);
			}
		}, ANAudioObjectDescriptor.class, ANSourceOrganization.class, ANAssignedVoiceIndicator.class, ANSpeakerPluralityCode.class, ANContainerCode.class, ANCodecCode.class,
	   ANProcessingIndicator.class, ANDiarizationIndicator.class, ANSpeechStyleDescription.class, ANEmotionalState.class, ANVocalStyle.class,
	   ANRecordingAwareness.class, ANAudioCaptureDevice.class, ANMicrophoneType.class, ANVoiceRecordingContent.class, ANAudioRecordingDevice.class,
	   ANRecordingDuration.class, ANPhysicalMediaObject.class, ANContainer.class, ANCodec.class, ANAudioInformation.class, ANDiaryInformation.class,
	   ANContentInformation.class, ANContentDiaryInformation.class, ANSegmentQualityBlock.class, ANSegmentGeographicLocation.class,
	   ANSegmentSpeakerCharacteristics.class, ANSegmentProcessingPriority.class, ANSegmentContentDescription.class, ANSegmentChannel.class);
	}
	
	/**
	 * Every native function returns an int status code. Results come back through out-parameters
	 * such as IntByReference, BooleanByReference, LongByReference, HNObjectByReference or a
	 * caller-allocated structure.
	 */
	private static native int ANType11RecordTypeOf(HNObjectByReference rhValue);
	
	/**
	 * Produces a new sound buffer handle from the record. The flags are passed through unchanged
	 * from toNSoundBuffer.
	 */
	private static native int ANType11RecordToNSoundBuffer(HNObject handle, int flags, HNObjectByReference rhValue);
	
	/**
	 * The seven functions per repeated part follow one pattern: count, get, set, add with index
	 * out, insert, remove at, and clear. They are called only from the matching nested collection.
	 */
	private static native int ANType11RecordGetRedactionDiaryCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetRedactionDiary(HNObject handle, int index, ANDiaryInformationData value);
	
	private static native int ANType11RecordSetRedactionDiary(HNObject handle, int index, ANDiaryInformationData value);
	
	private static native int ANType11RecordAddRedactionDiary(HNObject handle, ANDiaryInformationData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertRedactionDiary(HNObject handle, int index, ANDiaryInformationData value);
	
	private static native int ANType11RecordRemoveRedactionDiaryAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearRedactionDiaries(HNObject handle);
	
	private static native int ANType11RecordGetDiscontinuityDiaryCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetDiscontinuityDiary(HNObject handle, int index, ANDiaryInformationData value);
	
	private static native int ANType11RecordSetDiscontinuityDiary(HNObject handle, int index, ANDiaryInformationData value);
	
	private static native int ANType11RecordAddDiscontinuityDiary(HNObject handle, ANDiaryInformationData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertDiscontinuityDiary(HNObject handle, int index, ANDiaryInformationData value);
	
	private static native int ANType11RecordRemoveDiscontinuityDiaryAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearDiscontinuityDiaries(HNObject handle);
	
	private static native int ANType11RecordGetVocalContentDiaryCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetVocalContentDiary(HNObject handle, int index, ANContentDiaryInformationData value);
	
	private static native int ANType11RecordSetVocalContentDiary(HNObject handle, int index, ANContentDiaryInformationData value);
	
	private static native int ANType11RecordAddVocalContentDiary(HNObject handle, ANContentDiaryInformationData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertVocalContentDiary(HNObject handle, int index, ANContentDiaryInformationData value);
	
	private static native int ANType11RecordRemoveVocalContentDiaryAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearVocalContentDiaries(HNObject handle);
	
	private static native int ANType11RecordGetOtherContentDiaryCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetOtherContentDiary(HNObject handle, int index, ANContentDiaryInformationData value);
	
	private static native int ANType11RecordSetOtherContentDiary(HNObject handle, int index, ANContentDiaryInformationData value);
	
	private static native int ANType11RecordAddOtherContentDiary(HNObject handle, ANContentDiaryInformationData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertOtherContentDiary(HNObject handle, int index, ANContentDiaryInformationData value);
	
	private static native int ANType11RecordRemoveOtherContentDiaryAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearOtherContentDiaries(HNObject handle);
	
	private static native int ANType11RecordGetSegmentGeographicLocationCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetSegmentGeographicLocation(HNObject handle, int index, ANSegmentGeographicLocationData value);
	
	private static native int ANType11RecordSetSegmentGeographicLocation(HNObject handle, int index, ANSegmentGeographicLocationData value);
	
	private static native int ANType11RecordAddSegmentGeographicLocation(HNObject handle, ANSegmentGeographicLocationData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertSegmentGeographicLocation(HNObject handle, int index, ANSegmentGeographicLocationData value);
	
	private static native int ANType11RecordRemoveSegmentGeographicLocationAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearSegmentGeographicLocations(HNObject handle);
	
	private static native int ANType11RecordGetSegmentQualityBlockCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetSegmentQualityBlock(HNObject handle, int index, ANSegmentQualityBlockData value);
	
	private static native int ANType11RecordSetSegmentQualityBlock(HNObject handle, int index, ANSegmentQualityBlockData value);
	
	private static native int ANType11RecordAddSegmentQualityBlock(HNObject handle, ANSegmentQualityBlockData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertSegmentQualityBlock(HNObject handle, int index, ANSegmentQualityBlockData value);
	
	private static native int ANType11RecordRemoveSegmentQualityBlockAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearSegmentQualityBlocks(HNObject handle);
	
	private static native int ANType11RecordGetSegmentProcessingPriorityCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetSegmentProcessingPriority(HNObject handle, int index, ANSegmentProcessingPriorityData value);
	
	private static native int ANType11RecordSetSegmentProcessingPriority(HNObject handle, int index, ANSegmentProcessingPriorityData value);
	
	private static native int ANType11RecordAddSegmentProcessingPriority(HNObject handle, ANSegmentProcessingPriorityData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertSegmentProcessingPriority(HNObject handle, int index, ANSegmentProcessingPriorityData value);
	
	private static native int ANType11RecordRemoveSegmentProcessingPriorityAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearSegmentProcessingPriorities(HNObject handle);
	
	private static native int ANType11RecordGetSegmentContentDescriptionCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetSegmentContentDescription(HNObject handle, int index, ANSegmentContentDescriptionData value);
	
	private static native int ANType11RecordSetSegmentContentDescription(HNObject handle, int index, ANSegmentContentDescriptionData value);
	
	private static native int ANType11RecordAddSegmentContentDescription(HNObject handle, ANSegmentContentDescriptionData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertSegmentContentDescription(HNObject handle, int index, ANSegmentContentDescriptionData value);
	
	private static native int ANType11RecordRemoveSegmentContentDescriptionAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearSegmentContentDescriptions(HNObject handle);
	
	private static native int ANType11RecordGetSegmentSpeakerCharacteristicsCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetSegmentSpeakerCharacteristics(HNObject handle, int index, ANSegmentSpeakerCharacteristicsData value);
	
	private static native int ANType11RecordSetSegmentSpeakerCharacteristics(HNObject handle, int index, ANSegmentSpeakerCharacteristicsData value);
	
	private static native int ANType11RecordAddSegmentSpeakerCharacteristics(HNObject handle, ANSegmentSpeakerCharacteristicsData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertSegmentSpeakerCharacteristics(HNObject handle, int index, ANSegmentSpeakerCharacteristicsData value);
	
	private static native int ANType11RecordRemoveSegmentSpeakerCharacteristicsAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearSegmentSpeakersCharacteristics(HNObject handle);
	
	private static native int ANType11RecordGetSegmentChannelCount(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordGetSegmentChannel(HNObject handle, int index, ANSegmentChannelData value);
	
	private static native int ANType11RecordSetSegmentChannel(HNObject handle, int index, ANSegmentChannelData value);
	
	private static native int ANType11RecordAddSegmentChannel(HNObject handle, ANSegmentChannelData value, IntByReference rIndex);
	
	private static native int ANType11RecordInsertSegmentChannel(HNObject handle, int index, ANSegmentChannelData value);
	
	private static native int ANType11RecordRemoveSegmentChannelAt(HNObject handle, int index);
	
	private static native int ANType11RecordClearSegmentChannels(HNObject handle);
	
	/**
	 * The audio object descriptor is exchanged as a raw int and converted to and from
	 * ANAudioObjectDescriptor in Java.
	 */
	private static native int ANType11RecordGetAudioObjectDescriptor(HNObject handle, IntByReference rValue);
	
	private static native int ANType11RecordSetAudioObjectDescriptor(HNObject handle, int value);
	
	/**
	 * Structure-valued getters fill value and set rHasValue. A false flag means the part is
	 * absent, and the Java getter then returns null without using the structure's contents.
	 */
	private static native int ANType11RecordGetSourceOrganization(HNObject handle, ANSourceOrganizationData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetSourceOrganization(HNObject handle, ANSourceOrganizationData value);
	
	private static native int ANType11RecordGetVoiceRecordingContent(HNObject handle, ANVoiceRecordingContentData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetVoiceRecordingContent(HNObject handle, ANVoiceRecordingContentData value);
	
	private static native int ANType11RecordGetAudioRecordingDevice(HNObject handle, ANAudioRecordingDeviceData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetAudioRecordingDevice(HNObject handle, ANAudioRecordingDeviceData value);
	
	private static native int ANType11RecordGetAcquisitionSource(HNObject handle, ANAcquisitionSourceData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetAcquisitionSource(HNObject handle, ANAcquisitionSourceData value);
	
	/**
	 * The creation date is a single long. The Java side uses -1 to mean no date.
	 */
	private static native int ANType11RecordGetRecordCreationDate(HNObject handle, LongByReference rValue);
	
	private static native int ANType11RecordSetRecordCreationDate(HNObject handle, long value);
	
	private static native int ANType11RecordGetRecordingDuration(HNObject handle, ANRecordingDurationData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetRecordingDuration(HNObject handle, ANRecordingDurationData value);
	
	private static native int ANType11RecordGetPhysicalMediaObject(HNObject handle, ANPhysicalMediaObjectData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetPhysicalMediaObject(HNObject handle, ANPhysicalMediaObjectData value);
	
	private static native int ANType11RecordGetContainer(HNObject handle, ANContainerData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetContainer(HNObject handle, ANContainerData value);
	
	private static native int ANType11RecordGetCodec(HNObject handle, ANCodecData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetCodec(HNObject handle, ANCodecData value);
	
	private static native int ANType11RecordGetRedaction(HNObject handle, ANAudioInformationData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetRedaction(HNObject handle, ANAudioInformationData value);
	
	private static native int ANType11RecordGetDiscontinuity(HNObject handle, ANAudioInformationData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetDiscontinuity(HNObject handle, ANAudioInformationData value);
	
	private static native int ANType11RecordGetVocalContent(HNObject handle, ANContentInformationData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetVocalContent(HNObject handle, ANContentInformationData value);
	
	private static native int ANType11RecordGetOtherContent(HNObject handle, ANContentInformationData value, BooleanByReference rHasValue);
	
	private static native int ANType11RecordSetOtherContent(HNObject handle, ANContentInformationData value);
	
	/**
	 * Vocal collision identifiers travel as an array object handle rather than a structure.
	 */
	private static native int ANType11RecordGetVocalCollisionIdentifiers(HNObject handle, HNObjectByReference rhValue);
	
	private static native int ANType11RecordSetVocalCollisionIdentifiers(HNObject handle, HNObject hArray);
	
	/**
	 * The comment is exchanged as an HNString handle, which getComment frees after converting it.
	 */
	private static native int ANType11RecordGetCommentN(HNObject handle, HNStringByReference rhValue);
	
	private static native int ANType11RecordSetCommentN(HNObject handle, HNString hValue);
	
	/**
	 * Returns the NType describing this record class, as reported by the native type query.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType11RecordTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing hValue after a successful conversion stops the finally block from passing
			// the original handle to unref, so the returned NType keeps it. If fromHandle throws,
			// the original handle reaches unref.
			NType value = NObject.fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}
	
	/**
	 * Private, so instances come from the handle factory registered in the static block. The flag
	 * goes to the superclass unchanged.
	 */
	private ANType11Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}
	
	/**
	 * Convenience overload that passes 0 as flags.
	 */
	public NSoundBuffer toNSoundBuffer() {
		return toNSoundBuffer(0);
	}
	
	/**
	 * Converts the record's audio into an NSoundBuffer by asking native code for a new buffer
	 * handle.
	 */
	public NSoundBuffer toNSoundBuffer(int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType11RecordToNSoundBuffer(getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSoundBuffer value = fromHandle(hValue, NSoundBuffer.class);
			// Same ownership hand-off as nativeTypeOf: once fromHandle succeeds, the buffer object
			// holds the handle and the finally step receives null.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}
	
	/**
	 * Reads the raw descriptor int into rValue only after the status check, then maps it back
	 * through ANAudioObjectDescriptor.get.
	 */
	public ANAudioObjectDescriptor getAudioObjectDescriptor() {
		IntByReference rValue = new IntByReference();
		NResult.check(ANType11RecordGetAudioObjectDescriptor(getHandle(), rValue));
		return ANAudioObjectDescriptor.get(rValue.getValue());
	}

	/**
	 * Sends value.getValue() to native code. A null argument raises NullPointerException before
	 * any native call, unlike the structure setters, which accept null.
	 */
	public void setAudioObjectDescriptor(ANAudioObjectDescriptor value) {
		NResult.check(ANType11RecordSetAudioObjectDescriptor(getHandle(), value.getValue()));
	}

	/**
	 * Allocates a structure for native code to fill, builds the Java object only when rHasValue is
	 * true, then releases the structure's content and finally the structure itself, whether or not
	 * the status check or conversion threw.
	 */
	public ANSourceOrganization getSourceOrganization() {
		ANSourceOrganization organization;
		ANSourceOrganizationData value = new ANSourceOrganizationData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetSourceOrganization(getHandle(), value, rHasValue));
			try {
				// getObject runs before disposeContent, so the returned organization is built
				// while the native-filled content is still valid.
				organization = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return organization;
	}

	/**
	 * A null value is sent as a null structure. Otherwise the object is copied into a fresh
	 * structure, sent to native code, and the structure's content and then the structure are
	 * released in nested finally blocks.
	 */
	public void setSourceOrganization(ANSourceOrganization value) {
		if (value == null) {
			NResult.check(ANType11RecordSetSourceOrganization(getHandle(), null));
		} else {
			ANSourceOrganizationData v = new ANSourceOrganizationData();
			try {
				// setObject runs inside the outer try, so close still happens even if copying
				// fails. In that case disposeContent is skipped, because the inner try was never
				// entered.
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetSourceOrganization(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Same fill, convert-if-present and dispose sequence as getSourceOrganization, applied to the
	 * voice recording content part.
	 */
	public ANVoiceRecordingContent getVoiceRecordingContent() {
		ANVoiceRecordingContent content;
		ANVoiceRecordingContentData value = new ANVoiceRecordingContentData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetVoiceRecordingContent(getHandle(), value, rHasValue));
			try {
				content = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return content;
	}

	/**
	 * Null sends a null structure; otherwise the content is copied in, sent, and released in the
	 * same order as the other structure setters.
	 */
	public void setVoiceRecordingContent(ANVoiceRecordingContent value) {
		if (value == null) {
			NResult.check(ANType11RecordSetVoiceRecordingContent(getHandle(), null));
		} else {
			ANVoiceRecordingContentData v = new ANVoiceRecordingContentData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetVoiceRecordingContent(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Returns the audio recording device, or null when native code reports no value.
	 */
	public ANAudioRecordingDevice getAudioRecordingDevice() {
		ANAudioRecordingDevice device;
		ANAudioRecordingDeviceData value = new ANAudioRecordingDeviceData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetAudioRecordingDevice(getHandle(), value, rHasValue));
			try {
				device = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return device;
	}

	/**
	 * Writes or, with null, sends a null device structure.
	 */
	public void setAudioRecordingDevice(ANAudioRecordingDevice value) {
		if (value == null) {
			NResult.check(ANType11RecordSetAudioRecordingDevice(getHandle(), null));
		} else {
			ANAudioRecordingDeviceData v = new ANAudioRecordingDeviceData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetAudioRecordingDevice(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Returns the acquisition source, or null when the has-value flag comes back false.
	 */
	public ANAcquisitionSource getAcquisitionSource() {
		ANAcquisitionSource source;
		ANAcquisitionSourceData value = new ANAcquisitionSourceData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetAcquisitionSource(getHandle(), value, rHasValue));
			try {
				source = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return source;
	}

	/**
	 * Writes the acquisition source, using the same null and release handling as the other
	 * structure setters.
	 */
	public void setAcquisitionSource(ANAcquisitionSource value) {
		if (value == null) {
			NResult.check(ANType11RecordSetAcquisitionSource(getHandle(), null));
		} else {
			ANAcquisitionSourceData v = new ANAcquisitionSourceData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetAcquisitionSource(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Reads the creation date as a native long and converts it with NTypes.toDate. The second
	 * argument, false, is the same flag the setter passes to NTypes.toNativeDate, so reads and
	 * writes use one convention.
	 */
	public Date getRecordCreationDate() {
		LongByReference rValue = new LongByReference();
		NResult.check(ANType11RecordGetRecordCreationDate(getHandle(), rValue));
		// -1 stands for an absent date
		return rValue.getValue() == -1 ? null : NTypes.toDate(rValue.getValue(), false);
	}

	/**
	 * Null is stored as -1, which the getter turns back into null, so a null date survives the
	 * round trip. For example, setRecordCreationDate(null) followed by getRecordCreationDate()
	 * returns null.
	 */
	public void setRecordCreationDate(Date value) {
		NResult.check(ANType11RecordSetRecordCreationDate(getHandle(), value == null ? -1 : NTypes.toNativeDate(value, false)));
	}	
	
	/**
	 * Returns from inside the try. The finally block still closes the structure after getObject
	 * has built the result, or after a failed status check.
	 */
	public ANRecordingDuration getRecordingDuration() {
		BooleanByReference rHasValue = new BooleanByReference();
		ANRecordingDurationData value = new ANRecordingDurationData();
		try {
			NResult.check(ANType11RecordGetRecordingDuration(getHandle(), value, rHasValue));
			return rHasValue.getValue() ? value.getObject() : null;
		} finally {
			value.close();
		}
	}

	/**
	 * Unlike the other structure setters, this one has only a close step in its finally block
	 * around the native call.
	 */
	public void setRecordingDuration(ANRecordingDuration value) {
		if (value == null) {
			NResult.check(ANType11RecordSetRecordingDuration(getHandle(), null));
		} else {
			ANRecordingDurationData v = new ANRecordingDurationData();
			try {
				v.setObject(value);
				NResult.check(ANType11RecordSetRecordingDuration(getHandle(), v));
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Returns the physical media object, or null if absent, releasing the structure's content
	 * before closing it.
	 */
	public ANPhysicalMediaObject getPhysicalMediaObject() {
		ANPhysicalMediaObject object;
		ANPhysicalMediaObjectData value = new ANPhysicalMediaObjectData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetPhysicalMediaObject(getHandle(), value, rHasValue));
			try {
				object = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return object;
	}

	/**
	 * Writes the physical media object; null sends a null structure.
	 */
	public void setPhysicalMediaObject(ANPhysicalMediaObject value) {
		if (value == null) {
			NResult.check(ANType11RecordSetPhysicalMediaObject(getHandle(), null));
		} else {
			ANPhysicalMediaObjectData v = new ANPhysicalMediaObjectData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetPhysicalMediaObject(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Returns the container part, or null if absent.
	 */
	public ANContainer getContainer() {
		ANContainer container;
		ANContainerData value = new ANContainerData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetContainer(getHandle(), value, rHasValue));
			try {
				container = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return container;
	}

	/**
	 * Writes the container part; null sends a null structure.
	 */
	public void setContainer(ANContainer value) {
		if (value == null) {
			NResult.check(ANType11RecordSetContainer(getHandle(), null));
		} else {
			ANContainerData v = new ANContainerData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetContainer(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Returns the codec part, or null if absent.
	 */
	public ANCodec getCodec() {
		ANCodec codec;
		ANCodecData value = new ANCodecData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetCodec(getHandle(), value, rHasValue));
			try {
				codec = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return codec;
	}

	/**
	 * Writes the codec part; null sends a null structure.
	 */
	public void setCodec(ANCodec value) {
		if (value == null) {
			NResult.check(ANType11RecordSetCodec(getHandle(), null));
		} else {
			ANCodecData v = new ANCodecData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetCodec(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Redaction and discontinuity share ANAudioInformationData and differ only in the native
	 * getter called. This one reads the redaction summary, not the redaction diary list.
	 */
	public ANAudioInformation getRedaction() {
		ANAudioInformation information;
		ANAudioInformationData value = new ANAudioInformationData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetRedaction(getHandle(), value, rHasValue));
			try {
				information = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return information;
	}

	/**
	 * Writes the redaction summary. It does not touch the entries in getRedactionDiaries.
	 */
	public void setRedaction(ANAudioInformation value) {
		if (value == null) {
			NResult.check(ANType11RecordSetRedaction(getHandle(), null));
		} else {
			ANAudioInformationData v = new ANAudioInformationData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetRedaction(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Reads the discontinuity summary through the same structure type as the redaction part.
	 */
	public ANAudioInformation getDiscontinuity() {
		ANAudioInformation information;
		ANAudioInformationData value = new ANAudioInformationData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetDiscontinuity(getHandle(), value, rHasValue));
			try {
				information = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return information;
	}

	/**
	 * Writes the discontinuity summary; null sends a null structure.
	 */
	public void setDiscontinuity(ANAudioInformation value) {
		if (value == null) {
			NResult.check(ANType11RecordSetDiscontinuity(getHandle(), null));
		} else {
			ANAudioInformationData v = new ANAudioInformationData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetDiscontinuity(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Vocal and other content share ANContentInformationData. This one reads the vocal content
	 * summary, or returns null if absent.
	 */
	public ANContentInformation getVocalContent() {
		ANContentInformation information;
		ANContentInformationData value = new ANContentInformationData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetVocalContent(getHandle(), value, rHasValue));
			try {
				information = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return information;
	}

	/**
	 * Writes the vocal content summary; null sends a null structure.
	 */
	public void setVocalContent(ANContentInformation value) {
		if (value == null) {
			NResult.check(ANType11RecordSetVocalContent(getHandle(), null));
		} else {
			ANContentInformationData v = new ANContentInformationData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetVocalContent(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Reads the other-content summary, or returns null if absent.
	 */
	public ANContentInformation getOtherContent() {
		ANContentInformation information;
		ANContentInformationData value = new ANContentInformationData();
		try {
			BooleanByReference rHasValue = new BooleanByReference();
			NResult.check(ANType11RecordGetOtherContent(getHandle(), value, rHasValue));
			try {
				information = rHasValue.getValue() ? value.getObject() : null;
			} finally {
				value.disposeContent();
			}
		} finally {
			value.close();
		}
		return information;
	}

	/**
	 * Writes the other-content summary; null sends a null structure.
	 */
	public void setOtherContent(ANContentInformation value) {
		if (value == null) {
			NResult.check(ANType11RecordSetOtherContent(getHandle(), null));
		} else {
			ANContentInformationData v = new ANContentInformationData();
			try {
				v.setObject(value);
				try {
					NResult.check(ANType11RecordSetOtherContent(getHandle(), v));
				} finally {
					v.disposeContent();
				}
			} finally {
				v.close();
			}
		}
	}
	
	/**
	 * Receives an array object handle, wraps it as NArray, and copies it out as int[]. If
	 * fromHandle yields null, the method returns null rather than an empty array.
	 */
	public int[] getVocalCollisionIdentifiers() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(ANType11RecordGetVocalCollisionIdentifiers(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NArray array = fromHandle(hValue, NArray.class);
			// Clearing hValue hands the handle to the NArray wrapper, so the finally step does not
			// pass the original handle to unref.
			hValue = null;
			return array == null ? null : array.toIntegerArray();
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Wraps the ints with NArray.fromArray and passes that array's handle via NObject.toHandle to
	 * native code.
	 */
	public void setVocalCollisionIdentifiers(int[] value) {
		NArray array = NArray.fromArray(value);
		NResult.check(ANType11RecordSetVocalCollisionIdentifiers(getHandle(), NObject.toHandle(array)));
	}
	
	/**
	 * Converts the returned HNString to a Java String, then frees the native string in finally, so
	 * it is released even if conversion throws.
	 */
	public String getComment() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(ANType11RecordGetCommentN(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * NStringWrapper holds the native copy of value for the duration of the call.
	 * Try-with-resources closes it once the native setter returns or throws.
	 */
	public void setComment(String value) {
		try (NStringWrapper hValue = new NStringWrapper(value)) {
			NResult.check(ANType11RecordSetCommentN(getHandle(), hValue.getHandle()));
		}
	}
	
	/**
	 * Returns the shared redaction diary view; changes made through it go to this record.
	 */
	public RedactionDiaryCollection getRedactionDiaries() {
		return redactionDiaries;
	}
	
	/**
	 * Returns the shared discontinuity diary view.
	 */
	public DiscontinuityDiaryCollection getDiscontinuityDiaries() {
		return discontinuityDiaries;
	}
	
	/**
	 * Returns the shared vocal content diary view.
	 */
	public VocalContentDiaryCollection getVocalContentDiaries() {
		return vocalContentDiaries;
	}
	
	/**
	 * Returns the shared other-content diary view.
	 */
	public OtherContentDiaryCollection getOtherContentDiaries() {
		return otherContentDiaries;
	}
	
	/**
	 * Returns the shared segment geographic location view.
	 */
	public SegmentGeographicLocationCollection getSegmentGeographicLocations() {
		return segmentGeographicLocations;
	}
	
	/**
	 * Returns the shared segment quality block view.
	 */
	public SegmentQualityBlockCollection getSegmentQualityBlocks() {
		return segmentQualityBlocks;
	}
	
	/**
	 * Returns the shared segment processing priority view.
	 */
	public SegmentProcessingPriorityCollection getSegmentProcessingPriorities() {
		return segmentProcessingPriorities;
	}
	
	/**
	 * Returns the shared segment content description view.
	 */
	public SegmentContentDescriptionCollection getSegmentContentDescriptions() {
		return segmentContentDescriptions;
	}
	
	/**
	 * Returns the shared speaker characteristics view; note the plural Speakers in the getter and
	 * field names.
	 */
	public SegmentSpeakerCharacteristicsCollection getSegmentSpeakersCharacteristics() {
		return segmentSpeakersCharacteristics;
	}
	
	/**
	 * Returns the shared segment channel view.
	 */
	public SegmentChannelCollection getSegmentChannels() {
		return segmentChannels;
	}
	

}
