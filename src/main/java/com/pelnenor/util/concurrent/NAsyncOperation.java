package com.pelnenor.util.concurrent;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NEnum;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.concurrent.ExecutionException;

/**
 * A native operation that runs on another thread. Its result is a value of the native kind that
 * the operation reports: none, an int, an enum value of a registered native type, an object, an
 * array of strings or an array of objects of a registered native type.
 */
public final class NAsyncOperation<V> extends NObject {

	static {
		Native.register(NAsyncOperation.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NAsyncOperationTypeOf(rhValue); }
		}, NAsyncOperation.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NAsyncOperation<Object>(handle, false); }
		});
	}

	/**
	 * The native completed callback; it runs on the thread that completes the operation.
	 */
	interface CompletedProc extends Callback {
		int invoke(Pointer hObject, Pointer param);
	}

	private static final int RESULT_NONE = 0;
	private static final int RESULT_INT = 1;
	private static final int RESULT_ENUM = 2;
	private static final int RESULT_OBJECT = 3;
	private static final int RESULT_STRINGS = 4;

	private static native int NAsyncOperationTypeOf(HNObjectByReference rhValue);
	private static native int NAsyncOperationWait(HNObject handle);
	private static native int NAsyncOperationGetError(HNObject handle, HNObjectByReference rhValue);
	private static native int NAsyncOperationGetResultP(HNObject handle, IntByReference rKind, HNObjectByReference rhType,
			LongByReference rValue, PointerByReference rpValue, IntByReference rCount);
	private static native int NAsyncOperationAddCompleted(HNObject handle, HNCallback callback);

	@SuppressWarnings("unchecked")
	public static <V> NAsyncOperation<V> fromHandle(HNObject handle) {
		return fromHandle(handle, NAsyncOperation.class);
	}

	private NAsyncOperation(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Waits until the operation completes and gets its result.
	 *
	 * @throws ExecutionException with the operation's error as its cause when the operation failed.
	 */
	public V get() throws ExecutionException {
		NResult.check(NAsyncOperationWait(getHandle()));
		Throwable error = getError();
		if (error != null) {
			throw new ExecutionException(error);
		}
		return getResult();
	}

	/**
	 * Has the native side call the callback once the operation has completed: at once when it has.
	 */
	void addCompleted(HNCallback callback) {
		NResult.check(NAsyncOperationAddCompleted(getHandle(), callback));
	}

	Throwable getError() {
		HNObjectByReference rhError = new HNObjectByReference();
		NResult.check(NAsyncOperationGetError(getHandle(), rhError));
		try {
			return NError.get(rhError.getValue());
		} finally {
			unref(rhError.getValue());
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	V getResult() {
		IntByReference rKind = new IntByReference();
		HNObjectByReference rhType = new HNObjectByReference();
		LongByReference rValue = new LongByReference();
		PointerByReference rpValue = new PointerByReference();
		IntByReference rCount = new IntByReference();
		NResult.check(NAsyncOperationGetResultP(getHandle(), rKind, rhType, rValue, rpValue, rCount));
		Pointer pValue = rpValue.getValue();
		switch (rKind.getValue()) {
		case RESULT_NONE:
			return null;
		case RESULT_INT:
			return (V) Integer.valueOf((int) rValue.getValue());
		case RESULT_ENUM:
			for (Object e : NTypeMap.getClass(rhType.getValue()).getEnumConstants()) {
				if (((NEnum) e).getValue() == (int) rValue.getValue()) {
					return (V) e;
				}
			}
			throw new IllegalArgumentException("No enum constant for value " + rValue.getValue());
		case RESULT_OBJECT:
			HNObject hValue = pValue == null ? null : new HNObject(pValue);
			try {
				V value = (V) fromHandle(hValue, NObject.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		case RESULT_STRINGS:
			try (StringArray values = new StringArray(pValue, rCount.getValue(), true, true)) {
				return (V) values.getObjectArray();
			}
		default:
			try (NObjectArray values = new NObjectArray(NTypeMap.getClass(rhType.getValue()), pValue, rCount.getValue())) {
				return (V) values.getObjectArray();
			}
		}
	}

}
