package com.pelnenor.biometrics;

/**
 * A neighbour of a minutia of an {@link NFRecord}: the index of the other minutia (-1 for none)
 * and the number of ridges between the two.
 */
public final class NFMinutiaNeighbor {

	private final int index;
	private final int ridgeCount;

	public NFMinutiaNeighbor(int index, int ridgeCount) {
		this.index = index;
		this.ridgeCount = ridgeCount;
	}

	public int getIndex() {
		return index;
	}

	public int getRidgeCount() {
		return ridgeCount;
	}

}
