package com.pelnenor.lang;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A Java wrapper of a native object. It holds one reference to the native object's handle, which
 * dispose releases. fromHandle gives the one wrapper a handle has while that wrapper lives, of the
 * most derived class that is registered for the object's native type.
 */
public class NObject implements AutoCloseable {

	/**
	 * Wraps a native handle in a new Java object of one class.
	 */
	public interface FromHandle {
		NObject fromHandle(HNObject handle);
	}

	private interface PropertyChangedProc extends Callback {
		int invoke(Pointer hObject, Pointer name, Pointer param);
	}

	private static final int KIND_INT = 1;
	private static final int KIND_DOUBLE = 2;
	private static final int KIND_STRING = 3;
	private static final int KIND_OBJECT = 4;

	private static final Map<Pointer, WeakReference<NObject>> WRAPPERS = new HashMap<>();
	/** Objects whose native callbacks are registered stay alive while they are. */
	private static final Set<NObject> LISTENED = new HashSet<>();

	static {
		Native.register(NObject.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NObjectTypeOf(rhValue); }
		}, NObject.class, new FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NObject(handle, false); }
		}, NType.class);
	}

	private static native int NObjectTypeOf(HNObjectByReference rhValue);
	private static native int NObjectRef(HNObject handle);
	private static native int NObjectUnref(HNObject handle);
	private static native int NObjectGetOwner(HNObject handle, HNObjectByReference rhValue);
	private static native int NObjectGetPropertyP(HNObject handle, byte[] name, int kind, LongByReference rInt,
			DoubleByReference rDouble, PointerByReference rhString, HNObjectByReference rhObject);
	private static native int NObjectSetPropertyP(HNObject handle, byte[] name, int kind, long intValue, double doubleValue,
			byte[] stringValue, HNObject objectValue);
	private static native int NObjectAddPropertyChanged(HNObject handle, HNCallback callback);
	private static native int NObjectRemovePropertyChanged(HNObject handle, HNCallback callback);

	private HNObject handle;
	private boolean owned;
	private PropertyChangeSupport propertyChangeSupport;
	private PropertyChangedProc propertyChangedProc;
	private HNCallback hPropertyChanged;

	/**
	 * Wraps a handle. With claimHandle the new object owns the reference that it was given;
	 * otherwise the reference is claimed by fromHandle, which hands the object out.
	 */
	protected NObject(HNObject handle, boolean claimHandle) {
		if (handle == null) {
			throw new NullPointerException("handle");
		}
		this.handle = handle;
		if (claimHandle) {
			claim();
		}
	}

	private void claim() {
		owned = true;
		synchronized (WRAPPERS) {
			WRAPPERS.put(handle.getPointer(), new WeakReference<>(this));
		}
	}

	public final HNObject getHandle() {
		if (handle == null) {
			throw new IllegalStateException("The object is disposed");
		}
		return handle;
	}

	public final boolean isDisposed() {
		return handle == null;
	}

	public static HNObject toHandle(NObject object) {
		return object == null ? null : object.getHandle();
	}

	public static void unref(HNObject handle) {
		if (handle != null) {
			NObjectUnref(handle);
		}
	}

	/**
	 * Releases the handles of a native array and frees the array.
	 */
	public static void unrefArray(Pointer array, int count) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			Pointer p = array.getPointer((long) i * Native.POINTER_SIZE);
			if (p != null) {
				NObjectUnref(new HNObject(p));
			}
		}
		NTypes.free(array);
	}

	public static <T extends NObject> T fromHandle(HNObject handle, Class<T> cls) {
		return fromHandle(handle, true, true, cls);
	}

	/**
	 * Gets the wrapper of a handle, or null for a null handle.
	 *
	 * @param handle      The native handle.
	 * @param ownsHandle  Whether the caller's reference passes to the wrapper; otherwise the wrapper
	 *                    takes one of its own.
	 * @param useWrapper  Whether a living wrapper of the same handle is given back.
	 * @param cls         The class that the wrapper must be of.
	 */
	public static <T extends NObject> T fromHandle(HNObject handle, boolean ownsHandle, boolean useWrapper, Class<T> cls) {
		if (handle == null) {
			return null;
		}
		NTypeMap.load(cls);
		if (useWrapper) {
			NObject existing;
			synchronized (WRAPPERS) {
				WeakReference<NObject> ref = WRAPPERS.get(handle.getPointer());
				existing = ref == null ? null : ref.get();
			}
			if (existing != null && !existing.isDisposed() && cls.isInstance(existing)) {
				if (ownsHandle) {
					NObjectUnref(handle);
				}
				return cls.cast(existing);
			}
		}
		NTypeMap.Entry entry = NTypeMap.find(handle);
		if (entry == null || !cls.isAssignableFrom(entry.cls)) {
			throw new IllegalArgumentException("The native object is not " + cls.getName());
		}
		NObject value = entry.fromHandle.fromHandle(handle);
		if (!ownsHandle) {
			NResult.check(NObjectRef(handle));
		}
		value.claim();
		return cls.cast(value);
	}

	public NObject getOwner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NObjectGetOwner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NObject value = fromHandle(hValue, NObject.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private static int kindOf(Class<?> cls) {
		if (cls == Double.class || cls == Float.class) {
			return KIND_DOUBLE;
		} else if (cls == String.class) {
			return KIND_STRING;
		} else if (NObject.class.isAssignableFrom(cls)) {
			return KIND_OBJECT;
		} else if (cls == Integer.class || cls == Long.class || cls == Short.class || cls == Byte.class
				|| cls == Boolean.class || NEnum.class.isAssignableFrom(cls)) {
			return KIND_INT;
		}
		throw new IllegalArgumentException("Unsupported property type " + cls.getName());
	}

	private static byte[] toBytes(String value) {
		return value == null ? null : (value + '\0').getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Gets the value of a named native property as a value of the given class.
	 */
	@SuppressWarnings("unchecked")
	protected final <T> T getProperty(String name, Class<T> cls) {
		int kind = kindOf(cls);
		LongByReference rInt = new LongByReference();
		DoubleByReference rDouble = new DoubleByReference();
		PointerByReference rhString = new PointerByReference();
		HNObjectByReference rhObject = new HNObjectByReference();
		NResult.check(NObjectGetPropertyP(getHandle(), toBytes(name), kind, rInt, rDouble, rhString, rhObject));
		switch (kind) {
		case KIND_DOUBLE:
			return (T) (cls == Float.class ? (Object) (float) rDouble.getValue() : (Object) rDouble.getValue());
		case KIND_STRING:
			HNString hString = rhString.getValue() == null ? null : new HNString(rhString.getValue());
			try {
				return (T) NTypes.toString(hString);
			} finally {
				NTypes.free(hString);
			}
		case KIND_OBJECT:
			HNObject hValue = rhObject.getValue();
			try {
				T value = (T) fromHandle(hValue, (Class<? extends NObject>) cls);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		default:
			long value = rInt.getValue();
			if (cls == Integer.class) {
				return (T) Integer.valueOf((int) value);
			} else if (cls == Long.class) {
				return (T) Long.valueOf(value);
			} else if (cls == Short.class) {
				return (T) Short.valueOf((short) value);
			} else if (cls == Byte.class) {
				return (T) Byte.valueOf((byte) value);
			} else if (cls == Boolean.class) {
				return (T) Boolean.valueOf(value != 0);
			}
			return (T) NTypes.getEnum((int) value, cls);
		}
	}

	/**
	 * Sets the value of a named native property.
	 */
	protected final <T> void setProperty(String name, Class<T> cls, T value) {
		int kind = kindOf(cls);
		long intValue = 0;
		double doubleValue = 0;
		if (value instanceof Number) {
			intValue = ((Number) value).longValue();
			doubleValue = ((Number) value).doubleValue();
		} else if (value instanceof Boolean) {
			intValue = (Boolean) value ? 1 : 0;
		} else if (value instanceof NEnum) {
			intValue = ((NEnum) value).getValue();
		} else if (value == null && kind != KIND_STRING && kind != KIND_OBJECT) {
			throw new NullPointerException("value");
		}
		NResult.check(NObjectSetPropertyP(getHandle(), toBytes(name), kind, intValue, doubleValue,
				kind == KIND_STRING ? toBytes((String) value) : null, kind == KIND_OBJECT ? toHandle((NObject) value) : null));
	}

	public final void addPropertyChangeListener(PropertyChangeListener listener) {
		synchronized (this) {
			if (propertyChangeSupport == null) {
				propertyChangeSupport = new PropertyChangeSupport(this);
			}
			if (propertyChangedProc == null) {
				propertyChangedProc = (hObject, name, param) -> {
					onPropertyChanged(NTypes.toString(name));
					return 0;
				};
				hPropertyChanged = NTypes.createCallback(propertyChangedProc);
				NResult.check(NObjectAddPropertyChanged(getHandle(), hPropertyChanged));
				synchronized (LISTENED) {
					LISTENED.add(this);
				}
			}
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public final void removePropertyChangeListener(PropertyChangeListener listener) {
		synchronized (this) {
			if (propertyChangeSupport == null) {
				return;
			}
			propertyChangeSupport.removePropertyChangeListener(listener);
			if (propertyChangeSupport.getPropertyChangeListeners().length == 0) {
				releasePropertyChanged();
			}
		}
	}

	/**
	 * Takes the native property changed callback off the object, if there is one, and frees it.
	 */
	private void releasePropertyChanged() {
		if (hPropertyChanged == null) {
			return;
		}
		if (handle != null) {
			NResult.check(NObjectRemovePropertyChanged(handle, hPropertyChanged));
		}
		NTypes.free(hPropertyChanged);
		hPropertyChanged = null;
		propertyChangedProc = null;
		synchronized (LISTENED) {
			LISTENED.remove(this);
		}
	}

	/**
	 * Tells the listeners that a native property changed.
	 */
	protected void onPropertyChanged(String propertyName) {
		PropertyChangeSupport support = propertyChangeSupport;
		if (support != null) {
			support.firePropertyChange(new PropertyChangeEvent(this, propertyName, null, null));
		}
	}

	/**
	 * Releases the native reference that this object holds.
	 */
	public void dispose() {
		HNObject h;
		synchronized (this) {
			h = handle;
			if (h == null) {
				return;
			}
			releasePropertyChanged();
			handle = null;
		}
		synchronized (WRAPPERS) {
			WeakReference<NObject> ref = WRAPPERS.get(h.getPointer());
			if (ref != null && ref.get() == this) {
				WRAPPERS.remove(h.getPointer());
			}
		}
		if (owned) {
			NObjectUnref(h);
		}
	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NObject) || handle == null) {
			return false;
		}
		HNObject other = ((NObject) obj).handle;
		return other != null && handle.getPointer().equals(other.getPointer());
	}

	@Override
	public int hashCode() {
		return handle == null ? 0 : handle.getPointer().hashCode();
	}

}
