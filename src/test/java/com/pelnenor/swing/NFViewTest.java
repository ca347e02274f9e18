/*
 * Swing tests of NFView painted into BufferedImages at the view's preferred size. Features come
 * from an NFRecord in 500 ppi units, drawn over an image at the record's resolution and hidden by
 * their flags. Without a template the resolution is 500 and the size follows the image. Mouse
 * drags draw a selection, move the selected features and stretch the selection by its handle.
 * Moves are written back into the record at each feature's index, leaving angles, types and
 * unselected features as they were.
 */
package com.pelnenor.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaType;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.images.NImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class NFViewTest {

	private static NImage whiteImage(int width, int height) {
		// A white background makes every drawn feature stand out from unpainted pixels.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return NImage.fromImage(image);
	}

	private static BufferedImage paint(NFView view) {
		// Painting at the preferred size gives a picture the same size as the scaled features.
		Dimension size = view.getPreferredSize();
		view.setSize(size);
		BufferedImage out = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		view.paint(g);
		g.dispose();
		return out;
	}

	private static void assertColor(BufferedImage out, int x, int y, Color expected) {
		Color c = new Color(out.getRGB(x, y));
		// Each channel may differ by less than 60, so antialiased edges still match.
		assertTrue("(" + x + ", " + y + ") is " + c + ", not " + expected, Math.abs(c.getRed() - expected.getRed()) < 60
			&& Math.abs(c.getGreen() - expected.getGreen()) < 60 && Math.abs(c.getBlue() - expected.getBlue()) < 60);
	}

	private static void mouse(NFView view, int id, int x, int y) {
		// Only the press carries BUTTON1_DOWN_MASK; every event has a click count of 1 and button
		// 1.
		view.dispatchEvent(new MouseEvent(view, id, 0, id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
			x, y, 1, false, MouseEvent.BUTTON1));
	}

	private static void drag(NFView view, int x1, int y1, int x2, int y2) {
		mouse(view, MouseEvent.MOUSE_PRESSED, x1, y1);
		// One drag event at the midpoint and one at the end, then the release at the end.
		mouse(view, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2);
		mouse(view, MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(view, MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	@Test
	public void drawsTheRecordsFeaturesAtTheirPlacesOverTheImage() {
		// At 1000 ppi the features, in 500 ppi units, are drawn at twice their coordinates.
		try (NFRecord record = new NFRecord((short) 100, (short) 100, (short) 1000, (short) 1000)) {
			record.getMinutiae().add(new NFMinutia(20, 20, 0, NFMinutiaType.END));
			record.getCores().add(new NFCore(50, 20, -1));
			record.getDeltas().add(new NFDelta(30, 70, 64, -1, -1));
			NFView view = new NFView();
			view.setImage(whiteImage(200, 200));
			view.setTemplate(record);
			view.setSingularPointColor(Color.GREEN);
			// The preferred size comes from the 200 x 200 image.
			assertEquals(new Dimension(200, 200), view.getPreferredSize());

			BufferedImage out = paint(view);
			// The minutia: a circle of radius 7 at (40, 40) and a line along its angle of 0.
			assertColor(out, 33, 40, Color.RED);
			assertColor(out, 50, 40, Color.RED);
			assertColor(out, 40, 33, Color.RED);
			// (40, 45) lies inside the ring, 5 from its centre, so the ring is drawn unfilled.
			assertColor(out, 40, 45, Color.WHITE);
			// The core: a 30 px square round (100, 40), with no line for its undetermined angle.
			assertColor(out, 85, 40, Color.GREEN);
			// (115, 30) is on the square's right edge, which spans y 25..55.
			assertColor(out, 115, 30, Color.GREEN);
			assertColor(out, 108, 40, Color.WHITE);
			// The delta: a triangle round (60, 140) and a line down along its one known angle.
			assertColor(out, 60, 126, Color.GREEN);
			assertColor(out, 50, 147, Color.GREEN);
			// (60, 160) lies on the delta's line below its centre.
			assertColor(out, 60, 160, Color.GREEN);
			assertColor(out, 75, 140, Color.WHITE);
			assertColor(out, 150, 150, Color.WHITE);

			view.setShowMinutiae(false);
			view.setShowSingularPoints(false);
			out = paint(view);
			assertColor(out, 50, 40, Color.WHITE);
			assertColor(out, 85, 40, Color.WHITE);
		}
	}

	@Test
	public void withoutATemplateTheResolutionIs500AndOnlyTheImageIsDrawn() {
		NFView view = new NFView();
		// With no template the view reports 500 ppi in both directions.
		assertEquals(500, view.getNativeHorzResolution());
		assertEquals(500, view.getNativeVertResolution());
		view.setImage(whiteImage(30, 20));
		assertEquals(new Dimension(30, 20), view.getPreferredSize());
		assertColor(paint(view), 15, 10, Color.WHITE);
		// Without an image, the preferred size comes from the template: 64 x 48 at 500 ppi stays
		// 64 x 48.
		view.setImage(null);
		try (NFRecord record = new NFRecord((short) 64, (short) 48, (short) 500, (short) 500)) {
			view.setTemplate(record);
			assertEquals(new Dimension(64, 48), view.getPreferredSize());
		}
	}

	@Test
	public void featuresMovedThroughTheViewAreWrittenBackAtTheirIndex() {
		// A 200 x 200 record at 1000 ppi, so one unit spans 2 view pixels.
		try (NFRecord record = new NFRecord((short) 200, (short) 200, (short) 1000, (short) 1000)) {
			record.getMinutiae().add(new NFMinutia(10, 10, 32, NFMinutiaType.BIFURCATION));
			record.getMinutiae().add(new NFMinutia(100, 100, 0, NFMinutiaType.END));
			record.getCores().add(new NFCore(150, 150, 10));
			record.getCores().add(new NFCore(30, 10, -1));
			record.getDeltas().add(new NFDelta(40, 40, 1, -1, 200));
			NFView view = new NFView();
			view.setTemplate(record);

			// A selection drawn over view pixels 0..100 takes the features up to 50 units.
			drag(view, 0, 0, 100, 100);
			// Dragging inside it by 10 and 20 px moves them by 5 and 10 units.
			drag(view, 50, 50, 60, 70);
			assertMinutia(record.getMinutiae().get(0), 15, 20, 32, NFMinutiaType.BIFURCATION);
			assertMinutia(record.getMinutiae().get(1), 100, 100, 0, NFMinutiaType.END);
			assertCore(record.getCores().get(0), 150, 150, 10);
			assertCore(record.getCores().get(1), 35, 20, -1);
			NFDelta delta = record.getDeltas().get(0);
			assertEquals(45, delta.getX());
			assertEquals(50, delta.getY());
			assertEquals(1, delta.getRawAngle1());
			assertEquals(-1, delta.getRawAngle2());
			assertEquals(200, delta.getRawAngle3());

			// The bottom-right handle, now at (110, 120), stretches the selection over minutia 1.
			drag(view, 110, 120, 220, 220);
			// Moving -10 px is -5 units: minutia 0 goes 15 to 10 and minutia 1 goes 100 to 95,
			// while core 0 at 150 stays outside the selection.
			drag(view, 150, 150, 140, 150);
			assertMinutia(record.getMinutiae().get(0), 10, 20, 32, NFMinutiaType.BIFURCATION);
			assertMinutia(record.getMinutiae().get(1), 95, 100, 0, NFMinutiaType.END);
			assertCore(record.getCores().get(0), 150, 150, 10);

			// A click outside drops the selection, so a drag starting there moves nothing.
			drag(view, 390, 390, 390, 390);
			// With the selection dropped, this drag moves nothing, so minutia 0 stays at (10, 20).
			drag(view, 60, 60, 80, 80);
			drag(view, 300, 300, 300, 300);
			assertMinutia(record.getMinutiae().get(0), 10, 20, 32, NFMinutiaType.BIFURCATION);
		}
	}

	private static void assertMinutia(NFMinutia m, int x, int y, int rawAngle, NFMinutiaType type) {
		assertEquals(x, m.getX());
		assertEquals(y, m.getY());
		assertEquals(rawAngle, m.getRawAngle());
		assertEquals(type, m.getType());
	}

	private static void assertCore(NFCore c, int x, int y, int rawAngle) {
		assertEquals(x, c.getX());
		assertEquals(y, c.getY());
		assertEquals(rawAngle, c.getRawAngle());
	}

}
