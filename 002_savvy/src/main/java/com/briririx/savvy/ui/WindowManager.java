package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DrawTool;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.SelectTool;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceDirectory;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.ModelListener;

import java.awt.Component;
import java.awt.Frame;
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
 * A singleton object that keeps track of the application's frames and
 * provides window services to them.
 */

public class WindowManager implements ActionListener, ComponentListener, WindowListener {
  /**
   * Created eagerly when the class loads; all frame tracking goes through this one instance.
   */
  private static WindowManager instance = new WindowManager();

  /**
   * Touched only on the event thread, as the checkEventThread calls enforce.
   */
  private HashSet frames = new HashSet();
  private Rectangle defaultBounds = null;
  private AbstractFrame activeFrame = null;
  private boolean quitConfirmed = false;

  public static WindowManager getInstance() {
    return instance;
  }

  private WindowManager() {
  }

  /**
   * Removes flagged devices and, if that succeeds, asks every frame to close
   * without further confirmation.
   */
  public void quitAll() {
    if (DeviceDirectory.removeFlaggedDevices()) {
      // Set before the close requests so confirmClose skips the prompt for the last frame.
      quitConfirmed = true;
      // Iterates a copy because closing frames unregisters them from the set.
      ArrayList frames = getFrames();
      for (Iterator i = frames.iterator(); i.hasNext();) {
        AbstractFrame frame = (AbstractFrame) i.next();
        frame.requestClose();
      }
    }
  }

  /**
   * Makes a duplicate frame of the given type.
   *
   * @return newly cloned frame
   *
   * @param frame
   *          the frame to clone
   */
  public static AbstractFrame cloneFrame(AbstractFrame frame) {
    try {
      // Only a new frame of the same type is made; the source's state is not copied. On failure
      // the original frame is registered and returned.
      if (frame instanceof ViewerFrame) {
        frame = new ViewerFrame();
      }
      else if (frame instanceof AltTarget) {
        frame = new AltTarget();
      }
      else {
        throw new RuntimeException("unrecognized frame type");
      }
    }
    catch (Exception exc) {
      Toolbox.handleException(exc);
    }
    frame.setVisible(true);
    instance.registerFrame(frame);
    instance.saveFrameBounds(frame);
    return frame;
  }

  /**
   * Returns an appropriate location and size for a new frame.
   *
   * @return rectangle giving appropriate bounds for a new Frame.
   */
  public Rectangle getNewFrameBounds() {
    Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    // Defaults come from preferences once, then this same rectangle is shifted for each later
    // frame and returned itself, not a copy.
    if (defaultBounds == null) {
      defaultBounds = new Rectangle(
          Toolbox.prefs.getInt("UserFrame-x", screenBounds.x),
          Toolbox.prefs.getInt("UserFrame-y", screenBounds.y),
          Toolbox.prefs.getInt("UserFrame-width", 600),
          Toolbox.prefs.getInt("UserFrame-height", 400));
    }
    // Set the location to be 22 pixels south-east of the last frame,
    // if there is a last frame
    if (!getFrames().isEmpty()) {
      // Each further frame cascades 22 pixels down and right of the previous default.
      defaultBounds.x += 22;
      defaultBounds.y += 22;
    }
    // Wrap around in the event that this would go off the screen
    if (defaultBounds.x > screenBounds.width) {
      defaultBounds.x = screenBounds.x;
    }
    if (defaultBounds.y > screenBounds.height) {
      defaultBounds.y = screenBounds.y;
    }
    if (defaultBounds.x + defaultBounds.width > screenBounds.width) {
      defaultBounds.width = screenBounds.width - defaultBounds.x;
    }
    if (defaultBounds.y + defaultBounds.height > screenBounds.height) {
      defaultBounds.height = screenBounds.height - defaultBounds.y;
    }
    // When clipping leaves less than 300 by 200, the frame goes back to the screen origin at that
    // minimum size.
    if (defaultBounds.width < 300 || defaultBounds.height < 200) {
      defaultBounds.x = screenBounds.x;
      defaultBounds.y = screenBounds.y;
      defaultBounds.width = 300;
      defaultBounds.height = 200;
    }
    return defaultBounds;
  }

  /**
   * Creates a <code>Window</code> menu.
   *
   * @param fileMenu
   *          the menu placed at the top of the Window menu
   *
   * @return the Window menu
   */
  public JMenu createWindowMenu(JMenu fileMenu) {
    JMenu windowMenu = new JMenu(Toolbox.getString("WINDOW"));
    windowMenu.add(fileMenu);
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
   * Rebuilds the <code>Window</code> menu so that it lists the currently
   * registered frames.
   *
   * @param menu the Window menu
   */
  public void updateWindowMenu(JMenu menu) {
    Toolbox.checkEventThread();
    // Expects items 0, 1, 2 and 4 to already be the new-window and palette entries, with item 3 a
    // separator; fewer items makes getItem fail.
    JMenuItem newEdit = menu.getItem(0);
    JMenuItem newViewer = menu.getItem(1);
    JMenuItem newInfo = menu.getItem(2);
    JMenuItem showPalette = menu.getItem(4);
    menu.removeAll();
    menu.add(newEdit);
    menu.add(newViewer);
    menu.add(newInfo);
    menu.addSeparator();
    menu.add(showPalette);
    menu.addSeparator();
    for (Iterator i = frames.iterator(); i.hasNext();) {
      AbstractFrame frame = (AbstractFrame)i.next();
      menu.add(new WindowMenuItem(frame, frame == activeFrame));
    }
  }

  private void registerFrame(AbstractFrame frame) {
    Toolbox.checkEventThread();
    frames.add(frame);
  }

  private void unregisterFrame(AbstractFrame frame) {
    Toolbox.checkEventThread();
    frames.remove(frame);
    // Closing the last registered frame exits the application.
    if (frames.isEmpty()) {
      Toolbox.exit(0);
    }
  }

  /**
   * Keeps track of which frame was active most recently.
   *
   * @param frame the frame
   */
  public void setActiveFrame(AbstractFrame frame) {
    Toolbox.checkEventThread();
    this.activeFrame = frame;
  }

  /**
   * Removes the device from the history of every frame.
   *
   * @param device
   */
  public void propagateDevice(Device device) {
    Toolbox.checkEventThread();
    for (Iterator i = frames.iterator(); i.hasNext();) {
      AbstractFrame frame = (AbstractFrame) i.next();
      frame.removeDeviceHistory(device);
    }
  }

  /**
   * Removes the record from the history of every frame.
   *
   * @param record
   */
  public void propagateChange(FunctionBlock record) {
    Toolbox.checkEventThread();
    for (Iterator i = frames.iterator(); i.hasNext();) {
      AbstractFrame frame = (AbstractFrame) i.next();
      frame.removeHistoryForRecord(record);
    }
  }

  public void refreshFrames() {
    Toolbox.checkEventThread();
    for (Iterator i = frames.iterator(); i.hasNext();) {
      AbstractFrame frame = (AbstractFrame) i.next();
      frame.removeSfdHistory();
    }
  }

  public void repaintFrames() {
    Toolbox.checkEventThread();
    for (Iterator i = frames.iterator(); i.hasNext();) {
      AbstractFrame frame = (AbstractFrame) i.next();
      frame.removePanelHistory();
    }
  }

  /**
   * Returns the active user frame window
   *
   * @return the active frame
   */
  public AbstractFrame getActiveFrame() {
    return activeFrame;
  }

  /**
   * Returns a copy of the registered frames.
   *
   * @return a new <code>ArrayList</code> of frames
   */
  public ArrayList getFrames() {
    Toolbox.checkEventThread();
    return new ArrayList(frames);
  }

  /**
   * Returns the frames whose current document is either missing or a
   * <code>SelectTool</code>.
   *
   * @return List of frames
   */
  public List getToolFrames() {
    Toolbox.checkEventThread();
    ArrayList result = new ArrayList();
    for (Iterator i = frames.iterator(); i.hasNext();) {
      AbstractFrame frame = (AbstractFrame) i.next();
      RenderContext t = frame.getCurrentDocument();
      if (t == null || t instanceof SelectTool) {
        result.add(frame);
      }
    }
    return result;
  }

  /**
   * Adds every <code>DrawTool</code> currently in use by a frame to the given
   * list.
   *
   * @param result the list to fill
   */
  public void collectTools(ArrayList result) {
    Toolbox.checkEventThread();
    for (Iterator i = frames.iterator(); i.hasNext();) {
      AbstractFrame frame = (AbstractFrame) i.next();
      RenderContext t = frame.getCurrentDocument();
      if (t instanceof DrawTool) {
        result.add((DrawTool)t);
      }
    }
  }

  /**
   * Updates navigation arrows in all frames.
   */
  public void saveFrames() {
    Toolbox.checkEventThread();
    for (Iterator i = frames.iterator(); i.hasNext();) {
      AbstractFrame frame = (AbstractFrame) i.next();
      frame.updateNavArrows();
    }
  }

  /**
   * Passes a DeviceEvent to every frame document that is a ModelListener.
   */
  public void notifyModelEvent(DeviceEvent e) {
    Toolbox.checkEventThread();
    for (Iterator i = frames.iterator(); i.hasNext();) {
      AbstractFrame frame = (AbstractFrame) i.next();
      RenderContext t = frame.getCurrentDocument();
      if (t instanceof ModelListener) {
        t.handleModelEvent(e);
      }
    }
  }

  // **** ComponentListener method implementations *************

  public void componentHidden(ComponentEvent event) {}
  public void componentShown(ComponentEvent event) {}

  /**
   * Remembers a new default location for the next frame.
   *
   * @param event AWT ComponentEvent
   */
  public void componentMoved(ComponentEvent event) {
    Component source = event.getComponent();
    if (source instanceof AbstractFrame) {
      // Only remember the frame coordinates. No need to remember size - we have
      // Toolbox items for that.
      AbstractFrame frame = (AbstractFrame) source;
      // Assumes getNewFrameBounds has already run; while defaultBounds is still null this throws.
      defaultBounds.x = frame.getX();
      defaultBounds.y = frame.getY();
    }
  }

  /**
   * Remembers a new default size for the next frame.
   *
   * @param event
   *          an AWT event
   */
  public void componentResized(ComponentEvent event) {
    Component source = event.getComponent();
    if (source instanceof AbstractFrame) {
      AbstractFrame frame = (AbstractFrame) source;
      // Size is written straight to preferences, so the next start uses the last resized size.
      Toolbox.prefs.putInt("UserFrame-width", frame.getWidth());
      Toolbox.prefs.putInt("UserFrame-height", frame.getHeight());
      frame.onResize(event);
    }
  }

  // **** WindowListener method implementations *************

  public void windowActivated(WindowEvent event) {
    Window source = event.getWindow();
    if (source instanceof AbstractFrame) {
      setActiveFrame((AbstractFrame) source);
    }
  }

  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}

  /**
   * Quit if there are no more frames besides this one. Otherwise just close
   * this frame.
   *
   * @param event
   *          an AWT event
   */
  public void windowClosing(WindowEvent event) {
    Window source = event.getWindow();
    if (source instanceof AbstractFrame) {
      AbstractFrame frame = (AbstractFrame) source;
      if (frame.canClose()) {
        // Only the last remaining frame asks for confirmation and saves its bounds before
        // quitting; other frames just close.
        if (getFrames().size() == 1) {
          if (confirmClose(frame)) {
            saveFrameBounds(frame);
            frame.dispose();
            Toolbox.quit();
          }
        }
        else {
          frame.dispose();
        }
      }
    }
  }

  private boolean confirmClose(AbstractFrame frame) {
    if (quitConfirmed) {
      return true;
    }
    if (Toolbox.prefs.getBoolean("confirm-quit", true)) {
      if (JOptionPane.showConfirmDialog(frame, Toolbox.getString("CONFIRM_QUIT"),
          Toolbox.getString("CONFIRM_QUIT_TITLE"), JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg")) != JOptionPane.YES_OPTION) {
        return false;
      }
    }
    // Quitting is refused if flagged devices can't be removed, even after the user said yes.
    if (!DeviceDirectory.removeFlaggedDevices()) {
      return false;
    }
    return true;
  }

  /**
   * Writes a frame's current state and bounds to the preferences
   * under the UserFrame keys.
   *
   * @param frame
   *          the frame
   */
  private void saveFrameBounds(AbstractFrame frame) {
    Toolbox.prefs.putInt("UserFrame-state", frame.getExtendedState());
    Rectangle b = frame.getBounds();
    Toolbox.prefs.putInt("UserFrame-x", b.x);
    Toolbox.prefs.putInt("UserFrame-y", b.y);
    Toolbox.prefs.putInt("UserFrame-width", b.width);
    Toolbox.prefs.putInt("UserFrame-height", b.height);
  }

  /**
   * Registers a new frame.
   *
   * @param event
   *          WindowEvent
   */
  public void windowOpened(WindowEvent event) {
    Window source = event.getWindow();
    if (source instanceof AbstractFrame) {
      registerFrame((AbstractFrame)source);
    }
  }

  /**
   * Unregisters a closed frame.
   *
   * @param event
   *          WindowEvent
   */
  public void windowClosed(WindowEvent event) {
    Window source = event.getWindow();
    if (source instanceof AbstractFrame) {
      unregisterFrame((AbstractFrame)source);
    }
  }

  // **** ActionListener method implementation **************

  public void actionPerformed(ActionEvent event) {
    try {
      String cmd = event.getActionCommand();
      if (cmd.equals("stack")) {
        stackWindows();
      }
      else if (cmd.equals("info")) {
        InfoDialog.showInfo();
      }
      else if (cmd.equals("tile")) {
        tileWindows();
      }
      else if (cmd.equals("viewer")) {
        new ViewerFrame(getNewFrameBounds());
      }
      else if (cmd.equals("editor")) {
        new AltTarget();
      }
      else if (cmd.equals("quit")) {
        quitAll();
      }
    }
    catch (Exception exc) {
      Toolbox.handleException(exc);
    }
  }

  public void stackWindows() {
    LinkedList stackFrames = getOrderedFrames();
    int offset = 0;
    Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    // Each frame shrinks by 22 pixels per stacked frame so the offset copies stay on screen; e.g.
    // 4 frames on 1600 width give 1512-wide windows at offsets 0 to 66.
    int width = screenBounds.width - (stackFrames.size() * 22);
    int height = screenBounds.height - (stackFrames.size() * 22);
    Iterator i = stackFrames.iterator();
    while (i.hasNext()) {
      AbstractFrame frame = (AbstractFrame) i.next();
      frame.setBounds(screenBounds.x + offset*22, screenBounds.y + offset*22, width, height);
      offset++;
    }
  }

  public void tileWindows() {
    LinkedList tileFrames = getOrderedFrames();
    // The grid is the smallest square that fits, with one row dropped when it is not needed; e.g.
    // 5 frames give ceil(sqrt 5)=3, and 3x2=6 fits, so 3 by 2.
    int sqrt = (int) Math.ceil(Math.sqrt(tileFrames.size()));
    int gridWidth = sqrt;
    int gridHeight = sqrt;
    if (gridWidth * (gridHeight-1) >= tileFrames.size()) {
      gridHeight = gridHeight - 1;
    }
    int x = 0;
    int y = 0;
    Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    int width = screenBounds.width / gridWidth;
    int height = screenBounds.height / gridHeight;
    // Tiling is refused rather than making frames under 300 by 200. With no visible frames
    // gridHeight becomes 0 and the division throws.
    if (width < 300 || height < 200) {
      Toolbox.showMessage((Object) Toolbox.getString("UNABLE_TILE"));
    }
    else {
      Iterator i = tileFrames.iterator();
      while (i.hasNext()) {
        AbstractFrame frame = (AbstractFrame)i.next();
        frame.setBounds(screenBounds.x + x*width, screenBounds.y + y*height, width, height);
        x++;
        if (x >= gridWidth) {
          x = 0;
          y++;
        }
      }
    }
  }

  // Returns a linked list of all visible frames in this application, sorted
  // in no particular order except that the focused frame comes last.
  private LinkedList getOrderedFrames() {
    Frame s[] = Frame.getFrames();
    LinkedList f = new LinkedList();
    AbstractFrame active = null;
    for (int i = 0; i < s.length; i++) {
      if ((s[i] instanceof AbstractFrame) && s[i].isVisible()) {
        AbstractFrame u = (AbstractFrame) s[i];
        if (u.isFocused()) {
          active = u;
        }
        else {
          f.add(s[i]);
        }
      }
    }
    if (active != null) {
      f.add(active);
    }
    return f;
  }

  /**
   * Clamps the window into 0..screen size on each axis, preferring the left and top edge when the
   * window is larger than the screen; the screen offset is not used.
   */
  public static void keepOnScreen(Window w) {
    Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    int wx = w.getX();
    int wy = w.getY();
    boolean moved = false;
    if (wx < 0) {
      wx = 0;
      moved = true;
    }
    if (wx + w.getWidth() > screenBounds.width) {
      wx = screenBounds.width - w.getWidth();
      if (wx < 0) {
        wx = 0;
      }
      moved = true;
    }
    if (wy < 0) {
      wy = 0;
      moved = true;
    }
    if (wy + w.getHeight() > screenBounds.height) {
      wy = screenBounds.height - w.getHeight();
      if (wy < 0) {
        wy = 0;
      }
      moved = true;
    }
    if (moved) {
      w.setLocation(wx, wy);
    }
  }
}
