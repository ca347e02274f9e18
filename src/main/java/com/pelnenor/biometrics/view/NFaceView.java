/*
 * Shows the image of one biometric face and draws its detection results over it, using two stacked
 * TextureView children that each repaint on their own worker thread. setFace subscribes to the
 * face's image property and to its collection of face objects. An image change copies the image
 * and hands it to the lower view, while additions, removals, resets and property changes of the
 * objects repost the collection to the upper overlay view. Each child sleeps on a
 * ConditionVariable that a post opens, so several posts before a wake-up collapse into one frame
 * with the latest data. onLayout fits the rotated image into the view and stores two matrices, one
 * set as the image view's transform and one mapping image pixel coordinates to overlay pixels,
 * while semaphores keep posting and drawing apart.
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
import android.graphics.Region;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.os.ConditionVariable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.pelnenor.biometrics.NBiometricAttributeId;
import com.pelnenor.biometrics.NFace;
import com.pelnenor.biometrics.NGender;
import com.pelnenor.biometrics.NICAOWarning;
import com.pelnenor.biometrics.NLAttributes;
import com.pelnenor.biometrics.NLFeaturePoint;
import com.pelnenor.biometrics.NLivenessAction;
import com.pelnenor.images.NImage;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.pelnenor.view.NViewBase;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Displays one face in a NImageTextureView and draws rectangles around face objects.
 * The face object will be rotated to the original position.
 */
public class NFaceView extends NViewBase {

	private static final String TAG = NFaceView.class.getSimpleName(); //$NON-NLS-1$
	/**
	 * Gates the surface-size log in the image view; SHOW_FPS below gates drawFPS, which otherwise
	 * never calls fps().
	 */
	private static final boolean DEBUG = false;
	private static final boolean SHOW_FPS = false;
	/**
	 * Maximum number of frame timestamps kept for the FPS calculation.
	 */
	private static final int MAX_SIZE = 20;
	/**
	 * Nanoseconds in one second.
	 */
	private static final double NANOS = 1000000000.0;
	/**
	 * Sizes in dp, turned into pixels with dipToPx where they are used; the face id, eyes, nose,
	 * mouth and liveness spaces are text offsets from the point or edge they label.
	 */
	private static final int DEFAULT_FACE_RECTANGLE_WIDTH = 2;
	private static final int DEFAULT_LIVENESS_AREA_WIDTH = 2;
	private static final int DEFAULT_PAINT_TEXT_SIZE = 15;
	private static final int DEFAULT_LIVENESS_TEXT_SIZE = 15;
	/**
	 * Colour shared by the rectangle, text and feature-point paints built in initComponents;
	 * setFaceRectangleColor later changes only the rectangle paint.
	 */
	private static final int DEFAULT_PAINT_COLOR = 0xFF33FF33;
	private static final int DEFAULT_LIVENESS_TEXT_COLOR = Color.YELLOW;
	private static final int DEFAULT_PAINT_TEXT_STROKE_WIDTH = 0;
	private static final int DEFAULT_FACE_ID_SPACE = 4;
	private static final int DEFAULT_EYES_CONFIDENCE_SPACE = 10;
	private static final int DEFAULT_NOSE_CONFIDENCE_SPACE = 10;
	private static final int DEFAULT_MOUTH_CONFIDENCE_SPACE = 10;
	private static final int DEFAULT_LIVENESS_STATUS_SPACE = 10;

	/**
	 * Where the face image and the liveness prompts are rotated from: ROTATION_AUTO derives the
	 * angle from the display and device orientation, and the fixed values are used as degrees. The
	 * -1 of ROTATION_AUTO never reaches the angle math, since callers compare with the constant
	 * before calling getValue.
	 */
	public enum DISPLAY_ROTATION {
		ROTATION_AUTO(-1),
		ROTATION_FIXED_0(0),
		ROTATION_FIXED_90(90),
		ROTATION_FIXED_180(180),
		ROTATION_FIXED_270(270);
		
		private final int value;

		private DISPLAY_ROTATION(int newValue) {
			this.value = newValue;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Initial values of the show flags; each show-flag setter below reposts the overlay when its
	 * flag changes.
	 */
	private static final boolean DEFAULT_ROTATE_FACE_RECTANGLE = true;
	private static final boolean DEFAULT_SHOW_FACE_RECTANGLE = true;
	private static final boolean DEFAULT_SHOW_FACE_OVAL = false;
	private static final boolean DEFAULT_SHOW_FACE_CONFIDENCE = true;
	private static final boolean DEFAULT_SHOW_EYES = true;
	private static final boolean DEFAULT_SHOW_EYES_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_NOSE = true;
	private static final boolean DEFAULT_SHOW_NOSE_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_MOUTH = true;
	private static final boolean DEFAULT_SHOW_MOUTH_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_GENDER = true;
	private static final boolean DEFAULT_SHOW_GENDER_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_AGE = false;
	private static final boolean DEFAULT_SHOW_BASE_FEATURE_POINTS = true;
	private static final boolean DEFAULT_SHOW_EXPRESSION = true;
	private static final boolean DEFAULT_SHOW_EXPRESSION_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_EMOTION = true;
	private static final boolean DEFAULT_SHOW_EMOTION_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_ETHNICITY = true;
	private static final boolean DEFAULT_SHOW_ETHNICITY_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_PROPERTIES = true;
	private static final boolean DEFAULT_SHOW_PROPERTIES_CONFIDENCE = false;
	private static final boolean DEFAULT_SHOW_TOKEN_IMAGE_RECTANGLE = false;

	private static final int DEFAULT_TOKEN_IMAGE_RECTANGLE_COLOR = Color.WHITE;
	private static final int DEFAULT_TOKEN_IMAGE_RECTANGLE_STROKE_WIDTH = 2;

	private static final boolean DEFAULT_SHOW_ICAO_ARROWS = false;

	private static final int DEFAULT_ICAO_ARROWS_COLOR = Color.RED;
	private static final int DEFAULT_ICAO_TEXT_COLOR = Color.RED;
	private static final int DEFAULT_ICAO_TEXT_SIZE = 20;
	private static final int DEFAULT_ICAO_ARROWS_STROKE_WIDTH = 4;
	/**
	 * Feature point sizes are diameters in dp; the draw code halves them with integer division for
	 * the circle radius, so 4 gives 2 dp and 5 also gives 2 dp.
	 */
	private static final int DEFAULT_FEATURE_POINT_SIZE = 4;
	private static final int DEFAULT_BASE_FEATURE_POINT_SIZE = 2;

	/**
	 * Oval stroke colours: green while a keep-still or blink action is pending, grey otherwise.
	 */
	private static final int DEFAULT_GREEN_FACE_OVAL_COLOR = 0xFF00FF00;
	private static final int DEFAULT_GREY_FACE_OVAL_COLOR = 0xFF808080;

	/**
	 * When true, the face rectangle, attribute text and ICAO arrows are turned by the face roll
	 * around the box centre; eyes, nose, mouth and base points are never turned.
	 */
	private boolean mRotateFaceRectangle = DEFAULT_ROTATE_FACE_RECTANGLE;

	private boolean mShowFaceRectangle = DEFAULT_SHOW_FACE_RECTANGLE;
	private boolean mShowFaceOval = DEFAULT_SHOW_FACE_OVAL;
	private boolean mShowFaceConfidence = DEFAULT_SHOW_FACE_CONFIDENCE;
	/**
	 * Starts from the face-confidence default, so quality text is shown by default as well.
	 */
	private boolean mShowFaceQuality = DEFAULT_SHOW_FACE_CONFIDENCE;

	private boolean mShowEyes = DEFAULT_SHOW_EYES;
	private boolean mShowEyesConfidence = DEFAULT_SHOW_EYES_CONFIDENCE;
	private boolean mShowNose = DEFAULT_SHOW_NOSE;
	private boolean mShowNoseConfidence = DEFAULT_SHOW_NOSE_CONFIDENCE;
	private boolean mShowMouth = DEFAULT_SHOW_MOUTH;
	private boolean mShowMouthConfidence = DEFAULT_SHOW_MOUTH_CONFIDENCE;

	private boolean mShowGender = DEFAULT_SHOW_GENDER;
	private boolean mShowGenderConfidence = DEFAULT_SHOW_GENDER_CONFIDENCE;
	private boolean mShowAge = DEFAULT_SHOW_AGE;
	private boolean mShowExpression = DEFAULT_SHOW_EXPRESSION;
	private boolean mShowExpressionConfidence = DEFAULT_SHOW_EXPRESSION_CONFIDENCE;
	private boolean mShowEmotion = DEFAULT_SHOW_EMOTION;
	private boolean mShowEmotionConfidence = DEFAULT_SHOW_EMOTION_CONFIDENCE;
	private boolean mShowEthnicity = DEFAULT_SHOW_ETHNICITY;
	private boolean mShowEthnicityConfidence = DEFAULT_SHOW_ETHNICITY_CONFIDENCE;
	private boolean mShowProperties = DEFAULT_SHOW_PROPERTIES;
	private boolean mShowPropertiesConfidence = DEFAULT_SHOW_PROPERTIES_CONFIDENCE;
	private boolean mShowBaseFeaturePoints = DEFAULT_SHOW_BASE_FEATURE_POINTS;
	private int mFeaturePointSize = DEFAULT_FEATURE_POINT_SIZE;
	private int mBaseFeaturePointSize = DEFAULT_BASE_FEATURE_POINT_SIZE;
	private boolean mShowIcaoArrows = DEFAULT_SHOW_ICAO_ARROWS;
	/**
	 * Starts from the ICAO-arrows default, so both ICAO features are off until set.
	 */
	private boolean mShowIcaoText = DEFAULT_SHOW_ICAO_ARROWS;
	private int mIcaoArrowsColor = DEFAULT_ICAO_ARROWS_COLOR;
	private int mIcaoTextColor = DEFAULT_ICAO_TEXT_COLOR;
	private int mIcaoTextSize = DEFAULT_ICAO_TEXT_SIZE;
	private int mIcaoArrowsWidth = DEFAULT_ICAO_ARROWS_STROKE_WIDTH;

	private boolean mShowTokenImageRectangle = DEFAULT_SHOW_TOKEN_IMAGE_RECTANGLE;

	private int mTokenImageRectangleColor = DEFAULT_TOKEN_IMAGE_RECTANGLE_COLOR;
	private int mTokenImageStrokeWidth = DEFAULT_TOKEN_IMAGE_RECTANGLE_STROKE_WIDTH;

	/**
	 * Localised texts, filled once by loadStrings from the context the view is built with.
	 */
	private String STRING_LIVENESS_BLINK;
	private String STRING_LIVENESS_ROTATE;

	private String STRING_LIVENESS_KEEP_STILL;
	private String STRING_LIVENESS_KEEP_ROTATING_YAW;
	private String STRING_LIVENESS_SCORE_FORMAT;
	private String STRING_LIVENESS_TURN_TO_CENTER;
	private String STRING_LIVENESS_TURN_LEFT;
	private String STRING_LIVENESS_TURN_RIGHT;
	private String STRING_LIVENESS_TURN_UP;
	private String STRING_LIVENESS_TURN_DOWN;
	private String STRING_LIVENESS_MOVE_CLOSER;
	private String STRING_LIVENESS_MOVE_BACK;
	private String STRING_ATTRIBUTES_AGE_FORMAT;
	/**
	 * Lookup tables from enum values to localised labels; a warning missing from mIcaoWarningMap
	 * yields null, and then no ICAO text is drawn.
	 */
	private Map<NGender, String> mGenderMap = new HashMap<>();
	private Map<NBiometricAttributeId, String> mAttributeMap = new HashMap<>();
	private Map<NICAOWarning, String> mIcaoWarningMap = new HashMap<>();

	private String STRING_GENDER_CONFIDENCE_FORMAT;
	private String STRING_EMOTION_NEUTRAL;
	private String STRING_EMOTION_ANGER;
	private String STRING_EMOTION_DISGUST;
	private String STRING_EMOTION_FEAR;
	private String STRING_EMOTION_HAPPINESS;
	private String STRING_EMOTION_SADNESS;
	private String STRING_EMOTION_SURPRISE;
	private String STRING_EMOTION_CONFIDENCE_FORMAT;
	private String STRING_ETHNICITY_WHITE;
	private String STRING_ETHNICITY_BLACK;
	private String STRING_ETHNICITY_ASIAN;
	private String STRING_ETHNICITY_INDIAN;
	private String STRING_ETHNICITY_HISPANIC;
	private String STRING_ETHNICITY_ARABIAN;
	private String STRING_ETHNICITY_CONFIDENCE_FORMAT;
	private String STRING_EXPRESSION_CONFIDENCE_FORMAT;

	private String STRING_PROPERTY_CONFIDENCE_FORMAT;

	/**
	 * One-permit semaphore created by the overlay view's initComponents and used by this class
	 * too: updateAttributes holds it while posting, the overlay thread holds it for a whole frame,
	 * and the overlay's start/stopRendering hold it while switching the availability flag. It is
	 * null until mAttributesView is built, so updateAttributes must not run earlier.
	 */
	private Semaphore mTextureViewAvailabilityLock;

	private Paint mLinePaint;
	private Paint mTextPaint;
	private Paint mFeaturePointPaint;
	private Paint mLivenessTextPaint;
	private Paint mLivenessAreaPaint;
	private Paint mGreenOvalPaint;
	private Paint mGreyOvalPaint;

	/**
	 * Factor from image pixels to view pixels, set in onLayout; the attribute text size is divided
	 * by it so the text keeps its dp size on screen.
	 */
	private float mScale = 1f;

	private float mFPS = 0;
	/**
	 * Device orientation snapped to 0, 90, 180 or 270 by the orientation listener, added to the
	 * display angle for ROTATION_AUTO.
	 */
	private int mOrientation = 0;

	private Display mDisplay;

	/**
	 * Size of the last copied face image, 0 by 0 when there is none; a change makes updateImage
	 * request a new layout.
	 */
	private int mImageWidth;
	private int mImageHeight;
	/**
	 * Mirror flag read by onLayout for both matrices and by the overlay thread on every frame.
	 */
	private boolean mIsFlipped = false;
	private DISPLAY_ROTATION mFaceImageRotation = DISPLAY_ROTATION.ROTATION_AUTO;
	private DISPLAY_ROTATION mLivenessActionRotation = DISPLAY_ROTATION.ROTATION_AUTO;
	/**
	 * A fixed setting returns its degrees; ROTATION_AUTO adds the angle displayRotationToAngle
	 * gives for the display rotation to mOrientation and, when mirrored, reflects it as (360 - a)
	 * % 360. Example: display 90 and device 0 give 90, or 270 when flipped. The sum is not
	 * reduced, so display 270 with device 180 gives 450, which a rotation matrix treats like 90.
	 */
	private int getFaceImageRotationAngle() {
		int faceImageRotation = getFaceImageRotation() != DISPLAY_ROTATION.ROTATION_AUTO ?
				getFaceImageRotation().getValue() :
					displayRotationToAngle(mDisplay.getRotation()) + mOrientation;
			if (mIsFlipped && getFaceImageRotation() == DISPLAY_ROTATION.ROTATION_AUTO) {
				faceImageRotation = (360 - faceImageRotation) % 360;
			}
			return faceImageRotation;
	}

	/**
	 * Unlike the face angle, ROTATION_AUTO is reflected whether or not the view is mirrored:
	 * display 90 with device 0 gives 270, and 0 stays 0. Fixed settings come back unchanged.
	 * drawLivenessText and drawIcaoText lay out positions only for 90, 180 and 270 and use the
	 * upright placement for any other value.
	 */
	private int getLivenessActionRotationAngle() {
		int livenessActionRotation = getLivenessActionRotation() != DISPLAY_ROTATION.ROTATION_AUTO ?
				getLivenessActionRotation().getValue() :
					displayRotationToAngle(mDisplay.getRotation()) + mOrientation;
		if (getLivenessActionRotation() == DISPLAY_ROTATION.ROTATION_AUTO) {
			livenessActionRotation = (360 - livenessActionRotation) % 360;
		}
		return livenessActionRotation;
	}

	/**
	 * When false while the face rotation is fixed, drawFaceOval turns the oval by 90 degrees and
	 * enlarges it by 1.15.
	 */
	private boolean mIsGyroscopeWorking = true;
	private NFace mFace;
	private NImageTextureView mImageView;
	private NFaceAttributesView mAttributesView;
	/**
	 * Face objects this view listens to, kept so that attributesReset can detach every listener
	 * even after the face's collection has changed.
	 */
	private final List<NLAttributes> mMonitoredAttributes = new ArrayList<>();

	/**
	 * Image owned by the image view: postImage disposes the previous one under the image view's
	 * semaphore, and the render thread reads it under the same semaphore.
	 */
	private NImage mImageToRender = null;
	/**
	 * The same collection object the face holds, so each overlay frame draws whatever it contains
	 * at that moment.
	 */
	private NFace.ObjectCollection mAttributesToRender = null;

	/**
	 * Kept so a surface that appears after layout still gets the transform in
	 * onSurfaceTextureAvailable.
	 */
	private Matrix mImageTransformationMatrix = null;
	/**
	 * Maps face-object coordinates in image pixels to overlay pixels: rotate, shift into the
	 * positive range, scale by mScale, then mirror if flipped. Identity until the first onLayout.
	 */
	private Matrix mAttributeMatrix;

	/**
	 * Recent frame timestamps in nanoseconds, oldest first, trimmed by fps() to MAX_SIZE.
	 */
	private LinkedList<Long> mTimes = new LinkedList<>();

	private OrientationEventListener mOrientationListener;

	/**
	 * Only the image is refreshed here; the overlay is refreshed through the object-collection
	 * listeners.
	 */
	private final PropertyChangeListener facePCL = event -> {
		if ("Image".equals(event.getPropertyName())) {
			updateImage();
		}
	};

	/**
	 * Only ADD, REMOVE and RESET are acted on here.
	 */
	private final NCollectionChangeListener faceObjectsCCL = event -> {
		// Each branch ends in updateAttributes, so one collection event reposts the overlay once.
		if (event.getAction().equals(NCollectionChangedAction.ADD)) {
			attributesAdded(event.getNewItems());
		} else if (event.getAction().equals(NCollectionChangedAction.REMOVE)) {
			attributesRemoved(event.getOldItems());
		} else if (event.getAction().equals(NCollectionChangedAction.RESET)) {
			attributesReset();
		}
	};

	/**
	 * A property change on any tracked face object reposts the whole collection, and the overlay
	 * thread then redraws every object.
	 */
	private final PropertyChangeListener faceAttributePropertyChanged = evt -> updateAttributes();

	/**
	 * New objects are tracked and listened to before the single repost at the end; there is no
	 * check against an object already in the list.
	 */
	private void attributesAdded(List<NLAttributes> items) {
		for (NLAttributes item : items) {
			mMonitoredAttributes.add(item);
			item.addPropertyChangeListener(faceAttributePropertyChanged);
		}
		updateAttributes();
	}

	/**
	 * List.remove drops only the first equal entry; the listener is detached before the object
	 * leaves the list.
	 */
	private void attributesRemoved(List<NLAttributes> items) {
		for (NLAttributes item : items) {
			item.removePropertyChangeListener(faceAttributePropertyChanged);
			mMonitoredAttributes.remove(item);
		}
		updateAttributes();
	}

	/**
	 * Detaches and forgets every tracked object; attributesRemoved ends with a repost, so the
	 * overlay is redrawn from whatever face is current at that moment.
	 */
	private void attributesReset() {
		// Iterate over a copy, attributesRemoved modifies mMonitoredAttributes
		attributesRemoved(new ArrayList<>(mMonitoredAttributes));
	}

	/**
	 * Every constructor runs initComponents after the superclass, so paints, strings, the shared
	 * semaphore and both child views exist before any setter can be called.
	 */
	public NFaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents(context);
	}

	public NFaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents(context);
	}

	public NFaceView(Context context) {
		super(context);
		initComponents(context);
	}

	/**
	 * Resolves every label once; nothing here reloads them if the configuration changes later. The
	 * format strings are used with String.format in getAttributesString, so their placeholders
	 * must match the numeric arguments passed there.
	 */
	private void loadStrings(Context context) {
		STRING_LIVENESS_BLINK = context.getString(R.string.nfaceview_liveness_blink);
		STRING_LIVENESS_ROTATE = context.getString(R.string.nfaceview_liveness_rotate);
		STRING_LIVENESS_KEEP_STILL = context.getString(R.string.nfaceview_liveness_keep_still);
		STRING_LIVENESS_KEEP_ROTATING_YAW = context.getString(R.string.nfaceview_liveness_keep_rotating_yaw);
		STRING_LIVENESS_TURN_TO_CENTER = context.getString(R.string.nfaceview_liveness_turn_to_center);
		STRING_LIVENESS_TURN_LEFT = context.getString(R.string.nfaceview_liveness_turn_left);
		STRING_LIVENESS_TURN_RIGHT = context.getString(R.string.nfaceview_liveness_turn_right);
		STRING_LIVENESS_TURN_UP = context.getString(R.string.nfaceview_liveness_turn_up);
		STRING_LIVENESS_TURN_DOWN = context.getString(R.string.nfaceview_liveness_turn_down);
		STRING_LIVENESS_MOVE_CLOSER = context.getString(R.string.nfaceview_liveness_move_closer);
		STRING_LIVENESS_MOVE_BACK = context.getString(R.string.nfaceview_liveness_move_back);
		STRING_LIVENESS_SCORE_FORMAT = context.getString(R.string.nfaceview_liveness_score_format);

		STRING_ATTRIBUTES_AGE_FORMAT = context.getString(R.string.nfaceview_attributes_age_format);

		mGenderMap.put(NGender.FEMALE, context.getString(R.string.nfaceview_attributes_gender_female));
		mGenderMap.put(NGender.MALE, context.getString(R.string.nfaceview_attributes_gender_male));
		mGenderMap.put(NGender.UNKNOWN, context.getString(R.string.nfaceview_attributes_gender_unknown));
		mGenderMap.put(NGender.UNSPECIFIED, context.getString(R.string.nfaceview_attributes_gender_unspecified));
		STRING_GENDER_CONFIDENCE_FORMAT = context.getString(R.string.nfaceview_attributes_gender_confidence_format);
		STRING_EXPRESSION_CONFIDENCE_FORMAT = context.getString(R.string.nfaceview_attributes_expression_confidence_format);

		mAttributeMap.put(NBiometricAttributeId.BEARD, context.getString(R.string.nfaceview_attributes_property_beard));
		mAttributeMap.put(NBiometricAttributeId.EYES_OPEN, context.getString(R.string.nfaceview_attributes_property_eyes_open));
		mAttributeMap.put(NBiometricAttributeId.DARK_GLASSES, context.getString(R.string.nfaceview_attributes_property_dark_glasses));
		mAttributeMap.put(NBiometricAttributeId.GLASSES, context.getString(R.string.nfaceview_attributes_property_glasses));
		mAttributeMap.put(NBiometricAttributeId.HEAD_COVERING, context.getString(R.string.nfaceview_attributes_property_hat));
		mAttributeMap.put(NBiometricAttributeId.MOUTH_OPEN, context.getString(R.string.nfaceview_attributes_property_mouth_open));
		mAttributeMap.put(NBiometricAttributeId.MUSTACHE, context.getString(R.string.nfaceview_attributes_property_mustache));
		mAttributeMap.put(NBiometricAttributeId.SMILE, context.getString(R.string.nfaceview_attributes_property_smile));
		STRING_PROPERTY_CONFIDENCE_FORMAT = context.getString(R.string.nfaceview_attributes_property_confidence_format);

		//ICAO
		mIcaoWarningMap.put(NICAOWarning.FACE_NOT_DETECTED, context.getString(R.string.nfaceview_icao_warning_face_not_detected));
		mIcaoWarningMap.put(NICAOWarning.EXPRESSION, context.getString(R.string.nfaceview_icao_warning_expression));
		mIcaoWarningMap.put(NICAOWarning.DARK_GLASSES, context.getString(R.string.nfaceview_icao_warning_dark_glasses));
		mIcaoWarningMap.put(NICAOWarning.BLINK, context.getString(R.string.nfaceview_icao_warning_blink));
		mIcaoWarningMap.put(NICAOWarning.MOUTH_OPEN, context.getString(R.string.nfaceview_icao_warning_mouth_open));
		mIcaoWarningMap.put(NICAOWarning.LOOKING_AWAY, context.getString(R.string.nfaceview_icao_warning_looking_away));
		mIcaoWarningMap.put(NICAOWarning.RED_EYE, context.getString(R.string.nfaceview_icao_warning_red_eye));
		mIcaoWarningMap.put(NICAOWarning.FACE_DARKNESS, context.getString(R.string.nfaceview_icao_warning_face_darkness));
		mIcaoWarningMap.put(NICAOWarning.UNNATURAL_SKIN_TONE, context.getString(R.string.nfaceview_icao_warning_unnatural_skin_tone));
		mIcaoWarningMap.put(NICAOWarning.WASHED_OUT, context.getString(R.string.nfaceview_icao_warning_washed_out));
		mIcaoWarningMap.put(NICAOWarning.PIXELATION, context.getString(R.string.nfaceview_icao_warning_pixelation));
		mIcaoWarningMap.put(NICAOWarning.SKIN_REFLECTION, context.getString(R.string.nfaceview_icao_warning_skin_reflection));
		mIcaoWarningMap.put(NICAOWarning.GLASSES_REFLECTION, context.getString(R.string.nfaceview_icao_warning_glasses_reflection));
		mIcaoWarningMap.put(NICAOWarning.ROLL_LEFT, context.getString(R.string.nfaceview_icao_warning_roll_left));
		mIcaoWarningMap.put(NICAOWarning.ROLL_RIGHT, context.getString(R.string.nfaceview_icao_warning_roll_right));
		mIcaoWarningMap.put(NICAOWarning.YAW_LEFT, context.getString(R.string.nfaceview_icao_warning_yaw_left));
		mIcaoWarningMap.put(NICAOWarning.YAW_RIGHT, context.getString(R.string.nfaceview_icao_warning_yaw_right));
		mIcaoWarningMap.put(NICAOWarning.PITCH_UP, context.getString(R.string.nfaceview_icao_warning_pitch_up));
		mIcaoWarningMap.put(NICAOWarning.PITCH_DOWN, context.getString(R.string.nfaceview_icao_warning_pitch_down));
		mIcaoWarningMap.put(NICAOWarning.TOO_NEAR, context.getString(R.string.nfaceview_icao_warning_too_near));
		mIcaoWarningMap.put(NICAOWarning.TOO_FAR, context.getString(R.string.nfaceview_icao_warning_too_far));
		mIcaoWarningMap.put(NICAOWarning.TOO_NORTH, context.getString(R.string.nfaceview_icao_warning_too_north));
		mIcaoWarningMap.put(NICAOWarning.TOO_SOUTH, context.getString(R.string.nfaceview_icao_warning_too_south));
		mIcaoWarningMap.put(NICAOWarning.TOO_WEST, context.getString(R.string.nfaceview_icao_warning_too_west));
		mIcaoWarningMap.put(NICAOWarning.TOO_EAST, context.getString(R.string.nfaceview_icao_warning_too_east));
		mIcaoWarningMap.put(NICAOWarning.SHARPNESS, context.getString(R.string.nfaceview_icao_warning_sharpness));
		mIcaoWarningMap.put(NICAOWarning.GRAYSCALE_DENSITY, context.getString(R.string.nfaceview_icao_warning_grayscale_density));
		mIcaoWarningMap.put(NICAOWarning.SATURATION, context.getString(R.string.nfaceview_icao_warning_saturation));
		mIcaoWarningMap.put(NICAOWarning.BACKGROUND_UNIFORMITY, context.getString(R.string.nfaceview_icao_warning_background_uniformity));
		mIcaoWarningMap.put(NICAOWarning.HEAVY_FRAME, context.getString(R.string.nfaceview_icao_warning_heavy_frame));

		STRING_EMOTION_NEUTRAL = context.getString(R.string.nfaceview_attributes_emotion_neutral);
		STRING_EMOTION_ANGER = context.getString(R.string.nfaceview_attributes_emotion_anger);
		STRING_EMOTION_DISGUST = context.getString(R.string.nfaceview_attributes_emotion_disgust);
		STRING_EMOTION_FEAR = context.getString(R.string.nfaceview_attributes_emotion_fear);
		STRING_EMOTION_HAPPINESS = context.getString(R.string.nfaceview_attributes_emotion_happiness);
		STRING_EMOTION_SADNESS = context.getString(R.string.nfaceview_attributes_emotion_sadness);
		STRING_EMOTION_SURPRISE = context.getString(R.string.nfaceview_attributes_emotion_surprise);
		STRING_EMOTION_CONFIDENCE_FORMAT = context.getString(R.string.nfaceview_attributes_emotion_confidence_format);

		STRING_ETHNICITY_WHITE = context.getString(R.string.nfaceview_attributes_ethnicity_white);
		STRING_ETHNICITY_BLACK = context.getString(R.string.nfaceview_attributes_ethnicity_black);
		STRING_ETHNICITY_ASIAN = context.getString(R.string.nfaceview_attributes_ethnicity_asian);
		STRING_ETHNICITY_INDIAN = context.getString(R.string.nfaceview_attributes_ethnicity_indian);
		STRING_ETHNICITY_HISPANIC = context.getString(R.string.nfaceview_attributes_ethnicity_hispanic);
		STRING_ETHNICITY_ARABIAN = context.getString(R.string.nfaceview_attributes_ethnicity_arabian);
		STRING_ETHNICITY_CONFIDENCE_FORMAT = context.getString(R.string.nfaceview_attributes_ethnicity_confidence_format);

	}

	/**
	 * Order matters: strings, display and paints are ready before the children are created, and
	 * constructing the overlay child creates mTextureViewAvailabilityLock, which updateAttributes
	 * needs.
	 */
	private void initComponents(Context context) {

		// OrientationEventListener reports degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when
		// the device lies flat, which is treated like portrait here. Each 90-degree sector centred
		// on a right angle maps to that angle: 100 gives 90, 300 gives 270, 330 gives 0.
		mOrientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int rotation) {
				int newOrientation = 0;
				if ((rotation >= 315 || rotation < 0) || (rotation >= 0 && rotation < 45)) {
					// portrait
					newOrientation = 0;  
				} else if (rotation >= 45 && rotation < 135) {
					// landscape
					newOrientation = 90;  				
				} else if (rotation >= 135 && rotation < 225) {
					// upside down portrait
					newOrientation = 180;  				
				} else if (rotation >= 225 && rotation < 315) {
					// upside down landscape
					newOrientation = 270;  				
				}  
				// Only the field changes; nothing is laid out or redrawn here, so the new value
				// takes effect the next time an angle is computed, on the next layout or overlay
				// frame.
				if (newOrientation != mOrientation) {
					mOrientation = newOrientation;
				}
			}
		};
		loadStrings(context);
		// Display whose getRotation feeds both rotation angles.
		mDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mAttributeMatrix = new Matrix();

		mLinePaint = new Paint();
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(DEFAULT_PAINT_COLOR);
		// Stroke widths and text sizes are set in pixels from dp values here; the public width
		// setters later take pixels directly.
		mLinePaint.setStrokeWidth(dipToPx(DEFAULT_FACE_RECTANGLE_WIDTH));

		mTextPaint = new Paint();
		mTextPaint.setColor(DEFAULT_PAINT_COLOR);
		mTextPaint.setTextSize(dipToPx(DEFAULT_PAINT_TEXT_SIZE));
		mTextPaint.setStrokeWidth(dipToPx(DEFAULT_PAINT_TEXT_STROKE_WIDTH));

		mFeaturePointPaint = new Paint();
		mFeaturePointPaint.setColor(DEFAULT_PAINT_COLOR);
		// Filled, for the eye, nose, mouth and base feature-point dots.
		mFeaturePointPaint.setStyle(Paint.Style.FILL);

		mLivenessTextPaint = new Paint();
		mLivenessTextPaint.setColor(DEFAULT_LIVENESS_TEXT_COLOR);
		mLivenessTextPaint.setTextSize(dipToPx(DEFAULT_LIVENESS_TEXT_SIZE));
		mLivenessTextPaint.setStrokeWidth(dipToPx(DEFAULT_PAINT_TEXT_STROKE_WIDTH));

		mLivenessAreaPaint = new Paint();
		mLivenessAreaPaint.setStyle(Paint.Style.STROKE);
		mLivenessAreaPaint.setColor(DEFAULT_LIVENESS_TEXT_COLOR);
		mLivenessAreaPaint.setStrokeWidth(dipToPx(DEFAULT_LIVENESS_AREA_WIDTH));

		// Oval stroke widths are set on each draw in drawFaceOval from the image aspect ratio.
		mGreenOvalPaint = new Paint();
		mGreenOvalPaint.setColor(DEFAULT_GREEN_FACE_OVAL_COLOR);
		mGreenOvalPaint.setStyle(Paint.Style.STROKE);

		mGreyOvalPaint = new Paint();
		mGreyOvalPaint.setColor(DEFAULT_GREY_FACE_OVAL_COLOR);
		mGreyOvalPaint.setStyle(Paint.Style.STROKE);

		// Add image view that renders face image
		mImageView = new NImageTextureView(context);
		// Added first so it is drawn below; later children of a ViewGroup draw on top of earlier
		// ones.
		addView(mImageView);

		// Add attribute view that draws attribute rectangle over face image
		mAttributesView = new NFaceAttributesView(context);
		// Non-opaque, so pixels the overlay clears to transparent let the face image show through.
		mAttributesView.setOpaque(false);
		addView(mAttributesView);		
	}

	/**
	 * Moves the path's bounds to the origin, optionally mirrors it with getMirrorMatrix and a
	 * shift by the path width, scales it uniformly to the largest size that fits the area and
	 * moves it to the area's top-left corner. Example: 20 by 10 bounds in a 40 by 40 area give
	 * scale min(2, 4) = 2, so a 40 by 20 shape at area.left, area.top. The offset call changes the
	 * argument path itself; the result is a new Path.
	 */
	private Path preparePath(Path path, Rect area, boolean mirror) {
		Matrix matrix = new Matrix();
		RectF pathRect = new RectF();
		path.computeBounds(pathRect, true);
		path.offset(-pathRect.left, -pathRect.top);
		if (mirror) {
			matrix.postConcat(getMirrorMatrix());
			matrix.postTranslate(pathRect.width(), 0);
		}
		// area.width() is an int but pathRect.width() a float, so the division is done in floating
		// point.
		float scale = Math.min(area.width() / pathRect.width(), 
				area.height() / pathRect.height());
		matrix.postScale(scale, scale);
		matrix.postTranslate(area.left, area.top);
		Path result = new Path();
		result.addPath(path, matrix);
		return result;
	}

	/**
	 * The old face is detached before the new one is stored and attached; passing the current face
	 * again detaches and reattaches it. updateView then pushes the new image and objects.
	 */
	private void setFaceInternal(NFace face) {
		NFace oldFace = getFace();
		unSubscribeToFaceEvents(oldFace);
		mFace = face;
		subscribeToFaceEvents(mFace);
		updateView();
	}

	/**
	 * Listeners go on mFace, which the caller has already set to face, and every object already in
	 * the collection is tracked through attributesAdded.
	 */
	private void subscribeToFaceEvents(NFace face) {
		if (face != null) {
			mFace.addPropertyChangeListener(facePCL);
			mFace.getObjects().addCollectionChangeListener(faceObjectsCCL);
			attributesAdded(face.getObjects());
		}
	}

	/**
	 * attributesReset also reposts the overlay, from the old mFace, since setFaceInternal has not
	 * replaced it yet.
	 */
	private void unSubscribeToFaceEvents(NFace face) {
		if (face != null) {
			face.removePropertyChangeListener(facePCL);
			face.getObjects().removeCollectionChangeListener(faceObjectsCCL);
			attributesReset();
		}
	}

	/**
	 * Image first, then overlay; synchronized on the view, as updateImage is.
	 */
	private synchronized void updateView() {
		updateImage();
		updateAttributes();
	}

	/**
	 * Holding the semaphore keeps the overlay thread from being mid-frame when the collection
	 * reference changes. null is posted when there is no face, which leaves the overlay cleared.
	 * If the wait is interrupted, the post is skipped and only logged.
	 */
	private void updateAttributes() {
		try {
			mTextureViewAvailabilityLock.acquire();
			mAttributesView.postAttributes(mFace != null ? mFace.getObjects() : null);
			mTextureViewAvailabilityLock.release();
		} catch (InterruptedException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Copies the face image with NImage.fromImage so try-with-resources can close the face's own
	 * image; the copy is handed to the image view, which disposes it when the next one arrives. No
	 * face or no image gives a 0 by 0 size and a null post, which clears the image view.
	 */
	private synchronized void updateImage() {
		int width = 0;
		int height = 0;
		NImage renderImage = null;
		if (mFace != null) {
			try (NImage image = mFace.getImage()) {
				if (image != null) {
					renderImage = NImage.fromImage(image.getPixelFormat(), image.getStride(), image);
					width = renderImage.getWidth();
					height = renderImage.getHeight();
				}
			}
		}
		// A size change, for example 640 by 480 to 0 by 0, needs new matrices, so a layout is
		// requested; post() queues it on the UI thread, whatever thread calls this method.
		if (width != mImageWidth || height != mImageHeight) {
			mImageWidth = width;
			mImageHeight = height;
			post(() -> NFaceView.this.requestLayout());
		}
		mImageView.postImage(renderImage);
	}

	/**
	 * Adds the current time, measures from the oldest kept time, then trims to MAX_SIZE and
	 * divides the kept count by that span. With a frame every 50 ms and a full list, the oldest of
	 * 21 times lies 1.0 s back, one is removed, and 20 / 1.0 gives 20. The first call has a zero
	 * span and returns 0.
	 */
	private int fps() {
		long lastTime = System.nanoTime();
		double difference;
		mTimes.addLast(lastTime);

		difference = (lastTime - mTimes.getFirst()) / NANOS;

		int size = mTimes.size();
		if (size > MAX_SIZE) {
			mTimes.removeFirst();
		}

		return (int) Math.round(difference > 0 ? mTimes.size() / difference : 0.0);
	}

	/**
	 * Accepts 1 to 100 inclusive; 0, negatives and larger values count as no usable value and hide
	 * the related drawing.
	 */
	protected static boolean isConfidenceOk(short confidence) {
		return confidence > 0 && confidence <= 100;
	}

	/**
	 * Same range for a byte, so 101 to 127 and negatives are rejected.
	 */
	protected static boolean isQualityOk(byte quality) {
		return quality > 0 && quality <= 100;
	}

	/**
	 * The orientation listener runs only while attached, so mOrientation stops updating once the
	 * view leaves the window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mOrientationListener.enable();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mOrientationListener.disable();
	}

	/**
	 * Builds the child layout and both matrices from the image size and the negated face rotation
	 * angle. Example: a 640 by 480 image turned by -90 has 480 by 640 bounds; in a 1080 by 1920
	 * view, mScale = min(1080 / 480, 1920 / 640) = 2.25, so the child box is 1080 by 1440.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Matrix imageViewTransformationMatrix, attributesViewTransformationMatrix;
		RectF rotatedScaledChildLayout;
		int rotationAngle = -getFaceImageRotationAngle();

		RectF parentBounds = new RectF(l, t, r, b);
		RectF imageBounds = new RectF(0, 0, mImageWidth, mImageHeight);
		RectF rotatedImageBounds = new RectF();
		RectF childBoundsF = new RectF();

		rotatedScaledChildLayout = new RectF();

		Matrix layoutMatrix = new Matrix();
		attributesViewTransformationMatrix = new Matrix();

		// Rotation about the image centre; mapRect then gives the axis-aligned bounds of the
		// turned image, which is what has to fit the view.
		layoutMatrix.postRotate(rotationAngle, imageBounds.width() / 2, imageBounds.height() / 2);

		layoutMatrix.mapRect(rotatedImageBounds, imageBounds);
		// An empty image keeps scale 1 and gives a 0 by 0 child box, so both children collapse to
		// the view centre.
		if (imageBounds.width() != 0 && imageBounds.height() != 0) {
			mScale = Math.min(parentBounds.width() / rotatedImageBounds.width(),
					parentBounds.height() / rotatedImageBounds.height());
		}
		else {
			mScale = 1;
		}
		layoutMatrix.postScale(mScale, mScale);
		layoutMatrix.mapRect(childBoundsF, imageBounds);

		// Both children get the same box, centred in this view; in the example left 0, top (1920 -
		// 1440) / 2 = 240, right 1080, bottom 1680. The int cast applies to the difference before
		// the integer division.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			int childLeft = (int) (parentBounds.width() - childBoundsF.width()) / 2;
			int childTop = (int) (parentBounds.height() - childBoundsF.height()) / 2;
			view.layout(
					childLeft,
					childTop,
					(int) (parentBounds.width() + childBoundsF.width()) / 2,
					(int) (parentBounds.height() + childBoundsF.height()) / 2);
		}

		// The TextureView stretches its content over the box without turning it; rotating about
		// the box centre and then scaling by box size over rotated size makes the turned content
		// fill the box again. For the 1080 by 1440 box the rotated bounds are 1440 by 1080, so the
		// scale is 0.75 horizontally and about 1.333 vertically.
		imageViewTransformationMatrix = new Matrix();

		imageViewTransformationMatrix.postRotate(rotationAngle, childBoundsF.width() / 2, childBoundsF.height() / 2);
		imageViewTransformationMatrix.mapRect(rotatedScaledChildLayout, childBoundsF);

		imageViewTransformationMatrix.postScale(childBoundsF.width() / rotatedScaledChildLayout.width(),
				childBoundsF.height() / rotatedScaledChildLayout.height(), childBoundsF.width() / 2,
				childBoundsF.height() / 2);

		// Mirror, then shift by the box width to bring the mirrored content back into the box.
		if (mIsFlipped) {
			imageViewTransformationMatrix.postConcat(getMirrorMatrix());
			imageViewTransformationMatrix.postTranslate(childBoundsF.width(), 0);
		}

		// Same rotation in image pixels, then a shift by half the size difference so the turned
		// image starts at 0, 0. For 640 by 480 turned -90 about (320, 240), the bounds run from x
		// 80 to 560 and y -80 to 560; the shift (-80, 80) moves them to 0..480 by 0..640, and
		// scaling by 2.25 gives the 1080 by 1440 box.
		attributesViewTransformationMatrix.postRotate(rotationAngle, imageBounds.width() / 2,
				imageBounds.height() / 2);

		attributesViewTransformationMatrix
		.postTranslate((rotatedImageBounds.width() - imageBounds.width()) / 2, (rotatedImageBounds.height()
				- imageBounds.height()) / 2);

		attributesViewTransformationMatrix.postScale(mScale, mScale);

		if (mIsFlipped) {
			attributesViewTransformationMatrix.postConcat(getMirrorMatrix());
			attributesViewTransformationMatrix.postTranslate(childBoundsF.width(), 0);
		}

		// If the image surface does not exist yet, the transform is applied again from this field
		// in onSurfaceTextureAvailable.
		mImageTransformationMatrix = imageViewTransformationMatrix;
		mImageView.setTransform(mImageTransformationMatrix);

		mAttributeMatrix = attributesViewTransformationMatrix;
		// The overlay thread reads mAttributeMatrix on each frame, so the repost redraws the
		// objects with the new mapping.
		updateAttributes();
	}

	public NFace getFace() {
		return mFace;
	}

	/**
	 * Accepts null, which detaches the old face and clears both views.
	 */
	public void setFace(NFace face) {
		setFaceInternal(face);
	}

	/**
	 * The colour lives in mLinePaint, which also draws the line between the eyes.
	 */
	public int getFaceRectangleColor() {
		return mLinePaint.getColor();
	}

	public void setFaceRectangleColor(int faceRectangleColor) {
		int oldFaceRectangleColor = getFaceRectangleColor();
		if (oldFaceRectangleColor != faceRectangleColor) {
			mLinePaint.setColor(faceRectangleColor);
			updateAttributes();
		}
	}

	public boolean getIsFlipped() {
		return mIsFlipped;
	}

	/**
	 * Repaints both views; the overlay thread also reads the mirror state on every frame for text
	 * and arrow placement.
	 */
	public void setIsFlipped(boolean isFlipped) {
		if (mIsFlipped != isFlipped) {
			mIsFlipped = isFlipped;
			updateImage();
			updateAttributes();
		}
	}

	public DISPLAY_ROTATION getFaceImageRotation() {
		return mFaceImageRotation;
	}

	public void setFaceImageRotation(DISPLAY_ROTATION faceImageRotation) {
		if (mFaceImageRotation != faceImageRotation) {
			mFaceImageRotation = faceImageRotation;
			updateImage();
			updateAttributes();
		}
	}

	public DISPLAY_ROTATION getLivenessActionRotation() {
		return mLivenessActionRotation;
	}

	/**
	 * The liveness angle is computed on every overlay frame, so the repost is enough for it to
	 * take effect.
	 */
	public void setLivenessActionRotation(DISPLAY_ROTATION livenessActionRotation) {
		if (mLivenessActionRotation != livenessActionRotation) {
			mLivenessActionRotation = livenessActionRotation;
			updateImage();
			updateAttributes();
		}
	}

	/**
	 * Read only by drawFaceOval.
	 */
	public void setIsGyroscopeWorking(boolean isGyroscopeWorking) {
		if (mIsGyroscopeWorking != isGyroscopeWorking) {
			mIsGyroscopeWorking = isGyroscopeWorking;
			updateImage();
			updateAttributes();
		}
	}

	public boolean getIsGyroscopeWorking() {
		return mIsGyroscopeWorking;
	}

	/**
	 * Colour of the liveness target, arrow and blink shapes drawn with mLivenessAreaPaint.
	 */
	public int getLivenessItemsColor() {
		return mLivenessAreaPaint.getColor();
	}

	public void setLivenessItemsColor(int livenessItemsColor) {
		int oldLivenessItemsColor = getLivenessItemsColor();
		if (oldLivenessItemsColor != livenessItemsColor) {
			mLivenessAreaPaint.setColor(livenessItemsColor);
			updateAttributes();
		}
	}

	public int getLivenessTextColor() {
		return mLivenessTextPaint.getColor();
	}

	public void setLivenessTextColor(int livenessTextColor) {
		int oldLivenessTextColor = getLivenessTextColor();
		if (oldLivenessTextColor != livenessTextColor) {
			mLivenessTextPaint.setColor(livenessTextColor);
			updateAttributes();
		}
	}

	/**
	 * Returns the stroke width in pixels, truncated to an int.
	 */
	public int getFaceRectangleWidth() {
		return (int) mLinePaint.getStrokeWidth();
	}

	/**
	 * The width is applied even when it equals the old one and, unlike the initial dp value, is
	 * taken as pixels; only a change reposts.
	 */
	public void setFaceRectangleWidth(int faceRectangleWidth) {
		int oldFaceRectangleWidth = getFaceRectangleWidth();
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

	public boolean isShowFaceOval() {
		return mShowFaceOval;
	}

	public boolean isShowFaceRectangle() {
		return mShowFaceRectangle;
	}

	/**
	 * While the oval is shown, the face rectangle is not drawn and drawAttributePoints skips the
	 * roll rotation.
	 */
	public void setShowFaceOval(boolean showFaceOval) {
		boolean oldShowFaceOval = isShowFaceOval();
		mShowFaceOval = showFaceOval;
		if (oldShowFaceOval != showFaceOval) {
			updateAttributes();
		}
	}

	public void setShowFaceRectangle(boolean showFaceRectangle) {
		boolean oldShowFaceRectangle = isShowFaceRectangle();
		mShowFaceRectangle = showFaceRectangle;
		if (oldShowFaceRectangle != showFaceRectangle) {
			updateAttributes();
		}
	}

	public boolean isShowFaceConfidence() {
		return mShowFaceConfidence;
	}

	public boolean isShowFaceQuality() {
		return mShowFaceQuality;
	}

	public void setShowFaceConfidence(boolean showFaceConfidence) {
		boolean oldShowFaceConfidence = isShowFaceConfidence();
		mShowFaceConfidence = showFaceConfidence;
		if (oldShowFaceConfidence != showFaceConfidence) {
			updateAttributes();
		}
	}

	/**
	 * Quality text is drawn right-aligned at the bottom-right of the box, and only while no
	 * liveness action is pending.
	 */
	public void setShowFaceQuality(boolean showFaceQuality) {
		boolean oldShowFaceQuality = isShowFaceQuality();
		mShowFaceQuality = showFaceQuality;
		if (oldShowFaceQuality != showFaceQuality) {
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
		mShowEyesConfidence = showEyesConfidence;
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
		mShowNoseConfidence = showNoseConfidence;
		if (showNoseConfidence != oldShowNoseConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowMouth() {
		return mShowMouth;
	}

	public void setShowMouth(boolean showMouth) {
		boolean oldShowMouth = isShowMouth();
		mShowMouth = showMouth;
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
		mShowGender = showGender;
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

	public boolean isShowAge() {
		return mShowAge;
	}

	/**
	 * Unlike the other setters, the field is written only when it changes; the effect is the same.
	 */
	public void setShowAge(boolean showAge) {
		boolean oldShowAge = isShowAge();
		if (showAge != oldShowAge) {
			mShowAge = showAge;
			updateAttributes();
		}
	}

	public boolean isShowExpression() {
		return mShowExpression;
	}

	public void setShowExpression(boolean showExpression) {
		boolean oldShowExpression = isShowExpression();
		mShowExpression = showExpression;
		if (showExpression != oldShowExpression) {
			updateAttributes();
		}
	}

	public boolean isShowExpressionConfidence() {
		return mShowExpressionConfidence;
	}

	public void setShowExpressionConfidence(boolean showExpressionConfidence) {
		boolean oldShowExpressionConfidence = isShowExpressionConfidence();
		mShowExpressionConfidence = showExpressionConfidence;
		if (showExpressionConfidence != oldShowExpressionConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowEmotion() {
		return mShowEmotion;
	}

	public void setShowEmotion(boolean showEmotion) {
		boolean oldShowEmotion = isShowEmotion();
		mShowEmotion = showEmotion;
		if (showEmotion != oldShowEmotion) {
			updateAttributes();
		}
	}

	public boolean isShowEmotionConfidence() {
		return mShowEmotionConfidence;
	}

	public void setShowEmotionConfidence(boolean showEmotionConfidence) {
		boolean oldShowEmotionConfidence = isShowEmotionConfidence();
		mShowEmotionConfidence = showEmotionConfidence;
		if (showEmotionConfidence != oldShowEmotionConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowEthnicity() {
		return mShowEthnicity;
	}

	public void setShowEthnicity(boolean showEthnicity) {
		boolean oldShowEthnicity = isShowEthnicity();
		mShowEthnicity = showEthnicity;
		if (showEthnicity != oldShowEthnicity) {
			updateAttributes();
		}
	}

	public boolean isShowEthnicityConfidence() {
		return mShowEthnicityConfidence;
	}

	public void setShowEthnicityConfidence(boolean showEthnicityConfidence) {
		boolean oldShowEthnicityConfidence = isShowEthnicityConfidence();
		mShowEthnicityConfidence = showEthnicityConfidence;
		if (showEthnicityConfidence != oldShowEthnicityConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowProperties() {
		return mShowProperties;
	}

	public void setShowProperties(boolean showProperties) {
		boolean oldShowProperties = isShowProperties();
		mShowProperties = showProperties;
		if (showProperties != oldShowProperties) {
			updateAttributes();
		}
	}

	public boolean isShowPropertiesConfidence() {
		return mShowPropertiesConfidence;
	}

	public void setShowPropertiesConfidence(boolean showPropertiesConfidence) {
		boolean oldShowPropertiesConfidence = isShowPropertiesConfidence();
		mShowPropertiesConfidence = showPropertiesConfidence;
		if (showPropertiesConfidence != oldShowPropertiesConfidence) {
			updateAttributes();
		}
	}

	public boolean isShowBaseFeaturePoints() {
		return mShowBaseFeaturePoints;
	}

	public void setShowBaseFeaturePoints(boolean showBaseFeaturePoints) {
		boolean oldShowBaseFeaturePoints = isShowBaseFeaturePoints();
		mShowBaseFeaturePoints = showBaseFeaturePoints;
		if (showBaseFeaturePoints != oldShowBaseFeaturePoints) {
			updateAttributes();
		}		
	}

	public int getFeaturePointSize() {
		return mFeaturePointSize;
	}

	/**
	 * Diameter in dp; drawEyes, drawNose and drawMouth use half of it as the radius.
	 */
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

	public boolean isShowIcaoArrows() {
		return mShowIcaoArrows;
	}

	public void setShowIcaoArrows(boolean showIcaoArrows) {
		boolean oldShowIcaoArrows = isShowIcaoArrows();
		mShowIcaoArrows = showIcaoArrows;
		if (showIcaoArrows != oldShowIcaoArrows) {
			updateAttributes();
		}
	}

	public boolean isShowIcaoTextWarnings() {
		return mShowIcaoText;
	}

	/**
	 * Controls drawIcaoText, which writes only the first warning of each face object.
	 */
	public void setShowIcaoTextWarnings(boolean showIcaoTextWarnings) {
		boolean oldShowIcaoTextWarnings = isShowIcaoTextWarnings();
		mShowIcaoText = showIcaoTextWarnings;
		if (showIcaoTextWarnings != oldShowIcaoTextWarnings) {
			updateAttributes();
		}
	}

	public int getIcaoArrowsColor() {
		return mIcaoArrowsColor;
	}

	/**
	 * Read on each overlay frame into a new paint, so a change shows with the next repost.
	 */
	public void setIcaoArrowsColor(int icaoArrowsColor) {
		int oldIcaoArrowsColor = getIcaoArrowsColor();
		mIcaoArrowsColor = icaoArrowsColor;
		if (icaoArrowsColor != oldIcaoArrowsColor) {
			updateAttributes();
		}
	}

	public int getIcaoArrowsWidth() {
		return mIcaoArrowsWidth;
	}

	/**
	 * Used as the stroke width in image-pixel units, so on screen it is scaled by mScale.
	 */
	public void setIcaoArrowsWidth(int icaoArrowsWidth) {
		int oldIcaoArrowsWidth = getIcaoArrowsWidth();
		mIcaoArrowsWidth = icaoArrowsWidth;
		if (icaoArrowsWidth != oldIcaoArrowsWidth) {
			updateAttributes();
		}
	}

	public boolean isShowTokenImageRectangle() {
		return mShowTokenImageRectangle;
	}

	public void setShowTokenImageRectangle(boolean showTokenImageRectangle) {
		boolean oldShowTokenImageRectangle = isShowTokenImageRectangle();
		mShowTokenImageRectangle = showTokenImageRectangle;
		if (showTokenImageRectangle != oldShowTokenImageRectangle) {
			updateAttributes();
		}
	}

	public int getTokenImageRectangleColor() {
		return mTokenImageRectangleColor;
	}

	public void setTokenImageRectangleColor(int tokenImageRectangleColor) {
		int oldTokenImageRectangleColor = getTokenImageRectangleColor();
		mTokenImageRectangleColor = tokenImageRectangleColor;
		if (tokenImageRectangleColor != oldTokenImageRectangleColor) {
			updateAttributes();
		}
	}

	public int getTokenImageStrokeWidth() {
		return mTokenImageStrokeWidth;
	}

	public void setTokenImageStrokeWidth(int tokenImageStrokeWidth) {
		int oldTokenImageStrokeWidth = getTokenImageStrokeWidth();
		mTokenImageStrokeWidth = tokenImageStrokeWidth;
		if (tokenImageStrokeWidth != oldTokenImageStrokeWidth) {
			updateAttributes();
		}
	}

	/**
	 * Lower child: draws mImageToRender stretched over its surface on an ImageRenderThread started
	 * whenever the surface becomes available, and relies on the transform set by onLayout for
	 * rotation, aspect and mirroring. mNImageTextureViewAvailable keeps the thread running; it is
	 * written under mNImageTextureViewAvailabilityLock, which also guards mImageToRender.
	 */
	private class NImageTextureView extends TextureView implements TextureView.SurfaceTextureListener {

		private static final String TAG = "NImageTextureView";
		private boolean mNImageTextureViewAvailable = false;
		private Surface mSurface;
		/**
		 * Opened by each post and by stopRendering, closed by the thread once it wakes, so it
		 * works as a single pending-frame flag.
		 */
		private ConditionVariable mImageWaitingLock;
		private Semaphore mNImageTextureViewAvailabilityLock;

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

		/**
		 * A semaphore with one permit works as a mutex that may be released in a different method
		 * than it was taken.
		 */
		private void initComponents() {
			setSurfaceTextureListener(this);
			mImageWaitingLock = new ConditionVariable();
			mNImageTextureViewAvailabilityLock = new Semaphore(1);
		}

		/**
		 * Opening an already open ConditionVariable has no extra effect, so quick posts merge into
		 * one frame.
		 */
		private void internalPostImage() {
			mImageWaitingLock.open();
		}

		/**
		 * retries bounds the extra redraws after drawn images: each draw of a non-null image
		 * lowers it and, while it is still above 0, reopens the signal at once. A new thread
		 * starts at 15, so its first image is drawn 15 times back to back, and after that each
		 * post draws once.
		 */
		private class ImageRenderThread extends Thread {

			int retries = 15;

			@Override
			public void run() {
				// The flag is read here without the lock; the check that counts is the one inside
				// the lock below.
				while (mNImageTextureViewAvailable) {
					// block waits for a post and close consumes it, so posts made during a frame
					// lead to exactly one more frame.
					mImageWaitingLock.block();
					mImageWaitingLock.close();
					try {
						// Holding the same semaphore as postImage keeps the current image from
						// being disposed while it is converted and drawn.
						mNImageTextureViewAvailabilityLock.acquire();
						if (mNImageTextureViewAvailable) {
							Canvas canvas = lockCanvas();
							if (mImageToRender != null) {
								// The bitmap is scaled to the full canvas; rotation, aspect and
								// mirroring come from the view transform set in onLayout.
								canvas.drawBitmap(mImageToRender.toBitmap(), null, new Rect(0, 0,canvas.getWidth(), canvas.getHeight()), null);
								if (retries > 0) retries--;
							} else if (canvas != null) {
								// With no image, the surface is cleared to transparent.
								canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							}
							unlockCanvasAndPost(canvas);
							mNImageTextureViewAvailabilityLock.release();
							if (retries > 0) mImageWaitingLock.open();
						} else {
							mNImageTextureViewAvailabilityLock.release();
							return;
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
						mNImageTextureViewAvailabilityLock.release();
						return;
					}
				}
			}
		}

		/**
		 * The flag is set under the lock before the thread starts, so its loop condition holds
		 * from the start; the final open makes it draw the current image right away.
		 */
		private void startRendering(SurfaceTexture surface)  {
			try {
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

		/**
		 * Taking the lock waits for a frame in progress; clearing the flag and opening the signal
		 * lets a waiting thread wake, see the flag and return.
		 */
		private void stopRendering(SurfaceTexture surface) {
			try {
				mNImageTextureViewAvailabilityLock.acquire();
				mNImageTextureViewAvailable = false;
				mNImageTextureViewAvailabilityLock.release();
				mImageWaitingLock.open();
				mSurface.release();
				mSurface = null;
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString(), e);
			}
		}

		/**
		 * The view takes ownership of image: the previous one is disposed here, and the new one
		 * stays until the next post. null clears the surface on the next frame.
		 */
		public void postImage(NImage image) {
			try {
				mNImageTextureViewAvailabilityLock.acquire();
				if (mImageToRender != null)  mImageToRender.dispose();
				mImageToRender = image;
				internalPostImage();
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString(), e);
			}
			finally {
				mNImageTextureViewAvailabilityLock.release();
			}
		}

		/**
		 * onLayout may have run before this surface existed, so the stored transform is applied
		 * now.
		 */
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

			if (mImageTransformationMatrix != null) setTransform(mImageTransformationMatrix);

			startRendering(surface);
		}

		/**
		 * Returning true lets the TextureView release the SurfaceTexture itself once rendering has
		 * stopped.
		 */
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

			stopRendering(surface);

			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			if (DEBUG) {
				Log.d(TAG, "Surface size changed, new width:" + width + ", height:" + height);
			}
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}

	/**
	 * Upper child: an AttributeRenderThread draws every face object in mAttributesToRender onto
	 * its surface, cleared on each frame, through mAttributeMatrix. For each object it draws the
	 * box or oval and the feature points, then text and ICAO arrows, both optionally turned by the
	 * roll, and last the ICAO warning text and liveness prompt in view pixels.
	 */
	private class NFaceAttributesView extends TextureView implements TextureView.SurfaceTextureListener {

		private static final String TAG = "NFaceAttributesView";
		private boolean mAttributesTextureViewAvailable = false;
		private Surface mSurface;
		private ConditionVariable mAttributesWaitingLock;

		public NFaceAttributesView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			initComponents();
		}

		public NFaceAttributesView(Context context, AttributeSet attrs) {
			super(context, attrs);

			initComponents();
		}

		public NFaceAttributesView(Context context) {
			super(context);

			initComponents();
		}

		/**
		 * The semaphore created here is the outer class's field, shared with updateAttributes.
		 */
		private void initComponents() {
			setSurfaceTextureListener(this);
			mAttributesWaitingLock = new ConditionVariable();
			mTextureViewAvailabilityLock = new Semaphore(1);
		}

		/**
		 * Stores the reference and wakes the overlay thread.
		 */
		private void internalPostImage(NFace.ObjectCollection attributes) {
			mAttributesToRender = attributes;
			mAttributesWaitingLock.open();
		}

		private class AttributeRenderThread extends Thread {

			@Override
			public void run() {
				// The loop ends when stopRendering clears the flag and opens the signal.
				while (mAttributesTextureViewAvailable) {
					mAttributesWaitingLock.block();


					// Consumes the wake-up, so posts arriving during this frame cause one more
					// frame.
					mAttributesWaitingLock.close();
					try {
						// Held for the whole frame, so updateAttributes and stopRendering wait
						// until the frame has been posted.
						mTextureViewAvailabilityLock.acquire();
						Canvas canvas = null;
						try {
							// With a null surface or no resources, the frame is skipped, but the
							// lock is still released below.
							if (mSurface != null) canvas = mSurface.lockCanvas(null);
						} catch (Surface.OutOfResourcesException e) {
							Log.e(TAG, e.getMessage(), e);
						}

						if (canvas != null) {
							// Every frame starts fully transparent, so objects removed from the
							// collection vanish and a null or empty collection leaves nothing
							// drawn.
							canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							if (mAttributesToRender != null && !mAttributesToRender.isEmpty()) {
								int overlaySaveCount = canvas.save();
								//Needed for drawing the text correctly
								Matrix overlayTransformationMatrix = new Matrix(getMirrorMatrix());
								// Shifted by the overlay width so the mirrored drawing lands back
								// inside the view.
								overlayTransformationMatrix.postTranslate(mAttributesView.getWidth(), 0);
								NLAttributes attributes[] = mAttributesToRender.toArray();
								for (int i = 0; i < attributes.length; ++i) {
									NLAttributes attribute = attributes[i];
									// Per-object state: everything up to restoreToCount uses
									// image-pixel coordinates through mAttributeMatrix.
									int faceSaveCount = canvas.save();
									canvas.concat(mAttributeMatrix);
									
									Rect rect = attribute.getBoundingRect();
									// Roll rotation about the box centre; (left * 2 + width) / 2
									// equals left + width / 2, so a box at left 100 with width 50
									// gives x 125.
									Matrix textRollMatrix = new Matrix();
									textRollMatrix.postRotate(attribute.getRoll(),
											((rect.left * 2 + rect.width()) / 2.0f), ((rect.top * 2 + rect.height()) / 2.0f));
									// The box and points are drawn before the mirror adjustment,
									// so they keep the same mapping as the image.
									drawAttributePoints(canvas, attribute, textRollMatrix);
									
									// For a flipped view, the extra mirror plus the shift by W -
									// (right + left) keeps the face box in place but reverses
									// horizontal direction around it for the text and arrows that
									// follow; the roll is reversed to match, so 10 becomes 350.
									if (mIsFlipped) {
										canvas.concat(overlayTransformationMatrix);
										canvas.translate(mAttributesView.getWidth() - (rect.right + rect.left), 0);
										textRollMatrix.reset();
										textRollMatrix.postRotate((360 - attribute.getRoll()) % 360,
												((rect.left * 2 + rect.width()) / 2.0f), ((rect.top * 2 + rect.height()) / 2.0f));
									}
									drawAttributeText(canvas, attribute, textRollMatrix);
									drawIcaoArrows(canvas, attribute, textRollMatrix);
									// Back to view-pixel coordinates for the warning text and
									// liveness prompt, which are laid out against the whole view.
									canvas.restoreToCount(faceSaveCount);
									drawIcaoText(canvas, attribute);

									drawLivenessComponent(canvas, attribute);
								}
								canvas.restoreToCount(overlaySaveCount);
							}
							// Posting hands the frame to the display; the lock is released
							// afterwards.
							if (mSurface != null) mSurface.unlockCanvasAndPost(canvas);
						}
						mTextureViewAvailabilityLock.release();
					} catch (InterruptedException e) {
						Log.e(TAG, e.getMessage(), e);
						mTextureViewAvailabilityLock.release();
						return;
					}
				}
			}
		}

		/**
		 * The flag is set under the lock before the thread starts, and the signal is opened so a
		 * frame is drawn from the current data at once.
		 */
		private void startRendering(SurfaceTexture surface) {
			try {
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

		/**
		 * Besides stopping the thread, detaches the current face; startRendering does not attach
		 * it again, so change events flow again only after setFace.
		 */
		private void stopRendering(SurfaceTexture surface) {
			try {
				// Taken first, so a frame in progress is posted before the surface goes.
				mTextureViewAvailabilityLock.acquire();
				mSurface.release();
				mSurface = null;
				mAttributesTextureViewAvailable = false;
				mTextureViewAvailabilityLock.release();
				mAttributesWaitingLock.open();
				unSubscribeToFaceEvents(mFace);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Called by updateAttributes while it holds the shared semaphore.
		 */
		public void postAttributes(NFace.ObjectCollection attributes) {
			internalPostImage(attributes);
		}

		/**
		 * Text size is dipToPx of 15 divided by mScale because the canvas is scaled by mScale;
		 * with mScale 2.25 the size is about 6.7 dp in image units, which shows as 15 dp.
		 * Box-anchored text is turned by the roll; eye, nose and mouth confidences are drawn after
		 * the restore, unturned.
		 */
		private void drawAttributeText(Canvas canvas, NLAttributes attributes, Matrix rotationMatrix) {
			mTextPaint.setTextSize(dipToPx((DEFAULT_PAINT_TEXT_SIZE)/mScale));
			int preRotatedMatrix = canvas.save();
			if (mRotateFaceRectangle) {
				canvas.concat(rotationMatrix);
			}
			drawFPS(canvas, attributes.getBoundingRect().left, attributes.getBoundingRect().top);
			drawFaceConfidence(canvas, attributes, attributes.getBoundingRect().left, attributes.getBoundingRect().bottom);
			drawFaceQuality(canvas, attributes, attributes.getBoundingRect().right, attributes.getBoundingRect().bottom);
			drawAttributesString(getAttributesString(attributes), canvas, attributes.getBoundingRect().left, attributes.getBoundingRect().top);
			canvas.restoreToCount(preRotatedMatrix);
			drawEyesConfidence(canvas, attributes, attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y, attributes.getRightEyeCenter().x, attributes.getRightEyeCenter().y);

			drawNoseConfidence(canvas, attributes, attributes.getNoseTip().x, attributes.getNoseTip().y);
			drawMouthConfidence(canvas, attributes, attributes.getMouthCenter().x, attributes.getMouthCenter().y);
		}

		private void drawFPS(Canvas canvas, float x, float y) {
			if (SHOW_FPS) {
				mFPS = fps();
				// Baseline one text line plus the spacing below the box's top-left corner.
				canvas.drawText(String.format("FPS = %.1f", mFPS), x + dipToPx(DEFAULT_FACE_ID_SPACE), y + dipToPx(DEFAULT_FACE_ID_SPACE) + mTextPaint.getTextSize(), mTextPaint);
			}
		}

		/**
		 * Shown below the bottom-left corner, and only while no liveness action is pending.
		 */
		private void drawFaceConfidence(Canvas canvas, NLAttributes attributes, float x, float y) {
			if (mShowFaceConfidence && 
					NFaceView.isConfidenceOk(attributes.getDetectionConfidence()) && attributes.getLivenessAction().isEmpty()) {
				canvas.drawText(String.valueOf(attributes.getDetectionConfidence()), x, y + dipToPx(DEFAULT_FACE_ID_SPACE) + mTextPaint.getTextSize(), mTextPaint);
			}
		}

		/**
		 * The measured width plus one is subtracted from the right edge so the number ends at the
		 * box corner.
		 */
		private void drawFaceQuality(Canvas canvas, NLAttributes attributes, float x, float y) {
			if (mShowFaceQuality && 
					NFaceView.isQualityOk(attributes.getQuality()) && attributes.getLivenessAction().isEmpty()) {
				TextPaint textPaint = new TextPaint(mTextPaint);
				int sz = (int)StaticLayout.getDesiredWidth(String.valueOf(attributes.getQuality()), textPaint) + 1;
				canvas.drawText(String.valueOf(attributes.getQuality()), x - sz, y + dipToPx(DEFAULT_FACE_ID_SPACE) + mTextPaint.getTextSize(), mTextPaint);
			}
		}

		/**
		 * The layout width is the measured width plus one, so lines break only at the separators
		 * getAttributesString puts in; the block is moved up by its height so its last line ends
		 * at the box top. Age alone does not trigger drawing: one of the five flags tested must be
		 * on.
		 */
		private void drawAttributesString(String valueString, Canvas canvas, float x, float y) {
			if (mShowEmotion || mShowGender || mShowProperties || mShowExpression || mShowEthnicity) {
				TextPaint textPaint = new TextPaint(mTextPaint);
				StaticLayout layout = new StaticLayout(valueString,
						textPaint, 
						(int)StaticLayout.getDesiredWidth(valueString, textPaint) + 1, 
						Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
				int layoutSaved = canvas.save();
				canvas.translate(x, y - layout.getHeight());
				layout.draw(canvas);
				canvas.restoreToCount(layoutSaved);
			}
		}

		private void drawOwnerId(Canvas canvas, float x, float y) {
			if (mFace != null && mFace.getOwner() != null && mFace.getOwner().getId() != null) {
				canvas.drawText(mFace.getOwner().getId(), x + dipToPx(DEFAULT_FACE_ID_SPACE), y + dipToPx(DEFAULT_FACE_ID_SPACE), mTextPaint);
			}
		}

		/**
		 * Needs both mShowEyes and mShowEyesConfidence and at least one usable eye; each usable
		 * eye gets its number below its centre. The offset is in image units, so on screen it
		 * grows with mScale.
		 */
		private void drawEyesConfidence(Canvas canvas, NLAttributes attributes, float leftEyeX, float leftEyeY, float rightEyeX, float rightEyeY) {
			if (mShowEyes && (isConfidenceOk((short) attributes.getLeftEyeCenter().confidence) ||
					isConfidenceOk((short) attributes.getRightEyeCenter().confidence)) && mShowEyesConfidence) {
				if (isConfidenceOk((short) attributes.getLeftEyeCenter().confidence)) {
					canvas.drawText(String.valueOf(attributes.getLeftEyeCenter().confidence), leftEyeX, leftEyeY + dipToPx(DEFAULT_EYES_CONFIDENCE_SPACE), mTextPaint);
				}
				if (isConfidenceOk((short) attributes.getRightEyeCenter().confidence)) {
					canvas.drawText(String.valueOf(attributes.getRightEyeCenter().confidence), rightEyeX, rightEyeY + dipToPx(DEFAULT_EYES_CONFIDENCE_SPACE), mTextPaint);
				}
			}
		}

		/**
		 * Drawn at the nose tip itself, below it by the nose spacing.
		 */
		private void drawNoseConfidence(Canvas canvas, NLAttributes attributes, float x, float y) {
			if (mShowNose && isConfidenceOk((short) attributes.getNoseTip().confidence) && mShowNoseConfidence) {
				canvas.drawText(String.valueOf(attributes.getNoseTip().confidence), attributes.getNoseTip().x, attributes.getNoseTip().y + dipToPx(DEFAULT_NOSE_CONFIDENCE_SPACE), mTextPaint);
			}
		}

		/**
		 * Uses mFeaturePointPaint, so the number takes the dot colour.
		 */
		private void drawMouthConfidence(Canvas canvas, NLAttributes attributes, float x, float y) {
			if (mShowMouth && isConfidenceOk((short) attributes.getMouthCenter().confidence) && mShowMouthConfidence) {
				canvas.drawText(String.valueOf(attributes.getMouthCenter().confidence), x, y + dipToPx(DEFAULT_MOUTH_CONFIDENCE_SPACE), mFeaturePointPaint);
			}
		}

		/**
		 * Only the rectangle and oval may be turned by the roll, and not while the oval is shown;
		 * eyes, nose, mouth and base points stay at their measured positions.
		 */
		private void drawAttributePoints(Canvas canvas, NLAttributes attributes, Matrix rotationMatrix) {
			int preRotatedMatrix = canvas.save();
			if (!mShowFaceOval && mRotateFaceRectangle) {
				canvas.concat(rotationMatrix);
			}
			drawFaceRectangle(canvas, attributes);
			drawFaceOval(canvas, attributes.getLivenessAction());
			canvas.restoreToCount(preRotatedMatrix);
			drawEyes(canvas, attributes);
			drawNose(canvas, attributes);
			drawMouth(canvas, attributes);
			drawBaseFeaturePoints(canvas, attributes);
		}

		/**
		 * Traces the box and bends one side outward by yaw: a negative yaw puts a midpoint right
		 * of the right edge, a positive yaw left of the left edge, by width / 5 per 45 degrees.
		 * For a 100-wide box, yaw -45 puts it 20 px past the right edge, yaw 22.5 puts it 10 px
		 * past the left edge. The path ends by drawing the top edge a second time.
		 */
		private void drawFaceRectangle(Canvas canvas, NLAttributes attributes) {
			if (!mShowFaceOval && mShowFaceRectangle) {
				Rect rect = attributes.getBoundingRect();

				Path path = new Path();
				path.moveTo(rect.left, rect.top);
				path.lineTo(rect.right, rect.top);
				if (attributes.getYaw() < 0) {
					path.lineTo(rect.right - (rect.width() / 5.0f) * attributes.getYaw() / 45, rect.top + rect.height()/2f);
				}
				path.lineTo(rect.right, rect.bottom);
				path.lineTo(rect.left, rect.bottom);
				if (attributes.getYaw() > 0) {
					path.lineTo(rect.left - (rect.width() / 5.0f) * attributes.getYaw() / 45, rect.top + rect.height()/ 2f );
				}
				path.lineTo(rect.left, rect.top);
				path.lineTo(rect.right, rect.top);

				canvas.drawPath(path, mLinePaint);
			}
		}

		/**
		 * Draws under mAttributeMatrix, in image pixels, and covers everything outside the oval.
		 * The stroke grows with the aspect ratio as 6 * long side / short side, which is 8 for 640
		 * by 480.
		 */
		private void drawFaceOval(Canvas canvas, EnumSet<NLivenessAction> action) {
			if (mShowFaceOval) {
				int oldCanvas = canvas.save();
				if (!getIsGyroscopeWorking() && getFaceImageRotation() != DISPLAY_ROTATION.ROTATION_AUTO) {
					Matrix rotationMatrix = new Matrix();
					// Scaled by 1.15 and turned 90 degrees, both about the image centre.
					rotationMatrix.postScale(1.15f, 1.15f, mImageWidth / 2.0f, mImageHeight / 2.0f);
					rotationMatrix.postRotate(90, mImageWidth / 2.0f, mImageHeight / 2.0f);
					canvas.concat(rotationMatrix);
				}
				Path faceOvalPath = new Path();
				Path clipOvalPath = new Path();
				float stroke = (6f * Math.max(mImageHeight,  mImageWidth)) / Math.min(mImageHeight,  mImageWidth);
				float halfStroke = stroke / 2f;
				mGreenOvalPaint.setStrokeWidth(stroke);
				mGreyOvalPaint.setStrokeWidth(stroke);

				boolean isPortraitAspectRatio = mImageWidth < mImageHeight;
				boolean isLandscapeAspectRatio = mImageWidth > mImageHeight;
				boolean isSquareAspectRatio = mImageWidth == mImageHeight;

				float faceWidth = 0;
				float faceHeight= 0;
				float x = 0;
				float y = 0;
				float fixRingWidth = 0;

				// addOval takes left, top, right and bottom, so faceWidth and faceHeight act as
				// the right and bottom edges. Example: 480 by 720, ratio 1.5, takes the second
				// branch: left 49.92, top 144, right 430.08, bottom 576.
				if (isPortraitAspectRatio) {
					float ratio = (float) mImageHeight / mImageWidth;
					if (ratio > 1 && ratio <= (4/3f)) {
						faceWidth = mImageWidth * 0.80f;
						faceHeight = mImageHeight * 0.80f;
						x = mImageWidth * 0.20f;
						y = mImageHeight * 0.20f;
					} else if (ratio > (4/3f) && ratio <= (16/9f)) {
						faceWidth = mImageWidth * 0.896f;
						faceHeight = mImageHeight * 0.80f;
						x = mImageWidth * 0.104f;
						y = mImageHeight * 0.20f;
					} else {
						faceWidth = mImageWidth * 0.96f;
						faceHeight = mImageHeight * 0.80f;
						x = mImageWidth * 0.04f;
						y = mImageHeight * 0.20f;
					}
				} else if (isLandscapeAspectRatio) {
					float ratio = (float) mImageWidth / mImageHeight;
					fixRingWidth = stroke;
					if (ratio > 1 && ratio <= (4/3f)) {
						faceWidth = mImageHeight * 0.40f;
						faceHeight = mImageWidth * 0.66f;
						x = mImageHeight * 0.95f;
						y = mImageWidth * 0.10f;
					} else if (ratio > (4/3f) && ratio <= (16/9f)) {
						faceWidth = mImageHeight * 0.60f;
						faceHeight = mImageWidth * 0.50f;
						x = mImageHeight * 1.17f;
						y = mImageWidth * 0.05f;
					} else {
						faceWidth = mImageHeight * 0.815f;
						faceHeight = mImageWidth * 0.40f;
						x = mImageHeight * 1.40f;
						y = mImageWidth * 0.05f;
					}
				} else if (isSquareAspectRatio) {
					faceWidth = mImageWidth * 0.80f;
					faceHeight = mImageHeight * 0.95f;
					x = mImageWidth * 0.20f;
					y = mImageHeight * 0.12f;
				}

				// The drawn oval is inset by half the stroke so the whole stroke lies inside the
				// clip oval; the clip oval is the region left uncovered.
				faceOvalPath.addOval(x + halfStroke, y + halfStroke, faceWidth - halfStroke, faceHeight - halfStroke, Path.Direction.CW);
				clipOvalPath.addOval(x + fixRingWidth, y, faceWidth - fixRingWidth, faceHeight, Path.Direction.CW);

				boolean drawGreen = action.contains(NLivenessAction.KEEP_STILL) || action.contains(NLivenessAction.BLINK);

				canvas.drawPath(faceOvalPath, drawGreen ? mGreenOvalPaint : mGreyOvalPaint);

				// DIFFERENCE clips away the oval's inside, so the near-opaque white, alpha 242 of
				// 255, fills only the area around it.
				canvas.clipPath(clipOvalPath, Region.Op.DIFFERENCE);
				canvas.drawARGB(242, 255, 255, 255);

				canvas.restoreToCount(oldCanvas);
			}
		}

		/**
		 * An eye line only when both eyes are usable, and a dot for each usable eye.
		 */
		private void drawEyes(Canvas canvas, NLAttributes attributes) {
			if (mShowEyes && (isConfidenceOk((short) attributes.getLeftEyeCenter().confidence) || isConfidenceOk((short) attributes.getRightEyeCenter().confidence))) {
				if (isConfidenceOk((short) attributes.getLeftEyeCenter().confidence) && isConfidenceOk((short) attributes.getRightEyeCenter().confidence)) {
					canvas.drawLine(attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y, attributes.getRightEyeCenter().x, attributes.getRightEyeCenter().y, mLinePaint);
				}
				if (isConfidenceOk((short) attributes.getLeftEyeCenter().confidence)) {
					canvas.drawCircle(attributes.getLeftEyeCenter().x, attributes.getLeftEyeCenter().y, dipToPx(mFeaturePointSize / 2), mFeaturePointPaint);
				}
				if (isConfidenceOk((short) attributes.getRightEyeCenter().confidence)) {
					canvas.drawCircle(attributes.getRightEyeCenter().x, attributes.getRightEyeCenter().y, dipToPx(mFeaturePointSize / 2), mFeaturePointPaint);
				}
			}        
		}

		private void drawNose(Canvas canvas, NLAttributes attributes) {
			if (mShowNose && isConfidenceOk((short) attributes.getNoseTip().confidence)) {
				canvas.drawCircle(attributes.getNoseTip().x, attributes.getNoseTip().y, dipToPx(mFeaturePointSize / 2), mFeaturePointPaint);
			}
		}

		private void drawMouth(Canvas canvas, NLAttributes attributes) {
			if (mShowMouth && isConfidenceOk((short) attributes.getMouthCenter().confidence)) {
				canvas.drawCircle(attributes.getMouthCenter().x, attributes.getMouthCenter().y, dipToPx(mFeaturePointSize / 2), mFeaturePointPaint);
			}
		}

		/**
		 * Any positive confidence is enough here, with no upper bound.
		 */
		private void drawBaseFeaturePoints(Canvas canvas, NLAttributes attributes) {
			if (mShowBaseFeaturePoints && attributes.getFeaturePoints() != null) {
				NLFeaturePoint featurePoints[] = attributes.getFeaturePoints().toArray();
				for (NLFeaturePoint fpt : featurePoints) {
					if (fpt.confidence > 0) {
						canvas.drawCircle(fpt.x, fpt.y,
								dipToPx(mBaseFeaturePointSize / 2), mFeaturePointPaint);
					}
				}
			}             
		}

		/**
		 * Runs in view pixels. For a non-zero liveness angle the canvas turns about the view
		 * centre and shifts by sin(angle) * (height - width) / 2, which is 420 px for 90 degrees
		 * in a 1080 by 1920 view. The band is inset by a tenth of the width: there x 108, width
		 * 864, height 108, spanning y 1704 to 1920. Only one message is chosen, in the order of
		 * the branches below.
		 */
		private void drawLivenessComponent(Canvas canvas, NLAttributes attributes) {
			if (!attributes.getLivenessAction().isEmpty()) {
				int oldCanvas = canvas.save();
				int livenessRotationAngle = getLivenessActionRotationAngle();
				if (livenessRotationAngle != 0) {
					Matrix liveness = new Matrix();
					liveness.postRotate(livenessRotationAngle, getWidth() / 2.0f, getHeight() / 2.0f);
					liveness.postTranslate((float)(Math.sin(Math.toRadians(livenessRotationAngle)) * (getHeight() - getWidth()) / 2.0), 0);
					canvas.concat(liveness);
				}
				boolean blink = attributes.getLivenessAction().contains(NLivenessAction.BLINK);
				boolean rotate = attributes.getLivenessAction().contains(NLivenessAction.ROTATE_YAW);
				boolean keepStill = attributes.getLivenessAction().contains(NLivenessAction.KEEP_STILL);
				boolean keepRotating = attributes.getLivenessAction().contains(NLivenessAction.KEEP_ROTATING_YAW);
				boolean toCenter = attributes.getLivenessAction().contains(NLivenessAction.TURN_TO_CENTER);
				boolean toLeft = attributes.getLivenessAction().contains(NLivenessAction.TURN_LEFT);
				boolean toRight = attributes.getLivenessAction().contains(NLivenessAction.TURN_RIGHT);
				boolean toUp = attributes.getLivenessAction().contains(NLivenessAction.TURN_UP);
				boolean toDown = attributes.getLivenessAction().contains(NLivenessAction.TURN_DOWN);
				boolean closer = attributes.getLivenessAction().contains(NLivenessAction.MOVE_CLOSER);
				boolean further = attributes.getLivenessAction().contains(NLivenessAction.MOVE_BACK);

				byte score = attributes.getLivenessScore();
				StringBuilder status = new StringBuilder();
				// A yaw of 35 degrees either way puts a marker half the band width from its
				// centre; larger yaws go further out.
				final int maxYaw = 35;
				float yaw = attributes.getYaw();
				float targetYaw = attributes.getLivenessTargetYaw();

				int x = getWidth()/10;
				int width = x * 8;
				int height = x;

				Rect area = new Rect(x, getHeight() - height*2, x + width, getHeight());
				// Liveness action on head movement
				if (rotate) {
					// Yaw markers are drawn in mirrored view coordinates unless the view is
					// already flipped.
					if (!mIsFlipped) {
						canvas.translate(mAttributesView.getWidth(), 0);
						canvas.concat(getMirrorMatrix());
					}
					if (!blink) {
						status.append(STRING_LIVENESS_ROTATE);
						// Offset from the band centre is targetYaw / 35 of half the width:
						// targetYaw 17.5 in an 864-wide band gives 216 px.
						int targetOffset = (int) ((targetYaw / maxYaw) * (width / 2));
						Rect targetArea = new Rect(area.centerX() - height / 2 + targetOffset, area.top,
								area.centerX() - height / 2 + targetOffset + height, area.top + height);
						// Target and arrow are mirrored when the target yaw is less than the
						// current yaw.
						canvas.drawPath(
								preparePath(NGraphicComponents.getTargetPath(), targetArea, targetYaw < yaw),
								mLivenessAreaPaint);

						int yawOffset = (int) ((yaw / maxYaw) * (width / 2));
						int left = area.centerX() - height / 2;
						Rect phoneArea = new Rect(left + yawOffset, area.top, left + yawOffset + height,
								area.top + height);
						canvas.drawPath(
								preparePath(NGraphicComponents.getArrowPath(), phoneArea, targetYaw < yaw),
								mLivenessAreaPaint);
					} else {
						// While a blink is pending during a yaw action, a blink shape at the
						// current yaw replaces the target and arrow.
						status.append(STRING_LIVENESS_BLINK);

						int yawOffset = (int) ((yaw / maxYaw) * (width / 2));
						int left = area.centerX() - height / 2;
						Rect phoneArea = new Rect(left + yawOffset, area.top, left + yawOffset + height,
								area.top + height);
						canvas.drawPath(
								preparePath(NGraphicComponents.getBlinkPath(), phoneArea, targetYaw < yaw),
								mLivenessAreaPaint);
					}
				} else if (blink) {
					status.append(STRING_LIVENESS_BLINK);
				} else if (keepStill) {
					if (score <= 100) {
						status.append(STRING_LIVENESS_KEEP_STILL);
					} else {
						status.append(STRING_LIVENESS_KEEP_STILL);
					}

				} else if (keepRotating) {
					status.append(STRING_LIVENESS_KEEP_ROTATING_YAW);
				} else if (toCenter) {
					status.append(STRING_LIVENESS_TURN_TO_CENTER);
				} else if (toLeft) {
					status.append(STRING_LIVENESS_TURN_LEFT);
				} else if (toRight) {
					status.append(STRING_LIVENESS_TURN_RIGHT);
				} else if (toUp) {
					status.append(STRING_LIVENESS_TURN_UP);
				} else if (toDown) {
					status.append(STRING_LIVENESS_TURN_DOWN);
				} else if (closer) {
					status.append(STRING_LIVENESS_MOVE_CLOSER);
				} else if (further) {
					status.append(STRING_LIVENESS_MOVE_BACK);
				}
				// Restored before the text, which applies its own rotation.
				canvas.restoreToCount(oldCanvas);

				// Black on the white cover drawn around the oval, the liveness text colour otherwise.
				Paint livenessTextPaint = new Paint(mLivenessTextPaint);
				if (mShowFaceOval) livenessTextPaint.setColor(Color.BLACK);
				drawLivenessText(canvas, area, status.toString(), livenessTextPaint, mShowFaceOval);
			}
		}

		/**
		 * Rotates about the canvas origin and picks a point that lands in place after the turn. At
		 * 90 degrees a point (x, y) lands at (-y, x), so (H / 2, -W + 20 dp) ends near the right
		 * edge at mid height. With drawAboveFace the text goes near the top of the turned screen,
		 * otherwise just above the liveness band.
		 */
		private void drawLivenessText(Canvas canvas, Rect activeLivenessArea, String text, Paint paint, boolean drawAboveFace) {
			int savedState = canvas.save();
			paint.setTextAlign(Paint.Align.CENTER);
			float yPos = 0, xPos = 0;
			int livenessRotationAngle = getLivenessActionRotationAngle();
			canvas.rotate(livenessRotationAngle);
			switch (livenessRotationAngle){
			case 90:
				xPos = canvas.getHeight()/2.0f;
				yPos = drawAboveFace ? -canvas.getWidth() + dipToPx(DEFAULT_LIVENESS_STATUS_SPACE) * 2 : -activeLivenessArea.height() - dipToPx(DEFAULT_LIVENESS_STATUS_SPACE);
				break;
			case 180:
				xPos = -canvas.getWidth() / 2.0f;
				yPos = drawAboveFace ? -canvas.getHeight() + dipToPx(DEFAULT_LIVENESS_STATUS_SPACE) * 2 : -activeLivenessArea.height() - dipToPx(DEFAULT_LIVENESS_STATUS_SPACE);
				break;
			case 270:
				xPos = -canvas.getHeight()/2.0f;
				yPos = drawAboveFace ? dipToPx(DEFAULT_LIVENESS_STATUS_SPACE) * 2 : canvas.getWidth() - activeLivenessArea.height() - dipToPx(DEFAULT_LIVENESS_STATUS_SPACE);
				break;
			default:
				xPos = canvas.getWidth()/2.0f;
				yPos = drawAboveFace ? dipToPx(DEFAULT_LIVENESS_STATUS_SPACE) * 2 : canvas.getHeight() - activeLivenessArea.height() - dipToPx(DEFAULT_LIVENESS_STATUS_SPACE);
				break;
			}
			canvas.drawText(text, xPos, yPos, paint);
			canvas.restoreToCount(savedState);
		}

		/**
		 * Drawn in image pixels under the per-object state, optionally turned by the roll. Each
		 * arrow shape is scaled to a fifth of the box width: a 50-wide path on a 200-wide box gets
		 * scale 0.8 and becomes 40 wide.
		 */
		private void drawIcaoArrows(Canvas canvas, NLAttributes attributes, Matrix rotationMatrix) {
			if (!attributes.getIcaoWarnings().isEmpty() && isShowIcaoArrows()) {
				int icaoMatrix = canvas.save();
				if (mRotateFaceRectangle) {
					canvas.concat(rotationMatrix);
				}

				EnumSet<NICAOWarning> warnings = attributes.getIcaoWarnings();

				Paint icaoArrowsPaint = new Paint();
				icaoArrowsPaint.setColor(mIcaoArrowsColor);

				icaoArrowsPaint.setStyle(Paint.Style.STROKE);
				icaoArrowsPaint.setStrokeWidth(mIcaoArrowsWidth);

				Matrix arrowTransformMatrix = new Matrix();
				Matrix scaleMatrix = new Matrix();
				Rect attributesBounds = attributes.getBoundingRect();

				if (warnings.contains(NICAOWarning.ROLL_LEFT) || warnings.contains(NICAOWarning.ROLL_RIGHT)) {
					RectF rollPathBounds = new RectF();
					Path rollArrowPath = NGraphicComponents.getRollPath();
					rollArrowPath.computeBounds(rollPathBounds, true);
					float scale = attributesBounds.width() / 5.0f / rollPathBounds.width();
					scaleMatrix.postScale(scale, scale);
					rollArrowPath.transform(scaleMatrix);

					arrowTransformMatrix.postTranslate(attributesBounds.left, attributesBounds.top);

					// ROLL_LEFT on an unflipped view, or ROLL_RIGHT on a flipped one, mirrors the
					// arrow and moves it to the top-right corner; otherwise it stays at the
					// top-left corner, shifted back by half its scaled size.
					if (mIsFlipped ^ warnings.contains(NICAOWarning.ROLL_LEFT)) {
						rollArrowPath.transform(getMirrorMatrix());
						arrowTransformMatrix.postTranslate(attributesBounds.width() + rollPathBounds.width() * scale, 0);
					}

					arrowTransformMatrix.postTranslate(-(rollPathBounds.width() * scale)/2, -(rollPathBounds.height() * scale)/2);

					int canvasSave = canvas.save();
					canvas.concat(arrowTransformMatrix);
					canvas.drawPath(rollArrowPath, icaoArrowsPaint);
					canvas.restoreToCount(canvasSave);
				}              
				// Both matrices are reused by every arrow, so they are reset between arrows.
				arrowTransformMatrix.reset();
				scaleMatrix.reset();

				// A yaw arrow is drawn for a yaw warning unless the position warning on that side
				// covers it, YAW_LEFT with TOO_EAST or YAW_RIGHT with TOO_WEST, except that
				// TOO_NEAR always allows it.
				if ((warnings.contains(NICAOWarning.YAW_LEFT) || warnings.contains(NICAOWarning.YAW_RIGHT)) && ((warnings.contains(NICAOWarning.YAW_LEFT) && !warnings.contains(NICAOWarning.TOO_EAST))
						||    (warnings.contains(NICAOWarning.YAW_RIGHT) && !warnings.contains(NICAOWarning.TOO_WEST))
						||    warnings.contains(NICAOWarning.TOO_NEAR))) {
					RectF yawPathBounds = new RectF();

					Path yawArrowPath = NGraphicComponents.getYawPath();
					yawArrowPath.computeBounds(yawPathBounds, true);
					float scale = attributesBounds.width() / 5.0f / yawPathBounds.width();
					// The negative x scale flips the path horizontally, and the shift brings it
					// back to positive x.
					scaleMatrix.postScale(-scale, scale);
					scaleMatrix.postTranslate(yawPathBounds.width() * scale, 0);
					yawArrowPath.transform(scaleMatrix);

					float centerX = ((yawPathBounds.left + yawPathBounds.width()) / 2) * scale;
					float centerY = ((yawPathBounds.top + yawPathBounds.height()) / 2) * scale;
					// Same bend as the face rectangle, width / 5 per 45 degrees of yaw, so the
					// arrow follows the bent side.
					float offset = ((attributesBounds.width() / 5.0f) * attributes.getYaw()) / 45;

					// Attributes bounds are in unrotated coordinates while path is not
					arrowTransformMatrix.postTranslate(attributesBounds.left, attributesBounds.top);
					// Same left/right choice as for the roll arrow, vertically centred on the box.
					if (mIsFlipped ^ warnings.contains(NICAOWarning.YAW_LEFT)) {
						yawArrowPath.transform(getMirrorMatrix());
						arrowTransformMatrix.postTranslate(attributesBounds.width() + yawPathBounds.width() * scale, 0);
					}
					arrowTransformMatrix.postTranslate(offset - centerX, attributesBounds.height()/2.0f - centerY);

					int canvasSave = canvas.save();
					canvas.concat(arrowTransformMatrix);
					canvas.drawPath(yawArrowPath, icaoArrowsPaint);
					canvas.restoreToCount(canvasSave);
				}
				arrowTransformMatrix.reset();
				scaleMatrix.reset();

				// One arrow shape serves all four directions: drawn as is for one horizontal side
				// and turned 180, 270 or 90 degrees about (dx + cx, midY) for the others, with dx
				// 10 dp left of the box and the arrow vertically centred.
				if (warnings.contains(NICAOWarning.TOO_SOUTH) || warnings.contains(NICAOWarning.TOO_NORTH) || warnings.contains(NICAOWarning.TOO_EAST) || warnings.contains(NICAOWarning.TOO_WEST)) {
					RectF movePathBounds = new RectF();
					Path moveArrowPath = NGraphicComponents.getMovePath();

					moveArrowPath.computeBounds(movePathBounds, true);
					float scale = attributesBounds.width() / 5.0f / movePathBounds.width();
					scaleMatrix.postScale(-scale, scale);
					moveArrowPath.transform(scaleMatrix);
					float midX = movePathBounds.width() / 2 * scale;
					float midY = movePathBounds.height() / 2 * scale;

					int startingCanvas = canvas.save();                  

					float cx = attributesBounds.width() / 2.0f;
					float cy = attributesBounds.height() / 2.0f;

					// Attributes bounds are in unrotated coordinates while path is not
					arrowTransformMatrix.postTranslate(attributesBounds.left, attributesBounds.top);
					float dx = dipToPx(DEFAULT_NOSE_CONFIDENCE_SPACE);
					float dy = cy - midY;

					arrowTransformMatrix.postTranslate(-dx, dy);
					canvas.concat(arrowTransformMatrix);

					// West and east swap when flipped, and a yaw warning on the same side shifts
					// the arrow by the yaw bend.
					if (warnings.contains(mIsFlipped ? NICAOWarning.TOO_EAST : NICAOWarning.TOO_WEST)) {
						int tCanvas = canvas.save();
						float offset = warnings.contains(NICAOWarning.YAW_LEFT)
								? ((attributesBounds.width() / 5.0f) * attributes.getYaw()) / 45 : 0;
								arrowTransformMatrix.reset();
								arrowTransformMatrix.postTranslate(offset, 0);
								canvas.concat(arrowTransformMatrix);
								canvas.drawPath(moveArrowPath, icaoArrowsPaint);
								canvas.restoreToCount(tCanvas);
					}
					if (warnings.contains(mIsFlipped ? NICAOWarning.TOO_WEST : NICAOWarning.TOO_EAST)) {
						int tCanvas = canvas.save(); 
						float offset = warnings.contains(NICAOWarning.YAW_RIGHT)
								? ((attributesBounds.width() / 5.0f) * attributes.getYaw()) / 45 : 0;

								arrowTransformMatrix.reset();
								arrowTransformMatrix.postRotate(180, dx + cx, midY);
								arrowTransformMatrix.postTranslate(offset, 0);
								canvas.concat(arrowTransformMatrix);
								canvas.drawPath(moveArrowPath, icaoArrowsPaint);
								canvas.restoreToCount(tCanvas);
					}
					if (warnings.contains(NICAOWarning.TOO_NORTH)) {
						int tCanvas = canvas.save();

						arrowTransformMatrix.reset();
						arrowTransformMatrix.postRotate(270, dx + cx, midY);
						canvas.concat(arrowTransformMatrix);
						canvas.drawPath(moveArrowPath, icaoArrowsPaint);
						canvas.restoreToCount(tCanvas);
					}
					if (warnings.contains(NICAOWarning.TOO_SOUTH)) {
						int tCanvas = canvas.save();

						arrowTransformMatrix.reset();
						arrowTransformMatrix.postRotate(90, dx + cx, midY);
						canvas.concat(arrowTransformMatrix);
						canvas.drawPath(moveArrowPath, icaoArrowsPaint);
						canvas.restoreToCount(tCanvas);
					}
					canvas.restoreToCount(startingCanvas);
				}
				arrowTransformMatrix.reset();
				scaleMatrix.reset();

				// Same rule as for yaw: a pitch arrow is skipped when the TOO_SOUTH or TOO_NORTH
				// warning on that side covers it, unless TOO_NEAR is set. The arrow is
				// horizontally centred on the top edge; PITCH_DOWN flips it vertically and moves
				// it to the bottom edge.
				if ((warnings.contains(NICAOWarning.PITCH_DOWN) || warnings.contains(NICAOWarning.PITCH_UP)) &&                 ((warnings.contains(NICAOWarning.PITCH_DOWN) && !warnings.contains(NICAOWarning.TOO_SOUTH))
						||    (warnings.contains(NICAOWarning.PITCH_UP) && !warnings.contains(NICAOWarning.TOO_NORTH))
						||    warnings.contains(NICAOWarning.TOO_NEAR))) {
					float cx = attributesBounds.width() / 2.0f;
					float cy = attributesBounds.height() / 2.0f;

					int canvasSave = canvas.save();

					Path pitchPath = NGraphicComponents.getPitchPath();
					RectF pitchPathBounds = new RectF();

					pitchPath.computeBounds(pitchPathBounds, true);
					float scale = attributesBounds.width() / 5.0f / pitchPathBounds.width();
					scaleMatrix.postScale(scale, -scale);
					scaleMatrix.postTranslate(0, pitchPathBounds.height() * scale);
					pitchPath.transform(scaleMatrix);

					arrowTransformMatrix.postTranslate(attributesBounds.left, attributesBounds.top);
					float centerX = ((pitchPathBounds.left + pitchPathBounds.width()) / 2) * scale;
					float centerY = ((pitchPathBounds.top + pitchPathBounds.height()) / 2) * scale;

					if (warnings.contains(NICAOWarning.PITCH_DOWN)) {
						Matrix temp = new Matrix();
						temp.postScale(1, -1);
						temp.postTranslate(0, pitchPathBounds.height() * scale);
						pitchPath.transform(temp);

						arrowTransformMatrix.postTranslate(0, attributesBounds.height());
					}
					arrowTransformMatrix.postTranslate(cx - centerX, -centerY);
					canvas.concat(arrowTransformMatrix);
					canvas.drawPath(pitchPath, icaoArrowsPaint);
					canvas.restoreToCount(canvasSave);
				}
				canvas.restoreToCount(icaoMatrix);
			}
		}

		/**
		 * Turns by the liveness angle and moves the origin so the text block starts at the
		 * top-left of the turned screen: at 90 degrees the shift (0, -W) lands at the view's
		 * top-right corner. Other angles get no shift.
		 */
		private void drawIcaoText(Canvas canvas, NLAttributes attributes) {
			if (mShowIcaoText) {
				float xPos = 0, yPos = 0;
				int oldCanvas = canvas.save();
				int livenessRotationAngle = getLivenessActionRotationAngle();
				canvas.rotate(livenessRotationAngle);
				switch (livenessRotationAngle){
				case 90:
					xPos = 0;
					yPos = -canvas.getWidth();
					break;
				case 180:
					xPos = -canvas.getWidth();
					yPos = -canvas.getHeight();
					break;
				case 270:
					xPos = -canvas.getHeight();
					yPos = 0;
					break;
				}
				canvas.translate(xPos, yPos);                
				Paint icaoTextPaint = new Paint();
				icaoTextPaint.setColor(mIcaoTextColor);
				icaoTextPaint.setStyle(Paint.Style.FILL);
				icaoTextPaint.setTextSize(dipToPx(mIcaoTextSize));
				String icaoWarningText = getIcaoWarningText(attributes.getIcaoWarnings());
				if (icaoWarningText != null) {
					TextPaint textPaint = new TextPaint(icaoTextPaint);
					StaticLayout layout = new StaticLayout(icaoWarningText, 
							textPaint,
							(int)StaticLayout.getDesiredWidth(icaoWarningText, textPaint) + 1,
							Layout.Alignment.ALIGN_CENTER, 1, 0, false);
					layout.draw(canvas);
				}
				canvas.restoreToCount(oldCanvas);
			}
		}

		/**
		 * EnumSet iterates in enum declaration order, so the warning declared first wins; an empty
		 * set or an unmapped warning returns null.
		 */
		private String getIcaoWarningText(EnumSet<NICAOWarning> warnings) {
			String icaoText = null;
			if(warnings.iterator().hasNext()) {
				icaoText = mIcaoWarningMap.get(warnings.iterator().next());
			}
			return icaoText;
		}

		/**
		 * Lines in a fixed order, age, gender, smile, properties, then the strongest emotion and
		 * ethnicity, joined by the platform line separator; each part needs its flag and a usable
		 * value.
		 */
		private String getAttributesString(NLAttributes attributes) {
			StringBuilder builder = new StringBuilder();
			if (attributes != null) {
				// Age values of 254 and above are not shown.
				if (mShowAge && attributes.getAttributeValue(NBiometricAttributeId.AGE) < 254) {
					builder.append(String.format(STRING_ATTRIBUTES_AGE_FORMAT, 
							attributes.getAttributeValue(NBiometricAttributeId.AGE)));
				}
				if (mShowGender && isConfidenceOk(attributes.getGenderConfidence())) {
					if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
					builder.append(mGenderMap.get(attributes.getGender()));
					if (mShowGenderConfidence) {
						builder.append(String.format(STRING_GENDER_CONFIDENCE_FORMAT, attributes.getGenderConfidence()));
					}
				}
				if (mShowExpression && isConfidenceOk(attributes.getAttributeValue(NBiometricAttributeId.SMILE))) {
					if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
					builder.append(mAttributeMap.get(NBiometricAttributeId.SMILE));
					if (isShowExpressionConfidence()) {
						builder.append(String.format(STRING_EXPRESSION_CONFIDENCE_FORMAT, attributes.getAttributeValue(NBiometricAttributeId.SMILE)));
					}
				}
				if (mShowProperties) {
					if (isConfidenceOk(attributes.getAttributeValue(NBiometricAttributeId.GLASSES))) {
						if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
						builder.append(mAttributeMap.get(NBiometricAttributeId.GLASSES));
						if (isShowPropertiesConfidence()) {
							builder.append(String.format(STRING_PROPERTY_CONFIDENCE_FORMAT, attributes.getAttributeValue(NBiometricAttributeId.GLASSES)));
						}	                
					}
					if (isConfidenceOk(attributes.getAttributeValue(NBiometricAttributeId.MOUTH_OPEN))) {
						if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
						builder.append(mAttributeMap.get(NBiometricAttributeId.MOUTH_OPEN));
						if (isShowPropertiesConfidence()) {
							builder.append(String.format(STRING_PROPERTY_CONFIDENCE_FORMAT, attributes.getAttributeValue(NBiometricAttributeId.MOUTH_OPEN)));
						}
					}
					if (isConfidenceOk(attributes.getAttributeValue(NBiometricAttributeId.EYES_OPEN))) {
						if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
						builder.append(mAttributeMap.get(NBiometricAttributeId.EYES_OPEN));
						if (isShowPropertiesConfidence()) {
							builder.append(String.format(STRING_PROPERTY_CONFIDENCE_FORMAT, attributes.getAttributeValue(NBiometricAttributeId.EYES_OPEN)));
						}
					}
					if (isConfidenceOk(attributes.getAttributeValue(NBiometricAttributeId.DARK_GLASSES))) {
						if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
						builder.append(mAttributeMap.get(NBiometricAttributeId.DARK_GLASSES));
						if (isShowPropertiesConfidence()) {
							builder.append(String.format(STRING_PROPERTY_CONFIDENCE_FORMAT, attributes.getAttributeValue(NBiometricAttributeId.DARK_GLASSES)));
						}
					}

					if (isConfidenceOk(attributes.getAttributeValue(NBiometricAttributeId.BEARD))) {
						if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
						builder.append(mAttributeMap.get(NBiometricAttributeId.BEARD));
						if (isShowPropertiesConfidence()) {
							builder.append(String.format(STRING_PROPERTY_CONFIDENCE_FORMAT, attributes.getAttributeValue(NBiometricAttributeId.BEARD)));
						}
					}
					if (isConfidenceOk(attributes.getAttributeValue(NBiometricAttributeId.MUSTACHE))) {
						if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
						builder.append(mAttributeMap.get(NBiometricAttributeId.MUSTACHE));
						if (isShowPropertiesConfidence()) {
							builder.append(String.format(STRING_PROPERTY_CONFIDENCE_FORMAT, attributes.getAttributeValue(NBiometricAttributeId.MUSTACHE)));
						}
					}
					if (isConfidenceOk(attributes.getAttributeValue(NBiometricAttributeId.HEAD_COVERING))) {
						if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
						builder.append(mAttributeMap.get(NBiometricAttributeId.HEAD_COVERING));
						if (isShowPropertiesConfidence()) {
							// The head covering value is written as "(value%)" directly instead of
							// through STRING_PROPERTY_CONFIDENCE_FORMAT.
							builder.append("(");
							builder.append(attributes.getAttributeValue(NBiometricAttributeId.HEAD_COVERING));
							builder.append("%)");
						}
					}
				}
				// Keeps the highest usable confidence; ties keep the earlier emotion since the
				// comparison is strict. With neutral 40, happiness 70 and surprise 70, the line is
				// happiness.
				if (mShowEmotion) {
					short maxConfidence = 0;
					short confidence;
					String valueString = null;
					confidence = attributes.getAttributeValue(NBiometricAttributeId.EMOTION_NEUTRAL);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_EMOTION_NEUTRAL;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.EMOTION_ANGER);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_EMOTION_ANGER;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.EMOTION_DISGUST);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_EMOTION_DISGUST;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.EMOTION_FEAR);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_EMOTION_FEAR;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.EMOTION_HAPPINESS);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_EMOTION_HAPPINESS;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.EMOTION_SADNESS);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_EMOTION_SADNESS;
					} 
					confidence = attributes.getAttributeValue(NBiometricAttributeId.EMOTION_SURPRISE);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_EMOTION_SURPRISE;
					}
					if (valueString != null) {
						if (builder.length() > 0)builder.append(System.getProperty("line.separator"));
						builder.append(valueString);
						if (mShowEmotionConfidence) {
							builder.append(String.format(STRING_EMOTION_CONFIDENCE_FORMAT, maxConfidence));
						}
					}
				}
				// Same selection as for emotion: highest usable confidence, earlier entry on ties.
				if (mShowEthnicity) {
					short maxConfidence = 0;
					short confidence;
					String valueString = null;
					confidence = attributes.getAttributeValue(NBiometricAttributeId.ETHNICITY_WHITE);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_ETHNICITY_WHITE;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.ETHNICITY_BLACK);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_ETHNICITY_BLACK;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.ETHNICITY_ASIAN);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_ETHNICITY_ASIAN;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.ETHNICITY_INDIAN);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_ETHNICITY_INDIAN;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.ETHNICITY_HISPANIC);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_ETHNICITY_HISPANIC;
					}
					confidence = attributes.getAttributeValue(NBiometricAttributeId.ETHNICITY_ARABIAN);
					if (isConfidenceOk(confidence) && confidence > maxConfidence) {
						maxConfidence = confidence;
						valueString = STRING_ETHNICITY_ARABIAN;
					}
					if (valueString != null) {
						if (builder.length() > 0) builder.append(System.getProperty("line.separator"));
						builder.append(valueString);
						if (mShowEthnicityConfidence) {
							builder.append(String.format(STRING_ETHNICITY_CONFIDENCE_FORMAT, maxConfidence));
						}
					}
				}
			}
			return builder.toString();
		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			startRendering(surface);
		}

		/**
		 * Stops the thread and lets the TextureView release its SurfaceTexture.
		 */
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
	}
}
