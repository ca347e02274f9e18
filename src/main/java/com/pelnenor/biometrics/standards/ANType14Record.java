/*
 * Wraps a native Type-14 record and adds two per-finger collections on top of the inherited image
 * and scale fields. Both collections move each item as a flat int array. A segment is four ints:
 * left, top, right and bottom. An outline is its vertices as x,y pairs, and the vertex count is
 * asked of the native record for each index. create passes no record type number, unlike
 * ANFPImageASCIIBinaryRecord's create.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

import java.awt.Point;

/**
 * A Type-14 record: an image of several fingers, with each finger's bounding box (segments) and
 * polygon outline (alternate segments), in pixels.
 */
public final class ANType14Record extends ANFPImageASCIIBinaryRecord {

	static {
		Native.register(ANType14Record.class, NBiometrics.NATIVE_LIBRARY);
		// Pairs the native Type-14 type query with a factory that wraps handles with claimHandle
		// false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return ANType14RecordTypeOf(rhValue); }
		}, ANType14Record.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new ANType14Record(handle, false); }
		});
	}

	public static final class SegmentCollection extends ANValueCollection<ANFSegment> {

		private SegmentCollection(ANType14Record owner) {
			super(owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType14RecordGetSegmentCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, int[] values, int length) {
			return ANType14RecordGetSegment(handle, index, values, length);
		}

		@Override
		protected int addNative(HNObject handle, int[] values, int length) {
			return ANType14RecordAddSegment(handle, values, length);
		}

		@Override
		protected int getLength(HNObject handle, int index) {
			// Every segment is exactly four ints, so no native size query is needed.
			return 4;
		}

		@Override
		protected ANFSegment toValue(int[] values) {
			return new ANFSegment(values[0], values[1], values[2], values[3]);
		}

		@Override
		protected int[] toValues(ANFSegment value) {
			// The order must match toValue: a box from (10, 20) to (110, 220) goes out as {10, 20,
			// 110, 220} and reads back the same.
			return new int[] {value.left, value.top, value.right, value.bottom};
		}
	}

	/**
	 * The outline of each finger, as the polygon's vertices.
	 */
	public static final class AlternateSegmentVerticesCollection extends ANValueCollection<Point[]> {

		private AlternateSegmentVerticesCollection(ANType14Record owner) {
			super(owner);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return ANType14RecordGetAlternateSegmentCount(handle, rValue);
		}

		@Override
		protected int getNative(HNObject handle, int index, int[] values, int length) {
			return ANType14RecordGetAlternateSegmentVertices(handle, index, values, length);
		}

		@Override
		protected int addNative(HNObject handle, int[] values, int length) {
			return ANType14RecordAddAlternateSegment(handle, values, length);
		}

		@Override
		protected int getLength(HNObject handle, int index) {
			// Outlines differ in size, so the vertex count is fetched for each index and doubled;
			// an outline of 5 vertices needs 10 ints.
			IntByReference rValue = new IntByReference();
			NResult.check(ANType14RecordGetAlternateSegmentVertexCount(handle, index, rValue));
			return rValue.getValue() * 2;
		}

		@Override
		protected Point[] toValue(int[] values) {
			// The integer division drops a lone trailing int. For 10 ints it builds 5 points,
			// taking x from the even positions and y from the odd ones.
			Point[] points = new Point[values.length / 2];
			for (int i = 0; i < points.length; i++) {
				points[i] = new Point(values[2 * i], values[2 * i + 1]);
			}
			return points;
		}

		@Override
		protected int[] toValues(Point[] value) {
			// Interleaves the vertices, so {(3, 4), (7, 8)} becomes {3, 4, 7, 8}; a null point in
			// the array throws NullPointerException.
			int[] values = new int[value.length * 2];
			for (int i = 0; i < value.length; i++) {
				values[2 * i] = value[i].x;
				values[2 * i + 1] = value[i].y;
			}
			return values;
		}
	}

	private static native int ANType14RecordTypeOf(HNObjectByReference rhValue);
	private static native int ANType14RecordCreate(int idc, int scaleUnits, int horzPixelScale, int vertPixelScale,
			int horzLineLength, int vertLineLength, HNObject hImageData, HNObjectByReference rhValue);
	private static native int ANType14RecordGetSegmentCount(HNObject handle, IntByReference rValue);
	private static native int ANType14RecordGetSegment(HNObject handle, int index, int[] values, int length);
	private static native int ANType14RecordAddSegment(HNObject handle, int[] values, int length);
	private static native int ANType14RecordGetAlternateSegmentCount(HNObject handle, IntByReference rValue);
	private static native int ANType14RecordGetAlternateSegmentVertexCount(HNObject handle, int index, IntByReference rValue);
	private static native int ANType14RecordGetAlternateSegmentVertices(HNObject handle, int index, int[] values, int length);
	private static native int ANType14RecordAddAlternateSegment(HNObject handle, int[] values, int length);

	private static HNObject create(int idc, BDIFScaleUnits scaleUnits, int horzPixelScale, int vertPixelScale,
			int horzLineLength, int vertLineLength, NBuffer imageData) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// scaleUnits is converted with getValue, so a null one throws before the native call.
		NResult.check(ANType14RecordCreate(idc, scaleUnits.getValue(), horzPixelScale, vertPixelScale,
				horzLineLength, vertLineLength, toHandle(imageData), rhValue));
		return rhValue.getValue();
	}

	/**
	 * The collections are built for each wrapper, including those made by the factory, and each is
	 * given this record as its owner.
	 */
	private final SegmentCollection segments = new SegmentCollection(this);
	private final AlternateSegmentVerticesCollection alternateSegmentsVertices = new AlternateSegmentVerticesCollection(this);

	private ANType14Record(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates a Type-14 record.
	 *
	 * @param horzPixelScale The pixels per scale unit across.
	 * @param imageData      The image: 8-bit gray pixels, row after row.
	 */
	public ANType14Record(int idc, BDIFScaleUnits scaleUnits, int horzPixelScale, int vertPixelScale,
			int horzLineLength, int vertLineLength, NBuffer imageData) {
		// Runs through the package-private constructor chain down to ANRecord with claimHandle
		// true, for the handle that create just made.
		this(create(idc, scaleUnits, horzPixelScale, vertPixelScale, horzLineLength, vertLineLength, imageData), true);
	}

	public SegmentCollection getSegments() {
		return segments;
	}

	public AlternateSegmentVerticesCollection getAlternateSegmentsVertices() {
		return alternateSegmentsVertices;
	}

}
