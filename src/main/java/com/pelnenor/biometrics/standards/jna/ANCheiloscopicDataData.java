/*
 * Marshals ANCheiloscopicData to and from a native block of ten ints and eight string handles.
 * doSetObject converts each enum to its numeric value, wraps each description string and lets the
 * native create call fill this block. doGetObject rebuilds the object by reading each field at an
 * offset summed from the sizes and padding before it, and doDisposeContent releases what the
 * create call stored. The constructor size, the getter offsets and the create argument order must
 * all describe the same layout.
 */
package com.pelnenor.biometrics.standards.jna;

import com.pelnenor.biometrics.NBiometrics;
import com.pelnenor.biometrics.standards.ANCheiloscopicCharacterizationCode;
import com.pelnenor.biometrics.standards.ANCheiloscopicData;
import com.pelnenor.biometrics.standards.ANLPContactLine;
import com.pelnenor.biometrics.standards.ANLPMedium;
import com.pelnenor.biometrics.standards.ANLPSurface;
import com.pelnenor.biometrics.standards.ANLipPathology;
import com.pelnenor.jna.HNString;
import com.pelnenor.jna.NStringWrapper;
import com.pelnenor.jna.NStructure;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public final class ANCheiloscopicDataData extends NStructure<ANCheiloscopicData> {

	// Alignment padding before a pointer that follows a 4-byte field
	private static final int padding1 = (Native.POINTER_SIZE * 1 - 4) % Native.POINTER_SIZE;
	/**
	 * All four paddings have the same value: (8 - 4) % 8 = 4 with 8-byte pointers and (4 - 4) % 4
	 * = 0 with 4-byte pointers. Each one covers one of the four places where an int is followed by
	 * a pointer.
	 */
	private static final int padding2 = (Native.POINTER_SIZE * 1 - 4) % Native.POINTER_SIZE;
	private static final int padding3 = (Native.POINTER_SIZE * 1 - 4) % Native.POINTER_SIZE;
	private static final int padding4 = (Native.POINTER_SIZE * 1 - 4) % Native.POINTER_SIZE;

	static {
		Native.register(ANCheiloscopicDataData.class, NBiometrics.NATIVE_LIBRARY);
	}

	private static native int ANCheiloscopicDataCreateN(int lpWidth, int lpHeight, int philtrumWidth, int philtrumHeight, int upperLpCharacterization, int lowerLpCharacterization, int lpContactLine, HNString lpCharacterizationDescription, int lipPathologies, HNString lipPathologiesDescription, int lpSurface, HNString lpSurfaceDescription, int lpMedium, HNString lpMediumDescription, HNString facialHairDescription, HNString lipPositionDescription, HNString lpAdditionalDescription, HNString lpComparisonDescription, ANCheiloscopicDataData rValue);

	private static native int ANCheiloscopicDataDispose(Pointer pValue);

	public ANCheiloscopicDataData() {
		// The terms add up to ten ints, eight pointers and four paddings, listed out of field
		// order but giving the same total: 40 + 64 + 16 = 120 bytes with 8-byte pointers, 40 + 32
		// + 0 = 72 with 4-byte pointers.
		super(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4 + padding3 + 4 + Native.POINTER_SIZE + padding4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE);
	}

	public static void dispose(Pointer pValue) {
		NResult.check(ANCheiloscopicDataDispose(pValue));
	}

	@Override
	protected void doDisposeContent() {
		dispose(this);
	}

	@Override
	protected ANCheiloscopicData doGetObject() {
		// The first seven ints sit unpadded at offsets 0 to 24. With 8-byte pointers the later
		// fields land at 32 for the characterization description, 40 for lip pathologies, 48 for
		// its description, 56 for surface, 64 for its description, 72 for medium and 80 for its
		// description, then 88, 96, 104 and 112 for the last four descriptions. Some sums list
		// padding and int terms in a different order from the layout, which does not change the
		// total.
		return new ANCheiloscopicData(getInt(0L),
				getInt(4L),
				getInt(8L),
				getInt(12L),
				ANCheiloscopicCharacterizationCode.get(getInt(16L)),
				ANCheiloscopicCharacterizationCode.get(getInt(20L)),
				ANLPContactLine.get(getInt(24L)),
				NTypes.toString(new HNString(getPointer(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1))),
				ANLipPathology.get(getInt(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE)),
				NTypes.toString(new HNString(getPointer(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4))),
				ANLPSurface.get(getInt(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4 + Native.POINTER_SIZE)),
				NTypes.toString(new HNString(getPointer(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4 + padding3 + 4 + Native.POINTER_SIZE))),
				ANLPMedium.get(getInt(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4 + padding3 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE)),
				NTypes.toString(new HNString(getPointer(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4 + padding3 + 4 + padding4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4 + padding3 + 4 + padding4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4 + padding3 + 4 + padding4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4 + padding3 + 4 + padding4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE))),
				NTypes.toString(new HNString(getPointer(4 + 4 + 4 + 4 + 4 + 4 + 4 + padding1 + Native.POINTER_SIZE + padding2 + 4 + padding3 + 4 + padding4 + 4 + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE + Native.POINTER_SIZE))));
	}

	@Override
	protected void doSetObject(ANCheiloscopicData value) {
		// All eight description wrappers stay open until the create call returns, then close in
		// reverse order as the try block ends.
		try (NStringWrapper hLpCharacterizationDescription = new NStringWrapper(value.lpCharacterizationDescription); NStringWrapper hLipPathologiesDescription = new NStringWrapper(value.lipPathologiesDescription); NStringWrapper hLpSurfaceDescription = new NStringWrapper(value.lpSurfaceDescription); NStringWrapper hLpMediumDescription = new NStringWrapper(value.lpMediumDescription); NStringWrapper hFacialHairDescription = new NStringWrapper(value.facialHairDescription); NStringWrapper hLipPositionDescription = new NStringWrapper(value.lipPositionDescription); NStringWrapper hLpAdditionalDescription = new NStringWrapper(value.lpAdditionalDescription); NStringWrapper hLpComparisonDescription = new NStringWrapper(value.lpComparisonDescription);) {
			// Enums go across as their getValue numbers, and the argument order follows the
			// layout, with each enum code placed before its matching description handle.
			NResult.check(ANCheiloscopicDataCreateN(value.lpWidth, value.lpHeight, value.philtrumWidth, value.philtrumHeight, value.upperLpCharacterization.getValue(), value.lowerLpCharacterization.getValue(), value.lpContactLine.getValue(), hLpCharacterizationDescription.getHandle(), value.lipPathologies.getValue(), hLipPathologiesDescription.getHandle(), value.lpSurface.getValue(), hLpSurfaceDescription.getHandle(), value.lpMedium.getValue(), hLpMediumDescription.getHandle(), hFacialHairDescription.getHandle(), hLipPositionDescription.getHandle(), hLpAdditionalDescription.getHandle(), hLpComparisonDescription.getHandle(), this));
		}
	}

}
