/*
 * Maps an ANRecordingDuration to a 24-byte block of three 64-bit longs at offsets 0, 8 and 16,
 * written and read in place with no native create or dispose call.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.standards.ANRecordingDuration;
import com.pelnenor.jna.NStructure;

public final class ANRecordingDurationData extends NStructure<ANRecordingDuration> {

	public ANRecordingDurationData() {
		super(24);
	}

	@Override
	protected void doSetObject(ANRecordingDuration value) {
		setLong(0, value.recordingTime);
		setLong(8, value.compressedBytes);
		setLong(16, value.totalDigitalSamples);
	}

	@Override
	protected ANRecordingDuration doGetObject() {
		return new ANRecordingDuration(getLong(0), getLong(8), getLong(16));
	}
}
