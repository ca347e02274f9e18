/*
 * Swing tests of NEView that paint it into BufferedImages with no window. They check that the
 * image is drawn unscaled at the origin, that the outer boundary is a closed polygon only when
 * segmentation details say so, and that the border is painted. They also check that each setter
 * fires its property change before its refresh and only on a real change. GRAY, image, paint and
 * rgb are reused by NLViewTest.
 */
package com.pelnenor.swing;

import static org.junit.Assert.assertEquals;

import com.pelnenor.biometrics.NEESegmentationDetails;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

import org.junit.Test;

public class NEViewTest {

	static final int GRAY = 0x404040;

	/** Logs each property change the view fires and each refresh it asks for. */
	static final class RecordingNEView extends NEView {
		/**
		 * Null until the test assigns it, so refreshes before then are not recorded.
		 */
		List<String> log;

		@Override
		protected void dataChanged() {
			if (log != null)
				log.add("refresh");
			// Calls the base class so the view still refreshes as usual.
			super.dataChanged();
		}
	}

	static BufferedImage image(int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/** Paints the view at the given size into a black picture. */
	static BufferedImage paint(NView view, int width, int height) {
		// The view needs a size before it is painted; the out picture starts black, so unpainted
		// pixels read 0.
		view.setSize(width, height);
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		view.paint(g);
		g.dispose();
		return out;
	}

	static int rgb(BufferedImage image, int x, int y) {
		// Drops the alpha byte so colours compare as 0xRRGGBB.
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	public void paintsImageUnscaledAndOuterBoundaryAsClosedPolygon() {
		BufferedImage picture = image(60, 40, GRAY);
		// A blue marker in the image's last pixel shows whether the image is drawn unscaled.
		picture.setRGB(59, 39, 0x0000FF);
		NEView view = new NEView();
		view.setImage(picture);
		assertEquals(new Dimension(60, 40), view.getPreferredSize());
		Point[] points = {new Point(10, 10), new Point(50, 10), new Point(50, 30), new Point(10, 30)};
		view.setSegmentationDetails(new NEESegmentationDetails(true, points));
		view.setOuterBoundaryColor(Color.RED);
		// This setter fires the outer boundary width property, as the log in
		// settersFireTheirChangeBeforeTheRefresh shows.
		view.setFaceRectangleWidth(4);
		view.setBorder(BorderFactory.createLineBorder(Color.GREEN));

		BufferedImage out = paint(view, 80, 60);
		// The border is painted after the component, with the caller's Graphics.
		assertEquals(0x00FF00, rgb(out, 79, 59));
		assertEquals(0x0000FF, rgb(out, 59, 39));
		// Just past the 60 x 40 image the picture stays black.
		assertEquals(0, rgb(out, 60, 40));
		assertEquals(GRAY, rgb(out, 30, 20));
		// Top, right, bottom and the closing left edge, 4 pixels wide.
		assertEquals(0xFF0000, rgb(out, 30, 10));
		assertEquals(0xFF0000, rgb(out, 50, 20));
		assertEquals(0xFF0000, rgb(out, 30, 30));
		assertEquals(0xFF0000, rgb(out, 10, 20));
		assertEquals(0xFF0000, rgb(out, 30, 9));
		assertEquals(0xFF0000, rgb(out, 30, 11));
		// A 4-pixel line centred on y 10 covers 9 and 11 but not 13.
		assertEquals(GRAY, rgb(out, 30, 13));

		view.setSegmentationDetails(new NEESegmentationDetails(false, points));
		// With the flag false, the boundary is not drawn at all.
		assertEquals(GRAY, rgb(paint(view, 80, 60), 30, 10));
	}

	@Test
	public void settersFireTheirChangeBeforeTheRefresh() {
		RecordingNEView view = new RecordingNEView();
		List<String> log = new ArrayList<>();
		view.log = log;
		for (String name : new String[] {NEView.IMAGE_CHANGED_PROPERTY, NEView.SEGMENTATION_DETAILS_CHANGED_PROPERTY,
				NEView.OUTER_BOUNDARY_COLOR_CHANGED_PROPERTY, NEView.OUTER_BOUNDARY_WIDTH_CHANGED_PROPERTY}) {
			// Listeners write into the same log as the refreshes, so the order of events is kept.
			view.addPropertyChangeListener(name, e -> log.add(e.getPropertyName() + "=" + e.getNewValue()));
		}
		BufferedImage picture = image(30, 20, GRAY);
		NEESegmentationDetails details = new NEESegmentationDetails(true, new Point[] {new Point(1, 2)});
		view.setImage(picture);
		view.setSegmentationDetails(details);
		view.setOuterBoundaryColor(Color.RED);
		view.setFaceRectangleWidth(5);
		// Same values again: no change and no refresh.
		view.setOuterBoundaryColor(Color.RED);
		view.setFaceRectangleWidth(5);
		// Each setter's change comes before its refresh, and the repeated values add nothing.
		assertEquals(List.of("image=" + picture, "refresh", "segmentationDetails=" + details, "refresh",
				"outerBoundaryColor=" + Color.RED, "refresh", "outerBoundaryWidth=5", "refresh"), log);
		assertEquals(new Dimension(30, 20), view.getPreferredSize());

		// A null image keeps the size and asks for no refresh.
		log.clear();
		view.setImage(null);
		// A null image fires its change but no refresh, and the preferred size stays 30 x 20.
		assertEquals(List.of("image=null"), log);
		assertEquals(new Dimension(30, 20), view.getPreferredSize());
	}
}
