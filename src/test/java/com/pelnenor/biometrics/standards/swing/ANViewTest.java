/*
 * Tests a Swing view that paints one record of a transmission template. It paints image records as
 * gray pixels, type 9 features over the matching image, or a white placeholder when there is none,
 * type 8 pen vectors as lines, and type 14 segment outlines. Image and features are matched by IDC
 * and by finger against palm. An image that can't be decoded gets a red cross and a message, and
 * an unvalidated or null record leaves the view empty. Each test paints the view at its preferred
 * size into a transparent ARGB picture. It then finds the bounding box of pixels of a color and
 * compares it with the expected box within a small tolerance.
 */
package com.pelnenor.biometrics.standards.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.standards.ANFCore;
import com.pelnenor.biometrics.standards.ANFDelta;
import com.pelnenor.biometrics.standards.ANFImageBinaryRecord;
import com.pelnenor.biometrics.standards.ANFPImageASCIIBinaryRecord;
import com.pelnenor.biometrics.standards.ANFPMinutia;
import com.pelnenor.biometrics.standards.ANFSegment;
import com.pelnenor.biometrics.standards.ANPenVector;
import com.pelnenor.biometrics.standards.ANRecord;
import com.pelnenor.biometrics.standards.ANTemplate;
import com.pelnenor.biometrics.standards.ANType14Record;
import com.pelnenor.biometrics.standards.ANType8Record;
import com.pelnenor.biometrics.standards.ANType9Record;
import com.pelnenor.biometrics.standards.BDIFFPImpressionType;
import com.pelnenor.biometrics.standards.BDIFScaleUnits;
import com.pelnenor.io.NBuffer;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.function.IntPredicate;

import javax.swing.JPanel;

import org.junit.Test;

public class ANViewTest {

	/**
	 * RED keeps green and blue below a third of red, while ORANGE needs green above half of red,
	 * so no pixel matches both.
	 */
	static final IntPredicate RED = c -> r(c) > 80 && g(c) * 3 < r(c) && b(c) * 3 < r(c);
	static final IntPredicate ORANGE = c -> r(c) > 80 && g(c) * 2 > r(c) && b(c) * 3 < r(c);

	/**
	 * Unpacks the red, green and blue bytes of a packed ARGB int, leaving out alpha.
	 */
	static int r(int c) { return c >> 16 & 0xFF; }
	static int g(int c) { return c >> 8 & 0xFF; }
	static int b(int c) { return c & 0xFF; }

	/** Black 8-bit gray pixels, but the first one, which is 60. */
	static NBuffer pixels(int width, int height) {
		// One byte per pixel, row by row. The first pixel's gray 60 is 0x3C, which is why (0, 0)
		// later reads 0xFF3C3C3C.
		byte[] data = new byte[width * height];
		data[0] = 60;
		return new NBuffer(data);
	}

	/** Paints the view at its preferred size into a transparent picture. */
	static BufferedImage paint(ANView view) {
		// The size must be set because paint draws within the component's current size.
		Dimension size = view.getPreferredSize();
		view.setSize(size);
		// At least 1 each way, since BufferedImage rejects a zero width or height, as an empty
		// view's preferred size would give.
		BufferedImage out = new BufferedImage(Math.max(size.width, 1), Math.max(size.height, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		view.paint(g);
		g.dispose();
		return out;
	}

	/** The bounds of the pixels of a color inside an area of the picture. */
	static Rectangle bounds(BufferedImage image, Rectangle area, IntPredicate color) {
		// Stays null when no pixel matches, which the empty-view test checks for.
		Rectangle found = null;
		for (int y = area.y; y < area.y + area.height; y++) {
			for (int x = area.x; x < area.x + area.width; x++) {
				if (color.test(image.getRGB(x, y))) {
					Rectangle pixel = new Rectangle(x, y, 1, 1);
					// The union grows into the smallest rectangle holding every matching pixel.
					found = found == null ? pixel : found.union(pixel);
				}
			}
		}
		return found;
	}

	static void assertNear(Rectangle expected, Rectangle actual) {
		String message = expected + " ~ " + actual;
		// Allows 2 pixels of drift in position and 3 in size, for antialiasing and rounding.
		assertTrue(message, Math.abs(expected.x - actual.x) <= 2 && Math.abs(expected.y - actual.y) <= 2);
		assertTrue(message, Math.abs(expected.width - actual.width) <= 3 && Math.abs(expected.height - actual.height) <= 3);
	}

	static Rectangle box(double left, double top, double right, double bottom) {
		// Builds the box from its edges, rounding each one, so a width of 31.2 becomes 31.
		return new Rectangle((int) Math.round(left), (int) Math.round(top), (int) Math.round(right - left), (int) Math.round(bottom - top));
	}

	/** A minutia at (250, 300) pointing right, a core at (100, 200), a delta at (400, 200). */
	static ANType9Record features(int idc, BDIFFPImpressionType impressionType) {
		// Coordinates are in feature units. They become pixels by multiplying by the scale and
		// flipping y.
		ANType9Record record = new ANType9Record(idc, impressionType);
		record.getMinutiae().add(new ANFPMinutia(250, 300, 0));
		record.getCores().add(new ANFCore(100, 200));
		record.getDeltas().add(new ANFDelta(400, 200));
		return record;
	}

	/** The minutia of features(): a circle 50 units across, a tail 100 units long away from theta. */
	static Rectangle minutia(float s, int h) {
		// Feature y counts up from the bottom. A picture h pixels high is h / s units tall, and
		// the row for y 300 is h / s - 1 - 300 units from the top. With h 150 and s 0.2 that is
		// 750 - 301 = 449 units, or 89.8 pixels.
		double y = (h / s - 1 - 300) * s;
		// The circle spans 225 to 275 around x 250. The tail, pointing away from theta 0, reaches
		// back 100 units to x 150. Vertically only the circle's ±25 counts.
		return box(150 * s, y - 25 * s, 275 * s, y + 25 * s);
	}

	/** Checks the features of features() at a scale, drawn over a picture of height h. */
	static void assertFeatures(BufferedImage out, float s, int h) {
		assertNear(minutia(s, h), bounds(out, new Rectangle(0, 0, out.getWidth(), out.getHeight()), RED));
		double y = (h / s - 1 - 200) * s;
		// The split at x 250 units falls between the core at 100 and the delta at 400, so each
		// orange shape is found alone.
		int split = (int) (250 * s);
		Rectangle left = new Rectangle(0, 0, split, out.getHeight());
		Rectangle right = new Rectangle(split, 0, out.getWidth() - split, out.getHeight());
		// The core gives a 100-unit square centered on its point.
		assertNear(box(50 * s, y - 50 * s, 150 * s, y + 50 * s), bounds(out, left, ORANGE));
		// The delta spans 130 units across and reaches 75 units above its point but only 37.5
		// below.
		assertNear(box(335 * s, y - 75 * s, 465 * s, y + 37.5 * s), bounds(out, right, ORANGE));
	}

	@Test
	public void type9FeaturesAreDrawnOverTheFingerImageOfTheirIdcAtItsScale() {
		// A type 4 image at 1000 ppi (39370 pixels a meter), a type 13 image at 300 pixels a
		// centimeter and a type 14 image at 508 pixels an inch.
		ANRecord[] images = {
			new ANFImageBinaryRecord(4, 1, 39370, 200, 150, pixels(200, 150)),
			new ANFPImageASCIIBinaryRecord(13, 1, BDIFScaleUnits.PIXELS_PER_CENTIMETER, 300, 300, 200, 150, pixels(200, 150)),
			new ANType14Record(1, BDIFScaleUnits.PIXELS_PER_INCH, 508, 508, 200, 150, pixels(200, 150))
		};
		// Pixels per feature unit, from the resolutions above: 39370 per meter is 0.3937, 300 per
		// centimeter is 0.3, and 508 per inch is 0.2.
		float[] scales = {0.3937f, 0.3f, 0.2f};
		for (int i = 0; i < images.length; i++) {
			ANTemplate template = new ANTemplate();
			// Skipped: an image of another IDC, and a palm image of the same IDC.
			template.getRecords().add(new ANFImageBinaryRecord(4, 2, 19685, 10, 10, pixels(10, 10)));
			// Type 15 with the same IDC 1 is the palm image that a finger's features must skip.
			template.getRecords().add(new ANFPImageASCIIBinaryRecord(15, 1, BDIFScaleUnits.PIXELS_PER_INCH, 500, 500, 10, 10, pixels(10, 10)));
			template.getRecords().add(images[i]);
			// LATENT_LIFT is a finger impression, so it pairs with the finger image of IDC 1.
			ANType9Record record = features(1, BDIFFPImpressionType.LATENT_LIFT);
			template.getRecords().add(record);

			ANView view = new ANView();
			view.setRecord(record);
			// The preferred size comes from the paired image, not from the features.
			assertEquals(new Dimension(200, 150), view.getPreferredSize());
			BufferedImage out = paint(view);
			assertEquals(0xFF3C3C3C, out.getRGB(0, 0));
			// The last pixel is black and opaque, so the whole image is drawn under the features.
			assertEquals(0xFF000000, out.getRGB(199, 149));
			assertFeatures(out, scales[i], 150);
		}
	}

	@Test
	public void type9WithoutImageIsSizedFromItsFeaturesOnAPlaceholder() {
		ANTemplate template = new ANTemplate();
		ANType9Record finger = features(3, BDIFFPImpressionType.LIVE_SCAN_PLAIN);
		// This core is the farthest feature, so it sets the placeholder's size.
		finger.getCores().add(new ANFCore(2539, 1000));
		template.getRecords().add(finger);
		ANView view = new ANView();
		view.setRecord(finger);
		// At 500 ppi, 0.19685 pixels a unit: 2540 units across, 1001 up.
		assertEquals(new Dimension(500, 197), view.getPreferredSize());
		BufferedImage out = paint(view);
		// The placeholder is opaque white wherever no feature is drawn.
		assertEquals(0xFFFFFFFF, out.getRGB(250, 1));
		// The scale is 500 / 2540, the placeholder's width in pixels over its width in units.
		assertNear(minutia(0.19685039f, 197), bounds(out, new Rectangle(0, 0, 500, 197), RED));

		// A palm is sized from its minutiae only.
		ANType9Record palm = features(4, BDIFFPImpressionType.LIVE_SCAN_PALM);
		template.getRecords().add(palm);
		view.setRecord(palm);
		// The placeholder is sized from the minutia at (250, 300) only: 251 × 0.19685 ≈ 49 and 301
		// × 0.19685 ≈ 59. The delta at x 400 would have made it about 79 wide.
		assertEquals(new Dimension(49, 59), view.getPreferredSize());
	}

	@Test
	public void palmFeaturesPairOnlyWithAPalmImage() {
		ANTemplate template = new ANTemplate();
		// This type 4 and type 14 share IDC 5 but are finger images, so the palm features pass
		// them over.
		template.getRecords().add(new ANFImageBinaryRecord(4, 5, 19685, 10, 10, pixels(10, 10)));
		template.getRecords().add(new ANType14Record(5, BDIFScaleUnits.PIXELS_PER_INCH, 500, 500, 20, 20, pixels(20, 20)));
		// The type 15 at 508 ppi is the only palm image, so the expected scale is 0.2.
		template.getRecords().add(new ANFPImageASCIIBinaryRecord(15, 5, BDIFScaleUnits.PIXELS_PER_INCH, 508, 508, 200, 150, pixels(200, 150)));
		ANType9Record palm = features(5, BDIFFPImpressionType.LATENT_PALM_LIFT);
		template.getRecords().add(palm);
		ANView view = new ANView();
		view.setRecord(palm);
		assertEquals(new Dimension(200, 150), view.getPreferredSize());
		assertFeatures(paint(view), 0.2f, 150);
	}

	@Test
	public void type8PenVectorsAreDrawnAsLines() {
		ANTemplate template = new ANTemplate();
		ANType8Record record = new ANType8Record(6);
		record.getPenVectors().add(new ANPenVector(0, 0, 100));
		record.getPenVectors().add(new ANPenVector(1000, 500, 100));
		record.getPenVectors().add(new ANPenVector(2000, 0, 100));
		template.getRecords().add(record);
		ANView view = new ANView();
		view.setRecord(record);
		// At the 0.19685 placeholder scale, (2000 + 1) × 0.19685 ≈ 394 and (500 + 1) × 0.19685 ≈
		// 99.
		assertEquals(new Dimension(394, 99), view.getPreferredSize());
		BufferedImage out = paint(view);
		// Pressure 100 read as a color is blue 100, blended evenly with dark blue 178.
		IntPredicate blue = c -> b(c) > 0 && r(c) == 0 && g(c) == 0;
		// The lines reach every edge, from x 0 to x 2000 and up to y 500.
		assertNear(box(0, 0, 394, 99), bounds(out, new Rectangle(0, 0, 394, 99), blue));
		// (98, 49) lies on the first line, where the blend (100 + 178) / 2 = 139 = 0x8B.
		assertEquals(0x8B, out.getRGB(98, 49) & 0xFFFFFF);
		// Away from the lines the pixel is 0, so no background is filled for type 8.
		assertEquals(0, out.getRGB(98, 90));
	}

	@Test
	public void imageRecordIsShownAloneAndType14WithItsSegmentOutlines() {
		ANTemplate template = new ANTemplate();
		ANFImageBinaryRecord image = new ANFImageBinaryRecord(4, 7, 19685, 30, 20, pixels(30, 20));
		ANType14Record fingers = new ANType14Record(8, BDIFScaleUnits.PIXELS_PER_INCH, 500, 500, 100, 80, pixels(100, 80));
		fingers.getSegments().add(new ANFSegment(10, 10, 40, 70));
		fingers.getAlternateSegmentsVertices().add(new Point[] {new Point(60, 10), new Point(90, 40), new Point(60, 70)});
		template.getRecords().add(image);
		template.getRecords().add(fingers);

		ANView view = new ANView();
		view.setRecord(image);
		// An image record alone is sized by its header's width and height.
		assertEquals(new Dimension(30, 20), view.getPreferredSize());
		BufferedImage out = paint(view);
		assertEquals(0xFF3C3C3C, out.getRGB(0, 0));
		assertEquals(0xFF000000, out.getRGB(29, 19));

		view.setRecord(fingers);
		assertEquals(new Dimension(100, 80), view.getPreferredSize());
		out = paint(view);
		Rectangle all = new Rectangle(0, 0, 100, 80);
		// Segments in green, outlines in green blended with yellow, at raw pixel positions.
		assertNear(new Rectangle(10, 10, 31, 61), bounds(out, all, c -> g(c) > 100 && r(c) * 4 < g(c) && b(c) == 0));
		// The polygon's vertices span x 60 to 90 and y 10 to 70, so it has the same 31 × 61
		// bounds.
		assertNear(new Rectangle(60, 10, 31, 61), bounds(out, all, c -> g(c) > 100 && r(c) * 3 > g(c) && b(c) == 0));
	}

	@Test
	public void undecodableImageShowsARedCrossAndTheMessage() {
		ANTemplate template = new ANTemplate();
		// Three bytes can't hold 400 × 60 gray pixels, so decoding fails.
		ANFImageBinaryRecord record = new ANFImageBinaryRecord(4, 9, 19685, 400, 60, new NBuffer(new byte[] {1, 2, 3}));
		template.getRecords().add(record);
		ANView view = new ANView();
		// The message takes the font of the view's container.
		new JPanel().add(view);
		view.setRecord(record);
		// The header's size stays.
		assertEquals(new Dimension(400, 60), view.getPreferredSize());
		BufferedImage out = paint(view);
		// The four corners are red, where the cross's diagonals end.
		assertTrue(RED.test(out.getRGB(0, 0)));
		assertTrue(RED.test(out.getRGB(399, 59)));
		assertTrue(RED.test(out.getRGB(399, 0)));
		assertTrue(RED.test(out.getRGB(0, 59)));
		Rectangle column = bounds(out, new Rectangle(100, 0, 1, 60), RED);
		// At x 100 the diagonal from (0, 0) to (400, 60) is at y 15, and the other diagonal at y
		// 45.
		assertTrue(column.toString(), Math.abs(column.y - 15) <= 1 && Math.abs(column.y + column.height - 45) <= 1);
		// Off the cross the background is opaque white.
		assertEquals(0xFFFFFFFF, out.getRGB(100, 5));
		// The message is written in black across the middle.
		Rectangle text = bounds(out, new Rectangle(0, 0, 400, 60), c -> r(c) < 60 && g(c) < 60 && b(c) < 60 && c >>> 24 == 0xFF);
		// The text is wider than half the view and crosses its middle rows.
		assertTrue(text.toString(), text.width > 200 && text.y < 30 && text.y + text.height >= 28);
	}

	@Test
	public void unvalidatedOrNullRecordGivesAnEmptyView() {
		ANTemplate template = new ANTemplate();
		ANFImageBinaryRecord shown = new ANFImageBinaryRecord(4, 10, 19685, 30, 20, pixels(30, 20));
		template.getRecords().add(shown);
		// Not in a transaction, and an IDC of three digits.
		ANFImageBinaryRecord loose = new ANFImageBinaryRecord(4, 10, 19685, 30, 20, pixels(30, 20));
		// IDC 100 has three digits, so this record is added but not validated.
		ANType9Record badIdc = features(100, BDIFFPImpressionType.LIVE_SCAN_PLAIN);
		template.getRecords().add(badIdc);
		assertFalse(loose.isValidated());
		assertFalse(badIdc.isValidated());

		ANView view = new ANView();
		for (ANRecord record : new ANRecord[] {loose, badIdc, null}) {
			// Showing a valid record first proves that each switch clears the size and the
			// drawing.
			view.setRecord(shown);
			assertEquals(new Dimension(30, 20), view.getPreferredSize());
			view.setRecord(record);
			assertEquals(new Dimension(0, 0), view.getPreferredSize());
			view.setSize(30, 20);
			BufferedImage out = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = out.createGraphics();
			view.paint(g);
			g.dispose();
			// Every pixel stays fully transparent, so nothing at all was painted.
			assertNull(bounds(out, new Rectangle(0, 0, 30, 20), c -> c != 0));
		}
	}

}
