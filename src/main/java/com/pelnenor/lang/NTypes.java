package com.pelnenor.lang;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNString;
import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversions between Java values and native ones: strings, enums, flag sets, durations and
 * callbacks.
 */
public final class NTypes {

	static {
		Native.register(NTypes.class, NCore.NATIVE_LIBRARY);
	}

	/**
	 * Maps an object that a native callback names to the Java object that reports the event.
	 */
	public interface TargetTransform {
		Object transform(NObject target);
	}

	/** Native durations count 100-nanosecond ticks; -1 is an infinite one in both forms. */
	private static final long TICKS_PER_MILLISECOND = 10000;

	private static native int NStringCreate(byte[] value, PointerByReference rhValue);
	private static native int NStringFree(HNString hValue);
	private static native int NFree(Pointer pointer);
	private static native int NCallbackCreate(Callback proc, Pointer param, PointerByReference rhValue);
	private static native int NCallbackFree(HNCallback hCallback);

	private NTypes() {
	}

	public static String toString(HNString value) {
		return value == null ? null : value.getPointer().getString(0, StandardCharsets.UTF_8.name());
	}

	public static String toString(Pointer value) {
		return value == null ? null : value.getString(0, StandardCharsets.UTF_8.name());
	}

	public static HNString toHNString(String value) {
		if (value == null) {
			return null;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		byte[] text = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, text, 0, bytes.length);
		PointerByReference rhValue = new PointerByReference();
		NResult.check(NStringCreate(text, rhValue));
		return new HNString(rhValue.getValue());
	}

	public static void free(HNString value) {
		if (value != null) {
			NStringFree(value);
		}
	}

	public static void free(Pointer pointer) {
		if (pointer != null) {
			NFree(pointer);
		}
	}

	/**
	 * Frees a native array of strings and the strings in it.
	 */
	public static void freeStringArray(Pointer array, int count) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			Pointer p = array.getPointer((long) i * Native.POINTER_SIZE);
			if (p != null) {
				NStringFree(new HNString(p));
			}
		}
		NFree(array);
	}

	public static HNCallback createCallback(Callback proc) {
		PointerByReference rhValue = new PointerByReference();
		NResult.check(NCallbackCreate(proc, null, rhValue));
		return new HNCallback(rhValue.getValue());
	}

	public static void free(HNCallback callback) {
		if (callback != null) {
			NCallbackFree(callback);
		}
	}

	public static <E extends Enum<E> & NEnum> Map<Integer, E> getEnumMap(Class<E> cls) {
		Map<Integer, E> map = new HashMap<>();
		for (E e : cls.getEnumConstants()) {
			map.put(e.getValue(), e);
		}
		return map;
	}

	public static <E extends Enum<E> & NEnum> E getEnum(int value, Map<Integer, E> map) {
		E e = map.get(value);
		if (e == null) {
			throw new IllegalArgumentException("No enum constant for value " + value);
		}
		return e;
	}

	/**
	 * Gets the constant of an NEnum class that stands for a native value.
	 */
	static Object getEnum(int value, Class<?> cls) {
		for (Object e : cls.getEnumConstants()) {
			if (((NEnum) e).getValue() == value) {
				return e;
			}
		}
		throw new IllegalArgumentException("No " + cls.getSimpleName() + " constant for value " + value);
	}

	/**
	 * Folds a set of flags into one native value.
	 */
	public static <E extends Enum<E> & NEnum> int getValue(EnumSet<E> value) {
		int result = 0;
		for (E e : value) {
			result |= e.getValue();
		}
		return result;
	}

	/**
	 * Splits a native flag value into the flags of an enum that it holds.
	 */
	public static <E extends Enum<E> & NEnum> EnumSet<E> getSet(int value, Class<E> cls) {
		EnumSet<E> set = EnumSet.noneOf(cls);
		for (E e : cls.getEnumConstants()) {
			if (e.getValue() != 0 && (value & e.getValue()) == e.getValue()) {
				set.add(e);
			}
		}
		return set;
	}

	/**
	 * Converts a native duration to milliseconds.
	 */
	public static long toDuration(long value) {
		return value == -1 ? -1 : value / TICKS_PER_MILLISECOND;
	}

	/**
	 * Converts milliseconds to a native duration.
	 */
	public static long toNativeDuration(long value) {
		return value == -1 ? -1 : value * TICKS_PER_MILLISECOND;
	}

}
