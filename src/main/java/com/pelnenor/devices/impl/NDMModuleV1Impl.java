/*
 * Connects a native device-manager host to Java device objects through version 1 of the plugin
 * interface. The host gets the supported version range and a callback structure from
 * getInterfaceVersions. plugNative then stores the host interface, the plugin handle and an empty
 * device list before handing control to the subclass's plugInternal, and unplugNative reverses
 * this. updateDeviceList compares the tracked list with what the subclass reports and tells the
 * host about lost, removed and added devices. Most host callbacks default to empty, null or false
 * results or throw UnsupportedOperationException, so subclasses override only what their device
 * types support.
 */
package com.pelnenor.devices.impl;

import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.biometrics.NAAttributes;
import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NEAttributes;
import com.pelnenor.biometrics.NEPosition;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.biometrics.NSignature;
import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.NDevices;
import com.pelnenor.devices.beans.NDevicePropertyDescriptor;
import com.pelnenor.devices.impl.jna.NDMHostInterfaceV1Data;
import com.pelnenor.devices.impl.jna.NDMInterfaceV1Data;
import com.pelnenor.images.NImage;
import com.pelnenor.jna.NMemory;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.plugins.impl.NPluginModuleImpl;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.pelnenor.util.NVersion;
import com.pelnenor.util.NVersionRange;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.awt.geom.Rectangle2D;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public abstract class NDMModuleV1Impl extends NPluginModuleImpl implements NDMInterfaceV1 {
	private static final String INTERFACE_TYPE = "NDeviceManager";
	/**
	 * Evaluated once during class initialization; if the native module lookup throws, the class
	 * fails to initialize.
	 */
	private static final String COMPONENT_COMPANY = NDevices.nativeModuleOf().getCompany();
	/**
	 * For example, a company value "C" gives "C Devices", which getComponentName then extends.
	 */
	private static final String PLUGIN_COMPONENT_MANAGER = COMPONENT_COMPANY + " Devices";
	/**
	 * Native handle of this plugin, passed with every addDevice, loseDevice, removeDevice and
	 * devicePropertyChanged call to the host; null before plugNative and after unplugNative.
	 */
	private Pointer pPlugin;
	/**
	 * Set in getInterfaceVersions rather than in plugNative, and not cleared by unplugNative.
	 */
	private NDMInterfaceV1Data moduleInterface;
	private NDMHostInterfaceV1Data hostInterface;
	/**
	 * Null outside a plug/unplug cycle, so updateDeviceList, addDevice and removeDevice throw
	 * NullPointerException if called then.
	 */
	private List<NDMDevice> devices;

	/**
	 * Host-supplied version that gates every host call: major must be 1, and some calls also need
	 * a minimum minor.
	 */
	private NVersion interfaceVersion;

	protected NDMModuleV1Impl() {
	}

	/**
	 * Returns the live tracked list, so changes made through it bypass the host notifications in
	 * addDevice and removeDevice.
	 */
	protected List<NDMDevice> getDevices() {
		return devices;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Keeps the native interface structures reachable until finalization
		moduleInterface.getClass();
		hostInterface.getClass();
	}

	/**
	 * All fields are set before plugInternal runs, so the subclass may already call addDevice or
	 * isDriverLoaded from inside it; each plug starts with a fresh empty list.
	 */
	protected final synchronized void plugNative(String directory, short interfaceVersion, Pointer pHostInterface, Pointer pPlugin) {
		this.interfaceVersion = new NVersion(interfaceVersion);
		this.hostInterface = new NDMHostInterfaceV1Data(pHostInterface);
		this.pPlugin = pPlugin;
		this.devices = new ArrayList<>();
		plugInternal(directory);
	}

	/**
	 * Devices are only freed here, with no loseDevice or removeDevice notice to the host, and the
	 * fields are cleared before unplugInternal, so host calls made from unplugInternal would fail
	 * on the null version.
	 */
	protected final synchronized void unplugNative() {
		for (NDMDevice device : devices) {
			free(device);
		}
		interfaceVersion = null;
		this.devices = null;
		this.hostInterface = null;
		this.pPlugin = null;
		unplugInternal();
	}

	protected String getInterfaceType() {
		return INTERFACE_TYPE;
	}

	/**
	 * Builds two pointer-sized slots: the first holds the int value of the 1.0–1.4 version range,
	 * the second points at a new callback structure. Each call replaces moduleInterface, and the
	 * two event-support flags are read at this moment.
	 */
	protected Pointer getInterfaceVersions() {
		NMemory value = new NMemory(Native.POINTER_SIZE * 2);
		// The upper bound 1.4 matches the minor checks below: property-change notices need 1.3 and
		// device-presence queries need 1.4.
		NVersionRange version = new NVersionRange(new NVersion(1, 0), new NVersion(1, 4));
		value.setInt(0, version.getValue());
		moduleInterface = new NDMInterfaceV1Data(this, isDevicesEventsSupported(), isDeviceEventsSupported());
		value.setPointer(Native.POINTER_SIZE, moduleInterface.getPointer());
		return value;
	}

	protected String getComponentName() {
		// For example, category "Cameras" with company "C" gives "C Devices Cameras Modules".
		return String.format("%s %s Modules", PLUGIN_COMPONENT_MANAGER, getPluginComponentCategory());
	}

	protected String getComponentCompany() {
		return COMPONENT_COMPANY;
	}

	/**
	 * Both flags default to false and are baked into the callback structure when
	 * getInterfaceVersions runs.
	 */
	protected boolean isDevicesEventsSupported() {
		return false;
	}

	protected boolean isDeviceEventsSupported() {
		return false;
	}

	/**
	 * Asks the host whether a driver of this name is loaded; the native string is released by
	 * try-with-resources after the call, and the result code is checked before the out value is
	 * read.
	 */
	protected boolean isDriverLoaded(String name) {
		if (interfaceVersion.getMajor() == 1) {
			try (NStringWrapper hName = new NStringWrapper(name)) {
				BooleanByReference rValue = new BooleanByReference();
				NResult.check(hostInterface.isDriverLoaded.invoke(hName.getHandle(), rValue));
				return rValue.getValue();
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * The device joins the tracked list before the host is told, so it stays tracked even if the
	 * result check throws; duplicates are not rejected here.
	 */
	protected void addDevice(NDMDevice device) {
		if (interfaceVersion.getMajor() == 1) {
			devices.add(device);
			NResult.check(hostInterface.addDevice.invoke(device.getHandle(), pPlugin, null));
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Only notifies the host; the device stays in the tracked list until removeDevice.
	 */
	protected void loseDevice(NDMDevice device) {
		if (interfaceVersion.getMajor() == 1) {
			NResult.check(hostInterface.loseDevice.invoke(device.getHandle(), pPlugin, null));
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Removes the first equal entry from the tracked list, then notifies the host.
	 */
	protected void removeDevice(NDMDevice device) {
		if (interfaceVersion.getMajor() == 1) {
			devices.remove(device);
			NResult.check(hostInterface.removeDevice.invoke(device.getHandle(), pPlugin, null));
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * On hosts older than 1.3 this returns silently without notifying anyone.
	 */
	protected void devicePropertyChanged(NDMDevice device, String propertyName) {
		if (interfaceVersion.getMajor() == 1) {
			if (interfaceVersion.getMinor() >= 3) {
				try (NStringWrapper hPropertyName = new NStringWrapper(propertyName)) {
					NResult.check(hostInterface.devicePropertyChanged.invoke(device.getHandle(), pPlugin, hPropertyName.getHandle(), null));
				}
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * On hosts 1.0 to 1.3 the query is not available, so the device is assumed present and true is
	 * returned without calling the host.
	 */
	protected boolean isDevicePresent(String cls, String make, String models) {
		if (interfaceVersion.getMajor() == 1) {
			if (interfaceVersion.getMinor() >= 4) {
				try (NStringWrapper hCls = new NStringWrapper(cls);
						NStringWrapper hMake = new NStringWrapper(make);
						NStringWrapper hModels = new NStringWrapper(models)) {
					BooleanByReference rValue = new BooleanByReference();
					NResult.check(hostInterface.isDevicePresent.invoke(hCls.getHandle(), hMake.getHandle(), hModels.getHandle(), rValue));
					return rValue.getValue();
				}
			}
			return true;
		} else {
			throw new UnsupportedOperationException();
		}
	}

	protected abstract void plugInternal(String directory);

	protected abstract void unplugInternal();

	protected abstract void free(NDMDevice device);

	protected abstract String getPluginComponentCategory();

	@Override
	public abstract EnumSet<NDeviceType> getSupportedDeviceTypes();

	protected abstract List<NDMDevice> updateDeviceListInternal();

	/**
	 * Example: tracked [A, B] and available [B, C] makes A lost, removed and freed, leaves B
	 * untouched and adds C. Matching uses equals, so a new instance equal to a tracked one is
	 * ignored.
	 */
	@Override
	public final synchronized void updateDeviceList() {
		List<NDMDevice> availableDevices = updateDeviceListInternal();
		// Removals are collected first because removeDevice modifies the list being iterated,
		// which would otherwise throw ConcurrentModificationException.
		List<NDMDevice> devicesToRemove = new ArrayList<>();
		for (NDMDevice device : devices) {
			if (!availableDevices.contains(device)) {
				devicesToRemove.add(device);
			}
		}
		for (NDMDevice device : devicesToRemove) {
			// Order matters: the host hears about the loss, then the removal, and only then is the
			// device freed while its handle is no longer in use.
			loseDevice(device);
			removeDevice(device);
			free(device);
		}
		for (NDMDevice device : availableDevices) {
			if (!devices.contains(device)) {
				addDevice(device);
			}
		}
	}

	@Override
	public boolean canUse(Pointer pOtherPlugin) {
		return true;
	}

	@Override
	public void deviceAdded(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	@Override
	public void deviceLost(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	@Override
	public void deviceRemoved(Pointer pDevice, Pointer pPlugin, Pointer pParam) {
	}

	/**
	 * The empty default also drives the fingerprint defaults below, which then report non-palm
	 * values.
	 */
	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		return EnumSet.noneOf(NDeviceType.class);
	}

	@Override
	public AbstractMap.SimpleEntry<Pointer, Pointer> getDeviceParent(Pointer pDevice) {
		// Null means the device reports no parent.
		return null;
	}

	@Override
	public abstract String getDeviceId(Pointer pDevice);

	@Override
	public abstract String getDeviceDisplayName(Pointer pDevice);

	@Override
	public String getDeviceMake(Pointer pDevice) {
		return null;
	}

	@Override
	public String getDeviceModel(Pointer pDevice) {
		return null;
	}

	@Override
	public String getDeviceSerialNumber(Pointer pDevice) {
		return null;
	}

	@Override
	public void startCaptureDeviceCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged captureDeviceIsCapturingChanged, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NImage getCameraFrame(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stopCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pDevice) {
		return null;
	}

	@Override
	public int getBiometricDeviceVendorId(Pointer pDevice) {
		return 0;
	}

	@Override
	public int getBiometricDeviceProductId(Pointer pDevice) {
		return 0;
	}

	@Override
	public boolean isBiometricDeviceSpoofDetectionSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public boolean getBiometricDeviceSpoofDetection(Pointer pDevice) {
		return false;
	}

	@Override
	public void setBiometricDeviceSpoofDetection(Pointer pDevice, boolean value, Pointer pParam) {
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pDevice) {
		return new NFImpressionType[] { getDeviceType(pDevice).contains(NDeviceType.PALM_SCANNER) ? NFImpressionType.LIVE_SCAN_PALM : NFImpressionType.LIVE_SCAN_PLAIN };
	}

	@Override
	public NFPosition[] getFScannerSupportedPositions(Pointer pDevice) {
		return new NFPosition[] { getDeviceType(pDevice).contains(NDeviceType.PALM_SCANNER) ? NFPosition.UNKNOWN_PALM : NFPosition.UNKNOWN };
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position, NFPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NFAttributes[] objects, NImage[] images, int imagesLength, FScannerPreview preview, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NEPosition[] getIrisScannerSupportedPositions(Pointer pDevice) {
		return null;
	}

	@Override
	public NBiometricStatus captureIrisScanner(Pointer pDevice, NObject captureInfo, NEPosition position, NEPosition[] arMissingPositions, boolean automatic, int timeoutMilliseconds, NEAttributes[] objects, NImage[] images, int imagesLength, IntByReference pImageCount, IrisScannerPreview preview, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NMediaType getCaptureDeviceMediaType(Pointer pDevice) {
		return null;
	}

	@Override
	public NMediaFormat[] getCaptureDeviceFormats(Pointer pDevice) {
		return null;
	}

	@Override
	public NMediaFormat getCaptureDeviceCurrentFormat(Pointer pDevice) {
		return null;
	}

	@Override
	public void setCaptureDeviceCurrentFormat(Pointer pDevice, NMediaFormat format, Pointer pParam) {
	}

	@Override
	public NSoundBuffer getMicrophoneSoundSample(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startBiometricDeviceSequence(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public void endBiometricDeviceSequence(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public boolean isConnectToDeviceSupported() {
		return false;
	}

	@Override
	public NParameterDescriptor[] getConnectToDeviceParameters() {
		return null;
	}

	@Override
	public NDMDevice connectToDevice(NPropertyBag parameters, Pointer pParam) throws Exception {
		return null;
	}

	@Override
	public void disconnectFromDevice(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public NDevicePropertyDescriptor[] getDeviceProperties(Pointer pDevice) {
		return null;
	}

	@Override
	public void devicePropertyChanged(Pointer pDevice, Pointer pPlugin, String propertyName, Pointer pParam) {
	}

	@Override
	public boolean isCameraFocusSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public boolean isCameraFocusRegionSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public Rectangle2D.Float getCameraFocusRegion(Pointer pDevice) {
		return null;
	}

	@Override
	public void setCameraFocusRegion(Pointer pDevice, Rectangle2D.Float value, Pointer pParam) {
	}

	@Override
	public void resetCameraFocus(Pointer pDevice, Pointer pParam) {
	}

	@Override
	public NCameraStatus focusCamera(Pointer pDevice, Pointer pParam) {
		return null;
	}

	@Override
	public boolean isCameraStillCaptureSupported(Pointer pDevice) {
		return false;
	}

	@Override
	public NVideoFormat[] getCameraStillFormats(Pointer pDevice) {
		return null;
	}

	@Override
	public NVideoFormat getCameraCurrentStillFormat(Pointer pDevice) {
		return null;
	}

	@Override
	public void setCameraCurrentStillFormat(Pointer pDevice, NVideoFormat format, Pointer pParam) {
	}

	@Override
	public void startCameraCapturing(Pointer pDevice, CaptureDeviceIsCapturingChanged captureDeviceIsCapturingChanged, CameraStillCaptured cameraStillCaptured, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NCameraStatus captureCameraStill(Pointer pDevice, Pointer pParam) {
		return null;
	}

	@Override
	public NBiometricStatus captureSignatureScanner(Pointer pDevice, NObject captureInfo, int timeoutMilliseconds, NAAttributes[] objects, NSignature signature, SignatureScannerPreview preview, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearSignatureScanner(Pointer pDevice, Pointer pParam) {
		throw new UnsupportedOperationException();
	}

}
