/*
 * Shows zoomable content in a panel, lets the user drag items out of it and drop data onto it,
 * turns pages or pans while a drag hovers at its edges, and prints the content page by page. Every
 * drag-source and drop-target event is handed to DragAndDrop together with the current content.
 * Where an event carries a pointer position, it is first converted to model coordinates with
 * toModelX/toModelY. The constructor binds keyboard shortcuts: zoom, pan, paging, paste and delete
 * keys come back to this view's actionPerformed, while navigation and nudge keys go to the
 * controller frame. Printing reuses the screen painting code. It temporarily replaces scale,
 * origin and page index, then restores them. The page-turn and pan timers are static, so their
 * throttling applies across every instance.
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

/** A {@link ZoomPanel} whose content may be {@link PageNavigable}.
 * It implements {@link Pageable} and {@link Printable} interfaces for printing.
 * The methods {@link #paintScrollZones} and {@link #autoscroll}
 * turn pages when the content is {@link PageNavigable}.
 **/
public class PagedDocumentView extends ZoomPanel
implements Autoscroll, DragGestureListener, DragSourceListener, DropTargetListener,
Pageable, Printable {

    private static DObject sharedRef = null;

    /** The controler for this component
     **/
    private AbstractFrame controller;

    /**
     * Shared by all instances: a 10-pixel band on each side; while a drag pointer is inside it,
     * the drag system calls autoscroll repeatedly.
     */
    private static final Insets autoscrollInsets = new Insets(10, 10, 10, 10);

    /**
     * Corner icons loaded once for the class by the static block below; paintScrollZones draws
     * each one in a 20 by 20 pixel corner square.
     */
    private static Image pageUpImage = null;
    private static Image pageDownImage = null;
    private static Image pageHomeImage = null;
    private static Image pageEndImage = null;
    static {
        pageUpImage = null;
        pageDownImage = null;
        pageHomeImage = null;
        pageEndImage = null;
        // One try covers all four loads, so if one throws, the exception is reported and that
        // image and every one loaded after it stay null, while earlier ones keep their values.
        try {
            pageUpImage = Toolbox.loadImage("page-up.gif");
            pageDownImage = Toolbox.loadImage("page-down.gif");
            pageHomeImage = Toolbox.loadImage("page-home.gif");
            pageEndImage = Toolbox.loadImage("page-end.gif");
        }
        catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }

    /**
     * Time in milliseconds of the last top-corner page turn in autoscroll; being static, the
     * one-second limit holds across all views at once.
     */
    private static long lastZoomTime = 0;
    /**
     * Time of the last autoPan step; static like lastZoomTime, so the 350 ms limit is shared by
     * all views.
     */
    private static long lastPanTime = 0;

    /** Create a {@link PagedDocumentView} component.
     * @param controler The controler for this component
     **/
    public PagedDocumentView(AbstractFrame controler) {
        // After the panel is built, this component becomes its own drag gesture listener for copy,
        // move and link gestures, and its own drop target listener.
        super();
        this.controller = controler;
        // Setup dragSource
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK, this);
        // Default actions are ACTION_NONE; what a drop may do is left to the DropTargetListener
        // methods below, which pass every event on to DragAndDrop.
        new DropTarget(this, DnDConstants.ACTION_NONE, this);
        // Zoom, pan, paging, paste and delete keys act only while this view has focus, and their
        // commands arrive at this view's actionPerformed.
        registerZoomPanKeys(this, this, JComponent.WHEN_FOCUSED);
        // Arrow keys with the menu shortcut mask send back, forward and up to the controller
        // rather than to this view.
        registerKeyboardAction(controler, "back",
        KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, AbstractFrame.menuShortcutKeyMask),
        JComponent.WHEN_FOCUSED);
        registerKeyboardAction(controler, "forward",
        KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, AbstractFrame.menuShortcutKeyMask),
        JComponent.WHEN_FOCUSED);
        // Up with the menu shortcut goes to the controller as up; no Down binding with that mask
        // is registered here.
        registerKeyboardAction(controler, "up", 
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, AbstractFrame.menuShortcutKeyMask),
        JComponent.WHEN_FOCUSED);
        // Ctrl+Alt with an arrow key sends a nudge command in that direction to the controller.
        registerKeyboardAction(controler, "nudge-left",
        KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK | InputEvent.ALT_MASK),
        JComponent.WHEN_FOCUSED);
        registerKeyboardAction(controler, "nudge-right",
        KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK | InputEvent.ALT_MASK),
        JComponent.WHEN_FOCUSED);
        registerKeyboardAction(controler, "nudge-up", 
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK | InputEvent.ALT_MASK),
        JComponent.WHEN_FOCUSED);
        registerKeyboardAction(controler, "nudge-down", 
        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK | InputEvent.ALT_MASK),
        JComponent.WHEN_FOCUSED);
        // Shift+Ctrl with an arrow sends the snapping variant of each nudge; these combinations do
        // not collide with the plain, Alt-only or Shift-only arrows that registerZoomPanKeys
        // binds.
        registerKeyboardAction(controler, "nudge-left-snap",
        KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK),
        JComponent.WHEN_FOCUSED);
        registerKeyboardAction(controler, "nudge-right-snap",
        KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK),
        JComponent.WHEN_FOCUSED);
        registerKeyboardAction(controler, "nudge-up-snap", 
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK),
        JComponent.WHEN_FOCUSED);
        registerKeyboardAction(controler, "nudge-down-snap", 
        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK),
        JComponent.WHEN_FOCUSED);
    }

    /** Return the controler for this component
     * @return the controler for this component
     **/
    @Override
    public AbstractFrame getController() {
        return controller;
    }

    /** Create the <i>View</i> menu containing viewing commands.
     **/
    public JMenu createViewMenu() {
        // Every item sends its command to this view's actionPerformed, using the same command
        // strings as the keyboard bindings in registerZoomPanKeys, so menu and keys take one path.
        JMenu menu = new JMenu(Toolbox.getString("VIEW"));
        JMenuItem item = new JMenuItem(Toolbox.getString("HOME_VIEW"));
        item.setActionCommand("go-home");
        item.addActionListener(this);
        menu.add(item);
        menu.addSeparator();
        item = new JMenuItem(Toolbox.getString("ZOOM_IN"));
        item.setActionCommand("zoom-in");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem(Toolbox.getString("ZOOM_OUT"));
        item.setActionCommand("zoom-out");
        item.addActionListener(this);
        menu.add(item);
        menu.addSeparator();
        // Labels come from Toolbox.getString; the left, right, up and down items send pan-W,
        // pan-E, pan-N and pan-S respectively.
        item = new JMenuItem(Toolbox.getString("PAN_LEFT"));
        item.setActionCommand("pan-W");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem(Toolbox.getString("PAN_RIGHT"));
        item.setActionCommand("pan-E");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem(Toolbox.getString("PAN_UP"));
        item.setActionCommand("pan-N");
        item.addActionListener(this);
        menu.add(item);
        item = new JMenuItem(Toolbox.getString("PAN_DOWN"));
        item.setActionCommand("pan-S");
        item.addActionListener(this);
        menu.add(item);
        return menu;
    }

    /** Passes the new view position on to the controller as well.
     **/
    @Override
    protected void onViewportMoved(double x, double y) {
        // The superclass handles the move first, then the controller is told the new x and y, so
        // it hears of every viewport move.
        super.onViewportMoved(x, y);
        controller.updateCoordinates(x, y);
    }

    /** Called to signify that the user has performed the
     * drag gesture that your {@link DragGestureRecognizer}
     * is listening for.
     **/
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // Drags start only in the default mode with no active item; in any other state the gesture
        // is ignored here.
        if (mode == defaultMode && activeItem == null) {
            // setCursor(null) makes the component use its parent's cursor once the drag begins.
            setCursor(null);
            if (content != null) {
                Point p = dge.getDragOrigin();
                // The drag origin is converted to model coordinates; clickPending is cleared only
                // when startDrag reports a drag began, and kept when it returns false.
                if (DragAndDrop.startDrag(toModelX(p.x), toModelY(p.y), dge, content))
                    clickPending = false;
            }
        }
    }

    //
    // implementation of the DragSourceListener interface
    //

    /** Called as the hotspot enters a platform dependent drop site.
     **/
    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
        // Entering a drop site is handled exactly like moving over one.
        dragOver(dsde);
    }

    /** Called as the hotspot exits a platform dependent drop site.
     **/
    @Override
    public void dragExit(DragSourceEvent dse) {
        // Unlike the source-side motion and drop-end handlers, the exit handler also passes the
        // current content.
        DragAndDrop.dragSourceExit(dse, content);
    }

    /** Called as the hotspot moves over a platform dependent drop site.
     **/
    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        // Source-side motion is forwarded unchanged, with neither content nor a converted point.
        DragAndDrop.dragSourceOver(dsde);
    }

    /** Called when the user has finished the drop.
     **/
    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        // When the drop finishes, wherever it landed, the outcome is handed to DragAndDrop.
        DragAndDrop.dragSourceDropEnd(dsde);
    }

    /** Called as the dropAction changes.
     **/
    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    //
    // implementation of the DropTargetListener interface
    //

    /** Called while a drag operation is ongoing,
     * when the mouse pointer enters the operable part
     * of the drop site for the DropTarget registered with this listener.
     **/
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // Entering brings the controller window forward before the drag position is evaluated; the
        // call differs from dragOver only in passing false rather than true as the last argument.
        controller.toFront();
        Point p = dtde.getLocation();
        DragAndDrop.dropTargetDrag(toModelX(p.x), toModelY(p.y), dtde, content, false);
    }
    
    /** Called while a drag operation is ongoing, when the mouse hotspot has 
     * crossed over to a DropTarget associated with this DropTargetListener.
     **/
    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        Point p = dtde.getLocation();
        // Called repeatedly during the drag; each call converts the pointer to model coordinates
        // so DragAndDrop works in the same space as the content.
        DragAndDrop.dropTargetDrag(toModelX(p.x), toModelY(p.y), dtde, content, true);
    }

    /** Called while a drag operation is ongoing,
     * when the mouse pointer has exited the operable part
     * of the drop site for the DropTarget registered with this listener.
     **/
    @Override
    public void dragExit(DropTargetEvent dte) {
        // Exit and action-change events carry no point, so only the event and content are passed
        // on.
        DragAndDrop.dropTargetExit(dte, content);
    }

    /** Called if the user has modified
     * the current drop gesture.
     **/
    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        DragAndDrop.dropTargetActionChanged(dtde, content);
    }

    /** Called when the drag operation has terminated with a drop on
     * the operable part of the drop site for the DropTarget
     * registered with this listener.
     * Accept or reject the drop.
     **/
    @Override
    public void drop(DropTargetDropEvent dtde) {
        Point p = dtde.getLocation();
        // The drop point is converted like the drag points, and this view is passed as well,
        // unlike in the drag callbacks.
        DragAndDrop.dropTargetDrop(toModelX(p.x), toModelY(p.y), dtde, content, this);
    }

    /** Turns pages or pans the view while a drag is near the edges of this component.
     **/
    @Override
    public void autoscroll(Point p) {
        // Page turning and panning happen only while DragAndDrop reports a drag active for this
        // view; otherwise autoscroll calls do nothing.
        if (DragAndDrop.isDragActive(this)) {
            // corners turn pages
            if (content instanceof PageNavigable) {
                // Corners are 20 by 20 pixel squares. Autoscroll fires only inside the 10-pixel
                // insets, so a pointer at (width-5, 3) hits the top-right square and calls pageUp,
                // while (width/2, 3) falls through to autoPan.
                if (p.x >= getWidth() - 20 && p.y <= 20) {
                    // Top-corner page turns are limited to one per 1000 ms using lastZoomTime, so
                    // a pointer resting in the corner turns a page about once a second rather than
                    // on every autoscroll call.
                    if (System.currentTimeMillis() > lastZoomTime + 1000) {
                        ((PageNavigable) content).pageUp();
                        lastZoomTime = System.currentTimeMillis();
                    }
                }
                else if (p.x <= 20 && p.y <= 20) {
                    // The top-left corner calls pageDown under the same timer, so alternating
                    // corners cannot beat the limit. The bottom-left and bottom-right squares
                    // checked after it call pageHome and pageEnd on each autoscroll call, with no
                    // timer.
                    if (System.currentTimeMillis() > lastZoomTime + 1000) {
                        ((PageNavigable) content).pageDown();
                        lastZoomTime = System.currentTimeMillis();
                    }
                }
                else if (p.x <= 20 && p.y >= getHeight() - 20) {
                    ((PageNavigable) content).pageHome();
                }
                else if (p.x >= getWidth() - 20 && p.y >= getHeight() - 20) {
                    ((PageNavigable) content).pageEnd();
                }
                else
                    autoPan(p);
            }
            // auto pan
            else
                autoPan(p);
        }
    }

    // auto pan
    private void autoPan(Point p) {
        // A step runs at most every 350 ms; calls in between are dropped, not queued.
        if (System.currentTimeMillis() > lastPanTime + 350) {
            double dx = 0;
            double dy = 0;
            // Each step shifts by a quarter of the view size in model units: with width 800 and
            // scale 2, dx = 800 * 0.25 / 2 = 100. The pointer near the left edge makes dx positive
            // and near the right negative; in a corner both axes move at once.
            if (p.x <= 10)
                dx = getWidth() * 0.25 / scale;
            else if (p.x >= getWidth() - 10)
                dx = -(getWidth() * 0.25) / scale;
            if (p.y <= 10)
                dy = getHeight() * 0.25 / scale;
            else if (p.y >= getHeight() - 10)
                dy = -(getHeight() * 0.25) / scale;
            // The deltas are added to the current origin through setOrigin, then the timer
            // restarts from now.
            setOrigin(originX + dx, originY + dy);
            lastPanTime = System.currentTimeMillis();
        }
    }

    /** Specify the insets defining the autoscroll active region
     * for the <strong>Component</strong> that implements the {@link Autoscroll} interface.
     **/
    @Override
    public Insets getAutoscrollInsets() {
        // Returns the shared 10-pixel insets, which match the 10-pixel bands tested in autoPan and
        // painted by paintScrollZones.
        return autoscrollInsets;
    }
    
    /**
     * Paint zones used for autoscroll:
     */
    @Override
    protected void paintScrollZones(Graphics2D g2d) {
        // For paged content the edge bands stop 20 pixels short of each corner, leaving 20 by 20
        // squares for the page icons that match the corner zones in autoscroll.
        if (content instanceof PageNavigable) {
            g2d.setPaint(ViewUtils.GLOW_ORANGE);
            g2d.fill(new Rectangle(0, 20, 10, getHeight() - 40));
            g2d.fill(new Rectangle(getWidth() - 10, 20, 10, getHeight() - 40));
            g2d.fill(new Rectangle(20, 0, getWidth() - 40, 10));
            g2d.fill(new Rectangle(20, getHeight() - 10, getWidth() - 40, 10));
            // One transform is moved in steps. It draws pageDownImage at (0,0), pageUpImage at
            // (width-20, 0), pageEndImage at (width-20, height-20) and pageHomeImage at (0,
            // height-20). These match the corners that call pageDown, pageUp, pageEnd and
            // pageHome.
            AffineTransform at = new AffineTransform();
            g2d.drawImage(pageDownImage, at, null);
            at.translate(getWidth() - 20, 0);
            g2d.drawImage(pageUpImage, at, null);
            at.translate(0, getHeight() - 20);
            g2d.drawImage(pageEndImage, at, null);
            at.translate(-getWidth() + 20, 0);
            g2d.drawImage(pageHomeImage, at, null);
        }
        else {
            // Without paging the four 10-pixel bands run the full length of each edge, since every
            // part of the inset region pans.
            g2d.setPaint(ViewUtils.GLOW_ORANGE);
            g2d.fill(new Rectangle(0, 0, 10, getHeight()));
            g2d.fill(new Rectangle(getWidth() - 10, 0, 10, getHeight()));
            g2d.fill(new Rectangle(0, 0, getWidth(), 10));
            g2d.fill(new Rectangle(0, getHeight() - 10, getWidth(), 10));
        }
    }

    /**
     * While the controller's glass pane is visible, every command except cancel is ignored here,
     * and cancel calls the controller's showGlassPane; otherwise commands go to the ZoomPanel
     * superclass.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (controller.isGlassVisible()) {
            if (e.getActionCommand().equals("cancel"))
                controller.showGlassPane();
        }
        else
            super.actionPerformed(e);
    }

    //
    // Implementation of the Pageable interface
    //
    
    @Override
    public int getNumberOfPages() {
        // A one-element final array holds the count so a task run on the event dispatch thread can
        // fill it in; it starts at 1, which is returned when there is no content or the wait
        // fails.
        final int[] pageNums = new int[1];
        pageNums[0] = 1;
        if (content != null) {
            // On the event thread the content is read directly; from any other thread, such as a
            // print job, invokeAndWait blocks until the count is read on the event thread.
            if (SwingUtilities.isEventDispatchThread())
                pageNums[0] = content.getPageCount();
            else
                try {
                    SwingUtilities.invokeAndWait(new PageCountTask(this, pageNums));
                }
                catch (Exception ex) {
                    // Failures are reported and the default of 1 is kept instead of being thrown
                    // to the print system.
                    Toolbox.reportException(ex);
                }
        }
        return pageNums[0];
    }
    
    @Override
    public PageFormat getPageFormat(int i) {
        // Every page uses the same format from Toolbox, whatever the index.
        return Toolbox.getPageFormat();
    }
    
    @Override
    public Printable getPrintable(int i) {
        // This view prints every page itself; print picks the page from its index.
        return this;
    }

    //
    // Implementation of the Printable interface
    //
    
    @Override
    public int print(Graphics graphic, PageFormat pageFormat, int pageIndex) {
        // NO_SUCH_PAGE for no content or an index past the last page tells the print system to
        // stop; indexes 0 to getPageCount() - 1 print.
        if (content == null)
            return Printable.NO_SUCH_PAGE;
        if (pageIndex >= content.getPageCount())
            return Printable.NO_SUCH_PAGE;
        // save current view
        ViewState viewState = getViewState();
        // The on-screen page index is kept separately because setPageIndex below switches the
        // content to the page being printed before its extent is read.
        int currentPage = content.getPageIndex();
        boolean isDoubleBuffered = isDoubleBuffered();
        try {
            // adjust view params
            content.setPageIndex(pageIndex);
            setDoubleBuffered(false);
            Rectangle2D dataBounds = content.getExtent().getBounds2D();
            // The user preference print-scale, default 0.98, is clamped to 0.5..1.10, so a stored
            // 0.2 prints at 0.5 and 1.5 at 1.10.
            double scaleFactor = Toolbox.prefs.getDouble("print-scale", 0.98);
            if (scaleFactor < 0.5)
                scaleFactor = 0.5;
            else if (scaleFactor > 1.10)
                scaleFactor = 1.10;
            // The scale fits the whole extent of the printed page into the imageable area, limited
            // by the tighter axis: a 500 by 700 area and 1000 by 1000 bounds give min(0.5, 0.7) *
            // 0.98 = 0.49.
            scale = Math.min(pageFormat.getImageableWidth() / dataBounds.getWidth(),
            pageFormat.getImageableHeight() / dataBounds.getHeight()) * scaleFactor;
            // The leftover space is split evenly to center the drawing: with the numbers above, dx
            // = (500 - 490) / 2 = 5 and dy = (700 - 490) / 2 = 105 pixels.
            double dx = (pageFormat.getImageableWidth() - scale * dataBounds.getWidth()) / 2;
            double dy = (pageFormat.getImageableHeight() - scale * dataBounds.getHeight()) / 2;
            // Dividing by scale turns the pixel margins into the units that autoPan also adds to
            // the origin, and the bounds corner is subtracted. With bounds at (0,0), originX = 5 /
            // 0.49 ≈ 10.2 and originY = 105 / 0.49 ≈ 214.3.
            originX = dx / scale - dataBounds.getX();
            originY = dy / scale - dataBounds.getY();
            Graphics2D g2d = (Graphics2D)graphic;
            // The panel's renderingHints are applied to the printer graphics, then the origin
            // moves to the imageable area's top-left so the centering above is measured from
            // there.
            g2d.setRenderingHints(renderingHints);
            // translate to upper-left corner of printable area
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            // draw
            paintView(g2d, true);
        }
        finally {
            // restore view params
            setViewState(viewState);
            content.setPageIndex(currentPage);
            setDoubleBuffered(isDoubleBuffered);
        }
        // Reached only when painting finished without an exception.
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Static so any component can get the same bindings with its own listener and focus condition.
     * Each registration maps a keystroke to a command string that the listener's actionPerformed
     * receives. No modifier gives the normal step, Alt the fast step and Shift the slow step, for
     * zoom and pan alike.
     */
    public static void registerZoomPanKeys(JComponent comp, ActionListener listener, int condition) {
        // Zoom out keys
        comp.registerKeyboardAction(listener, "zoom-out", KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0), condition);
        // Both the main-keyboard minus and the keypad subtract zoom out, and the same pairing is
        // kept for the Alt and Shift variants.
        comp.registerKeyboardAction(listener, "zoom-out", KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), condition);
        comp.registerKeyboardAction(listener, "zoom-fast-out", KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-fast-out", KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-slow-out", KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-slow-out", KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.SHIFT_MASK), condition);
        // Zoom in keys
        comp.registerKeyboardAction(listener, "zoom-in", KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), condition);
        // Equals joins keypad add for zooming in, again with matching Alt and Shift variants.
        comp.registerKeyboardAction(listener, "zoom-in", KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, 0), condition);
        comp.registerKeyboardAction(listener, "zoom-fast-in", KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-fast-in", KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-slow-in", KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-slow-in", KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.SHIFT_MASK), condition);
        // Cursor zoom keys
        comp.registerKeyboardAction(listener, "zoom-in-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), condition);
        // Cursor zoom uses C or F1 to zoom in and X alone to zoom out, each with the same Alt and
        // Shift variants.
        comp.registerKeyboardAction(listener, "zoom-in-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), condition);
        comp.registerKeyboardAction(listener, "zoom-fast-in-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-fast-in-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-slow-in-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-slow-in-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-out-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_X, 0), condition);
        comp.registerKeyboardAction(listener, "zoom-fast-out-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "zoom-slow-out-cursor", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.SHIFT_MASK), condition);
        // Pan south keys
        comp.registerKeyboardAction(listener, "pan-S", KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), condition);
        comp.registerKeyboardAction(listener, "pan-S", KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0), condition);
        comp.registerKeyboardAction(listener, "pan-S", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, 0), condition);
        // Letters follow the arrows' layout: W and Y pan south like Up, S and N north, A and G
        // east, D and J west.
        comp.registerKeyboardAction(listener, "pan-S", KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0), condition);
        comp.registerKeyboardAction(listener, "pan-S", KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), condition);
        // Pan southwest keys
        comp.registerKeyboardAction(listener, "pan-SW", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), condition);
        comp.registerKeyboardAction(listener, "pan-SW", KeyStroke.getKeyStroke(KeyEvent.VK_U, 0), condition);
        // Pan west keys
        comp.registerKeyboardAction(listener, "pan-W", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), condition);
        comp.registerKeyboardAction(listener, "pan-W", KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), condition);
        comp.registerKeyboardAction(listener, "pan-W", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, 0), condition);
        comp.registerKeyboardAction(listener, "pan-W", KeyStroke.getKeyStroke(KeyEvent.VK_J, 0), condition);
        comp.registerKeyboardAction(listener, "pan-W", KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), condition);
        // Pan northwest keys
        comp.registerKeyboardAction(listener, "pan-NW", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), condition);
        comp.registerKeyboardAction(listener, "pan-NW", KeyStroke.getKeyStroke(KeyEvent.VK_M, 0), condition);
        // Pan north keys
        comp.registerKeyboardAction(listener, "pan-N", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), condition);
        comp.registerKeyboardAction(listener, "pan-N", KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0), condition);
        comp.registerKeyboardAction(listener, "pan-N", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, 0), condition);
        comp.registerKeyboardAction(listener, "pan-N", KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), condition);
        comp.registerKeyboardAction(listener, "pan-N", KeyStroke.getKeyStroke(KeyEvent.VK_S, 0), condition);
        // Pan northeast keys
        comp.registerKeyboardAction(listener, "pan-NE", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, 0), condition);
        comp.registerKeyboardAction(listener, "pan-NE", KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), condition);
        // Pan east keys
        comp.registerKeyboardAction(listener, "pan-E", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), condition);
        comp.registerKeyboardAction(listener, "pan-E", KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0), condition);
        comp.registerKeyboardAction(listener, "pan-E", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, 0), condition);
        comp.registerKeyboardAction(listener, "pan-E", KeyStroke.getKeyStroke(KeyEvent.VK_G, 0), condition);
        comp.registerKeyboardAction(listener, "pan-E", KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), condition);
        // Pan southeast keys
        comp.registerKeyboardAction(listener, "pan-SE", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, 0), condition);
        comp.registerKeyboardAction(listener, "pan-SE", KeyStroke.getKeyStroke(KeyEvent.VK_T, 0), condition);
        // Fast pan south keys
        comp.registerKeyboardAction(listener, "pan-fast-S", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-S", KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-S", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-S", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-S", KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_MASK), condition);
        // Fast pan southwest keys
        comp.registerKeyboardAction(listener, "pan-fast-SW", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-SW", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.ALT_MASK), condition);
        // Fast pan west keys
        comp.registerKeyboardAction(listener, "pan-fast-W", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-W", KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-W", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-W", KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-W", KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK), condition);
        // Fast pan northwest keys
        comp.registerKeyboardAction(listener, "pan-fast-NW", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-NW", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_MASK), condition);
        // Fast pan north keys
        comp.registerKeyboardAction(listener, "pan-fast-N", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-N", KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-N", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-N", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-N", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK), condition);
        // Fast pan northeast keys
        comp.registerKeyboardAction(listener, "pan-fast-NE", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-NE", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_MASK), condition);
        // Fast pan east keys
        comp.registerKeyboardAction(listener, "pan-fast-E", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-E", KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-E", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-E", KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-E", KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK), condition);
        // Fast pan southeast keys
        comp.registerKeyboardAction(listener, "pan-fast-SE", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, InputEvent.ALT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-fast-SE", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.ALT_MASK), condition);
        // Slow pan south keys
        comp.registerKeyboardAction(listener, "pan-slow-S", KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-S", KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-S", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-S", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-S", KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.SHIFT_MASK), condition);
        // Slow pan southwest keys
        comp.registerKeyboardAction(listener, "pan-slow-SW", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-SW", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.SHIFT_MASK), condition);
        // Slow pan west keys
        comp.registerKeyboardAction(listener, "pan-slow-W", KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-W", KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-W", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-W", KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-W", KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK), condition);
        // Slow pan northwest keys
        comp.registerKeyboardAction(listener, "pan-slow-NW", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-NW", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_MASK), condition);
        // Slow pan north keys
        comp.registerKeyboardAction(listener, "pan-slow-N", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-N", KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-N", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-N", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-N", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK), condition);
        // Slow pan northeast keys
        comp.registerKeyboardAction(listener, "pan-slow-NE", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-NE", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.SHIFT_MASK), condition);
        // Slow pan east keys
        comp.registerKeyboardAction(listener, "pan-slow-E", KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-E", KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-E", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-E", KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-E", KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_MASK), condition);
        // Slow pan southeast keys
        comp.registerKeyboardAction(listener, "pan-slow-SE", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7, InputEvent.SHIFT_MASK), condition);
        comp.registerKeyboardAction(listener, "pan-slow-SE", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_MASK), condition);
        // other keys
        comp.registerKeyboardAction(listener, "go-home", KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD5, 0), condition);
        comp.registerKeyboardAction(listener, "go-home", KeyStroke.getKeyStroke(KeyEvent.VK_CLEAR, 0), condition);
        comp.registerKeyboardAction(listener, "go-home", KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), condition);
        // Paste uses the menu shortcut mask from AbstractFrame, the same modifier the constructor
        // uses for back and forward.
        comp.registerKeyboardAction(listener, "paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, AbstractFrame.menuShortcutKeyMask), condition);
        // Page keys only send commands; what happens for content that is not PageNavigable depends
        // on the listener.
        comp.registerKeyboardAction(listener, "page-up", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), condition);
        comp.registerKeyboardAction(listener, "page-down", KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), condition);
        comp.registerKeyboardAction(listener, "page-home", KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), condition);
        comp.registerKeyboardAction(listener, "page-end", KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), condition);
        // Backspace and Delete both send deleteKey.
        comp.registerKeyboardAction(listener, "deleteKey", KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), condition);
        comp.registerKeyboardAction(listener, "deleteKey", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), condition);
    }
    
}
