package com.pelnenor.biometrics.client;

import com.pelnenor.biometrics.client.jna.NClusterAddressData;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructureArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.HNStringByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.NStructureCollection;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * Implements a connection to a biometric cluster.
 *
 * @see NBiometricClient
 */
public final class NClusterBiometricConnection extends NRemoteBiometricConnection {

	/**
	 * Collection of cluster addresses.
	 */
	public static final class AddressCollection extends NStructureCollection<NClusterAddress, NClusterAddressData> {

		/**
		 * Bound to its owner connection, so each native call below runs against that connection's
		 * handle.
		 */
		AddressCollection(NClusterBiometricConnection owner) {
			super(NClusterAddress.class, NClusterAddressData.class, owner);
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// Converting objects into this collection is not supported, and callers reaching this
			// path get UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getNative(HNObject handle, int index, NClusterAddressData value) {
			return NClusterBiometricConnectionGetAddress(handle, index, value);
		}

		@Override
		protected int getAllNative(HNObject handle, NStructureArray<NClusterAddress, NClusterAddressData> values, int valuesLength) {
			// Bulk reads use getAllOutNative instead, since supportsGetAllOut returns true. This
			// caller-sized array form always throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarValues, IntByReference rValueCount) {
			return NClusterBiometricConnectionGetAddresses(handle, rarValues, rValueCount);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NClusterBiometricConnectionGetAddressCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			return NClusterBiometricConnectionGetAddressCapacity(handle, rValue);
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			return NClusterBiometricConnectionSetAddressCapacity(handle, value);
		}

		@Override
		protected int setNative(HNObject handle, int index, NClusterAddressData value) {
			return NClusterBiometricConnectionSetAddress(handle, index, value);
		}

		@Override
		protected int addNative(HNObject handle, NClusterAddressData value) {
			// Appending goes through addWithOutIndexNative, which also reports the new index
			// (supportsAddWithOutIndex returns true). This form always throws.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int addWithOutIndexNative(HNObject handle, NClusterAddressData value, IntByReference rIndex) {
			return NClusterBiometricConnectionAddAddress(handle, value, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, NClusterAddressData value) {
			// Indexed add maps to the native insert call, while setNative maps to replacing the
			// address at an index.
			return NClusterBiometricConnectionInsertAddress(handle, index, value);
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NClusterBiometricConnectionRemoveAddressAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			// Range removal throws; remove by index or clear the whole collection instead.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NClusterBiometricConnectionClearAddresses(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			// Change notifications are not available for this collection, so both subscribing and
			// unsubscribing throw.
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

	}

	static {
		// Binds this class's static native methods to the client library. It runs once at class
		// initialization, before any constructor or static method here can reach native code.
		Native.register(NClusterBiometricConnection.class, NBiometricClient.NATIVE_LIBRARY);
		// Registers the native type lookup and a factory that wraps handles of this type as
		// NClusterBiometricConnection, with NClusterAddress listed alongside it.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NClusterBiometricConnectionTypeOf(rhValue);
			}

		}, NClusterBiometricConnection.class, new NObject.FromHandle() {

			public NObject fromHandle(HNObject handle) {
				// Wraps an existing handle with claimHandle false, whereas the public constructors
				// pass true for handles they have just created.
				return new NClusterBiometricConnection(handle, false);
			}

		}, NClusterAddress.class);
	}

	private static native int NClusterBiometricConnectionTypeOf(HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionCreate(HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionCreateWithAddress(NClusterAddressData address, HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionCreateWithHostN(HNString hHost, int port, int adminPort, HNObjectByReference rhValue);

	private static native int NClusterBiometricConnectionGetAddressCount(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionGetAddress(HNObject handle, int index, NClusterAddressData value);

	private static native int NClusterBiometricConnectionGetAddresses(HNObject handle, PointerByReference rarValues, IntByReference rValueCount);

	private static native int NClusterBiometricConnectionGetAddressCapacity(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionSetAddressCapacity(HNObject handle, int value);

	private static native int NClusterBiometricConnectionSetAddress(HNObject handle, int index, NClusterAddressData value);

	private static native int NClusterBiometricConnectionAddAddress(HNObject handle, NClusterAddressData value, IntByReference rIndex);

	private static native int NClusterBiometricConnectionInsertAddress(HNObject handle, int index, NClusterAddressData value);

	private static native int NClusterBiometricConnectionRemoveAddressAt(HNObject handle, int index);

	private static native int NClusterBiometricConnectionClearAddresses(HNObject handle);

	private static native int NClusterBiometricConnectionGetHost(HNObject handle, HNStringByReference rhValue);

	private static native int NClusterBiometricConnectionSetHostN(HNObject handle, HNString hValue);

	private static native int NClusterBiometricConnectionGetPort(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionSetPort(HNObject handle, int value);

	private static native int NClusterBiometricConnectionGetAdminPort(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionSetAdminPort(HNObject handle, int value);

	private static native int NClusterBiometricConnectionGetRetryCount(HNObject handle, IntByReference rValue);

	private static native int NClusterBiometricConnectionSetRetryCount(HNObject handle, int value);

	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NClusterBiometricConnectionCreate(rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(NClusterAddress address) {
		// Rejected before any address data is allocated.
		if (address == null) {
			throw new NullPointerException("address");
		}
		NClusterAddressData addressData = new NClusterAddressData();
		try {
			addressData.setObject(address);
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NClusterBiometricConnectionCreateWithAddress(addressData, rhValue));
			return rhValue.getValue();
		} finally {
			// Disposed on both the success and failure paths of the native create call.
			addressData.dispose();
		}
	}

	private static HNObject create(String host, int port, int adminPort) {
		// The host wrapper is closed when the block exits, whether the native create returned or
		// threw.
		try (NStringWrapper hHost = new NStringWrapper(host)) {
			HNObjectByReference rhValue = new HNObjectByReference();
			NResult.check(NClusterBiometricConnectionCreateWithHostN(hHost.getHandle(), port, adminPort, rhValue));
			return rhValue.getValue();
		}
	}

	/**
	 * Gets the native type of this class.
	 * @return the native type of this class
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NClusterBiometricConnectionTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// Cleared only after fromHandle succeeds, so the finally block unrefs the handle just
			// when ownership did not pass to the returned NType.
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Field initializers run after the superclass constructor, so the handle is already in place
	 * when the collection is bound to this instance. Every getAddresses call returns this one
	 * object.
	 */
	private final AddressCollection addresses = new AddressCollection(this);

	private NClusterBiometricConnection(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs a new empty NClusterBiometricConnection.
	 */
	public NClusterBiometricConnection() {
		// create() runs before the instance exists, so if the native call fails, NResult.check
		// throws and no object is built.
		this(create(), true);
	}

	/**
	 * Constructs a new NClusterBiometricConnection based on one address.
	 *
	 * @param address one of the servers addresses in cluster.
	 */
	public NClusterBiometricConnection(NClusterAddress address) {
		this(create(address), true);
	}

	/**
	 * Constructs a new NClusterBiometricConnection based on one address.
	 *
	 * @param host DNS or IPv4 address.
	 * @param port client port.
	 * @param adminPort administration port.
	 */
	public NClusterBiometricConnection(String host, int port, int adminPort) {
		this(create(host, port, adminPort), true);
	}

	/**
	 * Gets biometric server's IP address/DNS host name. Used to get biometric
	 * server address.
	 *
	 * @return biometric server's IP address/DNS host name
	 */
	public String getHost() {
		HNStringByReference rhValue = new HNStringByReference();
		NResult.check(NClusterBiometricConnectionGetHost(getHandle(), rhValue));
		// The string handle from native code is freed in finally, even if converting it to a Java
		// String throws.
		try {
			return NTypes.toString(rhValue.getValue());
		} finally {
			NTypes.free(rhValue.getValue());
		}
	}

	/**
	 * Sets biometric server's IP address/DNS host name. Used to set biometric
	 * server address.
	 *
	 * @param value biometric server's IP address/DNS host name
	 */
	public void setHost(String value) {
		try (NStringWrapper hValue = new NStringWrapper(value)) {
			NResult.check(NClusterBiometricConnectionSetHostN(getHandle(), hValue.getHandle()));
		}
	}

	/**
	 * Gets biometric server's port. Used to get biometric server port.
	 *
	 * @return biometric server's port
	 */
	public int getPort() {
		IntByReference rValue = new IntByReference();
		NResult.check(NClusterBiometricConnectionGetPort(getHandle(), rValue));
		// Read only after NResult.check has passed, so a failed call never returns the default
		// zero.
		return rValue.getValue();
	}

	/**
	 * Sets biometric server's port. Used to set biometric server port.
	 *
	 * @param value biometric server's port
	 */
	public void setPort(int value) {
		// No range check is made in Java, and a value the native side rejects surfaces as an
		// exception from NResult.check.
		NResult.check(NClusterBiometricConnectionSetPort(getHandle(), value));
	}

	/**
	 * Gets biometric server's administration port. Used to get administration
	 * port.
	 *
	 * @return biometric server's administration port
	 */
	public int getAdminPort() {
		IntByReference rValue = new IntByReference();
		NResult.check(NClusterBiometricConnectionGetAdminPort(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets biometric server's administration port. Used to set administration
	 * port.
	 *
	 * @param adminPort biometric server's administration port
	 */
	public void setAdminPort(int adminPort) {
		NResult.check(NClusterBiometricConnectionSetAdminPort(getHandle(), adminPort));
	}

	/**
	 * Gets retry count to server in case when NClusterBiometricConnection can
	 * not get data from server at first time.
	 *
	 * @return retries value from server in case when NClusterBiometricConnection
	 * can not get data from server at first time
	 */
	public int getRetryCount() {
		IntByReference rValue = new IntByReference();
		NResult.check(NClusterBiometricConnectionGetRetryCount(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets retry count to server in case when NClusterBiometricConnection can
	 * not get data from server at first time.
	 *
	 * @param value sets retries value in case when NClusterBiometricConnection
	 * can not get data from server at first time.
	 */
	public void setRetryCount(int value) {
		// Passed through as given; negative or zero values are not filtered here.
		NResult.check(NClusterBiometricConnectionSetRetryCount(getHandle(), value));
	}

	/**
	 * Address collection. Used to get all available server addresses.
	 */
	public AddressCollection getAddresses() {
		// Returns the same instance each time, and changes made through it act on this
		// connection's native handle.
		return addresses;
	}

}
