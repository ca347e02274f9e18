package com.pelnenor.swing;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Base of the Swing views: the view takes the size of the data it shows.
 */
public abstract class NView extends JComponent {

	private static final long serialVersionUID = 1L;

	private int dataWidth;
	private int dataHeight;

	/**
	 * Sizes the view to the size last given and repaints it.
	 */
	protected void dataChanged() {
		setPreferredSize(new Dimension(dataWidth, dataHeight));
		revalidate();
		repaint();
	}

	/**
	 * Keeps the new data size, sizes the view to it and repaints it.
	 */
	protected void dataChanged(int width, int height) {
		dataWidth = width;
		dataHeight = height;
		dataChanged();
	}

	/**
	 * Turns on antialiasing for shapes and text.
	 */
	protected void prepareGraphics(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

}
