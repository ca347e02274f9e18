package com.pelnenor.biometrics.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NVoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NVoiceViewTest {

	private static String[] shown(NVoiceView view) {
		view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		return new String[] {((TextView) view.getChildAt(0)).getText().toString(),
				((TextView) view.getChildAt(1)).getText().toString(),
				String.valueOf(((ProgressBar) view.getChildAt(3)).getProgress())};
	}

	@Test
	public void showsTheVoiceStatusAndFollowsItsEvents() {
		NVoiceView view = new NVoiceView(RuntimeEnvironment.getApplication());
		assertEquals("Status: None", shown(view)[0]);
		try (NVoice voice = new NVoice()) {
			view.setVoice(voice);
			shadowOf(view).clearWasInvalidated();
			voice.setStatus(NBiometricStatus.OK);
			assertTrue(shadowOf(view).wasInvalidated());
			assertEquals("Status: OK", shown(view)[0]);
			assertEquals("Voice detected: No", shown(view)[1]);
			assertEquals("0", shown(view)[2]);
			view.setVoice(null);
			shadowOf(view).clearWasInvalidated();
			voice.setStatus(NBiometricStatus.TIMEOUT);
			assertFalse(shadowOf(view).wasInvalidated());
			assertEquals("Status: None", shown(view)[0]);
		}
	}

}
