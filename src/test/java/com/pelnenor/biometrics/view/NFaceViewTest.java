/*
 * Robolectric tests of an Android face view. It lays out two child views, one for the image and
 * one for an overlay, turned and scaled to fit. It follows the attributes of the face it shows
 * across template creations. It builds attribute, ICAO warning and liveness texts, and it
 * coordinates render threads through semaphores. Private members of the view, its overlay and its
 * image child are reached by reflection. Faces are synthetic gray boxes that the engine detects.
 */
package com.pelnenor.biometrics.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.biometrics.NFace;
import com.pelnenor.biometrics.NLAttributes;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.images.NImage;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NFaceViewTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own engine, disposed
	 * after it.
	 */
	private final NBiometricEngine engine = new NBiometricEngine();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@After
	public void dispose() {
		engine.dispose();
	}

	/**
	 * A white width x height picture with a box (x0, 12)-(x0 + 31, 51) whose gray is base, rising
	 * by gx to the right and gy downwards; columns 2 to 15 of the box are left white.
	 */
	private static NImage picture(int width, int height, int x0, int base, int gx, int gy, boolean gap) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean in = x >= x0 && x < x0 + 32 && y >= 12 && y < 52 && !(gap && x >= x0 + 2 && x < x0 + 16);
				// Gray at a pixel is base + gx per column and gy per row from the box's corner.
				// With base 30 and gx 5, column x0 gives 30 and column x0 + 31 gives 185.
				image.getRaster().setSample(x, y, 0, in ? base + (x - x0) * gx + (y - 12) * gy : 255);
			}
		}
		return NImage.fromImage(image);
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private Object call(NFaceView view, String name, Class<?> type, Object... args) throws ReflectiveOperationException {
		Object overlay = field(view, "mAttributesView");
		// With one argument the method takes only the given type. With two it takes a Canvas
		// first.
		Method method = overlay.getClass().getDeclaredMethod(name, args.length == 1 ? new Class<?>[] {type} : new Class<?>[] {Canvas.class, type});
		method.setAccessible(true);
		return method.invoke(overlay, args);
	}

	private NLAttributes detect(NImage image) {
		NFace face = engine.detectFaces(image);
		// Assumes the engine found at least one face, and uses the first.
		return face.getObjects().get(0);
	}

	@Test
	public void followsTheFaceAndLaysOutItsChildrenTurned() throws ReflectiveOperationException {
		NFaceView view = new NFaceView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(108, 192));
		view.setFaceImageRotation(NFaceView.DISPLAY_ROTATION.ROTATION_FIXED_90);
		List<?> monitored = (List<?>) field(view, "mMonitoredAttributes");
		try (NSubject subject = new NSubject(); NFace face = new NFace()) {
			face.setImage(picture(64, 48, 16, 30, 5, 0, false));
			subject.getFaces().add(face);
			view.setFace(face);
			// Running the main looper's pending tasks lets the posted layout happen.
			shadowOf(Looper.getMainLooper()).idle();
			// As onLayout's comment computes, scaled by 1/10: 64 x 48 turned is 48 x 64; in 108 x 192
			// the scale is 2.25 and each child is 108 x 144 with its top at 24.
			for (int i = 0; i < 2; i++) {
				View child = view.getChildAt(i);
				// Both children get the same bounds.
				assertEquals(new Rect(0, 24, 108, 168), new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
			}

			engine.createTemplate(subject);
			// After a template is made, the view follows exactly the face's current attributes.
			assertEquals(List.of(face.getObjects().get(0)), monitored);
			NLAttributes first = face.getObjects().get(0);
			// A second template replaces the attributes, and the view drops the old object for the
			// new one.
			engine.createTemplate(subject);
			assertEquals(1, monitored.size());
			assertSame(face.getObjects().get(0), monitored.get(0));
			assertFalse(monitored.contains(first));

			face.setImage(picture(48, 64, 8, 30, 5, 0, false));
			shadowOf(Looper.getMainLooper()).idle();
			View child = view.getChildAt(1);
			// 48 × 64 turned is 64 × 48, and the scale is 108 / 64 = 1.6875. The height is 48 ×
			// 1.6875 = 81 and the top is (192 - 81) / 2 = 55.5, laid out as 55 to 136.
			assertEquals(new Rect(0, 55, 108, 136), new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));

			view.setFace(null);
			// Clearing the face empties the followed attributes.
			assertTrue(monitored.isEmpty());
		}
	}

	@Test
	public void givesTheAttributesStringsFromTheResources() throws ReflectiveOperationException {
		NFaceView view = new NFaceView(activity);
		// Lines of the attribute string are joined with the platform's line separator.
		String separator = System.getProperty("line.separator");
		// Cells brighten to the right: every property shows, and the rightmost emotion and
		// ethnicity cells win.
		assertEquals(String.join(separator, "Male", "Smile", "Glasses", "Mouth open", "Eyes open", "Dark glasses", "Beard",
				"Mustache", "Hat", "Surprise", "Arabian"),
				call(view, "getAttributesString", NLAttributes.class, detect(picture(64, 64, 16, 30, 5, 0, false))));
		// Equal cells in a row: the first emotion and ethnicity win; a bright face is female.
		view.setShowProperties(false);
		// Emotion confidence is appended to the winning emotion as a percentage.
		view.setShowEmotionConfidence(true);
		assertEquals(String.join(separator, "Female", "Smile", "Neutral (69%)", "White"),
				call(view, "getAttributesString", NLAttributes.class, detect(picture(64, 64, 16, 170, 0, 1, false))));

		// A dark face at the left: of its warnings the first declared is shown.
		NLAttributes dark = detect(picture(64, 64, 0, 20, 0, 0, false));
		assertEquals("Face darkness", call(view, "getIcaoWarningText", EnumSet.class, dark.getIcaoWarnings()));
		// A face with no warnings gives null, not an empty string.
		assertEquals(null, call(view, "getIcaoWarningText", EnumSet.class, detect(picture(64, 64, 16, 30, 5, 0, false)).getIcaoWarnings()));

		// A face turned to the right is asked to turn left, in the liveness text colour.
		view.setLivenessTextColor(Color.GREEN);
		Canvas canvas = new Canvas(Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888));
		// With the gap, columns 2 to 15 of the box stay white.
		call(view, "drawLivenessComponent", NLAttributes.class, canvas, detect(picture(64, 64, 16, 30, 0, 0, true)));
		// Robolectric's shadow canvas records each drawText call, so the first text drawn can be
		// read back.
		assertEquals("Turn left", shadowOf(canvas).getDrawnTextEvent(0).text);
		assertEquals(Color.GREEN, shadowOf(canvas).getDrawnTextEvent(0).paint.getColor());
	}

	@Test
	public void outlivesAFailedImageFrameAndLetsAnOverlayFrameFinish() throws Exception {
		NFaceView view = new NFaceView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(108, 192));
		try (NFace face = new NFace()) {
			face.setImage(picture(64, 48, 16, 30, 5, 0, false));
			view.setFace(face);
			shadowOf(Looper.getMainLooper()).idle();
			// Here the image view gives no canvas, so the frame fails; the image can still be
			// replaced afterwards.
			View image = view.getChildAt(0);
			((TextureView.SurfaceTextureListener) image).onSurfaceTextureAvailable(new SurfaceTexture(0), 108, 144);
			// Waits for every image render thread, found by class name, so the failed frame has
			// finished before the lock is checked.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getSimpleName().equals("ImageRenderThread"))
					thread.join();
			}
			Semaphore imageLock = (Semaphore) field(image, "mNImageTextureViewAvailabilityLock");
			// The lock is free again, so the failed frame released it.
			assertTrue(imageLock.tryAcquire(1, TimeUnit.SECONDS));
			imageLock.release();

			// The overlay's render thread holds this lock while it draws a frame.
			View overlay = view.getChildAt(1);
			TextureView.SurfaceTextureListener listener = (TextureView.SurfaceTextureListener) overlay;
			listener.onSurfaceTextureAvailable(new SurfaceTexture(1), 108, 144);
			// This lock is a field of the view, not of the overlay. Holding it here plays a frame
			// in progress.
			Semaphore lock = (Semaphore) field(view, "mTextureViewAvailabilityLock");
			lock.acquire();
			Thread destroy = new Thread(() -> listener.onSurfaceTextureDestroyed(null));
			destroy.start();
			destroy.join(500);
			// After 500 ms the destroy call is still blocked on the lock, so the surface is still
			// set.
			assertNotNull(field(overlay, "mSurface"));
			lock.release();
			destroy.join();
			// Once the lock is released, destroy finishes and clears the surface.
			assertNull(field(overlay, "mSurface"));
		}
	}

	@Test
	public void confidenceAndQualityAreUsableFrom1To100() {
		// Confidence is usable from 1 to 100. Both 0 and 101 fail.
		assertFalse(NFaceView.isConfidenceOk((short) 0));
		assertTrue(NFaceView.isConfidenceOk((short) 1));
		assertTrue(NFaceView.isConfidenceOk((short) 100));
		assertFalse(NFaceView.isConfidenceOk((short) 101));
		// Quality is a byte, and -1 and 101 fall outside its usable range while 100 falls inside.
		assertFalse(NFaceView.isQualityOk((byte) -1));
		assertTrue(NFaceView.isQualityOk((byte) 100));
		assertFalse(NFaceView.isQualityOk((byte) 101));
	}

}
