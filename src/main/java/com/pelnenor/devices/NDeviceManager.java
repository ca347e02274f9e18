/*
 * Java binding over a native device-manager library, using JNA direct mapping. An instance wraps a
 * native handle; each method passes that handle to a static native function, checks the returned
 * status with NResult.check, and wraps any returned handle as a Java object. Static methods reach
 * plugin-level services without an instance: the plugin manager, and each plugin's connect support
 * and connect parameters. Loading the class binds the natives, registers the type in NTypeMap and
 * adds each NDMModuleV1Impl subclass as a plugin. The nested DeviceCollection gives a read-only
 * view of the manager's devices, backed by native count, index, bulk and by-id lookups and by
 * change-callback registration.
 */
package com.pelnenor.devices;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.plugins.NPlugin;
import com.pelnenor.plugins.NPluginManager;
import com.pelnenor.plugins.NPluginModule;
import com.pelnenor.util.NObjectReadOnlyCollection;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.lang.reflect.Method;
import java.util.EnumSet;

public final class NDeviceManager extends NObject {

	/**
	 * Read-only view of the owning manager's devices; the overrides below forward each primitive
	 * operation to a native call with the handle they are given.
	 */
	public static final class DeviceCollection extends NObjectReadOnlyCollection<NDevice> {

		protected DeviceCollection(NDeviceManager owner) {
			super(NDevice.class, owner);
		}

		/**
		 * Pairs with getAllOutNative, which returns a natively allocated handle array plus its
		 * count; getAllNative, the caller-buffer form, throws instead.
		 */
		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		/**
		 * Pairs with add/removeCollectionChangedNative, which register or drop a native callback
		 * for changes to the device list.
		 */
		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		/**
		 * Maps an NDeviceManager to its device collection, which is the same instance held in its
		 * devices field.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {

			public ObjectToCollection() {
			}

			public Object transform(NObject target) {
				return ((NDeviceManager) target).getDevices();
			}
		}

		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			// The transform keeps no state, so a fresh instance per call behaves the same as a
			// shared one.
			return new ObjectToCollection();
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NDeviceManagerGetDevice(handle, index, rhValue);
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NDeviceManagerGetDeviceCount(handle, rValue);
		}

		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NDevice> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NDeviceManagerGetDevices(handle, rarhValues, rValueCount);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NDeviceManagerAddDevicesCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NDeviceManagerRemoveDevicesCollectionChanged(hObject, hCallback);
		}

		public int indexOf(String id) {
			// Resolves the id to a device handle natively, then searches this collection for that
			// handle. The handle is only needed for the search, so it is released in finally
			// whether the search returns or throws.
			HNObjectByReference rhValue = new HNObjectByReference();
			// Converts the id to a native string handle, which try-with-resources closes after the
			// lookup.
			try (NStringWrapper hId = new NStringWrapper(id)) {
				NResult.check(NDeviceManagerGetDeviceByIdN(owner.getHandle(), hId.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					return indexOf(hValue);
				} finally {
					NObject.unref(hValue);
				}
			}
		}

		public NDevice get(String id) {
			HNObjectByReference rhValue = new HNObjectByReference();
			try (NStringWrapper hId = new NStringWrapper(id)) {
				NResult.check(NDeviceManagerGetDeviceByIdN(owner.getHandle(), hId.getHandle(), rhValue));
				HNObject hValue = rhValue.getValue();
				try {
					// fromHandle takes over the reference, and hValue is then cleared, so the
					// finally block releases the handle only when wrapping throws; on success the
					// caller's NDevice owns it.
					NDevice value = NObject.fromHandle(hValue, true, true, NDevice.class);
					hValue = null;
					return value;
				} finally {
					NObject.unref(hValue);
				}
			}
		}

		public boolean contains(String id) {
			// indexOf signals an id that is not in the collection with -1.
			return indexOf(id) != -1;
		}
	}

	static {
		// Binds every native method declared in this class to the library named by
		// NDevices.NATIVE_LIBRARY; it runs first so that the calls below can use those methods.
		Native.register(NDeviceManager.class, NDevices.NATIVE_LIBRARY);
		// Registers the native type query, a factory that wraps an existing handle with
		// claimHandle false, and the related classes NDevice, NPluginManager and NBiometricEngine.
		NTypeMap.add(new NCore.NativeTypeOf() {

			public int typeOf(HNObjectByReference rhValue) {
				return NDeviceManagerTypeOf(rhValue);
			}
		}, NDeviceManager.class, new FromHandle() {
			public NObject fromHandle(HNObject handle) {
				return new NDeviceManager(handle, false);
			}
		}, NDevice.class, NPluginManager.class, NBiometricEngine.class);
		// For each subclass of NDMModuleV1Impl, calls its static no-argument moduleOf by
		// reflection and adds the result to the plugin manager's plugin list. An exception from
		// one module is caught and dropped, so that module is skipped and the rest are still
		// added; the outer catch keeps a failed discovery from stopping class initialization.
		try {
			for (Class<? extends NDMModuleV1Impl> jModule : NCore.getSubTypesOf(NDMModuleV1Impl.class)) {
				try {
					Method moduleOf = jModule.getDeclaredMethod("moduleOf");
					NDeviceManager.getPluginManager().getPlugins().add((NPluginModule) (moduleOf.invoke(null)), null);
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Each native returns a status code for NResult.check and passes results back through its
	 * by-reference arguments.
	 */
	private static native int NDeviceManagerDeviceCallbackTypeOf(HNObjectByReference rhValue);
	private static native int NDeviceManagerTypeOf(HNObjectByReference rhValue);

	private static native int NDeviceManagerGetPluginManager(HNObjectByReference rhValue);

	private static native int NDeviceManagerIsConnectToDeviceSupported(HNObject handle, BooleanByReference rValue);
	private static native int NDeviceManagerGetConnectToDeviceParameters(HNObject handle, PointerByReference rarhParameters, IntByReference rParameterCount);

	private static native int NDeviceManagerCreateEx(HNObjectByReference rhValue);

	private static native int NDeviceManagerInitialize(HNObject handle);

	private static native int NDeviceManagerConnectToDevice(HNObject handle, HNObject hPlugin, HNObject hParameters, HNObjectByReference rhDevice);
	private static native int NDeviceManagerConnectToDeviceWithStringN(HNObject handle, HNString hPlugin, HNString hParameters, HNObjectByReference rhDevice);
	private static native int NDeviceManagerDisconnectFromDevice(HNObject handle, HNObject hDevice);

	private static native int NDeviceManagerIsInitialized(HNObject handle, BooleanByReference rValue);

	private static native int NDeviceManagerGetDeviceTypes(HNObject handle, IntByReference rValue);
	private static native int NDeviceManagerSetDeviceTypes(HNObject handle, int value);

	private static native int NDeviceManagerGetAutoPlug(HNObject handle, BooleanByReference rValue);
	private static native int NDeviceManagerSetAutoPlug(HNObject handle, boolean value);

	private static native int NDeviceManagerGetBiometricEngine(HNObject handle, HNObjectByReference rhValue);
	private static native int NDeviceManagerSetBiometricEngine(HNObject handle, HNObject hValue);

	private static native int NDeviceManagerGetDeviceCount(HNObject handle, IntByReference rValue);
	private static native int NDeviceManagerGetDevice(HNObject handle, int index, HNObjectByReference rhValue);

	private static native int NDeviceManagerGetDevices(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NDeviceManagerGetDeviceByIdN(HNObject handle, HNString hId, HNObjectByReference rhValue);

	private static native int NDeviceManagerAddDevicesCollectionChanged(HNObject hObject, HNCallback hCallback);
	private static native int NDeviceManagerRemoveDevicesCollectionChanged(HNObject hObject, HNCallback hCallback);

	/**
	 * Returns the native type object for this class, with the same hand-over of the handle
	 * reference as get(String).
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerTypeOf(rhValue));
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
	 * The same as nativeTypeOf, but for the device callback type.
	 */
	public static NType nDeviceManagerDeviceCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerDeviceCallbackTypeOf(rhValue));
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
	 * Passes claimHandle through to NObject: the public constructor passes true for the handle it
	 * creates, and the type-map factory passes false.
	 */
	private NDeviceManager(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NDeviceManager() {
		this(create(), true);
	}

	/**
	 * Creates a new native manager and returns its raw handle, which the public constructor then
	 * claims.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerCreateEx(rhValue));
		return rhValue.getValue();
	}

	/**
	 * Needs no manager instance, which lets the static initializer call it while the class is
	 * still loading.
	 */
	public static NPluginManager getPluginManager() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerGetPluginManager(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NPluginManager value = fromHandle(hValue, true, true, NPluginManager.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Queries the plugin directly rather than a manager instance; a null plugin is rejected before
	 * any native call.
	 */
	public static boolean isConnectToDeviceSupported(NPlugin plugin) {
		if (plugin == null) throw new NullPointerException("plugin");
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerIsConnectToDeviceSupported(plugin.getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Returns the descriptors of the parameters that connecting through this plugin accepts.
	 */
	public static NParameterDescriptor[] getConnectToDeviceParameters(NPlugin plugin) {
		if (plugin == null) throw new NullPointerException("plugin");
		PointerByReference rarhParameters = new PointerByReference(); // NParameterDescriptor array
		IntByReference rParameterCount = new IntByReference();
		NResult.check(NDeviceManagerGetConnectToDeviceParameters(plugin.getHandle(), rarhParameters, rParameterCount));
		Pointer arhParameters = rarhParameters.getValue();
		int parameterCount = rParameterCount.getValue();
		try {
			// Once NObjectArray wraps the native array, the local pointer and count are cleared,
			// so unrefArray in finally frees the array only if wrapping throws.
			NObjectArray<NParameterDescriptor> parameterArray = new NObjectArray<NParameterDescriptor>(NParameterDescriptor.class, arhParameters, parameterCount);
			arhParameters = null;
			parameterCount = 0;
			return parameterArray.getObjectArray();
		} finally {
			unrefArray(arhParameters, parameterCount);
		}
	}

	public void initialize() {
		// isInitialized reports the state this call sets up.
		NResult.check(NDeviceManagerInitialize(getHandle()));
	}

	/**
	 * Connects a device through the given plugin with the given property bag; the new device
	 * handle passes to the returned NDevice using the same cleanup pattern as get(String).
	 */
	public NDevice connectToDevice(NPlugin plugin, NPropertyBag parameters) {
		if (plugin == null) throw new NullPointerException("plugin");
		if (parameters == null) throw new NullPointerException("parameters");
		HNObjectByReference rhDevice = new HNObjectByReference();
		NResult.check(NDeviceManagerConnectToDevice(getHandle(), plugin.getHandle(), parameters.getHandle(), rhDevice));
		HNObject hDevice = rhDevice.getValue();
		try {
			NDevice device = fromHandle(hDevice, true, true, NDevice.class);
			hDevice = null;
			return device;
		} finally {
			unref(hDevice);
		}
	}

	public NDevice connectToDevice(String plugin, String parameters) {
		// String overload: the plugin name and the parameters become native strings that are
		// closed once the call returns, after the device handle has been wrapped.
		try (NStringWrapper hPlugin = new NStringWrapper(plugin); NStringWrapper hParameters = new NStringWrapper(parameters);) {
			HNObjectByReference rhDevice = new HNObjectByReference();
			NResult.check(NDeviceManagerConnectToDeviceWithStringN(getHandle(), hPlugin.getHandle(), hParameters.getHandle(), rhDevice));
			HNObject hDevice = rhDevice.getValue();
			try {
				NDevice device = fromHandle(hDevice, true, true, NDevice.class);
				hDevice = null;
				return device;
			} finally {
				unref(hDevice);
			}
		}
	}

	public void disconnectFromDevice(NDevice device) {
		if (device == null) throw new NullPointerException("device");
		// Passes the device's handle so the native manager can drop that device.
		NResult.check(NDeviceManagerDisconnectFromDevice(getHandle(), device.getHandle()));
	}

	public boolean isInitialized() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerIsInitialized(getHandle(), rValue));
		return rValue.getValue();
	}

	public EnumSet<NDeviceType> getDeviceTypes() {
		IntByReference rValue = new IntByReference();
		NResult.check(NDeviceManagerGetDeviceTypes(getHandle(), rValue));
		// Converts the native bit-flag integer into an EnumSet of device types.
		return NDeviceType.getSet(rValue.getValue());
	}

	public void setDeviceTypes(EnumSet<NDeviceType> value) {
		// A null set is rejected before NTypes.getValue packs the set into the flag integer.
		if (value == null) throw new NullPointerException();
		NResult.check(NDeviceManagerSetDeviceTypes(getHandle(), NTypes.getValue(value)));
	}

	public boolean isAutoPlug() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NDeviceManagerGetAutoPlug(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setAutoPlug(boolean value) {
		NResult.check(NDeviceManagerSetAutoPlug(getHandle(), value));
	}

	public NBiometricEngine getBiometricEngine() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NDeviceManagerGetBiometricEngine(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			// Wraps the engine handle that the native getter returns, handing the reference over
			// as in get(String).
			NBiometricEngine value = fromHandle(hValue, true, true, NBiometricEngine.class);
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	public void setBiometricEngine(NBiometricEngine value) {
		// toHandle converts the engine object to the native handle that the setter expects.
		NResult.check(NDeviceManagerSetBiometricEngine(getHandle(), toHandle(value)));
	}

	/**
	 * Created once per manager with this manager as owner; field initializers run after the super
	 * constructor, so the owner's handle is already set.
	 */
	private final DeviceCollection devices = new DeviceCollection(this);

	public DeviceCollection getDevices() {
		// Returns the same collection instance on every call.
		return devices;
	}
}
