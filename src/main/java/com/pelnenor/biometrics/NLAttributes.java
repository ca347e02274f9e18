/*
 * Reads face attributes from the native object by property name. Scalar values come straight from
 * getProperty, and each named point is built from three properties. The feature point list is an
 * AbstractList view whose size and elements come from native calls on every access. Mask
 * properties are decoded into EnumSets through NICAOWarning and NLivenessAction, and the bounding
 * rectangle is assembled from its X, Y, Width and Height properties. Nothing is cached, so each
 * getter reflects the native object at the time of the call.
 */
package com.pelnenor.biometrics;

import android.graphics.Rect;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.util.AbstractList;
import java.util.EnumSet;

/**
 * Attributes that the engine finds in a face.
 */
public final class NLAttributes extends NBiometricAttributes {

	static {
		Native.register(NLAttributes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NLAttributesTypeOf(rhValue); }
		}, NLAttributes.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NLAttributes(handle, false); }
		});
	}

	private static native int NLAttributesTypeOf(HNObjectByReference rhValue);
	private static native int NLAttributesGetFeaturePointCount(HNObject handle, IntByReference rValue);
	private static native int NLAttributesGetFeaturePoint(HNObject handle, int index, int[] rValue);

	/**
	 * The face's feature points, read from the native side each time.
	 */
	public final class FeaturePointCollection extends AbstractList<NLFeaturePoint> {

		private FeaturePointCollection() {
		}

		@Override
		public NLFeaturePoint get(int index) {
			// The native call fills x, y and confidence, in that order.
			int[] value = new int[3];
			NResult.check(NLAttributesGetFeaturePoint(getHandle(), index, value));
			return point(value[0], value[1], value[2]);
		}

		@Override
		public int size() {
			IntByReference rValue = new IntByReference();
			NResult.check(NLAttributesGetFeaturePointCount(getHandle(), rValue));
			return rValue.getValue();
		}

		@Override
		public NLFeaturePoint[] toArray() {
			return toArray(new NLFeaturePoint[0]);
		}

	}

	private final FeaturePointCollection featurePoints = new FeaturePointCollection();

	NLAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Copies three raw ints into a new NLFeaturePoint without any range checks.
	 */
	private static NLFeaturePoint point(int x, int y, int confidence) {
		NLFeaturePoint point = new NLFeaturePoint();
		point.x = x;
		point.y = y;
		point.confidence = confidence;
		return point;
	}

	/**
	 * Reads name.X, name.Y and name.Confidence; for NoseTip that is NoseTip.X, NoseTip.Y and
	 * NoseTip.Confidence.
	 */
	private NLFeaturePoint getPoint(String name) {
		return point(getProperty(name + ".X", Integer.class), getProperty(name + ".Y", Integer.class),
				getProperty(name + ".Confidence", Integer.class));
	}

	public Rect getBoundingRect() {
		int x = getProperty("BoundingRect.X", Integer.class);
		int y = getProperty("BoundingRect.Y", Integer.class);
		// Android's Rect takes left, top, right and bottom, so the width and height are added to
		// the origin: X 10, Y 20, Width 100 and Height 50 give Rect(10, 20, 110, 70).
		return new Rect(x, y, x + getProperty("BoundingRect.Width", Integer.class), y + getProperty("BoundingRect.Height", Integer.class));
	}

	public float getRoll() {
		return getProperty("Roll", Float.class);
	}

	public float getYaw() {
		return getProperty("Yaw", Float.class);
	}

	public byte getDetectionConfidence() {
		return getProperty("DetectionConfidence", Byte.class);
	}

	public byte getQuality() {
		return getProperty("Quality", Byte.class);
	}

	public NLFeaturePoint getLeftEyeCenter() {
		return getPoint("LeftEyeCenter");
	}

	public NLFeaturePoint getRightEyeCenter() {
		return getPoint("RightEyeCenter");
	}

	public NLFeaturePoint getNoseTip() {
		return getPoint("NoseTip");
	}

	public NLFeaturePoint getMouthCenter() {
		return getPoint("MouthCenter");
	}

	public FeaturePointCollection getFeaturePoints() {
		return featurePoints;
	}

	public NGender getGender() {
		return getProperty("Gender", NGender.class);
	}

	public byte getGenderConfidence() {
		return getProperty("GenderConfidence", Byte.class);
	}

	/**
	 * Gets the value the engine found for an attribute: a confidence from 0 to 100, or the age in
	 * years.
	 */
	public short getAttributeValue(NBiometricAttributeId attributeId) {
		// The id's integer value is appended to the property name, so an id whose value is 3 reads
		// AttributeValue.3.
		return getProperty("AttributeValue." + attributeId.getValue(), Short.class);
	}

	public EnumSet<NICAOWarning> getIcaoWarnings() {
		// The native property is an int mask; for 0x00000006 the set holds EXPRESSION and
		// DARK_GLASSES.
		return NICAOWarning.getSet(getProperty("IcaoWarnings", Integer.class));
	}

	public EnumSet<NLivenessAction> getLivenessAction() {
		return NLivenessAction.getSet(getProperty("LivenessAction", Integer.class));
	}

	public byte getLivenessScore() {
		return getProperty("LivenessScore", Byte.class);
	}

	public float getLivenessTargetYaw() {
		return getProperty("LivenessTargetYaw", Float.class);
	}

}
