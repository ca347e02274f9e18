/*
 * Runs NIrisView under Robolectric and checks its overlay drawing through the shadow canvas's
 * history of path paints. While an iris is set, the overlay follows the attribute objects the
 * engine gives that iris. It redraws the inner and outer outlines when a template is made, when a
 * boundary point is added to the current objects, and when a boundary setting changes. After the
 * iris is detached, or once objects are replaced, changes to the old objects draw nothing. The
 * second test covers the image child's surface being destroyed and recreated, and an image change
 * that relays out the overlay and redraws it.
 */
package com.pelnenor.biometrics.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NIris;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.images.NImage;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NIrisViewTest {

	/** A white 64 x 32 picture with a gray iris box (16, 4)-(47, 27) around a dark pupil. */
	private static NImage iris() {
		// A single-band 8-bit image: samples are 20 in the pupil, 120 in the iris box and 255
		// elsewhere.
		BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 64; x++) {
				// The bounds are half-open, so the box covers pixels 16..47 by 4..27 inclusive and
				// the pupil covers 28..35 by 12..19.
				boolean in = x >= 16 && x < 48 && y >= 4 && y < 28;
				boolean pupil = x >= 28 && x < 36 && y >= 12 && y < 20;
				image.getRaster().setSample(x, y, 0, pupil ? 20 : in ? 120 : 255);
			}
		}
		return NImage.fromImage(image);
	}

	/** The overlay's canvas: the legacy shadow of its surface keeps one canvas and its history. */
	private static Canvas overlayCanvas(View overlay) throws ReflectiveOperationException {
		Field field = overlay.getClass().getDeclaredField("mSurface");
		field.setAccessible(true);
		Surface surface = (Surface) field.get(overlay);
		// Locking and posting straight away only serves to fetch the shadow's single canvas, whose
		// history holds everything the view has drawn on it.
		Canvas canvas = surface.lockCanvas(null);
		surface.unlockCanvasAndPost(canvas);
		return canvas;
	}

	@Test
	public void followsTheIrisAttributesAndTheirBoundariesAndFitsItsImage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NIrisView view = new NIrisView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
		// try-with-resources closes the iris, then the subject, then the engine.
		try (NBiometricEngine engine = new NBiometricEngine(); NSubject subject = new NSubject(); NIris iris = new NIris()) {
			iris.setImage(iris());
			subject.getIrises().add(iris);
			// The view is given the iris before any template is made, so it receives the engine's
			// later changes to that iris.
			view.setIris(iris);
			// Runs the queued layout so the overlay's bounds reflect the fitted image.
			shadowOf(Looper.getMainLooper()).idle();
			View overlay = view.getChildAt(1);
			// 64 x 32 fitted into 200 x 200: scale 3.125, centred.
			assertEquals(new Rect(0, 50, 200, 150), new Rect(overlay.getLeft(), overlay.getTop(), overlay.getRight(), overlay.getBottom()));

			((TextureView.SurfaceTextureListener) overlay).onSurfaceTextureAvailable(new SurfaceTexture(0), 200, 100);
			Canvas canvas = overlayCanvas(overlay);
			engine.createTemplate(subject);
			// One template paints two paths, the inner boundary and then the outer one.
			assertEquals(2, shadowOf(canvas).getPathPaintHistoryCount());
			RectF bounds = new RectF();
			shadowOf(canvas).getDrawnPath(0).computeBounds(bounds, true);
			// The inner path's bounds equal the pupil's pixel range, given in image coordinates
			// rather than view coordinates.
			assertEquals(new RectF(28, 12, 35, 19), bounds);
			shadowOf(canvas).getDrawnPath(1).computeBounds(bounds, true);
			assertEquals(new RectF(16, 4, 47, 27), bounds);

			NEAttributes first = iris.getObjects().get(0);
			// Adding (0, 0) to the inner boundary redraws both outlines, so the count goes from 2
			// to 4 and the new inner path stretches to the origin.
			first.getInnerBoundaryPoints().add(new Point(0, 0));
			assertEquals(4, shadowOf(canvas).getPathPaintHistoryCount());
			shadowOf(canvas).getDrawnPath(2).computeBounds(bounds, true);
			assertEquals(new RectF(0, 0, 35, 19), bounds);

			// A new template resets the objects: the old attributes are no longer followed.
			engine.createTemplate(subject);
			// The second template draws both outlines again, taking the count from 4 to 6.
			assertEquals(6, shadowOf(canvas).getPathPaintHistoryCount());
			first.getOuterBoundaryPoints().add(new Point(0, 0));
			// The first object no longer belongs to the iris, so changing it draws nothing.
			assertEquals(6, shadowOf(canvas).getPathPaintHistoryCount());
			iris.getObjects().get(0).getOuterBoundaryPoints().add(new Point(0, 0));
			// A point added to the current object is followed: 6 becomes 8.
			assertEquals(8, shadowOf(canvas).getPathPaintHistoryCount());

			// Each boundary setting redraws both outlines at once.
			view.setInnerBoundaryColor(Color.BLUE);
			assertEquals(10, shadowOf(canvas).getPathPaintHistoryCount());
			view.setOuterBoundaryWidth(5);
			assertEquals(12, shadowOf(canvas).getPathPaintHistoryCount());

			view.setIris(null);
			iris.getObjects().get(0).getOuterBoundaryPoints().add(new Point(1, 1));
			// With the iris detached, changes to its objects leave the count at 12.
			assertEquals(12, shadowOf(canvas).getPathPaintHistoryCount());
		}
	}

	@Test
	public void showsItsImageOnANewSurfaceAndRedrawsTheOverlayOnRelayout() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NIrisView view = new NIrisView(activity);
		activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
		try (NBiometricEngine engine = new NBiometricEngine(); NSubject subject = new NSubject(); NIris iris = new NIris()) {
			iris.setImage(iris());
			subject.getIrises().add(iris);
			view.setIris(iris);
			shadowOf(Looper.getMainLooper()).idle();
			View image = view.getChildAt(0);
			TextureView.SurfaceTextureListener imageListener = (TextureView.SurfaceTextureListener) image;
			// The image child gets a surface before the destroy and recreate cycle below.
			imageListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 200, 100);
			// The view gives its surface textures back to be released.
			assertTrue(imageListener.onSurfaceTextureDestroyed(new SurfaceTexture(0)));
			// The image is drawn onto the replacement surface: the shadow canvas describes a 64 x
			// 32 bitmap, the size of the picture from iris().
			imageListener.onSurfaceTextureAvailable(new SurfaceTexture(1), 200, 100);
			assertTrue(shadowOf(overlayCanvas(image)).getDescription().startsWith("Bitmap (64 x 32)"));

			View overlay = view.getChildAt(1);
			TextureView.SurfaceTextureListener overlayListener = (TextureView.SurfaceTextureListener) overlay;
			// The overlay gets its own surface, independent of the image child's.
			overlayListener.onSurfaceTextureAvailable(new SurfaceTexture(2), 200, 100);
			Canvas canvas = overlayCanvas(overlay);
			engine.createTemplate(subject);
			// The first template draws both outlines once.
			assertEquals(2, shadowOf(canvas).getPathPaintHistoryCount());
			// A 32 x 32 image fills the view, and the overlay follows at once.
			iris.setImage(NImage.fromImage(new BufferedImage(32, 32, BufferedImage.TYPE_BYTE_GRAY)));
			// Idling runs the relayout, which fits the 32 x 32 image to the full 200 x 200 at
			// scale 6.25.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(new Rect(0, 0, 200, 200), new Rect(overlay.getLeft(), overlay.getTop(), overlay.getRight(), overlay.getBottom()));
			// The relayout redraws both outlines, taking the count from 2 to 4.
			assertEquals(4, shadowOf(canvas).getPathPaintHistoryCount());
			// The overlay, like the image child, gives its surface texture back to be released.
			assertTrue(overlayListener.onSurfaceTextureDestroyed(new SurfaceTexture(2)));
		}
	}

}
