/*
 * Wraps a native connection object that stores an address, a username and a password as native
 * strings, bound to the client library through JNA direct mapping. The static block binds the
 * native functions and registers the class so native handles can be wrapped as instances. The
 * public constructor creates the native object and owns its handle. Each accessor calls one native
 * function on getHandle() and passes the result code to NResult.check, converting strings through
 * NStringWrapper going in and NTypes coming out.
 */
package com.pelnenor.biometrics.client;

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
import com.sun.jna.Native;

public final class NMMAbisConnection extends NRemoteBiometricConnection {

	static {
		// Binds every static native method here to the client library; it has to run before any of
		// them is called, so it sits first in the static initializer.
		Native.register(NMMAbisConnection.class, NBiometricClient.NATIVE_LIBRARY);
		// Registers type lookup and a handle factory that wraps with claimHandle false. No related
		// types are listed.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NMMAbisConnectionTypeOf(rhValue);
			}

		}, NMMAbisConnection.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				return new NMMAbisConnection(handle, false);
			}

		});
	}

	private static native int NMMAbisConnectionTypeOf(HNObjectByReference rhValue);

	private static native int NMMAbisConnectionCreateN(HNString hAddress, HNString hUsername, HNString hPassword, HNObjectByReference rhValue);

	private static native int NMMAbisConnectionGetAddress(HNObject handle, HNStringByReference rhValue);

	private static native int NMMAbisConnectionSetAddressN(HNObject handle, HNString hValue);

	private static native int NMMAbisConnectionGetUsername(HNObject handle, HNStringByReference rhValue);

	private static native int NMMAbisConnectionSetUsernameN(HNObject handle, HNString hValue);

	private static native int NMMAbisConnectionGetPassword(HNObject handle, HNStringByReference rhValue);

	private static native int NMMAbisConnectionSetPasswordN(HNObject handle, HNString hValue);

	private static HNObject create(String address, String username, String password) {
		// Try-with-resources closes all three string wrappers once the create call returns or
		// throws, so they only need to live for that call.
		try (NStringWrapper hAddress = new NStringWrapper(address); NStringWrapper hUsername = new NStringWrapper(username); NStringWrapper hPassword = new NStringWrapper(password)) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NMMAbisConnectionCreateN(hAddress.getHandle(), hUsername.getHandle(), hPassword.getHandle(), rhValue));
			// The public constructor passes this raw handle on with claimHandle true, so the new
			// instance takes ownership of it.
			return rhValue.getValue();
		}
	}

	/**
	 * Gets the native type of this class.
	 * @return the native type of this class
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMMAbisConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Clearing hValue once fromHandle succeeds turns the unref in finally into a no-op; if
			// fromHandle throws, the handle is still released.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * claimHandle is true for a handle created by the public constructor and false when the
	 * registered factory wraps an existing handle.
	 */
	private NMMAbisConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NMMAbisConnection(String address, String username, String password) {
		this(create(address, username, password), true);
	}

	public String getAddress() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMMAbisConnectionGetAddress(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			// Frees the native string in finally, so it is released even if conversion to a Java
			// String throws.
			NTypes.free(rhValue.getValue());
		}
	}

	public void setAddress(String value) {
		try (NStringWrapper hValue = new NStringWrapper(value)) {
			NResult.check(NMMAbisConnectionSetAddressN(getHandle(), hValue.getHandle()));
		}
	}

	public String getUsername() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMMAbisConnectionGetUsername(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	public void setUsername(String value) {
		try (NStringWrapper hValue = new NStringWrapper(value)) {
			NResult.check(NMMAbisConnectionSetUsernameN(getHandle(), hValue.getHandle()));
		}
	}

	public String getPassword() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NMMAbisConnectionGetPassword(getHandle(), rhValue));
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * The wrapper is closed as soon as the native setter returns, as in the other setters.
	 */
	public void setPassword(String value) {
		try (NStringWrapper hValue = new NStringWrapper(value)) {
			NResult.check(NMMAbisConnectionSetPasswordN(getHandle(), hValue.getHandle()));
		}
	}

}
