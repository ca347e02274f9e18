/*
 * Wraps a native shape object, held through an NObject handle, as a Java type whose operations
 * each forward to a native function bound from the SentiSight library. Point2D.Double arguments
 * are copied into a temporary NPointDData structure, passed to the native call and disposed in a
 * finally block, and every native return code goes through NResult.check. The nested
 * PointCollection routes the generic operations of NStructureCollection to the point-level native
 * functions of the same shape. The static initializer must run before any native method here is
 * called, since it binds them and registers the type with NTypeMap.
 */
package com.pelnenor.sentisight;

import com.pelnenor.geometry.jna.NPointDData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.geom.Point2D;

public final class SEShape extends NObject {

	/**
	 * Collection view of the owning shape's points; each supported override forwards to the
	 * matching native point function on the handle it is given, and the operations with no mapping
	 * here throw UnsupportedOperationException.
	 */
	public static final class PointCollection extends NStructureCollection<Point2D.Double, NPointDData> {

		protected PointCollection(SEShape owner) {
			super(Point2D.Double.class, NPointDData.class, owner);
		}

		@Override
		protected int getNative(HNObject handle, int index, NPointDData value) {
			return SEShapeGetPoint(handle, index, value);
		}

		/**
		 * Fills a caller-supplied structure array of valuesLength entries in a single native call
		 * rather than one call per index.
		 */
		protected int getAllNative(HNObject handle, NStructureArray<Point2D.Double, NPointDData> values, int valuesLength) {
			return SEShapeGetPointsEx(handle, values, valuesLength);
		}

		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setNative(HNObject handle, int index, NPointDData value) {
			return SEShapeSetPointEx(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NPointDData value) {
			return SEShapeAddPointEx(handle, value);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NPointDData value, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		/**
		 * This indexed overload inserts at index through SEShapeInsertPointEx, while the unindexed
		 * add above appends through SEShapeAddPointEx.
		 */
		@Override
		protected int addNative(HNObject handle, int index, NPointDData value) {
			return SEShapeInsertPointEx(handle, index, value);
		}

		protected int sizeNative(HNObject handle, IntByReference value) {
			return SEShapeGetPointCount(handle, value);
		}

		protected int getCapacityNative(HNObject handle, IntByReference value) {
			throw new UnsupportedOperationException();
		}

		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		protected int removeNative(HNObject handle, int index) {
			return SEShapeRemovePointEx(handle, index);
		}

		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		protected int clearNative(HNObject handle) {
			return SEShapeClearPoints(handle);
		}

		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

	}

	static {
		// Native.register binds each native method of SEShape to the library function with the
		// same name; NTypeMap then gets a callback for the native type and a factory that wraps an
		// existing handle as an SEShape with claimHandle false, unlike the public constructor,
		// which passes true.
		Native.register(SEShape.class, SentiSight.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return SEShapeTypeOf(rhValue);
			}
		}, SEShape.class, new FromHandle() {
			@Override
			public NObject fromHandle(final HNObject handle) {
				return new SEShape(handle, false);
			}
		});
	}

	private static native int SEShapeTypeOf(HNObjectByReference rhValue);

	private static native int SEShapeCreate(
		HNObjectByReference rhValue
		);

	private static native int SEShapeIsValid(
		HNObject hShape,
		BooleanByReference rValue
		);

	private static native int SEShapeIsLocked(
		HNObject hShape,
		BooleanByReference rValue
		);

	private static native int SEShapeGetHeading(
		HNObject hShape,
		DoubleByReference rValue
		);

	private static native int SEShapeSetHeading(
		HNObject hShape,
		double value
		);

	private static native int SEShapeGetCenter(
		HNObject hShape,
		NPointDData value
		);

	private static native int SEShapeTestPoint(
		HNObject hShape,
		NPointDData point,
		boolean measureDistance,
		DoubleByReference rDistance
		);

	private static native int SEShapeRotate(
		HNObject hShape,
		double angle
		);

	private static native int SEShapeTranslate(
		HNObject hShape,
		NPointDData distance
		);

	private static native int SEShapeScale(
		HNObject hShape,
		double scale
		);

	private static native int SEShapeGetPointCount(
		HNObject hShape,
		IntByReference rValue
		);

	private static native int SEShapeGetPoint(
		HNObject hShape,
		int index,
		NPointDData value
		);

	private static native int SEShapeGetPointsEx(
		HNObject hShape,
		NStructureArray<Point2D.Double, NPointDData> values,
		int valuesLength
		);

	private static native int SEShapeSetPointEx(
		HNObject hShape,
		int index,
		NPointDData value
		);

	private static native int SEShapeAddPointEx(
		HNObject hShape,
		NPointDData value
		);

	private static native int SEShapeInsertPointEx(
		HNObject hShape,
		int index,
		NPointDData value
		);

	private static native int SEShapeRemovePointEx(
		HNObject hShape,
		int index
		);

	private static native int SEShapeClearPoints(
		HNObject hShape
		);

	/**
	 * Static so that the public constructor can call it inside its this(...) invocation, which
	 * must precede any instance code; the handle written into phObject is returned only after
	 * NResult.check has been given the return code.
	 */
	private static HNObject create() {
		final HNObjectByReference phObject = new HNObjectByReference();
		NResult.check(SEShapeCreate(phObject));
		return phObject.getValue();
	}

	/**
	 * Initialized after the NObject constructor has run, so the collection is bound to a shape
	 * that already holds its handle; getPoints returns this same instance on every call.
	 */
	private PointCollection points = new PointCollection(this);

	/**
	 * Internal method.
	 * @return the native type object for SEShape
	 */
	public static NType nativeTypeOf() {
		final HNObjectByReference phValue = new HNObjectByReference();
		NResult.check(SEShapeTypeOf(phValue));
		HNObject hValue = phValue.getValue();
		try {
			final NType value = fromHandle(hValue, true, true, NType.class);
			// Setting hValue to null after fromHandle succeeds means the finally block hands null
			// to unref; if fromHandle throws, this line is skipped and the handle from
			// SEShapeTypeOf still reaches unref.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private SEShape(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a new instance of this class.
	 */
	public SEShape() {
		this(create(), true);
	}

	/**
	 * Tests the specified point against this shape.
	 * @param point Tested point.
	 * @param measureDistance Whether the distance is measured.
	 * @return the distance reported by the native test.
	 */
	public double testPoint(Point2D.Double point, boolean measureDistance) {
		// Rejects null before any native structure is allocated, naming the parameter in the
		// exception message.
		if (point == null) {
			throw new NullPointerException("point");
		}
		// The NPointDData copy of point lives only for this call and is disposed in the finally
		// block even when NResult.check does not return normally.
		final DoubleByReference rDistance = new DoubleByReference();
		final NPointDData pointData = new NPointDData();
		try {
			pointData.setObject(point);
			NResult.check(SEShapeTestPoint(getHandle(), pointData, measureDistance, rDistance));
			return rDistance.getValue();
		} finally {
			pointData.dispose();
		}
	}

	/**
	 * Tests the specified point against this shape, measuring the distance.
	 * @param point Tested point.
	 * @return the distance reported by the native test.
	 */
	public double testPoint(Point2D.Double point) {
		// Passes true, so this overload always asks the native test to measure the distance.
		return testPoint(point, true);
	}

	/**
	 * Rotates this shape at specified angle.
	 * @param angle Rotation angle.
	 */
	public void rotate(double angle) {
		NResult.check(SEShapeRotate(getHandle(), angle));
	}

	/**
	 * Translates this shape for specified distance.
	 * @param distance Translate distance.
	 */
	public void translate(Point2D.Double distance) {
		if (distance == null) {
			throw new NullPointerException("distance");
		}
		final NPointDData distanceData = new NPointDData();
		try {
			distanceData.setObject(distance);
			NResult.check(SEShapeTranslate(getHandle(), distanceData));
		} finally {
			distanceData.dispose();
		}
	}

	/**
	 * Scales this shape at specified factor.
	 * @param scale Scale factor.
	 */
	public void scale(double scale) {
		NResult.check(SEShapeScale(getHandle(), scale));
	}

	/**
	 * Gets a value indicating whether this shape is valid.
	 */
	public boolean isValid() {
		final BooleanByReference rValue = new BooleanByReference();
		NResult.check(SEShapeIsValid(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets a value indicating whether this shape is locked for editing.
	 */
	public boolean isLocked() {
		final BooleanByReference rValue = new BooleanByReference();
		NResult.check(SEShapeIsLocked(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets the heading of the shape.
	 */
	public double getHeading() {
		final DoubleByReference rValue = new DoubleByReference();
		NResult.check(SEShapeGetHeading(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Gets the center point of the shape.
	 */
	public Point2D.Double getCenter() {
		final NPointDData value = new NPointDData();
		try {
			NResult.check(SEShapeGetCenter(getHandle(), value));
			// The return value is taken from the structure before the finally block disposes it,
			// so getObject reads the point while the structure is still live.
			return value.getObject();
		} finally {
			value.dispose();
		}
	}

	/**
	 * Sets the heading of the shape.
	 */
	public void setHeading(double value) {
		NResult.check(SEShapeSetHeading(getHandle(), value));
	}

	public PointCollection getPoints() {
		return points;
	}

}
