/*
 * Maps a Java ANSegmentSpeakerCharacteristics to and from a native structure that holds list
 * handles, string pointers, single bytes and int enum codes. Writing goes through one native
 * create call that fills this memory. Reading walks a running offset through the same layout and
 * maps each int code back to its enum with get. The constructor's size and the offset steps in
 * doGetObject must agree, including every padding term.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANEmotionalState;
import com.pelnenor.biometrics.standards.ANRecordingAwareness;
import com.pelnenor.biometrics.standards.ANSegmentSpeakerCharacteristics;
import com.pelnenor.biometrics.standards.ANSpeechStyleDescription;
import com.pelnenor.biometrics.standards.ANVocalStyle;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSegmentSpeakerCharacteristicsData extends NStructure<ANSegmentSpeakerCharacteristics> {

	static {
		Native.register(ANSegmentSpeakerCharacteristicsData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANSegmentSpeakerCharacteristicsCreateN(HNObject segmentIdentifierList, HNObject speakerList, HNObject type2RecordReferenceList, byte impairmentLevel,
			HNString spokenLanguage, byte languageProficiency, int speechStyle, byte intelligibilityScale, byte familiarityDegree, HNString healthComment, int emotionalState,
			byte vocalEffortScale, int vocalStyle, int recordingAwareness, HNString scriptText, HNString comment, ANSegmentSpeakerCharacteristicsData segmentSpeakerCharacteristics);

	private static native int ANSegmentSpeakerCharacteristicsDispose(Pointer pValue);

	public ANSegmentSpeakerCharacteristicsData() {
		// Each byte field is followed by padding up to the alignment of the next field. On 64-bit
		// the sum is 8+8+8+1+7+8+1+3+4+1+1+6+8+4+1+3+4+4+8+8 = 96 bytes. On 32-bit the padding
		// terms shrink to 3 and 2 bytes.
		super(Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + 1 + (Native.POINTER_SIZE - 1) + Native.POINTER_SIZE + 1
				+ 3 + 4 + 1 + 1 + (Native.POINTER_SIZE - 2) + Native.POINTER_SIZE + 4
				+ 1 + 3 + 4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSegmentSpeakerCharacteristicsDispose(pValue));
	}

	protected void doDisposeContent() {
		// Passes this structure's memory to the native dispose function, and the result code is
		// checked.
		dispose(this);
	}

	@Override
	protected ANSegmentSpeakerCharacteristics doGetObject() {
		// Each step adds the size of the field just read plus any padding, leaving the offset at
		// the start of the next field.
		long offset = 0;
		NArray segmentIdentifierList = NArray.fromHandle(new HNObject(getPointer(offset)), false, false, NArray.class);
		offset += Native.POINTER_SIZE;
		NArray speakerList = NArray.fromHandle(new HNObject(getPointer(offset)), false, false, NArray.class);
		offset += Native.POINTER_SIZE;
		NArray type2RecordReferenceList = NArray.fromHandle(new HNObject(getPointer(offset)), false, false, NArray.class);
		offset += Native.POINTER_SIZE;
		byte impairmentLevel = getByte(offset);
		// One byte for impairmentLevel plus P-1 bytes of padding puts spokenLanguage at offset 32
		// on 64-bit, or 16 on 32-bit.
		offset += 1 + (Native.POINTER_SIZE - 1);
		String spokenLanguage = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		byte languageProficiency = getByte(offset);
		// languageProficiency plus three pad bytes places the speechStyle int at the 4-byte
		// aligned offset 44 on 64-bit.
		offset += 1 + 3;
		ANSpeechStyleDescription speechStyle = ANSpeechStyleDescription.get(getInt(offset));
		offset += 4;
		byte intelligibilityScale = getByte(offset);
		offset += 1;
		byte familiarityDegree = getByte(offset);
		// familiarityDegree ends at byte 50 on 64-bit, and the P-2 pad bytes move the offset to 56
		// for healthComment.
		offset += 1 + (Native.POINTER_SIZE - 2);
		String healthComment = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		ANEmotionalState emotionalState = ANEmotionalState.get(getInt(offset));
		offset += 4;
		byte vocalEffortScale = getByte(offset);
		// Covers the vocalEffortScale byte and three pad bytes, so vocalStyle is read at a 4-byte
		// boundary.
		offset += 4;
		ANVocalStyle vocalStyle = ANVocalStyle.get(getInt(offset));
		offset += 4;
		ANRecordingAwareness recordingAwareness = ANRecordingAwareness.get(getInt(offset));
		offset += 4;
		String scriptText = NTypes.toString(new HNString(getPointer(offset)));
		offset += Native.POINTER_SIZE;
		String comment = NTypes.toString(new HNString(getPointer(offset)));
		return new ANSegmentSpeakerCharacteristics(segmentIdentifierList, speakerList, type2RecordReferenceList, impairmentLevel, spokenLanguage, languageProficiency, speechStyle,
				intelligibilityScale, familiarityDegree, healthComment, emotionalState, vocalEffortScale, vocalStyle, recordingAwareness, scriptText, comment);
	}

	@Override
	protected void doSetObject(ANSegmentSpeakerCharacteristics value) {
		// All four string wrappers stay open for the native call and are then closed in reverse
		// order.
		try (NStringWrapper hSpokenLanguage = new NStringWrapper(value.spokenLanguage);
				NStringWrapper hHealthComment = new NStringWrapper(value.healthComment);
				NStringWrapper hScriptText = new NStringWrapper(value.scriptText);
				NStringWrapper hComment = new NStringWrapper(value.comment)) {
			// The arguments must follow the native parameter order exactly. Each enum is passed as
			// its int code through getValue, so speechStyle, emotionalState, vocalStyle and
			// recordingAwareness must be non-null or a NullPointerException is thrown before the
			// native call.
			NResult.check(ANSegmentSpeakerCharacteristicsCreateN(
					NArray.toHandle(value.segmentIdentifierList),
					NArray.toHandle(value.speakerList),
					NArray.toHandle(value.type2RecordReferenceList),
					value.impairmentLevel,
					hSpokenLanguage.getHandle(),
					value.languageProficiency,
					value.speechStyle.getValue(),
					value.intelligibilityScale,
					value.familiarityDegree,
					hHealthComment.getHandle(),
					value.emotionalState.getValue(),
					value.vocalEffortScale,
					value.vocalStyle.getValue(),
					value.recordingAwareness.getValue(),
					hScriptText.getHandle(),
					hComment.getHandle(), this
					));
		}
	}
}
