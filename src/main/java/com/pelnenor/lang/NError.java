package com.pelnenor.lang;

import com.pelnenor.jna.HNObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeoutException;

/**
 * A native error: its code and message. get turns a native error object into the Java exception
 * that its code stands for, and NError itself stands for the codes that have none.
 */
public class NError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public static final int FAILED = -1;
	public static final int OUT_OF_MEMORY = -2;
	public static final int ARGUMENT_NULL = -3;
	public static final int ARGUMENT = -4;
	public static final int ARGUMENT_OUT_OF_RANGE = -5;
	public static final int INVALID_OPERATION = -6;
	public static final int NOT_SUPPORTED = -7;
	public static final int FORMAT = -8;
	public static final int IO = -9;
	public static final int TIMEOUT = -10;

	private final int code;

	public NError(int code, String message) {
		super(message == null ? "Native error " + code : message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Gets the exception for a native error object, or null for a null handle. The handle stays
	 * the caller's.
	 */
	public static Throwable get(HNObject hError) {
		if (hError == null) {
			return null;
		}
		NObject error = NObject.fromHandle(hError, false, false, NObject.class);
		int code = error.getProperty("Code", Integer.class);
		String message = error.getProperty("Message", String.class);
		error.dispose();
		switch (code) {
		case OUT_OF_MEMORY: return new OutOfMemoryError(message);
		case ARGUMENT_NULL: return new NullPointerException(message);
		case ARGUMENT: return new IllegalArgumentException(message);
		case ARGUMENT_OUT_OF_RANGE: return new IndexOutOfBoundsException(message);
		case INVALID_OPERATION: return new IllegalStateException(message);
		case NOT_SUPPORTED: return new UnsupportedOperationException(message);
		case IO: return new UncheckedIOException(new IOException(message));
		case TIMEOUT: return new NError(code, message).initCause(new TimeoutException(message));
		default: return new NError(code, message);
		}
	}

}
