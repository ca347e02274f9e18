/*
 * Packs a pen sample into 6 bytes of structure memory: x and y as unsigned 16-bit values, and
 * pressure as an unsigned byte. No native library calls are made here; doSetObject range-checks
 * each value and writes it, and doGetObject reads the values back unsigned.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.NPenVector;
import com.pelnenor.jna.NStructure;

public final class NPenVectorData extends NStructure<NPenVector> {

	public NPenVectorData() {
		// x occupies bytes 0–1, y bytes 2–3 and pressure byte 4; this code never reads or writes
		// byte 5.
		super(6L);
	}

	@Override
	protected NPenVector doGetObject() {
		// Masking with 0xffff reads the shorts as unsigned, so a stored bit pattern of 0xFFFF
		// becomes 65535 instead of -1.
		int x = getShort(0) & 0xffff;
		int y = getShort(2) & 0xffff; 
		// The 0xff mask keeps the pressure unsigned, so a stored byte of -56 is read back as 200.
		short pressure = (short)(getByte(4) & 0xff);
		return new NPenVector(x, y, pressure);
	}

	@Override
	protected void doSetObject(NPenVector value) {
		// These range checks keep the narrowing casts below lossless. For example, x = 65535 is
		// stored as the short -1, which is read back as 65535.
		if ((value.x < 0) || (value.x > 65535)) {
			throw new IllegalArgumentException("x is out of range");
		}
		if ((value.y < 0) || (value.y > 65535)) {
			throw new IllegalArgumentException("y is out of range");
		}
		if ((value.pressure < 0) || (value.pressure > 255)) {
			throw new IllegalArgumentException("pressure is out of range");
		}
		setShort(0, (short)value.x);
		setShort(2, (short)value.y);
		setByte(4, (byte)value.pressure);
	}
}
