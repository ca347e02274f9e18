/*
 * Shows one validated ANSI/NIST record in a Swing view and draws its features over it. setRecord
 * resets all state and picks what to show from the record's type. For a Type-9 record it looks up
 * the matching image record among the owner's records. It falls back to a blank canvas sized from
 * the feature coordinates when no image is decoded. setRecord leaves a pixel size (w, h), scale
 * factors (sx, sy), an optional bitmap or decode error, and the Type-8/9/14 record to overlay.
 * paintComponent reads these to draw the image or a placeholder, then pen strokes, minutiae,
 * cores, deltas and segments.
 */
package com.pelnenor.biometrics.standards.swing;

import com.pelnenor.biometrics.standards.ANFCore;
import com.pelnenor.biometrics.standards.ANFDelta;
import com.pelnenor.biometrics.standards.ANFImageBinaryRecord;
import com.pelnenor.biometrics.standards.ANFPImageASCIIBinaryRecord;
import com.pelnenor.biometrics.standards.ANFPMinutia;
import com.pelnenor.biometrics.standards.ANFSegment;
import com.pelnenor.biometrics.standards.ANImageASCIIBinaryRecord;
import com.pelnenor.biometrics.standards.ANImageBinaryRecord;
import com.pelnenor.biometrics.standards.ANPenVector;
import com.pelnenor.biometrics.standards.ANRecord;
import com.pelnenor.biometrics.standards.ANType14Record;
import com.pelnenor.biometrics.standards.ANType8Record;
import com.pelnenor.biometrics.standards.ANType9Record;
import com.pelnenor.biometrics.standards.BDIFFPImpressionType;
import com.pelnenor.images.NImage;
import com.pelnenor.swing.NView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.NoSuchElementException;

public final class ANView extends NView {

	private static final long serialVersionUID = 1L;

	/**
	 * Averages the channels weighted by each colour's alpha and keeps the larger alpha. For opaque
	 * GREEN (0,255,0) and YELLOW (255,255,0) the weights are 0.5 each, giving (127,255,0,255),
	 * since 127.5 is truncated.
	 */
	private static Color blend(Color c0, Color c1) {
		double totalAlpha = c0.getAlpha() + c1.getAlpha();
	    double weight0 = c0.getAlpha() / totalAlpha;
	    double weight1 = c1.getAlpha() / totalAlpha;

	    double r = weight0 * c0.getRed() + weight1 * c1.getRed();
	    double g = weight0 * c0.getGreen() + weight1 * c1.getGreen();
	    double b = weight0 * c0.getBlue() + weight1 * c1.getBlue();
	    double a = Math.max(c0.getAlpha(), c1.getAlpha());
	    return new Color((int) r, (int) g, (int) b, (int) a);
	}

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        // The hints are saved here and restored at the end, so turning on antialiasing does not
        // leak into later painting that uses the same Graphics.
        RenderingHints hints = g.getRenderingHints();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int x = 0, y = 0;
        if (bitmap != null) {
        	// The bitmap is centred in the panel, for example a 500-wide bitmap in an 800-wide
        	// panel gives x = 400 - 250 = 150. The Type-9 overlays add this same x, y offset.
        	x = getWidth() / 2 - bitmap.getWidth() / 2;
            y = getHeight() / 2 - bitmap.getHeight() / 2;
            g.drawImage(bitmap, x, y, bitmap.getWidth(), bitmap.getHeight(), null);
        } else if (imageError != null || type9Record != null) {
        	// With no bitmap, a white w by h area stands in for the image, so minutiae still have
        	// a background.
        	g.setColor(Color.WHITE);
        	x = getWidth() / 2 - w / 2;
            y = getHeight() / 2 - h / 2;
            g.fillRect(x, y, w, h);
            // A decode failure is shown as a red cross over the whole panel, with the exception
            // text centred on it.
            if (imageError != null) {
            	g.setColor(Color.RED);
            	g.drawLine(0, 0, getWidth() - 1, getHeight() - 1);
            	g.drawLine(0, getHeight() - 1, getWidth() - 1, 0);

            	g.setColor(Color.BLACK);
                Font f = getFont();
                graphics.setFont(f);
                String text = imageError.toString();
                int xPosition = getWidth() / 2 - graphics.getFontMetrics(f).stringWidth(text) / 2;
                g.drawString(text, xPosition, getHeight() / 2);
            }
        }
        if (type8Record != null) {
        	ANType8Record.PenVectorCollection type8Vectors = type8Record.getPenVectors();
        	if (type8Vectors.size() > 0) {
	        	// Each segment joins two consecutive pen vectors. Its colour mixes the earlier
	        	// vector's pressure, read as an opaque RGB value, half and half with dark blue.
	        	ANPenVector prevVector = type8Vectors.get(0);
	            for (int i = 1; i < type8Vectors.size(); i++) {
	                ANPenVector current = type8Vectors.get(i);
	                g.setColor(blend(new Color(prevVector.pressure), Color.BLUE.darker()));
	                // Y is flipped with (h / sy - 1 - y) * sy. With h = 500 and sy ≈ 0.19685, h /
	                // sy is 2540, so y = 0 maps to about 499.8 (bottom) and y = 2539 maps to 0
	                // (top).
	                g.drawLine((int) (prevVector.x * sx),
	                		(int) ((h / sy - 1.0f - prevVector.y) * sy), (int) (current.x * sx), (int) ((h / sy - 1.0f - current.y) * sy));
	                prevVector = current;
	            }
        	}
        }
        if (type9Record != null) {
            // Marker sizes are given in record units and scaled like the coordinates. At sx ≈
            // 0.19685, the 50-unit circle is about 9.8 pixels wide.
            float minutiaWidth = 50 * sx;
            float minutiaWidthHalf = minutiaWidth / 2;
            float minutiaHeight = 50 * sy;
            float minutiaHeightHalf = minutiaHeight / 2;
            float minutiaAngleWidth = 100 * sx;
            float minutiaAngleHeight = 100 * sy;
            g.setColor(Color.RED);
            for (ANFPMinutia minutia : type9Record.getMinutiae()) {
                float cx = minutia.x * sx + x;
                float cy = (h / sy - 1.0f - minutia.y) * sy + y;
                // Half a turn is added to theta, so the tick points opposite the stored angle.
                // Screen y grows downward, so a positive sine draws below the centre.
                double angle = minutia.getTheta() + Math.PI;
                g.draw(new Ellipse2D.Double(cx - minutiaWidthHalf, cy - minutiaHeightHalf, minutiaWidth, minutiaHeight));
                g.drawLine((int) cx, (int) cy, (int) (cx + Math.cos(angle) * minutiaAngleWidth), (int) (cy + Math.sin(angle) * minutiaAngleHeight));
            }
            float coreWidth = 100 * sx;
            float coreWidthHalf = coreWidth / 2;
            float coreHeight = 100 * sy;
            float coreHeightHalf = coreHeight / 2;
            g.setColor(Color.ORANGE);
            for (ANFCore core : type9Record.getCores()) {
            	float cx = core.x * sx + x;
            	float cy = (h / sy - 1.0f - core.y) * sy + y;
            	g.drawRect((int) (cx - coreWidthHalf), (int) (cy - coreHeightHalf), (int) coreWidth, (int) coreHeight);
            }
            float deltaWidth = 75 * sx;
            float deltaHeight = 75 * sy;
            // The three triangle vertices are fixed offsets from the delta centre, computed once
            // before the loop. The first lies at -0.5π, directly above the centre, because the
            // sine is -1 and screen y points down.
            float deltaX1 = (float) (Math.cos(-0.5 * Math.PI) * deltaWidth);
            float deltaY1 = (float) (Math.sin(-0.5 * Math.PI) * deltaHeight);
            float deltaX2 = (float) (Math.cos(0.5235987755982988) * deltaWidth);
            float deltaY2 = (float) (Math.sin(0.5235987755982988) * deltaHeight);
            float deltaX3 = (float) (Math.cos(2.6179938779914944) * deltaWidth);
            float deltaY3 = (float) (Math.sin(2.6179938779914944) * deltaHeight);
            g.setColor(Color.ORANGE);
            for (ANFDelta delta : type9Record.getDeltas()) {
            	float cx = delta.x * sx + x;
            	float cy = (h / sy - 1.0f - delta.y) * sy + y;
            	g.drawPolygon(new int[] { (int)(cx + deltaX1), (int)(cx + deltaX2), (int)(cx + deltaX3) },
            			new int[] { (int)(cy + deltaY1), (int)(cy + deltaY2), (int)(cy + deltaY3) }, 3);
            }
        }
        if (type14Record != null) {
        	g.setColor(Color.GREEN);
        	for (ANFSegment segment : type14Record.getSegments()) {
        		// Each segment is drawn as a rectangle from its left/top/right/bottom bounds.
        		g.drawRect(segment.left, segment.top, segment.right - segment.left, segment.bottom - segment.top);
        	}
        	g.setColor(blend(Color.GREEN, Color.YELLOW));
        	// Each vertex array is drawn as a closed polygon, in the blended green-yellow colour
        	// set above.
        	for (Point[] points : type14Record.getAlternateSegmentsVertices()) {
        		int length = points.length;
        		int[] xArray = new int[length];
        		int[] yArray = new int[length];
        		for (int i = 0; i < length; i++) {
        			Point p = points[i];
					xArray[i] = p.x;
        			yArray[i] = p.y;
				}
        		g.drawPolygon(xArray, yArray, length);
        	}
        }
        g.setRenderingHints(hints);
    }

    /**
     * The record last passed to setRecord. It may be null or unvalidated, in which case nothing
     * but the base view is drawn.
     */
    private ANRecord record;
    /**
     * Pixels per record coordinate unit. The zero set by setRecord stays when the record gives no
     * scale, for example when scale units are NONE.
     */
    private float sx;
    private float sy;
    /**
     * Canvas size in pixels. It is first taken from the record header and replaced by the decoded
     * image size when decoding succeeds.
     */
    private int w;
    private int h;
    private BufferedImage bitmap;
    private ANType8Record type8Record;
    private ANType9Record type9Record;
    private ANType14Record type14Record;
    /**
     * Holds the exception from image decoding. It and bitmap are never both set by setRecord.
     */
    private Exception imageError;

    public ANRecord getRecord() {
        return record;
    }

    /**
     * Every field is cleared first, so leftovers from a previous record cannot be drawn over the
     * new one. The old bitmap is flushed to release its pixel resources.
     */
    public void setRecord(ANRecord value) {
        if (bitmap != null) {
            bitmap.flush();
            bitmap = null;
        }
        type8Record = null;
        type9Record = null;
        type14Record = null;
        imageError = null;
        record = value;
        sx = 0;
        sy = 0;
        w = 0;
        h = 0;
        if (value != null && value.isValidated()) {
            if (value instanceof ANType9Record) {
            	type9Record = (ANType9Record) value;
            	// Impression types from live-scan palm through latent palm lift count as palm. A
            	// palm selects a Type-15 image and skips the Type-3..6 and Type-14 candidates.
            	boolean isPalmprint = type9Record.getImpressionType().getValue() >= BDIFFPImpressionType.LIVE_SCAN_PALM.getValue()
            				&& type9Record.getImpressionType().getValue() <= BDIFFPImpressionType.LATENT_PALM_LIFT.getValue();
            	for (ANRecord rec : type9Record.getOwner().getRecords()) {
            		// Only records sharing this Type-9's IDC belong to the same impression. The
            		// first qualifying record ends the search through the break.
            		if (rec.getIdc() != type9Record.getIdc()) continue;
        			if (!isPalmprint && rec.getRecordType().getNumber() >= 3 && rec.getRecordType().getNumber() <= 6) {
	                    ANFImageBinaryRecord fImageBinaryRecord = (ANFImageBinaryRecord) rec;
	                    // The header sizes are set before decoding, so they remain as the canvas
	                    // size if toNImage throws.
	                    sx = fImageBinaryRecord.getImageResolution() / 100000.0f;
	                    sy = sx;
	                    w = fImageBinaryRecord.getHorzLineLength();
	                    h = fImageBinaryRecord.getVertLineLength();
	                    try {
	                        NImage image = fImageBinaryRecord.toNImage();
	                        w = image.getWidth();
	                        h = image.getHeight();
	                        bitmap = image.toImage();
	                    } catch (Exception e) {
	                        this.imageError = e;
	                    }
	                    break;
        			} else if (rec.getRecordType().getNumber() == 13
        					|| (!isPalmprint && rec.getRecordType().getNumber() == 14) 
        					|| (isPalmprint && rec.getRecordType().getNumber() == 15)) {
	                    ANFPImageASCIIBinaryRecord fpImageAsciiBinaryRecord = (ANFPImageASCIIBinaryRecord) rec;
	                    // For example, 500 pixels per inch gives sx = 500 / 2540 ≈ 0.19685, the
	                    // same scale the fallback uses. Any other unit throws
	                    // NoSuchElementException out of setRecord, before dataChanged and repaint
	                    // run.
	                    switch (fpImageAsciiBinaryRecord.getScaleUnits()) {
	                        case PIXELS_PER_INCH:
	                            sx = fpImageAsciiBinaryRecord.getHorzPixelScale() / 2540.0f;
	                            sy = fpImageAsciiBinaryRecord.getVertPixelScale() / 2540.0f;
	                            break;
	                        case PIXELS_PER_CENTIMETER:
	                            sx = fpImageAsciiBinaryRecord.getHorzPixelScale() / 1000.0f;
	                            sy = fpImageAsciiBinaryRecord.getVertPixelScale() / 1000.0f;
	                            break;
	                        case NONE:
	                        	break;
	                        default:
	                        	throw new NoSuchElementException();
	                    }
	                    w = fpImageAsciiBinaryRecord.getHorzLineLength();
	                    h = fpImageAsciiBinaryRecord.getVertLineLength();
	                    try {
	                        NImage image = fpImageAsciiBinaryRecord.toNImage();
	                        w = image.getWidth();
	                        h = image.getHeight();
	                        bitmap = image.toImage();
	                    } catch (Exception e) {
	                        this.imageError = e;
	                    }
	                    break;
        			}
            	}
            	// With no image record, the canvas size comes from the largest feature coordinate
            	// at the 500 ppi scale. Example: maxX 2539 gives w = round(2540 * 0.19685) = 500.
            	// Palmprints size from minutiae only.
            	if (bitmap == null && imageError == null) {
            		// The maxima start at 0, so a record with no features gives w = h = round(1 *
            		// 0.19685) = 0.
            		int maxX = 0;
            		int maxY = 0;
            		if (!isPalmprint) {
	            		for (ANFCore core : type9Record.getCores()) {
	            			if (maxX < core.x) maxX = core.x;
	            			if (maxY < core.y) maxY = core.y;
	            		}
	            		for (ANFDelta delta : type9Record.getDeltas()) {
	            			if (maxX < delta.x) maxX = delta.x;
	            			if (maxY < delta.y) maxY = delta.y;
	            		}
            		}
            		for (ANFPMinutia minutia : type9Record.getMinutiae()) {
            			if (maxX < minutia.x) maxX = minutia.x;
            			if (maxY < minutia.y) maxY = minutia.y;
            		}
                    sx = 0.19685039f;
                    sy = sx;
                    w = Math.round((maxX + 1) * sx);
                    h = Math.round((maxY + 1) * sy);
            	}
            } else if (value instanceof ANType8Record && ((ANType8Record) value).getPenVectors().size() > 0) {
                // A Type-8 record with no pen vectors skips this branch. Its canvas is sized from
                // the largest vector coordinate at the same fixed scale as the Type-9 fallback.
                type8Record = (ANType8Record) value;
                int maxX = 0;
                int maxY = 0;
                for (ANPenVector penVector : type8Record.getPenVectors()) {
                	if (maxX < penVector.x) maxX = penVector.x;
                	if (maxY < penVector.y) maxY = penVector.y;
                }
                sx = 0.19685039f;
                sy = sx;
                w = Math.round((maxX + 1) * sx);
                h = Math.round((maxY + 1) * sy);
            } else if (value instanceof ANImageBinaryRecord) {
                // Stand-alone image records keep sx and sy at 0, since they have no feature
                // overlay to scale.
                ANImageBinaryRecord imageBinaryRecord = (ANImageBinaryRecord) value;
                w = imageBinaryRecord.getHorzLineLength();
                h = imageBinaryRecord.getVertLineLength();
                try {
                    NImage image = imageBinaryRecord.toNImage();
                    w = image.getWidth();
                    h = image.getHeight();
                    bitmap = image.toImage();
                } catch (Exception e) {
                    this.imageError = e;
                }
            } else if (value instanceof ANImageASCIIBinaryRecord) {
                ANImageASCIIBinaryRecord imageAsciiBinaryRecord = (ANImageASCIIBinaryRecord) value;
                w = imageAsciiBinaryRecord.getHorzLineLength();
                h = imageAsciiBinaryRecord.getVertLineLength();
                try {
                    NImage image = imageAsciiBinaryRecord.toNImage();
                    w = image.getWidth();
                    h = image.getHeight();
                    bitmap = image.toImage();
                } catch (Exception e) {
                	// The stack trace is printed here as well as stored for display.
                	e.printStackTrace();
                    this.imageError = e;
                }
                
                // The Type-14 overlay is kept even when decoding failed, so segments are drawn
                // over the error placeholder.
                if (imageAsciiBinaryRecord instanceof ANType14Record) {
					type14Record = (ANType14Record) imageAsciiBinaryRecord; 
				}
            }
        }
        // The final size is passed on even when it is 0 by 0, which happens after a null or
        // unvalidated record.
        dataChanged(w, h);
        repaint();
    }

	/**
	 * Wheel events are ignored, so scrolling does not change this view.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
	}
}
