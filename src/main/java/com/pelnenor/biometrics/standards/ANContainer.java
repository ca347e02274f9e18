/*
 * Holds a container code, an external container reference and a comment as public, mutable fields.
 * On first use, the static block binds the native type query through JNA and registers the class
 * with NTypeMap paired with ANContainerData. nativeTypeOf checks the native status and wraps the
 * returned handle as an NType.
 */
package com.pelnenor.biometrics.standards;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.jna.ANContainerData;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;

public final class ANContainer {

	static {
		Native.register(ANContainer.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.addStructure(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference valueRef) {
				return ANContainerTypeOf(valueRef);
			}
		}, ANContainer.class, ANContainerData.class);
	}

	private static native int ANContainerTypeOf(HNObjectByReference valueRef);

	public static NType nativeTypeOf() {
		final HNObjectByReference reference = new HNObjectByReference();
		NResult.check(ANContainerTypeOf(reference));

		HNObject value = reference.getValue();
		try {
			NType result = NObject.fromHandle(value, true, true, NType.class);
			value = null;
			return result;
		} finally {
			NObject.unref(value);
		}
	}

	public ANContainerCode containerCode;
	public String externalContainerReference;
	public String comment;

	public ANContainer() {
		// Defaults to container code OTHER with both strings null.
		this(ANContainerCode.OTHER, null, null);
	}

	/**
	 * Takes the three fields in declaration order and stores them unchecked.
	 */
	public ANContainer(ANContainerCode containerCode, String externalContainerReference, String comment) {
		super();
		this.containerCode = containerCode;
		this.externalContainerReference = externalContainerReference;
		this.comment = comment;
	}

}
