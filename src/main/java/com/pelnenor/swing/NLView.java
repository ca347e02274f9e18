/*
 * Swing view that paints an image and overlays face detection results on it: a face outline built
 * from the face rectangle, optionally rotated by roll and given an extra side point from yaw, plus
 * eye, nose and mouth points, confidence labels and a per-face id string. Each setter stores its
 * value, fires a property change under its name constant, and calls the inherited dataChanged when
 * the value differs. Set the image before the detection details and ids, because setImage clears
 * both of them. Drawing happens in paintComponent in image pixel coordinates, with the image drawn
 * at the origin.
 */
package com.pelnenor.swing;

import com.pelnenor.biometrics.NLEDetectionDetails;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * setImage calls dataChanged with the image's pixel width and height, or with 1 by 1 when the
 * image is cleared; every other setter calls the no-argument form.
 */
public class NLView extends NView {

	private static final long serialVersionUID = 1L;

	/**
	 * Property names passed to firePropertyChange; the deprecated confidence setters fire their
	 * own names even though they write the same fields as the matching show setters.
	 */
	public static final String IMAGE_CHANGED_PROPERTY = "image";
	public static final String DETECTION_DETAILS_CHANGED_PROPERTY = "detectionDetails";
	public static final String FACE_IDS_CHANGED_PROPERTY = "faceIds";

	public static final String FACE_RECTANGLE_COLOR_CHANGED_PROPERTY = "faceRectangleColor";
	public static final String FACE_RECTANGLE_WIDTH_CHANGED_PROPERTY = "faceRectangleWidth";
	public static final String ROTATE_FACE_RECTANGLE_CHANGED_PROPERTY = "rotateFaceRectangle";
	public static final String SHOW_EYES_CHANGED_PROPERTY = "showEyes";
	public static final String SHOW_NOSE_CHANGED_PROPERTY = "showNose";
	public static final String SHOW_MOUTH_CHANGED_PROPERTY = "showMouth";
	public static final String DRAW_CONFIDENCE_FOR_FACE_CHANGED_PROPERTY = "drawConfidenceForFace";
	public static final String SHOW_FACE_CONFIDENCE_CHANGED_PROPERTY = "showFaceConfidence";
	public static final String DRAW_CONFIDENCE_FOR_EYES_CHANGED_PROPERTY = "drawConfidenceForEyes";
	public static final String SHOW_EYES_CONFIDENCE_CHANGED_PROPERTY = "showEyesConfidence";
	public static final String SHOW_NOSE_CONFIDENCE_CHANGED_PROPERTY = "showNoseConfidence";
	public static final String SHOW_MOUTH_CONFIDENCE_CHANGED = "showMouthConfidence";
	public static final String FEATURE_POINTS_SIZE_CHANGED_PROPERTY = "featurePointSize";

	private Image image;
	/**
	 * Parallel to faceIds: faceIds[i] labels detectionDetails[i], and null entries are skipped
	 * during painting.
	 */
	private NLEDetectionDetails[] detectionDetails;
	private String[] faceIds = null;

	private Color faceRectangleColor = Color.GREEN;

	private int faceRectangleWidth = 2;
	private boolean rotateFaceRectangle = true;
	private boolean showFaceConfidence = true;
	private boolean showEyes = true;
	private boolean showEyesConfidence = false;
	private boolean showNose = true;
	private boolean showNoseConfidence = false;
	private boolean showMouth = true;
	private boolean showMouthConfidence = true;
	/**
	 * Diameter of each feature dot; paintComponent offsets dots by size / 2 using integer
	 * division, so 4 gives 2 and 5 also gives 2.
	 */
	private int featurePointSize = 4;
	/**
	 * Used only for face confidence, so 0.5 is drawn as "0.500"; eye, nose and mouth confidences
	 * go through String.valueOf instead.
	 */
	private NumberFormat decimalFormatter = new DecimalFormat("#0.000");

	/**
	 * dataChanged runs here before any image is set.
	 */
	public NLView() {
		initializeComponent();
		setDoubleBuffered(true);
		dataChanged();
	}

	private void initializeComponent() {
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Clearing ids and details first keeps an overlay for the old image from being drawn on the
	 * new one; each clear fires its own event before the image event.
	 */
	public void setImage(Image value) {
		Image oldImage = getImage();
		image = value;
		setFaceIds(null);
		setDetectionDetails(null);
		firePropertyChange(IMAGE_CHANGED_PROPERTY, oldImage, value);
		if (value != oldImage) {
			if (value != null) {
				dataChanged(value.getWidth(null), value.getHeight(null));
			} else {
				dataChanged(1, 1);
			}
		}
	}

	public NLEDetectionDetails[] getDetectionDetails() {
		return detectionDetails;
	}

	/**
	 * The check is by reference, so changing the contents of the same array and passing it again
	 * does not call dataChanged.
	 */
	public void setDetectionDetails(NLEDetectionDetails[] value) {
		NLEDetectionDetails[] oldDetails = getDetectionDetails();
		detectionDetails = value;
		firePropertyChange(DETECTION_DETAILS_CHANGED_PROPERTY, oldDetails, value);
		if (value != oldDetails) {
			dataChanged();
		}
	}

	public String[] getFaceIds() {
		return faceIds;
	}

	public void setFaceIds(String[] value) {
		String[] oldIds = getFaceIds();
		faceIds = value;
		firePropertyChange(FACE_IDS_CHANGED_PROPERTY, oldIds, value);
		if (value != oldIds) {
			dataChanged();
		}
	}

	public Color getFaceRectangleColor() {
		return faceRectangleColor;
	}

	/**
	 * Colors are compared by reference, so an equal but distinct Color still calls dataChanged.
	 */
	public void setFaceRectangleColor(Color value) {
		Color oldColor = getFaceRectangleColor();
		faceRectangleColor = value;
		firePropertyChange(FACE_RECTANGLE_COLOR_CHANGED_PROPERTY, oldColor, value);
		if (value != oldColor) {
			dataChanged();
		}
	}

	public int getFaceRectangleWidth() {
		return faceRectangleWidth;
	}

	public void setFaceRectangleWidth(int value) {
		int oldFaceRectangleWidth = getFaceRectangleWidth();
		faceRectangleWidth = value;
		firePropertyChange(FACE_RECTANGLE_WIDTH_CHANGED_PROPERTY, oldFaceRectangleWidth, value);
		if (value != oldFaceRectangleWidth) {
			dataChanged();
		}
	}

	public boolean isRotateFaceRectangle() {
		return rotateFaceRectangle;
	}

	public void setRotateFaceRectangle(boolean value) {
		boolean oldRotateFaceRectangle = isRotateFaceRectangle();
		rotateFaceRectangle = value;
		firePropertyChange(ROTATE_FACE_RECTANGLE_CHANGED_PROPERTY, oldRotateFaceRectangle, value);
		if (value != oldRotateFaceRectangle) {
			dataChanged();
		}
	}

	@Deprecated
	public boolean isDrawConfidenceForFace() {
		return isShowFaceConfidence();
	}

	/**
	 * Writes showFaceConfidence but fires drawConfidenceForFace, so listeners on
	 * showFaceConfidence get no event from this setter.
	 */
	@Deprecated
	public void setDrawConfidenceForFace(boolean value) {
		boolean oldDrawConfidenceForFace = isShowFaceConfidence();
		showFaceConfidence = value;
		firePropertyChange(DRAW_CONFIDENCE_FOR_FACE_CHANGED_PROPERTY, oldDrawConfidenceForFace, value);
		if (value != oldDrawConfidenceForFace) {
			dataChanged();
		}
	}

	public boolean isShowFaceConfidence() {
		return showFaceConfidence;
	}

	public void setShowFaceConfidence(boolean value) {
		boolean oldShowFaceConfidence = isShowFaceConfidence();
		showFaceConfidence = value;
		firePropertyChange(SHOW_FACE_CONFIDENCE_CHANGED_PROPERTY, oldShowFaceConfidence, value);
		if (oldShowFaceConfidence != value) {
			dataChanged();
		}
	}

	public boolean isShowEyes() {
		return showEyes;
	}

	public void setShowEyes(boolean value) {
		boolean oldShowEyes = isShowEyes();
		showEyes = value;
		firePropertyChange(SHOW_EYES_CHANGED_PROPERTY, oldShowEyes, value);
		if (value != oldShowEyes) {
			dataChanged();
		}
	}

	@Deprecated
	public boolean isDrawConfidenceForEyes() {
		return isShowEyesConfidence();
	}

	/**
	 * Writes showEyesConfidence but fires drawConfidenceForEyes rather than the showEyesConfidence
	 * name.
	 */
	@Deprecated
	public void setDrawConfidenceForEyes(boolean value) {
		boolean oldDrawConfidenceForEyes = isShowEyesConfidence();
		showEyesConfidence = value;
		firePropertyChange(DRAW_CONFIDENCE_FOR_EYES_CHANGED_PROPERTY, oldDrawConfidenceForEyes, value);
		if (value != oldDrawConfidenceForEyes) {
			dataChanged();
		}
	}

	public boolean isShowEyesConfidence() {
		return showEyesConfidence;
	}

	public void setShowEyesConfidence(boolean value) {
		boolean oldShowEyesConfidence = isShowEyesConfidence();
		showEyesConfidence = value;
		firePropertyChange(SHOW_EYES_CONFIDENCE_CHANGED_PROPERTY, oldShowEyesConfidence, value);
		if (value != oldShowEyesConfidence) {
			dataChanged();
		}
	}

	public boolean isShowNose() {
		return showNose;
	}

	public void setShowNose(boolean value) {
		boolean oldShowNose = isShowNose();
		showNose = value;
		firePropertyChange(SHOW_NOSE_CHANGED_PROPERTY, oldShowNose, value);
		if (value != oldShowNose) {
			dataChanged();
		}
	}

	public boolean isShowNoseConfidence() {
		return showNoseConfidence;
	}

	public void setShowNoseConfidence(boolean value) {
		boolean oldShowNoseConfidence = isShowNoseConfidence();
		showNoseConfidence = value;
		firePropertyChange(SHOW_NOSE_CONFIDENCE_CHANGED_PROPERTY, oldShowNoseConfidence, value);
		if (value != oldShowNoseConfidence) {
			dataChanged();
		}
	}

	public boolean isShowMouth() {
		return showMouth;
	}

	public void setShowMouth(boolean value) {
		boolean oldShowMouth = isShowMouth();
		showMouth = value;
		firePropertyChange(SHOW_MOUTH_CHANGED_PROPERTY, oldShowMouth, value);
		if (value != oldShowMouth) {
			dataChanged();
		}
	}

	public boolean isShowMouthConfidence() {
		return showMouthConfidence;
	}

	/**
	 * Pairs with isShowMouthConfidence and fires under the showMouthConfidence name.
	 */
	public void setShowConfidenceForMouth(boolean value) {
		boolean oldShowMouthConfidence = isShowMouthConfidence();
		showMouthConfidence = value;
		firePropertyChange(SHOW_MOUTH_CONFIDENCE_CHANGED, oldShowMouthConfidence, value);
		if (value != oldShowMouthConfidence) {
			dataChanged();
		}
	}

	public int getFeaturePointSize() {
		return featurePointSize;
	}

	public void setFeaturePointSize(int value) {
		int oldFeaturePointSize = getFeaturePointSize();
		featurePointSize = value;
		firePropertyChange(FEATURE_POINTS_SIZE_CHANGED_PROPERTY, oldFeaturePointSize, value);
		if (value != oldFeaturePointSize) {
			dataChanged();
		}
	}

	/**
	 * Painting works on a copy of the Graphics, so whatever prepareGraphics sets stays off the
	 * caller's context; the copy is disposed afterwards.
	 */
	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		prepareGraphics(g2d);
		super.paint(g2d);
		g2d.dispose();
	}

	/**
	 * Draws straight onto the given Graphics: the image first at its own size, then each detection
	 * on top in the same coordinates.
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		// Draw image.
		if (image != null) {
			g2d.drawImage(image, 0, 0, image.getWidth(this), image.getHeight(this), this);
		}

		// With no detection details, only the image is drawn.
		if (detectionDetails == null)
			return;

		// Color and stroke are set once, so outlines, lines, dots and all text for every face
		// share them.
		g2d.setColor(getFaceRectangleColor());
		g2d.setStroke(new BasicStroke(getFaceRectangleWidth()));
		for (int i = 0; i < detectionDetails.length; i++) {
			NLEDetectionDetails detectionDetail = detectionDetails[i];
			if (detectionDetail == null)
				continue;

			if (detectionDetail.faceAvailable) {
				// The transform is saved and a clone is changed, so the roll rotation applies only
				// to this face's outline and confidence label; it is restored below.
				AffineTransform oldTransform = g2d.getTransform();
				AffineTransform transform = (AffineTransform) oldTransform.clone();
				if (isRotateFaceRectangle()) {

					// Rotates by the roll angle, converted from degrees, about the rectangle
					// center: (x * 2 + width) / 2.0 equals x + width / 2, e.g. x = 100, width = 50
					// gives 125.
					transform.rotate(Math.toRadians(detectionDetail.getFace().getRotation().roll),
							(detectionDetail.getFace().getRectangle().x * 2 + detectionDetail.getFace().getRectangle().width) / 2.0,
							(detectionDetail.getFace().getRectangle().y * 2 + detectionDetail.getFace().getRectangle().height) / 2.0);
				}
				g2d.setTransform(transform);
				Rectangle r = detectionDetail.getFace().getRectangle();
				// Corners are listed top-left, top-right, bottom-right, bottom-left, so the
				// polygon goes around the rectangle in that order.
				List<Point> points = new ArrayList<Point>();
				points.add(new Point(r.x, r.y));
				points.add(new Point(r.x + r.width, r.y));
				points.add(new Point(r.x + r.width, r.y + r.height));
				points.add(new Point(r.x, r.y + r.height));
				// The yaw point sits at mid-height. For negative yaw it goes in at index 2, on the
				// right edge, pushed out by width / 5 * yaw / 45; width 100 and yaw -45 give x +
				// 120. Otherwise it is appended after bottom-left, on the left edge at x - width /
				// 5 * yaw / 45. Yaw 0 leaves it on the left edge, so the outline stays a
				// rectangle. width / 5 uses integer division.
				if (detectionDetail.getFace().getRotation().yaw < 0)
					points.add(2, new Point(r.x + r.width
							- (r.width / 5 * detectionDetail.getFace().getRotation().yaw / 45), r.y + r.height / 2));
				else
					points.add(new Point(r.x - (r.width / 5 * detectionDetail.getFace().getRotation().yaw / 45), r.y
							+ r.height / 2));

				Polygon polygon = new Polygon();
				for (Point point : points) {
					polygon.addPoint(point.x, point.y);
				}
				g2d.drawPolygon(polygon);

				// The label sits 10 pixels below the rectangle's bottom edge, in the rotated
				// coordinates.
				if (isShowFaceConfidence()) {
					g2d.drawString(decimalFormatter.format(detectionDetail.getFace().confidence), detectionDetail.getFace()
							.getRectangle().x, detectionDetail.getFace().getRectangle().y + detectionDetail.getFace().getRectangle().height
							+ 10);
				}
				g2d.setTransform(oldTransform);
			}

			// Eyes, nose, mouth and id are drawn whether or not faceAvailable is set. Each feature
			// is drawn only when its confidence is above 0.
			int half = featurePointSize / 2;

			// Draw pupils.
			if (showEyes && (detectionDetail.getLeftEyeCenter().confidence > 0 || detectionDetail.getRightEyeCenter().confidence > 0)) {
				// The line between the eyes needs both eyes; each dot below needs only its own
				// eye.
				if (detectionDetail.getLeftEyeCenter().confidence > 0 && detectionDetail.getRightEyeCenter().confidence > 0) {
					g2d.drawLine(detectionDetail.getLeftEyeCenter().x, detectionDetail.getLeftEyeCenter().y,
							detectionDetail.getRightEyeCenter().x, detectionDetail.getRightEyeCenter().y);
				}
				if (detectionDetail.getLeftEyeCenter().confidence > 0) {
					g2d.fillOval(detectionDetail.getLeftEyeCenter().x - half, detectionDetail.getLeftEyeCenter().y - half,
							featurePointSize, featurePointSize);
				}
				if (detectionDetail.getRightEyeCenter().confidence > 0) {
					g2d.fillOval(detectionDetail.getRightEyeCenter().x - half, detectionDetail.getRightEyeCenter().y - half,
							featurePointSize, featurePointSize);
				}
				// Once at least one eye passed the outer check, both eye confidences are printed,
				// including an eye whose confidence is 0.
				if (isShowEyesConfidence()) {
					g2d.drawString(String.valueOf(detectionDetail.getLeftEyeCenter().confidence), detectionDetail.getLeftEyeCenter().x,
							detectionDetail.getLeftEyeCenter().y + 10);
					g2d.drawString(String.valueOf(detectionDetail.getRightEyeCenter().confidence), detectionDetail.getRightEyeCenter().x,
							detectionDetail.getRightEyeCenter().y + 10);
				}

			}

			// Draw nose.
			if (showNose) {
				// The nose label is placed half a dot plus 10 pixels below the nose tip, clear of
				// the dot.
				if (detectionDetail.getNoseTip().confidence > 0) {
					g2d.fillOval(detectionDetail.getNoseTip().x - half, detectionDetail.getNoseTip().y - half, featurePointSize,
							featurePointSize);
					if (showNoseConfidence) {
						g2d.drawString(String.valueOf(detectionDetail.getNoseTip().confidence), detectionDetail.getNoseTip().x,
								detectionDetail.getNoseTip().y + half + 10);
					}
				}
			}

			// Draw mouth.
			if (showMouth && detectionDetail.getMouthCenter().confidence > 0) {
				// The mouth dot is centered on the mouth point, the same way as the other dots.
				g2d.fillOval(detectionDetail.getMouthCenter().x - half, detectionDetail.getMouthCenter().y - half, featurePointSize,
						featurePointSize);
				// The mouth label is placed half a dot plus 10 pixels below the mouth point.
				if (showMouthConfidence) {
					g2d.drawString(String.valueOf(detectionDetail.getMouthCenter().confidence), detectionDetail.getMouthCenter().x,
							detectionDetail.getMouthCenter().y + half + 10);
				}
			}

			// Draw Ids.
			if (faceIds != null && i < faceIds.length) {
				// The id is placed 10 pixels right of and 10 pixels below the face rectangle's
				// bottom-right corner, without rotation. Faces beyond the end of faceIds get no
				// id.
				g2d.drawString(faceIds[i], detectionDetail.getFace().getRectangle().x + detectionDetail.getFace().getRectangle().width + 10,
						detectionDetail.getFace().getRectangle().y + detectionDetail.getFace().getRectangle().height + 10);
			}
		}
	}
}
