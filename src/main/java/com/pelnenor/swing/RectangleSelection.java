/*
 * Holds one selection rectangle with a colour and pen width, and supports drawing it, hit-testing
 * it and reshaping it through eight handles. draw paints a normalized copy of the outline, and
 * drawTrackers paints small filled squares at the handle points, but only while the selection is
 * selected. hitTest checks the handle squares before the interior. moveHandleTo rebuilds the
 * rectangle from its edges, and the result can have a negative width or height until normalize is
 * called.
 */
package com.pelnenor.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class RectangleSelection {

	protected boolean selected;

	protected Color color = Color.RED;

	protected int penWidth = 1;

	/**
	 * Can hold a negative width or height after moveHandleTo. Hit tests use it unnormalized, and
	 * java.awt.Rectangle.contains reports no hit in that case.
	 */
	protected Rectangle rectangle = new Rectangle();

	public RectangleSelection() {
		// The default selection is a 1x1 rectangle at the origin.
		setRectangle(0, 0, 1, 1);
	}

	public RectangleSelection(int x, int y, int width, int height) {
		setRectangle(x, y, width, height);
	}

	protected void setRectangle(int x, int y, int width, int height) {
		rectangle.x = x;
		rectangle.y = y;
		rectangle.width = width;
		rectangle.height = height;
	}

	/**
	 * Returns the live field rather than a copy, so any change the caller makes alters this
	 * selection.
	 */
	public Rectangle getRectangleInner() {
		return rectangle;
	}

	/**
	 * Stores the caller's object itself, so later moves and handle drags modify that same object.
	 */
	public void setInnerRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getPenWidth() {
		return penWidth;
	}

	public void setPenWidth(int penWidth) {
		this.penWidth = penWidth;
	}

	public void draw(Graphics g, final NFingerView fview) {
		// Works on a copy of the Graphics so the stroke and colour changes do not leak to the
		// caller; the copy is disposed after drawing.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setStroke(new BasicStroke(getPenWidth()));
		g2d.setColor(getColor());

		// A rectangle dragged past its own edge still draws: x=10 with width=-4 becomes x=6 with
		// width=4.
		Rectangle tmpRec = getNormalizedRectangle(getRectangleInner());

		g2d.drawRect(tmpRec.x, tmpRec.y, tmpRec.width, tmpRec.height);
		g2d.dispose();
	}

	public int getHandleCount() {
		return 8;
	}

	// Handles are numbered 1..8 clockwise, starting at the top-left corner.
	public Point getHandle(int handleNumber) {
		// Integer division rounds down, so a width of 5 puts the centre at x+2.
		int xCenter = rectangle.x + rectangle.width / 2;
		int yCenter = rectangle.y + rectangle.height / 2;
		int x = rectangle.x;
		int y = rectangle.y;
		// Handle numbers outside 1..8 fall through and yield the top-left corner.
		switch (handleNumber) {
		case 1:
			x = rectangle.x;
			y = rectangle.y;
			break;
		case 2:
			x = xCenter;
			y = rectangle.y;
			break;
		case 3:
			x = rectangle.x + rectangle.width;
			y = rectangle.y;
			break;
		case 4:
			x = rectangle.x + rectangle.width;
			y = yCenter;
			break;
		case 5:
			x = rectangle.x + rectangle.width;
			y = rectangle.y + rectangle.height;
			break;
		case 6:
			x = xCenter;
			y = rectangle.y + rectangle.height;
			break;
		case 7:
			x = rectangle.x;
			y = rectangle.y + rectangle.height;
			break;
		case 8:
			x = rectangle.x;
			y = yCenter;
			break;
		default: break;
		}
		return new Point(x, y);
	}

	// Returns the handle number under the point, 0 if inside the rectangle, -1 otherwise.
	public int hitTest(Point point) {
		// Handles only count while the selection is selected, and they are tested before the
		// interior, so a point inside both returns the handle number.
		if (isSelected()) {
			for (int i = 1; i <= getHandleCount(); i++) {
				if (getHandleRectangle(i).contains(point))
					return i;
			}
		}

		if (isPointInObject(point))
			return 0;

		return -1;
	}

	protected boolean isPointInObject(Point point) {
		return rectangle.contains(point);
	}

	public Cursor getHandleCursor(int handleNumber) {
		// Numbers outside 1..8 get the default cursor.
		switch (handleNumber) {
		case 1: return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
		case 2: return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
		case 3: return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
		case 4: return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
		case 5: return Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
		case 6: return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
		case 7: return Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
		case 8: return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
		default: return Cursor.getDefaultCursor();
		}
	}

	public void drawTrackers(Graphics g, final NFingerView fview) {
		if (!isSelected()) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setColor(getColor());
		g2d.setStroke(new BasicStroke(5));

		for (int i = 1; i <= getHandleCount(); i++) {
			Rectangle tmp = getHandleRectangle(i);
			g2d.fillRect(tmp.x, tmp.y, tmp.width, tmp.height);
		}
		g2d.dispose();
	}

	public Rectangle getHandleRectangle(int handleNumber) {
		Point point = getHandle(handleNumber);

		// Builds a 7x7 square centred on the handle: a handle at (10,10) covers 7..13 on both
		// axes.
		return new Rectangle(point.x - 3, point.y - 3, 7, 7);
	}

	public void moveHandleTo(Point point, int handleNumber) {

		// Takes the four edges, replaces only those the handle controls, and rebuilds the
		// rectangle. Example: x=10 and width=20 (right edge 30), with handle 8 dragged to x=40,
		// gives left=40 and width -10, which is left unnormalized.
		int left = getRectangleInner().x;
		int top = getRectangleInner().y;
		int right = getRectangleInner().x + getRectangleInner().width;
		int bottom = getRectangleInner().y + getRectangleInner().height;

		switch (handleNumber) {
		case 1:
			left = point.x;
			top = point.y;
			break;
		case 2:
			top = point.y;
			break;
		case 3:
			right = point.x;
			top = point.y;
			break;
		case 4:
			right = point.x;
			break;
		case 5:
			right = point.x;
			bottom = point.y;
			break;
		case 6:
			bottom = point.y;
			break;
		case 7:
			left = point.x;
			bottom = point.y;
			break;
		case 8:
			left = point.x;
			break;
		// An unknown handle leaves all edges as they were, so the rectangle is rebuilt unchanged.
		default: break;
		}
		setRectangle(left, top, right - left, bottom - top);
	}

	public boolean intersectsWith(final Rectangle rectangle) {
		return getRectangleInner().intersects(rectangle);
	}

	public void move(int deltaX, int deltaY) {
		rectangle.x += deltaX;
		rectangle.y += deltaY;
	}

	public void normalize() {
		// Replaces the field with a new object, so references obtained earlier from
		// getRectangleInner stop tracking this selection.
		rectangle = getNormalizedRectangle(rectangle);
	}

	public static Rectangle getNormalizedRectangle(int x1, int y1, int x2, int y2) {
		int tmp;
		// Swaps coordinates so x1<=x2 and y1<=y2: (30,5,10,15) gives x=10, y=5, width=20,
		// height=10.
		if (x2 < x1) {
			tmp = x2;
			x2 = x1;
			x1 = tmp;
		}
		if (y2 < y1) {
			tmp = y2;
			y2 = y1;
			y1 = tmp;
		}
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
	}

	public static Rectangle getNormalizedRectangle(Rectangle r) {
		return getNormalizedRectangle(r.x, r.y, r.x + r.width, r.y + r.height);
	}

	public static Rectangle getNormalizedRectangle(Point p1, Point p2) {
		return getNormalizedRectangle(p1.x, p1.y, p2.x, p2.y);
	}
}
