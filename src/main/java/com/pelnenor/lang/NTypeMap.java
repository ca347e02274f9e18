package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps native types to the Java classes that wrap them. Each class registers itself when it loads,
 * naming the classes whose objects it may hand out; those load when a native type is not yet
 * known.
 */
public final class NTypeMap {

	static {
		Native.register(NTypeMap.class, NCore.NATIVE_LIBRARY);
	}

	private static native int NObjectGetType(HNObject handle, HNObjectByReference rhValue);
	private static native int NTypeGetBaseType(HNObject handle, HNObjectByReference rhValue);

	static final class Entry {
		final Class<?> cls;
		final NObject.FromHandle fromHandle;

		Entry(Class<?> cls, NObject.FromHandle fromHandle) {
			this.cls = cls;
			this.fromHandle = fromHandle;
		}
	}

	private static final Map<Pointer, Entry> BY_TYPE = new HashMap<>();
	private static final List<Class<?>> PENDING = new ArrayList<>();

	private NTypeMap() {
	}

	public static synchronized void add(NCore.NativeTypeOf typeOf, Class<? extends NObject> cls, NObject.FromHandle fromHandle, Class<?>... uses) {
		BY_TYPE.put(typeOf(typeOf), new Entry(cls, fromHandle));
		for (Class<?> c : uses) {
			PENDING.add(c);
		}
	}

	public static synchronized void addEnum(NCore.NativeTypeOf typeOf, Class<? extends NEnum> cls) {
		BY_TYPE.put(typeOf(typeOf), new Entry(cls, null));
	}

	private static Pointer typeOf(NCore.NativeTypeOf typeOf) {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(typeOf.typeOf(rhType));
		HNObject hType = rhType.getValue();
		NObject.unref(hType);
		return hType.getPointer();
	}

	static void load(Class<?> cls) {
		try {
			Class.forName(cls.getName(), true, cls.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Loads the classes that registered classes named, until none is left.
	 */
	private static boolean loadPending() {
		List<Class<?>> pending;
		synchronized (NTypeMap.class) {
			if (PENDING.isEmpty()) {
				return false;
			}
			pending = new ArrayList<>(PENDING);
			PENDING.clear();
		}
		for (Class<?> c : pending) {
			load(c);
		}
		return true;
	}

	private static synchronized Entry get(Pointer type) {
		return BY_TYPE.get(type);
	}

	/**
	 * Gets the Java class (an NObject class or an enum) registered for a native type, or null.
	 */
	public static Class<?> getClass(HNObject hType) {
		Entry entry = get(hType.getPointer());
		while (entry == null && loadPending()) {
			entry = get(hType.getPointer());
		}
		return entry == null ? null : entry.cls;
	}

	/**
	 * Gets the registration of the most derived Java class that the object's native type has.
	 */
	static Entry find(HNObject handle) {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NObjectGetType(handle, rhType));
		HNObject hType = rhType.getValue();
		NObject.unref(hType);
		while (hType != null) {
			Entry entry = get(hType.getPointer());
			while (entry == null && loadPending()) {
				entry = get(hType.getPointer());
			}
			if (entry != null && entry.fromHandle != null) {
				return entry;
			}
			NResult.check(NTypeGetBaseType(hType, rhType));
			hType = rhType.getValue();
			NObject.unref(hType);
		}
		return null;
	}

}
