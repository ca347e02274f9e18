/*
 * Tests a voice biometric object. Its sound buffer and phrase id are stored as set, and the
 * general biometric properties read back what was written. A null status is rejected without
 * changing the stored one. The child object collection starts empty and is owned by the voice.
 * Property change events fire only when a value actually changes. The attribute id enum maps
 * native codes both ways and rejects codes it doesn't know.
 */
package com.pelnenor.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelnenor.io.NBuffer;
import com.pelnenor.lang.NType;
import com.pelnenor.sound.NSoundBuffer;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

public class NVoiceTest {

	@Test
	public void voiceKeepsSoundBufferAndPhraseId() {
		try (NVoice voice = new NVoice()) {
			// The first argument is read back below as the sample rate.
			NSoundBuffer sound = new NSoundBuffer(8000, new short[] {1, -2, 300});
			voice.setSoundBuffer(sound);
			voice.setPhraseID(7);
			// assertSame shows the voice hands back the same instance it was given.
			assertSame(sound, voice.getSoundBuffer());
			assertArrayEquals(new short[] {1, -2, 300}, voice.getSoundBuffer().getSamples());
			assertEquals(8000, voice.getSoundBuffer().getSampleRate());
			assertEquals(7, voice.getPhraseID());
			// Null is accepted and clears the buffer.
			voice.setSoundBuffer(null);
			assertNull(voice.getSoundBuffer());
		}
	}

	@Test
	public void biometricMembersReadBackWhatWasSet() {
		try (NVoice voice = new NVoice()) {
			// The biometric type is a set holding only VOICE.
			assertEquals(EnumSet.of(NBiometricType.VOICE), voice.getBiometricType());
			// A fresh voice starts with status NONE, capture off, no file and no samples pending.
			assertEquals(NBiometricStatus.NONE, voice.getStatus());
			voice.setStatus(NBiometricStatus.OK);
			assertEquals(NBiometricStatus.OK, voice.getStatus());
			voice.setCaptureOptions(EnumSet.of(NBiometricCaptureOption.MANUAL, NBiometricCaptureOption.STREAM));
			assertEquals(EnumSet.of(NBiometricCaptureOption.MANUAL, NBiometricCaptureOption.STREAM), voice.getCaptureOptions());
			voice.setSessionId(42);
			assertEquals(42, voice.getSessionId());
			assertFalse(voice.hasMoreSamples());
			voice.setHasMoreSamples(true);
			assertTrue(voice.hasMoreSamples());
			assertNull(voice.getFileName());
			// A file name with a non-ASCII character is kept unchanged.
			voice.setFileName("voice-ü.wav");
			assertEquals("voice-ü.wav", voice.getFileName());
			voice.setSampleBuffer(new NBuffer(new byte[] {9, 8, 7}));
			assertArrayEquals(new byte[] {9, 8, 7}, voice.getSampleBuffer().toByteArray());
			// A voice that stands alone has no error, parent or owner.
			assertNull(voice.getError());
			assertNull(voice.getParentObject());
			assertNull(voice.getOwner());
		}
	}

	@Test
	public void nullStatusThrowsBeforeTheNativeCall() {
		try (NVoice voice = new NVoice()) {
			// The status check fails before anything is stored, so the status stays NONE.
			assertThrows(NullPointerException.class, () -> voice.setStatus(null));
			assertEquals(NBiometricStatus.NONE, voice.getStatus());
		}
	}

	@Test
	public void objectsAreReadFromTheNativeSide() {
		try (NVoice voice = new NVoice()) {
			assertEquals(0, voice.getObjects().size());
			assertEquals(0, voice.getObjects().toArray().length);
			// With size 0, index 0 is out of range.
			assertThrows(IndexOutOfBoundsException.class, () -> voice.getObjects().get(0));
			// The collection reports the voice itself as its owner.
			assertSame(voice, voice.getObjects().getOwner());
		}
	}

	@Test
	public void propertyChangeListenerIsToldOfAChangedProperty() {
		try (NVoice voice = new NVoice()) {
			List<String> names = new ArrayList<>();
			// The listener records only the property names, in the order they change.
			voice.addPropertyChangeListener((PropertyChangeEvent e) -> names.add(e.getPropertyName()));
			voice.setStatus(NBiometricStatus.OK);
			voice.setPhraseID(3);
			// Setting the same phrase id again fires no event, so only two names are recorded. The
			// property name is "PhraseId", not the method's spelling "PhraseID".
			voice.setPhraseID(3);
			assertEquals(List.of("Status", "PhraseId"), names);
		}
	}

	@Test
	public void attributeIdsMapNativeCodes() {
		// Native code 200 maps to TOO_WET, and COSMETIC_LENSES maps back to code 609.
		assertEquals(NBiometricAttributeId.TOO_WET, NBiometricAttributeId.get(200));
		assertEquals(609, NBiometricAttributeId.COSMETIC_LENSES.getValue());
		// 20 has no constant, so lookup throws instead of returning null.
		assertThrows(IllegalArgumentException.class, () -> NBiometricAttributeId.get(20));
		// nativeTypeOf is static and gives the native type, whose name matches the Java simple
		// name.
		NType type = NBiometricAttributeId.nativeTypeOf();
		assertEquals("NBiometricAttributeId", type.getName());
		assertEquals("NVoice", NVoice.nativeTypeOf().getName());
	}

}
