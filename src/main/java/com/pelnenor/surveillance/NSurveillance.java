/*
 * Wraps a native surveillance engine loaded through JNA, exposing its lifecycle (start, stop,
 * running state), a template gallery keyed by string ids, event listeners, video sources and named
 * configuration properties. A static initializer loads the native library, binds every `native`
 * method of this class to it, and registers this class and its listener type with NTypeMap. Public
 * methods pass the inherited native handle to a native function and feed its int result to
 * NResult.check. Events travel from native code through the single shared EVENT_CALLBACK, which
 * rebuilds the Java event and hands it to the listener stored in the callback parameter.
 */
package com.pelnenor.surveillance;

import com.pelnenor.biometrics.NBiometricEngine;
import com.pelnenor.biometrics.NTemplateSize;
import com.pelnenor.devices.NDeviceManager;
import com.pelnenor.event.ChangeListener;
import com.pelnenor.io.NBuffer;
import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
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
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public final class NSurveillance extends NObject {

	/**
	 * One static callback instance serves every NSurveillance and every listener. The
	 * per-registration target and listener travel in pParam rather than in the callback itself. It
	 * is declared above the static block, so it is already set when that block passes it to
	 * NTypeMap.add.
	 */
	private static final NSurveillanceEventCallback EVENT_CALLBACK = new NSurveillanceEventCallback() {
		@Override
		public int invoke(HNObject hSurveillance, int eventType , Pointer arhEventDetails, int detailCount, Pointer pParam) {
			try {
				// pParam points to the parameter built by NTypes.createCallback in addListener,
				// which holds this object and the listener.
				NTypes.CallbackParam p = (NTypes.CallbackParam) NTypes.getObjectFromPointer(pParam);
				// Wraps the native array of detailCount event detail handles so getObjectArray can
				// turn them into Java objects for the event.
				NObjectArray<NSurveillanceEventDetails> eventDetails = new NObjectArray<NSurveillanceEventDetails>(NSurveillanceEventDetails.class, arhEventDetails, detailCount, false, false, false);
				try {
					((NSurveillanceListener) p.getListener()).eventOccured(new NSurveillanceEvent(p.getTarget(hSurveillance, NSurveillance.class),
							NSurveillanceEventType.get(eventType), eventDetails.getObjectArray()));
				} finally {
					// Runs in finally so the wrapper over the native detail array is disposed even
					// when the listener throws.
					eventDetails.dispose();
				}
			} catch (Throwable th) {
				// Nothing thrown here may reach the native caller. Any Throwable, including one
				// from the listener, is stored with NResult.setLastError, and the code that
				// returns is handed back to native code.
				return NResult.setLastError(th);
			}
			// Zero is returned only when the listener completed without throwing.
			return 0;
		}
	};

	public static final NativeLibrary NATIVE_LIBRARY;

	public static final String DLL_NAME = "NSurveillance";

	static {
		// Order matters here: the library must be loaded before Native.register can bind this
		// class's native methods to it, and both must succeed before any type lookup goes through
		// NTypeMap.
		try {
			NATIVE_LIBRARY = NativeLibrary.getInstance(DLL_NAME, NTypes.API_OPTIONS);
			Native.register(NSurveillance.class, NATIVE_LIBRARY);
			// Registers how to get the native type of NSurveillance, how to wrap an existing
			// handle (as not ref-counted), and the related classes listed in the array.
			NTypeMap.add(new NCore.NativeTypeOf() {
				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NSurveillanceTypeOf(rhValue);
				}
			}, NSurveillance.class, new NObject.FromHandle() {
				@Override
				public NObject fromHandle(HNObject hHandle) {
					return new NSurveillance(hHandle, false);
				}
			}, new Class<?>[] {NSurveillanceEventDetails.class, NSurveillanceZone.class, NSurveillanceSource.class, NSurveillanceEventType.class, NBiometricEngine.class});

			// Registers NSurveillanceListener against the composite event callback type, with
			// EVENT_CALLBACK as its handler and no related classes.
			NTypeMap.add(new NCore.NativeTypeOf() {
				@Override
				public int typeOf(HNObjectByReference rhValue) {
					return NSurveillanceCompositeEventCallbackTypeOf(rhValue);
				}
			}, NSurveillanceListener.class, EVENT_CALLBACK, new Class<?>[0]);
		} catch (Throwable e) {
			// Any failure while loading or registering becomes an ExceptionInInitializerError.
			// Later uses of the class then fail with NoClassDefFoundError instead of reaching
			// unbound natives.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Created once per instance and returned as the same object by every getSources call. It
	 * routes collection operations to the NSurveillance*Source native functions using this
	 * object's handle.
	 */
	private final SourceCollection sources = new SourceCollection(this);

	/**
	 * Asks native code for the module handle and wraps it. The handle is released only if wrapping
	 * fails.
	 */
	public static NModule nativeModuleOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSurveillanceModuleOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NModule value = NObject.fromHandle(hValue, true, true, NModule.class);
			// Clearing the local hands ownership to the wrapper, so the finally block does not
			// unref a handle that value now owns.
			hValue = null;
			success = true;
			return value;
		} finally {
			// Reached with success still false only when fromHandle threw. The raw handle then has
			// no owner and is unreferenced here.
			if (!success) {
				NObject.unref(hValue);
			}
		}
	}

	/**
	 * Uses the same get-handle-then-wrap sequence as nativeModuleOf, but for the older
	 * single-event callback type.
	 */
	@Deprecated
	public static NType nSurveillanceEventCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSurveillanceEventCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			success = true;
			return value;
		} finally {
			if (!success) {
				unref(hValue);
			}
		}
	}

	/**
	 * Returns the type that the static initializer registers for NSurveillanceListener.
	 */
	public static NType nSurveillanceCompositeEventCallbackNativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSurveillanceCompositeEventCallbackTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			success = true;
			return value;
		} finally {
			if (!success) {
				unref(hValue);
			}
		}
	}

	/**
	 * Returns the native type that the static initializer maps to NSurveillance.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSurveillanceTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
			success = true;
			return value;
		} finally {
			if (!success) {
				unref(hValue);
			}
		}
	}

	/**
	 * Returns a fresh native handle. The public constructor passes true as handleRefCounted with
	 * it.
	 */
	private static HNObject create() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSurveillanceCreate(rhValue));
		return rhValue.getValue();
	}

	private static HNObject create(String fileName) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NStringWrapper wrapper = new NStringWrapper(fileName);
		try {
			// The wrapper is disposed in finally, so it is freed even when NResult.check throws on
			// a failed load.
			NResult.check(NSurveillanceCreateFromConfigurationFileN(wrapper.getHandle(), rhValue));
		} finally {
			wrapper.dispose();
		}
		return rhValue.getValue();
	}

	/**
	 * Used both for handles this class creates and by the NTypeMap factory, which passes false for
	 * handles that native code already owns.
	 */
	private NSurveillance(HNObject handle, boolean handleRefCounted) {
		super(handle, handleRefCounted);
	}

	/**
	 * Creates an engine with default settings.
	 */
	public NSurveillance() {
		this(create(), true);
	}

	/**
	 * Creates an engine configured from the given file.
	 */
	public NSurveillance(String configurationFileName) {
		this(create(configurationFileName), true);
	}

	/**
	 * Builds a temporary callback from EVENT_CALLBACK, this object and the listener, then
	 * registers it for one event type. The Java-side callback handle is freed in finally whether
	 * or not registration succeeds. Nothing is kept between add and remove.
	 */
	public void addListener(NSurveillanceEventType eventType, NSurveillanceListener listener) {
		HNCallback hEventCallback = NTypes.createCallback(EVENT_CALLBACK, this, listener);
		try {
			NResult.check(NSurveillanceAddEventEx(getHandle(), eventType.getValue(), hEventCallback));
		} finally {
			NTypes.free(hEventCallback);
		}
	}

	/**
	 * Removal builds its own callback from the same three values instead of reusing one from
	 * addListener. The event type and listener given here are what identify the registration.
	 */
	public void removeListener(NSurveillanceEventType eventType, NSurveillanceListener listener) {
		HNCallback hEventCallback = NTypes.createCallback(EVENT_CALLBACK, this, listener);
		try {
			NResult.check(NSurveillanceRemoveEventEx(getHandle(), eventType.getValue(), hEventCallback));
		} finally {
			NTypes.free(hEventCallback);
		}
	}

	public void start() {
		NResult.check(NSurveillanceStart(getHandle()));
	}

	public void stop() {
		NResult.check(NSurveillanceStop(getHandle()));
	}

	/**
	 * Both argument checks and the wrapper happen before the native call. The id wrapper is
	 * disposed afterwards even if the native call fails.
	 */
	public void addTemplate(String templateId, NBuffer template) {
		// Checked before the id wrapper is created, so a null template leaves nothing to dispose.
		if (template == null) {
			throw new NullPointerException("template");
		}
		NStringWrapper wrapper = new NStringWrapper(templateId);
		try {
			NResult.check(NSurveillanceAddTemplateN(getHandle(), wrapper.getHandle(), template.getHandle()));
		} finally {
			wrapper.dispose();
		}
	}

	/**
	 * Copies the bytes into a temporary NBuffer, delegates to the NBuffer overload, and disposes
	 * the buffer even if that call throws.
	 */
	public void addTemplate(String templateId, byte[] template) {
		if (template == null) {
			throw new NullPointerException("template");
		}
		NBuffer buffer = new NBuffer(template);
		try {
			addTemplate(templateId, buffer);
		} finally {
			buffer.dispose();
		}
	}

	/**
	 * The id is wrapped the same way as in addTemplate, and the wrapper is disposed whatever the
	 * outcome.
	 */
	public void removeTemplate(String templateId) {
		NStringWrapper wrapper = new NStringWrapper(templateId);
		try {
			NResult.check(NSurveillanceRemoveTemplateN(getHandle(), wrapper.getHandle()));
		} finally {
			wrapper.dispose();
		}
	}

	public void removeAllTemplates() {
		NResult.check(NSurveillanceRemoveAllTemplates(getHandle()));
	}

	/**
	 * Two-pass read. For example, with three stored ids the first call returns 3, a StringArray of
	 * 3 slots is allocated, and the second call fills it.
	 */
	public String[] getTemplateIds() {
		// Passing null and 0 asks only for the count, which is the value NResult.check returns
		// here.
		int count = NResult.check(NSurveillanceGetTemplateIdsN(getHandle(), null, 0));
		StringArray arr = new StringArray(count);
		try {
			NResult.check(NSurveillanceGetTemplateIdsN(getHandle(), arr, count));
			// Copies count strings starting at offset 0 into a Java array before finally disposes
			// the native array.
			return arr.getStringArray(0L, count);
		} finally {
			arr.dispose();
		}
	}

	/**
	 * Reads the flag through a BooleanByReference out-parameter.
	 */
	public boolean isRunning() {
		BooleanByReference rBool = new BooleanByReference();
		NResult.check(NSurveillanceIsRunning(getHandle(), rBool));
		return rBool.getValue();
	}

	/**
	 * Wraps the engine's device manager with the same ownership handoff as nativeModuleOf, using
	 * the shorter fromHandle overload.
	 */
	public NDeviceManager getDeviceManager() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSurveillanceGetDeviceManager(getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		boolean success = false;
		try {
			@SuppressWarnings("resource")
			NDeviceManager value = fromHandle(hValue, NDeviceManager.class);
			hValue = null;
			success = true;
			return value;
		} finally {
			if (!success) {
				unref(hValue);
			}
		}
	}

	public SourceCollection getSources() {
		return sources;
	}

	/**
	 * Properties from here on are read and written by name through the inherited getProperty and
	 * setProperty. The key strings and value classes must match what the native engine defines, or
	 * the engine will reject the call.
	 */
	public int getMaxThreadCount() {
		// The value is fetched boxed and unboxed to the primitive return type, so a null value
		// would throw NullPointerException.
		return getProperty("MaxThreadCount", Integer.class);
	}

	public void setMaxThreadCount(int maxThreadCount) {
		setProperty("MaxThreadCount", Integer.class, maxThreadCount);
	}

	public int getFacesMinimalInterOcularDistance() {
		return getProperty("Faces.MinimalInterOcularDistance", Integer.class);
	}

	public void setFacesMinimalInterOcularDistance(int facesMinimalInterOcularDistance) {
		setProperty("Faces.MinimalInterOcularDistance", Integer.class, facesMinimalInterOcularDistance);
	}

	public byte getFacesConfidenceThreshold() {
		return getProperty("Faces.ConfidenceThreshold", Byte.class);
	}

	public void setFacesConfidenceThreshold(byte facesConfidenceThreshold) {
		setProperty("Faces.ConfidenceThreshold", Byte.class, facesConfidenceThreshold);
	}

	public float getFacesMaximalRoll() {
		return getProperty("Faces.MaximalRoll", Float.class);
	}

	public void setFacesMaximalRoll(float facesMaximalRoll) {
		setProperty("Faces.MaximalRoll", Float.class, facesMaximalRoll);
	}

	public float getFacesMaximalYaw() {
		return getProperty("Faces.MaximalYaw", Float.class);
	}

	public void setFacesMaximalYaw(float facesMaximalYaw) {
		setProperty("Faces.MaximalYaw", Float.class, facesMaximalYaw);
	}

	public byte getFacesQualityThreshold() {
		return getProperty("Faces.QualityThreshold", Byte.class);
	}

	public void setFacesQualityThreshold(byte facesQualityThreshold) {
		setProperty("Faces.QualityThreshold", Byte.class, facesQualityThreshold);
	}

	/**
	 * Unlike the primitive properties, this one goes through as the NTemplateSize type itself.
	 */
	public NTemplateSize getFacesTemplateSize() {
		return getProperty("Faces.TemplateSize", NTemplateSize.class);
	}

	public void setFacesTemplateSize(NTemplateSize facesTemplateSize) {
		setProperty("Faces.TemplateSize", NTemplateSize.class, facesTemplateSize);
	}

	public boolean isFacesDetermineGender() {
		return getProperty("Faces.DetermineGender", Boolean.class);
	}

	public void setFacesDetermineGender(boolean facesDetermineGender) {
		setProperty("Faces.DetermineGender", Boolean.class, facesDetermineGender);
	}

	public boolean isFacesRecognizeExpression() {
		return getProperty("Faces.RecognizeExpression", Boolean.class);
	}

	public void setFacesRecognizeExpression(boolean facesRecognizeExpression) {
		setProperty("Faces.RecognizeExpression", Boolean.class, facesRecognizeExpression);
	}

	public boolean isFacesDetectBlink() {
		return getProperty("Faces.DetectBlink", Boolean.class);
	}

	public void setFacesDetectBlink(boolean facesDetectBlink) {
		setProperty("Faces.DetectBlink", Boolean.class, facesDetectBlink);
	}

	public boolean isFacesDetectMouthOpen() {
		return getProperty("Faces.DetectMouthOpen", Boolean.class);
	}

	public void setFacesDetectMouthOpen(boolean facesDetectMouthOpen) {
		setProperty("Faces.DetectMouthOpen", Boolean.class, facesDetectMouthOpen);
	}

	public boolean isFacesDetectGlasses() {
		return getProperty("Faces.DetectGlasses", Boolean.class);
	}

	public void setFacesDetectGlasses(boolean facesDetectGlasses) {
		setProperty("Faces.DetectGlasses", Boolean.class, facesDetectGlasses);
	}

	public boolean isFacesDetectDarkGlasses() {
		return getProperty("Faces.DetectDarkGlasses", Boolean.class);
	}

	public void setFacesDetectDarkGlasses(boolean facesDetectDarkGlasses) {
		setProperty("Faces.DetectDarkGlasses", Boolean.class, facesDetectDarkGlasses);
	}

	public boolean isFacesRecognizeEmotion() {
		return getProperty("Faces.RecognizeEmotion", Boolean.class);
	}

	public void setFacesRecognizeEmotion(boolean facesRecognizeEmotion) {
		setProperty("Faces.RecognizeEmotion", Boolean.class, facesRecognizeEmotion);
	}

	public boolean isFacesDetermineAge() {
		return getProperty("Faces.DetermineAge", Boolean.class);
	}

	public void setFacesDetermineAge(boolean facesDetermineAge) {
		setProperty("Faces.DetermineAge", Boolean.class, facesDetermineAge);
	}

	public int getMatchingThreshold() {
		return getProperty("Matching.Threshold", Integer.class);
	}

	public void setMatchingThreshold(int threshold) {
		setProperty("Matching.Threshold", Integer.class, threshold);
	}

	public int getMatchingMaximalResultCount() {
		return getProperty("Matching.MaximalResultCount", Integer.class);
	}

	public void setMatchingMaximalResultCount(int matchingMaximalResultCount) {
		setProperty("Matching.MaximalResultCount", Integer.class, matchingMaximalResultCount);
	}

	/**
	 * The only property read and written as a Double.
	 */
	public double getMotionDetectionSensitivity() {
		return getProperty("MotionDetection.Sensitivity", Double.class);
	}

	public void setMotionDetectionSensitivity(double motionDetectionSensitivity) {
		setProperty("MotionDetection.Sensitivity", Double.class, motionDetectionSensitivity);
	}

	/**
	 * Each binding returns a native status code checked by NResult.check. Out-parameters come back
	 * through the ByReference types.
	 */
	private static native int NSurveillanceModuleOf(HNObjectByReference rhModule);

	private static native int NSurveillanceCreateFromConfigurationFileN(HNString hFileName, HNObjectByReference rhSurveillance);

	private static native int NSurveillanceEventCallbackTypeOf(HNObjectByReference rhType);

	private static native int NSurveillanceCompositeEventCallbackTypeOf(HNObjectByReference rhType);

	private static native int NSurveillanceTypeOf(HNObjectByReference rhSurveillance);

	private static native int NSurveillanceCreate(HNObjectByReference rhSurveillance);

	private static native int NSurveillanceGetDeviceManager(HNObject hSurveillance, HNObjectByReference rhManager);

	private static native int NSurveillanceAddEventEx(HNObject hSurveillance, int eventType, HNCallback hCallback);

	private static native int NSurveillanceRemoveEventEx(HNObject hSurveillance, int eventType , HNCallback hCallback);

	private static native int NSurveillanceAddIsRunningChanged(HNObject hSurveillance, HNCallback fPropertyChanged);

	private static native int NSurveillanceRemoveIsRunningChanged(HNObject hSurveillance, HNCallback fPropertyChanged);

	private static native int NSurveillanceStart(HNObject hSurveillance);

	private static native int NSurveillanceStop(HNObject hSurveillance);

	private static native int NSurveillanceIsRunning(HNObject hSurveillance, BooleanByReference rValue);

	private static native int NSurveillanceAddTemplateN(HNObject hSurveillance, HNString hTemplateId, HNObject hTemplate);

	private static native int NSurveillanceRemoveTemplateN(HNObject hSurveillance, HNString hTemplateId);

	private static native int NSurveillanceRemoveAllTemplates(HNObject hSurveillance);

	/**
	 * Called twice by getTemplateIds: once with a null array for the count, then with an array of
	 * that size.
	 */
	private static native int NSurveillanceGetTemplateIdsN(HNObject hSurveillance, StringArray arrTemplateIds, int templateIdsCount);

	private static native int NSurveillanceGetSourceCount(HNObject hSurveillance, IntByReference rValue);

	/**
	 * Native code allocates the handle array and reports its length through rValueCount.
	 * SourceCollection reaches it through getAllOutNative.
	 */
	private static native int NSurveillanceGetSources(HNObject hSurveillance, PointerByReference rarhValues, IntByReference rValueCount);

	private static native int NSurveillanceAddSource(HNObject hSurveillance, HNObject hValue, IntByReference rIndex);

	private static native int NSurveillanceGetSource(HNObject hSurveillance, int index, HNObjectByReference rhValue);

	private static native int NSurveillanceRemoveSourceAt(HNObject hSurveillance, int index);

	private static native int NSurveillanceClearSources(HNObject hSurveillance);

	private static native int NSurveillanceAddSourceCollectionChanged(HNObject hSurveillance, HNCallback fCollectionChanged);

	private static native int NSurveillanceRemoveSourceCollectionChanged(HNObject hSurveillance, HNCallback fCollectionChanged);

	/**
	 * Registers for NSurveillanceEventType.ANY rather than one specific event type.
	 */
	public void addListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.ANY, listener);
	}

	public void removeListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.ANY, listener);
	}

	public void addImageCapturedListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.IMAGE_CAPTURED, listener);
	}

	public void removeImageCapturedListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.IMAGE_CAPTURED, listener);
	}

	public void addFacesDetectedListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.FACES_DETECTED, listener);
	}

	public void removeFacesDetectedListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.FACES_DETECTED, listener);
	}

	public void addSubjectAppearedListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.SUBJECT_APPEARED, listener);
	}

	public void removeSubjectAppearedListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.SUBJECT_APPEARED, listener);
	}

	public void addSubjectTrackListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.SUBJECT_TRACK, listener);
	}

	public void removeSubjectTrackListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.SUBJECT_TRACK, listener);
	}

	public void addSubjectDisappearedListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.SUBJECT_DISAPPEARED, listener);
	}

	public void removeSubjectDisappearedListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.SUBJECT_DISAPPEARED, listener);
	}

	/**
	 * Uses the inherited stateChangedCallback instead of EVENT_CALLBACK, with the same create,
	 * register, free sequence as addListener.
	 */
	public void addRunningChangeListener(ChangeListener listener) {
		HNCallback hEventCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NSurveillanceAddIsRunningChanged(getHandle(), hEventCallback));
		} finally {
			NTypes.free(hEventCallback);
		}
	}

	public void removeRunningChangeListener(ChangeListener listener) {
		// Like removeListener, this builds a new callback from the same function, target and
		// listener.
		HNCallback hEventCallback = NTypes.createCallback(stateChangedCallback, this, listener);
		try {
			NResult.check(NSurveillanceRemoveIsRunningChanged(getHandle(), hEventCallback));
		} finally {
			NTypes.free(hEventCallback);
		}
	}

	public void addZoneEnterListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.ZONE_ENTER, listener);
	}

	public void removeZoneEnterListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.ZONE_ENTER, listener);
	}

	public void addZoneLeaveListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.ZONE_LEAVE, listener);
	}

	public void removeZoneLeaveListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.ZONE_LEAVE, listener);
	}

	public void addZoneCrossListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.ZONE_CROSS, listener);
	}

	public void removeZoneCrossListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.ZONE_CROSS, listener);
	}

	public void addZoneCrossForwardListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.ZONE_CROSS_FORWARD, listener);
	}

	public void removeZoneCrossForwardListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.ZONE_CROSS_FORWARD, listener);
	}

	public void addZoneCrossBackwardListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.ZONE_CROSS_BACKWARD, listener);
	}

	public void removeZoneCrossBackwardListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.ZONE_CROSS_BACKWARD, listener);
	}

	public void addMotionDetectionStartedListener(NSurveillanceListener listener) {
		addListener(NSurveillanceEventType.MOTION_DETECTION_STARTED, listener);
	}

	public void removeMotionDetectionStartedListener(NSurveillanceListener listener) {
		removeListener(NSurveillanceEventType.MOTION_DETECTION_STARTED, listener);
	}

	/**
	 * JNA signature of the native event callback: the engine handle, the event type code, a
	 * pointer to detailCount detail handles, and the user parameter.
	 */
	private interface NSurveillanceEventCallback extends NCallback {
		int invoke(HNObject hSurveillance, int eventType, Pointer arhEventDetails, int detailCount, Pointer pParam);
	}

	/**
	 * Backs getSources with native source storage. Only get, get-all-out, append, remove-at, size,
	 * clear and change notification are bound to natives. The other operations throw
	 * UnsupportedOperationException.
	 */
	public static final class SourceCollection extends NObjectCollection<NSurveillanceSource> {

		SourceCollection(NSurveillance surveillance) {
			super(NSurveillanceSource.class, surveillance);
		}

		@Override
		protected int getNative(HNObject handle, int index, HNObjectByReference rhValue) {
			return NSurveillanceGetSource(handle, index, rhValue);
		}

		/**
		 * Filling a caller-supplied array is not bound. Bulk reads go through getAllOutNative
		 * instead, as supportsGetAllOut reports.
		 */
		@Override
		protected int getAllNative(HNObject handle, NObjectArray<NSurveillanceSource> values, int valuesLength) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int getAllOutNative(HNObject handle, PointerByReference rarhValues, IntByReference rValueCount) {
			return NSurveillanceGetSources(handle, rarhValues, rValueCount);
		}

		@Override
		protected int setNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Appending returns the new index through rIndex. Inserting at a chosen index is not
		 * bound.
		 */
		@Override
		protected int addWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			return NSurveillanceAddSource(handle, hValue, rIndex);
		}

		@Override
		protected int addNative(HNObject handle, int index, HNObject hValue) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Removing by value is not bound. Sources are removed by index with removeNative or all at
		 * once with clearNative.
		 */
		@Override
		protected int removeWithOutIndexNative(HNObject handle, HNObject hValue, IntByReference rIndex) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int sizeNative(HNObject handle, IntByReference rValue) {
			return NSurveillanceGetSourceCount(handle, rValue);
		}

		@Override
		protected int getCapacityNative(HNObject handle, IntByReference rValue) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int setCapacityNative(HNObject handle, int value) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int removeNative(HNObject handle, int index) {
			return NSurveillanceRemoveSourceAt(handle, index);
		}

		@Override
		protected int removeRangeNative(HNObject handle, int index, int count) {
			throw new UnsupportedOperationException();
		}

		@Override
		protected int clearNative(HNObject handle) {
			return NSurveillanceClearSources(handle);
		}

		@Override
		protected int addCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSurveillanceAddSourceCollectionChanged(hObject, hCallback);
		}

		@Override
		protected int removeCollectionChangedNative(HNObject hObject, HNCallback hCallback) {
			return NSurveillanceRemoveSourceCollectionChanged(hObject, hCallback);
		}

		/**
		 * Supplies the mapping from an owning NSurveillance to its collection.
		 */
		@Override
		protected NTypes.TargetTransform getObjectToCollection() {
			return new ObjectToCollection();
		}

		/**
		 * These three flags match the overrides above that call natives: append without index,
		 * get-all-out and collection-changed.
		 */
		@Override
		protected boolean supportsAddWithOutIndex() {
			return true;
		}

		@Override
		protected boolean supportsGetAllOut() {
			return true;
		}

		@Override
		protected boolean supportsCollectionChanged() {
			return true;
		}

		/**
		 * Casts the object to NSurveillance and returns its single sources field, so every call
		 * yields the same collection instance.
		 */
		private static final class ObjectToCollection implements NTypes.TargetTransform {
			@Override
			public Object transform(NObject obj) {
				return ((NSurveillance) obj).getSources();
			}
		}
	}
}
