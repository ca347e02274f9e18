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

/**
 * SQLite based embedded database.
 *
 * @see NBiometricClient
 * @see NClusterBiometricConnection
 */
public final class NSQLiteBiometricConnection extends NDatabaseBiometricConnection {

	static {
		// Binds the native methods at class initialization, before any constructor can call
		// create.
		Native.register(NSQLiteBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NSQLiteBiometricConnectionTypeOf(rhValue);
			}

		}, NSQLiteBiometricConnection.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				// Factory for existing handles; claimHandle is false here and true in the public
				// constructors.
				return new NSQLiteBiometricConnection(handle, false);
			}

		});
	}

	private static native int NSQLiteBiometricConnectionTypeOf(HNObjectByReference rhValue);

	private static native int NSQLiteBiometricConnectionCreate(HNObjectByReference rhValue);

	private static native int NSQLiteBiometricConnectionCreateWithFileNameN(HNString hFileName, HNObjectByReference rhValue);

	private static native int NSQLiteBiometricConnectionGetFileName(HNObject handle, HNStringByReference rhValue);

	private static native int NSQLiteBiometricConnectionSetFileNameN(HNObject handle, HNString hValue);

	/**
	 * Creates a connection with no file name given, which setFileName can supply later.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSQLiteBiometricConnectionCreate(rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(String fileName) {
		try (NStringWrapper hFileName = new NStringWrapper(fileName)) {
			HNObjectByReference rhValue = new HNObjectByReference();
			// The file-name wrapper is closed after the native create returns or throws.
			NResult.check(NSQLiteBiometricConnectionCreateWithFileNameN(hFileName.getHandle(), rhValue));
			return rhValue.getValue();
		}
	}

	/**
	 * Gets the native type of this class.
	 * @return the native type of this class
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSQLiteBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Cleared only after fromHandle succeeds, so the finally block releases the handle
			// just when it was not handed to the returned NType.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	private NSQLiteBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs a new empty NSQLiteBiometricConnection.
	 */
	public NSQLiteBiometricConnection() {
		this(create(), true);
	}

	/**
	 * Constructs a new NSQLiteBiometricConnection based on path to database
	 * file.
	 *
	 * @param fileName path to database file.
	 */
	public NSQLiteBiometricConnection(String fileName) {
		this(create(fileName), true);
	}

	/**
	 * Gets SQLite file name. Used to get SQLite database file name.
	 *
	 * @return SQLite file name
	 */
	public String getFileName() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NSQLiteBiometricConnectionGetFileName(getHandle(), rhValue));
		// The native string is freed in finally, even if converting it to a Java String throws.
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Sets SQLite file name. Used to set SQLite database file name.
	 *
	 * @param fileName SQLite file name
	 */
	public void setFileName(String fileName) {
		try (NStringWrapper hValue = new NStringWrapper(fileName)) {
			NResult.check(NSQLiteBiometricConnectionSetFileNameN(getHandle(), hValue.getHandle()));
		}
	}

}
