/*
 * A JNA pointer typed as the handle that native object calls take.
 */
package com.pelnenor.jna;

import com.sun.jna.Pointer;
import com.sun.jna.PointerType;

/**
 * Handle of a native object.
 */
public class HNObject extends PointerType {

	public static final HNObject NULL = null;

	public HNObject() {
	}

	public HNObject(Pointer p) {
		super(p);
	}

}
