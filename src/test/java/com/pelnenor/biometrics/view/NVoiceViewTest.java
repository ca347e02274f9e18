/*
 * Runs NVoiceView under Robolectric and checks what it shows for a voice: the status text, whether
 * a voice was detected, and a progress bar of the sound level. The engine's template runs change
 * the voice and its attributes, and the view is invalidated by those events. Detaching the voice
 * stops that and brings back the empty texts.
 */
package com.pelnenor.biometrics.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.biometrics.NVoice;
import com.pelnenor.sound.NSoundBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NVoiceViewTest {

	private static String[] shown(NVoiceView view) {
		// The view is drawn before its children are read, so the values asserted are those of a
		// drawn frame.
		view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		// Children 0 and 1 are the two texts and child 3 is the progress bar; child 2 is not read.
		return new String[] {((TextView) view.getChildAt(0)).getText().toString(),
				((TextView) view.getChildAt(1)).getText().toString(),
				String.valueOf(((ProgressBar) view.getChildAt(3)).getProgress())};
	}

	/** A square wave of the amplitude: its sound level is amplitude / 32768. */
	private static void setSound(NVoice voice, int amplitude) {
		// 800 samples at 8000 Hz make 0.1 s of sound; each 20-sample period holds 10 high and 10
		// low samples.
		short[] samples = new short[800];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (i % 20 < 10 ? amplitude : -amplitude);
		}
		voice.setSoundBuffer(new NSoundBuffer(8000, samples));
	}

	@Test
	public void showsTheEnginesResultsForTheVoiceAndFollowsItsEvents() {
		NVoiceView view = new NVoiceView(RuntimeEnvironment.getApplication());
		// With no voice the status reads "None"; once a voice is set it reads the status name,
		// "NONE".
		assertArrayEquals(new String[] {"Status: None", "Voice detected: No", "0"}, shown(view));
		try (NBiometricEngine engine = new NBiometricEngine(); NSubject subject = new NSubject(); NVoice voice = new NVoice()) {
			subject.getVoices().add(voice);
			view.setVoice(voice);
			assertArrayEquals(new String[] {"Status: NONE", "Voice detected: No", "0"}, shown(view));

			setSound(voice, 12000);
			shadowOf(view).clearWasInvalidated();
			engine.createTemplate(subject);
			assertTrue(shadowOf(view).wasInvalidated());
			// 12000 / 32768 is about 0.366, which the bar shows as 36.
			assertArrayEquals(new String[] {"Status: OK", "Voice detected: Yes", "36"}, shown(view));

			// The status stays OK: only the attributes' sound level event redraws the view.
			setSound(voice, 20000);
			shadowOf(view).clearWasInvalidated();
			engine.createTemplate(subject);
			assertTrue(shadowOf(view).wasInvalidated());
			// 20000 / 32768 is about 0.610, shown as 61.
			assertArrayEquals(new String[] {"Status: OK", "Voice detected: Yes", "61"}, shown(view));

			setSound(voice, 100);
			shadowOf(view).clearWasInvalidated();
			engine.createTemplate(subject);
			assertTrue(shadowOf(view).wasInvalidated());
			// At amplitude 100 the engine finds no voice, so detection reads No and the bar is 0.
			assertArrayEquals(new String[] {"Status: OBJECT_NOT_FOUND", "Voice detected: No", "0"}, shown(view));

			view.setVoice(null);
			shadowOf(view).clearWasInvalidated();
			// A status change on a detached voice no longer invalidates the view.
			voice.setStatus(NBiometricStatus.TIMEOUT);
			assertFalse(shadowOf(view).wasInvalidated());
			assertArrayEquals(new String[] {"Status: None", "Voice detected: No", "0"}, shown(view));
		}
	}

}
