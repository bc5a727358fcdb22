package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.RenderContext;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("boxing")
public class ZoomPanel extends JPanel implements ActionListener, MouseListener,
		MouseMotionListener, MouseWheelListener {

	// Current zoom factor
	protected double zoom = 1.0;

	// Current scrolling offset X
	protected double offsetX = 0.0;

	// Current scrolling offset Y
	protected double offsetY = 0.0;

	// Last (cached) cursor positions
	protected int mouseX = 0;
	protected int mouseY = 0;

	// Rendering hints for antialiasing and the like
	public static RenderingHints FAST_HINTS = null;
	public static RenderingHints QUALITY_HINTS = null;

	// The drawn content
	protected RenderContext content = null;

	private boolean popupTriggered = false;

	// Whether the current mouse press was dispatched to an item
	protected boolean pressHandled = false;

	private Point zoomDragPoint = null;
	private Point panDragPoint = null;

	// Previous mouse location while panning with a drag
	protected Point dragPoint = null;

	static protected final Marquee IDLE_MARQUEE;
	static protected final Marquee ZOOM_MARQUEE;
	static protected final Marquee SELECT_MARQUEE;
	static {
		// Idle uses null colours; paintContent never draws it because it checks for IDLE_MARQUEE
		// first.
		IDLE_MARQUEE = new Marquee(null, null, "no marquee");
		ZOOM_MARQUEE = new Marquee(Palette.OVERLAY_DARK, Palette.OVERLAY_MID, "zoom marquee");
		SELECT_MARQUEE = new Marquee(Palette.OVERLAY_LIGHT, Palette.OVERLAY_LIGHT_2, "select marquee");
	}
	// The "marquee" box state as we drag a box rectangle
	protected Marquee marquee = IDLE_MARQUEE;

	// The actual marquee rectangle corresponding to the above
	private Rectangle marqueeRect = new Rectangle();

	// Cached average render time in ms
	private int averageRenderMillis = 0;

	static {
		// We have two categories of hints, high-quality and fast. The fast
		// hints are used when a hover zone is active and rendering has
		// been slow.
		FAST_HINTS = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		QUALITY_HINTS = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		FAST_HINTS.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		QUALITY_HINTS.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		FAST_HINTS.put(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED);
		QUALITY_HINTS.put(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		FAST_HINTS.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		QUALITY_HINTS.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		FAST_HINTS.put(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		QUALITY_HINTS.put(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		QUALITY_HINTS.put(RenderingHints.KEY_DITHERING,
				RenderingHints.VALUE_DITHER_ENABLE);
		QUALITY_HINTS.put(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_NORMALIZE);
		QUALITY_HINTS.put(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	}

	public ZoomPanel() {
		setBackground(Palette.WHITE);
		setOpaque(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		// Accept keystrokes for several commands
		registerKeyboardAction(this, "cancel",
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				WHEN_IN_FOCUSED_WINDOW);
		if (Capabilities.isDebugEnabled()) {
			registerKeyboardAction(this, "debug", KeyStroke.getKeyStroke(
					KeyEvent.VK_F19, 0),
					WHEN_IN_FOCUSED_WINDOW);
		}
	}

	public String toString() {
		return "DVGPanel: " + (content == null ? "empty" : content.toString());
	}

	// Set the current renderable content
	public void setModel(RenderContext model) {
		if (content != null) {
			content.detach();
		}
		setCursor(Cursor.getDefaultCursor());
		content = model;
		if (content != null) {
			content.setView(this);
		} else {
			repaint();
		}
		// We may have just disconnected the model, so...
		DragController.clearHover();
	}

	public void clearModel() {
		DragController.clearDragSession(this);
		if (content != null) {
			content.detach();
		}
		content = null;
		setCursor(Cursor.getDefaultCursor());
		DragController.clearHover();
	}

	public RenderContext getModel() {
		return content;
	}

	// Frame holding this panel; none by default, subclasses supply it
	public AbstractFrame getPanelFrame() {
		return null;
	}

	/*************************************************************************
	 * Standard high-level zoom, pan, and scroll operations
	 *************************************************************************/

	// Returns a soft-coded maximum zoom given the current model
	private double getMaxZoom() {
		double max = 30.0;
		if (content != null) {
			max = content.getMaxScale();
		}
		return max;
	}

	// Set the zoom factor leaving the center where it is
	public void setZoom(double newZoom) {
		if (content == null) {
			return;
		}
		if (newZoom > getMaxZoom()) {
			newZoom = getMaxZoom();
		}
		if (newZoom < 0.1) {
			newZoom = 0.1;
		}
		// Same idea as zoomAroundMouse but pivoting on the panel centre. getWidth() / 2 is integer
		// division, so an odd width loses half a pixel.
		double newOffsetX = offsetX + (getWidth() / 2)
				* ((1 / newZoom) - (1 / zoom));
		double newOffsetY = offsetY + (getHeight() / 2)
				* ((1 / newZoom) - (1 / zoom));
		zoom = newZoom;
		setOffset(newOffsetX, newOffsetY);
		repaint();
	}

	// Zoom the display so point under the mouse cursor stays under the mouse
	// cursor
	public void zoomAroundMouse(double newZoom) {
		if (content == null) {
			return;
		}
		if (newZoom > getMaxZoom()) {
			newZoom = getMaxZoom();
		}
		if (newZoom < .1) {
			newZoom = .1;
		}
		// Keeps the model point under the cursor fixed: screen = (model + offset) * zoom, so
		// offset grows by mouseX/newZoom - mouseX/zoom. At mouseX 200, zoom 1 to 2, offsetX drops
		// by 100.
		offsetX += mouseX / newZoom - mouseX / zoom;
		offsetY += mouseY / newZoom - mouseY / zoom;
		zoom = newZoom;
		repaint();
	}

	// Pan the view to the specified coordinates
	public void setOffset(double offsetX, double offsetY) {
		if (content == null) {
			return;
		}
		// Clamps the offset so at least a 50 pixel strip of the content's bounds stays on screen
		// on each axis; panning further stops at that edge.
		Rectangle2D bounds2D = content.getBounds2().getBounds2D();
		double minX = 50 / zoom;
		double maxX = (getWidth() - 50) / zoom;
		double minY = 50 / zoom;
		double maxY = (getHeight() - 50) / zoom;
		// Left edge of content in screen units past width - 50 means it has scrolled off to the
		// right.
		if (offsetX + bounds2D.getX() > maxX) {
			offsetX = maxX - bounds2D.getX();
		} else if (offsetX + bounds2D.getX() < minX - bounds2D.getWidth()) {
			offsetX = minX - bounds2D.getWidth() - bounds2D.getX();
		}
		if (offsetY + bounds2D.getY() > maxY) {
			offsetY = maxY - bounds2D.getY();
		} else if (offsetY + bounds2D.getY() < minY - bounds2D.getHeight()) {
			offsetY = minY - bounds2D.getHeight() - bounds2D.getY();
		}
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		repaint();
	}

	// Centers the screen on a logical point
	public void centerOn(double x, double y) {
		// Solves (x + offsetX) * zoom = width / 2 for offsetX. Unlike setOffset, no clamping is
		// applied.
		offsetX = getWidth() / (2 * zoom) - x;
		offsetY = getHeight() / (2 * zoom) - y;
		repaint();
	}

	public void fitToTarget(Interactor interactor) {
		if (content != null) {
			content.fitToTarget(interactor);
		}
	}

	// Sets the zoom level to fit the passed shape exactly inside the canvas
	public void fitShape(Shape shape) {
		if (shape == null) {
			return;
		}
		Rectangle2D bounds = shape.getBounds2D();
		// A zero-width or zero-height shape gives an infinite ratio here; min picks the other
		// axis, and the cap of 2 bounds the result.
		double xzoom = getWidth() / bounds.getWidth();
		double yzoom = getHeight() / bounds.getHeight();
		zoom = Math.min(xzoom, yzoom);
		// Shrink by 2% so the shape does not touch the panel edges.
		zoom *= .98;
		if (zoom > 2) {
			zoom = 2;
		}
		// Center the drawable
		double xgap = getWidth() - zoom * bounds.getWidth();
		double ygap = getHeight() - zoom * bounds.getHeight();
		offsetX = xgap / 2 / zoom - bounds.getX();
		offsetY = ygap / 2 / zoom - bounds.getY();
		repaint();
	}

	// Set the zoom level to fit the model exactly inside the canvas
	public void zoomToFit() {
		zoomToFitLimited(2.0);
	}

	public void zoomToFitLimited(double maxZoom) {
		if (content == null) {
			return;
		}
		// Same fit as fitShape, but the zoom cap is the caller's maxZoom instead of the fixed 2.
		Rectangle2D bounds = content.getBounds2().getBounds2D();
		double xzoom = getWidth() / bounds.getWidth();
		double yzoom = getHeight() / bounds.getHeight();
		zoom = Math.min(xzoom, yzoom);
		zoom *= .98;
		if (zoom > maxZoom) {
			zoom = maxZoom;
		}
		// Center the drawable
		double xgap = getWidth() - zoom * bounds.getWidth();
		double ygap = getHeight() - zoom * bounds.getHeight();
		offsetX = xgap / 2 / zoom - bounds.getX();
		offsetY = ygap / 2 / zoom - bounds.getY();
		repaint();
	}

	// If the content has scrolled beyond the viewport, fix it...
	public void keepContentVisible() {
		if (content == null) {
			return;
		}
		Rectangle2D bounds = content.getBounds2().getBounds2D();
		// Only refits when the content is entirely outside the view; partial visibility is left
		// alone.
		if (bounds.intersects(getVisibleArea()) == false) {
			zoomToFit();
		}
	}

	// Returns a logical area corresponding to current physical screen area
	private Rectangle2D getVisibleArea() {
		return new Rectangle2D.Double(-offsetX, -offsetY,
				(getWidth() / zoom), (getHeight() / zoom));
	}

	// Save and restore the viewer state
	ViewState saveViewState() {
		return new ViewState(this);
	}

	/**
	 * Applies the saved values directly, skipping the range limits and clamping of setZoom and
	 * setOffset, and does not repaint.
	 */
	void restoreViewState(ViewState s) {
		zoom = s.zoom;
		offsetX = s.offsetX;
		offsetY = s.offsetY;
		RenderContext model = getModel();
		if (model != null && s.panelState != null) {
			model.restoreState(s.panelState);
		}
	}

	/*************************************************************************
	 * Logical/model <-> physical/screen coordinate conversion
	 *************************************************************************/

	// Convert screen x into logical x coordinate
	public double toModelX(int screenX) {
		// Inverse of the render transform scale(zoom) then translate(offset): model = screen /
		// zoom - offset.
		return (screenX / zoom - offsetX);
	}

	// Convert screen y into logical y coordinate
	public double toModelY(int screenY) {
		return (screenY / zoom - offsetY);
	}

	// Converts useful MouseEvent (x,y) into new point
	public Point2D toModelPoint(MouseEvent e) {
		return new Point2D.Double(toModelX(e.getX()), toModelY(e.getY()));
	}

	// Converts the passed logical Area into a screen Rectangle
	public Rectangle toScreenRect(Area area) {
		Rectangle r = new Rectangle();
		Rectangle2D bounds = area.getBounds2D();
		// Round to the nearest pixel
		r.x = (int) Math.round(((bounds.getX() + offsetX) * zoom));
		r.y = (int) Math.round(((bounds.getY() + offsetY) * zoom));
		r.width = (int) Math.round(zoom * bounds.getWidth());
		r.height = (int) Math.round(zoom * bounds.getHeight());
		return r;
	}

	/*************************************************************************
	 * Mouse event dispatching
	 *************************************************************************/

	// Return the drawing item intersecting the passed MouseEvent
	private DObject findItemAt(MouseEvent event) {
		return content.findTarget(toModelX(event.getX()), toModelY(event.getY()));
	}

	public void mouseEntered(MouseEvent event) {
		mouseMoved(event);
	}

	public void mouseExited(MouseEvent event) {
		reportCursor(Double.NaN, Double.NaN);// Blank the cursor loc
		DragController.clearHover();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent event) {
		requestFocus();
		// A press is ignored entirely when another panel owns the drag session.
		if (!DragController.setDragSession(this)) {
			return;
		}
		pressHandled = false;
		if (content == null) {
			return; // No content to interact with
		}
		if (marquee != IDLE_MARQUEE) {
			// If we press the mouse in the middle of a marquee
			// operation, just treat it as a release event
			finishMarquee(event);
		} else {
			DObject item = findItemAt(event);
			if (item != null) {
				// We're dispatching to an item and letting it handle the event
				if (event.isPopupTrigger()) {
					if (isPopupAllowed()) {
						popupTriggered = true;
						// Delegate popup handling back to the item
						item.click(toModelPoint(event), event, content
								.getZoomFor(item));
					}
				} else {
					item.press(toModelPoint(event), event, content
							.getZoomFor(item));
					pressHandled = true;
				}
				// No item under the cursor; maybe we'll do some dragging
			} else if (event.isPopupTrigger() && isPopupAllowed()) {
				// Popup on the background
				content.showPopupMenu(toModelPoint(event), event);
			} else if (Palette.isLeftButton(event)
					&& (content.isSelectable()) && !event.isShiftDown()) {
				beginMarquee(event, SELECT_MARQUEE);
			} else if (Palette.isLeftButton(event) && event.isShiftDown()) {
				beginMarquee(event, ZOOM_MARQUEE);
			} else {
				content.onDragStart(toModelX(event.getX()), toModelY(event
						.getY()), event);
			}
		}
	}

	public void mouseReleased(MouseEvent event) {
		// Cleared before the null-content check so a pan drag never resumes from a stale point.
		dragPoint = null;
		if (content == null) {
			popupTriggered = false;
			return; // No content to interact with
		}
		// Finish marquee operations (if we proceed any farther down,
		// we'll dispatch to the item underneath)
		if (marquee != IDLE_MARQUEE) {
			finishMarquee(event);
			popupTriggered = false;
			return;
		}
		DObject item = findItemAt(event);
		if (item != null) {
			// If this item wants to handle a popup, then do it:
			if (event.isPopupTrigger() && isPopupAllowed()) {
				if (isPopupAllowed()) {
					item.click(toModelPoint(event), event, content
							.getZoomFor(item));
				}
			} else if (!popupTriggered && pressHandled) {
				// Otherwise, if we didn't initiate this with a popup, the
				// item that got the press gets the release too.
				item.drag(toModelPoint(event), event, content
						.getZoomFor(item));
				pressHandled = false;
			}
		} else if (event.isPopupTrigger() && isPopupAllowed()) {
			// If this is a plain-old popup event, handle it here
			content.showPopupMenu(toModelPoint(event), event);
		} else {
			// If all else fails, pass it to the canvas
			content.onDragEnd(toModelX(event.getX()),
					toModelY(event.getY()), event);
		}
		// Reset on every path so the next press starts without a stale popup flag.
		popupTriggered = false;
	}

	// Decide whether this panel may show a popup
	public boolean isPopupAllowed() {
		// If the canvas says a popup is allowed anywhere, it's easy.
		if (content != null && content.allowsPopup()) {
			return true;
		}
		// Otherwise only when this panel's frame is the front frame
		return WindowManager.get().getFrontFrame() == getPanelFrame();
	}

	public void mouseMoved(MouseEvent event) {
		mouseX = event.getX();
		mouseY = event.getY();
		// Physical/viewing coords (px) => model coords
		double mx = toModelX(mouseX);
		double my = toModelY(mouseY);
		reportCursor(mx, my);
		if (content == null) {
			return;
		}
		if (marquee != IDLE_MARQUEE) {
			updateMarquee(event.getX(), event.getY());
		} else {
			// Hover events supported in the content
			DragController.hover(content, event, mx, my);
			// Moving with alt and shift held zooms
			if (event.getModifiersEx() == (InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)) {
				if (zoomDragPoint != null) {// user has started dragging
					double dx = event.getX() - zoomDragPoint.getX();
					// Example: zoom 1, dx +10 gives setZoom(1.1); moving left zooms out.
					setZoom(zoom + zoom * 0.01 * dx);
				}
				zoomDragPoint = event.getPoint();
			} else {
				zoomDragPoint = null;
			}
			// Moving with alt held pans
			if (event.getModifiersEx() == InputEvent.ALT_DOWN_MASK) {
				if (panDragPoint != null) {
					double dx = (event.getX() - panDragPoint.getX()) / zoom;
					double dy = (event.getY() - panDragPoint.getY()) / zoom;
					setOffset(offsetX + dx, offsetY + dy);
				}
				panDragPoint = event.getPoint();
			} else {
				panDragPoint = null;
			}
		}
	}
	
	// Set the cursor position in the UI; content-specific
	protected void reportCursor(double x, double y) {
		if (content != null) {
			content.onMove(x, y);
		}
	}

	public void mouseDragged(MouseEvent event) {
		if (content == null) {
			return;
		}
		// While the content drags, the reported cursor keeps following the mouse; otherwise drags
		// do not update it.
		if (content.isDraggable()) {
			reportCursor(toModelX(event.getX()), toModelY(event.getY()));
		}
		if (marquee != IDLE_MARQUEE) {
			updateMarquee(event.getX(), event.getY());
		} else if (event.getModifiersEx() == InputEvent.ALT_DOWN_MASK) {
			if (dragPoint != null) {
				double dx = (event.getX() - dragPoint.getX()) / zoom;
				double dy = (event.getY() - dragPoint.getY()) / zoom;
				setOffset(offsetX + dx, offsetY + dy);
			}
			dragPoint = event.getPoint();
		} else {
			dragPoint = null;
		}
	}

	/*************************************************************************
	 * Mouse Scrollwheel support
	 *************************************************************************/

	public void mouseWheelMoved(MouseWheelEvent e) {
		if (Toolbox.prefs.getBoolean("scrollwheel-pan", false)) {
			if (Palette.isMenuModifierDown(e)) {
				zoomOnWheel(e);
			} else if (e.isShiftDown()) {
				panOnWheelX(e);
			} else {
				panOnWheelY(e);
			}
		} else {
			// Default is to treat wheel clicks as zoom events, regardless
			// of modifiers
			zoomOnWheel(e);
		}
	}

	private void zoomOnWheel(MouseWheelEvent e) {
		int zoomPercentPerClick = Toolbox.prefs.getInt("scrollwheel-zoom-gain",
				3);
		// Default gain 3 gives 0.03 per wheel click: one click down multiplies zoom by 1.03, one
		// up by 0.97.
		double multiplier = zoomPercentPerClick / 100.0;
		if (Toolbox.prefs.getBoolean("scrollwheel-zoom-at-point", false)) {
			zoomAroundMouse(zoom * (1 + multiplier * e.getWheelRotation()));
		} else {
			setZoom(zoom * (1 + multiplier * e.getWheelRotation()));
		}
	}

	private void panOnWheelY(MouseWheelEvent e) {
		// 10 pixels per click, divided by zoom so the screen distance stays constant. The sign is
		// negated, so a positive rotation lowers the offset.
		double dy = 10 * (e.getWheelRotation()) / zoom;
		setOffset(offsetX, offsetY - dy);
	}

	private void panOnWheelX(MouseWheelEvent e) {
		double dx = 10 * (e.getWheelRotation()) / zoom;
		setOffset(offsetX - dx, offsetY);
	}

	/*************************************************************************
	 * Marquee-select ops
	 *************************************************************************/

	// Start a marquee at the event point with a crosshair cursor
	public void beginMarquee(MouseEvent event, Marquee newMarquee) {
		marquee = newMarquee;
		marqueeRect.setLocation(event.getPoint());
		marqueeRect.width = 0;
		marqueeRect.height = 0;
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	// Abort any marquee & switch back to the default cursor
	private void cancelMarquee() {
		if (marquee != IDLE_MARQUEE) {
			marquee = IDLE_MARQUEE;
			setCursor(Cursor.getDefaultCursor());
			repaint();
		}
	}

	// Task-specific code for finishing off a marquee operation at the
	// end of a mouse drag
	private void finishMarquee(MouseEvent event) {
		if (marquee == IDLE_MARQUEE) {
			return;
		}
		// The rectangle keeps the press point as origin with a signed size until normalized here.
		marqueeRect.width = event.getX() - marqueeRect.x;
		marqueeRect.height = event.getY() - marqueeRect.y;
		marqueeRect = getNormalizedMarquee();
		// Handle the individual kinds of marquees
		if (marquee == SELECT_MARQUEE) {
			Rectangle2D.Double area = new Rectangle2D.Double(
					toModelX(marqueeRect.x), toModelY(marqueeRect.y),
					(marqueeRect.width / zoom), (marqueeRect.height / zoom));
			content.selectInRect(event, area);
			setCursor(Cursor.getDefaultCursor());
			marquee = IDLE_MARQUEE;
			repaint();
		} else if (marquee == ZOOM_MARQUEE) {
			// Avoid divide-by-zero when you just click the mouse. Note complete
			// abort here, with no cleanup...
			if (marqueeRect.width == 0 || marqueeRect.height == 0) {
				return;
			}
			// Find zoom and offset needed to scroll marquee rect for max. size
			// fill of viewport
			double sx = marqueeRect.x / zoom;
			double sy = marqueeRect.y / zoom;
			double xzoom = getWidth() / (double) marqueeRect.width;
			double yzoom = getHeight() / (double) marqueeRect.height;
			double delta = Math.min(xzoom, yzoom);
			// Caps the combined zoom at the content's maximum. Example: zoom 10, delta 5, max 30
			// gives delta 3.
			if (delta * zoom > getMaxZoom()) {
				delta = getMaxZoom() / zoom;
			}
			// Center the drawable
			double xgap = getWidth() - delta * marqueeRect.width;
			double ygap = getHeight() - delta * marqueeRect.height;
			zoom *= delta;
			// Divides by the new zoom, so the gap is converted after the zoom change, centring the
			// marquee area in the view.
			offsetX += xgap / 2 / zoom - sx;
			offsetY += ygap / 2 / zoom - sy;
			// Wrap up and repaint
			setCursor(Cursor.getDefaultCursor());
			marquee = IDLE_MARQUEE;
			repaint();
		}
	}

	// Return a normalized (positive width/height) rect for any mouse drag motion
	private Rectangle getNormalizedMarquee() {
		Rectangle r = new Rectangle(marqueeRect);
		if (marqueeRect.width < 0) {
			r.x = marqueeRect.x + marqueeRect.width;
			r.width = -marqueeRect.width;
		}
		if (marqueeRect.height < 0) {
			r.y = marqueeRect.y + marqueeRect.height;
			r.height = -marqueeRect.height;
		}
		return r;
	}

	public void updateMarquee(int x, int y) {
		Rectangle old = getNormalizedMarquee();
		marqueeRect.width = x - marqueeRect.x;
		marqueeRect.height = y - marqueeRect.y;
		Rectangle q = getNormalizedMarquee();
		// Repaints the union of the old and new rectangles grown by a pixel, so the outline from
		// the previous frame is also erased.
		q.add(old);
		q.grow(1, 1);
		repaint(q);
	}

	/*************************************************************************
	 * Keypress events -- general & application-specific
	 *************************************************************************/

	// Keyboard-accelerators (e.g. keypress-driven commands) call this method
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("zoom-in")) {
			setZoom(zoom * 1.3333333);
		} else if (command.equals("zoom-out")) {
			setZoom(zoom / 1.3333333);
		} else if (command.equals("zoom-fast-in")) {
			setZoom(zoom * 2);
		} else if (command.equals("zoom-fast-out")) {
			setZoom(zoom / 2);
		} else if (command.equals("zoom-slow-in")) {
			setZoom(zoom * 1.1);
		} else if (command.equals("zoom-slow-out")) {
			setZoom(zoom / 1.1);
		} else if (command.equals("zoom-in-cursor")) {
			zoomAroundMouse(zoom * 1.3333333);
		} else if (command.equals("zoom-fast-in-cursor")) {
			zoomAroundMouse(zoom * 2);
		} else if (command.equals("zoom-slow-in-cursor")) {
			zoomAroundMouse(zoom * 1.1);
		} else if (command.equals("zoom-out-cursor")) {
			zoomAroundMouse(zoom / 1.3333333);
		} else if (command.equals("zoom-fast-out-cursor")) {
			zoomAroundMouse(zoom / 2);
		} else if (command.equals("zoom-slow-out-cursor")) {
			zoomAroundMouse(zoom / 1.1);
		} else if (command.equals("pan-N")) {
			panBy(0, -.25);
		} else if (command.equals("pan-NE")) {
			panBy(.25, -.25);
		} else if (command.equals("pan-E")) {
			panBy(.25, 0);
		} else if (command.equals("pan-SE")) {
			panBy(.25, .25);
		} else if (command.equals("pan-S")) {
			panBy(0, .25);
		} else if (command.equals("pan-SW")) {
			panBy(-.25, .25);
		} else if (command.equals("pan-W")) {
			panBy(-.25, 0);
		} else if (command.equals("pan-NW")) {
			panBy(-.25, -.25);
		} else if (command.equals("pan-fast-N")) {
			panBy(0, -.5);
		} else if (command.equals("pan-fast-NE")) {
			panBy(.5, -.5);
		} else if (command.equals("pan-fast-E")) {
			panBy(.5, 0);
		} else if (command.equals("pan-fast-SE")) {
			panBy(.5, .5);
		} else if (command.equals("pan-fast-S")) {
			panBy(0, .5);
		} else if (command.equals("pan-fast-SW")) {
			panBy(-.5, .5);
		} else if (command.equals("pan-fast-W")) {
			panBy(-.5, 0);
		} else if (command.equals("pan-fast-NW")) {
			panBy(-.5, -.5);
		} else if (command.equals("pan-slow-N")) {
			panBy(0, -.1);
		} else if (command.equals("pan-slow-NE")) {
			panBy(.1, -.1);
		} else if (command.equals("pan-slow-E")) {
			panBy(.1, 0);
		} else if (command.equals("pan-slow-SE")) {
			panBy(.1, .1);
		} else if (command.equals("pan-slow-S")) {
			panBy(0, .1);
		} else if (command.equals("pan-slow-SW")) {
			panBy(-.1, .1);
		} else if (command.equals("pan-slow-W")) {
			panBy(-.1, 0);
		} else if (command.equals("pan-slow-NW")) {
			panBy(-.1, -.1);
		} else if (command.equals("go-home")) {
			zoomToFit();
		} else if (command.equals("page-up")) {
			// Content that is a KnotActionListener takes over the page keys; otherwise they pan or
			// fit.
			if (content instanceof KnotActionListener) {
				((KnotActionListener) content).onPageUp();
			} else {
				panBy(0, .25);
			}
		} else if (command.equals("page-down")) {
			if (content instanceof KnotActionListener) {
				((KnotActionListener) content).onPageDown();
			} else {
				panBy(0, -.25);
			}
		} else if (command.equals("page-home")) {
			if (content instanceof KnotActionListener) {
				((KnotActionListener) content).onPageHome();
			} else {
				zoomToFit();
			}
		} else if (command.equals("page-end")) {
			if (content instanceof KnotActionListener) {
				((KnotActionListener) content).onPageEnd();
			}
		} else if (command.equals("cancel")) {
			cancelMarquee();
		} else if (command.equals("paste")) {
			if (content != null) {
				content.paste();
			}
		} else if (command.equals("deleteKey")) {
			if (content != null) {
				content.deleteSelection();
			}
		} else if (command.equals("debug")) {
			Toolbox.printDebugKeyEvent();
		} else {
			// Any command string not listed here is an error and throws.
			throw new RuntimeException(
					"unhandled Action command in DVGPanel: " + command);
		}
	}

	// Pan the view by the given fractions of the panel width and height
	private void panBy(double dx, double dy) {
		// dx and dy are fractions of the panel size: 0.25 on a 400 pixel panel at zoom 2 moves the
		// offset 50 model units.
		double x = getWidth() * (dx) / zoom;
		double y = getHeight() * (dy) / zoom;
		setOffset(offsetX + x, offsetY + y);
	}

	/*************************************************************************
	 * Miscellaneous rendering methods
	 *************************************************************************/

	// Repaint the screen area covering the given model-space rectangle
	public void repaintRegion(double x, double y, double width, double height) {
		// Rounds the origin down and the size up toward the larger area, though a fractional
		// origin can still leave the far edge a pixel short.
		repaint(
				(int) Math.floor(((x + offsetX) * zoom)),
				(int) Math.floor(((y + offsetY) * zoom)),
				(int) Math.ceil((width * zoom)), (int) Math.ceil((height * zoom)));
	}

	public void paintComponent(Graphics g) {
		paintContent(g, false);
	}
	
	// The content render requires that we supply the RenderingHints

	public void paintContent(Graphics g, boolean scaleDPI) {
		super.paintComponent(g);
		// The scale and translate apply only to this copy; the marquee and overlay below draw on g
		// in screen pixels.
		Graphics2D g2 = (Graphics2D) g.create(); // So as not to trash proper
		// Graphics2d with scale ops
		long start = System.currentTimeMillis();
		// Fast hints apply only while a hover zone is active and the running average exceeds 100
		// ms.
		boolean selectFast = DragController.hasHoverZone() && averageRenderMillis > 100;
		if (selectFast) {
			g2.setRenderingHints(FAST_HINTS);
		} else {
			g2.setRenderingHints(QUALITY_HINTS);
		}
		// Apply the current scale factor and scrolling offset
		g2.scale(zoom, zoom);
		g2.translate(offsetX, offsetY);
		try {
			// The line-art
			if (content != null) {
				content.paint(g2, selectFast);
			}
		} catch (Exception e) {
			Toolbox.logException(e);
		}
		g2.dispose();
		// The marquee thing
		if(!scaleDPI) {
			if (marquee != IDLE_MARQUEE) {
				Rectangle r = getNormalizedMarquee();
				Graphics2D g1 = (Graphics2D) g;
				g1.setPaint(marquee.outlineColor);
			    g1.draw(r);
			    g1.setPaint(marquee.fillColor);
			    g1.fill(r);
			}
		}
		// A special case: we're in the middle of some drag op and we
		// want to draw an overlay
		if (DragController.getDragArea() != null && DragController.getDragArea() == content) {
			paintOverlay((Graphics2D) g);
		}
		// Only quality renders update the average, so a fast frame cannot pull it below the
		// threshold and cause flip-flopping. Each update halves the old value: 0 then 200 ms gives
		// 100.
		if (!selectFast) {
			long stop = System.currentTimeMillis();
			averageRenderMillis = (int) ((averageRenderMillis + (stop - start)) / 2);
		}
	}

	// Child classes for interactive DVGViews will override this method to
	// add stuff to the drawing-during-drags overlay
	protected void paintOverlay(Graphics2D g2) {
		// Nothing in the super
	}
}
