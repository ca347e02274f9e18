/*
 * Wraps the native iris attributes and adds two live lists of boundary points, one for the inner
 * boundary and one for the outer. The inner flag, passed to every native call, chooses the
 * boundary. The lists hold no points themselves: size, get and add go to the native object each
 * time. Listeners on a list share one native callback, registered with the first listener and
 * removed with the last. That callback turns native change notifications into
 * NCollectionChangeEvent objects.
 */
package com.pelnenor.biometrics;

import android.graphics.Point;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NCollectionChangedAction;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Attributes that the engine finds in an iris.
 */
public final class NEAttributes extends NBiometricAttributes {

	static {
		Native.register(NEAttributes.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NEAttributesTypeOf(rhValue); }
		}, NEAttributes.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NEAttributes(handle, false); }
		});
	}

	private static native int NEAttributesTypeOf(HNObjectByReference rhValue);
	private static native int NEAttributesGetBoundaryPointCount(HNObject handle, boolean inner, IntByReference rValue);
	private static native int NEAttributesGetBoundaryPoint(HNObject handle, boolean inner, int index, int[] rValue);
	private static native int NEAttributesAddBoundaryPoint(HNObject handle, boolean inner, int x, int y);
	private static native int NEAttributesAddBoundaryPointsCollectionChanged(HNObject handle, boolean inner, HNCallback callback);
	private static native int NEAttributesRemoveBoundaryPointsCollectionChanged(HNObject handle, boolean inner, HNCallback callback);

	/**
	 * The native boundary points changed callback: the items are arrays of x, y int pairs.
	 */
	public interface PointsChangedProc extends Callback {
		int invoke(Pointer hObject, int action, int newIndex, Pointer arNewItems, int newCount, int oldIndex,
				Pointer arOldItems, int oldCount, Pointer param);
	}

	/** Collections whose native callbacks are registered stay alive, with their owners, while they are. */
	private static final Set<BoundaryPointCollection> LISTENED = Collections.newSetFromMap(new IdentityHashMap<>());

	/**
	 * The points of a boundary, read from the native side each time; listeners are told of the
	 * native side's changes.
	 */
	public final class BoundaryPointCollection extends AbstractList<Point> {

		/**
		 * True selects the inner boundary and false the outer one in every native call of this
		 * collection.
		 */
		private final boolean inner;
		/**
		 * Copy-on-write, so the native callback can iterate over the listeners while others are
		 * added or removed.
		 */
		private final List<NCollectionChangeListener> listeners = new CopyOnWriteArrayList<>();
		/**
		 * Kept in a field while registered, since JNA callbacks must stay strongly reachable for
		 * as long as native code may call them.
		 */
		private PointsChangedProc pointsChangedProc;
		/**
		 * Non-null exactly while the native callback is registered; both listener methods test it
		 * to decide whether to register or tear down.
		 */
		private HNCallback hPointsChanged;

		private BoundaryPointCollection(boolean inner) {
			this.inner = inner;
		}

		@Override
		public Point get(int index) {
			// The native side writes x, then y, into the two ints.
			int[] value = new int[2];
			NResult.check(NEAttributesGetBoundaryPoint(getHandle(), inner, index, value));
			return new Point(value[0], value[1]);
		}

		@Override
		public int size() {
			IntByReference rValue = new IntByReference();
			NResult.check(NEAttributesGetBoundaryPointCount(getHandle(), inner, rValue));
			return rValue.getValue();
		}

		@Override
		public boolean add(Point point) {
			// The native result is checked first; returning true follows the Collection contract
			// for add.
			NResult.check(NEAttributesAddBoundaryPoint(getHandle(), inner, point.x, point.y));
			return true;
		}

		private List<Point> toList(Pointer arItems, int count) {
			List<Point> items = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				// Point i is read as two 4-byte ints at offsets 8*i and 8*i+4; for a count of 2
				// that means offsets 0, 4, 8 and 12.
				items.add(new Point(arItems.getInt(i * 8L), arItems.getInt(i * 8L + 4)));
			}
			return items;
		}

		public synchronized void addCollectionChangeListener(NCollectionChangeListener listener) {
			// Only the first listener registers the native callback; later listeners just join the
			// list.
			if (hPointsChanged == null) {
				pointsChangedProc = (hObject, action, newIndex, arNewItems, newCount, oldIndex, arOldItems, oldCount, param) -> {
					// The native action code is used as an ordinal of NCollectionChangedAction,
					// and this collection is the event source.
					NCollectionChangeEvent<Point> event = new NCollectionChangeEvent<>(this, NCollectionChangedAction.values()[action],
							toList(arNewItems, newCount), newIndex, toList(arOldItems, oldCount), oldIndex);
					for (NCollectionChangeListener l : listeners) {
						l.collectionChanged(event);
					}
					// Returns 0 to the native caller after every listener has run.
					return 0;
				};
				hPointsChanged = NTypes.createCallback(pointsChangedProc);
				NResult.check(NEAttributesAddBoundaryPointsCollectionChanged(getHandle(), inner, hPointsChanged));
				// Adding to LISTENED keeps this collection, and through it the owning
				// NEAttributes, reachable while native code may still call back.
				synchronized (LISTENED) {
					LISTENED.add(this);
				}
			}
			// Adding the same listener twice makes it run twice for each change.
			listeners.add(listener);
		}

		public synchronized void removeCollectionChangeListener(NCollectionChangeListener listener) {
			listeners.remove(listener);
			// The native callback is torn down only when the last listener goes; removing an
			// unknown listener while others remain does nothing.
			if (listeners.isEmpty() && hPointsChanged != null) {
				// A disposed owner has nothing left to unregister from, but the callback handle is
				// still freed below.
				if (!isDisposed()) {
					NResult.check(NEAttributesRemoveBoundaryPointsCollectionChanged(getHandle(), inner, hPointsChanged));
				}
				// Fields are cleared after the free, so a later first listener registers a fresh
				// callback.
				NTypes.free(hPointsChanged);
				hPointsChanged = null;
				pointsChangedProc = null;
				synchronized (LISTENED) {
					LISTENED.remove(this);
				}
			}
		}

	}

	/**
	 * One collection per boundary, created with the object; the getters return the same instance
	 * each time, so listeners persist across calls.
	 */
	private final BoundaryPointCollection innerBoundaryPoints = new BoundaryPointCollection(true);
	private final BoundaryPointCollection outerBoundaryPoints = new BoundaryPointCollection(false);

	NEAttributes(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Read by name through the NObject property mechanism on every call.
	 */
	public boolean isInnerBoundaryAvailable() {
		return getProperty("InnerBoundaryAvailable", Boolean.class);
	}

	public boolean isOuterBoundaryAvailable() {
		return getProperty("OuterBoundaryAvailable", Boolean.class);
	}

	public BoundaryPointCollection getInnerBoundaryPoints() {
		return innerBoundaryPoints;
	}

	public BoundaryPointCollection getOuterBoundaryPoints() {
		return outerBoundaryPoints;
	}

}
