package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.ui.ChangePeriodMenuItem;
import com.briririx.savvy.ui.DeleteParamMenuItem;
import com.briririx.savvy.ui.ParamInfoMenuItem;
import com.briririx.savvy.ui.DMenuItem;
import com.briririx.savvy.ui.FrameOpenMenuItem;
import com.briririx.savvy.ui.EditGraphicInfoAction;
import com.briririx.savvy.ui.ScrollablePopupMenu;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Base for a link between a source and a target parameter; it can be dragged as itself or as plain
 * text.
 */
public abstract class Connection extends Interactor implements Transferable {

  /* ============================= CLASS MEMBERS =========================== */
  private boolean selected = false; // Is this connection selected?

  /**
   * Shared and public, so every transfer of a connection uses this same flavor object for equals()
   * checks.
   */
  public static DataFlavor connectionFlavor = new DataFlavor(Connection.class, null);
  // The one true data flavor for a Connection
  private static DataFlavor[] flavors =
      {connectionFlavor, DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor()};
  // Supported data flavors

  private static ListenerRegistry registry = new ListenerRegistry("Connection");
  // Listener registry

  private static Parameter pendingParameter = null;
  // For connections made in several steps: holds the parameter picked first.

  /* ======================== STATIC INITIALIZATION ======================== */
  static {
    // Runs once at class load, before any drag, so the flavor carries a readable name.
    connectionFlavor.setHumanPresentableName(Toolbox.getString("CONNECTION_FLAVOR"));
  }

  
  /* ======================= ABSTRACT INSTANCE METHODS ===================== */
  public abstract Parameter getSource();
  // Return the source parameter, or null

  public abstract Parameter getTarget();
  // Return the target parameter, or null

  public abstract double getDelay();
  // Get time delay between scans (assumes milliseconds)


  /* ========================= INSTANCE METHODS ========================= */
  public boolean isRepeatable() { return false; }
  // Can the delay value be changed?


   public void setDelay(double delay) {
    throw new UnsupportedOperationException();
  }
  // Set the delay


  public void execute() throws InterruptedException {
    performExecute();
  }
  // Execute the connection


  public void performExecute() throws InterruptedException {
    throw new UnsupportedOperationException();
  }
  // Does the work of execute(); unsupported by default.

  /* ============================= INSTANCE METHODS ======================== */


  public boolean canMerge(Connection _connection) {
    return false;
  }

  // By default, don't allow merging
  public boolean isMarked() { return selected; }
  // Is this connection currently selected?

  public boolean isResolved() {
    return (getSource() != null) && (getTarget() != null);
  }
  // Are source and target references resolved?

  public boolean isRequired() { return false; }

  public void setMarked(boolean _flag) { selected = _flag; }
  // Change the selection state

  @Override
  public String toString() {
    StringBuffer d = new StringBuffer();
    Parameter s = getSource();
    if (s != null) {
      d.append(s.getFullName());
    } else {
      d.append("?");
    }
    d.append(" @");
    d.append(getDelay());
    d.append("ms -> ");
    Parameter t = getTarget();
    if (t != null) {
      // With a known source, the target is named relative to the source's device, so a same-device
      // target shows a shorter name.
      d.append((s == null) ? t.getFullName() : t.getNameRelativeTo(s.device));
    } else {
      d.append(getUnresolvedText());
    }
    // Append status messages.
    appendStatus(d);
    return d.toString();
  }


  /**
   * Unlike toString(), the delay is shown only when the source is known.
   */
  public String describeFor(Device _device) {
    StringBuffer d = new StringBuffer();
    Parameter s = getSource();
    if (s != null) {
      d.append(s.getNameRelativeTo(_device));
      d.append(" @");
      d.append(getDelay());
      d.append( "ms -> ");
    } else {
      d.append("? -> ");
    }
    Parameter t = getTarget();
    if (t != null) {
      d.append(t.getNameRelativeTo(_device));
    } else {
      d.append(getUnresolvedText());
    }
    // Append status messages.
    appendStatus(d);
    return d.toString();
  }
  // Describe the connection with names relative to the given device.


  private void appendStatus(StringBuffer p_description) {
    // Both notes can be appended: an unresolved connection with a resolved, colliding target gets
    // both.
    if (!isResolved()) {
      p_description.append(" ");
      p_description.append(Toolbox.getString("CONN_ERROR_UNRESOLVED"));
    }
    Parameter t = getTarget();
    if ((t != null) && t.hasCollision()) {
      p_description.append(" ");
      p_description.append(Toolbox.getString("CONN_ERROR_COLLISION"));
    }
  }
  // Append status on unresolved connections and collisions.

  public String getUnresolvedText() { return "?"; }
  // Get text to represent an unresolved source or target.


  public void dump(Device _device, PrintWriter p_outputFile) { }
  // Write this connection out; nothing by default.


  protected static int computeCount(double p_duration, double p_delay) {
    // Number of repeats: duration over delay, rounded, kept within 1 to 1000. Example: 250 over 20
    // gives 12.5, which rounds to 13; 0.3 over 20 rounds to 0 and becomes 1.
    int n = (int) Math.round(p_duration / p_delay);
    if (n > 1000) {
      n = 1000; // upper limit for the count
    }
    if (n == 0) {
      n = 1;
    }
    return n;
  }


  public boolean isSameDevice() {
    Parameter s = getSource();
    if (s == null) return false;
    Parameter t = getTarget();
    if (t == null) return false;
    return (s.device == t.device);
  }
  // Are source and target parameters on the same device?

  public abstract boolean isTimed();

  /**
   * Whether the connection index is one FbeParameters accepts as outgoing.
   */
  public static boolean isOutgoingIndex(int p_index) {
    return FbeParameters.isOutgoingIndex(p_index);
  }

  /**
   * Merging needs both ends present on the same device, with matching transfer types.
   */
  public boolean isMergeable() {
    // Source must exist.
    Parameter s = getSource();
    if (s == null) return false;
    if (!s.isResolved()) return false;
    // Target must exist.
    Parameter t = getTarget();
    if (t == null) return false;
    if (!t.isResolved()) return false;
    // Device must match.
    if (s.device != t.device) return false;
    // Transfers must be compatible.
    return Parameter.sameTransfer(s.info.range, t.info.range);
  }

  public JPopupMenu createPopupMenu(MouseEvent event) {
    return createPopupMenu(event, null);
  }

  public JPopupMenu createPopupMenu(MouseEvent event, DMenuItem specialItem) {
    JPopupMenu menu = new ScrollablePopupMenu();
    // When a page filter is active, editing is disabled even for engineers.
    boolean isEngineerOrAbove = Capabilities.isEngineerOrAbove();
    SfdEditor editor = SfdEditor.editorOf(event);
    if ((editor != null) && editor.hasPageFilter()) {
      isEngineerOrAbove = false;
    }
    Parameter source = getSource();
    Parameter target = getTarget();

    menu.add(new ParamInfoMenuItem(this));
    // Changing the period needs a repeatable connection, a source, and access to both ends; a
    // missing target does not block it.
    if (isRepeatable() && (source != null) && source.info.access.canEdit(source) && ((target == null) || target.info.access.canEdit(target))) {
      menu.add(new ChangePeriodMenuItem(this, event.getComponent(), isUnlocked(source)));
	}
    // The delete item appears whenever access allows, but it is enabled only for engineers when
    // neither end's device is locked.
    if (((source == null) || source.info.access.canEdit(source)) && ((target == null) || target.info.access.canEdit(target))) {
        menu.add(new DeleteParamMenuItem(this, isEngineerOrAbove &&
		  ((source == null) || !source.device.isLocked()) &&
		  ((target == null) || !target.device.isLocked())));
    }
    if (SfdEditor.isEditorEvent(event)) {
      // Whether this item is enabled follows the target's lock state, or the source's when there
      // is no target.
      menu.add(new EditGraphicInfoAction(this, event.getComponent(),
          (target == null) ? isUnlocked(source) : isUnlocked(target)));
    }
    if (specialItem != null) {
      menu.add(specialItem);
    }
    menu.addSeparator();
    if (source != null) {
      // Exactly one link gives a direct item; several links go into a submenu; none adds nothing.
      UrlDeviceContext[] links = Toolbox.getDvgFiles(source);
      if ((links != null) && (links.length > 0)) {
        if (links.length == 1) {
          menu.add(new FrameOpenMenuItem(Toolbox.getString("MENU_PARM_JUMP_IN"), source, links[0]));
        } else {
          JMenu linkMenu = new JMenu(Toolbox.getString("MENU_PARM_JUMP_IN_SUBMENU"));
          for (int i = 0; i < links.length; i++)
            linkMenu.add(DMenuItem.createParameterItem(source, links[i]));
          menu.add(linkMenu);
        }
      }
    }
    if (target != null) {
      UrlDeviceContext[] links2 = Toolbox.getDvgFiles(target);
      if ((links2 != null) && (links2.length > 0)) {
        if (links2.length == 1) {
          menu.add(new FrameOpenMenuItem(Toolbox.getString("MENU_PARM_JUMP_OUT"), target, links2[0]));
        } else {
          JMenu linkMenu2 = new JMenu(Toolbox.getString("MENU_PARM_JUMP_OUT_SUBMENU"));
          for (int i = 0; i < links2.length; i++)
            linkMenu2.add(DMenuItem.createParameterItem(target, links2[i]));
          menu.add(linkMenu2);
        }
      }
    }
    return menu;
  }

  private boolean isUnlocked(Parameter param) {
    return (param != null) && !param.device.isLocked();
  }


  /* ========== METHODS IMPLEMENTING THE TRANSFERABLE INTERFACE ========== */

  @Override
  public final DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  @Override
  public final boolean isDataFlavorSupported(DataFlavor _flavor) {
    // Is a particular data flavor supported? The "string" flavor is supported for dropping
    // into text components.
    if (_flavor.equals(connectionFlavor)) {
      return true;
    }
    if (_flavor.equals(DataFlavor.stringFlavor)) {
      return true;
    }
    if (_flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
      return true;
    }
    return false;
  }

  @Override
  public final Object getTransferData(DataFlavor p_flavor) throws UnsupportedFlavorException {
    if (p_flavor.equals(connectionFlavor)) {
      return this;
    }
    if (p_flavor.equals(DataFlavor.stringFlavor)) {
      return toString();
    }
    if (p_flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
      try {
        // The "Unicode" charset writes a byte-order mark ahead of the text; any encoding failure
        // is logged and reported as an unsupported flavor.
        return new ByteArrayInputStream(toString().getBytes("Unicode"));
      } catch (Exception e) {
        Toolbox.logException(e);
        throw new UnsupportedFlavorException(p_flavor);
      }
    }
    throw new UnsupportedFlavorException(p_flavor);
  }
  // Get the transfer data of a specific flavor. The "string" flavor is supported for dropping
  // into text components.


  /* ======================= CLASS METHODS ======================= */
  public static void addListener(Listener _listener) {
    registry.addListener(_listener);
  }

  public static void removeListener(Listener _listener) {
    registry.removeListener(_listener);
  }

  public static void fireEvent(DeviceEvent _event) {
    registry.fireEvent(_event);
  }

  public static void setPending(Parameter _param) {
    pendingParameter = _param;
  }
  // Set the parameter the user selects for the first half of a connection.

  public static Parameter getPending() {
    // If pendingParameter is not null, but the device doesn't exist anymore. we can't use it.
    if (pendingParameter != null) {
      // A pending parameter is dropped once its device has gone from the directory or been
      // replaced by another object at the same address.
      if (Directory.getDevice(pendingParameter.device.getAddress()) == null) {
        pendingParameter = null;
      } else if (Directory.getDevice(pendingParameter.device.getAddress()) != pendingParameter.device) {
        pendingParameter = null;
      }
    }
    return pendingParameter;
  }
  // Get that pending parameter.


  public static boolean hasPending() {
    return getPending() != null;
  }
  // True if a connection is being created

  public static void completePending(Parameter _param) {
    // Needs a pending parameter; a one-shot kind clears it afterwards, while other kinds stay
    // pending for more targets.
    pendingParameter.link(_param);
    if (pendingParameter.info.kind == ParamType.ONE_SHOT) {
      pendingParameter = null;
    }
  }


  public static boolean areOnSameDevice(Parameter _a, Parameter _b) {
    try {
      // Any exception, such as a null argument, is logged and the result is false.
      return _a.device.equals(_b.device) && _a.isResolved() && _b.isResolved();
    } catch (Exception e) {
      Toolbox.logException(e);
      return false;
    }
  }
}
