/*
 * Wraps a native biometric engine object in a Java API: each public method checks its Java
 * arguments, turns objects into handles with getHandle, calls a registered native function and
 * turns the out-parameter into a Java value. Most operations come in three forms: a blocking call
 * that returns a status or value, an Async call that returns an NAsyncOperation, and a callback
 * form that registers a CompletionHandler together with an attachment. The Async and callback
 * forms share the same native entry point. A handle that comes back through an out-parameter
 * belongs to the method until a wrapper adopts it, and a try/finally idiom that nulls the handle
 * releases it only when wrapping fails. The engine's settings are string-keyed properties read and
 * written through the inherited getProperty and setProperty, grouped by prefixes such as Fingers.,
 * Faces., Irises., Palms., Voices. and Matching..
 */
package com.pelnenor.biometrics;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NObjectArray;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.StringArray;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.pelnenor.util.concurrent.CompletionHandler;
import com.pelnenor.util.concurrent.NAsyncOperation;
import com.pelnenor.util.concurrent.NCompletionHandler;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.EnumSet;

/**
 * Declares no fields of its own: the engine handle is kept by the NObject superclass and reached
 * through getHandle in every instance method, and each static native takes that handle as its
 * first argument.
 */
public class NBiometricEngine extends NObject {

	static {
		// JNA direct mapping binds every private static native method in this class to the library
		// named by NBiometrics.NATIVE_LIBRARY. This runs once, during class initialization, before
		// any of those methods can be called.
		Native.register(NBiometricEngine.class, NBiometrics.NATIVE_LIBRARY);
		// Registers the engine with NTypeMap. The first callback reports the native type through
		// NBiometricEngineTypeOf, and the second builds a Java wrapper around an existing handle
		// with claimHandle false. The trailing classes are passed along with the same
		// registration.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBiometricEngineTypeOf(rhValue);
			}
		}, NBiometricEngine.class, new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBiometricEngine(handle, false);
			}
		}, NSubject.class, NBiometricTask.class, NBiometricEngineTypes.class);
	}

	/**
	 * Every native entry point returns an int status and writes its results into by-reference
	 * out-parameters. The Java methods below hand that status to NResult.check before they read
	 * any out-parameter.
	 */
	private static native int NBiometricEngineTypeOf(HNObjectByReference rhValue);

	/**
	 * Writes the handle of a newly created engine into rhValue; within this class only create
	 * calls it.
	 */
	private static native int NBiometricEngineCreate(HNObjectByReference rhValue);

	private static native int NBiometricEngineInitialize(HNObject hEngine);

	/**
	 * The Async natives do not deliver the result itself. They write the handle of an asynchronous
	 * result object into rhAsyncResult, and the Java side either wraps it as an NAsyncOperation or
	 * binds it to a completion handler.
	 */
	private static native int NBiometricEngineInitializeAsync(HNObject hEngine, HNObjectByReference rhAsyncResult);

	/**
	 * operations is the single int that NTypes.getValue builds from an EnumSet of
	 * NBiometricOperation. otherSubject receives whatever toHandle yields for the optional second
	 * subject.
	 */
	private static native int NBiometricEngineCreateTask(HNObject hEngine, int operations, HNObject subject, HNObject otherSubject, HNObjectByReference rTask);

	private static native int NBiometricEnginePerformTask(HNObject hEngine, HNObject task);

	private static native int NBiometricEnginePerformTaskAsync(HNObject hEngine, HNObject task,
			HNObjectByReference rhAsyncResult);

	/**
	 * Blocking variants write a status code into rResult, and the Java methods map it back to an
	 * enum value with NBiometricStatus.get. checkForDuplicates is passed straight through from the
	 * Java overloads, which default it to false.
	 */
	private static native int NBiometricEngineEnroll(HNObject hEngine, HNObject subject, boolean checkForDuplicates, IntByReference rResult);

	private static native int NBiometricEngineEnrollAsync(HNObject hEngine, HNObject subject, boolean checkForDuplicates,
			HNObjectByReference rhAsyncResult);

	private static native int NBiometricEngineCreateTemplate(HNObject hEngine, HNObject subject, IntByReference rResult);

	private static native int NBiometricEngineCreateTemplateAsync(HNObject hEngine, HNObject subject,
			HNObjectByReference rhAsyncResult);

	private static native int NBiometricEngineIdentify(HNObject hEngine, HNObject subject, IntByReference rResult);

	private static native int NBiometricEngineIdentifyAsync(HNObject hEngine, HNObject subject,
			HNObjectByReference rhAsyncResult);

	private static native int NBiometricEngineVerify(HNObject hEngine, HNObject subject, IntByReference rResult);

	private static native int NBiometricEngineVerifyAsync(HNObject hEngine, HNObject subject, HNObjectByReference rhAsyncResult);

	/**
	 * The Offline pair takes a second subject handle, unlike NBiometricEngineVerify, which
	 * receives only one subject.
	 */
	private static native int NBiometricEngineVerifyOffline(HNObject hEngine, HNObject subject, HNObject otherSubject,
			IntByReference rResult);

	private static native int NBiometricEngineVerifyOfflineAsync(HNObject hEngine, HNObject subject, HNObject otherSubject, HNObjectByReference rhAsyncResult);

	/**
	 * The subject id crosses the boundary as an HNString, so the Java delete methods first wrap
	 * the String in an NStringWrapper for the length of the call.
	 */
	private static native int NBiometricEngineDelete(HNObject hEngine, HNString subjectId, IntByReference rResult);

	private static native int NBiometricEngineDeleteAsync(HNObject hEngine, HNString subjectId, HNObjectByReference rhAsyncResult);

	private static native int NBiometricEngineClear(HNObject hEngine, IntByReference rResult);

	private static native int NBiometricEngineClearAsync(HNObject hEngine, HNObjectByReference rhAsyncResult);

	private static native int NBiometricEngineGet(HNObject hEngine, HNObject subject, IntByReference rResult);

	private static native int NBiometricEngineGetAsync(HNObject hEngine, HNObject subject, HNObjectByReference rhAsyncResult);

	private static native int NBiometricEngineUpdate(HNObject hEngine, HNObject subject, IntByReference rStatus);

	private static native int NBiometricEngineUpdateAsync(HNObject hEngine, HNObject subject, HNObjectByReference rhAsyncResult);

	/**
	 * Writes the count as a plain int into rCount; the async twin delivers it through an async
	 * result handle instead.
	 */
	private static native int NBiometricEngineGetCount(HNObject hEngine, IntByReference rCount);

	private static native int NBiometricEngineGetCountAsync(HNObject hEngine, HNObjectByReference rhAsyncResult);

	/**
	 * Writes a pointer to a native string array and its element count. The Java caller then either
	 * hands that memory to a StringArray or frees it with NTypes.freeStringArray, so the pointer
	 * and count must be kept together.
	 */
	private static native int NBiometricEngineListIds(HNObject hEngine, PointerByReference rarIds, IntByReference rCount);

	private static native int NBiometricEngineListIdsAsync(final HNObject hEngine, final HNObjectByReference rhAsyncResult);

	/**
	 * Uses the same pointer-and-count protocol as NBiometricEngineListIds, but the array holds
	 * subject object handles. list either adopts them into an NObjectArray or releases them with
	 * unrefArray.
	 */
	private static native int NBiometricEngineList(HNObject hEngine, PointerByReference rarSubjects, IntByReference rCount);

	private static native int NBiometricEngineListAsync(HNObject hEngine, HNObjectByReference rhAsyncResult);

	// --------------------------------------------
	// Low level
	// --------------------------------------------

	private static native int NBiometricEngineDetectFaces(HNObject hEngine, HNObject image, HNObjectByReference rhFaces);

	/**
	 * The blocking DetectFaces form writes a face handle into rhFaces. This async form writes an
	 * async result handle instead, and its eventual result is typed NFace on the Java side.
	 */
	private static native int NBiometricEngineDetectFacesAsync(HNObject hEngine, HNObject image,
			HNObjectByReference rhAsyncResult);

	// --------------------------------------------
	// Galleries
	// --------------------------------------------

	private static native int NBiometricEngineListGalleries(final HNObject hEngine, final PointerByReference rarIds, final IntByReference rCount);

	/**
	 * Gallery ids come back through the same array-and-count protocol as NBiometricEngineListIds;
	 * listGalleries handles them the same way as listIds.
	 */
	private static native int NBiometricEngineListGalleriesAsync(HNObject hEngine, HNObjectByReference rhAsyncResult);

	/**
	 * Creates a new native engine and returns its raw handle. Ownership moves to the NObject
	 * superclass because the public constructor passes the handle on with claimHandle true.
	 */
	private static HNObject create() {
		HNObjectByReference rhEngine = new HNObjectByReference();
		NResult.check(NBiometricEngineCreate(rhEngine));
		return rhEngine.getValue();
	}

	/**
	 * Returns the native type descriptor for the engine class. The handle written into rhType is
	 * wrapped as an NType, and if wrapping throws, the finally block releases it.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhType = new HNObjectByReference();
		NResult.check(NBiometricEngineTypeOf(rhType));
		HNObject handle = rhType.getValue();
		try {
			NType value = NType.fromHandle(handle, true, true, NType.class);
			// Clearing handle after a successful wrap hands ownership to the NType, so on success
			// the finally passes null rather than releasing a handle the wrapper now holds. Every
			// method below that wraps a returned handle repeats this idiom, and keeping the
			// assignment right after the wrap is what prevents a double release.
			handle = null;
			return value;
		} finally {
			unref(handle);
		}
	}

	/**
	 * claimHandle is forwarded to NObject unchanged. The public constructor passes true for the
	 * fresh handle from create, and the NTypeMap factory in the static block passes false for
	 * handles that arrive from elsewhere.
	 */
	protected NBiometricEngine(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * create() runs before the superclass constructor because it is evaluated as an argument to
	 * this(...). If NBiometricEngineCreate fails its status check, no NObject is constructed.
	 */
	public NBiometricEngine() {
		this(create(), true);
	}

	/**
	 * Blocks until native initialization returns. The status is checked, but no result value is
	 * read.
	 */
	public final void initialize() {
		NResult.check(NBiometricEngineInitialize(getHandle()));
	}

	/**
	 * Starts initialization without blocking. The operation is typed Void because initialization
	 * produces no result value; callers wait on it rather than read from it.
	 */
	public final NAsyncOperation<Void> initializeAsync() {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineInitializeAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<Void> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	// --------------------------------------------
	// Creation of tasks
	// --------------------------------------------

	public final NBiometricTask createTask(EnumSet<NBiometricOperation> operations, NSubject subject) {
		// Convenience overload for operations that involve a single subject; it forwards null as
		// otherSubject.
		return createTask(operations, subject, null);
	}

	public final NBiometricTask createTask(EnumSet<NBiometricOperation> operations, NSubject subject, NSubject otherSubject) {
		// Only operations is null-checked here. subject and otherSubject go straight to toHandle,
		// so how a null subject is treated is decided there and by the native call.
		if (operations == null) throw new NullPointerException("operations");
		HNObjectByReference rTask = new HNObjectByReference();
		// NTypes.getValue collapses the EnumSet into the single int the native function takes. The
		// subjects are passed as handles in the same order as the native parameters.
		NResult.check(NBiometricEngineCreateTask(getHandle(), NTypes.getValue(operations), toHandle(subject), toHandle(otherSubject), rTask));
		HNObject handle = rTask.getValue();
		try {
			// fromHandle wraps the returned task handle as an NBiometricTask. Clearing handle on
			// the next line hands it to the wrapper, so the finally releases it only when wrapping
			// threw.
			NBiometricTask value = fromHandle(handle, NBiometricTask.class);
			handle = null;
			return value;
		} finally {
			NObject.unref(handle);
		}
	}

	// --------------------------------------------
	// Asynchronous processing
	// --------------------------------------------

	public final void performTask(NBiometricTask biometricTask) {
		// Blocks until the native call returns and gives back nothing; the checked native status
		// is the only result this method acts on.
		if (biometricTask == null) throw new NullPointerException("biometricTask");
		NResult.check(NBiometricEnginePerformTask(getHandle(), biometricTask.getHandle()));
	}

	/**
	 * The operation returned here is typed NBiometricTask, so its result is a task object rather
	 * than an NBiometricStatus as in the storage methods below.
	 */
	public final NAsyncOperation<NBiometricTask> performTaskAsync(NBiometricTask biometricTask) {
		if (biometricTask == null) throw new NullPointerException("biometricTask");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEnginePerformTaskAsync(getHandle(), biometricTask.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricTask> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of performTaskAsync. It makes the same native call, but instead of wrapping
	 * the async handle it passes it to NCompletionHandler.register together with the caller's
	 * attachment and handler.
	 */
	public final <A> void performTask(NBiometricTask biometricTask, A attachment, CompletionHandler<NBiometricTask, ? super A> handler) {
		if (biometricTask == null) throw new NullPointerException("biometricTask");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEnginePerformTaskAsync(getHandle(), biometricTask.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			// Once register succeeds, handle is cleared so the finally does not release it. If
			// register throws, the finally releases the async handle that would otherwise be
			// orphaned.
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	// --------------------------------------------
	// Enrollment in templates storage
	// --------------------------------------------

	public final NBiometricStatus enroll(NSubject subject) {
		// Enrolls without a duplicate check by passing checkForDuplicates = false to the
		// two-argument overload.
		return enroll(subject, false);
	}

	public final NBiometricStatus enroll(NSubject subject, boolean checkForDuplicates) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineEnroll(getHandle(), subject.getHandle(), checkForDuplicates, rResult));
		// rResult is read only after NResult.check has examined the call's int status; the int is
		// then mapped to an enum constant by NBiometricStatus.get.
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Defaults checkForDuplicates to false, the same default as enroll(NSubject).
	 */
	public final NAsyncOperation<NBiometricStatus> enrollAsync(NSubject subject) {
		return enrollAsync(subject, false);
	}

	public final NAsyncOperation<NBiometricStatus> enrollAsync(NSubject subject, boolean checkForDuplicates) {
		// The subject null-check comes before any native call, so a null subject throws
		// NullPointerException with the message subject and starts no async work.
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineEnrollAsync(getHandle(), subject.getHandle(), checkForDuplicates, rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback overload that defaults checkForDuplicates to false and delegates to the
	 * four-argument form below.
	 */
	public final <A> void enroll(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		enroll(subject, false, attachment, handler);
	}

	/**
	 * Uses the same native entry point as enrollAsync, but hands the async handle to
	 * NCompletionHandler.register instead of returning an NAsyncOperation.
	 */
	public final <A> void enroll(NSubject subject, boolean checkForDuplicates, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineEnrollAsync(getHandle(), subject.getHandle(), checkForDuplicates, rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	// --------------------------------------------
	// Creates subject's template
	// --------------------------------------------

	public final NBiometricStatus createTemplate(NSubject subject) {
		// Blocking template creation: it null-checks subject, calls the native function and maps
		// the int in rResult through NBiometricStatus.get, the same shape as enroll but without a
		// duplicate flag.
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineCreateTemplate(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async twin of createTemplate. The NAsyncOperation adopts the async handle, and the finally
	 * releases the handle only if fromHandle threw.
	 */
	public final NAsyncOperation<NBiometricStatus> createTemplateAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineCreateTemplateAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of createTemplateAsync; the attachment is delivered to the handler unchanged
	 * through NCompletionHandler.register.
	 */
	public final <A> void createTemplate(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineCreateTemplateAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	// --------------------------------------------
	// Matches subject with enrolled subjects
	// --------------------------------------------

	public final NBiometricStatus identify(NSubject subject) {
		// Blocking identification of one subject. The outcome reaches the caller only as the
		// NBiometricStatus mapped from rResult.
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineIdentify(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async identification; the returned operation carries an NBiometricStatus result.
	 */
	public final NAsyncOperation<NBiometricStatus> identifyAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineIdentifyAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of identifyAsync; it shares that method's native call and the same
	 * handle-clearing idiom.
	 */
	public final <A> void identify(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineIdentifyAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	// --------------------------------------------
	// Verification of subjects
	// --------------------------------------------

	public final NBiometricStatus verify(NSubject subject) {
		// Single-subject verification goes to NBiometricEngineVerify. The overload with two
		// subjects further down goes to the Offline natives instead.
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineVerify(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async single-subject verification; it shares its null check and handle idiom with the other
	 * Async methods.
	 */
	public final NAsyncOperation<NBiometricStatus> verifyAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of verifyAsync(NSubject).
	 */
	public final <A> void verify(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Both subjects are required here. otherSubject is checked after subject, so if both are null
	 * the exception names subject.
	 */
	public final NBiometricStatus verify(NSubject subject, NSubject otherSubject) {
		if (subject == null) throw new NullPointerException("subject");
		if (otherSubject == null) throw new NullPointerException("otherSubject");
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineVerifyOffline(getHandle(), subject.getHandle(), otherSubject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async form of the two-subject overload. It uses NBiometricEngineVerifyOfflineAsync and
	 * checks the two subjects in the same order as the blocking form.
	 */
	public final NAsyncOperation<NBiometricStatus> verifyAsync(NSubject subject, NSubject otherSubject) {
		if (subject == null) throw new NullPointerException("subject");
		if (otherSubject == null) throw new NullPointerException("otherSubject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyOfflineAsync(getHandle(), subject.getHandle(), otherSubject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of the two-subject overload; both null checks run before any native call, so a
	 * failed check leaves no async handle to release.
	 */
	public final <A> void verify(NSubject subject, NSubject otherSubject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		if (otherSubject == null) throw new NullPointerException("otherSubject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineVerifyOfflineAsync(getHandle(), subject.getHandle(), otherSubject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	// --------------------------------------------
	// Modifies templates storage
	// --------------------------------------------

	public final NBiometricStatus delete(String subjectId) {
		IntByReference rResult = new IntByReference();
		// The NStringWrapper lives only for the try block, so the native string handle is closed
		// as soon as the blocking call and the status mapping finish.
		try (NStringWrapper hSubjectId = new NStringWrapper(subjectId)) {
			NResult.check(NBiometricEngineDelete(getHandle(), hSubjectId.getHandle(), rResult));
			// Returning from inside try-with-resources still closes hSubjectId, and it does so
			// after the status has been computed.
			return NBiometricStatus.get(rResult.getValue());
		}
	}

	public final NAsyncOperation<NBiometricStatus> deleteAsync(String subjectId) {
		if (subjectId == null) throw new NullPointerException("subjectId");
		// In the Async and callback forms the wrapper closes when the try block exits. That
		// happens right after the native call has started the operation, not when the operation
		// completes.
		try (NStringWrapper hSubjectId = new NStringWrapper(subjectId)) {
			HNObjectByReference rhAsyncResult = new HNObjectByReference();
			NResult.check(NBiometricEngineDeleteAsync(getHandle(), hSubjectId.getHandle(), rhAsyncResult));
			HNObject handle = rhAsyncResult.getValue();
			try {
				NAsyncOperation<NBiometricStatus> asyncOperation = NAsyncOperation.fromHandle(handle);
				handle = null;
				return asyncOperation;
			} finally {
				unref(handle);
			}
		}
	}

	/**
	 * Callback form of deleteAsync. Unlike that method it returns nothing, because the outcome is
	 * delivered to the handler.
	 */
	public final <A> void delete(String subjectId, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subjectId == null) throw new NullPointerException("subjectId");
		try (NStringWrapper hSubjectId = new NStringWrapper(subjectId)) {
			HNObjectByReference rhAsyncResult = new HNObjectByReference();
			NResult.check(NBiometricEngineDeleteAsync(getHandle(), hSubjectId.getHandle(), rhAsyncResult));
			HNObject handle = rhAsyncResult.getValue();
			try {
				NCompletionHandler.register(handle, attachment, handler);
				handle = null;
			} finally {
				unref(handle);
			}
		}
	}

	/**
	 * Takes no arguments; the result is mapped from rResult to an NBiometricStatus like the other
	 * methods that change storage.
	 */
	public final NBiometricStatus clear() {
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineClear(getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async clear; the async handle becomes an NAsyncOperation typed NBiometricStatus.
	 */
	public final NAsyncOperation<NBiometricStatus> clearAsync() {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineClearAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of clearAsync; the attachment is passed through NCompletionHandler.register.
	 */
	public final <A> void clear(A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineClearAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Passes the caller's subject by handle; only the status in rResult is read back.
	 */
	public final NBiometricStatus get(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rResult = new IntByReference();
		NResult.check(NBiometricEngineGet(getHandle(), subject.getHandle(), rResult));
		return NBiometricStatus.get(rResult.getValue());
	}

	/**
	 * Async form of get, with the same subject null check as the blocking form.
	 */
	public final NAsyncOperation<NBiometricStatus> getAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineGetAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of getAsync.
	 */
	public final <A> void get(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineGetAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Reads the result through an out-parameter named rStatus and maps it through
	 * NBiometricStatus.get, the same way as the other blocking storage methods.
	 */
	public final NBiometricStatus update(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		IntByReference rStatus = new IntByReference();
		NResult.check(NBiometricEngineUpdate(getHandle(), subject.getHandle(), rStatus));
		return NBiometricStatus.get(rStatus.getValue());
	}

	/**
	 * Async update; the operation carries an NBiometricStatus.
	 */
	public final NAsyncOperation<NBiometricStatus> updateAsync(NSubject subject) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineUpdateAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NBiometricStatus> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of updateAsync.
	 */
	public final <A> void update(NSubject subject, A attachment, CompletionHandler<NBiometricStatus, ? super A> handler) {
		if (subject == null) throw new NullPointerException("subject");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineUpdateAsync(getHandle(), subject.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	// --------------------------------------------
	// Getting gallery info from templates storage
	// --------------------------------------------

	public final int getCount() {
		// Returns the raw int from rCount with no mapping. The Async and callback forms deliver
		// the same count as a boxed Integer.
		IntByReference rCount = new IntByReference();
		NResult.check(NBiometricEngineGetCount(getHandle(), rCount));
		return rCount.getValue();
	}

	/**
	 * The operation is typed Integer because the Java side can only carry the count as a boxed
	 * value.
	 */
	public final NAsyncOperation<Integer> getCountAsync() {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineGetCountAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<Integer> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of getCountAsync; the handler receives an Integer result.
	 */
	public final <A> void getCount(A attachment, CompletionHandler<Integer, ? super A> handler) {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineGetCountAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Receives a native array pointer plus a count and turns them into a Java String array through
	 * StringArray.
	 */
	public final String[] listIds() {
		PointerByReference rarIds = new PointerByReference();
		IntByReference rCount = new IntByReference();

		NResult.check(NBiometricEngineListIds(getHandle(), rarIds, rCount));
		Pointer arIds = rarIds.getValue();
		int count = rCount.getValue();

		// Once the StringArray is built it owns the native array, so arIds and count are reset to
		// NULL and 0. For example, if the native call returns 3 ids and construction succeeds, the
		// finally calls freeStringArray(NULL, 0); if construction throws, the finally gets the
		// original pointer and 3 and frees them.
		try (StringArray s = new StringArray(arIds, count, true, true)) {
			arIds = Pointer.NULL;
			count = 0;
			// getObjectArray is called before try-with-resources closes s, so the array is taken
			// while the StringArray is still open.
			return s.getObjectArray();
		} finally {
			NTypes.freeStringArray(arIds, count);
		}
	}

	/**
	 * Async id listing; the operation's result type is String[].
	 */
	public final NAsyncOperation<String[]> listIdsAsync() {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineListIdsAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<String[]> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of listIdsAsync; the handler receives String[].
	 */
	public final <A> void listIds(A attachment, CompletionHandler<String[], ? super A> handler) {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineListIdsAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Turns the native subject-handle array into NSubject objects through NObjectArray, using the
	 * same ownership handoff as listIds.
	 */
	public final NSubject[] list() {
		PointerByReference rarSubjects = new PointerByReference();
		IntByReference rCount = new IntByReference();

		NResult.check(NBiometricEngineList(getHandle(), rarSubjects, rCount));
		Pointer arSubjects = rarSubjects.getValue();
		int count = rCount.getValue();

		// NObjectArray adopts the subject handles. On success the locals are cleared so unrefArray
		// in the finally receives NULL and 0; if construction throws, unrefArray receives the
		// original pointer and count.
		try (NObjectArray<NSubject> subjects = new NObjectArray<>(NSubject.class, arSubjects, count)) {
			arSubjects = Pointer.NULL;
			count = 0;
			return subjects.getObjectArray();
		} finally {
			unrefArray(arSubjects, count);
		}
	}

	/**
	 * Async listing of subjects; the operation's result type is NSubject[].
	 */
	public final NAsyncOperation<NSubject[]> listAsync() {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineListAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NSubject[]> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of listAsync.
	 */
	public final <A> void list(A attachment, CompletionHandler<NSubject[], ? super A> handler) {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineListAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Null-checks the image, then wraps the handle written to rhFaces as an NFace, using the same
	 * ownership-transfer idiom as createTask.
	 */
	public final NFace detectFaces(final NImage image) {
		if (image == null) throw new NullPointerException("image");
		HNObjectByReference rhFaces = new HNObjectByReference();
		NResult.check(NBiometricEngineDetectFaces(getHandle(), image.getHandle(), rhFaces));
		HNObject handle = rhFaces.getValue();
		try {
			NFace value = fromHandle(handle, NFace.class);
			handle = null;
			return value;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Async face detection; the operation's result type is NFace.
	 */
	public final NAsyncOperation<NFace> detectFacesAsync(final NImage image) {
		if (image == null) throw new NullPointerException("image");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineDetectFacesAsync(getHandle(), image.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<NFace> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of detectFacesAsync. Its parameters are final but play no other role here,
	 * since the handler is registered directly.
	 */
	public final <A> void detectFaces(final NImage image, final A attachment, final CompletionHandler<NFace, ? super A> handler) {
		if (image == null) throw new NullPointerException("image");
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineDetectFacesAsync(getHandle(), image.getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	// --------------------------------------------
	// Galleries
	// --------------------------------------------

	public final String[] listGalleries() {
		// Same pointer-and-count handling as listIds, but the source is the native gallery list.
		PointerByReference rarIds = new PointerByReference();
		IntByReference rCount = new IntByReference();

		NResult.check(NBiometricEngineListGalleries(getHandle(), rarIds, rCount));
		Pointer arIds = rarIds.getValue();
		int count = rCount.getValue();

		// Resetting arIds and count after the StringArray adopts the memory keeps the finally from
		// freeing it a second time.
		try (StringArray s = new StringArray(arIds, count, true, true)) {
			arIds = Pointer.NULL;
			count = 0;
			return s.getObjectArray();
		} finally {
			NTypes.freeStringArray(arIds, count);
		}
	}

	/**
	 * Async gallery listing; the operation's result type is String[].
	 */
	public final NAsyncOperation<String[]> listGalleriesAsync() {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineListGalleriesAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NAsyncOperation<String[]> asyncOperation = NAsyncOperation.fromHandle(handle);
			handle = null;
			return asyncOperation;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Callback form of listGalleriesAsync.
	 */
	public final <A> void listGalleries(A attachment, CompletionHandler<String[], ? super A> handler) {
		HNObjectByReference rhAsyncResult = new HNObjectByReference();
		NResult.check(NBiometricEngineListGalleriesAsync(getHandle(), rhAsyncResult));
		HNObject handle = rhAsyncResult.getValue();
		try {
			NCompletionHandler.register(handle, attachment, handler);
			handle = null;
		} finally {
			unref(handle);
		}
	}

	/**
	 * Gets the timeout for processing biometric operations.
	 * 
	 * @return Timeout for how long NBiometricEngine should
	 *         process biometric operations.
	 */
	public final long getTimeout() {
		// The Long read from the property is passed through NTypes.toDuration rather than returned
		// raw. setTimeout applies the inverse, NTypes.toNativeDuration, so the two conversions
		// must stay paired.
		return NTypes.toDuration(getProperty("Timeout", Long.class));
	}

	/**
	 * Sets the timeout for processing biometric operations.
	 * 
	 * @param value
	 *            Timeout for how long NBiometricEngine should
	 *            process biometric operations.
	 */
	public final void setTimeout(long value) {
		// Converts before storing, so the value handed to setProperty is the native
		// representation, not the caller's long.
		setProperty("Timeout", Long.class, NTypes.toNativeDuration(value));
	}

	/**
	 * Stored as an Integer property and passed through unchanged in both directions.
	 */
	public final int getMaximalThreadCount() {
		return getProperty("MaximalThreadCount", Integer.class);
	}

	public final void setMaximalThreadCount(int value) {
		setProperty("MaximalThreadCount", Integer.class, value);
	}

	/**
	 * Read and written as an NBiographicDataSchema object; the class argument to getProperty and
	 * setProperty selects the property's Java type.
	 */
	public final NBiographicDataSchema getBiographicDataSchema() {
		return getProperty("BiographicDataSchema", NBiographicDataSchema.class);
	}

	public final void setBiographicDataSchema(NBiographicDataSchema value) {
		setProperty("BiographicDataSchema", NBiographicDataSchema.class, value);
	}

	/**
	 * The getter and setter each repeat the key literal SelectedGalleryId, so any rename has to
	 * change both of them.
	 */
	public final String getSelectedGalleryId() {
		return getProperty("SelectedGalleryId", String.class);
	}

	public final void setSelectedGalleryId(String value) {
		setProperty("SelectedGalleryId", String.class, value);
	}

	/**
	 * Enum-typed property; the enum class passed as the second argument must match the property's
	 * declared type.
	 */
	public final BiometricTemplateFormat getBiometricTemplateFormat() {
		return getProperty("BiometricTemplateFormat", BiometricTemplateFormat.class);
	}

	public final void setBiometricTemplateFormat(BiometricTemplateFormat value) {
		setProperty("BiometricTemplateFormat", BiometricTemplateFormat.class, value);
	}

	/**
	 * Boolean getters unbox the Boolean that getProperty returns, so a null property value would
	 * throw NullPointerException on return.
	 */
	public final boolean isFingersDeterminePatternClass() {
		return getProperty("Fingers.DeterminePatternClass", Boolean.class);
	}

	public final void setFingersDeterminePatternClass(boolean value) {
		setProperty("Fingers.DeterminePatternClass", Boolean.class, value);
	}

	/**
	 * NFIQ and NFIQ2 use separate keys, Fingers.CalculateNfiq and Fingers.CalculateNfiq2. The Java
	 * method names spell NFIQ in capitals while the keys do not, so search for the key literal
	 * when tracing these settings.
	 */
	public final boolean isFingersCalculateNFIQ() {
		return getProperty("Fingers.CalculateNfiq", Boolean.class);
	}

	public final void setFingersCalculateNFIQ(boolean value) {
		setProperty("Fingers.CalculateNfiq", Boolean.class, value);
	}

	public final boolean isFingersCalculateNFIQ2() {
		return getProperty("Fingers.CalculateNfiq2", Boolean.class);
	}

	public final void setFingersCalculateNFIQ2(boolean value) {
		setProperty("Fingers.CalculateNfiq2", Boolean.class, value);
	}

	public final boolean isFingersDetectLiveness() {
		return getProperty("Fingers.DetectLiveness", Boolean.class);
	}

	public final void setFingersDetectLiveness(boolean value) {
		setProperty("Fingers.DetectLiveness", Boolean.class, value);
	}
	
	/**
	 * Byte-typed threshold: a Java byte spans -128 to 127, and the value reaches setProperty as a
	 * Byte with no range check on this side.
	 */
	public final byte getFingersLivenessConfidenceThreshold() {
		return getProperty("Fingers.LivenessConfidenceThreshold", Byte.class);
	}

	public final void setFingersLivenessConfidenceThreshold(byte value) {
		setProperty("Fingers.LivenessConfidenceThreshold", Byte.class, value);
	}

	public final boolean isFingersFastExtraction() {
		return getProperty("Fingers.FastExtraction", Boolean.class);
	}

	public final void setFingersFastExtraction(boolean value) {
		setProperty("Fingers.FastExtraction", Boolean.class, value);
	}

	/**
	 * Template size is set for each modality under its own key; the Faces, Irises, Palms and
	 * Voices variants further down follow the same shape.
	 */
	public final NTemplateSize getFingersTemplateSize() {
		return getProperty("Fingers.TemplateSize", NTemplateSize.class);
	}

	public final void setFingersTemplateSize(NTemplateSize value) {
		setProperty("Fingers.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getFingersQualityThreshold() {
		return getProperty("Fingers.QualityThreshold", Byte.class);
	}

	public final void setFingersQualityThreshold(byte value) {
		setProperty("Fingers.QualityThreshold", Byte.class, value);
	}

	public final boolean isFingersReturnBinarizedImage() {
		return getProperty("Fingers.ReturnBinarizedImage", Boolean.class);
	}

	public final void setFingersReturnBinarizedImage(boolean value) {
		setProperty("Fingers.ReturnBinarizedImage", Boolean.class, value);
	}

	/**
	 * Integer minimum that is passed through unchanged; no bounds are enforced here.
	 */
	public final int getFingersMinimalMinutiaCount() {
		return getProperty("Fingers.MinimalMinutiaCount", Integer.class);
	}

	public final void setFingersMinimalMinutiaCount(int value) {
		setProperty("Fingers.MinimalMinutiaCount", Integer.class, value);
	}

	/**
	 * Float rotation limit for fingers; irises and palms have their own MaximalRotation keys
	 * further down.
	 */
	public final float getFingersMaximalRotation() {
		return getProperty("Fingers.MaximalRotation", Float.class);
	}

	public final void setFingersMaximalRotation(float value) {
		setProperty("Fingers.MaximalRotation", Float.class, value);
	}

	/**
	 * Matching speed is an NMatchingSpeed enum, set for each modality under its own key.
	 */
	public final NMatchingSpeed getFingersMatchingSpeed() {
		return getProperty("Fingers.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setFingersMatchingSpeed(NMatchingSpeed value) {
		setProperty("Fingers.MatchingSpeed", NMatchingSpeed.class, value);
	}
	
	/**
	 * Extraction scenario for fingers; the same NExtractionScenario type is used again for faces,
	 * irises and palms.
	 */
	public final NExtractionScenario getFingersExtractionScenario() {
		return getProperty("Fingers.ExtractionScenario", NExtractionScenario.class);
	}
	
	public final void setFingersExtractionScenario(NExtractionScenario value) {
		setProperty("Fingers.ExtractionScenario", NExtractionScenario.class, value);
	}

	/**
	 * First of the Faces.-prefixed keys; the boolean accessors here follow the same unboxing rule
	 * as the finger flags.
	 */
	public final boolean isFacesCreateThumbnailImage() {
		return getProperty("Faces.CreateThumbnailImage", Boolean.class);
	}

	public final void setFacesCreateThumbnailImage(boolean value) {
		setProperty("Faces.CreateThumbnailImage", Boolean.class, value);
	}

	/**
	 * Thumbnail width is an Integer property that is independent of Faces.TokenImageWidth further
	 * down.
	 */
	public final int getFacesThumbnailImageWidth() {
		return getProperty("Faces.ThumbnailImageWidth", Integer.class);
	}

	public final void setFacesThumbnailImageWidth(int value) {
		setProperty("Faces.ThumbnailImageWidth", Integer.class, value);
	}

	public final int getFacesMinimalInterOcularDistance() {
		return getProperty("Faces.MinimalInterOcularDistance", Integer.class);
	}

	public final void setFacesMinimalInterOcularDistance(int value) {
		setProperty("Faces.MinimalInterOcularDistance", Integer.class, value);
	}

	/**
	 * Byte-typed face confidence threshold with the same -128 to 127 range limit as the other Byte
	 * properties.
	 */
	public final byte getFacesConfidenceThreshold() {
		return getProperty("Faces.ConfidenceThreshold", Byte.class);
	}

	public final void setFacesConfidenceThreshold(byte value) {
		setProperty("Faces.ConfidenceThreshold", Byte.class, value);
	}

	/**
	 * Roll and yaw limits are separate Float keys, Faces.MaximalRoll and Faces.MaximalYaw.
	 */
	public final float getFacesMaximalRoll() {
		return getProperty("Faces.MaximalRoll", Float.class);
	}

	public final void setFacesMaximalRoll(float value) {
		setProperty("Faces.MaximalRoll", Float.class, value);
	}

	public final float getFacesMaximalYaw() {
		return getProperty("Faces.MaximalYaw", Float.class);
	}

	public final void setFacesMaximalYaw(float value) {
		setProperty("Faces.MaximalYaw", Float.class, value);
	}

	public final boolean isFacesDetectAllFeaturePoints() {
		return getProperty("Faces.DetectAllFeaturePoints", Boolean.class);
	}

	public final void setFacesDetectAllFeaturePoints(boolean value) {
		setProperty("Faces.DetectAllFeaturePoints", Boolean.class, value);
	}

	public final boolean isFacesDetermineGender() {
		return getProperty("Faces.DetermineGender", Boolean.class);
	}

	public final void setFacesDetermineGender(boolean value) {
		setProperty("Faces.DetermineGender", Boolean.class, value);
	}

	public final boolean isFacesDetectProperties() {
		return getProperty("Faces.DetectProperties", Boolean.class);
	}

	public final void setFacesDetectProperties(boolean value) {
		setProperty("Faces.DetectProperties", Boolean.class, value);
	}

	/**
	 * From here through setFacesRecognizeEmotion the accessors are not in getter-then-setter
	 * order. The RecognizeEmotion getter sits here and its setter further down, with the ethnicity
	 * and age pairs in between, but each key still has one getter and one setter.
	 */
	public final boolean isFacesRecognizeEmotion() {
		return getProperty("Faces.RecognizeEmotion", Boolean.class);
	}

	public final void setFacesDetermineEthnicity(boolean value) {
		setProperty("Faces.DetermineEthnicity", Boolean.class, value);
	}

	public final boolean isFacesDetermineEthnicity() {
		return getProperty("Faces.DetermineEthnicity", Boolean.class);
	}

	public final boolean isFacesDetectLiveness() {
		return getProperty("Faces.DetectLiveness", Boolean.class);
	}

	public final void setFacesDetectLiveness(boolean value) {
		setProperty("Faces.DetectLiveness", Boolean.class, value);
	}

	public final byte getFacesLivenessConfidenceThreshold() {
		return getProperty("Faces.LivenessConfidenceThreshold", Byte.class);
	}

	public final void setFacesLivenessConfidenceThreshold(byte value) {
		setProperty("Faces.LivenessConfidenceThreshold", Byte.class, value);
	}

	/**
	 * Passive liveness uses its own Byte key, separate from Faces.LivenessConfidenceThreshold and
	 * Faces.LivenessThreshold.
	 */
	public final byte getFacesPassiveLivenessSensitivityThreshold() {
		return getProperty("Faces.PassiveLivenessSensitivityThreshold", Byte.class);
	}

	public final void setFacesPassiveLivenessSensitivityThreshold(byte value) {
		setProperty("Faces.PassiveLivenessSensitivityThreshold", Byte.class, value);
	}

	public final void setFacesDetermineAge(boolean value) {
		setProperty("Faces.DetermineAge", Boolean.class, value);
	}

	public final boolean isFacesDetermineAge() {
		return getProperty("Faces.DetermineAge", Boolean.class);
	}

	public final void setFacesRecognizeEmotion(boolean value) {
		setProperty("Faces.RecognizeEmotion", Boolean.class, value);
	}

	public final NTemplateSize getFacesTemplateSize() {
		return getProperty("Faces.TemplateSize", NTemplateSize.class);
	}

	public final void setFacesTemplateSize(NTemplateSize value) {
		setProperty("Faces.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getFacesQualityThreshold() {
		return getProperty("Faces.QualityThreshold", Byte.class);
	}

	public final void setFacesQualityThreshold(byte value) {
		setProperty("Faces.QualityThreshold", Byte.class, value);
	}

	/**
	 * The Faces.LivenessThreshold getter and setter are split around the Faces.LivenessMode pair,
	 * whose setter comes before its getter.
	 */
	public final byte getFacesLivenessThreshold() {
		return getProperty("Faces.LivenessThreshold", Byte.class);
	}

	public final void setFacesLivenessMode(NLivenessMode value) {
		setProperty("Faces.LivenessMode", NLivenessMode.class, value);
	}

	public final NLivenessMode getFacesLivenessMode() {
		return getProperty("Faces.LivenessMode", NLivenessMode.class);
	}

	public final void setFacesLivenessThreshold(byte value) {
		setProperty("Faces.LivenessThreshold", Byte.class, value);
	}

	/**
	 * Faces.LivenessBlinkTimeout is a plain Integer property; unlike Timeout, it goes through no
	 * NTypes duration conversion.
	 */
	public final int getFacesLivenessBlinkTimeout() {
		return getProperty("Faces.LivenessBlinkTimeout", Integer.class);
	}

	public final void setFacesLivenessBlinkTimeout(int value) {
		setProperty("Faces.LivenessBlinkTimeout", Integer.class, value);
	}

	public final NMatchingSpeed getFacesMatchingSpeed() {
		return getProperty("Faces.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setFacesMatchingSpeed(NMatchingSpeed value) {
		setProperty("Faces.MatchingSpeed", NMatchingSpeed.class, value);
	}

	public final int getFacesTokenImageWidth() {
		return getProperty("Faces.TokenImageWidth", Integer.class);
	}

	public final void setFacesTokenImageWidth(int value) {
		setProperty("Faces.TokenImageWidth", Integer.class, value);
	}

	/**
	 * The token quality threshold is a Byte key separate from Faces.QualityThreshold.
	 */
	public final byte getFacesTokenQualityThreshold() {
		return getProperty("Faces.TokenQualityThreshold", Byte.class);
	}

	public final void setFacesTokenQualityThreshold(byte value) {
		setProperty("Faces.TokenQualityThreshold", Byte.class, value);
	}

	/**
	 * The three Icao keys are independent boolean properties; setting one does not change the
	 * others on the Java side.
	 */
	public final boolean isFacesCheckIcaoCompliance() {
		return getProperty("Faces.CheckIcaoCompliance", Boolean.class);
	}

	public final void setFacesCheckIcaoCompliance(boolean value) {
		setProperty("Faces.CheckIcaoCompliance", Boolean.class, value);
	}

	public final boolean isFacesIcaoRemoveRedEye() {
		return getProperty("Faces.IcaoRemoveRedEye", Boolean.class);
	}

	public final void setFacesIcaoRemoveRedEye(boolean value) {
		setProperty("Faces.IcaoRemoveRedEye", Boolean.class, value);
	}

	public final boolean isFacesIcaoRemoveBackground() {
		return getProperty("Faces.IcaoRemoveBackground", Boolean.class);
	}

	public final void setFacesIcaoRemoveBackground(boolean value) {
		setProperty("Faces.IcaoRemoveBackground", Boolean.class, value);
	}
	
	public final NExtractionScenario getFacesExtractionScenario() {
		return getProperty("Faces.ExtractionScenario", NExtractionScenario.class);
	}
	
	public final void setFacesExtractionScenario(NExtractionScenario value) {
		setProperty("Faces.ExtractionScenario", NExtractionScenario.class, value);
	}
	
	/**
	 * Byte threshold stored under Faces.AdditionalFacesConfidenceThreshold, separate from
	 * Faces.ConfidenceThreshold.
	 */
	public final byte getFacesAdditionalFacesConfidenceThreshold() {
		return getProperty("Faces.AdditionalFacesConfidenceThreshold", Byte.class);
	}
	
	public final void setFacesAdditionalFacesConfidenceThreshold(byte value) {
		setProperty("Faces.AdditionalFacesConfidenceThreshold", Byte.class, value);
	}

	/**
	 * First of the Irises.-prefixed keys; their types mirror those of the finger settings.
	 */
	public final boolean isIrisesFastExtraction() {
		return getProperty("Irises.FastExtraction", Boolean.class);
	}

	public final void setIrisesFastExtraction(boolean value) {
		setProperty("Irises.FastExtraction", Boolean.class, value);
	}

	public final boolean isIrisesDetectCosmeticLenses() {
		return getProperty("Irises.DetectCosmeticLenses", Boolean.class);
	}

	public final void setIrisesDetectCosmeticLenses(boolean value) {
		setProperty("Irises.DetectCosmeticLenses", Boolean.class, value);
	}

	public final NTemplateSize getIrisesTemplateSize() {
		return getProperty("Irises.TemplateSize", NTemplateSize.class);
	}

	public final void setIrisesTemplateSize(NTemplateSize value) {
		setProperty("Irises.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getIrisesQualityThreshold() {
		return getProperty("Irises.QualityThreshold", Byte.class);
	}

	public final void setIrisesQualityThreshold(byte value) {
		setProperty("Irises.QualityThreshold", Byte.class, value);
	}

	public final NMatchingSpeed getIrisesMatchingSpeed() {
		return getProperty("Irises.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setIrisesMatchingSpeed(NMatchingSpeed value) {
		setProperty("Irises.MatchingSpeed", NMatchingSpeed.class, value);
	}

	public final float getIrisesMaximalRotation() {
		return getProperty("Irises.MaximalRotation", Float.class);
	}

	public final void setIrisesMaximalRotation(float value) {
		setProperty("Irises.MaximalRotation", Float.class, value);
	}

	public final NExtractionScenario getIrisesExtractionScenario() {
		return getProperty("Irises.ExtractionScenario", NExtractionScenario.class);
	}

	public final void setIrisesExtractionScenario(NExtractionScenario value) {
		setProperty("Irises.ExtractionScenario", NExtractionScenario.class, value);
	}

	public final void setIrisesDetectLiveness(boolean value) {
		setProperty("Irises.DetectLiveness", Boolean.class, value);
	}

	/**
	 * The Irises.DetectLiveness and Irises.DetectPosition readers use the get prefix instead of
	 * is, although they return boolean like the other flags.
	 */
	public final boolean getIrisesDetectLiveness() {
		return getProperty("Irises.DetectLiveness", Boolean.class);
	}

	public final void setIrisesDetectPosition(boolean value) {
		setProperty("Irises.DetectPosition", Boolean.class, value);
	}

	public final boolean getIrisesDetectPosition() {
		return getProperty("Irises.DetectPosition", Boolean.class);
	}

	/**
	 * Byte iris liveness threshold with the same -128 to 127 range as the finger and face liveness
	 * thresholds.
	 */
	public final byte getIrisesLivenessConfidenceThreshold() {
		return getProperty("Irises.LivenessConfidenceThreshold", Byte.class);
	}

	public final void setIrisesLivenessConfidenceThreshold(byte value) {
		setProperty("Irises.LivenessConfidenceThreshold", Byte.class, value);
	}

	/**
	 * Palms.-prefixed keys mirror a subset of the finger settings: template size, quality,
	 * binarized image, rotation, speed and scenario.
	 */
	public final NTemplateSize getPalmsTemplateSize() {
		return getProperty("Palms.TemplateSize", NTemplateSize.class);
	}

	public final void setPalmsTemplateSize(NTemplateSize value) {
		setProperty("Palms.TemplateSize", NTemplateSize.class, value);
	}

	public final byte getPalmsQualityThreshold() {
		return getProperty("Palms.QualityThreshold", Byte.class);
	}

	public final void setPalmsQualityThreshold(byte value) {
		setProperty("Palms.QualityThreshold", Byte.class, value);
	}

	public final boolean isPalmsReturnBinarizedImage() {
		return getProperty("Palms.ReturnBinarizedImage", Boolean.class);
	}

	public final void setPalmsReturnBinarizedImage(boolean value) {
		setProperty("Palms.ReturnBinarizedImage", Boolean.class, value);
	}

	public final float getPalmsMaximalRotation() {
		return getProperty("Palms.MaximalRotation", Float.class);
	}

	public final void setPalmsMaximalRotation(float value) {
		setProperty("Palms.MaximalRotation", Float.class, value);
	}

	public final NMatchingSpeed getPalmsMatchingSpeed() {
		return getProperty("Palms.MatchingSpeed", NMatchingSpeed.class);
	}

	public final void setPalmsMatchingSpeed(NMatchingSpeed value) {
		setProperty("Palms.MatchingSpeed", NMatchingSpeed.class, value);
	}

	public final NExtractionScenario getPalmsExtractionScenario() {
		return getProperty("Palms.ExtractionScenario", NExtractionScenario.class);
	}

	public final void setPalmsExtractionScenario(NExtractionScenario value) {
		setProperty("Palms.ExtractionScenario", NExtractionScenario.class, value);
	}

	/**
	 * Long property that is read and written without any conversion.
	 */
	public final long getVoicesMaximalLoadedFileSize() {
		return getProperty("Voices.MaximalLoadedFileSize", Long.class);
	}

	public final void setVoicesMaximalLoadedFileSize(long value) {
		setProperty("Voices.MaximalLoadedFileSize", Long.class, value);
	}

	public final NTemplateSize getVoicesTemplateSize() {
		return getProperty("Voices.TemplateSize", NTemplateSize.class);
	}

	public final void setVoicesTemplateSize(NTemplateSize value) {
		setProperty("Voices.TemplateSize", NTemplateSize.class, value);
	}

	public final boolean isVoicesExtractTextDependentFeatures() {
		return getProperty("Voices.ExtractTextDependentFeatures", Boolean.class);
	}

	public final void setVoicesExtractTextDependentFeatures(boolean value) {
		setProperty("Voices.ExtractTextDependentFeatures", Boolean.class, value);
	}

	/**
	 * The Java names carry an Ms suffix, but the key is Voices.MaximalPauseDuration and the Long
	 * passes through unconverted, unlike Timeout.
	 */
	public final long getVoicesMaximalPauseDurationMs() {
		return getProperty("Voices.MaximalPauseDuration", Long.class);
	}

	public final void setVoicesMaximalPauseDurationMs(long value) {
		setProperty("Voices.MaximalPauseDuration", Long.class, value);
	}

	/**
	 * Text-dependent and text-independent matching are two separate boolean keys, and extraction
	 * of text-dependent features has a third.
	 */
	public final boolean isVoicesMatchTextDependentFeatures() {
		return getProperty("Voices.MatchTextDependentFeatures", Boolean.class);
	}

	public final void setVoicesMatchTextDependentFeatures(boolean value) {
		setProperty("Voices.MatchTextDependentFeatures", Boolean.class, value);
	}

	public final boolean isVoicesMatchTextIndependentFeatures() {
		return getProperty("Voices.MatchTextIndependentFeatures", Boolean.class);
	}

	public final void setVoicesMatchTextIndependentFeatures(boolean value) {
		setProperty("Voices.MatchTextIndependentFeatures", Boolean.class, value);
	}

	/**
	 * Matching.-prefixed keys configure matching for all modalities together rather than per
	 * modality.
	 */
	public final boolean isMatchingWithDetails() {
		return getProperty("Matching.WithDetails", Boolean.class);
	}

	public final void setMatchingWithDetails(boolean value) {
		setProperty("Matching.WithDetails", Boolean.class, value);
	}

	public final NMatchingScenario getMatchingScenario() {
		return getProperty("Matching.Scenario", NMatchingScenario.class);
	}

	public final void setMatchingScenario(NMatchingScenario value) {
		setProperty("Matching.Scenario", NMatchingScenario.class, value);
	}

	/**
	 * Matching.MaximalResultCount and Matching.FirstResultOnly are separate keys; nothing in this
	 * class ties one to the other.
	 */
	public final int getMatchingMaximalResultCount() {
		return getProperty("Matching.MaximalResultCount", Integer.class);
	}

	public final void setMatchingMaximalResultCount(int value) {
		setProperty("Matching.MaximalResultCount", Integer.class, value);
	}

	public final boolean isMatchingFirstResultOnly() {
		return getProperty("Matching.FirstResultOnly", Boolean.class);
	}

	public final void setMatchingFirstResultOnly(boolean value) {
		setProperty("Matching.FirstResultOnly", Boolean.class, value);
	}

	/**
	 * The matching threshold is an Integer, unlike the Byte quality and confidence thresholds
	 * above.
	 */
	public final int getMatchingThreshold() {
		return getProperty("Matching.Threshold", Integer.class);
	}

	public final void setMatchingThreshold(int value) {
		setProperty("Matching.Threshold", Integer.class, value);
	}

	/**
	 * MaximalListResults is a top-level key without a prefix, like Timeout and MaximalThreadCount.
	 */
	public final int getMaximalListResults() {
		return getProperty("MaximalListResults", Integer.class);
	}

	public final void setMaximalListResults(int value) {
		setProperty("MaximalListResults", Integer.class, value);
	}

}
