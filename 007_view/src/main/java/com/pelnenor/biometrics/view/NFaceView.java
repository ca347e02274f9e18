/*
 * Shows a face image with a drawn overlay of the face's detected attributes, using two stacked
 * TextureView children laid out over the same centred rectangle. The lower child renders the NFace
 * image through a Surface. The upper, transparent child draws one outline per attribute object,
 * plus feature points and text. Listeners on the face, on its object collection and on each
 * attribute object call updateImage or updateAttributes, so changes repaint at once. onLayout
 * works out the scale, rotation and mirroring from the image size, the image transform and the
 * device orientation, and stores mAttributeMatrix for the next overlay draw. Neither child draws
 * until its surface texture is available, and that availability callback triggers the first draw.
 */
package com.pelnenor.biometrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.WindowManager;

import com.pelnenor.biometrics.NFace;
import com.pelnenor.biometrics.NLAttributes;
import com.pelnenor.biometrics.NLExpression;
import com.pelnenor.biometrics.NLFeaturePoint;
import com.pelnenor.biometrics.NLProperty;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NImageRotateFlipType;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.pelnenor.view.NViewBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Both children receive identical bounds in onLayout. The image child is added first, so the
 * overlay child is drawn above it.
 */
public class NFaceView extends NViewBase {

	private static final String TAG = "NFaceView";

	private static final boolean DEBUG = false;

	private static final boolean SHOW_FPS = false;

	private static final int MAX_SIZE = 20;
	private static final double NANOS = 1000000000d; // 1 second

	// ===========================================================
	// Embedded classes
	// ===========================================================

	private class NFaceAttributesView extends TextureView implements SurfaceTextureListener {

		private static final String TAG = "NFaceAttributesView";

		/**
		 * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed. While it is false,
		 * drawAttributes does nothing, so updates that arrive before the surface exists are
		 * dropped and the availability callback repaints instead.
		 */
		private boolean mAttributesViewAvailable;

		public NFaceAttributesView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mAttributesViewAvailable = false;
			initComponents();
		}

		public NFaceAttributesView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mAttributesViewAvailable = false;
			initComponents();
		}

		public NFaceAttributesView(Context context) {
			super(context);
			mAttributesViewAvailable = false;
			initComponents();
		}

		/**
		 * Registers this view as its own surface listener so the availability callbacks below run.
		 * Drawing happens through lockCanvas rather than onDraw.
		 */
		private void initComponents() {
			setSurfaceTextureListener(this);
			setWillNotDraw(true);
		}

		/**
		 * Clears the whole texture on every call, then draws each attribute object. A null or
		 * empty collection leaves a cleared, transparent overlay. If lockCanvas returns null,
		 * nothing is drawn and nothing is posted.
		 */
		private void drawAttributes(NFace.ObjectCollection faceAttributes) {
			if (mAttributesViewAvailable) {
				Canvas canvas = lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					if ((faceAttributes != null) && (faceAttributes.size() > 0)) {
						int s = canvas.save();

						boolean mirrored = isFlipY(mImageRotateFlipType);
						// A copy of the mirror matrix, shifted right by the overlay width, the
						// same shift onLayout adds after the mirror step. It is used below to lay
						// out the text of mirrored images.
						Matrix mirrorMatrix = new Matrix(getMirrorMatrix());
						mirrorMatrix.postTranslate(mAttributesView.getWidth(), 0);

						// The overlay draws in image coordinates. This matrix from onLayout maps
						// them onto the view. Each face's own transforms are undone after it is
						// drawn, and the restoreToCount below undoes this matrix.
						canvas.concat(mAttributeMatrix);

						// Iterates over an array snapshot rather than the live collection.
						NLAttributes[] attributesArray = faceAttributes.toArray();
						for (int i = 0; i < attributesArray.length; i++) {
							NLAttributes attributes = attributesArray[i];
							// Each face gets its own save count, so the mirror and translate
							// applied for its text do not leak into the next face.
							int faceSaveCount = canvas.save();
							Rect rect = attributes.getBoundingRect();
							Matrix rotatedMatrix = new Matrix();
							// Rotates by the roll angle about the rectangle centre: (2 * left +
							// width) / 2 is left + width / 2, so left 100 and width 60 give x 130.
							rotatedMatrix.postRotate(attributes.getRoll(), (2 * rect.left + rect.width()) / 2f,
									(2 * rect.top + rect.height()) / 2f);

							// The outline and feature points are drawn before any extra mirroring,
							// in the image coordinates that mAttributeMatrix maps.
							drawAttributePoints(canvas, attributes, rotatedMatrix);

							if (mirrored) {
								canvas.concat(mirrorMatrix);
								// The extra shift is overlay width minus (left + right). For
								// example, width 400, left 100 and right 160 give a shift of 140.
								canvas.translate(mAttributesView.getWidth() - (rect.right + rect.left), 0);
								rotatedMatrix.reset();
								// A reflection reverses the turning direction, so the text uses
								// the opposite angle: roll 30 gives 330, and roll 0 gives 0 rather
								// than 360 because of the modulo.
								rotatedMatrix.postRotate((360 - attributes.getRoll()) % 360, (2 * rect.left + rect.width()) / 2f,
										(2 * rect.top + rect.height()) / 2f);
							}

							drawAttributeText(canvas, attributes, rotatedMatrix);
							canvas.restoreToCount(faceSaveCount);
						}
						canvas.restoreToCount(s);
					}
					unlockCanvasAndPost(canvas);
				}
			}
		}

		/**
		 * The text size is divided by mScale because mAttributeMatrix later scales by mScale. With
		 * mScale 0.5, the paint gets 30 dip in image units, which shows as 15 dip on screen. The
		 * float dipToPx overload is used because the division yields a float.
		 */
		private void drawAttributeText(Canvas canvas, NLAttributes attributes, Matrix rotationMatrix) {
			mTextPaint.setTextSize(dipToPx(DEFAULT_PAINT_TEXT_SIZE / mScale));
			int preRotatedMatrix = canvas.save();
			// Only the face-level text (quality and attribute block) turns with the outline. The
			// rotation is restored before the eye, nose and mouth confidences, which sit at their
			// own point positions.
			if (mRotateFaceRectangle) {
				canvas.concat(rotationMatrix);
			}
			drawFPS(canvas, attributes.getBoundingRect().left, attributes.getBoundingRect().top);
			drawFaceConfidence(canvas, attributes, attributes.getBoundingRect().left, attributes.getBoundingRect().bottom);
			drawAttributesString(getAttributesString(attributes), canvas, attributes.getBoundingRect().left,
					attributes.getBoundingRect().top);
			canvas.restoreToCount(preRotatedMatrix);
			drawEyesConfidence(canvas, attributes, attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y,
					attributes.getRightEyeCenter().x, attributes.getRightEyeCenter().y);
			drawNoseConfidence(canvas, attributes, attributes.getNoseTip().x, attributes.getNoseTip().y);
			drawMouthConfidence(canvas, attributes, attributes.getMouthCenter().x, attributes.getMouthCenter().y);
		}

		private void drawFPS(Canvas canvas, float x, float y) {
		}

		private void drawFaceConfidence(Canvas canvas, NLAttributes attributes, float x, float y) {
			if (mShowFaceConfidence) {
				// Puts the quality value below the bottom edge. Its baseline is one text height
				// plus DEFAULT_FACE_ID_SPACE below rect.bottom.
				canvas.drawText(String.valueOf(attributes.getQuality()), x,
						y + mTextPaint.getTextSize() + dipToPx(DEFAULT_FACE_ID_SPACE), mTextPaint);
			}
		}

		private void drawAttributesString(String attributesString, Canvas canvas, float x, float y) {
			// Draw properties, emotions, gender and expression in layout and
			// position it above the left top corner of the face rectangle.
			if (mShowEmotions || mShowGender || mShowProperties || mShowExpression) {
				// The layout width is the desired width truncated to int plus 1, so it is never
				// narrower than the text and lines break only at the separators inserted by
				// getAttributesString.
				StaticLayout properties = new StaticLayout(attributesString, new TextPaint(mTextPaint), (int) StaticLayout
						.getDesiredWidth(attributesString, new TextPaint(mTextPaint)) + 1, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
				int layoutSaveCount = canvas.save();
				// Shifts up by the block height so the block's bottom edge rests on the face
				// rectangle's top edge.
				canvas.translate(x, y - properties.getHeight());
				properties.draw(canvas);
				canvas.restoreToCount(layoutSaveCount);
			}
		}

		private void drawOwnerId(Canvas canvas, float x, float y) {
			if ((mFace != null) && (mFace.getOwner() != null) && (mFace.getOwner().getId() != null)) {
				canvas.drawText(mFace.getOwner().getId(), x + dipToPx(DEFAULT_FACE_ID_SPACE),
						y + dipToPx(DEFAULT_FACE_ID_SPACE), mTextPaint);
			}
		}

		private void drawEyesConfidence(Canvas canvas, NLAttributes attributes, float leftX, float leftY, float rightX, float rightY) {
			// Draw eyes confidence as text
			if (mShowEyes) {
				// Text appears only when mShowEyes and mShowEyesConfidence are set, and then only
				// for each eye whose confidence passes isConfidenceOk.
				if ((isConfidenceOk(attributes.getLeftEyeCenter().confidence) || isConfidenceOk(attributes.getRightEyeCenter().confidence))
						&& mShowEyesConfidence) {
					if (isConfidenceOk(attributes.getLeftEyeCenter().confidence)) {
						canvas.drawText(String.valueOf(attributes.getLeftEyeCenter().confidence), leftX, leftY
								+ dipToPx(DEFAULT_EYES_CONFIDENCE_SPACE), mTextPaint);
					}
					if (isConfidenceOk(attributes.getRightEyeCenter().confidence)) {
						canvas.drawText(String.valueOf(attributes.getRightEyeCenter().confidence), rightX, rightY
								+ dipToPx(DEFAULT_EYES_CONFIDENCE_SPACE), mTextPaint);
					}

				}
			}
		}

		private void drawNoseConfidence(Canvas canvas, NLAttributes attributes, float x, float y) {
			// Draw nose confidence as text
			if (mShowNose && isConfidenceOk(attributes.getNoseTip().confidence) && mShowNoseConfidence) {
				canvas.drawText(String.valueOf(attributes.getNoseTip().confidence), attributes.getNoseTip().x, attributes.getNoseTip().y
						+ dipToPx(DEFAULT_NOSE_CONFIDENCE_SPACE), mTextPaint);
			}
		}

		private void drawMouthConfidence(Canvas canvas, NLAttributes attributes, float x, float y) {
			// Draw mouth confidence as text
			if (mShowMouth && isConfidenceOk(attributes.getMouthCenter().confidence) && mShowMouthConfidence) {
				canvas.drawText(String.valueOf(attributes.getMouthCenter().confidence), x,
						y + dipToPx(DEFAULT_MOUTH_CONFIDENCE_SPACE), mFeaturePointPaint);
			}
		}

		/**
		 * Only the face rectangle turns by the roll angle, and only when mRotateFaceRectangle is
		 * set. The eyes, nose, mouth and base points are drawn unrotated because their coordinates
		 * are already positions in the image.
		 */
		private void drawAttributePoints(Canvas canvas, NLAttributes attributes, Matrix rotationMatrix) {
			int preRotatedMatrix = canvas.save();
			if (mRotateFaceRectangle) {
				canvas.concat(rotationMatrix);
			}
			drawFaceRectangle(canvas, attributes);
			canvas.restoreToCount(preRotatedMatrix);
			drawEyes(canvas, attributes);
			drawNose(canvas, attributes);
			drawMouth(canvas, attributes);
			drawBaseFeaturePoints(canvas, attributes);
		}

		/**
		 * Draws the bounding rectangle, with an extra vertex at mid-height on one side to show
		 * yaw. Negative yaw bulges the right side and positive yaw bulges the left.
		 */
		private void drawFaceRectangle(Canvas canvas, NLAttributes attributes) {
			Rect rect = attributes.getBoundingRect();

			Path path = new Path();
			path.moveTo(rect.left, rect.top);
			path.lineTo(rect.right, rect.top);
			// right side
			if (attributes.getYaw() < 0) {
				// For width 100 and yaw -45, the offset is (100 / 5) * -45 / 45 = -20, so the
				// vertex sits at right + 20. width / 5 is integer division, so width 52 gives 10.
				path.lineTo(rect.right - (rect.width() / 5) * attributes.getYaw() / 45f, (rect.top + rect.bottom) / 2);
			}
			path.lineTo(rect.right, rect.bottom);
			path.lineTo(rect.left, rect.bottom);
			// left side
			if (attributes.getYaw() > 0) {
				// For width 100 and yaw 45, the vertex lands at left - 20, outside the rectangle.
				// Zero yaw adds no vertex on either side.
				path.lineTo(rect.left - (rect.width() / 5) * attributes.getYaw() / 45f, (rect.top + rect.bottom) / 2);
			}
			// back to beginning
			path.lineTo(rect.left, rect.top);
			path.lineTo(rect.right, rect.top);
			canvas.drawPath(path, mLinePaint);
		}

		/**
		 * The connecting line needs both eyes valid. Each circle needs only its own eye valid. The
		 * radius is mFeaturePointSize / 2 in integer dip, so both 4 and 5 give 2 dip.
		 */
		private void drawEyes(Canvas canvas, NLAttributes attributes) {
			// Draw eyes as line and two ovals
			if (mShowEyes) {
				if ((isConfidenceOk(attributes.getLeftEyeCenter().confidence) || isConfidenceOk(attributes.getRightEyeCenter().confidence))) {
					if (isConfidenceOk(attributes.getLeftEyeCenter().confidence) && isConfidenceOk(attributes.getRightEyeCenter().confidence)) {
						// if both eyes has confidence, draw line
						canvas.drawLine(attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y, attributes.getRightEyeCenter().x,
								attributes.getRightEyeCenter().y, mLinePaint);
					}
					if (isConfidenceOk(attributes.getLeftEyeCenter().confidence)) {
						// draw left eye
						canvas.drawCircle(attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y, dipToPx(mFeaturePointSize / 2), mFeaturePointPaint);
					}
					if (isConfidenceOk(attributes.getRightEyeCenter().confidence)) {
						// draw right eye
						canvas.drawCircle(attributes.getRightEyeCenter().x, attributes.getRightEyeCenter().y, dipToPx(mFeaturePointSize / 2), mFeaturePointPaint);
					}
				}
			}
		}

		private void drawNose(Canvas canvas, NLAttributes attributes) {
			// Draw nose as oval
			if (mShowNose) {
				if (isConfidenceOk(attributes.getNoseTip().confidence)) {
					canvas.drawCircle(attributes.getNoseTip().x, attributes.getNoseTip().y, dipToPx(mFeaturePointSize / 2), mFeaturePointPaint);
				}
			}
		}

		private void drawMouth(Canvas canvas, NLAttributes attributes) {
			// Draw mouth as oval
			if (mShowMouth) {
				if (isConfidenceOk(attributes.getMouthCenter().confidence)) {
					canvas.drawCircle(attributes.getMouthCenter().x, attributes.getMouthCenter().y, dipToPx(mFeaturePointSize / 2), mFeaturePointPaint);
				}
			}
		}

		private void drawBaseFeaturePoints(Canvas canvas, NLAttributes attributes) {
			// Draw each base feature point as oval
			if (mShowBaseFeaturePoints && attributes.getFeaturePoints() != null) {
				for (NLFeaturePoint point : attributes.getFeaturePoints()) {
					// A base point is drawn for any positive confidence. This check is looser than
					// isConfidenceOk, which also rejects values above 100.
					if (point.confidence > 0) {
						canvas.drawCircle(point.x, point.y, dipToPx(mBaseFeaturePointSize / 2), mFeaturePointPaint);
					}
				}
			}
		}

		/**
		 * Builds the text block in a fixed order: gender, expression, properties, then the
		 * strongest emotion. A separator is added only when the builder is non-empty, so the block
		 * never starts with a blank line. A null attributes object, or nothing passing its checks,
		 * gives an empty string.
		 */
		@SuppressWarnings("deprecation")
		private String getAttributesString(NLAttributes attributes) {
			StringBuilder builder = new StringBuilder();

			if (attributes != null) {
				// Gender
				if (mShowGender && isConfidenceOk(attributes.getGenderConfidence())) {
					builder.append(toCamelCase(attributes.getGender().toString()));
					if (mShowGenderConfidence) {
						builder.append("(").append(attributes.getGenderConfidence()).append("%)");
					}
				}

				// Expression
				if (mShowExpression) {
					// The expression is listed only when it is SMILE and its confidence is in
					// 1..100.
					if (isConfidenceOk(attributes.getExpressionConfidence()) && isExpressionOk(attributes.getExpression())) {
						if (builder.length() > 0) {
							builder.append(System.getProperty("line.separator"));
						}
						builder.append(toCamelCase(attributes.getExpression().toString()));
						if (isShowExpressionConfidence()) {
							builder.append("(").append(attributes.getExpressionConfidence()).append("%)");
						}
					}
				}

				// Properties
				if (mShowProperties) {
					// Each property needs a valid confidence and must also be present in
					// getProperties(). Properties are listed in the fixed order glasses, mouth
					// open, blink, dark glasses.
					if (isConfidenceOk(attributes.getGlassesConfidence()) && attributes.getProperties().contains(NLProperty.GLASSES)) {
						if (builder.length() > 0) {
							builder.append(System.getProperty("line.separator"));
						}
						builder.append(toCamelCase(NLProperty.GLASSES.toString()));
						if (isShowPropertiesConfidence()) {
							builder.append("(").append(attributes.getGlassesConfidence()).append("%)");
						}
					}

					if (isConfidenceOk(attributes.getMouthOpenConfidence()) && attributes.getProperties().contains(NLProperty.MOUTH_OPEN)) {
						if (builder.length() > 0) {
							builder.append(System.getProperty("line.separator"));
						}
						builder.append(toCamelCase(NLProperty.MOUTH_OPEN.toString()));
						if (isShowPropertiesConfidence()) {
							builder.append("(").append(attributes.getMouthOpenConfidence()).append("%)");
						}
					}

					if (isConfidenceOk(attributes.getBlinkConfidence()) && attributes.getProperties().contains(NLProperty.BLINK)) {
						if (builder.length() > 0) {
							builder.append(System.getProperty("line.separator"));
						}
						builder.append(toCamelCase(NLProperty.BLINK.toString()));
						if (isShowPropertiesConfidence()) {
							builder.append("(").append(attributes.getBlinkConfidence()).append("%)");
						}
					}

					if (isConfidenceOk(attributes.getDarkGlassesConfidence()) && attributes.getProperties().contains(NLProperty.DARK_GLASSES)) {
						if (builder.length() > 0) {
							builder.append(System.getProperty("line.separator"));
						}
						builder.append(toCamelCase(NLProperty.DARK_GLASSES.toString()));
						if (isShowPropertiesConfidence()) {
							builder.append("(").append(attributes.getDarkGlassesConfidence()).append("%)");
						}
					}
				}

				// Emotions
				if (mShowEmotions) {
					// Picks the single emotion with the highest valid confidence. The comparison
					// is strictly greater, so on a tie the earlier one in the order Neutral,
					// Anger, Disgust, Fear, Happiness, Sadness, Surprise wins. Anger 60 and
					// Happiness 60 give Anger. If no confidence is valid, emotionString stays null
					// and no emotion is added.
					String emotionString = null;
					byte maxConfidence = 0;
					byte confidence = attributes.getEmotionNeutralConfidence();
					if (isConfidenceOk(confidence)) {
						if (confidence > maxConfidence) {
							maxConfidence = confidence;
							emotionString = "Neutral";
						}
					}
					confidence = attributes.getEmotionAngerConfidence();
					if (isConfidenceOk(confidence)) {
						if (confidence > maxConfidence) {
							maxConfidence = confidence;
							emotionString = "Anger";
						}
					}
					confidence = attributes.getEmotionDisgustConfidence();
					if (isConfidenceOk(confidence)) {
						if (confidence > maxConfidence) {
							maxConfidence = confidence;
							emotionString = "Disgust";
						}
					}
					confidence = attributes.getEmotionFearConfidence();
					if (isConfidenceOk(confidence)) {
						if (confidence > maxConfidence) {
							maxConfidence = confidence;
							emotionString = "Fear";
						}
					}
					confidence = attributes.getEmotionHappinessConfidence();
					if (isConfidenceOk(confidence)) {
						if (confidence > maxConfidence) {
							maxConfidence = confidence;
							emotionString = "Happiness";
						}
					}
					confidence = attributes.getEmotionSadnessConfidence();
					if (isConfidenceOk(confidence)) {
						if (confidence > maxConfidence) {
							maxConfidence = confidence;
							emotionString = "Sadness";
						}
					}
					confidence = attributes.getEmotionSurpriseConfidence();
					if (isConfidenceOk(confidence)) {
						if (confidence > maxConfidence) {
							maxConfidence = confidence;
							emotionString = "Surprise";
						}
					}
					if (emotionString != null) {
						if (builder.length() > 0) {
							builder.append(System.getProperty("line.separator"));
						}
						builder.append(emotionString);
						if (mShowEmotionsConfidence) {
							builder.append("(").append(maxConfidence).append("%)");
						}
					}
				}
			}
			return builder.toString();
		}

		/**
		 * Marks the overlay usable and redraws the current face's attributes, covering any updates
		 * dropped while it was unavailable.
		 */
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			mAttributesViewAvailable = true;
			updateAttributes();
		}

		/**
		 * Returning true lets the TextureView release the SurfaceTexture itself.
		 */
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			mAttributesViewAvailable = false;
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
	 * Draws the face image into its texture through a Surface wrapped around the SurfaceTexture,
	 * using the outer view's drawImage(Surface, NImage). onLayout sets the transform that rotates,
	 * scales and mirrors this texture.
	 */
	private class NImageTextureView extends TextureView implements SurfaceTextureListener {

		private static final String TAG = "NImageTextureView";

		private boolean mImageViewAvailable;
		/**
		 * Created when the texture becomes available and released when it is destroyed. It is
		 * valid only while mImageViewAvailable is true.
		 */
		private Surface mSurface;

		public NImageTextureView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mImageViewAvailable = false;
			initComponents();
		}

		public NImageTextureView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mImageViewAvailable = false;
			initComponents();
		}

		public NImageTextureView(Context context) {
			super(context);
			mImageViewAvailable = false;
			initComponents();
		}

		private void initComponents() {
			setSurfaceTextureListener(this);
			setWillNotDraw(true);
		}

		/**
		 * A non-null image goes to the outer drawImage. A null image clears the texture to
		 * transparent.
		 */
		private void drawImage(NImage image) {
			if (mImageViewAvailable) {
				if (image != null) {
					NFaceView.this.drawImage(mSurface, image);
				} else {
					Canvas canvas = lockCanvas();
					if (canvas != null) {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						unlockCanvasAndPost(canvas);
					}
				}
			}
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			mImageViewAvailable = true;
			mSurface = new Surface(surface);
			updateImage();
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			mImageViewAvailable = false;
			mSurface.release();
			// Resetting mRotation to 0 makes the next updateImage request a layout whenever the
			// image's rotation is non-zero, even if nothing else changed.
			mRotation = 0;
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

	}

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int DEFAULT_FACE_RECTANGLE_WIDTH = 2; // dip

	/**
	 * Also used in drawAttributeText, where it is divided by mScale before conversion so the
	 * on-screen size stays at this value.
	 */
	private static final int DEFAULT_PAINT_TEXT_SIZE = 15; // dip
	private static final int DEFAULT_PAINT_COLOR = 0xFF33FF33;
	private static final int DEFAULT_PAINT_TEXT_STROKE_WIDTH = 0; // dip

	private static final int DEFAULT_FACE_ID_SPACE = 4; // dip
	private static final int DEFAULT_EYES_CONFIDENCE_SPACE = 10; // dip
	private static final int DEFAULT_NOSE_CONFIDENCE_SPACE = 10; // dip
	private static final int DEFAULT_MOUTH_CONFIDENCE_SPACE = 10; // dip

	private static final boolean DEFAULT_ROTATE_FACE_RECTANGLE = true;

	private static final boolean DEFAULT_SHOW_FACE_CONFIDENCE = true;
	private static final boolean DEFAULT_SHOW_EYES = true;
	private static final boolean DEFAULT_SHOW_EYES_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_NOSE = true;
	private static final boolean DEFAULT_SHOW_NOSE_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_MOUTH = true;
	private static final boolean DEFAULT_SHOW_MOUTH_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_GENDER = true;
	private static final boolean DEFAULT_SHOW_GENDER_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_BASE_FEATURE_POINTS = true;

	private static final boolean DEFAULT_SHOW_EXPRESSION = true;
	private static final boolean DEFAULT_SHOW_EXPRESSION_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_EMOTIONS = true;
	private static final boolean DEFAULT_SHOW_EMOTIONS_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_PROPERTIES = true;
	private static final boolean DEFAULT_SHOW_PROPERTIES_CONFIDENCE = false;

	/**
	 * Feature point diameters in dip. The drawing code halves them, with integer division, to get
	 * the circle radius.
	 */
	private static final int DEFAULT_FEATURE_POINT_SIZE = 4;

	private static final int DEFAULT_BASE_FEATURE_POINT_SIZE = 2;

	// ===========================================================
	// Fields
	// ===========================================================

	private boolean mRotateFaceRectangle = DEFAULT_ROTATE_FACE_RECTANGLE;

	/**
	 * Every show flag below is read during each overlay draw. Its setter repaints only when the
	 * value actually changes.
	 */
	private boolean mShowFaceConfidence = DEFAULT_SHOW_FACE_CONFIDENCE;
	private boolean mShowEyes = DEFAULT_SHOW_EYES;
	private boolean mShowEyesConfidence = DEFAULT_SHOW_EYES_CONFIDENCE;
	private boolean mShowNose = DEFAULT_SHOW_NOSE;
	private boolean mShowNoseConfidence = DEFAULT_SHOW_NOSE_CONFIDENCE;
	private boolean mShowMouth = DEFAULT_SHOW_MOUTH;
	private boolean mShowMouthConfidence = DEFAULT_SHOW_MOUTH_CONFIDENCE;
	private boolean mShowGender = DEFAULT_SHOW_GENDER;
	private boolean mShowGenderConfidence = DEFAULT_SHOW_GENDER_CONFIDENCE;
	private boolean mShowExpression = DEFAULT_SHOW_EXPRESSION;
	private boolean mShowExpressionConfidence = DEFAULT_SHOW_EXPRESSION_CONFIDENCE;
	private boolean mShowEmotions = DEFAULT_SHOW_EMOTIONS;
	private boolean mShowEmotionsConfidence = DEFAULT_SHOW_EMOTIONS_CONFIDENCE;
	private boolean mShowProperties = DEFAULT_SHOW_PROPERTIES;
	private boolean mShowPropertiesConfidence = DEFAULT_SHOW_PROPERTIES_CONFIDENCE;
	private boolean mShowBaseFeaturePoints = DEFAULT_SHOW_BASE_FEATURE_POINTS;

	private int mFeaturePointSize = DEFAULT_FEATURE_POINT_SIZE;

	private int mBaseFeaturePointSize = DEFAULT_BASE_FEATURE_POINT_SIZE;

	private boolean mApplyImageRotation;

	private NFace mFace;

	private NImageTextureView mImageView;
	private NFaceAttributesView mAttributesView;

	/**
	 * Attribute objects that currently carry faceAttributePropertyChanged. Keeping them here lets
	 * attributesReset detach every one of them.
	 */
	private final List<NLAttributes> mMonitoredAttributes = new ArrayList<NLAttributes>();

	/**
	 * Identity until the first onLayout, which replaces it each time. drawAttributes concatenates
	 * it to map image coordinates onto the overlay.
	 */
	private Matrix mAttributeMatrix;

	private Paint mLinePaint;
	private Paint mTextPaint;

	private Paint mFeaturePointPaint;

	/**
	 * Ratio of child size to rotated image size, set in onLayout. It is 1 when either image
	 * dimension is 0.
	 */
	private float mScale = 1f;

	private float mFPS = 0f;

	/**
	 * Rotation in effect at the last layout request. updateImage compares against it to decide
	 * whether to re-layout.
	 */
	private int mRotation = 0;
	/**
	 * Device orientation snapped to 0, 90, 180 or 270 by the orientation listener. onLayout adds
	 * it to the display rotation.
	 */
	private int mOrientation = 0;

	private int mImageWidth;
	private int mImageHeight;
	/**
	 * Set from the image info's transform, or null when the image has no info. It is left
	 * unchanged when there is no face or no image.
	 */
	private NImageRotateFlipType mImageRotateFlipType;

	private OrientationEventListener mOrientationListener;

	private Display mDisplay;

	private LinkedList<Long> mTimes = new LinkedList<Long>();

	// ===========================================================
	// Methods
	// ===========================================================

	private void attributesAdded(List<NLAttributes> items) {
		// Registers the change listener on each new item, then repaints the overlay once for the
		// whole batch.
		for (NLAttributes item : items) {
			mMonitoredAttributes.add(item);
			item.addPropertyChangeListener(faceAttributePropertyChanged);
		}
		updateAttributes();
	}

	private void attributesRemoved(List<NLAttributes> items) {
		// List.remove drops only the first matching entry from mMonitoredAttributes.
		for (NLAttributes item : items) {
			item.removePropertyChangeListener(faceAttributePropertyChanged);
			mMonitoredAttributes.remove(item);
		}
		updateAttributes();
	}

	private void attributesReset() {
		// Iterate over a copy, since attributesRemoved modifies mMonitoredAttributes
		attributesRemoved(new ArrayList<NLAttributes>(mMonitoredAttributes));
	}

	public NFaceView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents(context);
	}

	public NFaceView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents(context);
	}

	public NFaceView(final Context context) {
		super(context);
		initComponents(context);
	}

	/**
	 * Creates the orientation listener, paints and both children. The image child is added before
	 * the overlay so the overlay sits on top. setOpaque(false) keeps the cleared overlay
	 * see-through.
	 */
	private void initComponents(final Context context) {
		mOrientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int rotation) {
				int newRotation = 0;
				// Snaps the sensor angle to the nearest quarter turn. 30 and 330 give 0, 100 gives
				// 90, 200 gives 180, 300 gives 270. A negative value, which the platform reports
				// when orientation is unknown, also ends at 0.
				if (rotation < 315 && (rotation < 0 || rotation >= 45)) {
					if (rotation >= 45 && rotation < 135) {
						newRotation = 90;
					} else if (rotation >= 135 && rotation < 225) {
						newRotation = 180;
					} else if (rotation >= 225 && rotation < 315) {
						newRotation = 270;
					}
				}

				if (newRotation != mOrientation) {
					// Only the field changes. No layout is requested here, so the new orientation
					// takes effect at the next onLayout.
					mOrientation = newRotation;
				}
			}
		};

		// The display's rotation is read in onLayout and combined with mOrientation.
		mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		mAttributeMatrix = new Matrix();

		mLinePaint = new Paint();
		mLinePaint.setStyle(Style.STROKE);
		mLinePaint.setColor(DEFAULT_PAINT_COLOR);
		mLinePaint.setStrokeWidth(dipToPx(DEFAULT_FACE_RECTANGLE_WIDTH));

		mTextPaint = new Paint();
		mTextPaint.setColor(DEFAULT_PAINT_COLOR);
		mTextPaint.setTextSize(dipToPx(DEFAULT_PAINT_TEXT_SIZE));
		mTextPaint.setStrokeWidth(dipToPx(DEFAULT_PAINT_TEXT_STROKE_WIDTH));

		mFeaturePointPaint = new Paint();
		mFeaturePointPaint.setColor(DEFAULT_PAINT_COLOR);
		mFeaturePointPaint.setStyle(Style.FILL);

		mImageView = new NImageTextureView(context);
		addView(mImageView);

		mAttributesView = new NFaceAttributesView(context);
		mAttributesView.setOpaque(false);
		addView(mAttributesView);
	}

	/**
	 * Order matters. Unsubscribing first detaches listeners from every monitored attribute. mFace
	 * must be assigned before subscribeToFaceEvents because that method registers on mFace.
	 * updateView then redraws both layers for the new face, or clears them when it is null.
	 */
	private void setFaceInternal(NFace face) {
		NFace oldFace = getFace();
		unSubscribeToFaceEvents(oldFace);
		mFace = face;
		subscribeToFaceEvents(mFace);
		updateView();
	}

	private void subscribeToFaceEvents(NFace face) {
		if (face != null) {
			mFace.addPropertyChangeListener(facePCL);
			mFace.getObjects().addCollectionChangeListener(faceObjectsCCL);
			// Attributes already in the collection get listeners too, since the collection
			// listener only reports later changes.
			attributesAdded(face.getObjects());
		}
	}

	private void unSubscribeToFaceEvents(NFace face) {
		if (face != null) {
			face.removePropertyChangeListener(facePCL);
			face.getObjects().removeCollectionChangeListener(faceObjectsCCL);
			// Removes listeners from all monitored attributes, not only this face's, and repaints
			// the overlay.
			attributesReset();
		}
	}

	/**
	 * updateView and updateImage synchronize on this view, but updateAttributes does not.
	 */
	private synchronized void updateView() {
		updateImage();
		updateAttributes();
	}

	private void updateAttributes() {
		mAttributesView.drawAttributes(mFace != null ? mFace.getObjects() : null);
	}

	/**
	 * Takes the image size and rotation, with 0 x 0 when there is no face or image. If size or
	 * rotation differs from the stored values, it stores them and posts requestLayout so layout
	 * runs on the UI thread. It then draws the image, or clears the image child when there is
	 * none.
	 */
	private synchronized void updateImage() {
		int imageWidth = 0;
		int imageHeight = 0;

		if ((mFace != null) && (mFace.getImage() != null)) {
			imageWidth = mFace.getImage().getWidth();
			imageHeight = mFace.getImage().getHeight();
			if (mFace.getImage().getInfo() != null) {
				mImageRotateFlipType = mFace.getImage().getInfo().getTransform();
			} else {
				mImageRotateFlipType = null;
			}
		}
		int rotation = getRotation(mImageRotateFlipType);

		if ((imageWidth != mImageWidth) || (imageHeight != mImageHeight) || (rotation != mRotation)) {
			mImageWidth = imageWidth;
			mImageHeight = imageHeight;
			mRotation = rotation;
			post(new Runnable() {

				@Override
				public void run() {
					requestLayout();
				}
			});
		}

		mImageView.drawImage(mFace != null ? mFace.getImage() : null);
	}

	private int fps() {
		long lastTime = System.nanoTime();
		mTimes.addLast(lastTime);
		double difference = (lastTime - mTimes.getFirst()) / NANOS;
		int size = mTimes.size();
		if (size > MAX_SIZE) {
			mTimes.removeFirst();
		}
		return (int) Math.round(difference > 0 ? (mTimes.size() / difference) : 0.0d);
	}

	// ===========================================================
	// Protected methods
	// ===========================================================

	protected static boolean isConfidenceOk(byte confidence) {
		// Confidence is a signed byte. Only 1..100 counts as valid, so 0, negative values and
		// 101..127 are rejected.
		return (confidence > 0) && (confidence <= 100);
	}

	protected static boolean isExpressionOk(NLExpression expression) {
		// SMILE is the only expression that qualifies for display.
		return expression == NLExpression.SMILE;
	}

	/**
	 * The int overload overrides the base class. The float overload below serves values already
	 * divided, such as text size over mScale.
	 */
	@Override
	protected float dipToPx(int dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	protected float dipToPx(float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The orientation listener runs only while the view is attached.
		mOrientationListener.enable();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mOrientationListener.disable();
	}

	/**
	 * Combines the image's own rotation with display and device rotation. When the image is
	 * mirrored, the correction is reflected: (360 - fix) % 360 turns 90 into 270. The result may
	 * be negative, which postRotate accepts.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean mirroredY = isFlipY(mImageRotateFlipType);
		int rotation = getRotation(mImageRotateFlipType);
		int rotationFix = displayRotationToAngle(mDisplay.getRotation()) + mOrientation;
		if (mirroredY) {
			rotationFix = (360 - rotationFix) % 360;
		}
		rotation -= rotationFix;
		RectF parentBounds = new RectF(l, t, r, b);
		RectF imageBounds = new RectF(0, 0, mImageWidth, mImageHeight);
		RectF rotatedImageBounds = new RectF();
		RectF childBoundsF = new RectF();
		RectF rotatedScaledChildLayout = new RectF();
		Matrix layoutMatrix = new Matrix();
		Matrix attributesViewTransformationMatrix = new Matrix();

		// Rotating the image bounds about their centre gives the rotated bounding box. A 640 x 480
		// image at 90 degrees yields 480 x 640.
		layoutMatrix.postRotate(rotation, imageBounds.width() / 2f, imageBounds.height() / 2f);
		layoutMatrix.mapRect(rotatedImageBounds, imageBounds);

		if ((imageBounds.width() != 0) && (imageBounds.height() != 0)) {
			// Fits the rotated box inside the parent. Parent 1080 x 1920 with box 480 x 640 gives
			// min(2.25, 3.0) = 2.25.
			mScale = Math.min(parentBounds.width() / rotatedImageBounds.width(), parentBounds.height() / rotatedImageBounds.height());
		} else {
			mScale = 1;
		}
		layoutMatrix.postScale(mScale, mScale);
		layoutMatrix.mapRect(childBoundsF, imageBounds);

		for (int i = 0; i < getChildCount(); i++) {
			// Centres each child in the parent's own coordinates. A 1080 x 1440 child in a 1080 x
			// 1920 parent spans left 0, top 240, right 1080, bottom 1680.
			getChildAt(i).layout((int) (parentBounds.width() - childBoundsF.width()) / 2, (int) (parentBounds.height() - childBoundsF.height()) / 2,
					(int) (parentBounds.width() + childBoundsF.width()) / 2, (int) (parentBounds.height() + childBoundsF.height()) / 2);
		}

		Matrix imageViewTransformationMatrix = new Matrix();
		// A TextureView stretches its content to the view size. This matrix rotates the content
		// about the child centre, then rescales it so the rotated content refills the child. For a
		// 1080 x 1440 child at 90 degrees, the rotated box is 1440 x 1080, giving scales 0.75 and
		// about 1.33.
		imageViewTransformationMatrix.postRotate(rotation, childBoundsF.width() / 2f, childBoundsF.height() / 2f);
		imageViewTransformationMatrix.mapRect(rotatedScaledChildLayout, childBoundsF);
		imageViewTransformationMatrix.postScale(childBoundsF.width() / rotatedScaledChildLayout.width(), childBoundsF.height()
				/ rotatedScaledChildLayout.height(), childBoundsF.width() / 2f, childBoundsF.height() / 2f);
		if (mirroredY) {
			imageViewTransformationMatrix.postConcat(getMirrorMatrix());
			imageViewTransformationMatrix.postTranslate(childBoundsF.width(), 0);
		}

		// Maps image coordinates to overlay coordinates. Rotation about the image centre is
		// followed by a shift of half the size difference, which moves the rotated box back to the
		// origin: (480 - 640) / 2 = -80 and (640 -480) / 2 = 80. The result is then scaled by
		// mScale.
		attributesViewTransformationMatrix.postRotate(rotation, imageBounds.width() / 2f, imageBounds.height() / 2f);
		attributesViewTransformationMatrix.postTranslate((rotatedImageBounds.width() - imageBounds.width()) / 2f,
				(rotatedImageBounds.height() - imageBounds.height()) / 2f);
		attributesViewTransformationMatrix.postScale(mScale, mScale);
		if (mirroredY) {
			attributesViewTransformationMatrix.postConcat(getMirrorMatrix());
			attributesViewTransformationMatrix.postTranslate(childBoundsF.width(), 0);
		}

		mImageView.setTransform(imageViewTransformationMatrix);
		// Only the matrix is stored here. The overlay picks it up on its next drawAttributes call.
		mAttributeMatrix = attributesViewTransformationMatrix;
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public NFace getFace() {
		return mFace;
	}

	public void setFace(final NFace face) {
		Log.i(TAG, "setFace");
		setFaceInternal(face);
	}

	// ===========================================================
	// Getters & Setters
	// ===========================================================

	public int getFaceRectangleColor() {
		return mLinePaint.getColor();
	}

	public void setFaceRectangleColor(int faceRectangleColor) {
		int oldFaceRectangleColor = getFaceRectangleColor();
		mLinePaint.setColor(faceRectangleColor);
		if (oldFaceRectangleColor != faceRectangleColor) {
			updateAttributes();
		}
	}

	public int getFaceRectangleWidth() {
		return (int) mLinePaint.getStrokeWidth();
	}

	public void setFaceRectangleWidth(int faceRectangleWidth) {
		int oldFaceRectangleWidth = getFaceRectangleWidth();
		// The width is applied as raw pixels, whereas the initial width was converted from dip.
		// The getter truncates the stroke width to int.
		mLinePaint.setStrokeWidth(faceRectangleWidth);
		if (oldFaceRectangleWidth != faceRectangleWidth) {
			updateAttributes();
		}
	}

	public boolean isRotateFaceRectangle() {
		return mRotateFaceRectangle;
	}

	public void setRotateFaceRectangle(boolean rotateFaceRectangle) {
		boolean oldRotateFaceRectangle = isRotateFaceRectangle();
		mRotateFaceRectangle = rotateFaceRectangle;
		if (oldRotateFaceRectangle != rotateFaceRectangle) {
			updateAttributes();
		}
	}

	public boolean isShowFaceConfidence() {
		return mShowFaceConfidence;
	}

	public void setShowFaceConfidence(boolean showFaceConfidence) {
		boolean oldShowFaceConfidence = isShowFaceConfidence();
		mShowFaceConfidence = showFaceConfidence;
		if (oldShowFaceConfidence != showFaceConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowEyes() {
		return mShowEyes;
	}

	public void setShowEyes(boolean showEyes) {
		boolean oldShowEyes = isShowEyes();
		mShowEyes = showEyes;
		if (oldShowEyes != showEyes) {
			updateAttributes();
		}
	}

	public boolean isShowEyesConfidence() {
		return mShowEyesConfidence;
	}

	public void setShowEyesConfidence(boolean showEyesConfidence) {
		boolean oldShowEyesConfidence = isShowEyesConfidence();
		this.mShowEyesConfidence = showEyesConfidence;
		if (showEyesConfidence != oldShowEyesConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowNose() {
		return mShowNose;
	}

	public void setShowNose(boolean showNose) {
		boolean oldShowNose = isShowNose();
		mShowNose = showNose;
		if (showNose != oldShowNose) {
			updateAttributes();
		}
	}

	public boolean isShowNoseConfidence() {
		return mShowNoseConfidence;
	}

	public void setShowNoseConfidence(boolean showNoseConfidence) {
		boolean oldShowNoseConfidence = isShowNoseConfidence();
		this.mShowNoseConfidence = showNoseConfidence;
		if (showNoseConfidence != oldShowNoseConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowMouth() {
		return mShowMouth;
	}

	public void setShowMouth(boolean showMouth) {
		boolean oldShowMouth = isShowMouth();
		this.mShowMouth = showMouth;
		if (showMouth != oldShowMouth) {
			updateAttributes();
		}
	}

	public boolean isShowMouthConfidence() {
		return mShowMouthConfidence;
	}

	public void setShowMouthConfidence(boolean showMouthConfidence) {
		boolean oldShowMouthConfidence = isShowMouthConfidence();
		mShowMouthConfidence = showMouthConfidence;
		if (showMouthConfidence != oldShowMouthConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowGender() {
		return mShowGender;
	}

	public void setShowGender(boolean showGender) {
		boolean oldShowGender = isShowGender();
		this.mShowGender = showGender;
		if (showGender != oldShowGender) {
			updateAttributes();
		}
	}

	public boolean isShowGenderConfidence() {
		return mShowGenderConfidence;
	}

	public void setShowGenderConfidence(boolean showGenderConfidence) {
		boolean oldShowGenderConfidence = isShowGenderConfidence();
		mShowGenderConfidence = showGenderConfidence;
		if (showGenderConfidence != oldShowGenderConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowExpression() {
		return mShowExpression;
	}

	public void setShowExpression(boolean showExpression) {
		boolean oldShowExpression = isShowExpression();
		this.mShowExpression = showExpression;
		if (showExpression != oldShowExpression) {
			updateAttributes();
		}
	}

	public boolean isShowExpressionConfidence() {
		return mShowExpressionConfidence;
	}

	public void setShowExpressionConfidence(boolean showExpressionConfidence) {
		boolean oldShowExpressionConfidence = isShowExpressionConfidence();
		this.mShowExpressionConfidence = showExpressionConfidence;
		if (showExpressionConfidence != oldShowExpressionConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowEmotions() {
		return mShowEmotions;
	}

	public void setShowEmotions(boolean showEmotions) {
		boolean oldShowEmotions = isShowEmotions();
		this.mShowEmotions = showEmotions;
		if (showEmotions != oldShowEmotions) {
			updateAttributes();
		}
	}

	public boolean isShowEmotionsConfidence() {
		return mShowEmotionsConfidence;
	}

	public void setShowEmotionsConfidence(boolean showEmotionsConfidence) {
		boolean oldShowEmotionsConfidence = isShowEmotionsConfidence();
		this.mShowEmotionsConfidence = showEmotionsConfidence;
		if (showEmotionsConfidence != oldShowEmotionsConfidence) {
			updateAttributes();
		}

	}

	public boolean isShowProperties() {
		return mShowProperties;
	}

	public void setShowProperties(boolean showProperties) {
		boolean oldShowProperties = isShowProperties();
		this.mShowProperties = showProperties;
		if (showProperties != oldShowProperties) {
			updateAttributes();
		}
	}

	public boolean isShowPropertiesConfidence() {
		return mShowPropertiesConfidence;
	}

	public void setShowPropertiesConfidence(boolean showPropertiesConfidence) {
		boolean oldShowPropertiesConfidence = isShowPropertiesConfidence();
		this.mShowPropertiesConfidence = showPropertiesConfidence;
		if (showPropertiesConfidence != oldShowPropertiesConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowBaseFeaturePoints() {
		return mShowBaseFeaturePoints;
	}

	public void setShowBaseFeaturePoints(boolean showBaseFeaturePoints) {
		boolean oldShowBaseFeaturePoints = isShowBaseFeaturePoints();
		this.mShowBaseFeaturePoints = showBaseFeaturePoints;
		if (showBaseFeaturePoints != oldShowBaseFeaturePoints) {
			updateAttributes();
		}
	}

	public int getFeaturePointSize() {
		return mFeaturePointSize;
	}

	public void setFeaturePointSize(int featurePointSize) {
		int oldFeaturePointSize = getFeaturePointSize();
		mFeaturePointSize = featurePointSize;
		if (featurePointSize != oldFeaturePointSize) {
			updateAttributes();
		}
	}

	public int getBaseFeaturePointSize() {
		return mBaseFeaturePointSize;
	}

	public void setBaseFeaturePointSize(int baseFeaturePointSize) {
		int oldBaseFeaturePointSize = getBaseFeaturePointSize();
		mBaseFeaturePointSize = baseFeaturePointSize;
		if (baseFeaturePointSize != oldBaseFeaturePointSize) {
			updateAttributes();
		}
	}

	/**
	 * Sets whether image rotation should be applied.
	 */
	public void setApplyImageRotation(boolean applyImageRotation) {
		this.mApplyImageRotation = applyImageRotation;
	}

	/**
	 * Returns whether image rotation should be applied.
	 * 
	 * @return true if apply image rotation.
	 */
	public boolean isApplyImageRotation() {
		return mApplyImageRotation;
	}

	// ===========================================================
	// Listeners
	// ===========================================================

	private final PropertyChangeListener facePCL = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only the Image property triggers a refresh, and it refreshes the image layer alone.
			// Other property names are ignored.
			if ("Image".equals(evt.getPropertyName())) {
				updateImage();
			}
		}
	};

	/**
	 * Keeps mMonitoredAttributes and its listeners in step with the face's object collection.
	 */
	private final NCollectionChangeListener faceObjectsCCL = new NCollectionChangeListener() {

		@Override
		public void collectionChanged(NCollectionChangeEvent event) {
			// Only ADD, REMOVE and RESET are handled; any other action is ignored here.
			if (event.getAction().equals(NCollectionChangedAction.ADD)) {
				attributesAdded(event.getNewItems());
			} else if (event.getAction().equals(NCollectionChangedAction.REMOVE)) {
				attributesRemoved(event.getOldItems());
			} else if (event.getAction().equals(NCollectionChangedAction.RESET)) {
				attributesReset();
			}
		}
	};

	/**
	 * Any property change on any monitored attribute object repaints the entire overlay.
	 */
	private final PropertyChangeListener faceAttributePropertyChanged = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateAttributes();
		}
	};

}
