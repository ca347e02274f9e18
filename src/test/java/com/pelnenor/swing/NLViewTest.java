/*
 * Swing tests of NLView that reuse NEViewTest's helpers to paint into pictures. They check that
 * the face outline bends with yaw and turns with roll about the face centre, unless rotation is
 * turned off. Feature points are drawn only when their confidence is not zero, and the eye line
 * only when both eyes are found. Face confidence and ids are written by index. Setting an image
 * clears ids and then details, each with its own change and refresh, before the image's own
 * change.
 */
package com.pelnenor.swing;

import static com.pelnenor.swing.NEViewTest.GRAY;
import static com.pelnenor.swing.NEViewTest.image;
import static com.pelnenor.swing.NEViewTest.paint;
import static com.pelnenor.swing.NEViewTest.rgb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenor.biometrics.NLEDetectionDetails;
import com.pelnenor.biometrics.NLFeaturePoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NLViewTest {

	/**
	 * Pure green, the colour the outline and the features are drawn in.
	 */
	static final int GREEN = 0x00FF00;

	static void point(NLFeaturePoint point, int x, int y, int confidence) {
		point.x = x;
		point.y = y;
		point.confidence = confidence;
	}

	/** A face at (40, 30), 100 by 80, with both eyes, no nose and a mouth. */
	static NLEDetectionDetails face(int roll, int yaw) {
		NLEDetectionDetails details = new NLEDetectionDetails();
		details.faceAvailable = true;
		details.getFace().getRectangle().setBounds(40, 30, 100, 80);
		details.getFace().getRotation().roll = (short) roll;
		details.getFace().getRotation().yaw = (short) yaw;
		details.getFace().confidence = 0.5;
		point(details.getLeftEyeCenter(), 70, 55, 80);
		point(details.getRightEyeCenter(), 110, 55, 90);
		point(details.getNoseTip(), 90, 70, 0);
		point(details.getMouthCenter(), 90, 90, 0);
		return details;
	}

	static NLView view(NLEDetectionDetails... details) {
		NLView view = new NLView();
		view.setImage(image(200, 170, GRAY));
		view.setDetectionDetails(details);
		return view;
	}

	/** Mostly green: a pixel the outline covers at least in part. */
	static boolean green(BufferedImage image, int x, int y) {
		int rgb = rgb(image, x, y);
		// Green exceeding red by more than 80 also matches antialiased pixels only partly covered
		// by the outline.
		return ((rgb >> 8) & 0xFF) - ((rgb >> 16) & 0xFF) > 80;
	}

	@Test
	public void outlineIsBentByYawAndFeaturesShowByConfidence() {
		// Only the right eye and the nose are found, and this face itself is not.
		NLEDetectionDetails features = new NLEDetectionDetails();
		// Confidence 0 hides the left eye and the mouth.
		point(features.getLeftEyeCenter(), 20, 150, 0);
		point(features.getRightEyeCenter(), 60, 150, 60);
		point(features.getNoseTip(), 100, 150, 30);
		point(features.getMouthCenter(), 140, 150, 0);
		NLEDetectionDetails face = face(0, -45);
		// Gives this face's mouth a confidence, so the mouth is drawn.
		point(face.getMouthCenter(), 90, 90, 50);
		NLView view = view(face, features);
		// The mouth is still drawn as a point with this flag off, as the check at (90, 90) shows.
		view.setShowConfidenceForMouth(false);
		BufferedImage out = paint(view, 200, 170);

		// Negative yaw pushes the right side out to x 140 + 100 / 5 = 160 at mid height.
		assertEquals(GREEN, rgb(out, 90, 30));
		assertEquals(GREEN, rgb(out, 40, 70));
		assertEquals(GREEN, rgb(out, 90, 110));
		assertTrue(green(out, 150, 50));
		assertTrue(green(out, 150, 90));
		// The unbent right edge at x 140 is not drawn.
		assertEquals(GRAY, rgb(out, 140, 70));
		// Eyes with their line, mouth, no nose.
		assertEquals(GREEN, rgb(out, 70, 55));
		// (90, 55) lies on the line between the two eyes.
		assertEquals(GREEN, rgb(out, 90, 55));
		assertEquals(GREEN, rgb(out, 110, 55));
		assertEquals(GREEN, rgb(out, 90, 90));
		// The nose has confidence 0, so it is not drawn.
		assertEquals(GRAY, rgb(out, 90, 70));
		// Second details: right eye and nose only, no line.
		assertEquals(GREEN, rgb(out, 60, 150));
		assertEquals(GREEN, rgb(out, 100, 150));
		assertEquals(GRAY, rgb(out, 20, 150));
		// (40, 150) would be the midpoint of an eye line, which is absent because the left eye is
		// missing.
		assertEquals(GRAY, rgb(out, 40, 150));
		assertEquals(GRAY, rgb(out, 140, 150));

		// Positive yaw pushes the left side out to x 40 - 20 = 20.
		out = paint(view(face(0, 45)), 200, 170);
		assertTrue(green(out, 30, 50));
		// With positive yaw, the left edge at x 40 is gone and the right edge at x 140 is drawn.
		assertEquals(GRAY, rgb(out, 40, 70));
		assertEquals(GREEN, rgb(out, 140, 70));
	}

	@Test
	public void outlineIsTurnedByRollAboutTheCentre() {
		// 90 degrees about (90, 70): the outline spans x 50..130 and y 20..120.
		NLView view = view(face(90, 0));
		BufferedImage out = paint(view, 200, 170);
		assertEquals(GREEN, rgb(out, 90, 20));
		assertEquals(GREEN, rgb(out, 130, 70));
		assertEquals(GREEN, rgb(out, 50, 100));
		assertEquals(GRAY, rgb(out, 140, 70));

		// Without rotation the rectangle's right edge is back at x 140.
		view.setRotateFaceRectangle(false);
		out = paint(view, 200, 170);
		assertEquals(GREEN, rgb(out, 140, 70));
		assertEquals(GRAY, rgb(out, 90, 20));
	}

	@Test
	public void writesFaceConfidenceAndIdsByIndex() {
		// The null entry at index 0 is skipped; the face at index 1 takes id "anna" from index 1.
		NLView view = view(null, face(0, 0));
		view.setShowFaceConfidence(false);
		BufferedImage expected = paint(view, 200, 170);
		view.setShowFaceConfidence(true);
		view.setFaceIds(new String[] {"skipped", "anna"});
		BufferedImage out = paint(view, 200, 170);

		Graphics2D g = expected.createGraphics();
		// Draws the text with the view's own graphics settings, so the pixels can match exactly.
		view.prepareGraphics(g);
		g.setColor(Color.GREEN);
		// A confidence of 0.5 is written with three decimals.
		g.drawString("0.500", 40, 120);
		g.drawString("anna", 150, 120);
		g.dispose();
		for (int y = 0; y < 170; y++) {
			for (int x = 0; x < 200; x++) {
				// Every pixel is compared, so the two strings must be the only difference.
				assertEquals(x + "," + y, rgb(expected, x, y), rgb(out, x, y));
			}
		}
	}

	@Test
	public void settingAnImageClearsIdsAndDetailsFirst() {
		List<String> log = new ArrayList<>();
		NLView view = new NLView() {
			@Override
			protected void dataChanged() {
				// Records each refresh alongside the property changes.
				log.add("refresh");
				super.dataChanged();
			}
		};
		view.setImage(image(30, 20, GRAY));
		view.setFaceIds(new String[] {"a"});
		view.setDetectionDetails(new NLEDetectionDetails[] {face(0, 0)});
		for (String name : new String[] {NLView.IMAGE_CHANGED_PROPERTY, NLView.DETECTION_DETAILS_CHANGED_PROPERTY,
				NLView.FACE_IDS_CHANGED_PROPERTY}) {
			view.addPropertyChangeListener(name, e -> log.add(e.getPropertyName() + (e.getNewValue() == null ? "=null" : "")));
		}
		log.clear();
		view.setImage(image(40, 50, GRAY));
		// The ids are cleared and refreshed first, then the details, and only then is the new
		// image set.
		assertEquals(List.of("faceIds=null", "refresh", "detectionDetails=null", "refresh", "image", "refresh"), log);
		assertNull(view.getFaceIds());
		assertNull(view.getDetectionDetails());
		assertEquals(new Dimension(40, 50), view.getPreferredSize());
		view.setImage(null);
		// Unlike NEView, a null image sets the preferred size to 1 x 1.
		assertEquals(new Dimension(1, 1), view.getPreferredSize());
	}
}
