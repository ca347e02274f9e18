/*
 * Wraps a native task handle. The static block binds the native methods and registers a factory
 * that wraps handles without claiming them. getStatus asks the native task for its status each
 * time it is called, so nothing is cached on the Java side.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Operations that the engine runs on a subject, made by NBiometricEngine.createTask and run by
 * performTask, with the status of the run.
 */
public final class NBiometricTask extends NObject {

	static {
		Native.register(NBiometricTask.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiometricTaskTypeOf(rhValue); }
		}, NBiometricTask.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NBiometricTask(handle, false); }
		});
	}

	private static native int NBiometricTaskTypeOf(HNObjectByReference rhValue);
	private static native int NBiometricTaskGetStatus(HNObject handle, IntByReference rValue);

	private NBiometricTask(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NBiometricStatus getStatus() {
		IntByReference rValue = new IntByReference();
		// The result code goes through NResult.check before the int is read and mapped through
		// NBiometricStatus.get.
		NResult.check(NBiometricTaskGetStatus(getHandle(), rValue));
		return NBiometricStatus.get(rValue.getValue());
	}

}
