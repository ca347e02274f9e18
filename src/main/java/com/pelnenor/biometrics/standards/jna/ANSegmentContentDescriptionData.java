/*
 * Converts an ANSegmentContentDescription to and from a native block of nine pointer-sized slots:
 * a segment identifier array handle followed by eight string handles for the transcript, phonetic
 * transcript, translation and comment fields. doSetObject wraps each string and passes everything
 * to the native create call, which fills this block, then closes the wrappers. doGetObject reads
 * each slot back by index, and doDisposeContent frees the block with the native dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANSegmentContentDescription;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NArray;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANSegmentContentDescriptionData extends NStructure<ANSegmentContentDescription> {

	private static native int ANSegmentContentDescriptionCreateN(HNObject segmentIdentifierList, HNString transcriptText, HNString transcriptLanguage, HNString phoneticTranscriptText, HNString phoneticTranscriptConvention, HNString translationText, HNString translationLanguage, HNString contentComment, HNString transcriptAuthorityComment, ANSegmentContentDescriptionData pSegmentContentDescription);
	private static native int ANSegmentContentDescriptionDispose(Pointer pSegmentContentDescription);

	static {
		Native.register(ANSegmentContentDescriptionData.class, NBiometrics.NATIVE_LIBRARY);
	}

	public ANSegmentContentDescriptionData() {
		// The block has nine pointer slots and no scalar fields, so no padding is needed: 72 bytes
		// on 64-bit and 36 on 32-bit.
		super(Native.POINTER_SIZE * 9);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANSegmentContentDescriptionDispose(pValue));
	}

	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANSegmentContentDescription doGetObject() {
		// Slot i sits at POINTER_SIZE * i. Slot 0 is the array handle, and slots 1 to 8 are the
		// string handles in the same order as the create call's parameters and the
		// ANSegmentContentDescription constructor arguments.
		NArray segmentIdentifierList = NArray.fromHandle(new HNObject(getPointer(Native.POINTER_SIZE * 0)), false, false, NArray.class);
		String transcriptText = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 1)));
		String transcriptLanguage = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 2)));
		String phoneticTranscriptText = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 3)));
		String phoneticTranscriptConvention = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 4)));
		String translationText = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 5)));
		String translationLanguage = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 6)));
		String contentComment = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 7)));
		String transcriptAuthorityComment = NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE * 8)));
		return new ANSegmentContentDescription(segmentIdentifierList, transcriptText, transcriptLanguage, phoneticTranscriptText, phoneticTranscriptConvention, translationText, translationLanguage, contentComment, transcriptAuthorityComment);
	}

	@Override
	protected void doSetObject(ANSegmentContentDescription value) {
		// The eight wrappers are opened in the same order as the handles passed below.
		// Try-with-resources closes them in reverse order after the call returns or check throws.
		try (NStringWrapper hTranscriptText = new NStringWrapper(value.transcriptText); NStringWrapper hTranscriptLanguage = new NStringWrapper(value.transcriptLanguage); NStringWrapper hPhoneticTranscriptText = new NStringWrapper(value.phoneticTranscriptText); NStringWrapper hPhoneticTranscriptConvention = new NStringWrapper(value.phoneticTranscriptConvention); NStringWrapper hTranslationText = new NStringWrapper(value.translationText); NStringWrapper hTranslationLanguage = new NStringWrapper(value.translationLanguage); NStringWrapper hContentComment = new NStringWrapper(value.contentComment); NStringWrapper hTranscriptAuthorityComment = new NStringWrapper(value.transcriptAuthorityComment)) {
			// segmentIdentifierList goes in as a raw handle rather than a wrapper, so it is not
			// closed here.
			NResult.check(ANSegmentContentDescriptionCreateN(NArray.toHandle(value.segmentIdentifierList), hTranscriptText.getHandle(), hTranscriptLanguage.getHandle(), hPhoneticTranscriptText.getHandle(), hPhoneticTranscriptConvention.getHandle(), hTranslationText.getHandle(), hTranslationLanguage.getHandle(), hContentComment.getHandle(), hTranscriptAuthorityComment.getHandle(), this));
		}
	}

}
