/*
 * Wraps one native object's collection of native objects as a read-only java.util List: size and
 * get each make a native call through the abstract methods that a subclass binds to the owner's
 * handle. toArray either reads item by item or, when supportsGetAllOut is true, takes the whole
 * native array in one call. The first listener registers a single native callback that turns each
 * native change into an NCollectionChangeEvent for every listener, and removing the last listener
 * unregisters and frees that callback. A static set holds each registered collection, and with it
 * its callback and owner, until then.
 */
package com.pelnenor.util;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.event.NCollectionChangeEvent;
import com.pelnenor.util.event.NCollectionChangeListener;
import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A read-only list of the native objects that one object holds. Reads go to the native side each
 * time; listeners are told of the native side's changes.
 */
public abstract class NObjectReadOnlyCollection<E extends NObject> extends AbstractList<E> {

	/**
	 * The native collection changed callback.
	 */
	public interface CollectionChangedProc extends Callback {
		/**
		 * Receives the changed object's handle, the action's ordinal, and for both the added and
		 * the removed side a starting index plus a native array of count item handles; the Java
		 * side returns 0.
		 */
		int invoke(Pointer hObject, int action, int newIndex, Pointer arhNewItems, int newCount, int oldIndex,
				Pointer arhOldItems, int oldCount, Pointer param);
	}

	/** Collections whose native callbacks are registered stay alive, with their owners, while they are. */
	private static final Set<NObjectReadOnlyCollection<?>> LISTENED = Collections.newSetFromMap(new IdentityHashMap<>());

	private final Class<E> elementClass;
	private final NObject owner;
	private final List<NCollectionChangeListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Kept in a field because JNA keeps a callback valid only while its Java object is reachable;
	 * it is set and cleared together with hCollectionChanged.
	 */
	private CollectionChangedProc collectionChangedProc;
	private HNCallback hCollectionChanged;

	protected NObjectReadOnlyCollection(Class<E> elementClass, NObject owner) {
		this.elementClass = elementClass;
		this.owner = owner;
	}

	protected abstract int getNative(HNObject handle, int index, HNObjectByReference rValue);

	protected abstract int sizeNative(HNObject handle, IntByReference rValue);

	protected abstract int getAllNative(HNObject handle, NObjectArray<E> array, int count);

	/**
	 * toArray calls this only when supportsGetAllOut returns true, so a subclass overriding one
	 * must override the other.
	 */
	protected int getAllOutNative(HNObject handle, PointerByReference rarhObjects, IntByReference rCount) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reached only after addCollectionChangeListener has checked supportsCollectionChanged, so the
	 * default throw stands for collections without change events.
	 */
	protected int addCollectionChangedNative(HNObject value, HNCallback callback) {
		throw new UnsupportedOperationException();
	}

	protected int removeCollectionChangedNative(HNObject value, HNCallback callback) {
		throw new UnsupportedOperationException();
	}

	protected boolean supportsCollectionChanged() {
		return false;
	}

	protected boolean supportsGetAllOut() {
		return false;
	}

	protected abstract NTypes.TargetTransform getObjectToCollection();

	public final NObject getOwner() {
		return owner;
	}

	@Override
	public E get(int index) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(getNative(owner.getHandle(), index, rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			E value = NObject.fromHandle(hValue, elementClass);
			// Once wrapped, the handle belongs to the returned value, so the local is cleared; if
			// fromHandle throws, the finally block releases the handle instead.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	@Override
	public int size() {
		IntByReference rValue = new IntByReference();
		NResult.check(sizeNative(owner.getHandle(), rValue));
		return rValue.getValue();
	}

	@Override
	@SuppressWarnings("unchecked")
	public E[] toArray() {
		if (!supportsGetAllOut()) {
			// Without a bulk call, each element costs its own native get, so n items take n + 1
			// native calls counting size.
			int size = size();
			E[] values = (E[]) Array.newInstance(elementClass, size);
			for (int i = 0; i < size; i++) {
				values[i] = get(i);
			}
			return values;
		}
		PointerByReference rarhValues = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NResult.check(getAllOutNative(owner.getHandle(), rarhValues, rCount));
		Pointer arhValues = rarhValues.getValue();
		int count = rCount.getValue();
		try (NObjectArray<E> values = new NObjectArray<>(elementClass, arhValues, count)) {
			// The array now owns the handles, so these are cleared for the finally block; the
			// handles are released there only when the NObjectArray constructor throws.
			arhValues = null;
			count = 0;
			return values.getObjectArray();
		} finally {
			NObject.unrefArray(arhValues, count);
		}
	}

	private List<E> toList(Pointer arhItems, int count) {
		List<E> items = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Item i sits i pointer widths into the native array; with 8-byte pointers, item 3 is
			// read at byte 24.
			HNObject hItem = new HNObject(arhItems.getPointer((long) i * Native.POINTER_SIZE));
			items.add(NObject.fromHandle(hItem, false, true, elementClass));
		}
		return items;
	}

	public final synchronized void addCollectionChangeListener(NCollectionChangeListener listener) {
		if (!supportsCollectionChanged()) {
			throw new UnsupportedOperationException();
		}
		// Only the first listener registers natively; later listeners just join the list.
		if (hCollectionChanged == null) {
			collectionChangedProc = (hObject, action, newIndex, arhNewItems, newCount, oldIndex, arhOldItems, oldCount, param) -> {
				NObject target = NObject.fromHandle(new HNObject(hObject), false, true, NObject.class);
				// The action ordinal indexes NCollectionChangedAction, so 0 is ADD and 4 is RESET;
				// an ordinal outside 0..4 throws ArrayIndexOutOfBoundsException inside the
				// callback.
				NCollectionChangeEvent<E> event = new NCollectionChangeEvent<>(getObjectToCollection().transform(target),
						NCollectionChangedAction.values()[action], toList(arhNewItems, newCount), newIndex,
						toList(arhOldItems, oldCount), oldIndex);
				// CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove
				// listeners while it is being told.
				for (NCollectionChangeListener l : listeners) {
					l.collectionChanged(event);
				}
				return 0;
			};
			hCollectionChanged = NTypes.createCallback(collectionChangedProc);
			NResult.check(addCollectionChangedNative(owner.getHandle(), hCollectionChanged));
			synchronized (LISTENED) {
				LISTENED.add(this);
			}
		}
		// The list allows duplicates: a listener added twice is told twice and needs two removals.
		listeners.add(listener);
	}

	public final synchronized void removeCollectionChangeListener(NCollectionChangeListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty() && hCollectionChanged != null) {
			// With a disposed owner, the native unregistration is skipped and only the callback
			// handle and the local references are released.
			if (!owner.isDisposed()) {
				NResult.check(removeCollectionChangedNative(owner.getHandle(), hCollectionChanged));
			}
			NTypes.free(hCollectionChanged);
			hCollectionChanged = null;
			collectionChangedProc = null;
			synchronized (LISTENED) {
				LISTENED.remove(this);
			}
		}
	}

}
