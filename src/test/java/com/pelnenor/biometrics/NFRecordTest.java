/*
 * Tests that a record's minutiae, neighbours, deltas and cores behave as indexed lists, and how
 * raw angles convert to radians. The neighbours list is not filled on its own: it follows the
 * minutiae list, getting an empty array for each added minutia and keeping its entry when that
 * minutia is replaced. Its size can't be changed directly. Angles are stored raw, 256 units to a
 * full turn, and -1 stands for an undetermined angle, read back as NaN.
 */
package com.pelnenor.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class NFRecordTest {

	@Test
	public void featureListsInsertSetAndKeepNeighboursWithTheirMinutia() {
		// Only width, height and the fourth value, read back as the vertical resolution, are
		// checked here.
		try (NFRecord record = new NFRecord((short) 320, (short) 480, (short) 500, (short) 700)) {
			assertEquals(320, record.getWidth());
			assertEquals(480, record.getHeight());
			assertEquals(700, record.getVertResolution());
			List<NFMinutia> minutiae = record.getMinutiae();
			minutiae.add(new NFMinutia(1, 2, 3, NFMinutiaType.END));
			// Inserting at 0 shifts the earlier END minutia to index 1.
			minutiae.add(0, new NFMinutia(4, 5, 6, NFMinutiaType.BIFURCATION));
			assertEquals(2, minutiae.size());
			assertEquals(4, minutiae.get(0).getX());
			assertEquals(NFMinutiaType.END, minutiae.get(1).getType());
			// The neighbours list grew with the two minutiae, and each new entry is an empty
			// array.
			assertEquals(2, record.getMinutiaeNeighbors().size());
			assertEquals(0, record.getMinutiaeNeighbors().get(1).length);

			// A neighbour index of -1 is accepted as it stands.
			record.getMinutiaeNeighbors().set(1, new NFMinutiaNeighbor[] {new NFMinutiaNeighbor(0, 7), new NFMinutiaNeighbor(-1, 0)});
			// The neighbour array set above must survive replacing the minutia at the same index,
			// as the next checks show.
			NFMinutia old = minutiae.set(1, new NFMinutia(9, 8, 200, NFMinutiaType.UNKNOWN));
			assertEquals(1, old.getX());
			NFMinutiaNeighbor[] neighbors = record.getMinutiaeNeighbors().get(1);
			assertEquals(2, neighbors.length);
			assertEquals(0, neighbors[0].getIndex());
			assertEquals(7, neighbors[0].getRidgeCount());
			assertEquals(-1, neighbors[1].getIndex());
			assertEquals(200, minutiae.get(1).getRawAngle());

			record.getDeltas().add(new NFDelta(1, 2, 3, -1, 5));
			record.getDeltas().set(0, new NFDelta(6, 7, 8, 9, -1));
			assertEquals(-1, record.getDeltas().get(0).getRawAngle3());
			// The cores list is empty, so get and set at 0 and add at 1 (past size 0) all throw.
			assertThrows(IndexOutOfBoundsException.class, () -> record.getCores().get(0));
			assertThrows(IndexOutOfBoundsException.class, () -> record.getCores().set(0, new NFCore(1, 1, 1)));
			assertThrows(IndexOutOfBoundsException.class, () -> record.getCores().add(1, new NFCore(1, 1, 1)));
			assertThrows(IndexOutOfBoundsException.class, () -> record.getMinutiaeNeighbors().get(2));
			// The neighbours list can't be grown on its own, since its size comes from the
			// minutiae.
			assertThrows(UnsupportedOperationException.class, () -> record.getMinutiaeNeighbors().add(new NFMinutiaNeighbor[0]));
		}
	}

	@Test
	public void anglesAreRawAnglesInRadiansAndMinusOneIsUndetermined() {
		NFCore core = new NFCore(0, 0, 64);
		// A raw 64 is a quarter of 256, so a quarter turn: 64 / 256 × 2π = π/2.
		assertEquals(Math.PI / 2, core.getAngle(), 1e-9);
		core.setAngle(-Math.PI / 2);
		// -π/2 is -64 raw, and it wraps to 256 - 64 = 192.
		assertEquals(192, core.getRawAngle());
		core.setAngle(2 * Math.PI);
		// A full turn gives 256, which wraps to 0.
		assertEquals(0, core.getRawAngle());
		core.setRawAngle(-1);
		assertTrue(Double.isNaN(core.getAngle()));
		NFDelta delta = new NFDelta(0, 0, 0, 0, 0);
		// NaN is written back as the undetermined raw value -1.
		delta.setAngle2(Double.NaN);
		assertEquals(-1, delta.getRawAngle2());
	}

}
