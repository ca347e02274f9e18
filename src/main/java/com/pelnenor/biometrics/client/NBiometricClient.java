/*
 * Wraps a native biometric client object so Java code can set which biometric types and operations
 * it handles, attach capture devices, database and remote connections, and run blocking or
 * asynchronous captures. A static initializer loads the devices library first, binds this class's
 * native methods, and registers a factory so native handles of this type come back as
 * NBiometricClient objects. Every getter that returns an object follows one pattern: fill an
 * out-reference, pass the status code to NResult.check, wrap the handle, and release it in a
 * finally block if wrapping failed. Remote connections are exposed through one nested collection
 * whose hooks forward to the client's native connection functions.
 */
package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.NBiographicDataSchema;
import com.pelnenor.biometrics.NBiometric;
import com.pelnenor.biometrics.NBiometricConnection;
import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.biometrics.NBiometricOperation;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NSubject;
import com.pelnenor.devices.NCamera;
import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.devices.NDevices;
import com.pelnenor.devices.NFScanner;
import com.pelnenor.devices.NIrisScanner;
import com.pelnenor.devices.NMicrophone;
import com.pelnenor.devices.NSignatureScanner;
import com.pelnenor.event.ChangeListener;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NativeLibraryEx;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NObjectCollection;
import com.pelnenor.util.concurrent.CompletionHandler;
import com.pelnenor.util.concurrent.NAsyncOperation;
import com.pelnenor.util.concurrent.NCompletionHandler;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

/**
 * Biometric engine that can also capture biometrics and subjects from devices and use remote and
 * database connections.
 *
 * @see NBiometricEngine
 */
public final class NBiometricClient extends NBiometricEngine {

	/**
	 * The native library of this class.
	 */
	public static final NativeLibrary NATIVE_LIBRARY;

	/**
	 * The name of the native library of this class.
	 */
	public static final String DLL_NAME = "NBiometricClient";

	static {
		// Any failure while loading or registering is rethrown as ExceptionInInitializerError, so
		// the class fails to initialize and later uses of it fail at the JVM level rather than
		// meeting a half-set-up class.
		try {
			// Make sure devices are loaded first
			NDevices.NATIVE_LIBRARY.getClass();

			// The library is looked up by DLL_NAME with the shared API options, and only after the
			// devices library has been touched by the line above.
			NATIVE_LIBRARY = NativeLibraryEx.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			// JNA direct mapping binds every private static native method declared in this class
			// to a symbol of the same name in NATIVE_LIBRARY, so each method name must match the
			// exported function name.
			Native.register(NBiometricClient.class, NATIVE_LIBRARY);

			// Registers a type query and a handle factory for this class with NTypeMap, together
			// with the two further classes passed as trailing arguments.
			NTypeMap.add(new NCore.NativeTypeOf() {

				public int typeOf(HNObjectByReference rhValue) {
					return NBiometricClientTypeOf(rhValue);
				}
			}, NBiometricClient.class, new FromHandle() {

				public NObject fromHandle(HNObject handle) {
					// Objects built from existing native handles through the type map pass false
					// for claimHandle, while the public constructor passes true.
					return new NBiometricClient(handle, false);
				}
			}, NBiometricConnection.class, NDeviceManager.class);
		} catch (Throwable throwable) {
			throw new ExceptionInInitializerError(throwable);
		}
	}

	/**
	 * Both queries write a handle into the out-reference and return an int status code that
	 * callers hand to NResult.check.
	 */
	private static native int NBiometricClientModuleOf(HNObjectByReference rhValue);
	private static native int NBiometricClientTypeOf(HNObjectByReference rhValue);

	/**
	 * Fills the out-reference with the handle of a newly created native client.
	 */
	private static native int NBiometricClientCreate(HNObjectByReference rhValue);

	/**
	 * Used only by the public constructor; the status is checked before the handle is read, so a
	 * failed create never reaches the superclass constructor.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientCreate(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Returns the native module object for this class, wrapped with NObject.fromHandle.
	 */
	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientModuleOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NModule value = NObject.fromHandle(hValue, true, true, NModule.class);
			// Clearing the local after a successful wrap stops the finally block from releasing a
			// handle that the returned object now holds; if fromHandle throws, the handle is still
			// non-null and gets released.
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Same out-reference, check, wrap and release-on-failure sequence as nativeModuleOf, but for
	 * the native type object.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Collection view of the client's remote connections; it keeps no elements of its own and
	 * answers each operation by calling the matching native function.
	 */
	public static final class RemoteConnectionCollection extends NObjectCollection<NRemoteBiometricConnection> {

		// ===========================================================
		// Package private constructors
		// ===========================================================

		RemoteConnectionCollection(NBiometricClient owner) {
			// The owner is this client, whose handle addToCluster uses directly.
			super(NRemoteBiometricConnection.class, owner);
		}

		// ===========================================================
		// Protected and private methods
		// ===========================================================

		@Override
		protected int clearNative(HNObject handle) {
			// Removes every remote connection on the native side.
			return NBiometricClientClearRemoteConnections(handle);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			// Reads one connection by index into an out-reference for the base collection to wrap.
			return NBiometricClientGetRemoteConnection(handle, index, rhValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NBiometricClientGetRemoteConnectionCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NBiometricClientSetRemoteConnectionCapacity(handle, value);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NBiometricClientGetRemoteConnectionCount(handle, rValue);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NBiometricClientRemoveRemoteConnectionAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Range removal, the copy-into-array read, removal that reports the index, change
			// notifications and the object transform all throw UnsupportedOperationException in
			// this collection.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NRemoteBiometricConnection> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			// Bulk read in which the native side fills a pointer to an array of handles and the
			// element count.
			return NBiometricClientGetRemoteConnections(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			// Replaces the connection at an index.
			return NBiometricClientSetRemoteConnection(handle, index, hValue);
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			// Appends a connection and reports the index it was placed at through rIndex.
			return NBiometricClientAddRemoteConnection(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			// Inserts at a given index, as opposed to the append above.
			return NBiometricClientInsertRemoteConnection(handle, index, hValue);
		}

		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsGetAllOut() {
			// Reports that the out-array bulk read above is available.
			return true;
		}

		// ===========================================================
		// Public methods
		// ===========================================================

		public NClusterBiometricConnection addToCluster(String host, int port, int adminPort) {
			// Creates a new remote connection that joins a cluster at the given host, port and
			// admin port, and returns it as a cluster connection.
			try (NStringWrapper hHost = new NStringWrapper(host)) {
				HNObjectByReference rhValue = new HNObjectByReference();
				// Uses the owning client's handle because this method lives on the nested
				// collection, not on the client.
				NResult.check(NBiometricClientAddRemoteConnectionToClusterN(owner.getHandle(), hHost.getHandle(), port, adminPort, rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					NClusterBiometricConnection value = NObject.fromHandle(hValue, true, true, NClusterBiometricConnection.class);
					// The host wrapper is closed by try-with-resources only after the native call
					// has returned and the result has been wrapped.
					hValue = null;
					return value;
				} finally {
					NObject.unref(hValue);
				}
			}
		}

	}

	// ===========================================================
	// Private native static methods
	// ===========================================================

	private static native int NBiometricClientGetRemoteConnectionCount(HNObject handle, IntByReference rValue);
	/**
	 * Remote connection list functions, used only by RemoteConnectionCollection and addToCluster.
	 */
	private static native int NBiometricClientGetRemoteConnection(HNObject handle, int index, HNObjectByReference rhValue);
	private static native int NBiometricClientGetRemoteConnections(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);
	private static native int NBiometricClientGetRemoteConnectionCapacity(HNObject handle, IntByReference rValue);
	private static native int NBiometricClientSetRemoteConnectionCapacity(HNObject handle, int value);
	private static native int NBiometricClientSetRemoteConnection(HNObject handle, int index, HNObject hValue);
	private static native int NBiometricClientAddRemoteConnection(HNObject handle, HNObject hValue, IntByReference rIndex);
	private static native int NBiometricClientAddRemoteConnectionToClusterN(HNObject handle, HNString hHost, int port, int adminPort, HNObjectByReference rhValue);
	private static native int NBiometricClientInsertRemoteConnection(HNObject handle, int index, HNObject hValue);
	private static native int NBiometricClientRemoveRemoteConnectionAt(HNObject handle, int index);
	private static native int NBiometricClientClearRemoteConnections(HNObject handle);

	/**
	 * Property functions for biometric types, device manager use, local operations, the database
	 * connection, capture devices and the current subject and biometric.
	 */
	private static native int NBiometricClientGetBiometricTypes(HNObject handle, IntByReference rValue);
	private static native int NBiometricClientSetBiometricTypes(HNObject handle, int value);
	private static native int NBiometricClientGetUseDeviceManager(HNObject handle, BooleanByReference rValue);
	private static native int NBiometricClientSetUseDeviceManager(HNObject handle, boolean value);
	private static native int NBiometricClientGetLocalOperations(HNObject handle, IntByReference rValue);
	private static native int NBiometricClientSetLocalOperations(HNObject handle, int value);
	private static native int NBiometricClientGetDatabaseConnection(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetDatabaseConnection(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetDeviceManager(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientGetFaceCaptureDevice(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetFaceCaptureDevice(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetFingerScanner(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetFingerScanner(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetIrisScanner(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetIrisScanner(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetPalmScanner(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetPalmScanner(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetVoiceCaptureDevice(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetVoiceCaptureDevice(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetSignatureScanner(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientSetSignatureScanner(HNObject handle, HNObject hValue);
	private static native int NBiometricClientGetCurrentBiometric(HNObject handle, HNObjectByReference rhValue);
	private static native int NBiometricClientGetCurrentSubject(HNObject handle, HNObjectByReference rhValue);

	/**
	 * Database connection setters that take string arguments and also return the created
	 * connection through rhValue.
	 */
	private static native int NBiometricClientSetDatabaseConnectionToSQLiteN(HNObject handle, HNString hFileName, HNObjectByReference rhValue);
	private static native int NBiometricClientSetDatabaseConnectionToOdbcN(HNObject handle, HNString hConnectionString, HNString hTableName, HNObjectByReference rhValue);

	/**
	 * Blocking variants write a status int into rResult; async variants write the handle of an
	 * asynchronous operation into rhValue.
	 */
	private static native int NBiometricClientCaptureBiometric(HNObject handle, HNObject hBiometric, IntByReference rResult);
	private static native int NBiometricClientCaptureBiometricAsync(HNObject handle, HNObject hBiometric, HNObjectByReference rhValue);
	private static native int NBiometricClientCapture(HNObject handle, HNObject hSubject, IntByReference rResult);
	private static native int NBiometricClientCaptureAsync(HNObject handle, HNObject hSubject, HNObjectByReference rhValue);

	/**
	 * Control calls that take only the client handle.
	 */
	private static native int NBiometricClientCancel(HNObject handle);
	private static native int NBiometricClientForceStart(HNObject handle);
	private static native int NBiometricClientForce(HNObject handle);
	private static native int NBiometricClientRepeat(HNObject handle);
	private static native int NBiometricClientSkip(HNObject handle);

	/**
	 * Register and unregister callbacks for biometric and subject completion events.
	 */
	private static native int NBiometricClientAddCurrentBiometricCompleted(HNObject handle, HNCallback hCallback);
	private static native int NBiometricClientRemoveCurrentBiometricCompleted(HNObject handle, HNCallback hCallback);
	private static native int NBiometricClientAddCurrentSubjectCompleted(HNObject handle, HNCallback hCallback);
	private static native int NBiometricClientRemoveCurrentSubjectCompleted(HNObject handle, HNCallback hCallback);

	// ===========================================================
	// Private fields
	// ===========================================================

	private final RemoteConnectionCollection remoteConnections;

	// ===========================================================
	// Private constructors
	// ===========================================================

	private NBiometricClient(HNObject handle, boolean claimHandle) {
		// The superclass takes the handle first, so getHandle is usable by the time the collection
		// is built on the next line.
		super(handle, claimHandle);
		// Built after super so the collection's owner already has its handle.
		remoteConnections = new RemoteConnectionCollection(this);
	}

	// ===========================================================
	// Public constructors
	// ===========================================================

	/**
	 * Constructs a new NBiometricClient object.
	 */
	public NBiometricClient() {
		// Creates the native object and builds the wrapper with claimHandle set to true.
		this(create(), true);
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public EnumSet<NBiometricType> getBiometricTypes() {
		// The native side returns the types as one int, which NBiometricType.getSet turns back
		// into an EnumSet.
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricClientGetBiometricTypes(getHandle(), rValue));
		return NBiometricType.getSet(rValue.getValue());
	}

	public void setBiometricTypes(EnumSet<NBiometricType> value) {
		// A null set is rejected before any native call; an empty set is allowed and is encoded by
		// NTypes.getValue like any other set.
		if (value == null)
			throw new NullPointerException();

		// The EnumSet is packed into one int by NTypes.getValue, the reverse of the conversion in
		// the getter.
		NResult.check(NBiometricClientSetBiometricTypes(getHandle(), NTypes.getValue(value)));
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Gets whether the {@link #getDeviceManager()} is used by this {@code NBiometricClient}.
	 * 
	 * @return {@code true} if {@link #getDeviceManager()} is used by this {@code NBiometricClient};
	 *         {@code false} otherwise.
	 */
	public boolean isUseDeviceManager() {
		// Native booleans are read through a BooleanByReference out-parameter.
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NBiometricClientGetUseDeviceManager(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets whether the {@link #getDeviceManager()} is used by this {@code NBiometricClient}.
	 * 
	 * @param value set to {@code true} if {@link #getDeviceManager()} is used by this
	 *        {@code NBiometricClient}, {@code false} otherwise.
	 */
	public void setUseDeviceManager(boolean value) {
		NResult.check(NBiometricClientSetUseDeviceManager(getHandle(), value));
	}

	/**
	 * Same int-to-EnumSet conversion as getBiometricTypes, here for the operations set.
	 */
	public EnumSet<NBiometricOperation> getLocalOperations() {
		IntByReference rValue = new IntByReference();
		NResult.check(NBiometricClientGetLocalOperations(getHandle(), rValue));
		return NBiometricOperation.getSet(rValue.getValue());
	}

	public void setLocalOperations(EnumSet<NBiometricOperation> value) {
		// Rejects null before packing; callers who want no operations pass an empty set.
		if (value == null)
			throw new NullPointerException();

		NResult.check(NBiometricClientSetLocalOperations(getHandle(), NTypes.getValue(value)));
	}

	// ---------------------------------------------------------------------------------------------

	public NDatabaseBiometricConnection getDatabaseConnection() {
		// Returns the current database connection using the shared wrap-and-release pattern.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetDatabaseConnection(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NDatabaseBiometricConnection value = fromHandle(hValue, true, true, NDatabaseBiometricConnection.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setDatabaseConnection(NDatabaseBiometricConnection value) {
		// The connection is passed by its handle via toHandle; this call only assigns a connection
		// object, unlike the SQLite and ODBC methods, which create one from strings.
		NResult.check(NBiometricClientSetDatabaseConnection(getHandle(), toHandle(value)));
	}

	/**
	 * The device manager is read-only here; there is no matching setter, and isUseDeviceManager
	 * and setUseDeviceManager control whether it is used.
	 */
	public NDeviceManager getDeviceManager() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetDeviceManager(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NDeviceManager value = fromHandle(hValue, true, true, NDeviceManager.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Face capture uses an NCamera; the getter and setter below pair with each device kind in the
	 * same way.
	 */
	public NCamera getFaceCaptureDevice() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetFaceCaptureDevice(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NCamera value = fromHandle(hValue, true, true, NCamera.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Each device setter passes the device handle from toHandle straight to the native setter.
	 */
	public void setFaceCaptureDevice(NCamera value) {
		NResult.check(NBiometricClientSetFaceCaptureDevice(getHandle(), toHandle(value)));
	}

	/**
	 * Returns the finger scanner, wrapped as NFScanner.
	 */
	public NFScanner getFingerScanner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetFingerScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFScanner value = fromHandle(hValue, true, true, NFScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setFingerScanner(NFScanner value) {
		NResult.check(NBiometricClientSetFingerScanner(getHandle(), toHandle(value)));
	}

	/**
	 * Returns the iris scanner, wrapped as NIrisScanner.
	 */
	public NIrisScanner getIrisScanner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetIrisScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NIrisScanner value = fromHandle(hValue, true, true, NIrisScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setIrisScanner(NIrisScanner value) {
		NResult.check(NBiometricClientSetIrisScanner(getHandle(), toHandle(value)));
	}

	/**
	 * The palm scanner uses the same NFScanner type as the finger scanner, so this getter returns
	 * NFScanner as well.
	 */
	public NFScanner getPalmScanner() {
		// Calls a separate native getter from the finger scanner one, so the two slots can hold
		// different devices even though both are NFScanner.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetPalmScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NFScanner value = fromHandle(hValue, true, true, NFScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setPalmScanner(NFScanner value) {
		NResult.check(NBiometricClientSetPalmScanner(getHandle(), toHandle(value)));
	}

	/**
	 * Voice capture uses an NMicrophone device.
	 */
	public NMicrophone getVoiceCaptureDevice() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetVoiceCaptureDevice(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NMicrophone value = fromHandle(hValue, true, true, NMicrophone.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setVoiceCaptureDevice(NMicrophone value) {
		NResult.check(NBiometricClientSetVoiceCaptureDevice(getHandle(), toHandle(value)));
	}

	/**
	 * Returns the signature scanner, wrapped as NSignatureScanner.
	 */
	public NSignatureScanner getSignatureScanner() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetSignatureScanner(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSignatureScanner value = fromHandle(hValue, true, true, NSignatureScanner.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setSignatureScanner(NSignatureScanner value) {
		NResult.check(NBiometricClientSetSignatureScanner(getHandle(), toHandle(value)));
	}

	// ---------------------------------------------------------------------------------------------

	public NSubject getCurrentSubject() {
		// Reads the subject the client is currently working on, using the same wrap-and-release
		// pattern as the other getters.
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetCurrentSubject(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NSubject value = fromHandle(hValue, true, true, NSubject.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * Reads the biometric the client is currently working on.
	 */
	public NBiometric getCurrentBiometric() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientGetCurrentBiometric(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NBiometric value = fromHandle(hValue, true, true, NBiometric.class);
			hValue = null;
			return value;
		} finally {
			NObject.unref(hValue);
		}
	}

	/**
	 * This value has no dedicated native function; it is read through the generic named-property
	 * access inherited from the engine.
	 */
	public int getCurrentBiometricCompletedTimeout() {
		// Unboxing assumes getProperty yields a non-null Integer. The property name
		// must match the native name exactly.
		return getProperty("CurrentBiometricCompletedTimeout", Integer.class);
	}

	public void setCurrentBiometricCompletedTimeout(int value) {
		// Writes through the same key string as the getter, so both must change together.
		setProperty("CurrentBiometricCompletedTimeout", value);
	}

	// ---------------------------------------------------------------------------------------------

	public NBiographicDataSchema getCustomDataSchema() {
		// The custom data schema is also a named property rather than a native call of its own.
		return getProperty("CustomDataSchema", NBiographicDataSchema.class);
	}

	public void setCustomDataSchema(NBiographicDataSchema value) {
		setProperty("CustomDataSchema", value);
	}

	// ---------------------------------------------------------------------------------------------

	public RemoteConnectionCollection getRemoteConnections() {
		// Returns the same collection instance on every call.
		return remoteConnections;
	}

	// ---------------------------------------------------------------------------------------------

	public void setFingersCheckForDuplicatesWhenCapturing(boolean value) {
		// The key carries a "Fingers." prefix; the getter below uses the identical string.
		setProperty("Fingers.CheckForDuplicatesWhenCapturing", value);
	}

	public boolean isFingersCheckForDuplicatesWhenCapturing() {
		// The returned Boolean is unboxed to a primitive on return.
		return getProperty("Fingers.CheckForDuplicatesWhenCapturing", Boolean.class);
	}

	// ---------------------------------------------------------------------------------------------

	public NSQLiteBiometricConnection setDatabaseConnectionToSQLite(String fileName) {
		// Sets the client's database connection from a file name and returns the created
		// connection; the file name wrapper is closed when the try block exits, after wrapping.
		try (NStringWrapper hFileName = new NStringWrapper(fileName)) {
			HNObjectByReference rhValue = new HNObjectByReference();
			// One native call both installs the connection on the client and returns its handle.
			NResult.check(NBiometricClientSetDatabaseConnectionToSQLiteN(getHandle(), hFileName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NSQLiteBiometricConnection value = fromHandle(hValue, true, true, NSQLiteBiometricConnection.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}
	}

	public NOdbcBiometricConnection setDatabaseConnectionToOdbc(String connectionString, String tableName) {
		// Two string wrappers are opened; try-with-resources closes them in reverse order, table
		// name first, then connection string.
		try (NStringWrapper hConnectionString = new NStringWrapper(connectionString); NStringWrapper hTableName = new NStringWrapper(tableName)) {
			HNObjectByReference rhValue = new HNObjectByReference();
			// Same install-and-return native pattern as the SQLite method, with a connection
			// string and a table name.
			NResult.check(NBiometricClientSetDatabaseConnectionToOdbcN(getHandle(), hConnectionString.getHandle(), hTableName.getHandle(), rhValue));
			HNObject hValue = rhValue.getValue();
			try {
				NOdbcBiometricConnection value = fromHandle(hValue, true, true, NOdbcBiometricConnection.class);
				hValue = null;
				return value;
			} finally {
				unref(hValue);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------

	public NBiometricStatus capture(NBiometric biometric) {
		// Blocking capture of a single biometric; a null argument throws NullPointerException with
		// the message "biometric" before any native call.
		if (biometric == null)
			throw new NullPointerException("biometric");

		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricClientCaptureBiometric(getHandle(), biometric.getHandle(), rResult));
		// The native status int is mapped to an NBiometricStatus value.
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Captures the specified {@link NBiometric}. This method is <b>non-blocking</b>.
	 * 
	 * @param biometric the {@link NBiometric}.
	 * @return the asynchronous operation whose result is the capture status.
	 */
	public NAsyncOperation<NBiometricStatus> captureAsync(NBiometric biometric) {
		if (biometric == null)
			throw new NullPointerException("biometric");

		HNObjectByReference rhValue = new HNObjectByReference();
		// Uses the same native async entry point as the handler-based capture overload below; this
		// one returns the operation to the caller.
		NResult.check(NBiometricClientCaptureBiometricAsync(getHandle(), biometric.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// The operation object takes the handle, so the local is cleared and not released in
			// finally.
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Captures the specified {@link NBiometric}. This method is <b>non-blocking</b>.
	 *
	 * @param biometric the {@link NBiometric}.
	 * @param attachment the object to be attached to the operation.
	 * @param handler the completion handler.
	 */
	public final <A> void capture(final NBiometric biometric, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		// Reports the result only through the handler and returns nothing to the caller.
		if (biometric == null)
			throw new NullPointerException("biometric");

		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBiometricClientCaptureBiometricAsync(getHandle(), biometric.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Hands the async operation handle, attachment and handler to NCompletionHandler; if
			// this throws, the handle is still set and is released in finally.
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Captures the {@link NBiometric biometrics} that are attached to the given {@link NSubject}.
	 *
	 * @param subject a {@link NSubject}.
	 * @return the capture status.
	 */
	public NBiometricStatus capture(NSubject subject) {
		if (subject == null)
			throw new NullPointerException("subject");

		IntByReference rResult = new IntByReference();
		// Blocking capture of all biometrics attached to the subject, with the status mapped as in
		// the single-biometric overload.
		NResult.check(NBiometricClientCapture(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Captures the {@link NBiometric biometrics} that are attached to the given {@link NSubject}.
	 * This method is <b>non-blocking</b>.
	 *
	 * @param subject the {@link NSubject}.
	 * @return the asynchronous operation whose result is the capture status.
	 */
	public NAsyncOperation<NBiometricStatus> captureAsync(NSubject subject) {
		if (subject == null)
			throw new NullPointerException("subject");

		HNObjectByReference rhValue = new HNObjectByReference();
		// Subject-level async capture; it returns the operation, while the overload below
		// registers a handler instead.
		NResult.check(NBiometricClientCaptureAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NAsyncOperation<NBiometricStatus> value = NAsyncOperation.fromHandle(hValue);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Captures the {@link NBiometric biometrics} that are attached to the given {@link NSubject}.
	 * This method is <b>non-blocking</b>.
	 *
	 * @param subject the {@link NSubject}.
	 * @param attachment the object to be attached to the operation.
	 * @param handler the completion handler.
	 */
	public final <A> void capture(final NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null)
			throw new NullPointerException("subject");

		HNObjectByReference rhValue = new HNObjectByReference();
		// Same native call as captureAsync(NSubject), followed by handler registration.
		NResult.check(NBiometricClientCaptureAsync(getHandle(), subject.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Clearing the local after registering stops finally from releasing the operation
			// handle.
			NCompletionHandler.register(hValue, attachment, handler);
			hValue = null;
		} finally {
			unref(hValue);
		}
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Cancels any task execution.
	 */
	public void cancel() {
		// Forwards to the native cancel function with the client handle.
		NResult.check(NBiometricClientCancel(getHandle()));
	}

	public void forceStart() {
		// Like cancel, each of the four control methods below forwards to one native function with
		// only the client handle and checks its status.
		NResult.check(NBiometricClientForceStart(getHandle()));
	}

	public void force() {
		NResult.check(NBiometricClientForce(getHandle()));
	}

	public void repeat() {
		NResult.check(NBiometricClientRepeat(getHandle()));
	}

	public void skip() {
		NResult.check(NBiometricClientSkip(getHandle()));
	}

	/**
	 * Adds a listener that will be invoked when a biometric capture is completed, i.e. a biometric
	 * is captured.
	 *
	 * @param listener the listener
	 */
	public void addCurrentBiometricCompletedListener(ChangeListener listener) {
		// Builds a native callback from the inherited stateChangedCallback, this client and the
		// listener, then registers it for biometric completion events.
		HNCallback hCurrentBiometricCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientAddCurrentBiometricCompleted(getHandle(), hCurrentBiometricCompletedCallback));
		} finally {
			// The Java-side callback is freed as soon as the native call returns, whether
			// registration succeeded or not.
			NTypes.free(hCurrentBiometricCompletedCallback);
		}
	}

	/**
	 * Removes a biometric capture completed listener that was previously added.
	 *
	 * @param listener the listener to remove.
	 * @see #addCurrentBiometricCompletedListener(ChangeListener)
	 */
	public void removeCurrentBiometricCompletedListener(ChangeListener listener) {
		// No callback is kept from the add call; removal builds a new one from the same
		// stateChangedCallback, client and listener and passes it to the native remove function.
		HNCallback hCurrentBiometricCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientRemoveCurrentBiometricCompleted(getHandle(), hCurrentBiometricCompletedCallback));
		} finally {
			NTypes.free(hCurrentBiometricCompletedCallback);
		}
	}

	/**
	 * Adds a listener that will be invoked when a subject capture is completed.
	 * 
	 * @param listener the listener
	 */
	public void addCurrentSubjectCompletedListener(ChangeListener listener) {
		// Uses the same callback routine as the biometric listener but registers it for subject
		// completion events.
		HNCallback hCurrentSubjectCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientAddCurrentSubjectCompleted(getHandle(), hCurrentSubjectCompletedCallback));
		} finally {
			NTypes.free(hCurrentSubjectCompletedCallback);
		}
	}

	/**
	 * Removes a subject capture completed listener that was previously added.
	 *
	 * @param listener the listener to remove.
	 */
	public void removeCurrentSubjectCompletedListener(ChangeListener listener) {
		// Rebuilds the callback from the same three inputs, as in the biometric remove method, and
		// frees it after the native call.
		HNCallback hCurrentSubjectCompletedCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NBiometricClientRemoveCurrentSubjectCompleted(getHandle(), hCurrentSubjectCompletedCallback));
		} finally {
			NTypes.free(hCurrentSubjectCompletedCallback);
		}
	}
}
