package com.pelnenor.util.concurrent;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Pointer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Hands the outcome of a native asynchronous operation to a CompletionHandler when the operation
 * completes.
 */
public final class NCompletionHandler {

	/** Registrations stay alive until their operation has completed. */
	private static final Set<NAsyncOperation.CompletedProc> PENDING = Collections.newSetFromMap(new IdentityHashMap<>());

	private NCompletionHandler() {
	}

	/**
	 * Takes over the reference of the operation's handle once registered; the handler is called on
	 * the thread that completes the operation, or at once when it has completed. When this throws,
	 * the reference stays the caller's.
	 */
	public static <V, A> void register(HNObject handle, A attachment, CompletionHandler<V, ? super A> handler) {
		if (handler == null) throw new NullPointerException("handler");
		NAsyncOperation<V> operation = NAsyncOperation.fromHandle(handle);
		HNCallback[] hCallback = new HNCallback[1];
		NAsyncOperation.CompletedProc proc = new NAsyncOperation.CompletedProc() {

			@Override
			public int invoke(Pointer hObject, Pointer param) {
				synchronized (PENDING) {
					PENDING.remove(this);
				}
				try {
					Throwable error = operation.getError();
					V result = null;
					if (error == null) {
						try {
							result = operation.getResult();
						} catch (RuntimeException e) {
							error = e;
						}
					}
					if (error != null) {
						handler.failed(error, attachment);
					} else {
						handler.completed(result, attachment);
					}
				} finally {
					operation.dispose();
					NTypes.free(hCallback[0]);
				}
				return 0;
			}
		};
		hCallback[0] = NTypes.createCallback(proc);
		synchronized (PENDING) {
			PENDING.add(proc);
		}
		try {
			operation.addCompleted(hCallback[0]);
		} catch (RuntimeException e) {
			synchronized (PENDING) {
				PENDING.remove(proc);
			}
			NTypes.free(hCallback[0]);
			throw e;
		}
	}

}
