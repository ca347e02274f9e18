/*
 * Wraps a native biometric connection whose only property of its own is a name, read and written
 * through native calls. The static block binds the native functions and registers the class and
 * its handle factory with NTypeMap. getOwner narrows the inherited owner to NBiometricEngine.
 */
package com.pelnenor.biometrics;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NExpandableObject;
import com.sun.jna.Native;

public class NBiometricConnection extends NExpandableObject {

	static {
		Native.register(NBiometricConnection.class, NBiometrics.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) { return NBiometricConnectionTypeOf(rhValue); }
		}, NBiometricConnection.class, new NObject.FromHandle() {

			// Wraps an existing handle with claimHandle false, the same way the protected
			// constructor is reached by subclasses.
			public NObject fromHandle(HNObject handle) { return new NBiometricConnection(handle, false); }
		}, new Class<?>[] {NBiometricEngine.class});
	}

	private static native int NBiometricConnectionTypeOf(HNObjectByReference rhValue);
	private static native int NBiometricConnectionGetName(HNObject handle, HNStringByReference rhValue);
	private static native int NBiometricConnectionSetNameN(HNObject handle, HNString value);

	/**
	 * Gets {@link NType} of this class.
	 *
	 * @return {@link NType} of this class.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	protected NBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	@Override
	public final NBiometricEngine getOwner() {
		// The cast throws ClassCastException if the owner is not an NBiometricEngine.
		return (NBiometricEngine) super.getOwner();
	}

	public final String getName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NBiometricConnectionGetName(getHandle(), rhValue));
		try {
			// The native string is converted to a Java string first; the finally block frees it
			// even if the conversion throws.
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public final void setName(String value) {
		// The wrapper keeps the native string alive only for the call and is then closed.
		try (NStringWrapper hValue = new NStringWrapper(value)) {
			NResult.check(NBiometricConnectionSetNameN(getHandle(), hValue.getHandle()));
		}
	}

}
