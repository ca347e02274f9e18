package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

/**
 * A person or other subject, with the biometrics that identify it.
 */
public final class NSubject extends NObject {

	static {
		Native.register(NSubject.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NSubjectTypeOf(rhValue); }
		}, NSubject.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) { return new NSubject(handle, false); }
		});
	}

	private static native int NSubjectTypeOf(HNObjectByReference rhValue);
	private static native int NSubjectCreate(HNObjectByReference rhValue);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSubjectCreate(rhValue));
		return rhValue.getValue();
	}

	NSubject(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NSubject() {
		this(create(), true);
	}

}
