/*
 * Abstract Android view that shows a fingerprint image and draws its cores, deltas and minutiae
 * over it, with subclasses supplying the feature data through the abstract getters and converting
 * it into the nested point types. Two TextureView children are stacked, the image below and a
 * transparent overlay above, and each runs its own render thread that sleeps on a
 * ConditionVariable until something is posted and guards its Surface with a one-permit Semaphore.
 * updateImage sends a copy of the chosen image to the lower view and updateAttributes wakes the
 * overlay, and either may post a layout request when the image size or resolution changes.
 * onLayout sizes both children to fit the image and builds the rotation, scale and mirror
 * matrices, which the image view applies as its transform and the overlay thread concatenates onto
 * each frame's canvas.
 */
package com.pelnenor.biometrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.ConditionVariable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.view.NViewBase;

import java.util.List;
import java.util.concurrent.Semaphore;

public abstract class NFingerViewBase<M, C, D, MN> extends NViewBase {

	// ===========================================================
	// Protected static fields
	// ===========================================================

	protected static final int RESOLUTION = 500;

	/**
	 * Glyph sizes in canvas pixels before the overlay matrix scales them: radius 7 gives a minutia
	 * line of 7 * 2 + 1 = 15, and cores and deltas use lines of 15 * 2 = 30.
	 */
	protected static final int MINUTIA_DRAW_RADIUS = 7;
	protected static final int MINUTIA_DRAW_LINE_LENGTH = MINUTIA_DRAW_RADIUS * 2 + 1;
	protected static final int CORE_DRAW_LINE_LENGTH = MINUTIA_DRAW_LINE_LENGTH * 2;
	protected static final int DELTA_DRAW_LINE_LENGTH = MINUTIA_DRAW_LINE_LENGTH * 2;
	/**
	 * Both colors default to red, so minutiae and singular points look the same until a setter
	 * changes one.
	 */
	protected static final int DEFAULT_MINUTIA_COLOR = Color.RED;
	protected static final int DEFAULT_SINGULAR_POINT_COLOR = Color.RED;

	// ===========================================================
	// Protected fields
	// ===========================================================

	protected float mImageHorizontalResolution;
	/**
	 * With the horizontal field above, maps feature coordinates onto the image: a coordinate is
	 * multiplied by it and divided by RESOLUTION, so at 1000 a point at 250 is drawn at 500, and
	 * at 500 it is unchanged. updateImage sets both from the shown image (500 if it reports 0) and
	 * updateAttributes overwrites them from the native getters.
	 */
	protected float mImageVerticalResolution;

	// ===========================================================
	// Private fields
	// ===========================================================

	private final static String TAG = NFingerViewBase.class.getSimpleName();

	private final static boolean DEBUG = false;

	/**
	 * Size in pixels that onLayout fits into the view; set by updateImage from the shown image, or
	 * by updateAttributes from the native size when no image is shown.
	 */
	private int mImageWidth;
	private int mImageHeight;
	/**
	 * Fit factor computed in onLayout; 1 when the image size is zero.
	 */
	private float mScale;

	private NImage mImage;
	/**
	 * Used instead of the original only when the shown mode is RESULT and it is not null.
	 */
	private NImage mResultImage;

	private int mMinutiaColor = DEFAULT_MINUTIA_COLOR;
	private int mSingularPointColor = DEFAULT_SINGULAR_POINT_COLOR;
	private boolean mShowMinutiae = true;
	private boolean mShowSingularPoints = true;
	/**
	 * Shared by every glyph; drawFeatures sets its color per group and each draw method sets its
	 * stroke width, so its state is whatever the last draw left.
	 */
	private Paint mPaint;
	private ShownImage mShownImage = ShownImage.ORIGINAL;
	/**
	 * Image the lower view draws; replaced in postImage while that view's semaphore is held, and
	 * the replaced one is disposed unless it equals the new one.
	 */
	private NImage mImageToRender = null;
	/**
	 * Last transform built in onLayout, kept so the image view can reapply it when a new surface
	 * arrives; null before the first layout.
	 */
	private Matrix mImageTransformationMatrix = null;
	/**
	 * Concatenated onto the overlay canvas on every frame, so features in image coordinates land
	 * over the rotated and scaled image; set only in onLayout.
	 */
	private Matrix mAttributeMatrix;
	private NImageTextureView mImageView;
	private NFingerAttributesView mAttributesView;

	/**
	 * Defines which image will actually be drawn to this control.
	 */
	public static enum ShownImage {
		/**
		 * No image will be displayed on control.
		 */
		NONE,
		/**
		 * The biometric's original image will be drawn (if available).
		 */
		ORIGINAL,
		/**
		 * The result image will be drawn, or the original image if there is no result image.
		 */
		RESULT
	}

	// ===========================================================
	// Protected nested class
	// ===========================================================

	protected static final class Core {
		/**
		 * Position in image coordinates, scaled by the resolution fields when drawn; drawCore uses
		 * angle as radians and leaves out the direction line when angle is -1 or NaN.
		 */
		private int x;
		private int y;
		private double angle;
		private int rawAngle;

		/**
		 * Creates Core point from the given values.
		 */
		public Core(int x, int y, double angle, int rawAngle) {
			super();
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.rawAngle = rawAngle;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public double getAngle() {
			return angle;
		}

		public void setAngle(double angle) {
			this.angle = angle;
		}

		public int getRawAngle() {
			return rawAngle;
		}

		public void setRawAngle(int rawAngle) {
			this.rawAngle = rawAngle;
		}
	}

	// ===========================================================
	// Protected nested class
	// ===========================================================

	protected static final class Delta {
		/**
		 * Each of the three directions is drawn only when its raw angle is not -1 and its angle is
		 * not NaN, so a delta can show zero to three lines.
		 */
		private int x;
		private int y;
		private double angle1;
		private double angle2;
		private double angle3;
		private int rawAngle1;
		private int rawAngle2;
		private int rawAngle3;

		// ===========================================================
		// Constructors

		/**
		 * Creates Delta point from the given values.
		 */
		public Delta(int x, int y, double angle1, double angle2, double angle3, int rawAngle1, int rawAngle2, int rawAngle3) {
			super();
			this.x = x;
			this.y = y;
			this.angle1 = angle1;
			this.angle2 = angle2;
			this.angle3 = angle3;
			this.rawAngle1 = rawAngle1;
			this.rawAngle2 = rawAngle2;
			this.rawAngle3 = rawAngle3;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public double getAngle1() {
			return angle1;
		}

		public void setAngle1(double angle1) {
			this.angle1 = angle1;
		}

		public double getAngle2() {
			return angle2;
		}

		public void setAngle2(double angle2) {
			this.angle2 = angle2;
		}

		public double getAngle3() {
			return angle3;
		}

		public void setAngle3(double angle3) {
			this.angle3 = angle3;
		}

		public int getRawAngle1() {
			return rawAngle1;
		}

		public void setRawAngle1(int rawAngle1) {
			this.rawAngle1 = rawAngle1;
		}

		public int getRawAngle2() {
			return rawAngle2;
		}

		public void setRawAngle2(int rawAngle2) {
			this.rawAngle2 = rawAngle2;
		}

		public int getRawAngle3() {
			return rawAngle3;
		}

		public void setRawAngle3(int rawAngle3) {
			this.rawAngle3 = rawAngle3;
		}
	}

	// ===========================================================
	// Protected nested class
	// ===========================================================

	protected static final class Minutia {
		/**
		 * The bifurcation flag picks the glyph: two lines for a bifurcation, one for any other
		 * minutia.
		 */
		private int x;
		private int y;
		private double angle;
		private int rawAngle;
		private boolean bifurcation;

		// ===========================================================
		// Constructors

		/**
		 * Creates Minutia point with empty values.
		 */
		public Minutia() {

		}

		/**
		 * Creates Minutia point from the given values.
		 */
		public Minutia(int x, int y, double angle, int rawAngle, boolean bifurcation) {
			super();
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.rawAngle = rawAngle;
			this.bifurcation = bifurcation;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public double getAngle() {
			return angle;
		}

		public void setAngle(double angle) {
			this.angle = angle;
		}

		public int getRawAngle() {
			return rawAngle;
		}

		public void setRawAngle(int rawAngle) {
			this.rawAngle = rawAngle;
		}

		public boolean isBifurcation() {
			return bifurcation;
		}

		public void setBifurcation(boolean bifurcation) {
			this.bifurcation = bifurcation;
		}
	}

	// ===========================================================
	// Protected nested class
	// ===========================================================

	protected static final class MinutiaNeighbor {
		private int index;
		private int ridgeCount;

		public MinutiaNeighbor(int index, int ridgeCount) {
			super();
			// Ridge counts outside 0 to 255 are refused here and in the setter, so 256 or -1
			// throws IllegalArgumentException.
			if (ridgeCount < 0 || ridgeCount > 255) {
				throw new IllegalArgumentException("ridgeCount must be in range [0..255].");
			}

			this.index = index;
			this.ridgeCount = ridgeCount;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getRidgeCount() {
			return ridgeCount;
		}

		public void setRidgeCount(int ridgeCount) {
			if (ridgeCount < 0 || ridgeCount > 255) {
				throw new IllegalArgumentException("ridgeCount must be in range [0..255].");
			}

			this.ridgeCount = ridgeCount;
		}
	}

	// ===========================================================
	// Private classes
	// ===========================================================

	// Child views
	// ===========================================================

	private class NFingerAttributesView extends TextureView implements TextureView.SurfaceTextureListener {
		private static final String TAG = "NFingerAttributesView";
		/**
		 * Wake-up signal for the render thread: open lets one pending block call pass and the
		 * thread closes it at once, so several posts made before it wakes collapse into one frame.
		 */
		private ConditionVariable mAttributesWaitingLock;
		private Surface mSurface;
		/**
		 * One-permit semaphore used as a mutex around the Surface and the availability flag, so
		 * the surface is not released while a frame holds the permit.
		 */
		private Semaphore mTextureViewAvailabilityLock;
		/**
		 * Loop condition of the render thread; cleared in stopRendering so the thread exits on its
		 * next pass.
		 */
		private boolean mAttributesTextureViewAvailable = false;

		public NFingerAttributesView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initComponents();
		}

		public NFingerAttributesView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initComponents();
		}

		public NFingerAttributesView(Context context) {
			super(context);
			initComponents();
		}

		private void initComponents() {
			// Registers itself so the surface callbacks below start and stop the render thread.
			setSurfaceTextureListener(this);
			mAttributesWaitingLock = new ConditionVariable();
			mTextureViewAvailabilityLock = new Semaphore(1);
		}

		private void internalPostImage() {
			mAttributesWaitingLock.open();
		}

		private void startRendering(SurfaceTexture surface) {
			try {
				// Each available surface gets a new Surface and a new render thread; the signal is
				// opened last so the first frame is drawn without waiting for a post.
				mSurface = new Surface(surface);
				mTextureViewAvailabilityLock.acquire();
				mAttributesTextureViewAvailable = true;
				mTextureViewAvailabilityLock.release();
				new AttributeRenderThread().start();
				mAttributesWaitingLock.open();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		private void stopRendering(SurfaceTexture surface) {
			try {
				// Taken first, so a frame in progress is posted before the surface goes.
				mTextureViewAvailabilityLock.acquire();
				mSurface.release();
				mSurface = null;
				mAttributesTextureViewAvailable = false;
				mTextureViewAvailabilityLock.release();
				// Opening after the flag is cleared wakes a blocked thread; it finds no surface,
				// draws nothing, and its loop ends since the flag is false.
				mAttributesWaitingLock.open();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public void postAttributes() {
			internalPostImage();
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			startRendering(surface);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			stopRendering(surface);
			// Returning true lets the TextureView release the SurfaceTexture itself once this
			// returns.
			return true;

		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

		private class AttributeRenderThread extends Thread {
			@Override
			public void run() {
				while (mAttributesTextureViewAvailable) {
					mAttributesWaitingLock.block();
					// Closed right after waking so the next loop blocks until another post or
					// surface callback opens it again.
					mAttributesWaitingLock.close();
					Canvas canvas = null;
					try {
						mTextureViewAvailabilityLock.acquire();
						if (mSurface != null) {
							// A null dirty rect locks the whole surface, so the full overlay is
							// redrawn each frame.
							canvas = mSurface.lockCanvas(null);
						}
						if (canvas != null) {
							// Clears to transparent, since the view is not opaque and the image
							// view beneath must show through.
							canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							// Maps image-pixel coordinates onto the view with the matrix from the
							// last onLayout.
							canvas.concat(mAttributeMatrix);

							drawFeatures(canvas);
						}
						if (canvas != null && mSurface != null) {
							mSurface.unlockCanvasAndPost(canvas);
						}
						mTextureViewAvailabilityLock.release();
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
						if (canvas != null && mSurface != null) {
							mSurface.unlockCanvasAndPost(canvas);
						}
						mTextureViewAvailabilityLock.release();
						break;
					}
				}
			}
		}
	}

	private class NImageTextureView extends TextureView implements TextureView.SurfaceTextureListener {
		private static final String TAG = "NImageTextureView";
		/**
		 * Same wake-up signal as in the overlay view, opened by postImage and the surface
		 * callbacks.
		 */
		private ConditionVariable mImageWaitingLock;
		private Surface mSurface;
		private Semaphore mNImageTextureViewAvailabilityLock;
		private boolean mNImageTextureViewAvailable = false;

		public NImageTextureView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initComponents();
		}

		public NImageTextureView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initComponents();
		}

		public NImageTextureView(Context context) {
			super(context);
			initComponents();
		}

		private void initComponents() {
			setSurfaceTextureListener(this);
			mImageWaitingLock = new ConditionVariable();
			mNImageTextureViewAvailabilityLock = new Semaphore(1);
		}

		private void internalPostImage() {
			mImageWaitingLock.open();
		}

		private void startRendering(SurfaceTexture surface) {
			try {
				// Unlike the overlay, the flag is set before the Surface is created.
				mNImageTextureViewAvailabilityLock.acquire();
				mNImageTextureViewAvailable = true;
				mNImageTextureViewAvailabilityLock.release();
				mSurface = new Surface(surface);
				new ImageRenderThread().start();
				mImageWaitingLock.open();
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString(), e);
			}
		}

		private void stopRendering(SurfaceTexture surface) {
			try {
				mNImageTextureViewAvailabilityLock.acquire();
				mNImageTextureViewAvailable = false;
				mNImageTextureViewAvailabilityLock.release();
				// The thread is woken before the surface is released; it re-checks the flag under
				// the semaphore and leaves without drawing.
				mImageWaitingLock.open();
				mSurface.release();
				mSurface = null;
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString(), e);
			}
		}

		// ===========================================================
		// Protected getters and setters
		// ===========================================================

		protected Surface getSurface() {
			return mSurface;
		}

		// ===========================================================
		// Private classes
		// ===========================================================

		private class ImageRenderThread extends Thread {
			@Override
			public void run() {
				Canvas canvas = null;
				while (mNImageTextureViewAvailable) {
					mImageWaitingLock.block();
					mImageWaitingLock.close();
					try {
						mNImageTextureViewAvailabilityLock.acquire();
						// Re-checked under the permit because stopRendering may have cleared the
						// flag while the thread was blocked; in that case it releases and exits.
						if (mNImageTextureViewAvailable) {
							// The canvas is taken from the outer image view through TextureView's
							// own lockCanvas, and the Surface field is only checked for null
							// before posting.
							canvas = NFingerViewBase.this.mImageView.lockCanvas();
							if (NFingerViewBase.this.mImageView.isAvailable()) {
								if (mImageToRender != null) {
									// The bitmap is stretched to fill the whole canvas; the
									// transform from onLayout then restores the image's rotation
									// and proportions.
									canvas.drawBitmap(mImageToRender.toBitmap(), null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
								} else {
									// With no image the canvas is cleared to transparent.
									if (canvas != null) {
										canvas.drawColor(0, PorterDuff.Mode.CLEAR);
									}
								}
							}
							if (canvas != null && mSurface != null) {
								NFingerViewBase.this.mImageView.unlockCanvasAndPost(canvas);
							}
							mNImageTextureViewAvailabilityLock.release();
						} else {
							mNImageTextureViewAvailabilityLock.release();
							break;
						}
					} catch (Exception e) {
						// On failure the permit is released and the thread ends until a new
						// surface starts another.
						Log.e(TAG, e.toString(), e);
						mNImageTextureViewAvailabilityLock.release();
						break;
					}
				}
			}
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// Reapplies the transform from the last layout, since the surface may arrive after
			// onLayout has run.
			if (mImageTransformationMatrix != null) {
				this.setTransform(mImageTransformationMatrix);
			}
			startRendering(surface);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			stopRendering(surface);
			return true;

		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}

		/**
		 * Swaps the image under the permit so it is not replaced while a frame is drawn from it,
		 * disposes the previous image unless it equals the new one, and wakes the thread; null
		 * clears the view on the next frame.
		 */
		public void postImage(NImage image) {
			try {
				mNImageTextureViewAvailabilityLock.acquire();
				if (mImageToRender != null && !mImageToRender.equals(image)) {
					mImageToRender.dispose();
				}
				mImageToRender = image;
				internalPostImage();
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString(), e);
			} finally {
				mNImageTextureViewAvailabilityLock.release();
			}
		}
	}

	// ===========================================================
	// Constructors
	// ===========================================================

	public NFingerViewBase(Context context) {
		super(context);
		initComponents(context);
	}

	public NFingerViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents(context);
	}

	public NFingerViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents(context);
	}

	/**
	 * The paint strokes outlines with anti-aliasing; the image view is added before the overlay so
	 * the overlay draws on top, and the overlay is made non-opaque so the image shows through.
	 */
	private void initComponents(Context context) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(DEFAULT_MINUTIA_COLOR);
		mPaint.setStrokeWidth(dipToPx(2));

		mImageView = new NImageTextureView(context);
		addView(mImageView);

		mAttributesView = new NFingerAttributesView(context);
		mAttributesView.setOpaque(false);
		addView(mAttributesView);
	}

	/**
	 * NONE yields null, which clears the image view; RESULT falls back to the original when no
	 * result image is set.
	 */
	private NImage getShownImage(ShownImage type) {
		NImage result = null;
		switch (type) {
		case NONE:
			result = null;
			break;
		case ORIGINAL:
			result = mImage;
			break;
		case RESULT:
			if (mResultImage != null) {
				result = mResultImage;
			} else {
				result = mImage;
			}
			break;
		default:
			throw new AssertionError("Not recognised shown image type");
		}

		return result;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	/**
	 * Draws the finger minutia point on canvas.
	 */

	private void drawMinutiae(Canvas canvas, Minutia min) {
		// A converter that returns null simply draws nothing.
		if (min == null) {
			return;
		}

		float l = MINUTIA_DRAW_LINE_LENGTH;
		float r = MINUTIA_DRAW_RADIUS;
		int x, y;
		Path p;

		mPaint.setStrokeWidth(2);

		p = new Path();
		// Scales to image pixels; e.g. a minutia at 300 with a horizontal resolution of 250 is
		// drawn at 300 * 250 / 500 = 150, and the int cast truncates.
		x = (int) ((min.x * mImageHorizontalResolution) / RESOLUTION);
		y = (int) ((min.y * mImageVerticalResolution) / RESOLUTION);
		p.addCircle(x, y, r, Path.Direction.CW);
		// A bifurcation gets two 15-pixel lines at the angle minus and plus PI/12 (15 degrees);
		// for angle 0 they end near (x + 14.49, y - 3.88) and (x + 14.49, y + 3.88). Canvas y
		// grows downward, so in canvas coordinates a positive angle turns clockwise.
		if (min.bifurcation) {
			double angle = min.getAngle();
			float dx;
			float dy;

			dx = (float) (l * Math.cos(angle - Math.PI / 12.0));
			dy = (float) (l * Math.sin(angle - Math.PI / 12.0));
			p.moveTo(x, y);
			p.lineTo(x + dx, y + dy);

			dx = (float) (l * Math.cos(angle + Math.PI / 12.0));
			dy = (float) (l * Math.sin(angle + Math.PI / 12.0));
			p.moveTo(x, y);
			p.lineTo(x + dx, y + dy);
		} else {
			// Any other minutia gets one 15-pixel line along the angle, so angle 0 ends at (x +
			// 15, y).
			double angle = min.getAngle();
			float dx = (float) (l * Math.cos(angle));
			float dy = (float) (l * Math.sin(angle));
			p.moveTo(x, y);
			p.lineTo(x + dx, y + dy);
		}
		canvas.drawPath(p, mPaint);
	}

	/**
	 * Draws the finger Delta point on canvas.
	 */

	private void drawDeltas(Canvas canvas, Delta delta) {
		if (delta == null) {
			return;
		}

		// With a line length of 30, s1 = 15, z = round(15 * sqrt(3) / 2) = 13 and r = 7, so the
		// triangle has its apex at (x, y - 15) and its base from (x - 13, y + 7) to (x + 13, y +
		// 7), close to equilateral around the point.
		float s = DELTA_DRAW_LINE_LENGTH / 2.0f;
		int s1 = Math.round(s);
		int z = (int) Math.round(s1 * Math.sqrt(3) / 2.0);
		int r = s1 / 2;
		Path p;

		p = new Path();
		int x = (int) ((delta.x * mImageHorizontalResolution) / RESOLUTION);
		int y = (int) ((delta.y * mImageVerticalResolution) / RESOLUTION);
		p.moveTo(x, y - s1);
		p.lineTo(x - z, y + r);
		p.lineTo(x + z, y + r);
		p.close();

		// The direction lines go into the same path as the triangle so one drawPath call strokes
		// all of it at width 4.
		drawDeltaAngle(p, x, y, delta.getRawAngle1(), delta.getAngle1());
		drawDeltaAngle(p, x, y, delta.getRawAngle2(), delta.getAngle2());
		drawDeltaAngle(p, x, y, delta.getRawAngle3(), delta.getAngle3());

		mPaint.setStrokeWidth(4);
		canvas.drawPath(p, mPaint);
	}

	private void drawDeltaAngle(Path p, int x, int y, int rawAngle, double angle) {
		// A raw angle of -1 or a NaN angle leaves the direction out; otherwise a 30-pixel line
		// runs from the point along the angle in radians.
		if (rawAngle != -1 && !Double.isNaN(angle)) {
			float dx = (float) (DELTA_DRAW_LINE_LENGTH * Math.cos(angle));
			float dy = (float) (DELTA_DRAW_LINE_LENGTH * Math.sin(angle));
			p.moveTo(x, y);
			p.lineTo(x + dx, y + dy);
		}
	}

	/**
	 * Draws the finger core point on canvas.
	 */

	private void drawCore(Canvas canvas, Core core) {
		if (core == null) {
			return;
		}

		// s1 = round(15 * 2) = 30, so the core is a 30-pixel square centered on the point, from x
		// - 15 to x + 15.
		float s = CORE_DRAW_LINE_LENGTH / 2.0f;
		int s1 = Math.round(s * 2);
		Path p;

		p = new Path();
		int x = (int) ((core.x * mImageHorizontalResolution) / RESOLUTION);
		int y = (int) ((core.y * mImageVerticalResolution) / RESOLUTION);
		p.addRect((float) (x - s1 / 2.0), (float) (y - s1 / 2.0), (float) (x + s1 / 2.0), (float) (y + s1 / 2.0), Path.Direction.CW);

		double angle = core.getAngle();
		// Here the check is on the angle value, not the raw angle: -1 or NaN leaves only the
		// square; otherwise a 30-pixel direction line is added.
		if (core.angle == -1 || Double.isNaN(angle)) {
			// ignore undetermined core angle
		} else {
			float dx = (float) (CORE_DRAW_LINE_LENGTH * Math.cos(angle));
			float dy = (float) (CORE_DRAW_LINE_LENGTH * Math.sin(angle));
			p.moveTo(x, y);
			p.lineTo(x + dx, y + dy);
		}

		mPaint.setStrokeWidth(4);
		canvas.drawPath(p, mPaint);
	}

	/**
	 * Updates image that is actually drawn to control.
	 */
	protected void updateImage() {
		// With no image shown, the size falls back to 0 by 0 and the resolutions to 500.
		int imageWidth = 0;
		int imageHeight = 0;
		float imageHorizontalResolution = RESOLUTION;
		float imageVerticalResolution = RESOLUTION;
		NImage image = getShownImage(mShownImage);

		if (image != null) {
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			// A reported resolution of 0 is replaced by 500, which keeps coordinates at their
			// native scale.
			imageHorizontalResolution = image.getHorzResolution() == 0 ? RESOLUTION : image.getHorzResolution();
			imageVerticalResolution = image.getVertResolution() == 0 ? RESOLUTION : image.getVertResolution();

		}
		// A layout request is queued only when the size or either resolution changed; post puts
		// requestLayout on the view's message queue instead of calling it here.
		if (imageWidth != mImageWidth || imageHeight != mImageHeight || imageHorizontalResolution != mImageHorizontalResolution
				|| imageVerticalResolution != mImageVerticalResolution) {
			mImageWidth = imageWidth;
			mImageHeight = imageHeight;
			mImageHorizontalResolution = imageHorizontalResolution;
			mImageVerticalResolution = imageVerticalResolution;

			post(new Runnable() {

				@Override
				public void run() {
					requestLayout();
				}
			});
		}

		// The image is posted on every call, even when the size is unchanged, so new pixels still
		// reach the texture. A copy is posted, since the image view disposes what it replaces.
		mImageView.postImage(image != null ? NImage.fromImage(image.getPixelFormat(), image.getStride(), image) : null);

	}

	/**
	 * Updates the finger attributes that are drawn to control.
	 */
	protected synchronized void updateAttributes() {
		// Synchronized on the view; the resolutions are taken from the native getters on every
		// call, replacing any set by updateImage.
		int imageWidth = getNativeWidth();
		int imageHeight = getNativeHeight();
		mImageHorizontalResolution = getNativeHorzResolution();
		mImageVerticalResolution = getNativeVertResolution();
		NImage image = getShownImage(mShownImage);

		// When no image is shown but the native size is known, that size drives the layout so the
		// overlay is still fitted; unlike updateImage, this requests a layout on each such call
		// without comparing sizes.
		if (image == null && imageWidth != 0 && imageHeight != 0) {
			mImageWidth = imageWidth;
			mImageHeight = imageHeight;
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}

		// Only wakes the overlay thread; drawFeatures reads the features when that thread draws.
		mAttributesView.postAttributes();
	}

	protected void drawFeatures(Canvas canvas) {
		// Cores and deltas are drawn first, so minutiae drawn after them sit on top; each group
		// sets the shared paint's color before drawing.
		if (mShowSingularPoints) {
			mPaint.setColor(mSingularPointColor);
			List<C> cores = getNativeCores();
			List<D> deltas = getNativeDeltas();

			if (cores != null && !cores.isEmpty()) {
				for (C c : cores) {
					drawCore(canvas, convertToCore(c));
				}
			}
			if (deltas != null && !deltas.isEmpty()) {
				for (D d : deltas) {
					drawDeltas(canvas, convertToDelta(d));
				}
			}
		}

		if (mShowMinutiae) {
			mPaint.setColor(mMinutiaColor);
			// The lists come from the subclass on every frame; a null list draws nothing.
			List<M> minutiae = getNativeMinutiae();
			if (minutiae != null) {
				for (M m : minutiae) {
					drawMinutiae(canvas, convertToMinutia(m));
				}
			}
		}
	}

	protected boolean isFlipY(NImageRotateFlipType rft) {
		// True when the value has bit 4 set, e.g. 6 gives true and 3 gives false; -1 is excluded
		// first because all its bits are set.
		return rft.getValue() != -1 ? (rft.getValue() & 4) == 4 : false;
	}

	@Override
	protected Matrix getMirrorMatrix() {
		// Maps (x, y) to (-x, y); callers then translate by the child width, so with a width of
		// 100 a point at (10, 5) ends at (90, 5).
		float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };

		Matrix matrixMirrorY = new Matrix();
		matrixMirrorY.setValues(mirrorY);

		return matrixMirrorY;
	}

	protected NImage getImage() {
		return mImage;
	}

	protected void setImage(NImage image) {
		// Only stores the image; updateImage must run afterwards for it to be shown.
		this.mImage = image;
	}

	protected NImage getResultImage() {
		return mResultImage;
	}

	protected void setResultImage(NImage resultImage) {
		// Like setImage, takes effect only on the next updateImage.
		this.mResultImage = resultImage;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Fits the shown image into this view, keeping its proportions after rotation, and builds
		// the two matrices the children use; the rotation is passed to Matrix.postRotate, so it is
		// in degrees.
		NImage image = getShownImage(mShownImage);
		int rotation = 0;
		boolean mirroredY = false;

		if (image != null) {
			rotation = getRotation(image.getInfo().getTransform());
			if (isFlipY(image.getInfo().getTransform())) {
				mirroredY = true;
			}
		}

		RectF parentBounds = new RectF(l, t, r, b);
		RectF imageBounds = new RectF(0, 0, mImageWidth, mImageHeight);
		RectF rotatedImageBounds = new RectF();
		RectF childLayoutF = new RectF();
		RectF rotatedScaledChildLayout = new RectF();

		// setup for the all childs that needs to be rotated and scaled the same way as image
		Matrix imageLayoutMatrix = new Matrix();
		// setup for the finger view, that needs rotation and scaling
		Matrix attributesViewTransformationMatrix = new Matrix();

		/*
		 * setup imageLayoutMatrix to make it easier for rotation and scaling imageBounds rect to find out how they position
		 */
		imageLayoutMatrix.postRotate(rotation, imageBounds.width() / 2.0f, imageBounds.height() / 2.0f);
		// Rotating about the image center and mapping the bounds gives the box the rotated image
		// needs; for a 400 by 600 image at 90 degrees it is 600 by 400, from (-100, 100) to (500,
		// 500).
		imageLayoutMatrix.mapRect(rotatedImageBounds, imageBounds);
		// A zero-sized image keeps the scale at 1 instead of dividing by a zero width.
		if (imageBounds.width() == 0 || imageBounds.height() == 0) {
			mScale = 1.0f;
		} else {
			// The smaller ratio fits the rotated box inside the parent; in a 1200 by 900 view the
			// 600 by 400 box gives min(2, 2.25) = 2.
			mScale = Math.min(parentBounds.width() / rotatedImageBounds.width(), parentBounds.height() / rotatedImageBounds.height());
		}
		imageLayoutMatrix.postScale(mScale, mScale);
		// childLayoutF is the rotated, scaled box, 1200 by 800 in that example; only its size is
		// used below.
		imageLayoutMatrix.mapRect(childLayoutF, imageBounds);

		/*
		 * layout all the children
		 */
		for (int i = 0; i < getChildCount(); ++i) {
			// Every child gets the same rectangle centered in this view, here (0, 50, 1200, 850);
			// coordinates are relative to this view, so l and t are not added.
			getChildAt(i).layout((int) (parentBounds.width() - childLayoutF.width()) / 2, (int) (parentBounds.height() - childLayoutF.height()) / 2,
					(int) (parentBounds.width() + childLayoutF.width()) / 2, (int) (parentBounds.height() + childLayoutF.height()) / 2);
		}
		/*
		 * setup for imageViewTransformationMatrix to make it easier for rotation and scaling onto TextureView
		 */
		Matrix imageViewTransformationMatrix = new Matrix();
		// The image view draws its bitmap stretched to the child's size, so this matrix rotates
		// that drawing about its center, moves the rotated box back to the origin and rescales it
		// into the child; for a 1200 by 800 child at 90 degrees the rotated box is 800 by 1200,
		// the shift is (-200, 200) and the scale is (1.5, 0.667).
		imageViewTransformationMatrix.postRotate(rotation, childLayoutF.width() / 2.0f, childLayoutF.height() / 2.0f);
		imageViewTransformationMatrix.mapRect(rotatedScaledChildLayout, childLayoutF);
		imageViewTransformationMatrix.postTranslate((rotatedScaledChildLayout.width() - childLayoutF.width()) / 2.0f,
				(rotatedScaledChildLayout.height() - childLayoutF.height()) / 2.0f);
		imageViewTransformationMatrix.postScale(childLayoutF.width() / rotatedScaledChildLayout.width(), childLayoutF.height()
				/ rotatedScaledChildLayout.height());
		// Mirroring negates x, so the drawing is shifted right by the child width to land back
		// inside the view.
		if (mirroredY) {
			imageViewTransformationMatrix.postConcat(getMirrorMatrix());
			imageViewTransformationMatrix.postTranslate(childLayoutF.width(), 0);
		}

		/* setup for the attributes view */
		attributesViewTransformationMatrix.postRotate(rotation, imageBounds.width() / 2.0f, imageBounds.height() / 2.0f);
		// The overlay works in image pixels: after the rotation about the image center, this shift
		// moves the rotated box to the origin, (100, -100) in the 400 by 600 example, and mScale
		// then puts features over the same pixels as the image.
		attributesViewTransformationMatrix.postTranslate((rotatedImageBounds.width() - imageBounds.width()) / 2.0f,
				(rotatedImageBounds.height() - imageBounds.height()) / 2.0f);
		attributesViewTransformationMatrix.postScale(mScale, mScale);
		if (mirroredY) {
			attributesViewTransformationMatrix.postConcat(getMirrorMatrix());
			attributesViewTransformationMatrix.postTranslate(childLayoutF.width(), 0);
		}

		// Kept so onSurfaceTextureAvailable can reapply it to a new surface.
		mImageTransformationMatrix = imageViewTransformationMatrix;
		mImageView.setTransform(mImageTransformationMatrix);

		// Read by the overlay thread on its next frame; layout itself does not wake that thread.
		mAttributeMatrix = attributesViewTransformationMatrix;
	}

	// ===========================================================
	// Protected abstract methods
	// ===========================================================

	protected abstract int getNativeWidth();

	protected abstract int getNativeHeight();

	protected abstract int getNativeHorzResolution();

	protected abstract int getNativeVertResolution();

	/**
	 * May return null; drawFeatures then draws nothing for that kind of feature.
	 */
	protected abstract List<M> getNativeMinutiae();

	protected abstract List<C> getNativeCores();

	protected abstract List<D> getNativeDeltas();

	protected abstract List<MN[]> getNativeMinutiaeNeighbours();

	/**
	 * Converters may return null; the draw methods skip a null point.
	 */
	protected abstract Core convertToCore(C from);

	protected abstract Delta convertToDelta(D from);

	protected abstract Minutia convertToMinutia(M from);

	protected abstract MinutiaNeighbor convertMinutiaeNeighbor(MN from);

	protected abstract MinutiaNeighbor[] convertMinutiaNeighbors(MN[] from);

	protected abstract void setCore(int index, Core core);

	protected abstract void setDelta(int index, Delta delta);

	protected abstract void setMinutia(int index, Minutia minutia);

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public ShownImage getShownImage() {
		return mShownImage;
	}

	/**
	 * The image is re-sent only when the mode actually changes.
	 */
	public void setShownImage(ShownImage shownImage) {
		ShownImage old = this.mShownImage;
		this.mShownImage = shownImage;

		if (old != shownImage) {
			updateImage();
		}
	}

	public boolean isShowMinutiae() {
		return mShowMinutiae;
	}

	/**
	 * Like the other display setters below, redraws the overlay through updateAttributes only when
	 * the value changes.
	 */
	public void setShowMinutiae(boolean showMinutiae) {
		boolean old = this.mShowMinutiae;
		this.mShowMinutiae = showMinutiae;
		if (old != showMinutiae) {
			updateAttributes();
		}
	}

	public boolean isShowSingularPoints() {
		return mShowSingularPoints;
	}

	public void setShowSingularPoints(boolean showSingularPoints) {
		boolean old = this.mShowSingularPoints;
		this.mShowSingularPoints = showSingularPoints;
		if (old != showSingularPoints) {
			updateAttributes();
		}
	}

	public int getMinutiaColor() {
		return mMinutiaColor;
	}

	/**
	 * A new color shows on the overlay's next frame, which updateAttributes requests.
	 */
	public void setMinutiaColor(int minutiaColor) {
		int old = this.mMinutiaColor;
		this.mMinutiaColor = minutiaColor;
		if (old != minutiaColor) {
			updateAttributes();
		}
	}

	public int getSingularPointColor() {
		return mSingularPointColor;
	}

	public void setSingularPointColor(int singularPointColor) {
		int old = this.mSingularPointColor;
		this.mSingularPointColor = singularPointColor;
		if (old != singularPointColor) {
			updateAttributes();
		}
	}

}
