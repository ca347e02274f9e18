/*
 * Keeps a rectangle selection and three sets of selected indices as state shared by the mouse
 * listener, selectFeatures and the painting code. Every read of features goes through getMinutiae,
 * getCores or getDeltas, which convert the subclass's native lists into fresh value objects, so
 * indices rather than object references tie a selection to the template. A press snapshots those
 * lists, each drag rebuilds features from the snapshot plus the offset since the press, and a
 * release drops the snapshot; resizing the rectangle recomputes the index sets instead. The image
 * and template setters resize the view through NView.dataChanged.
 */
package com.pelnenor.swing;

import com.pelnenor.biometrics.NFCore;
import com.pelnenor.biometrics.NFDelta;
import com.pelnenor.biometrics.NFMinutia;
import com.pelnenor.biometrics.NFMinutiaNeighbor;
import com.pelnenor.biometrics.NFRecord;
import com.pelnenor.images.NImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Swing finger view: an image with a fingerprint template's minutiae, cores and deltas drawn over
 * it. Feature coordinates are in RESOLUTION (500 ppi) units and are drawn at the template's
 * resolution. A mouse drag outside the selection draws a new RectangleSelection, whose handles
 * resize it; the features inside it are selected, drawn in the selected feature colour with the
 * selected minutiae's neighbours, and dragging inside the selection moves them, each written back
 * through setMinutia, setCore or setDelta at its index. Subclasses supply the template's native
 * features and convert them to the nested point types.
 */
public abstract class NFingerView extends NView {

	private static final long serialVersionUID = 1L;

	public static final String TEMPLATE_CHANGED_PROPERTY = "template";
	public static final String IMAGE_CHANGED_PROPERTY = "image";
	public static final String SHOW_MINUTIAE_CHANGED_PROPERTY = "showMinutiae";
	public static final String SHOW_SINGULAR_POINTS_CHANGED_PROPERTY = "showSingularPoints";
	public static final String MINUTIA_COLOR_CHANGED_PROPERTY = "minutiaColor";
	public static final String SINGULAR_POINT_COLOR_CHANGED_PROPERTY = "singularPointColor";
	public static final String SELECTED_FEATURE_COLOR_CHANGED_PROPERTY = "selectedFeatureColor";

	/**
	 * Feature coordinates are stored at this density and scaled by the template resolution over
	 * it, so at 250 ppi a feature at x 400 is drawn at 200.
	 */
	protected static final int RESOLUTION = 500;

	protected static final int MINUTIA_DRAW_RADIUS = 7;
	/**
	 * 7 * 2 + 1 gives a 15 px minutia direction stroke; cores and deltas use twice that, 30 px.
	 */
	protected static final int MINUTIA_DRAW_LINE_LENGTH = MINUTIA_DRAW_RADIUS * 2 + 1;
	protected static final int CORE_DRAW_LINE_LENGTH = MINUTIA_DRAW_LINE_LENGTH * 2;
	protected static final int DELTA_DRAW_LINE_LENGTH = MINUTIA_DRAW_LINE_LENGTH * 2;
	protected static final Color DEFAULT_MINUTIA_COLOR = Color.RED;
	protected static final Color DEFAULT_SINGULAR_POINT_COLOR = Color.RED;
	protected static final Color DEFAULT_SELECTED_FEATURE_COLOR = Color.BLUE;

	private NImage image;
	/**
	 * The AWT conversion is made once in setImage so paintComponent does not convert on every
	 * paint; image is kept for its size.
	 */
	private BufferedImage shownImage;
	private boolean showMinutiae = true;
	private boolean showSingularPoints = true;
	private Color minutiaColor = DEFAULT_MINUTIA_COLOR;
	private Color singularPointColor = DEFAULT_SINGULAR_POINT_COLOR;
	private Color selectedFeatureColor = DEFAULT_SELECTED_FEATURE_COLOR;

	/**
	 * Null means no selection, and then selectFeatures leaves all three index sets empty.
	 */
	private RectangleSelection selection;
	/**
	 * Indices into the lists built by getMinutiae, getCores and getDeltas; the TreeSet makes
	 * moveSelectedFeatures visit them in ascending order.
	 */
	private final Set<Integer> selectedMinutiae = new TreeSet<Integer>();
	private final Set<Integer> selectedCores = new TreeSet<Integer>();
	private final Set<Integer> selectedDeltas = new TreeSet<Integer>();

	/**
	 * A value copy of a native core; the view reads its fields directly and builds a new Core for
	 * each move instead of changing one.
	 */
	protected static final class Core {
		private int x;
		private int y;
		private double angle;
		private int rawAngle;

		public Core(int x, int y, double angle, int rawAngle) {
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.rawAngle = rawAngle;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public double getAngle() {
			return angle;
		}

		public int getRawAngle() {
			return rawAngle;
		}
	}

	protected static final class Delta {
		private int x;
		private int y;
		private double angle1;
		private double angle2;
		private double angle3;
		private int rawAngle1;
		private int rawAngle2;
		private int rawAngle3;

		public Delta(int x, int y, double angle1, double angle2, double angle3, int rawAngle1, int rawAngle2, int rawAngle3) {
			this.x = x;
			this.y = y;
			this.angle1 = angle1;
			this.angle2 = angle2;
			this.angle3 = angle3;
			this.rawAngle1 = rawAngle1;
			this.rawAngle2 = rawAngle2;
			this.rawAngle3 = rawAngle3;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public double getAngle1() {
			return angle1;
		}

		public double getAngle2() {
			return angle2;
		}

		public double getAngle3() {
			return angle3;
		}

		public int getRawAngle1() {
			return rawAngle1;
		}

		public int getRawAngle2() {
			return rawAngle2;
		}

		public int getRawAngle3() {
			return rawAngle3;
		}
	}

	/**
	 * bifurcation only changes how drawMinutia strokes the direction, and a move copies it
	 * unchanged.
	 */
	protected static final class Minutia {
		private int x;
		private int y;
		private double angle;
		private int rawAngle;
		private boolean bifurcation;

		public Minutia(int x, int y, double angle, int rawAngle, boolean bifurcation) {
			this.x = x;
			this.y = y;
			this.angle = angle;
			this.rawAngle = rawAngle;
			this.bifurcation = bifurcation;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public double getAngle() {
			return angle;
		}

		public int getRawAngle() {
			return rawAngle;
		}
	}

	protected static final class MinutiaNeighbor {
		private int index;
		private int ridgeCount;

		public MinutiaNeighbor(int index, int ridgeCount) {
			// A count outside 0..255 throws here, which surfaces in drawFeatures when a selected
			// minutia's neighbours are converted; the index itself is not checked.
			if (ridgeCount < 0 || ridgeCount > 255) {
				throw new IllegalArgumentException("ridgeCount must be in range [0..255].");
			}
			this.index = index;
			this.ridgeCount = ridgeCount;
		}
	}

	/**
	 * Selects, resizes the selection by its handles and moves the selected features.
	 */
	private final class SelectionMouseListener extends MouseAdapter {
		/**
		 * -1 means the press hit no handle; 0 moves the whole selection, any other value is passed
		 * to moveHandleTo.
		 */
		private int handle = -1;
		/**
		 * pressed is the drag origin for feature offsets, while last is the previous event point
		 * for moving the rectangle step by step.
		 */
		private Point pressed;
		private Point last;
		/**
		 * Null unless the press hit handle 0 with a template set, which is how mouseDragged
		 * decides whether features move.
		 */
		private List<Minutia> pressedMinutiae;
		private List<Core> pressedCores;
		private List<Delta> pressedDeltas;

		@Override
		public void mousePressed(MouseEvent e) {
			pressed = e.getPoint();
			last = pressed;
			handle = selection != null ? selection.hitTest(pressed) : -1;
			if (handle == -1) {
				selection = new RectangleSelection(pressed.x, pressed.y, 0, 0);
				selection.setSelected(true);
				// A new selection is drawn from its top-left corner by the bottom-right handle.
				handle = 5;
				// selectFeatures clears the index sets first, so the previous selection's features
				// are dropped as soon as a new rectangle starts.
				selectFeatures();
			} else if (handle == 0 && getTemplate() != null) {
				// Snapshots are taken once per press because each drag adds the total offset since
				// the press; rereading the moved features would add it again.
				pressedMinutiae = getMinutiae();
				pressedCores = getCores();
				pressedDeltas = getDeltas();
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			// Drag events with no press recorded, such as after a release, are ignored.
			if (selection == null || pressed == null) {
				return;
			}
			Point point = e.getPoint();
			if (handle == 0) {
				selection.move(point.x - last.x, point.y - last.y);
				// Without snapshots only the rectangle moves and the template is left unchanged.
				if (pressedMinutiae != null) {
					moveSelectedFeatures(point.x - pressed.x, point.y - pressed.y);
				}
			} else {
				selection.moveHandleTo(point, handle);
				// Reselecting on every handle drag keeps the selected sets in step with the
				// rectangle as it is resized.
				selectFeatures();
			}
			last = point;
			repaint();
		}

		/**
		 * Places each selected feature at its place when the drag began, moved by dx and dy view
		 * pixels, and writes it back at its index.
		 */
		private void moveSelectedFeatures(int dx, int dy) {
			// View pixels are turned back into 500 ppi units, the inverse of toViewX: at 250 ppi a
			// 10 px drag gives round(10 * 500 / 250) = 20. The float cast avoids integer division.
			int ux = Math.round((float) dx * RESOLUTION / getNativeHorzResolution());
			int uy = Math.round((float) dy * RESOLUTION / getNativeVertResolution());
			for (int i : selectedMinutiae) {
				Minutia m = pressedMinutiae.get(i);
				setMinutia(i, new Minutia(m.x + ux, m.y + uy, m.angle, m.rawAngle, m.bifurcation));
			}
			for (int i : selectedCores) {
				Core c = pressedCores.get(i);
				setCore(i, new Core(c.x + ux, c.y + uy, c.angle, c.rawAngle));
			}
			for (int i : selectedDeltas) {
				Delta d = pressedDeltas.get(i);
				setDelta(i, new Delta(d.x + ux, d.y + uy, d.angle1, d.angle2, d.angle3, d.rawAngle1, d.rawAngle2, d.rawAngle3));
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (selection == null || pressed == null) {
				return;
			}
			selection.normalize();
			// A click without a drag leaves an empty selection, which clears it.
			if (selection.getRectangleInner().isEmpty()) {
				selection = null;
				selectFeatures();
			}
			// Clearing pressed and the snapshots ends the drag, so a stray drag event afterwards
			// cannot move features.
			pressed = null;
			pressedMinutiae = null;
			pressedCores = null;
			pressedDeltas = null;
			repaint();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// setCursor(null) makes the component inherit its parent's cursor when there is no
			// selection.
			setCursor(selection != null ? selection.getHandleCursor(selection.hitTest(e.getPoint())) : null);
		}
	}

	public NFingerView() {
		setDoubleBuffered(true);
		SelectionMouseListener listener = new SelectionMouseListener();
		addMouseListener(listener);
		addMouseMotionListener(listener);
		// No size has been given yet, so the view starts with NView's 0 by 0 preferred size.
		dataChanged();
	}

	// ===========================================================
	// Template and image
	// ===========================================================

	public abstract NFRecord getTemplate();

	/**
	 * Called by a subclass once it holds a new template: the selection is dropped and the view
	 * takes the size of the image, or of the template when there is no image.
	 */
	protected void setTemplate(NFRecord template) {
		selection = null;
		selectedMinutiae.clear();
		selectedCores.clear();
		selectedDeltas.clear();
		// With a null old value the property change is fired even when the same template is passed
		// again.
		firePropertyChange(TEMPLATE_CHANGED_PROPERTY, null, template);
		updateSize();
	}

	public NImage getImage() {
		return image;
	}

	public void setImage(NImage image) {
		NImage oldValue = this.image;
		this.image = image;
		// A null image clears both fields, and updateSize then falls back to the template size.
		shownImage = image != null ? image.toImage() : null;
		firePropertyChange(IMAGE_CHANGED_PROPERTY, oldValue, image);
		updateSize();
	}

	/**
	 * The image size wins over the template size; with neither, dataChanged() keeps the size given
	 * last.
	 */
	private void updateSize() {
		if (image != null) {
			dataChanged(image.getWidth(), image.getHeight());
		} else if (getTemplate() != null) {
			dataChanged(getNativeWidth(), getNativeHeight());
		} else {
			dataChanged();
		}
	}

	// ===========================================================
	// Features in view coordinates
	// ===========================================================

	private int toViewX(int x) {
		// Integer arithmetic truncates: at 333 ppi x 7 becomes 7 * 333 / 500 = 2331 / 500 = 4.
		return x * getNativeHorzResolution() / RESOLUTION;
	}

	private int toViewY(int y) {
		return y * getNativeVertResolution() / RESOLUTION;
	}

	/**
	 * Each call reads the native list again and converts every item, so the result is a snapshot
	 * that does not follow later edits.
	 */
	private List<Minutia> getMinutiae() {
		List<Minutia> result = new ArrayList<Minutia>();
		for (NFMinutia m : getNativeMinutiae()) {
			result.add(convertToMinutia(m));
		}
		return result;
	}

	private List<Core> getCores() {
		List<Core> result = new ArrayList<Core>();
		for (NFCore c : getNativeCores()) {
			result.add(convertToCore(c));
		}
		return result;
	}

	private List<Delta> getDeltas() {
		List<Delta> result = new ArrayList<Delta>();
		for (NFDelta d : getNativeDeltas()) {
			result.add(convertToDelta(d));
		}
		return result;
	}

	/**
	 * Selects the features whose drawn places lie inside the selection.
	 */
	private void selectFeatures() {
		selectedMinutiae.clear();
		selectedCores.clear();
		selectedDeltas.clear();
		if (selection == null || getTemplate() == null) {
			return;
		}
		// The containment test is in view pixels, so each feature position is scaled with toViewX
		// and toViewY before it is tested.
		Rectangle r = RectangleSelection.getNormalizedRectangle(selection.getRectangleInner());
		List<Minutia> minutiae = getMinutiae();
		for (int i = 0; i < minutiae.size(); i++) {
			if (r.contains(toViewX(minutiae.get(i).x), toViewY(minutiae.get(i).y))) {
				selectedMinutiae.add(i);
			}
		}
		List<Core> cores = getCores();
		for (int i = 0; i < cores.size(); i++) {
			if (r.contains(toViewX(cores.get(i).x), toViewY(cores.get(i).y))) {
				selectedCores.add(i);
			}
		}
		List<Delta> deltas = getDeltas();
		for (int i = 0; i < deltas.size(); i++) {
			if (r.contains(toViewX(deltas.get(i).x), toViewY(deltas.get(i).y))) {
				selectedDeltas.add(i);
			}
		}
	}

	// ===========================================================
	// Painting
	// ===========================================================

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		prepareGraphics(g2d);
		super.paint(g2d);
		g2d.dispose();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		// The image is painted first, then the features, then the selection on top of both.
		if (shownImage != null) {
			g2d.drawImage(shownImage, 0, 0, this);
		}
		if (getTemplate() != null) {
			drawFeatures(g2d);
		}
		if (selection != null) {
			selection.draw(g2d, this);
			selection.drawTrackers(g2d, this);
		}
		g2d.dispose();
	}

	private void drawFeatures(Graphics2D g) {
		if (showSingularPoints) {
			List<Core> cores = getCores();
			for (int i = 0; i < cores.size(); i++) {
				g.setColor(selectedCores.contains(i) ? selectedFeatureColor : singularPointColor);
				drawCore(g, cores.get(i));
			}
			List<Delta> deltas = getDeltas();
			for (int i = 0; i < deltas.size(); i++) {
				g.setColor(selectedDeltas.contains(i) ? selectedFeatureColor : singularPointColor);
				drawDelta(g, deltas.get(i));
			}
		}
		if (showMinutiae) {
			List<Minutia> minutiae = getMinutiae();
			// neighbors.get(i) relies on the neighbour list holding one array per minutia, in the
			// same order as the minutiae.
			List<NFMinutiaNeighbor[]> neighbors = getNativeMinutiaeNeighbours();
			for (int i = 0; i < minutiae.size(); i++) {
				if (selectedMinutiae.contains(i)) {
					g.setColor(selectedFeatureColor);
					// Only selected minutiae get neighbour lines, drawn before the minutia so its
					// outline lies over them; the selected colour stays set for drawMinutia.
					drawNeighbors(g, minutiae, minutiae.get(i), convertMinutiaNeighbors(neighbors.get(i)));
				} else {
					g.setColor(minutiaColor);
				}
				drawMinutia(g, minutiae.get(i));
			}
		}
	}

	/**
	 * Draws a line from the minutia to each of its neighbours; an index of -1 is no neighbour.
	 */
	private void drawNeighbors(Graphics2D g, List<Minutia> minutiae, Minutia min, MinutiaNeighbor[] neighbors) {
		g.setStroke(new BasicStroke(1));
		for (MinutiaNeighbor nb : neighbors) {
			// Any index outside 0..size-1 is skipped, not only -1, so a bad index draws nothing
			// instead of throwing.
			if (nb.index >= 0 && nb.index < minutiae.size()) {
				Minutia other = minutiae.get(nb.index);
				g.drawLine(toViewX(min.x), toViewY(min.y), toViewX(other.x), toViewY(other.y));
			}
		}
	}

	private void drawMinutia(Graphics2D g, Minutia min) {
		float l = MINUTIA_DRAW_LINE_LENGTH;
		float r = MINUTIA_DRAW_RADIUS;
		int x = toViewX(min.x);
		int y = toViewY(min.y);
		Path2D p = new Path2D.Float();
		// A circle of radius 7 around the point, with a 15 px stroke from the centre that reaches
		// 8 px past the circle.
		p.append(new Ellipse2D.Float(x - r, y - r, r * 2, r * 2), false);
		if (min.bifurcation) {
			// Two strokes, PI / 12 to either side of the angle.
			p.moveTo(x, y);
			// Angles are in radians, and AWT y grows downward, so a larger angle turns clockwise
			// on screen.
			p.lineTo(x + l * Math.cos(min.angle - Math.PI / 12.0), y + l * Math.sin(min.angle - Math.PI / 12.0));
			p.moveTo(x, y);
			p.lineTo(x + l * Math.cos(min.angle + Math.PI / 12.0), y + l * Math.sin(min.angle + Math.PI / 12.0));
		} else {
			p.moveTo(x, y);
			p.lineTo(x + l * Math.cos(min.angle), y + l * Math.sin(min.angle));
		}
		// The stroke is set on every call because drawNeighbors leaves a 1 px stroke on the shared
		// Graphics2D.
		g.setStroke(new BasicStroke(2));
		g.draw(p);
	}

	private void drawDelta(Graphics2D g, Delta delta) {
		// A triangle with its apex 15 px above the point and a 26 px wide base 7 px below it.
		int s1 = Math.round(DELTA_DRAW_LINE_LENGTH / 2.0f);
		// s1 = round(30 / 2) = 15, z = round(15 * sqrt(3) / 2) = 13 and r = 15 / 2 = 7 in integer
		// division.
		int z = (int) Math.round(s1 * Math.sqrt(3) / 2.0);
		int r = s1 / 2;
		int x = toViewX(delta.x);
		int y = toViewY(delta.y);
		Path2D p = new Path2D.Float();
		p.moveTo(x, y - s1);
		p.lineTo(x - z, y + r);
		p.lineTo(x + z, y + r);
		p.closePath();
		// The three direction strokes are appended to the same path, so they share the triangle's
		// colour and 4 px stroke.
		drawDeltaAngle(p, x, y, delta.rawAngle1, delta.angle1);
		drawDeltaAngle(p, x, y, delta.rawAngle2, delta.angle2);
		drawDeltaAngle(p, x, y, delta.rawAngle3, delta.angle3);
		g.setStroke(new BasicStroke(4));
		g.draw(p);
	}

	private void drawDeltaAngle(Path2D p, int x, int y, int rawAngle, double angle) {
		// A raw angle of -1 or a NaN angle is an undetermined direction.
		if (rawAngle != -1 && !Double.isNaN(angle)) {
			p.moveTo(x, y);
			p.lineTo(x + DELTA_DRAW_LINE_LENGTH * Math.cos(angle), y + DELTA_DRAW_LINE_LENGTH * Math.sin(angle));
		}
	}

	private void drawCore(Graphics2D g, Core core) {
		// A square of CORE_DRAW_LINE_LENGTH centred on the point.
		int s1 = CORE_DRAW_LINE_LENGTH;
		int x = toViewX(core.x);
		int y = toViewY(core.y);
		Path2D p = new Path2D.Float();
		// s1 / 2 is 15, so the square spans 15 px on each side of the point.
		p.append(new Rectangle(x - s1 / 2, y - s1 / 2, s1, s1), false);
		// The same undetermined-direction rule as drawDeltaAngle: the square is drawn with no
		// direction stroke.
		if (core.rawAngle != -1 && !Double.isNaN(core.angle)) {
			p.moveTo(x, y);
			p.lineTo(x + CORE_DRAW_LINE_LENGTH * Math.cos(core.angle), y + CORE_DRAW_LINE_LENGTH * Math.sin(core.angle));
		}
		g.setStroke(new BasicStroke(4));
		g.draw(p);
	}

	// ===========================================================
	// Shown features and their colours
	// ===========================================================

	public boolean isShowMinutiae() {
		return showMinutiae;
	}

	public void setShowMinutiae(boolean showMinutiae) {
		boolean oldValue = this.showMinutiae;
		this.showMinutiae = showMinutiae;
		firePropertyChange(SHOW_MINUTIAE_CHANGED_PROPERTY, oldValue, showMinutiae);
		// Display setters only repaint, since showing or colouring features does not change the
		// view size.
		repaint();
	}

	public boolean isShowSingularPoints() {
		return showSingularPoints;
	}

	public void setShowSingularPoints(boolean showSingularPoints) {
		boolean oldValue = this.showSingularPoints;
		this.showSingularPoints = showSingularPoints;
		firePropertyChange(SHOW_SINGULAR_POINTS_CHANGED_PROPERTY, oldValue, showSingularPoints);
		repaint();
	}

	public Color getMinutiaColor() {
		return minutiaColor;
	}

	public void setMinutiaColor(Color minutiaColor) {
		Color oldValue = this.minutiaColor;
		this.minutiaColor = minutiaColor;
		firePropertyChange(MINUTIA_COLOR_CHANGED_PROPERTY, oldValue, minutiaColor);
		repaint();
	}

	public Color getSingularPointColor() {
		return singularPointColor;
	}

	public void setSingularPointColor(Color singularPointColor) {
		Color oldValue = this.singularPointColor;
		this.singularPointColor = singularPointColor;
		firePropertyChange(SINGULAR_POINT_COLOR_CHANGED_PROPERTY, oldValue, singularPointColor);
		repaint();
	}

	public Color getSelectedFeatureColor() {
		return selectedFeatureColor;
	}

	public void setSelectedFeatureColor(Color selectedFeatureColor) {
		Color oldValue = this.selectedFeatureColor;
		this.selectedFeatureColor = selectedFeatureColor;
		firePropertyChange(SELECTED_FEATURE_COLOR_CHANGED_PROPERTY, oldValue, selectedFeatureColor);
		repaint();
	}

	// ===========================================================
	// Protected abstract methods
	// ===========================================================

	protected abstract short getNativeWidth();

	protected abstract short getNativeHeight();

	/**
	 * Used both to scale drawing in toViewX and to scale drag offsets back in
	 * moveSelectedFeatures, so the two stay inverse of each other.
	 */
	protected abstract short getNativeHorzResolution();

	protected abstract short getNativeVertResolution();

	protected abstract List<NFMinutia> getNativeMinutiae();

	protected abstract List<NFCore> getNativeCores();

	protected abstract List<NFDelta> getNativeDeltas();

	/**
	 * Must return one array per minutia, in minutia order, because drawFeatures indexes it by
	 * minutia index.
	 */
	protected abstract List<NFMinutiaNeighbor[]> getNativeMinutiaeNeighbours();

	protected abstract Core convertToCore(NFCore from);

	protected abstract Delta convertToDelta(NFDelta from);

	protected abstract Minutia convertToMinutia(NFMinutia from);

	protected abstract MinutiaNeighbor convertMinutiaeNeighbor(NFMinutiaNeighbor from);

	protected abstract MinutiaNeighbor[] convertMinutiaNeighbors(NFMinutiaNeighbor[] from);

	/**
	 * Called during a drag with indices from the selected sets; the value passed is already offset
	 * from the press snapshot.
	 */
	protected abstract void setCore(int index, Core core);

	protected abstract void setDelta(int index, Delta delta);

	protected abstract void setMinutia(int index, Minutia minutia);

}
