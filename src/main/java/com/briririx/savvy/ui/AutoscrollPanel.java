/*
 * Provides a zoomable view that starts drags of its content, accepts drops, scrolls itself when a
 * drag rests near its border, and prints the content one page at a time. Drag and drop events are
 * converted from panel pixels to model coordinates with toModelX and toModelY, then handed to
 * DragController with the current content. Keyboard shortcuts are bound as action commands that
 * reach either this panel's actionPerformed or the managing frame. Printing temporarily replaces
 * zoom, offsets, page index and double buffering, and restores them afterwards. Autoscroll and
 * page-turn timing live in static fields shared by all instances.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A zoomable panel that acts as a drag source and drop target, autoscrolls
 * while a drag nears its edges, and prints its content page by page.
 */
public class AutoscrollPanel extends ZoomPanel implements Autoscroll,
          DragGestureListener, DragSourceListener,
              DropTargetListener, Pageable, Printable {

    private static DObject sharedRenderer = null;

    /**
     * The AbstractFrame that manages the AutoscrollPanel.
     */
    private AbstractFrame controller = null;
    
    /**
     * Ten pixels on each side. autoscrollBy uses the same 10-pixel bands to pick a pan direction,
     * and paintOverlay shades strips of that width. One static instance is returned to all
     * callers.
     */
    private static final Insets autoscrollInsets = new Insets(10,10,10,10);

    /**
     * Corner icons painted by paintOverlay when the content is a KnotActionListener. An icon stays
     * null if its load in the static block below did not complete.
     */
    private static Image pageUpIcon = null;
    private static Image pageDownIcon = null;
    private static Image pageHomeIcon = null;
    private static Image pageEndIcon = null;

    static {
        // now load the autoscroll icons
        try {
            // The icons are loaded once per class. If one load throws, the loads after it are
            // skipped and those icons stay null. The exception goes to Toolbox.reportException, so
            // class initialization does not fail.
            pageUpIcon = Toolbox.loadImage("page-up.gif");
            pageDownIcon = Toolbox.loadImage("page-down.gif");
            pageHomeIcon = Toolbox.loadImage("page-home.gif");
            pageEndIcon = Toolbox.loadImage("page-end.gif");
        } catch (Exception e) {
            Toolbox.reportException(e);
        }

    }
    
    /**
     * Time in milliseconds of the last page-up or page-down fired from an autoscroll corner.
     * Because the field is static, the one-second throttle is shared by all panels.
     */
    private static long lastScrollTime = 0;
    
    /**
     * Time in milliseconds of the last autoscroll pan. It is shared by all panels and limits
     * panning to one step per 350 ms.
     */
    private static long lastAutoscrollTime = 0;
             
	/**
	 * Constructs a new <code>AutoscrollPanel</code>.
	 *
	 * @param controller the AbstractFrame that manages this panel
	 */
    public AutoscrollPanel(AbstractFrame controller) {
        super();

        // The frame is stored before any key binding below, so getPanelFrame, reportCursor and
        // actionPerformed can see it. It may be null; then the frame-level shortcuts are not
        // registered.
        this.controller = controller;

        // The recognizer attaches itself to this panel and calls dragGestureRecognized when a drag
        // gesture begins; link, move and copy are the source actions it allows. The DropTarget
        // likewise installs itself on the component and routes drop-side events to this panel's
        // DropTargetListener methods, so neither object needs to be kept.
        DragSource dragSource = DragSource.getDefaultDragSource();
        @SuppressWarnings("unused")
        DragGestureRecognizer dgr =
            dragSource.createDefaultDragGestureRecognizer(this,  // applies to
                DnDConstants.ACTION_LINK | DnDConstants.ACTION_MOVE |
                    DnDConstants.ACTION_COPY, // drag allowed
                this);  // dragGestureListener
        
        // Create the DropTarget and register it with this component.
        @SuppressWarnings("unused")
        DropTarget dropTarget = new DropTarget(this,
                                         DnDConstants.ACTION_NONE, this);

        // Under WHEN_FOCUSED, these zoom, pan, page and delete keys fire only while this panel has
        // keyboard focus. They deliver their commands to this panel's actionPerformed.
        bindZoomKeys((JComponent) this, this, 
            JComponent.WHEN_FOCUSED);

        if (controller != null) {
            // These bindings send their commands straight to the frame, not through this panel's
            // actionPerformed, so the glass-pane check there does not apply to them. Each modifier
            // combination is a different KeyStroke from the plain arrows bound in bindZoomKeys.
            // Registering an identical KeyStroke again would replace the earlier binding.
            registerKeyboardAction(controller, "back",
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 
                    AbstractFrame.shortcutMask), 
                    JComponent.WHEN_FOCUSED);
        
            registerKeyboardAction(controller, "forward",
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                    AbstractFrame.shortcutMask), JComponent.WHEN_FOCUSED);
            
            registerKeyboardAction(controller, "up",
                KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                    AbstractFrame.shortcutMask), JComponent.WHEN_FOCUSED);
            
            // Alt plus Ctrl with an arrow sends the nudge commands. The Ctrl plus Shift set below
            // sends their snap variants.
            registerKeyboardAction(controller, "nudge-left",
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                    InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK),
                JComponent.WHEN_FOCUSED);
            
            registerKeyboardAction(controller, "nudge-right",
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                    InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK),
                JComponent.WHEN_FOCUSED);
            
            registerKeyboardAction(controller, "nudge-up",
                KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                    InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK),
                JComponent.WHEN_FOCUSED);
            
            registerKeyboardAction(controller, "nudge-down",
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                    InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK),
                JComponent.WHEN_FOCUSED);
            
            registerKeyboardAction(controller, "nudge-left-snap",
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
                JComponent.WHEN_FOCUSED);
            
            registerKeyboardAction(controller, "nudge-right-snap",
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
                JComponent.WHEN_FOCUSED);
            
            registerKeyboardAction(controller, "nudge-up-snap",
                KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
                JComponent.WHEN_FOCUSED);
            
            registerKeyboardAction(controller, "nudge-down-snap",
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                    InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
                JComponent.WHEN_FOCUSED);
        }
    } // constructor

    /**
     * Returns the frame passed to the constructor, which may be null.
     */
    @Override
    public AbstractFrame getPanelFrame() {
        return controller;
    } // getPanelFrame

    /**
     * Builds a new menu on every call. Each item sends its action command to this panel, using the
     * same command strings as the keyboard bindings in bindZoomKeys, so a menu item and its key
     * reach the same handling in actionPerformed. Labels come from Toolbox.getString.
     */
    public JMenu getViewMenu() {
        JMenu viewMenu = new JMenu(Toolbox.getString("VIEW"));
        JMenuItem item;
        
        item = new JMenuItem(Toolbox.getString("HOME_VIEW"));
        item.setActionCommand("go-home");
        item.addActionListener(this);
        viewMenu.add(item);
        
        viewMenu.addSeparator();
        
        item = new JMenuItem(Toolbox.getString("ZOOM_IN"));
        item.setActionCommand("zoom-in");
        item.addActionListener(this);
        viewMenu.add(item);
        
        item = new JMenuItem(Toolbox.getString("ZOOM_OUT"));
        item.setActionCommand("zoom-out");
        item.addActionListener(this);
        viewMenu.add(item);
        
        viewMenu.addSeparator();
        
        item = new JMenuItem(Toolbox.getString("PAN_LEFT"));
        item.setActionCommand("pan-W");
        item.addActionListener(this);
        viewMenu.add(item);
        
        item = new JMenuItem(Toolbox.getString("PAN_RIGHT"));
        item.setActionCommand("pan-E");
        item.addActionListener(this);
        viewMenu.add(item);
        
        item = new JMenuItem(Toolbox.getString("PAN_UP"));
        item.setActionCommand("pan-N");
        item.addActionListener(this);
        viewMenu.add(item);
        
        item = new JMenuItem(Toolbox.getString("PAN_DOWN"));
        item.setActionCommand("pan-S");
        item.addActionListener(this);
        viewMenu.add(item);
        
        return viewMenu;
    } // getViewMenu
                
   /**
    * Overridden to also report the cursor position to the AbstractFrame.
    *
    * @param x the cursor's x-coordinate
    * @param y the cursor's y-coordinate
    */
    @Override
    protected void reportCursor(double x, double y) {
        // The superclass handling runs first. The frame's status display is updated only when a
        // frame exists.
        super.reportCursor(x, y);
        if (controller != null) {
            controller.updateStatus(x, y);
        }
    } // reportCursor
		
// Drag-and-drop support follows -------------------------------------------

    /**
     * Starts a drag of the content when no marquee or drag is in progress.
     * The drag origin is translated to model coordinates.
     *
     * @param ev the DragGestureEvent for this drag operation
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent ev) {
        // A drag starts only when no marquee is active and dragPoint is null. This keeps a gesture
        // already claimed by a marquee or by dragPoint from turning into drag and drop.
        if (marquee == IDLE_MARQUEE && dragPoint == null) {
            // Null makes the panel use its parent's cursor again, which clears any cursor set for
            // the gesture.
            setCursor(null);
            if (content != null) {
                Point p = ev.getDragOrigin();
                // The origin is converted from panel pixels to model coordinates before
                // DragController sees it. pressHandled is cleared only when DragController reports
                // that the drag started.
                if (DragController.startDrag(
                    toModelX(p.x), toModelY(p.y), ev, content))
                    pressHandled = false;
            }
        }
    } // dragGestureRecognized
                
	/**
	 * Handled like dragOver.
	 */
    @Override
    public void dragEnter(DragSourceDragEvent ev) {
        // Source-side enter and over events get the same handling.
        dragOver(ev);
    } // dragEnter
                
    @Override
    public void dragExit(DragSourceEvent ev) {
        // The exit event carries no location, so only the event and the current content are passed
        // on.
        DragController.onDragSourceEvent(ev, content);
    } // dragExit

    @Override
    public void dragOver(DragSourceDragEvent ev) {
        DragController.onDragSourceDrag(ev);
    } // dragOver
                
    @Override
    public void dragDropEnd(DragSourceDropEvent ev) {
        // Java calls this once the drag operation ends, whether it was dropped or cancelled.
        // DragController finishes the drag from the drop event.
        DragController.endDrag(ev);
    } // dragDropEnd
                
    @Override
    public void dropActionChanged(DragSourceDragEvent ev) {
    } // dropActionChanged
                
	/**
	 * Brings the managing frame to the front and reports the drag position
	 * in model coordinates.
	 */
    @Override
    public void dragEnter(DropTargetDragEvent ev) {
        // The frame is raised first, so the window under the drag comes in front of others before
        // positions are reported.
        if (controller != null) {
            controller.toFront();
        }
        Point p = ev.getLocation();
        // The final argument is false here and true in dragOver; that flag is the only difference
        // between the two calls.
        DragController.updateDragOver(
            toModelX(p.x), toModelY(p.y), ev, content, false);
    } // dragEnter
                
    @Override
    public void dragOver(DropTargetDragEvent ev) {
        // Each move over the panel reports the current point in model coordinates.
        Point p = ev.getLocation();
        DragController.updateDragOver(
            toModelX(p.x), toModelY(p.y), ev, content, true);
    } // dragOver
                
    @Override
    public void dragExit(DropTargetEvent ev) {
        // No location is available on exit, so only the event and the content are passed.
        DragController.dragExit(ev, content);
    } // dragExit
                
    @Override
    public void dropActionChanged(DropTargetDragEvent ev) {
        // No point is converted here. DragController.dragOver gets only the event and the current
        // content when the user changes the drop action.
        DragController.dragOver(ev, content);
    } // dropActionChanged
                
	/**
	 * Processes a drop event in the view. The drop point is converted to model
	 * coordinates before it is passed on.
	 */
    @Override
    public void drop(DropTargetDropEvent ev) {
        Point p = ev.getLocation();
        // Besides the model-space drop point and the content, the panel itself is passed to
        // DragController.
        DragController.dropAt(
            toModelX(p.x), toModelY(p.y), ev, content, this);
    } // drop

	/**
	 * Allows the view pane to scroll itself when dragging nears the perimeter.
	 * The corners act as page buttons when the content supports them;
	 * elsewhere the view pans by one quarter of the panel size.
	 */
    @Override
    public void autoscroll(Point pt){
        // Nothing happens when DragController.setWorkspace returns false. For KnotActionListener
        // content, the 20-pixel corners act as page controls. Top-right pages down and top-left
        // pages up, each at most once per second. Bottom-left and bottom-right call onPageHome and
        // onPageEnd on every autoscroll call with no throttle. Any other point, or any other kind
        // of content, pans the view.
        if (DragController.setWorkspace(this)) {
            if (content instanceof KnotActionListener) {
                // The drag system calls autoscroll while the pointer is inside the 10-pixel
                // insets. A point with x at least width minus 20 and y at most 20 is therefore in
                // the top-right corner zone; on an 800-pixel-wide panel that zone starts at x =
                // 780.
                if (pt.x >= getWidth() - 20 && pt.y <= 20) {
                    if (System.currentTimeMillis() > 
                        (lastScrollTime + 1000)) {
                        ((KnotActionListener) content).onPageDown();
                        // The timestamp is taken after the page change, so the next page turn
                        // waits a full second from when this one finished.
                        lastScrollTime = System.currentTimeMillis();
                    } 
                } else if (pt.x <= 20 && pt.y <= 20) {
                    if (System.currentTimeMillis() > 
                        (lastScrollTime + 1000)) {
                        ((KnotActionListener) content).onPageUp();
                        lastScrollTime = System.currentTimeMillis();
                    } 
                } else if (pt.x <= 20 && pt.y >= getHeight() - 20) {
                    ((KnotActionListener) content).onPageHome();
                } else if (pt.x >= getWidth() - 20 && pt.y >= getHeight() - 20) {
                    ((KnotActionListener) content).onPageEnd();
                } else {
                    // Along an edge but outside the corners, the view pans instead of paging.
                    autoscrollBy(pt);
                }
            } else {
                // Content without page controls pans even from the corners.
                autoscrollBy(pt);
            }
        }
    } // autoscroll
    
    /**
     * Pans by a quarter of the panel's size toward the edge the point is near, at most once every
     * 350 ms. Each axis is checked separately, so a point within 10 pixels of both a side and the
     * top or bottom pans diagonally. The pixel step is divided by zoom to match the offset's
     * units. For example, at width 800 and zoom 2, a point at x = 5 adds 0.25 × 800 / 2 = 100 to
     * offsetX.
     */
    private void autoscrollBy(Point pt) {
        if (System.currentTimeMillis() > 
                (lastAutoscrollTime + 350)) {
            // When the point lies in no 10-pixel band, both deltas stay zero. The offset is then
            // set to its current value and the timer still restarts.
            double deltaX = 0,
                   deltaY = 0;
            if (pt.x <= 10){
                // The left edge gives a positive x delta and the right edge a negative one. The
                // top and bottom edges below follow the same sign rule on the y axis.
                deltaX = (0.25 * getWidth() / zoom);    //pan left
            } else if (pt.x >= getWidth() - 10){
                deltaX = -(0.25 * getWidth() /zoom);    //pan right
            }
            if (pt.y <= 10){
                deltaY = ((0.25 * getHeight() / zoom));    //pan up
            } else if (pt.y >= getHeight() - 10){
                deltaY = (-(0.25 * getHeight()) / zoom);    //pan down
            }
            setOffset(offsetX + deltaX, offsetY + deltaY);
            // The time is recorded after each pan attempt, so holding a drag near an edge pans at
            // most about three times a second.
            lastAutoscrollTime = System.currentTimeMillis();
        }
    } // autoscrollBy

	/**
	 * Returns the insets of the border region in which autoscrolling occurs.
	 */
    @Override
    public Insets getAutoscrollInsets(){
        // The drag system calls autoscroll while the pointer is inside this border. The same
        // static Insets object is returned each time.
        return autoscrollInsets;                   
    } // getAutoscrollInsets

    @Override
    protected void paintOverlay(Graphics2D g){
        // With page-capable content, the 10-pixel shading stops 20 pixels short of each corner.
        // This leaves 20-by-20 corner squares for the page icons, matching the corner zones tested
        // in autoscroll. Other content gets full-length strips along all four edges.
        if (content instanceof KnotActionListener) {
            g.setPaint(Palette.SHADE_A);
            g.fill(new Rectangle(0, 20, 10, getHeight() - 40));
            g.fill(new Rectangle(getWidth() - 10, 20, 10, getHeight() - 40));
            g.fill(new Rectangle(20, 0, getWidth() - 40, 10));
            g.fill(new Rectangle(20, getHeight() - 10, getWidth() - 40, 10));
            // The translations accumulate: the first icon is drawn at the top-left, then the
            // origin shifts to the top-right, then down to the bottom-right, then back left to the
            // bottom-left. For a 400 by 300 panel the four origins are (0,0), (380,0), (380,280)
            // and (0,280).
            AffineTransform transform = new AffineTransform();      
            g.drawImage(pageDownIcon, transform, null);
            transform.translate(getWidth() - 20, 0);
            g.drawImage(pageUpIcon, transform, null);
            transform.translate(0, getHeight() - 20);
            g.drawImage(pageEndIcon, transform, null);
            transform.translate(-getWidth() + 20, 0);
            g.drawImage(pageHomeIcon, transform, null);
        } else {
            g.setPaint(Palette.SHADE_A);
            g.fill(new Rectangle(0, 0, 10, getHeight()));
            g.fill(new Rectangle(getWidth() - 10, 0, 10, getHeight()));
            g.fill(new Rectangle(0, 0, getWidth(), 10));
            g.fill(new Rectangle(0, getHeight() - 10, getWidth(), 10));
        }
    } // paintOverlay
	
// Action processor ------------------------------------------------------

   /**
    * While the frame's glass pane is visible, only "cancel" is handled,
    * which hides the glass pane; otherwise the action goes to ZoomPanel.
    *
    * @param e the action event to process
    */
    @Override
    public void actionPerformed(ActionEvent e) {
        // While the frame shows its glass pane, all commands except cancel are ignored, so keys
        // and menu items routed here do nothing until it is hidden. With a null frame, the check
        // is skipped and all commands go to ZoomPanel.
        if (controller != null && controller.isGlassPaneVisible()) {
            if (e.getActionCommand().equals("cancel")) {
                controller.hideGlassPane();
                // Focus returns to the panel so its WHEN_FOCUSED key bindings work again once the
                // glass pane is gone.
                requestFocus();
            }
        } else {
            super.actionPerformed(e);
        }
    } // actionPerformed

    @Override
    public int getNumberOfPages() {
        // A one-element array is handed to ResultTask, and whatever it leaves in slot 0 is
        // returned. The count stays 1 when there is no content.
        final int[] pageCount = { 1 };
        if (content == null) {
            // no content
        } else if (SwingUtilities.isEventDispatchThread()) {
            // On the event thread the content is asked directly. SwingUtilities.invokeAndWait
            // throws an Error when called from the event dispatch thread, so it is avoided here.
            pageCount[0] = content.getPageCount();
        } else try {
            // Off the event thread, this call blocks until ResultTask has run on the event thread.
            SwingUtilities.invokeAndWait(new ResultTask(this, pageCount));
        } catch (Exception ex) {
            // If the wait is interrupted or the task fails, the failure is reported. The value in
            // the slot is then returned, which is 1 unless the task changed it.
            Toolbox.reportException(ex);
        }
        return pageCount[0];
    } // getNumberOfPages

    @Override
    public PageFormat getPageFormat(int pageIndex) {
    	// The format comes from Toolbox for any page index; pageIndex is not used.
    	return Toolbox.getPageFormat();
    } // getPageFormat

    @Override
    public Printable getPrintable(int pageIndex) {
        // The panel prints every page itself, and print receives the page index.
        return this;
    } // getPrintable

    @Override
    public int print(Graphics graphics,
                         PageFormat pageFormat,
                         int pageIndex) {
        // Returning NO_SUCH_PAGE for missing content, or for an index at or past the page count,
        // tells the printing system there are no more pages.
        if (content == null) {
            return NO_SUCH_PAGE;
        } else if (pageIndex >= content.getPageCount()) {
            return NO_SUCH_PAGE;
        }
        // Zoom, offsets, page index and double buffering are saved before they are changed and put
        // back in the finally block, so the on-screen view is restored even if painting throws.
        // The printing system may call print more than once for the same page, and each call
        // starts from the same on-screen state.
        ViewState savedView = saveViewState();
        // The page index is saved separately from the view state because setPageIndex below
        // changes it for the page being printed.
        int savePage = content.getPageIndex();
        boolean dblBuff = isDoubleBuffered();
        try {
            content.setPageIndex(pageIndex);
            // With double buffering off, painting goes straight to the printer graphics instead of
            // through an off-screen buffer.
            setDoubleBuffered(false);
            // fit the page's bounds into the imageable area, centered
            Rectangle2D bounds = content.getBounds2().getBounds2D();
            // The user scale defaults to 0.98 and is clamped to the range 0.5 through 1.1. A
            // stored 0.3 prints at half the fitted size, and a stored 1.5 prints at 1.1 times it.
            double printScale = Toolbox.prefs.getDouble("print-scale", 0.98d);
            if (printScale < 0.5d) {
                printScale = 0.5d;
            } else if (printScale > 1.1d) {
                printScale = 1.1d;
            }
            // Zoom is the scale that fits the whole page into the imageable area, times the user
            // scale. For example, an imageable area of 468 by 648 and bounds of 200 by 100 give
            // ratios of 2.34 and 6.48. The smaller, 2.34, times 0.98 gives a zoom of about 2.293.
            zoom = printScale * Math.min(
                pageFormat.getImageableWidth() / bounds.getWidth(),
                pageFormat.getImageableHeight() / bounds.getHeight());
            // cx and cy are the leftover space split in half so the page is centered. Continuing
            // the example, (468 − 2.293 × 200) / 2 ≈ 4.68 horizontally and (648 − 2.293 × 100) / 2
            // ≈ 209.3 vertically.
            double cx = (pageFormat.getImageableWidth() - 
                        (zoom * bounds.getWidth())) / 2.0d;
            double cy = (pageFormat.getImageableHeight() - 
                        (zoom * bounds.getHeight())) / 2.0d;
            // Dividing by zoom and subtracting the bounds origin turns those pixel margins into
            // offsets that put the page's corner at the margin when the content is drawn at this
            // zoom.
            cx = (cx / zoom) - bounds.getX();
            cy = (cy / zoom) - bounds.getY();
            // Zoom and the offsets are written directly; the saved view state puts them back after
            // painting.
            offsetX = cx;
            offsetY = cy;
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHints(QUALITY_HINTS);
            // The translation moves the origin to the corner of the imageable area, so the
            // centering margins are measured from there rather than from the paper edge.
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            paintContent(g2, true);
        } finally {
            restoreViewState(savedView);
            content.setPageIndex(savePage);
            setDoubleBuffered(dblBuff);
        }
        // PAGE_EXISTS is returned only after the finally block has restored the view.
        return PAGE_EXISTS;
    } // print


    /**
     * Registers the shared keyboard map on any component, sending each command string to the given
     * listener under the given input condition. Several keys often map to one command; ALT gives
     * the fast variant and SHIFT the slow one. Keep each KeyStroke unique for one component and
     * condition, because a later registration of the same KeyStroke replaces the earlier one.
     */
    public static void bindZoomKeys(JComponent component,
                                    ActionListener controller,
                                    int whenInFocused) {
        // zoom out
        component.registerKeyboardAction(controller, "zoom-out", 
            KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), whenInFocused);

        // Minus on the main keyboard does the same as the keypad subtract key.
        component.registerKeyboardAction(controller, "zoom-out", 
            KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), whenInFocused);

        // fast & slow zooms
        component.registerKeyboardAction(controller, "zoom-fast-out", 
            KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "zoom-fast-out", 
            KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "zoom-slow-out", 
            KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "zoom-slow-out", 
            KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);

        // zoom in
        component.registerKeyboardAction(controller, "zoom-in", 
            KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), whenInFocused);

        // Equals is accepted as well as keypad add, so zoom-in works without Shift. Shift with
        // Equals is bound to the slow zoom below.
        component.registerKeyboardAction(controller, "zoom-in", 
            KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, 0), whenInFocused);

        // fast & slow zooms
        component.registerKeyboardAction(controller, "zoom-fast-in", 
            KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "zoom-fast-in", 
            KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "zoom-slow-in", 
            KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "zoom-slow-in", 
            KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);

        // zoom in at the cursor
        component.registerKeyboardAction(controller, "zoom-in-cursor", 
            KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), whenInFocused);
        // C and F1 both zoom in at the cursor. X alone zooms out at the cursor, with no second
        // key.
        component.registerKeyboardAction(controller, "zoom-in-cursor", 
            KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), whenInFocused);
        component.registerKeyboardAction(controller, "zoom-fast-in-cursor", 
            KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "zoom-fast-in-cursor", 
            KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_DOWN_MASK),
                whenInFocused);
        component.registerKeyboardAction(controller, "zoom-slow-in-cursor", 
            KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "zoom-slow-in-cursor", 
            KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_DOWN_MASK),
                whenInFocused);

        // zoom out at the cursor
       component.registerKeyboardAction(controller, "zoom-out-cursor", 
            KeyStroke.getKeyStroke(KeyEvent.VK_X, 0), whenInFocused);
       component.registerKeyboardAction(controller, "zoom-fast-out-cursor", 
            KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
       component.registerKeyboardAction(controller, "zoom-slow-out-cursor", 
            KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);

       // pan south
        component.registerKeyboardAction(controller, "pan-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), whenInFocused);
            
        // Each straight pan direction accepts the arrow key, its keypad arrow, a numeric keypad
        // digit and two letter keys. Command names are paired with keys exactly as registered
        // here; for example, the up arrow sends pan-S.
        component.registerKeyboardAction(controller, "pan-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0), whenInFocused);
        
        component.registerKeyboardAction(controller, "pan-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), whenInFocused);

        // pan south-west
        component.registerKeyboardAction(controller, "pan-SW",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), whenInFocused);
        // Diagonal pans use only a keypad digit and one letter key.
        component.registerKeyboardAction(controller, "pan-SW",
            KeyStroke.getKeyStroke(KeyEvent.VK_U, 0), whenInFocused);

        // pan west
        component.registerKeyboardAction(controller, "pan-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), whenInFocused);

        component.registerKeyboardAction(controller, "pan-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), 
                whenInFocused);

        component.registerKeyboardAction(controller, "pan-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_J, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), whenInFocused);

        // pan north-west
        component.registerKeyboardAction(controller, "pan-NW",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-NW",
            KeyStroke.getKeyStroke(KeyEvent.VK_M, 0), whenInFocused);

        // pan north
        component.registerKeyboardAction(controller, "pan-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), whenInFocused);
            
        component.registerKeyboardAction(controller, "pan-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0), whenInFocused);
            
        component.registerKeyboardAction(controller, "pan-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_S, 0), whenInFocused);

        // pan north-east
        component.registerKeyboardAction(controller, "pan-NE",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-NE",
            KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), whenInFocused);

        // pan east
        component.registerKeyboardAction(controller, "pan-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), whenInFocused);

        component.registerKeyboardAction(controller, "pan-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0), 
                whenInFocused);

        component.registerKeyboardAction(controller, "pan-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_G, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), whenInFocused);

        // pan south-east
        component.registerKeyboardAction(controller, "pan-SE",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0), whenInFocused);
        component.registerKeyboardAction(controller, "pan-SE",
            KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), whenInFocused);
        
        // use ALT to fast-pan
        
        component.registerKeyboardAction(controller, "pan-fast-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        // The ALT set repeats every plain pan key with the matching fast command.
        component.registerKeyboardAction(controller, "pan-fast-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-SW",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-SW",
            KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 
                InputEvent.ALT_DOWN_MASK), whenInFocused);

        component.registerKeyboardAction(controller, "pan-fast-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-NW",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-NW",
            KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-NE",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-NE",
            KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 
                InputEvent.ALT_DOWN_MASK), whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-SE",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-fast-SE",
            KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.ALT_DOWN_MASK), 
                whenInFocused);

        // use SHIFT to slow-pan

        component.registerKeyboardAction(controller, "pan-slow-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        // The SHIFT set repeats every plain pan key with the matching slow command.
        component.registerKeyboardAction(controller, "pan-slow-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-S", 
            KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-SW",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-SW",
            KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 
                InputEvent.SHIFT_DOWN_MASK), whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-W", 
            KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-NW",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-NW",
            KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-N", 
            KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-NE",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-NE",
            KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 
                InputEvent.SHIFT_DOWN_MASK), whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-E", 
            KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-SE",
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);
        component.registerKeyboardAction(controller, "pan-slow-SE",
            KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_DOWN_MASK), 
                whenInFocused);

        // pan to the home view
        component.registerKeyboardAction(controller, "go-home", 
            KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), whenInFocused);
        // Keypad 5, Clear and H all send go-home.
        component.registerKeyboardAction(controller, "go-home", 
            KeyStroke.getKeyStroke(KeyEvent.VK_CLEAR, 0), whenInFocused);
        component.registerKeyboardAction(controller, "go-home", 
            KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), whenInFocused);
        
        // paste clipboard        
        component.registerKeyboardAction(controller, "paste", 
            KeyStroke.getKeyStroke(KeyEvent.VK_V, 
                AbstractFrame.shortcutMask), whenInFocused);

        // page up, down, home, and end
        component.registerKeyboardAction(controller, "page-up",
            KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), whenInFocused);
        // These page keys only send commands to the listener, whereas the autoscroll corners call
        // the content's page methods directly.
        component.registerKeyboardAction(controller, "page-down",
            KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), whenInFocused);
        component.registerKeyboardAction(controller, "page-home",
            KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), whenInFocused);
        component.registerKeyboardAction(controller, "page-end",
            KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), whenInFocused);

        // delete
        component.registerKeyboardAction(controller, "deleteKey",
            KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), whenInFocused);
        // Backspace and Delete send the same deleteKey command.
        component.registerKeyboardAction(controller, "deleteKey",
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), whenInFocused);
    } // bindZoomKeys
    
} // AutoscrollPanel
