package com.pelnenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Surface;
import android.view.ViewGroup;

import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageRotateFlipType;

/**
 * Base of the Android views: a view group with the unit, rotation and mirror helpers that the
 * views share.
 */
public abstract class NViewBase extends ViewGroup {

	public NViewBase(Context context) {
		super(context);
	}

	public NViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Converts density-independent pixels to pixels of this view's display.
	 */
	protected float dipToPx(float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	/**
	 * Degrees of a display rotation (Surface.ROTATION_0 ... ROTATION_270).
	 */
	protected int displayRotationToAngle(int rotation) {
		switch (rotation) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * Degrees clockwise of an image transform: its low two bits count quarter turns.
	 */
	protected int getRotation(NImageRotateFlipType rotateFlipType) {
		return (rotateFlipType.getValue() & 3) * 90;
	}

	/**
	 * Draws the image stretched over the whole surface, which the view's transform then turns and
	 * fits.
	 */
	protected void drawImage(Surface surface, NImage image) {
		Canvas canvas = surface.lockCanvas(null);
		try {
			canvas.drawBitmap(image.toBitmap(), null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		} finally {
			surface.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Mirrors x across x = 0.
	 */
	protected Matrix getMirrorMatrix() {
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		return matrix;
	}

}
