/*
 * Holds the library name that each Native.register call here binds to.
 */
package com.pelnenor.biometrics;

/**
 * The biometrics library.
 */
public final class NBiometrics {

	public static final String NATIVE_LIBRARY = "NBiometrics";

	private NBiometrics() {
	}

}
