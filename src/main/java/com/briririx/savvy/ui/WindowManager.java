package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.TraceChart;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Listener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/** 
 * While ToolBox provides utility functions to the model, WindowManager
 * does the same for the view. 
 *
 */
public class WindowManager implements ActionListener, ComponentListener, WindowListener {

    //
    // constants
    //
    private static final String BOUNDS_X = "UserFrame-x";
    private static final String BOUNDS_Y = "UserFrame-y";
    private static final String BOUNDS_W = "UserFrame-width";
    private static final String BOUNDS_H = "UserFrame-height";

    
    private static final int BOUNDS_OFFSET_X = 22,
                             BOUNDS_OFFSET_Y = 22;
    private static final int MIN_VIS_MARGIN = 30;
    private static final int WIDTH_NOM = 600, 
                             HEIGHT_NOM = 400, 
                             WIDTH_MIN = 300, 
                             HEIGHT_MIN = 200;

    // 
    // properties
    //
    private static WindowManager wm = new WindowManager();
        
    // environment
    private HashSet frameSet = new HashSet(); ///< list of open windows 
    private Rectangle creationRectangle = null; ///< where the next frame will be placed
    private AbstractFrame frontFrame = null; ///< current frontmost window
    private boolean userQuit = false; ///< true while process quit is in progress
    
    /**
     * Returns the WindowManager instance.
     */
    public static WindowManager get() { return wm; }

    /**
     * Private: the single instance is obtained through get().
     */
    private WindowManager() {
    }

    /**
     * Handle a quit request. If the deletable devices could be removed,
     * all frames are closed.
     */
    public void userQuit() { 
    	// Frames close only when removing the deletable devices succeeds, otherwise nothing
    	// changes and the quit is abandoned.
    	if (Directory.confirmPendingChanges()) {
            // Set before closing frames so that lastFrameQuit skips the confirmation dialog and
            // the second removal when the last frame closes.
            userQuit = true;
            // Iterates over a copy, because closing a frame can reach windowClosed, which removes
            // it from frameSet during the loop.
            Iterator it = getFrames().iterator();
            while (it.hasNext()) {
                AbstractFrame f = (AbstractFrame) it.next();
                f.closeWindow();
            }
        }
    }

    /** Creates a new frame of the same type as the given one, shows it
        and adds it to the menu cycle, but does not deal with the old
        frame (which is responsibility of the caller). 
     */
    public static AbstractFrame newFrame(AbstractFrame source) {        
        // A failed construction only shows an error, and then source is still the old frame, which
        // is shown and registered again.
        try {
            if (source instanceof WindowFrame)
                source = new WindowFrame();
            else if (source instanceof FileEditorFrame)
                source = new FileEditorFrame();
            else
                throw new RuntimeException("unrecognized frame type");
        } catch(Exception ex) { Toolbox.showError(ex); }
        // Registering here as well as in windowOpened does no harm, because frameSet is a set and
        // ignores duplicates.
        source.setVisible(true);
        WindowManager.get().addWindow(source);
        WindowManager.get().saveState(source);
        return source;
    }

    /** 
     * The rectangle where the next new frame's window will be placed.  
     * When frames are already open, it is moved slightly down and to
     * the right.
     */
    public Rectangle getBounds() {        
        Rectangle max = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // The first call seeds the rectangle from saved preferences, falling back to the top left
        // of the usable screen at the nominal 600 by 400.
        if (creationRectangle == null) {
            creationRectangle = new Rectangle(Toolbox.prefs.getInt(BOUNDS_X, max.x), 
                                              Toolbox.prefs.getInt(BOUNDS_Y, max.y),
                                              Toolbox.prefs.getInt(BOUNDS_W, WIDTH_NOM),
                                              Toolbox.prefs.getInt(BOUNDS_H, HEIGHT_NOM));
        }
        // Each call while frames are open shifts the same shared rectangle by 22 pixels, so
        // successive frames cascade: 22, 44, 66 and so on.
        if (!getFrames().isEmpty()) {
            creationRectangle.x += BOUNDS_OFFSET_X;
            creationRectangle.y += BOUNDS_OFFSET_Y;
        }
        // Resizing is allowed so that the cascaded rectangle stays within the screen holding its
        // top left corner.
        ensureBoundsOnScreen(creationRectangle, true);
        return creationRectangle;
    }

    /**
     * The WINDOW menu: allows the user to move between windows and access
     * the Info Window. 
     */
    public JMenu getWindowMenu(JMenu viewMenu) {
        JMenu windowMenu = new JMenu(Toolbox.getString("WINDOW"));
        windowMenu.add(viewMenu);

        // add the rest of the window menu (tile, stack, info)
    	JMenuItem stackItem = new JMenuItem(Toolbox.getString("STACK"));
    	stackItem.setActionCommand("stack");
        stackItem.addActionListener(this);
        windowMenu.add(stackItem);
        JMenuItem tileItem = new JMenuItem(Toolbox.getString("TILE"));
        tileItem.setActionCommand("tile");
        tileItem.addActionListener(this);
        windowMenu.add(tileItem); 
        windowMenu.addSeparator();
        JMenuItem infoItem = new JMenuItem(Toolbox.getString("INFO_WINDOW"));
        infoItem.setActionCommand("info");
        infoItem.addActionListener(this);
        windowMenu.add(infoItem);
        return windowMenu;
    }

    /**
     * Handle updates to the window menu as it becomes visible. The fixed
     * items are kept and a WindowMenuItem is constructed for every open
     * frame.
     */
    public void menuSelected(JMenu menu) {
        // Assumes the menu holds view, stack and tile at 0 to 2, a separator at 3 and info at
        // 4, and rebuilds it in that same order.
        JMenuItem viewMenu = menu.getItem(0);
        JMenuItem stackItem = menu.getItem(1);
        JMenuItem tileItem = menu.getItem(2);
        JMenuItem infoItem = menu.getItem(4);
        menu.removeAll();
        menu.add(viewMenu);
        menu.add(stackItem);
        menu.add(tileItem);
        menu.addSeparator();
        menu.add(infoItem);
        menu.addSeparator();
        Iterator it = frameSet.iterator();
        while (it.hasNext()) {
            AbstractFrame f = (AbstractFrame) it.next();
            // The entry for the current front frame is flagged so it can be drawn as selected.
            menu.add(new WindowMenuItem(f, f == frontFrame));
        }
    }

    /**
     * Add a frame to the set of open frames.
     */
    private void addWindow(AbstractFrame w) { 
        frameSet.add(w); 
    }

    /**
     * Remove a frame from the set of open frames. 
     * If this is last window, then shut down.
     */
    private void removeWindow(AbstractFrame w) {
        // Closing the last open frame exits the process.
        frameSet.remove(w);
        if (frameSet.isEmpty())
            Toolbox.exit(0);
    }

    /** Called every time the active UserFrame changes. */
    public void changeWindow(AbstractFrame f) { 
        frontFrame = f; 
    }

    /**
     * A history or panel item is being deleted. This fixes up all the
     * frames that might conceivably refer to it.
     */
    public void updateHistoryDelete(Device d) {
        Iterator it = frameSet.iterator();
        while (it.hasNext()) 
            ((AbstractFrame) it.next()).onDeviceRemoved(d);
    }

    /**
     * A history or panel item is being deleted. This fixes up all the
     * frames that might conceivably refer to it.
     */
     public void updateHistoryDelete(FunctionBlock fb) {
        Iterator it = frameSet.iterator();
        while (it.hasNext()) 
            ((AbstractFrame) it.next()).onModelRemoved(fb);
    }
    public void updateHistoryRemoveSFD() {
        Iterator it = frameSet.iterator();
        while (it.hasNext()) 
            ((AbstractFrame) it.next()).removeSfdEntries();
    }
    public void updateMenuStates() {
        Iterator it = frameSet.iterator();
        while (it.hasNext()) 
            ((AbstractFrame) it.next()).updateMenuState();
    }

    /** 
     * Set the cursor for all windows.
     * 
     * @param cursor Cursor to appear in all the UserFrames
     */
    public void setCursor(Cursor cursor) {
        Iterator it = frameSet.iterator();
        while (it.hasNext()) 
            ((AbstractFrame) it.next()).setCursor(cursor);
    }

    /** Returns the current front frame. */
    public AbstractFrame getFrontFrame() {
        return frontFrame; 
    }

    /** 
     * Returns a list of all the open frames.
     */
    public ArrayList getFrames() { 
        // Returns a copy, so callers can close frames while iterating without changing frameSet
        // under them.
        return new ArrayList(frameSet); 
    }
        
    /** 
     * Retrieve the list of the open frames that either have no current
     * view or show a trace chart.
     * 
     * @return a list of the matching frames
     */
    public List getUserFrames() {
        ArrayList frames = new ArrayList();
        Iterator it = frameSet.iterator();
        while(it.hasNext()) {
            AbstractFrame f = (AbstractFrame) it.next();
            RenderContext r = f.getCurrentView();
            if (r == null || r instanceof TraceChart) 
                frames.add(f);
        }
        return frames;
    }
    
    
    /** 
     * Collect the operator panels shown in the open frames.
     * 
     * @param panelList receives the Operator Panels
     */
    public void getPanelDocuments(ArrayList panelList) {
      Iterator it = frameSet.iterator();
      while(it.hasNext()) {
          AbstractFrame f = (AbstractFrame) it.next();
          RenderContext r = f.getCurrentView();
              if (r instanceof OperatorPanel) {
                  panelList.add((OperatorPanel) r);
              }
      }     
    }

    /**
     * Iterate over all frames and redraw any that have as their top level
     * context a model for the given device.
     *
     * @param d the device whose frames are redrawn
     */
    public void redrawFramesForDevice(Device d) {
        Iterator it = frameSet.iterator();
        while (it.hasNext()) {
            AbstractFrame f = (AbstractFrame) it.next();
            RenderContext r = f.getCurrentView();
			// Only frames whose current view has a model belonging to this device are refreshed,
			// and devices are compared by identity.
			if (r != null && r.getContext() != null && r.getContext()
				.getDevice() == d) {
            	// A failure in one view is logged and does not stop the other frames from
            	// updating.
            	try {
					r.reload();
            	} catch (Exception re) {
					// update model failed, just log it
					Toolbox.logException(re);
            	}
            }
        }
    }

    /** 
     * Disable/enable all the nav arrows. 
     */
    public void navArrowChange() {
        Iterator it = frameSet.iterator();
        while (it.hasNext()) ((AbstractFrame)it.next()).updateNavArrows();
    }

    /** 
     * Send these events only to the views that are Listeners.
     */
    public void notifyListeners(DeviceEvent event) {
        Iterator it = frameSet.iterator();
        while (it.hasNext()) {
            RenderContext r = ((AbstractFrame) it.next()).getCurrentView();
            if (r instanceof Listener)
                r.handleEvent(event);
        }
    }

    //
    // interface ComponentListener
    //

    public void componentHidden(ComponentEvent e) { }
    public void componentShown(ComponentEvent e) { }
    
    /** Hang on to the base location of the user window. */
    public void componentMoved(ComponentEvent e) {
        Component c = e.getComponent();
        if (c instanceof AbstractFrame) {
            AbstractFrame w = (AbstractFrame) c;
            // Assumes getBounds has already created creationRectangle; before that this would
            // throw a NullPointerException.
            creationRectangle.x = w.getX();
            creationRectangle.y = w.getY();
        }
    }

    /** Hang on to the base size of the user window. */
    public void componentResized(ComponentEvent e) { 
        Component c = e.getComponent();
        if (c instanceof AbstractFrame) {
            AbstractFrame w = (AbstractFrame) c;
            // Sizes are saved at once, while positions are saved only through saveState.
            Toolbox.prefs.putInt(BOUNDS_W, w.getWidth());
            Toolbox.prefs.putInt(BOUNDS_H, w.getHeight());
            w.onResize(e);
        }
    }

    //
    // interface WindowListener
    //

    /** 
     * This being a UserFrame, we update the global front window. 
     *
     * @param e the event from the Window subsystem
     */
    public void windowActivated(WindowEvent e) { 
        Window w = e.getWindow();
        if (w instanceof AbstractFrame)
            changeWindow( (AbstractFrame) w );
    }

    public void windowDeactivated(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }

    /** 
     * Shut down the app if the last window is closed. If closing the last
     * window, write out the Prefs. 
     */
    public void windowClosing(WindowEvent evt) {
    	Window w = evt.getWindow();
    	if (w instanceof AbstractFrame) {
    		AbstractFrame f = (AbstractFrame) w;
    		if (f.canClose()) {
    			// When this is the only open frame, closing it means quitting: state is saved and
    			// the subsystems are shut down only after confirmation succeeds.
    			if (getFrames().size() == 1) {
    				if (lastFrameQuit(f)) {
    					saveState(f);
                        f.dispose();
                        Toolbox.shutdownSubsystems();
    				}
    			} else {
    				// Disposing fires windowClosed, which removes the frame from frameSet.
    				f.dispose();
    			}
    		}
    	}
    }

    /**
     * Decide whether the last frame may be closed: asks for confirmation
     * when the preference is set, then removes the deletable devices.
     * 
     * Exit fails when this method returns false.
     */
    private boolean lastFrameQuit(AbstractFrame f) {
    	// During a menu quit the confirmation and device removal have already been done in
    	// userQuit.
    	if (userQuit) return true;
    	else {
    		boolean quit = true;
            if (Toolbox.prefs.getBoolean("confirm-quit", true)) {
    		    int option = JOptionPane.showConfirmDialog(f, Toolbox.getString("CONFIRM_QUIT"),
    													   Toolbox.getString("CONFIRM_QUIT_TITLE"),
                                                           JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                           Toolbox.getIcon("wrenchQuery.jpg"));
    		    quit = (option == JOptionPane.YES_OPTION);
            }
            if (quit) {
            	// A failed device removal cancels the quit even after the user said yes.
            	quit = Directory.confirmPendingChanges();
            }
            return quit;
    	}
    }

    /**
     * Write out preferences for state and bounds (size and position) for
     * the given frame.
     */
    private void saveState(AbstractFrame f) {
        Toolbox.prefs.putInt("UserFrame-state", f.getExtendedState());
        Rectangle bounds = f.getBounds();
        Toolbox.prefs.putInt(BOUNDS_X, bounds.x);
        Toolbox.prefs.putInt(BOUNDS_Y, bounds.y);
        Toolbox.prefs.putInt(BOUNDS_W, bounds.width);
        Toolbox.prefs.putInt(BOUNDS_H, bounds.height);
    }

    /**
     * Add a frame to the set of open frames.
     */
    public void windowOpened(WindowEvent evt) {
    	Window w = evt.getWindow();
    	if (w instanceof AbstractFrame) {
    		addWindow((AbstractFrame) w);
    	}
    }

    /**
     * Remove a frame from the set of open frames.
     */
    public void windowClosed(WindowEvent evt) {
    	Window w = evt.getWindow();
    	if (w instanceof AbstractFrame) {
    		removeWindow((AbstractFrame) w);
    	}
    }

    
    //
    // interface ActionListener
    //
    
    /**
     * Handle and dispatch window menu actions. 
     */
    public void actionPerformed(ActionEvent e) {
        try {
            String s = e.getActionCommand();
            if (s.equals("stack")) {
                stackWindows();
            } else if (s.equals("info")) {
                InfoWindow.display();
            } else if (s.equals("tile")) {
                tileWindows();
            } else if (s.equals("viewer")) {
            	new WindowFrame(getBounds());
            } else if (s.equals("editor")) {
            	new FileEditorFrame();
            } else if (s.equals("quit")) {
            	userQuit();
            }
        } catch (Exception ex) { Toolbox.showError(ex); }
    }
        
    /**
     * Action taken when the Window menu has Stack Windows clicked.
     */ 
    public void stackWindows() {
        LinkedList windows = getWindowList();        
        Rectangle max = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();        
        
        // all windows will be the same size
        int width = max.width - (windows.size() * BOUNDS_OFFSET_X);
        int height = max.height - (windows.size() * BOUNDS_OFFSET_Y);

        // each window is moved slightly down and to the right
        Iterator it = windows.iterator();
        // The focused frame comes last from getWindowList, so it sits on top of the stack with the
        // largest offset.
        for (int i = 0; it.hasNext(); i++) {
            AbstractFrame f = (AbstractFrame) it.next();
            f.setBounds(max.x + i*BOUNDS_OFFSET_X, max.y + i*BOUNDS_OFFSET_Y, width, height);
        }
    }
    
    /**
     * Action taken when the Window menu has Tile Windows clicked.
     */ 
    public void tileWindows() {        
        LinkedList windows = getWindowList();
        
        // how many columns and rows do we need?
        int columns = (int) Math.ceil( Math.sqrt( windows.size() ) );
        // Example: 5 windows give 3 columns, and since 3*2 >= 5 only 2 rows are needed; 9 windows
        // keep 3 rows.
        int rows = columns; // worst case
        if ( (columns * (rows-1)) >= windows.size() )
            rows = rows - 1; 
        Rectangle max = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();        
        int width = max.width / columns;
        int height = max.height / rows;
                        
        // error condition: the tiles would be too small
        if (width < WIDTH_MIN || height < HEIGHT_MIN) {
            Toolbox.showMessage(Toolbox.getString("UNABLE_TILE"));
            return;
        }

        // with edge cases taken care of, iterate over windows and place them
        int dx = 0, 
        	dy = 0;
        Iterator it = windows.iterator();
        for (int i = 0; it.hasNext(); i++) {
            AbstractFrame f = (AbstractFrame) it.next();
            f.setBounds(max.x + dx*width, max.y + dy*height, width, height);
            dx++;
            if (dx >= columns) {
                dx = 0;
                dy++;
            }
        }
    }

    /** 
     * Extracts the visible AbstractFrames from java.awt.Frame.getFrames()
     * into a LinkedList.
     *
     * @note the currently focussed frame is placed last in the list.
     * 
     * @return a list of user UserFrames
     */
    private LinkedList getWindowList() {
        Frame[] frames = Frame.getFrames();
    	LinkedList windows = new LinkedList();
        AbstractFrame focussed = null;
    	for (int i=0; i<frames.length; i++) {
    		// Only visible AbstractFrames count, so hidden or disposed frames still known to AWT
    		// are skipped.
    		if (frames[i] instanceof AbstractFrame && frames[i].isVisible()) {
                AbstractFrame f = (AbstractFrame) frames[i];
                if (f.isFocused())
                    focussed = f;
                else
                    windows.add(frames[i]); 
    		}
    	}
        if (focussed != null)
            windows.add(focussed);
    	return windows;
    }

    // 
    // Maintenance operations that help keep Window components showing on
    // screen. This includes getting Frames back within the bounds of the
    // screen.
    // 

    /** 
     * Get a Component onscreen by repositioning it as close to its current
     * location as it needs to be within the screen boundaries.
     * 
     * @param c the Component that needs to be onscreen.
     */
    public static void ensureOnScreen(Component c) {
        Rectangle r = c.getBounds();
        ensureBoundsOnScreen(r, false);
        c.setBounds(r);
    }

    /** 
     * Get a Rectangle onscreen by repositioning and maybe resizing it.
     *
     * @param r a rectangle that is asking to be placed onscreen.
     * @param resize if true, then the rectangle needs to be stay within the
     *               the screen, not just have its topleft corner in it.
     */ 
    public static void ensureBoundsOnScreen(Rectangle r, boolean resize) {
        // find the screen that contains the top left corner
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        Rectangle bounds = null;
        for (int i=0; i<devices.length; i++) {
            Rectangle b = devices[i].getDefaultConfiguration().getBounds();
            // The rectangle is placed on the first screen whose bounds contain its top left
            // corner.
            if (b.contains(r.x, r.y)) {
                bounds = b;
                break;
            }
        }
        if (bounds == null) { 
        	// not on any screen, then just go to main screen
            bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
            // Off every screen, the position is reset to 22,22 in absolute coordinates, not
            // relative to the default screen's origin.
            r.x = 22;
            r.y = 22;
        }

        // make sure we're on the screen
        if (bounds.x + bounds.width - r.x < MIN_VIS_MARGIN)
            r.x = bounds.x + bounds.width - MIN_VIS_MARGIN;  
        if (bounds.y + bounds.height - r.y < MIN_VIS_MARGIN)
            r.y = bounds.y + bounds.height - MIN_VIS_MARGIN;  

        // make sure we're on the screen
        if (resize) {
            if (r.x + r.width > bounds.x + bounds.width)  
                r.width = bounds.x + bounds.width - r.x;
            if (r.y + r.height > bounds.y + bounds.height) 
                r.height = bounds.y + bounds.height - r.y;
            // If clipping leaves less than the minimum, the rectangle is reset to 300 by 200, 22
            // pixels in from the screen's top left.
            if (r.width < WIDTH_MIN || r.height < HEIGHT_MIN) {
                // no screen real estate large enough for frame?
                r.x = bounds.x + 22;  
                r.y = bounds.y + 22;
                r.width = WIDTH_MIN;
                r.height = HEIGHT_MIN;
            }
        }
    }

}
