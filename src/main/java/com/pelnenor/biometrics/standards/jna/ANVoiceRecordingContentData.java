/*
 * Maps a Java ANVoiceRecordingContent to and from a native structure of two int enum codes and a
 * comment pointer. doSetObject passes the codes and a temporary comment handle to a native create
 * call that fills this memory. doGetObject reads both codes back, maps them to their enums with
 * get, and converts the comment pointer to a String.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANAssignedVoiceIndicator;
import com.pelnenor.biometrics.standards.ANSpeakerPluralityCode;
import com.pelnenor.biometrics.standards.ANVoiceRecordingContent;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANVoiceRecordingContentData extends NStructure<ANVoiceRecordingContent> {

	static {
		Native.register(ANVoiceRecordingContentData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANVoiceRecordingContentCreateN(int assignedVoiceIndicator, int speakerPlurality, HNString comment,
			ANVoiceRecordingContentData voiceRecordingContent);
	
	private static native int ANVoiceRecordingContentDispose(Pointer pValue);

	public ANVoiceRecordingContentData() {
		// The two 4-byte codes occupy offsets 0 and 4, so the comment pointer at 8 is already
		// aligned for both pointer widths. That gives 12 bytes on 32-bit and 16 on 64-bit.
		super(4 + 4 + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANVoiceRecordingContentDispose(pValue));
	}

	protected void doDisposeContent() {
		// Passes this structure's memory to the native dispose function, and the result code is
		// checked.
		dispose(this);
	}

	@Override
	protected ANVoiceRecordingContent doGetObject() {
		ANAssignedVoiceIndicator assignedVoiceIndicator = ANAssignedVoiceIndicator.get(getInt(0));
		ANSpeakerPluralityCode speakerPlurality = ANSpeakerPluralityCode.get(getInt(4));
		// Offset 4+4 skips both enum codes.
		String comment = NTypes.toString(new HNString(getPointer(4 + 4)));
		return new ANVoiceRecordingContent(assignedVoiceIndicator, speakerPlurality, comment);
	}

	@Override
	protected void doSetObject(ANVoiceRecordingContent value) {
		try (NStringWrapper hComment = new NStringWrapper(value.comment)) {
			// getValue is called on both enums, so assignedVoiceIndicator and speakerPlurality
			// must be non-null. The comment handle lives only until the call returns.
			NResult.check(ANVoiceRecordingContentCreateN(value.assignedVoiceIndicator.getValue(), value.speakerPlurality.getValue(), hComment.getHandle(), this));
		}
	}
}
