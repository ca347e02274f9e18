/*
 * Wraps a native voice feature extractor so Java callers can turn sound buffers into NSRecord
 * results, either in one call through extract or incrementally through extractStart, repeated
 * extractNext calls and then extractEnd. Every operation passes this instance's native handle to a
 * JNA-registered function, checks the returned code with NResult.check, and copies the
 * out-parameters into an ExtractResult. Native objects handed back (records, voice buffers, types)
 * follow one ownership pattern: the handle is wrapped, the local is cleared, and a finally block
 * unrefs whatever was not wrapped. Tuning values are read and written as native parameters keyed
 * by the PARAMETER_ constants.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

@Deprecated
public final class NSExtractor extends NObject {

	static {
		// Binds the private static native methods below to the biometrics library; the static
		// initializer runs this on class load, before any of them can be called.
		Native.register(NSExtractor.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the native type lookup and a handle factory so the shared fromHandle machinery
		// can build NSExtractor wrappers for native extractor handles.
		NTypeMap.add(new NCore.NativeTypeOf() {			
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NSExtractorTypeOf(rhValue);
			}
		}, NSExtractor.class,
			new FromHandle() {				
				@Override
				public NObject fromHandle(HNObject handle) {
					// Passes claimHandle as false, unlike the public constructor, which claims the
					// handle it has just created.
					return new NSExtractor(handle, false);
				}
			}, NSEExtractionStatus.class, NSRecord.class, NSoundBuffer.class);
	}

	/**
	 * Immutable carrier for the result of one extraction call. Which fields are meaningful depends
	 * on the producer: extractNext fills only status and voiceDetected; extract fills record,
	 * status, start and duration; extractEnd fills those and also voice when retainVoice is set,
	 * and leaves voiceDetected false.
	 */
	public static final class ExtractResult {

		private NSRecord record;
		private NSEExtractionStatus status;
		private NSoundBuffer voice;
		private long voiceStart;
		private long voiceDuration;
		private boolean voiceDetected;

		/**
		 * Constructs a new instance of this class.
		 */
		private ExtractResult(NSRecord record, NSEExtractionStatus status, NSoundBuffer voice, long voiceStart, long voiceDuration, boolean voiceDetected) {
			this.record = record;
			this.status = status;
			this.voice = voice;
			this.voiceStart = voiceStart;
			this.voiceDuration = voiceDuration;
			this.voiceDetected = voiceDetected;
		}

		public NSRecord getRecord() {
			return record;
		}

		public NSEExtractionStatus getStatus() {
			return status;
		}

		public NSoundBuffer getVoice() {
			return voice;
		}

		public long getVoiceStart() {
			return voiceStart;
		}

		public long getVoiceDuration() {
			return voiceDuration;
		}

		public boolean getVoiceDetected() {
			return voiceDetected;
		}
	}

	public static final int PARAMETER_MIN_PHRASE_DURATION = 34036;
	public static final int PARAMETER_MAX_PHRASE_DURATION = 34037;
	public static final int PARAMETER_MAX_PAUSE_DURATION = 35012;
	public static final int PARAMETER_USE_SPEAKER_DETECTION = 35020;
	public static final int PARAMETER_EXTRACT_TEXT_DEPENDENT_FEATURES = 34048;
	public static final int PARAMETER_EXTRACT_TEXT_INDEPENDENT_FEATURES = 34049;

	private static native int NSExtractorTypeOf(HNObjectByReference rhValue);

	private static native int NseCreate(HNObjectByReference rhValue);

	private static native int NseExtractEx(HNObject handle, int phraseID, HNObject soundBufferHandle, LongByReference rVoiceStart, LongByReference rVoiceDuration, IntByReference rStatus, HNObjectByReference rhRecord);

	private static native int NseExtractStart(HNObject handle, int phraseID);

	private static native int NseExtractNextEx(HNObject handle, HNObject soundBufferHandle, BooleanByReference rVoiceDetected, IntByReference rStatus);

	private static native int NseExtractEndEx(HNObject handle, LongByReference rVoiceStart, LongByReference rVoiceDuration, HNObjectByReference rhVoice, IntByReference rStatus, HNObjectByReference rhRecord);

	/**
	 * Creates a native extractor.
	 * @return Handle of the created extractor.
	 */
	private static HNObject create() {
		HNObjectByReference rhExtractor = new HNObjectByReference();
		// The native call writes the new handle into the by-reference holder, and the holder is
		// read only after NResult.check has accepted the return code.
		NResult.check(NseCreate(rhExtractor));
		return rhExtractor.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NSExtractorTypeOf(rhType));
		HNObject hType = rhType.getValue();
		try {
			// Once fromHandle has wrapped the handle, the local is cleared so the finally block no
			// longer passes the live handle to unref; if wrapping throws, the handle is released
			// there instead.
			NType type = fromHandle(hType, true, true, NType.class);
			hType = null;
			return type;
		} finally {
			unref(hType);
		}
	}

	/**
	 * Constructs a new instance of this class.
	 */
	private NSExtractor(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs a new instance of this class.
	 */
	public NSExtractor() {
		// create() runs before the super constructor, and true makes this wrapper claim the
		// freshly created handle.
		this(create(), true);
	}

	/**
	 * Begins a streaming extraction for phraseID on this extractor; no Java field records that a
	 * session is open.
	 */
	public void extractStart(int phraseID) {
		NResult.check(NseExtractStart(getHandle(), phraseID));
	}

	public ExtractResult extractNext(NSoundBuffer soundBuffer) {
		// The null check runs before soundBuffer.getHandle(), so the exception names the argument.
		if (soundBuffer == null) {
			throw new NullPointerException("soundBuffer");
		}

		BooleanByReference rVoiceDetected = new BooleanByReference();
		IntByReference rStatus = new IntByReference();
		NResult.check(NseExtractNextEx(getHandle(), soundBuffer.getHandle(), rVoiceDetected, rStatus));
		// Only the status and the voice-detected flag come back here; record and voice are null
		// and both durations are zero.
		return new ExtractResult(null, NSEExtractionStatus.get(rStatus.getValue()), null, 0, 0, rVoiceDetected.getValue());
	}

	public ExtractResult extractEnd() {
		return extractEnd(false);
	}

	public ExtractResult extractEnd(boolean retainVoice) {
		LongByReference rVoiceStart = new LongByReference();
		LongByReference rVoiceDuration = new LongByReference();
		// When retainVoice is false a null holder is passed and hVoice stays null, so no voice
		// handle is read back.
		HNObjectByReference rhVoice = retainVoice ? new HNObjectByReference() : null;
		IntByReference rStatus = new IntByReference();
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(NseExtractEndEx(getHandle(), rVoiceStart, rVoiceDuration, rhVoice, rStatus, rhRecord));
		HNObject hVoice = rhVoice == null ? null : rhVoice.getValue();
		HNObject hRecord = rhRecord.getValue();
		try {
			NSoundBuffer voice = fromHandle(hVoice, NSoundBuffer.class);
			// Each handle is cleared right after it is wrapped; if wrapping the record throws, the
			// finally block unrefs hRecord, and the voice that was already wrapped is not touched
			// again.
			hVoice = null;
			NSRecord record = fromHandle(hRecord, NSRecord.class);
			hRecord = null;
			// NTypes.toDuration converts the raw native start and duration values.
			return new ExtractResult(record, NSEExtractionStatus.get(rStatus.getValue()), voice, NTypes.toDuration(rVoiceStart.getValue()), NTypes.toDuration(rVoiceDuration.getValue()), false);
		} finally {
			unref(hVoice);
			unref(hRecord);
		}
	}

	/**
	 * One-shot counterpart of the streaming calls: it extracts from a single buffer with no start
	 * or end step and never returns a voice buffer.
	 */
	public ExtractResult extract(int phraseID, NSoundBuffer soundBuffer) {
		if (soundBuffer == null) {
			throw new NullPointerException("soundBuffer");
		}

		LongByReference rVoiceStart = new LongByReference();
		LongByReference rVoiceDuration = new LongByReference();
		IntByReference rStatus = new IntByReference();
		HNObjectByReference rhRecord = new HNObjectByReference();
		NResult.check(NseExtractEx(getHandle(), phraseID, soundBuffer.getHandle(), rVoiceStart, rVoiceDuration, rStatus, rhRecord));
		HNObject hRecord = rhRecord.getValue();
		try {
			NSRecord record = fromHandle(hRecord, NSRecord.class);
			hRecord = null;
			return new ExtractResult(record, NSEExtractionStatus.get(rStatus.getValue()), null, NTypes.toDuration(rVoiceStart.getValue()), NTypes.toDuration(rVoiceDuration.getValue()), false);
		} finally {
			unref(hRecord);
		}
	}

	public int getMinPhraseDurationRaw() {
		// getParameter returns an Object that is cast to Integer and unboxed; the flag getters
		// below use the same pattern with Boolean.
		return (Integer) getParameter(PARAMETER_MIN_PHRASE_DURATION, Integer.class);
	}

	public void setMinPhraseDurationRaw(int minPhraseDurationRaw) {
		// The int is autoboxed and stored as the native parameter keyed by the constant.
		setParameter(PARAMETER_MIN_PHRASE_DURATION, minPhraseDurationRaw);
	}

	public int getMaxPhraseDurationRaw() {
		return (Integer) getParameter(PARAMETER_MAX_PHRASE_DURATION, Integer.class);
	}

	public void setMaxPhraseDurationRaw(int maxPhraseDurationRaw) {
		setParameter(PARAMETER_MAX_PHRASE_DURATION, maxPhraseDurationRaw);
	}

	public int getMaxPauseDurationRaw() {
		return (Integer) getParameter(PARAMETER_MAX_PAUSE_DURATION, Integer.class);
	}

	public void setMaxPauseDurationRaw(int maxPauseDurationRaw) {
		setParameter(PARAMETER_MAX_PAUSE_DURATION, maxPauseDurationRaw);
	}

	public boolean getUseSpeakerDetection() {
		return (Boolean) getParameter(PARAMETER_USE_SPEAKER_DETECTION, Boolean.class);
	}

	public void setUseSpeakerDetection(boolean useSpeakerDetection) {
		setParameter(PARAMETER_USE_SPEAKER_DETECTION, useSpeakerDetection);
	}

	public boolean isExtractTextDependentFeatures() {
		return (Boolean) getParameter(PARAMETER_EXTRACT_TEXT_DEPENDENT_FEATURES, Boolean.class);
	}

	public void setExtractTextDependentFeatures(boolean value) {
		setParameter(PARAMETER_EXTRACT_TEXT_DEPENDENT_FEATURES, value);
	}

	public boolean isExtractTextIndependentFeatures() {
		return (Boolean) getParameter(PARAMETER_EXTRACT_TEXT_INDEPENDENT_FEATURES, Boolean.class);
	}

	public void setExtractTextIndependentFeatures(boolean value) {
		setParameter(PARAMETER_EXTRACT_TEXT_INDEPENDENT_FEATURES, value);
	}

}
