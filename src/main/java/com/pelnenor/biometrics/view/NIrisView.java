/*
 * Shows an iris image with its inner and outer boundary outlines drawn on top, using two stacked
 * TextureView children: one for the image and a transparent one for the boundaries. Setting an
 * iris subscribes to its "Image" property and to its objects collection, and to each object's
 * boundary point lists, so any change redraws the image or the overlay. onLayout fits the possibly
 * rotated image into the view, lays both children out at the scaled size, and builds one matrix
 * per child. The overlay keeps its matrix in mAttributeMatrix so boundary points given in image
 * pixel coordinates land on the matching image pixels.
 */
package com.pelnenor.biometrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NIris;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.pelnenor.view.NViewBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class NIrisView extends NViewBase {
	
	private static final String TAG = NIrisView.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	private static final int DEFAULT_INNER_BOUNDARY_COLOR = Color.RED;
	private static final int DEFAULT_OUTER_BOUNDARY_COLOR = Color.GREEN;
	private static final int DEFAULT_INNER_BOUNDARY_WIDTH = 2;
	private static final int DEFAULT_OUTER_BOUNDARY_WIDTH = 2;
	
	private Paint mInnerBoundaryPaint;
	private Paint mOuterBoundaryPaint;
	/**
	 * Fit factor set by onLayout: the largest scale at which the rotated image still fits inside
	 * this view, or 1 when there is no image.
	 */
	private float mScale;
	/**
	 * Size of the current image, or 0 for no image; updateImage compares against it to decide
	 * whether a new layout pass is needed.
	 */
	private int mImageWidth;
	private int mImageHeight;
	/**
	 * Maps image pixel coordinates into overlay view pixels; set by onLayout and applied to the
	 * canvas in drawAttributes.
	 */
	private Matrix mAttributeMatrix;

	private NImageTextureView mImageView;
	private NIrisAttributesView mAttributesView;
	
	/**
	 * Attributes whose boundary point lists carry collectionChanged, so the listeners can be
	 * detached later even after the iris collection has been reset or replaced.
	 */
	private final List<NEAttributes> monitoredAttributes = new ArrayList<NEAttributes>();
	
	private final PropertyChangeListener irisPropertyChangeListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			
			if ("Image".equals(evt.getPropertyName())) {
				updateImage();
			}
		}};
		
	private final NCollectionChangeListener objectsCollectionChanged = new NCollectionChangeListener() {
		
		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			
			// ADD and REMOVE attach or detach the boundary listeners on exactly the affected
			// items; RESET carries no old items, so the tracked list is the only record of what to
			// detach.
			if (event.getAction() == NCollectionChangedAction.ADD) {
				for (Object item : event.getNewItems()) {
					NEAttributes attributes = (NEAttributes) item;
					
					monitoredAttributes.add(attributes);
					attributes.getInnerBoundaryPoints().addCollectionChangeListener(collectionChanged);
					attributes.getOuterBoundaryPoints().addCollectionChangeListener(collectionChanged);
				}
			} else if (event.getAction() == NCollectionChangedAction.REMOVE) {
				for (Object item : event.getOldItems()) {
					NEAttributes attributes = (NEAttributes) item;
					
					monitoredAttributes.remove(attributes);
					attributes.getInnerBoundaryPoints().removeCollectionChangeListener(collectionChanged);
					attributes.getOuterBoundaryPoints().removeCollectionChangeListener(collectionChanged);
				}
			} else if (event.getAction() == NCollectionChangedAction.RESET) {
				for (NEAttributes item : monitoredAttributes) {	
					item.getInnerBoundaryPoints().removeCollectionChangeListener(collectionChanged);
					item.getOuterBoundaryPoints().removeCollectionChangeListener(collectionChanged);
				}
				
				monitoredAttributes.clear();
			}
			
			// Runs for every action, so the overlay is redrawn after any change to the set of
			// objects.
			updateAttributes();
		}};
		
	/**
	 * Attached to each tracked object's inner and outer point lists; any point change redraws only
	 * the overlay, not the image.
	 */
	private final NCollectionChangeListener collectionChanged = new NCollectionChangeListener() {
		
		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
						
			updateAttributes();
		}};
	
	protected NIris mIris;
	// ===========================================================
    // Constructors
    // ===========================================================
	public NIrisView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initComponents(context);
	}

	public NIrisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initComponents(context);
	}

	public NIrisView(Context context) {
		super(context);
		
		initComponents(context);
	}

	private void initComponents(Context context) {
		
		mAttributeMatrix = new Matrix();
		
		mInnerBoundaryPaint = new Paint();
		mInnerBoundaryPaint.setStyle(Paint.Style.STROKE);
		mInnerBoundaryPaint.setColor(DEFAULT_INNER_BOUNDARY_COLOR);
		// Default widths are given in dip and converted to pixels here; the public width setters
		// take pixel values directly.
		mInnerBoundaryPaint.setStrokeWidth(dipToPx(DEFAULT_INNER_BOUNDARY_WIDTH));
		
		mOuterBoundaryPaint = new Paint();
		mOuterBoundaryPaint.setStyle(Paint.Style.STROKE);
		mOuterBoundaryPaint.setColor(DEFAULT_OUTER_BOUNDARY_COLOR);
		mOuterBoundaryPaint.setStrokeWidth(dipToPx(DEFAULT_OUTER_BOUNDARY_WIDTH));
		
		mImageView = new NImageTextureView(context);
		// The image view is added first and the attributes view second, so the ViewGroup draws the
		// boundaries on top of the image.
		addView(mImageView);
		
		mAttributesView = new NIrisAttributesView(context);
		// A non-opaque TextureView lets the image view show through wherever the overlay is
		// cleared to transparent.
		mAttributesView.setOpaque(false);
		addView(mAttributesView);
	}
	
	private void updateView() {
		
		updateImage();
		updateAttributes();
	}
	
	/**
	 * Reads the image size (0 by 0 when there is no iris or image), triggers a new layout only
	 * when the size changed, then hands the image to the image view.
	 */
	private void updateImage() {
		
		int imageWidth = 0;
		int imageHeight = 0;
		
		if (mIris != null && mIris.getImage() != null) {
			
			imageWidth = mIris.getImage().getWidth();
			imageHeight = mIris.getImage().getHeight();
		}
		
		if (imageWidth != mImageWidth || imageHeight != mImageHeight) {
			
			mImageWidth = imageWidth;
			mImageHeight = imageHeight;
			
			// requestLayout is posted, so the new size is used when onLayout recomputes mScale and
			// the matrices on a later UI pass.
			post(new Runnable() {
				
				@Override
				public void run() {

					requestLayout();
				}});
		}
		
		// A null image is passed through; the image view ignores it while its surface exists and
		// stores it as pending otherwise.
		mImageView.drawImage(mIris != null ? mIris.getImage() : null);
	}
	
	private void updateAttributes() {
		
		mAttributesView.drawAttributes();
	}
	
	/**
	 * Registers on the iris and on each object already in its collection; later additions are
	 * caught by objectsCollectionChanged.
	 */
	private void subscribeToIrisEvents(NIris iris) {
		
		if (iris != null) {
			
			iris.addPropertyChangeListener(irisPropertyChangeListener);
			iris.getObjects().addCollectionChangeListener(objectsCollectionChanged);
			
			for (NEAttributes item : iris.getObjects().toArray()) {
				monitoredAttributes.add(item);
				item.getInnerBoundaryPoints().addCollectionChangeListener(collectionChanged);
				item.getOuterBoundaryPoints().addCollectionChangeListener(collectionChanged);
			}
		}
	}
	
	/**
	 * Must run with the old iris before mIris is replaced, since it detaches from that iris and
	 * empties monitoredAttributes for the next subscribe.
	 */
	private void unsubscribeFromIrisEvents(NIris iris) {
		
		if (iris != null) {
			
			iris.removePropertyChangeListener(irisPropertyChangeListener);
			iris.getObjects().removeCollectionChangeListener(objectsCollectionChanged);
			
			for (NEAttributes item : monitoredAttributes) {	
				item.getInnerBoundaryPoints().removeCollectionChangeListener(collectionChanged);
				item.getOuterBoundaryPoints().removeCollectionChangeListener(collectionChanged);
			}
			
			monitoredAttributes.clear();
		}
	}
	
	protected boolean isFlipY(NImageRotateFlipType rotateFlipType) {
		
		// A value of -1 means no flip; otherwise bit 0x04 decides, so 6 (0b110) gives true and 3
		// (0b011) gives false.
		return rotateFlipType.getValue() == -1 ? false : (rotateFlipType.getValue() & 0x04) == 0x04;
	}

	/**
	 * The matrix negates x and keeps y; callers add a translation by the width afterwards, so x
	 * becomes width − x, e.g. 100 in a 1080-wide view maps to 980.
	 */
	@Override
	protected Matrix getMirrorMatrix() {
		float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		Matrix matrixMirrorY = new Matrix();
		matrixMirrorY.setValues(mirrorY);
		return matrixMirrorY;
	}

	/**
	 * Example: a 640x480 image with rotation 90 in a 1080x1920 view gives rotated bounds of
	 * 480x640 and mScale = min(1080/480, 1920/640) = 2.25; the children then measure 1080x1440 and
	 * are laid out at (0, 240, 1080, 1680).
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int rotation = 0;
		boolean mirroredY = false;
				
		if (mIris != null && mIris.getImage() != null) {
			rotation = getRotation(mIris.getImage().getInfo().getTransform());
			mirroredY = isFlipY(mIris.getImage().getInfo().getTransform());
		}
		
		RectF parentBounds = new RectF(l, t, r, b);
		RectF imageBounds = new RectF(0, 0, mImageWidth, mImageHeight);
		RectF rotatedImageBounds = new RectF();
		RectF childLayoutF = new RectF();
		RectF rotatedScaledChildLayout = new RectF();

		Matrix imageLayoutMatrix = new Matrix();
		Matrix attributesViewTransformationMatrix = new Matrix();

		// Rotating about the image centre keeps the result centred; only the width and height of
		// the mapped bounds are used below.
		imageLayoutMatrix.postRotate(rotation, imageBounds.width() / 2, imageBounds.height() / 2);
		imageLayoutMatrix.mapRect(rotatedImageBounds, imageBounds);
		
		// Guards the divisions below: with no image both sizes are 0 and the scale falls back to
		// 1, giving a zero-sized child layout.
		if (imageBounds.width() != 0 && imageBounds.height() != 0) {
			
			mScale = Math.min(parentBounds.width() / rotatedImageBounds.width(), parentBounds.height() / rotatedImageBounds.height());
		} else {
		
			mScale = 1.0f;
		}
		
		imageLayoutMatrix.postScale(mScale, mScale);
		// childLayoutF holds the rotated and scaled image size, so each child is exactly as large
		// as the displayed image.
		imageLayoutMatrix.mapRect(childLayoutF, imageBounds);

		for (int i = 0; i < getChildCount(); i++) {
		
			// Both children get the same rectangle centred in this view; the matrices below assume
			// this shared size.
			getChildAt(i).layout((int) (parentBounds.width() - childLayoutF.width()) / 2,
								 (int) (parentBounds.height() - childLayoutF.height()) / 2,
								 (int) (parentBounds.width() + childLayoutF.width()) / 2,
								 (int) (parentBounds.height() + childLayoutF.height()) / 2);
		}

		// Assuming that the child view will always be the same size as the parent view 
		// (otherwise the transformation matrixes will not work as expected)
		
		// Init all the matrixes that will be passed to the child views
		Matrix imageViewTransformationMatrix = new Matrix();
		
		// First, rotate the image
		imageViewTransformationMatrix.postRotate(rotation, childLayoutF.width() / 2, childLayoutF.height() / 2);

		// Calculate bounds of rotated image
		imageViewTransformationMatrix.mapRect(rotatedScaledChildLayout, childLayoutF);

		// Translate to the center of the final screen
		imageViewTransformationMatrix.postTranslate((rotatedScaledChildLayout.width() - childLayoutF.width()) / 2, (rotatedScaledChildLayout.height() - childLayoutF.height()) / 2);

		// Resize to fit the scale requirements
		imageViewTransformationMatrix.postScale(childLayoutF.width() / rotatedScaledChildLayout.width(), childLayoutF.height() / rotatedScaledChildLayout.height());
		
		// With the rotated 90 example, the image matrix rotates about (540, 720) to 1440x1080
		// bounds, shifts by (180, −180), then scales by (0.75, 1.333) so the rotated content fills
		// the 1080x1440 child again.
		if (mirroredY) {
			// Flip the image if it is supposed to be flipped
			imageViewTransformationMatrix.postConcat(getMirrorMatrix());
			// After the mirror negates x, shifting by the child width moves the content back into
			// 0..width.
			imageViewTransformationMatrix.postTranslate(childLayoutF.width(), 0);
		}

		// Transform the attributes view
		attributesViewTransformationMatrix.postRotate(rotation, imageBounds.width() / 2, imageBounds.height() / 2);
		// With the example, rotating about (320, 240) and shifting by (−80, 80) moves image corner
		// (0, 0) to (480, 0) and (640, 480) to (0, 640), so the rotated image starts at the
		// origin.
		attributesViewTransformationMatrix.postTranslate((rotatedImageBounds.width() - imageBounds.width()) / 2, (rotatedImageBounds.height() - imageBounds.height()) / 2);
		// Scaling by mScale turns those image coordinates into child pixels: (480, 0) becomes
		// (1080, 0) and (0, 640) becomes (0, 1440).
		attributesViewTransformationMatrix.postScale(mScale, mScale);
		
		if (mirroredY) {
			// Flip the image if it is supposed to be flipped
			attributesViewTransformationMatrix.postConcat(getMirrorMatrix());
			// The translation uses the child width, which is correct only because the mirror is
			// applied after scaling into child pixels.
			attributesViewTransformationMatrix.postTranslate(childLayoutF.width(), 0);
		}

		mImageView.setTransform(imageViewTransformationMatrix);
		// The overlay is redrawn with the new matrix.
		mAttributeMatrix = attributesViewTransformationMatrix;
		updateAttributes();
	}

	public NIris getIris() {
		
		return mIris;
	}
	
	/**
	 * Unsubscribe, assign, subscribe, then redraw; this order detaches listeners from the previous
	 * iris before monitoredAttributes is rebuilt for the new one.
	 */
	public void setIris(NIris iris) {
		
		unsubscribeFromIrisEvents(mIris);
		mIris = iris;
		subscribeToIrisEvents(mIris);
		updateView();
	}
	// ===========================================================
    // Getters and Setters
    // ===========================================================
	public int getInnerBoundaryColor() {
		
		return mInnerBoundaryPaint.getColor();
	}
	
	/**
	 * Setting the current colour again does nothing, so no overlay redraw is triggered.
	 */
	public void setInnerBoundaryColor(int innerBoundaryColor) {
		
		final int oldInnerBoundaryColor = getInnerBoundaryColor();
		
		if (oldInnerBoundaryColor != innerBoundaryColor) {
		
			mInnerBoundaryPaint.setColor(innerBoundaryColor);
			updateAttributes();
		}
	}
	
	public int getOuterBoundaryColor() {
		
		return mOuterBoundaryPaint.getColor();
	}
	
	public void setOuterBoundaryColor(int outerBoundaryColor) {
		
		final int oldOuterBoundaryColor = getOuterBoundaryColor();
		
		if (oldOuterBoundaryColor != outerBoundaryColor) {
		
			mOuterBoundaryPaint.setColor(outerBoundaryColor);
			updateAttributes();
		}
	}
	
	public float getInnerBoundaryWidth() {
		
		return mInnerBoundaryPaint.getStrokeWidth();
	}
	
	/**
	 * The width is in pixels, not dip; an equal value skips the redraw.
	 */
	public void setInnerBoundaryWidth(float innerBoundaryWidth) {
		
		final float oldInnerBoundaryWidth = getInnerBoundaryWidth();
		
		if (innerBoundaryWidth != oldInnerBoundaryWidth) {
		
			mInnerBoundaryPaint.setStrokeWidth(innerBoundaryWidth);
			updateAttributes();
		}
	}
	
	public float getOuterBoundaryWidth() {
		
		return mOuterBoundaryPaint.getStrokeWidth();
	}
	
	public void setOuterBoundaryWidth(float outerBoundaryWidth) {
		
		final float oldOuterBoundaryWidth = getOuterBoundaryWidth();
		
		if (outerBoundaryWidth != oldOuterBoundaryWidth) {
		
			mOuterBoundaryPaint.setStrokeWidth(outerBoundaryWidth);
			updateAttributes();
		}
	}
	// ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
	private class NImageTextureView extends TextureView implements TextureView.SurfaceTextureListener {
		private static final String TAG = "NImageTextureView";
		
		private Surface mSurface;
		private boolean mImageViewAvailable = false;
		private NImage mImage;
		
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
		}

		/**
		 * With a surface, a null image leaves the surface as it is; without one, the image, null
		 * included, replaces the pending one.
		 */
		private void drawImage(NImage image) {
			
			if (mImageViewAvailable) {
				
				if (image != null) {
					NIrisView.this.drawImage(mSurface, image);
				}
			} else {
				
				mImage = image;
			}
		}
		
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			
			mImageViewAvailable = true;
			// The flag is set first so the drawImage call below draws directly instead of storing
			// the image again.
			mSurface = new Surface(surface);
			drawImage(mImage);
			mImage = null;
		}

		/**
		 * Returning true lets the TextureView release the SurfaceTexture itself; only the Surface
		 * wrapper is released here.
		 */
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			
			mImageViewAvailable = false;
			mSurface.release();
			// Kept as the pending image, so a new surface shows it again.
			mImage = mIris != null ? mIris.getImage() : null;
			
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}
	
	/**
	 * Transparent overlay that draws each object's inner and outer boundary as a closed outline
	 * through mAttributeMatrix.
	 */
	private class NIrisAttributesView extends TextureView implements TextureView.SurfaceTextureListener {
		private static final String TAG = "NIrisAttributesView";
		
		private Surface mSurface;
		private boolean mAttributesViewAvailable = false;
		
		public NIrisAttributesView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			
			initComponents();
		}

		public NIrisAttributesView(Context context, AttributeSet attrs) {
			super(context, attrs);
			
			initComponents();
		}

		public NIrisAttributesView(Context context) {
			super(context);
			
			initComponents();
		}

		private void initComponents() {
			
			setSurfaceTextureListener(this);
		}
		
		/**
		 * Draws only when a surface exists and an iris with an objects collection is set;
		 * otherwise the call is skipped until onSurfaceTextureAvailable or a later change calls it
		 * again.
		 */
		private void drawAttributes() {

			if (mAttributesViewAvailable && mIris != null && mIris.getObjects() != null && mSurface != null) {
	
				Canvas canvas = null;
				
				try {
					
					if (mSurface != null) {
					
						// A null dirty rectangle locks the whole surface, so the full overlay is
						// repainted each time.
						canvas = mSurface.lockCanvas(null);
					}
				} catch (Surface.OutOfResourcesException e) {
					
					// On failure canvas stays null and this frame is skipped without unlocking.
					Log.e(TAG, e.getMessage(), e);
				}
				
				if (canvas != null) {
				
					// CLEAR mode erases the previous outlines to fully transparent so the image
					// beneath stays visible.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					canvas.concat(mAttributeMatrix);
					
					NEAttributes[] attributesArray = mIris.getObjects().toArray();

					for (int i = 0; i < attributesArray.length; i++) {
					
						NEAttributes attributes = attributesArray[i];
						
						if (attributes.isInnerBoundaryAvailable()) {
							
							Path path = new Path();
							// The path starts at point 0, so a boundary reported as available is
							// expected to have at least one point.
							path.moveTo(attributes.getInnerBoundaryPoints().get(0).x, attributes.getInnerBoundaryPoints().get(0).y);
							
							for (int k = 1; k < attributes.getInnerBoundaryPoints().size(); k++) {
								
								path.lineTo(attributes.getInnerBoundaryPoints().get(k).x, attributes.getInnerBoundaryPoints().get(k).y);
							}
							
							// Returning to point 0 closes the outline; with 4 points the segments
							// run 0-1, 1-2, 2-3, 3-0.
							path.lineTo(attributes.getInnerBoundaryPoints().get(0).x, attributes.getInnerBoundaryPoints().get(0).y);
							
							canvas.drawPath(path, mInnerBoundaryPaint);
						}
						
						if (attributes.isOuterBoundaryAvailable()) {
							
							Path path = new Path();
							path.moveTo(attributes.getOuterBoundaryPoints().get(0).x, attributes.getOuterBoundaryPoints().get(0).y);
		
							for (int k = 1; k < attributes.getOuterBoundaryPoints().size(); k++) {
								
								path.lineTo(attributes.getOuterBoundaryPoints().get(k).x, attributes.getOuterBoundaryPoints().get(k).y);
							}
							
							path.lineTo(attributes.getOuterBoundaryPoints().get(0).x, attributes.getOuterBoundaryPoints().get(0).y);
							
							canvas.drawPath(path, mOuterBoundaryPaint);
						}
					}
					
					// Posting the canvas makes the new outlines visible and releases the lock
					// taken above.
					mSurface.unlockCanvasAndPost(canvas);
				}
			}
		}
		
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			
			mSurface = new Surface(surface);
			mAttributesViewAvailable = true;
			// Draws the current boundaries at once, since changes made while the surface was
			// missing were skipped.
			updateAttributes();
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			
			mAttributesViewAvailable = false;
			mSurface.release();
			// Cleared so drawAttributes sees no surface until a new one is created.
			mSurface = null;
			
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}
}
