/*
 * Marshals an ANPatternedInjury, a code and descriptive text, to and from a native struct of two
 * string pointers. ANPatternedInjuryCreateN fills the struct and ANPatternedInjuryDispose releases
 * it.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANPatternedInjury;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANPatternedInjuryData extends NStructure<ANPatternedInjury> {

	static {
		Native.register(ANPatternedInjuryData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANPatternedInjuryCreateN(HNString code, HNString descriptiveText, ANPatternedInjuryData value);

	private static native int ANPatternedInjuryDispose(Pointer value);

	public ANPatternedInjuryData() {
		// Two pointer slots: 16 bytes with 8-byte pointers, 8 with 4-byte ones.
		super(
		Native.POINTER_SIZE
		+ Native.POINTER_SIZE
		);
	}

	public static void dispose(Pointer value) {
		NResult.check(ANPatternedInjuryDispose(value));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected void doSetObject(ANPatternedInjury value) {
		// Both wrappers stay open through the create call and close afterwards in reverse order.
		try (NStringWrapper hCode = new NStringWrapper(value.code)) {
			try (NStringWrapper hDescriptiveText = new NStringWrapper(value.descriptiveText)) {
				NResult.check(ANPatternedInjuryCreateN(hCode.getHandle(), hDescriptiveText.getHandle(), this));
			}
		}
	}

	@Override
	protected ANPatternedInjury doGetObject() {
		// The code is at offset 0 and the descriptive text one pointer later, matching the create
		// call's argument order.
		return new ANPatternedInjury(
		NTypes.toString(new HNString(getPointer(0))),
		NTypes.toString(new HNString(getPointer(Native.POINTER_SIZE)))
		);
	}
}
