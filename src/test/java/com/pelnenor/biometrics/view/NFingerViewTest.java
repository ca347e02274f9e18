/*
 * Runs NFingerView under Robolectric with real native drawing, so pixels can be read back from
 * bitmaps. The tests cover four things: the overlay surface's release, which waits on the render
 * lock; features drawn at the record's resolution and hidden by their flags; the overlay child's
 * bounds, which follow the image chosen by ShownImage; and colour settings made before any
 * template. The features helper draws into a blank bitmap. The childBounds helper runs pending
 * main-thread work before it reads child 1. The field helper reads private state by reflection.
 */
package com.pelnenor.biometrics.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.biometrics.view.NFingerViewBase.ShownImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;

import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE mode makes Canvas calls paint real pixels, which getPixel then returns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NFingerViewTest {

	private static Bitmap features(NFingerView view) {
		// A new ARGB bitmap is fully transparent, so a pixel that reads 0 had nothing drawn on it.
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.drawFeatures(new Canvas(bitmap));
		return bitmap;
	}

	private static Rect childBounds(NFingerView view) {
		// Layout requests are queued on the main looper, so child bounds are only current after
		// idling it.
		shadowOf(Looper.getMainLooper()).idle();
		View child = view.getChildAt(1);
		return new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass would throw NoSuchFieldException here.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void aFrameInProgressKeepsTheOverlaySurfaceUntilItIsDone() throws Exception {
		NFingerView view = new NFingerView(RuntimeEnvironment.getApplication());
		View overlay = view.getChildAt(1);
		TextureView.SurfaceTextureListener listener = (TextureView.SurfaceTextureListener) overlay;
		// The surface must exist before the destroy callback, or mSurface would be null before the
		// test starts.
		listener.onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
		// The render thread holds this lock while it draws a frame.
		Semaphore lock = (Semaphore) field(overlay, "mTextureViewAvailabilityLock");
		// Holding the lock from the test thread makes onSurfaceTextureDestroyed block on it, just
		// as it does during a frame.
		lock.acquire();
		Thread destroy = new Thread(() -> listener.onSurfaceTextureDestroyed(null));
		destroy.start();
		// The timed join returns while the destroy thread is still blocked, so the surface must
		// still be set.
		destroy.join(500);
		assertNotNull(field(overlay, "mSurface"));
		lock.release();
		// Once the lock is released, the untimed join waits for the destroy callback to finish
		// before mSurface is checked.
		destroy.join();
		assertNull(field(overlay, "mSurface"));
	}

	@Test
	public void drawsTheRecordsFeaturesAtTheRecordsResolution() {
		NFingerView view = new NFingerView(RuntimeEnvironment.getApplication());
		// A 100 x 100 record at 1000 ppi in both directions, so every feature coordinate is
		// doubled on screen.
		try (NFRecord record = new NFRecord((short) 100, (short) 100, (short) 1000, (short) 1000)) {
			record.getMinutiae().add(new NFMinutia(20, 30, 0, NFMinutiaType.END));
			record.getCores().add(new NFCore(70, 70, 0));
			view.setTemplate(record);
			Bitmap shown = features(view);
			// 1000 ppi against the base's 500: the minutia at (20, 30) is drawn at (40, 60), its
			// ring of radius 7 and its line to the right.
			assertEquals(Color.RED, shown.getPixel(47, 60));
			// x 52 lies beyond the ring's right edge at 40 + 7 = 47, so this red comes from the
			// direction line.
			assertEquals(Color.RED, shown.getPixel(52, 60));
			// (20, 37) is the bottom of the ring if it were drawn unscaled, at (20, 30) + 7, so it
			// must stay empty.
			assertEquals(0, shown.getPixel(20, 37));
			// The core's square, 30 wide, about (140, 140).
			assertEquals(Color.RED, shown.getPixel(125, 140));
			// Hiding minutiae removes the ring, while the core's square is still drawn.
			view.setShowMinutiae(false);
			shown = features(view);
			assertEquals(0, shown.getPixel(47, 60));
			assertEquals(Color.RED, shown.getPixel(125, 140));
		}
	}

	@Test
	public void shownImageChoosesTheImageTheLayoutFits() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NFingerView view = new NFingerView(activity);
		// The view is laid out at 200 x 200, the space every fitted image is centred in.
		activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
		view.setImage(NImage.create(NPixelFormat.GRAYSCALE_8U, 100, 50, 100));
		view.setResultImage(NImage.create(NPixelFormat.GRAYSCALE_8U, 40, 80, 40));
		// The original image is shown by default: 100 x 50 scaled by 2 gives 200 x 100, centred
		// vertically at y 50..150.
		assertEquals(new Rect(0, 50, 200, 150), childBounds(view));
		view.setShownImage(ShownImage.RESULT);
		// The result image, 40 x 80, scales by 2.5 to 100 x 200 and is centred horizontally at x
		// 50..150.
		assertEquals(new Rect(50, 0, 150, 200), childBounds(view));
		view.setShownImage(ShownImage.NONE);
		// NONE collapses the overlay to an empty rectangle at the centre (100, 100).
		assertEquals(new Rect(100, 100, 100, 100), childBounds(view));
		view.setShownImage(ShownImage.ORIGINAL);
		assertEquals(new Rect(0, 50, 200, 150), childBounds(view));
		view.setResultImage(null);
		view.setShownImage(ShownImage.RESULT);
		// Without a result image, RESULT falls back to the original image's layout.
		assertEquals(new Rect(0, 50, 200, 150), childBounds(view));
	}

	@Test
	public void takesSettingsAndImageWithNoTemplateAndClearsFeaturesOnNull() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NFingerView view = new NFingerView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
		// Every setting is changed before any template exists, to show that none of them needs
		// one; each flag ends up back on.
		view.setMinutiaColor(Color.BLUE);
		view.setSingularPointColor(Color.GREEN);
		view.setShowMinutiae(false);
		view.setShowMinutiae(true);
		view.setShowSingularPoints(false);
		view.setShowSingularPoints(true);
		view.setImage(NImage.create(NPixelFormat.GRAYSCALE_8U, 100, 50, 100));
		assertEquals(new Rect(0, 50, 200, 150), childBounds(view));
		// The image alone draws no features.
		assertEquals(0, features(view).getPixel(47, 60));
		try (NFRecord record = new NFRecord((short) 100, (short) 100, (short) 1000, (short) 1000)) {
			record.getMinutiae().add(new NFMinutia(20, 30, 0, NFMinutiaType.END));
			record.getCores().add(new NFCore(70, 70, 0));
			view.setTemplate(record);
			Bitmap shown = features(view);
			// Colours set earlier apply to the template set afterwards: blue for the minutia,
			// green for the core.
			assertEquals(Color.BLUE, shown.getPixel(47, 60));
			assertEquals(Color.GREEN, shown.getPixel(125, 140));
			// A null template clears both the minutia and the core from the drawing.
			view.setTemplate(null);
			shown = features(view);
			assertEquals(0, shown.getPixel(47, 60));
			assertEquals(0, shown.getPixel(125, 140));
		}
	}

}
