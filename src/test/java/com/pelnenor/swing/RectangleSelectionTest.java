/*
 * Tests a rectangle selection: dragging its eight numbered handles, hit-testing points against
 * handles and interior, and normalizing negative sizes.
 */
package com.pelnenor.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

public class RectangleSelectionTest {

	@Test
	public void eachHandleMovesOnlyItsOwnEdges() {
		// The rectangle spans x 10..40 and y 20..60; each handle is dragged to (0, 100).
		Rectangle[] expected = {
			new Rectangle(0, 100, 40, -40), new Rectangle(10, 100, 30, -40), new Rectangle(10, 100, -10, -40),
			new Rectangle(10, 20, -10, 40), new Rectangle(10, 20, -10, 80), new Rectangle(10, 20, 30, 80),
			new Rectangle(0, 20, 40, 80), new Rectangle(0, 20, 40, 40)};
		// Handles run clockwise from 1 at top-left to 8 on the left edge; a fresh selection per
		// handle keeps drags independent.
		for (int handle = 1; handle <= 8; handle++) {
			RectangleSelection selection = new RectangleSelection(10, 20, 30, 40);
			selection.moveHandleTo(new Point(0, 100), handle);
			assertEquals("handle " + handle, expected[handle - 1], selection.getRectangleInner());
		}
	}

	@Test
	public void hitTestTellsHandleInsideAndOutside() {
		RectangleSelection selection = new RectangleSelection(10, 20, 30, 40);
		assertEquals(0, selection.hitTest(new Point(10, 20)));
		assertEquals(-1, selection.hitTest(new Point(40, 60)));
		// Unselected, (40, 60) gives -1 because the far corner is exclusive.
		selection.setSelected(true);
		assertEquals(1, selection.hitTest(new Point(10, 20)));
		assertEquals(1, selection.hitTest(new Point(13, 23)));
		assertEquals(2, selection.hitTest(new Point(25, 17)));
		assertEquals(5, selection.hitTest(new Point(40, 60)));
		// Three pixels outside the left edge still hits handle 8; four pixels, as in (6, 40),
		// misses.
		assertEquals(8, selection.hitTest(new Point(7, 40)));
		assertEquals(0, selection.hitTest(new Point(25, 40)));
		assertEquals(-1, selection.hitTest(new Point(6, 40)));
		assertEquals(-1, selection.hitTest(new Point(25, 64)));
	}

	@Test
	public void normalizeFixesANegativeSize() {
		RectangleSelection selection = new RectangleSelection(10, 20, 30, 40);
		selection.moveHandleTo(new Point(0, 5), 5);
		// Dragging handle 5 to (0, 5) leaves width -10 and height -15, so nothing is inside.
		assertEquals(-1, selection.hitTest(new Point(5, 10)));
		selection.normalize();
		assertEquals(new Rectangle(0, 5, 10, 15), selection.getRectangleInner());
		assertEquals(0, selection.hitTest(new Point(5, 10)));
		// Corners in any order give smaller coordinates and absolute sizes: 10-4=6, 20-5=15.
		assertEquals(new Rectangle(4, 5, 6, 15), RectangleSelection.getNormalizedRectangle(new Point(10, 20), new Point(4, 5)));
	}

}
