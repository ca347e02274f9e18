/*
 * Exposes the Android camera and microphone, plus media files or URLs that a caller connects, as
 * devices of a native device-manager module. The single instance from moduleOf is set up by
 * plugInternal, which checks the context, API level and permissions and then fills the shared
 * device list through updateDeviceListInternal. Each interface method turns its Pointer handle
 * back into an NDMMediaDevice and passes the call to it. The pParam that started capturing is
 * stored on the device, and later stop, cancel, format, focus, still and sample calls act only
 * when the same pParam is passed. connectToDevice and disconnectFromDevice add and remove user
 * devices from that list at run time.
 */
package com.pelnenor.devices.media;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import com.pelnenor.beans.NCustomParameterDescriptor;
import com.pelnenor.beans.NParameterBag;
import com.pelnenor.beans.NParameterDescriptor;
import com.pelnenor.devices.NCameraStatus;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NAttribute;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NValue;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaReader;
import com.pelnenor.media.NMediaSource;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.util.NPropertyBag;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NDMMedia extends NDMModuleV1Impl {

	/**
	 * Routes a Java throwable through the native error path: it is stored as the last error, and
	 * the result of that is passed to NResult.check, which is how the start methods report a
	 * device that is already capturing.
	 */
	private static void check(Throwable throwable) {
		NResult.check(NError.setLast(throwable));
	}

	private static final boolean DEBUG = false;

	/**
	 * Created on the first moduleOf call and never reset in this class.
	 */
	private static NDMMedia instance = null;

	private static final String TAG = "NDMMedia";
	private static final String PLUGIN_NAME = "Media";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Media";
	private static final String MODULE_NAME = "NdmMedia";
	private static final String MODULE_COPYRIGHT_YEARS = "2014-2016";

	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;
	private static final int COMPONENT_VERSION_MAJOR = 6;
	private static final int COMPONENT_VERSION_MINOR = 0;

	/**
	 * Null until the first getConnectToDeviceParametersInternal call; the same list is then
	 * returned on every later call.
	 */
	private static List<NParameterDescriptor> connectToDeviceParameters = null;
	/**
	 * Standard values for the Flags parameter, each a distinct single bit (1, 2, 4, 8), so that
	 * Flags, which carries the SET attribute, can combine them.
	 */
	private static final Map<String, Integer> ndmMediaFlagsStdValues = new HashMap<String, Integer>();

	static {
		ndmMediaFlagsStdValues.put("DoNotUseDirectShow", 1);
		ndmMediaFlagsStdValues.put("DoNotUseWindowsMediaFoundation", 2);
		ndmMediaFlagsStdValues.put("PreferDirectShow", 4);
		ndmMediaFlagsStdValues.put("AllowDuplicateDevices", 8);
	}

	/**
	 * Builds six descriptors on the first call, in the order MediaType, FileName, Flags, URL, Id,
	 * DisplayName. MediaType defaults to VIDEO and must be one of its enum values. Flags defaults
	 * to 0 and offers the four bit values above. The other four are optional strings with no
	 * default.
	 */
	private static List<NParameterDescriptor> getConnectToDeviceParametersInternal() {
		NMediaType defaultMediaType = NMediaType.VIDEO;
		int defaultFlags = 0;
		
		if (connectToDeviceParameters == null) {
			connectToDeviceParameters = new ArrayList<NParameterDescriptor>();
			connectToDeviceParameters.add(NDMMedia.<NMediaType>createDeviceCreateParameter("MediaType", NMediaType.class, EnumSet.of(NAttribute.SINGLE_VALUE, NAttribute.DEFAULT_VALUE, NAttribute.STD_VALUES_EXCLUSIVE), defaultMediaType, null));
			connectToDeviceParameters.add(NDMMedia.<String>createDeviceCreateParameter("FileName", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));
			connectToDeviceParameters.add(NDMMedia.<Integer>createDeviceCreateParameter("Flags", Integer.class, EnumSet.of(NAttribute.SET, NAttribute.DEFAULT_VALUE, NAttribute.STD_VALUES, NAttribute.STD_VALUES_EXCLUSIVE, NAttribute.OPTIONAL), defaultFlags, ndmMediaFlagsStdValues));
			connectToDeviceParameters.add(NDMMedia.<String>createDeviceCreateParameter("URL", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));
			connectToDeviceParameters.add(NDMMedia.<String>createDeviceCreateParameter("Id", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));
			connectToDeviceParameters.add(NDMMedia.<String>createDeviceCreateParameter("DisplayName", String.class, EnumSet.of(NAttribute.OPTIONAL), null, null));
		}
		return connectToDeviceParameters;
	}

	/**
	 * Converts a Java parameter definition into a native descriptor. The class becomes an NType,
	 * and the default and each standard value become NValues. The standard values are then packed
	 * into an entry array for NCustomParameterDescriptor. Null name or cls fails before any native
	 * object is created.
	 */
	private static <E> NParameterDescriptor createDeviceCreateParameter(String name, Class<E> cls, EnumSet<NAttribute> attributes, E theDefaultValue, Map<String, E> theStdValues) {
		if (name == null) {
			throw new NullPointerException("name");
		}
		if (cls == null) {
			throw new NullPointerException("cls");
		}
		final NParameterDescriptor descriptor;
		final NValue defaultValue;
		Map<String, NValue> stdValues = null;
		Map.Entry<String, Object>[] arStdValues = null;

		// Created outside the try blocks, so if this conversion throws there is nothing to dispose
		// yet.
		NType type = NType.toNativeType(cls, attributes, false);
		try {
			defaultValue = NValue.fromClass(cls, theDefaultValue, attributes);
			try {
				// With no standard values, arStdValues stays null. This is the case for every
				// parameter except Flags.
				if (theStdValues != null) {
					stdValues = new HashMap<String, NValue>();
					for (Map.Entry<String, E> entry : theStdValues.entrySet()) {
						NValue value = NValue.fromClass(cls, entry.getValue(), attributes);
						stdValues.put(entry.getKey(), value);
					}
					// A raw Map.Entry array is needed here because Java cannot create a generic
					// array directly.
					arStdValues = stdValues.entrySet().toArray(new Map.Entry[stdValues.size()]);
				}
				descriptor = new NCustomParameterDescriptor(name, type, attributes, null, defaultValue, null, null, arStdValues, null);
			} finally {
				// The temporary default value and the type are disposed once the descriptor is
				// built, and also when building it throws.
				if (defaultValue != null) {
					defaultValue.dispose();
				}
			}
		} finally {
			type.dispose();
		}
		return descriptor;
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMMedia();
		}
		return instance.getModule();
	}

	/**
	 * Holds the built-in devices and any devices connected through connectToDevice. It is null
	 * before plugInternal and after unplugInternal, and updateDeviceListInternal needs it to be
	 * non-null.
	 */
	private List<NDMDevice> ndmMediaUserDevices = null;

	private NDMMedia() {

	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null) {
			throw new NullPointerException("value");
		}
		// Capture is stopped before dispose, so a device is never disposed while it is still
		// capturing.
		NDMMediaDevice device = (NDMMediaDevice) value;
		device.stopCapturing();
		device.dispose();
	}

	@Override
	protected void plugInternal(String thePluginPath) {
		// An Android context is required before anything else, because the camera2 path reads the
		// camera service from it.
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		} else {
			if (Build.VERSION.SDK_INT < 14) {
				throw new UnsupportedOperationException("Android API Level is lower than minimum required API 14");
			}
		}
		// Both permissions are checked before any device is created.
		NCore.checkPermission("android.permission.CAMERA");
		NCore.checkPermission("android.permission.RECORD_AUDIO");
		// A fresh empty list makes the updateDeviceList call below build the built-in devices.
		ndmMediaUserDevices = new ArrayList<NDMDevice>();
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		// Disposes every device still listed, connected ones included, and then closes the shared
		// camera2 manager.
		for (NDMDevice device : ndmMediaUserDevices) {
			device.dispose();
		}
		NDMAndroid21ApiCameraManager.getInstance().close();
		ndmMediaUserDevices = null;
	}

	@Override
	protected String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	protected String getModuleCopyrightYears() {
		return MODULE_COPYRIGHT_YEARS;
	}

	@Override
	protected int getModuleVersionBuild() {
		return MODULE_VERSION_BUILD;
	}

	@Override
	protected int getModuleVersionRevision() {
		return MODULE_VERSION_REVISION;
	}

	@Override
	protected int getComponentVersionMajor() {
		return COMPONENT_VERSION_MAJOR;
	}

	@Override
	protected int getComponentVersionMinor() {
		return COMPONENT_VERSION_MINOR;
	}

	@Override
	protected String getPluginComponentCategory() {
		return PLUGIN_COMPONENT_CATEGORY;
	}

	@Override
	protected String getPluginName() {
		return PLUGIN_NAME;
	}

	public EnumSet<NDeviceType> getSupportedDeviceTypes() {
		return EnumSet.of(NDeviceType.CAMERA, NDeviceType.MICROPHONE);
	}

	@Override
	public List<NDMDevice> updateDeviceListInternal() {
		// Fills the list only while it is empty, so later calls return the same list with the same
		// objects. The microphone is added first, then the cameras. For example, two cameras on
		// API 22 give [microphone, camera 0, camera 1].
		if (ndmMediaUserDevices.isEmpty()) {
			NDMAndroidMicrophoneDevice microDevice = new NDMAndroidMicrophoneDevice();
			ndmMediaUserDevices.add(microDevice);
			// Below API 23 the legacy Camera API is used, with cameras indexed 0 to n-1 and each
			// one initialized here. From API 23 on, camera2 ids from CameraManager are used
			// instead.
			if (Build.VERSION.SDK_INT < 23) {
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					NDMAndroidCameraDevice cameraDevice = new NDMAndroidCameraDevice(i);
					cameraDevice.initialize();
					ndmMediaUserDevices.add(cameraDevice);
				}
			} else {
				CameraManager cameraManager = (CameraManager) NCore.getContext().getSystemService(Context.CAMERA_SERVICE);
				try {
					for (String id : cameraManager.getCameraIdList()) {
						NDMAndroid21ApiCameraDevice cameraDevice = new NDMAndroid21ApiCameraDevice(id);
						ndmMediaUserDevices.add(cameraDevice);
					}
				} catch (CameraAccessException e) {
					// An access failure is only logged, so the list keeps the microphone and any
					// cameras added before the failure.
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		return ndmMediaUserDevices;
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// AUDIO maps to MICROPHONE, and any other media type maps to CAMERA.
		return device.getMediaType() == NMediaType.AUDIO ? EnumSet.of(NDeviceType.MICROPHONE) : EnumSet.of(NDeviceType.CAMERA);
	}

	@Override
	public String getDeviceId(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getId();
	}

	@Override
	public String getDeviceDisplayName(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getDisplayName();
	}

	@Override
	public String getDeviceMake(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getMake();
	}

	@Override
	public void cancelBiometricDevice(Pointer pDevice, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device.isCapturing()) {
			// Cancels only when the caller owns the running capture; any other call does nothing.
			if (device.pCaptureParam.equals(pParam)) {
				device.stopCapturing();
			}
		}
	}

	@Override
	public void startCaptureDeviceCapturing(Pointer pDevice, NDMInterfaceV1.CaptureDeviceIsCapturingChanged isCapturingChanged, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device.isCapturing()) {
			check(new IllegalStateException("Device is already capturing"));
		}
		// The owner and the callback are stored before startCapturing, so they are already in
		// place when the device reports a change.
		device.pCaptureParam = pParam;
		device.isCaptureDeviceCapturingChanged = isCapturingChanged;
		device.startCapturing();
		// Below API 23 the change callback is raised here, right after starting. On API 23 and
		// above it is not raised here.
		if (Build.VERSION.SDK_INT < 23) {
			device.capturingChanged();
		}
	}

	@Override
	public NImage getCameraFrame(Pointer pDevice, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getCameraFrame();
	}

	@Override
	public void stopCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device.isCapturing()) {
			// Only the owning pParam can stop capture. The same API-level rule for
			// capturingChanged applies as when starting.
			if (device.pCaptureParam.equals(pParam)) {
				device.stopCapturing();
				if (Build.VERSION.SDK_INT < 23) {
					device.capturingChanged();
				}
			}
		}
	}

	@Override
	public boolean isCaptureDeviceCapturing(Pointer pDevice, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// pCaptureParam is null before the first start, hence the check. Any other pParam gets
		// false even while capture is running.
		if (device.pCaptureParam != null && device.pCaptureParam.equals(pParam)) {
			return device.isCapturing();
		}
		return false;
	}

	@Override
	public NMediaType getCaptureDeviceMediaType(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getMediaType();
	}

	@Override
	public NMediaFormat[] getCaptureDeviceFormats(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getFormats();
	}

	@Override
	public NMediaFormat getCaptureDeviceCurrentFormat(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getCurrentFormat();
	}

	@Override
	public void setCaptureDeviceCurrentFormat(Pointer pDevice, NMediaFormat value, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// The format changes only for the pParam that owns capturing, whether or not capture is
		// running. pCaptureParam is null until the first start, so this guards the equals call.
		if (device.pCaptureParam != null && device.pCaptureParam.equals(pParam)) {
			device.setFormat(value);
		}
	}

	@Override
	public NSoundBuffer getMicrophoneSoundSample(Pointer pDevice, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// Returns null when capture is not running or the caller does not own it.
		if (device.isCapturing()) {
			if (device.pCaptureParam.equals(pParam)) {
				return device.getMicrophoneSoundSample();
			}
		}
		return null;
	}

	@Override
	public boolean isConnectToDeviceSupported() {
		return true;
	}

	@Override
	public NParameterDescriptor[] getConnectToDeviceParameters() {
		List<NParameterDescriptor> parameters = getConnectToDeviceParametersInternal();
		// Returns a new array over the cached descriptors on each call.
		return parameters.toArray(new NParameterDescriptor[parameters.size()]);
	}

	@Override
	public NDMDevice connectToDevice(NPropertyBag parameters, Pointer pParam) throws Exception {
		NDMMediaUserDevice ndmMediaUserDevice = null;
		NMediaType mediaType = null;
		String fileName = null;
		String url = null;
		int flags = 0;

		boolean freeDevice = true;
		// The caller's properties are applied over the module's own descriptors. The values read
		// below come from the resulting bag.
		NParameterBag parameterBag = new NParameterBag(getConnectToDeviceParameters());
		parameterBag.apply(parameters, true);
		try {
			mediaType = (NMediaType) parameterBag.get("MediaType");
			ndmMediaUserDevice = new NDMMediaUserDevice(mediaType);

			fileName = (String) parameterBag.get("FileName");
			url = (String) parameterBag.get("Url");
			flags = (Integer) parameterBag.get("Flags");
			ndmMediaUserDevice.id = (String) parameterBag.get("Id");
			ndmMediaUserDevice.displayName = (String) parameterBag.get("DisplayName");

			// Only AUDIO or VIDEO is accepted. A non-empty url takes precedence over a non-empty
			// fileName, and if neither is set the call throws.
			if ((ndmMediaUserDevice.getMediaType() == NMediaType.AUDIO) || (ndmMediaUserDevice.getMediaType() == NMediaType.VIDEO)) {
				if ((url != null) && !url.isEmpty()) {
					ndmMediaUserDevice.source = NMediaSource.fromUrl(url, flags);
				} else if ((fileName != null) && !fileName.isEmpty()) {
					ndmMediaUserDevice.source = NMediaSource.fromFile(fileName, flags);
				} else {
					throw new IllegalArgumentException("Neither FileName nor Url specified in the parameters");
				}
			} else {
				throw new IllegalArgumentException("Invalid MediaType specified in the parameters");
			}
			// Only a device created here is marked disconnectable, and only the pParam stored with
			// it can later disconnect it.
			ndmMediaUserDevice.isDisconnectable = true;
			ndmMediaUserDevice.pConnectParam = pParam;
			// The reader is limited to the device's single media type.
			ndmMediaUserDevice.reader = new NMediaReader(ndmMediaUserDevice.source, EnumSet.of(ndmMediaUserDevice.getMediaType()), true);

			ndmMediaUserDevices.add(ndmMediaUserDevice);
			// Once the device is in the shared list, the finally block no longer frees it. Any
			// exception before this point frees the partly built device.
			freeDevice = false;

			addDevice(ndmMediaUserDevice);
		} finally {
			if (freeDevice) {
				if (ndmMediaUserDevice != null) {
					free(ndmMediaUserDevice);
				}
			}
		}
		return ndmMediaUserDevice;
	}

	@Override
	public void disconnectFromDevice(Pointer pDevice, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// A handle that resolves to null is ignored. A device that is not disconnectable, or that
		// was connected by another pParam, causes an IllegalArgumentException.
		if (device != null) {
			if (device.isDisconnectable && device.pConnectParam.equals(pParam)) {

				// The device is detached from the module first, then taken off the list, and only
				// then stopped and disposed by free.
				loseDevice(device);
				removeDevice(device);

				ndmMediaUserDevices.remove(device);
				free(device);
			} else {
				throw new IllegalArgumentException("Can not disconnect from the specified device");
			}
		}
	}

	@Override
	public boolean isCameraFocusSupported(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.isFocusSupported();
	}

	@Override
	public boolean isCameraFocusRegionSupported(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.isFocusRegionSupported();
	}

	@Override
	public RectF getCameraFocusRegion(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getFocusRegion();
	}

	@Override
	public void setCameraFocusRegion(Pointer pDevice, RectF valueRect, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// A focus region is applied only while the owner is capturing and the device supports
		// regions; otherwise the call does nothing.
		if (device.isCapturing() && device.isFocusRegionSupported() && device.pCaptureParam.equals(pParam)) {
			device.seFocusRegion(valueRect);
		}
	}

	@Override
	public void resetCameraFocus(Pointer pDevice, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device.isCapturing() && device.pCaptureParam.equals(pParam)) {
			device.resetFocus();
		}
	}

	@Override
	public NCameraStatus focusCamera(Pointer pDevice, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// AUTO_FOCUS_FAILURE is returned when capture is not running or the caller does not own
		// it.
		if (device.isCapturing() && device.pCaptureParam.equals(pParam)) {
			return device.focusCamera();
		} else {
			return NCameraStatus.AUTO_FOCUS_FAILURE;
		}
	}

	@Override
	public boolean isCameraStillCaptureSupported(Pointer pDevice) {
		// Returns true for any handle without resolving it to a device.
		return true;
	}

	@Override
	public NVideoFormat[] getCameraStillFormats(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getCameraStillFormats();
	}

	@Override
	public NVideoFormat getCameraCurrentStillFormat(Pointer pDevice) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		return device.getCameraCurrentStillFormat();
	}

	@Override
	public void setCameraCurrentStillFormat(Pointer pDevice, NVideoFormat value, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// Unlike the capture format, which the owner can change even when stopped, the still
		// format changes only while capture is running.
		if (device.isCapturing() && device.pCaptureParam.equals(pParam)) {
			device.setCameraCurrentStillFormat(value);
		}
	}

	@Override
	public void startCameraCapturing(Pointer pDevice, NDMInterfaceV1.CaptureDeviceIsCapturingChanged isCapturingChanged, NDMInterfaceV1.CameraStillCaptured stillCaptured, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		if (device.isCapturing()) {
			check(new IllegalStateException("Device is already capturing"));
		}
		device.pCaptureParam = pParam;
		device.isCaptureDeviceCapturingChanged = isCapturingChanged;
		// The same as startCaptureDeviceCapturing, except that the still-capture callback is also
		// stored before starting.
		device.stillCapturedCallback = stillCaptured;
		device.startCapturing();
		if (Build.VERSION.SDK_INT < 23) {
			device.capturingChanged();
		}
	}

	@Override
	public NCameraStatus captureCameraStill(Pointer pDevice, Pointer pParam) {
		NDMMediaDevice device = (NDMMediaDevice) NDMDevice.fromHandle(pDevice, NDMMediaDevice.class);
		// NONE is returned when capture is not running or the caller does not own it.
		if (device.isCapturing()) {
			if (device.pCaptureParam.equals(pParam)) {
				return device.captureCameraStill();
			}
		}
		return NCameraStatus.NONE;
	}

}
