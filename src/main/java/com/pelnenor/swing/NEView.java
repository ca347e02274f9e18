/*
 * Draws an image at the origin and, on top of it, the outer boundary taken from segmentation
 * details as a polygon in a configurable colour and stroke width. Each setter stores its value,
 * fires a property change under the matching public constant, and calls dataChanged only when the
 * reference or value differs from the previous one. paint wraps the base painting in a prepared
 * Graphics2D copy, and paintComponent draws the image first so the boundary lands above it.
 */
package com.pelnenor.swing;

import com.pelnenor.biometrics.NEESegmentationDetails;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

public class NEView extends NView {
	/**
	 * Names passed to firePropertyChange, so listeners can subscribe to one property by name.
	 */
	public static final String IMAGE_CHANGED_PROPERTY = "image";
	public static final String SEGMENTATION_DETAILS_CHANGED_PROPERTY = "segmentationDetails";
	public static final String OUTER_BOUNDARY_COLOR_CHANGED_PROPERTY = "outerBoundaryColor";
	public static final String OUTER_BOUNDARY_WIDTH_CHANGED_PROPERTY = "outerBoundaryWidth";

	private Image image;
	private NEESegmentationDetails segmentationDetails;
	/**
	 * Defaults used until the setters run: yellow, with a stroke 2 pixels wide.
	 */
	private Color outerBoundaryColor = Color.YELLOW;
	private int outerBoundaryWidth = 2;

	public NEView() {
		initializeComponent();
		setDoubleBuffered(true);
		dataChanged();
	}

	private void initializeComponent() {
	}

	/**
	 * Get image
	 * 
	 * @return image
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Set image
	 * 
	 * @param image
	 *            image
	 */
	public void setImage(Image image) {
		// The old value is read before assignment so listeners receive both;
		// Component.firePropertyChange sends nothing when the old and new values are equal and
		// non-null.
		Image oldValue = getImage();
		this.image = image;
		firePropertyChange(IMAGE_CHANGED_PROPERTY, oldValue, image);
		// dataChanged receives the image size only for a new, non-null reference; clearing to null
		// makes no dataChanged call, and getWidth(null) returns -1 while the size is not yet
		// known.
		if (image != oldValue) {
			if (image != null)
				dataChanged(image.getWidth(null), image.getHeight(null));
		}
	}

	/**
	 * segmentation details (must be set to NULL to clear segmentation
	 * details).
	 */
	public NEESegmentationDetails getSegmentationDetails() {
		return segmentationDetails;
	}

	public void setSegmentationDetails(NEESegmentationDetails segmentationDetails) {
		NEESegmentationDetails oldValue = getSegmentationDetails();
		this.segmentationDetails = segmentationDetails;
		firePropertyChange(SEGMENTATION_DETAILS_CHANGED_PROPERTY, oldValue, segmentationDetails);
		// Reference comparison: passing the same object again, even if its contents changed, does
		// not call dataChanged.
		if (segmentationDetails != oldValue) {
			dataChanged();
		}
	}

	/**
	 * Get color of the boundary
	 * 
	 * @return Outer boundary color
	 */
	public Color getOuterBoundaryColor() {
		return outerBoundaryColor;
	}

	/**
	 * Set color of the boundary
	 * 
	 * @param outerBoundaryColor
	 *            Outer boundary color
	 */
	public void setOuterBoundaryColor(Color outerBoundaryColor) {
		Color oldValue = getOuterBoundaryColor();
		this.outerBoundaryColor = outerBoundaryColor;
		firePropertyChange(OUTER_BOUNDARY_COLOR_CHANGED_PROPERTY, oldValue, outerBoundaryColor);
		if (outerBoundaryColor != oldValue) {
			dataChanged();
		}
	}

	/**
	 * Get boundary width
	 * 
	 * @return Width of the boundary
	 */
	public int getOuterBoundaryWidth() {
		return outerBoundaryWidth;
	}

	/**
	 * Set boundary width
	 * 
	 * @param outerBoundaryWidth
	 *            Width of the boundary
	 */
	public void setFaceRectangleWidth(int outerBoundaryWidth) {
		int oldOuterBoundaryWidth = getOuterBoundaryWidth();
		this.outerBoundaryWidth = outerBoundaryWidth;
		firePropertyChange(OUTER_BOUNDARY_WIDTH_CHANGED_PROPERTY, oldOuterBoundaryWidth, outerBoundaryWidth);
		// Integer comparison, so setting 2 when the width is already 2 fires nothing and skips
		// dataChanged.
		if (outerBoundaryWidth != oldOuterBoundaryWidth) {
			dataChanged();
		}
	}

	@Override
	public void paint(Graphics g) {
		// Works on a copy so that prepareGraphics' settings do not leak into the caller's
		// Graphics; the copy is disposed once super.paint returns.
		Graphics2D g2d = (Graphics2D) g.create();
		prepareGraphics(g2d);
		super.paint(g2d);
		g2d.dispose();
	}

	@Override
	public void paintComponent(Graphics g) {
		// A copy, as it is disposed below; the border and children are painted with g afterwards.
		Graphics2D g2d = (Graphics2D) g.create();
		if (image != null) {
			// Drawn unscaled at its own size; passing this as observer lets the component repaint
			// as image data arrives.
			g2d.drawImage(image, 0, 0, image.getWidth(this), image.getHeight(this), this);
		}

		g2d.setColor(getOuterBoundaryColor());
		g2d.setStroke(new BasicStroke(getOuterBoundaryWidth()));
		// Nothing is drawn unless details are present and flag the outer boundary as available.
		if ((segmentationDetails != null) && segmentationDetails.isOuterBoundaryAvailable()) {

			// Point coordinates are split into the parallel x and y arrays that drawPolygon takes.
			int length = segmentationDetails.getOuterBoundaryPoints().length;
			int[] xPoints = new int[length];
			int[] yPoints = new int[length];

			for (int i = 0; i < length; i++) {
				xPoints[i] = segmentationDetails.getOuterBoundaryPoints()[i].x;
				yPoints[i] = segmentationDetails.getOuterBoundaryPoints()[i].y;
			}

			g2d.drawPolygon(xPoints, yPoints, length);
			Point startPoint = segmentationDetails.getOuterBoundaryPoints()[0];
			Point endPoint = segmentationDetails.getOuterBoundaryPoints()[length - 1];
			g2d.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
		}
		g2d.dispose();
	}
}
