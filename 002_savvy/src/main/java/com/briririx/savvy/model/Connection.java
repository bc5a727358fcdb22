package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.DeviceUrlContext;
import com.briririx.savvy.connections.PopupTrigger;
import com.briririx.savvy.ui.AbstractActionMenuItem;
import com.briririx.savvy.ui.DeleteConnectionItem;
import com.briririx.savvy.ui.EditGraphicInfoAction;
import com.briririx.savvy.ui.JumpMenuItem;
import com.briririx.savvy.ui.SplitConnectionItem;
import com.briririx.savvy.ui.ToggleConnectionItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 
 * <p>Represents a transfer of data from a variable parameter in one
 * device, to another variable parameter in another device (or the same
 * device). Specifies a delay between reading out the source and
 * writing it to the destination.</p>

 */

public abstract class Connection extends CanvasElement implements Transferable {
	
	// PUBLIC

	/**
	 
	 * <p>Data flavor under which a connection is transferred as itself.</p>
	 
	 */
	
	public static DataFlavor connectionFlavor = new DataFlavor(Connection.class, null);
	
	static {
		// The flavor is created before this block runs, so only its display name is set here; the
		// name comes from the string table at class load.
		Connection.connectionFlavor.setHumanPresentableName(Toolbox.getString("CONNECTION_FLAVOR"));
	}
	
	/**
	 * Must list the same three flavors that isDataFlavorSupported and getTransferData accept, in
	 * order of preference.
	 */
	private static DataFlavor[] flavors = {
		Connection.connectionFlavor,
		DataFlavor.stringFlavor,
		DataFlavor.getTextPlainUnicodeFlavor()
	};

	public abstract Parameter getFrom();
	
	public abstract Parameter getTo();
	
	public abstract boolean isActive();
	
	public abstract double getDelayMs();
	
	/**
	 
	 * <p>Returns <code>false</code> if this connection cannot be split
	 * into a two-step chain. Defaults to <code>false</code>
	 * but subclasses can override.</p>
	 
	 */
	
	public boolean supportsJump() {
		return false;
	}
	
	/**
	 
	 * <p>Sets the new delay. Not supported by default.</p>
	 
	 * @throws UnsupportedOperationException for connection types 
	 * that do not support changing the delay time.
	 
	 */
	
	public void setDelayMs(double delayMs) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 
	 * <p>Calls {@link #apply()} by default but subclasses can override
	 * if they have special cases when <code>apply()</code>
	 * should <em>not</em> be called during resolution.</p>
	 
	 */
	
	public void resolve() throws IOException, InterruptedException {
		
		apply();
		
	}
	
	/**
	 
	 * <p>Called during resolution to apply the effects of this
	 * connection into Savvy. To take advantage of this, subclasses
	 * must override this method.</p>
	 
	 */
	
	public void apply() throws IOException, InterruptedException {
		
		throw new UnsupportedOperationException();
		
	}
	
	/**
	 
	 * <p>Indicates whether this connection can be chained to the next
	 * one. Defaults to <code>false</code>; subclasses can override.</p>
	 
	 * @param next the next connection down the pipe.
	 
	 */
	
	public boolean canChainTo(Connection next) {
		
		return false;
		
	}
	
	public boolean getMarked() {
		
		return marked;
		
	}
	
	public boolean isResolved() {
		
		// A connection counts as resolved only when both ends have been found; either end may be
		// null while devices are still loading or missing.
		return (getFrom() != null) && (getTo() != null);
		
	}
	
	public boolean isLocked() {
		
		return false;
		
	}
	
	public void setMarked(boolean marked) {
		
		this.marked = marked;
		
	}
	
	/**
	 
	 * <p>Dumps out a human-readable representation of this connection
	 * including its delay.</p>
	 
	 */
	
	public String toString() {

		StringBuffer sb = new StringBuffer();
		
		Parameter src = getFrom();
		if (src != null) {
			
			sb.append(src.getFullPath());	
			
		} else {
			
			// temporarily not resolved, use placeholder name
			
			sb.append("?");
			
		}
		
		sb.append(" @");
		
		sb.append(getDelayMs());
		
		sb.append("ms -> ");
		
		Parameter dst = getTo();
		if (dst != null) {
						
			// The destination path is given relative to the source's device, so connections inside
			// one device read short; with no source the full path is used instead.
			sb.append(
				(src == null) ?
					dst.getFullPath() :
					dst.getPathRelativeTo(src.device)
			);			
			
		} else {
			
			// temporarily not resolved, use placeholder name
			
			sb.append(getPlaceholder());
			
		}

		// If not resolved, say so
		
		appendErrors(sb);
		
		return sb.toString();
		
	}
	
	/**
	 
	 * <p>Describes the connection in a human-readable String with
	 * parameter names given relative to the given device.</p>
	 	 
	 */
	
	public String describe(Device ctx) {
		
		StringBuffer sb = new StringBuffer();
		
		Parameter src = getFrom();
		if (src != null) {
			
			// Unlike toString, the delay is shown only when the source is known; an unresolved
			// source prints just "? -> ".
			sb.append(src.getPathRelativeTo(ctx));	
			
			sb.append(" @");
		
			sb.append(getDelayMs());
			
			sb.append("ms -> ");
					
		} else {
			
			sb.append("? -> ");
			
		}
		
		Parameter dst = getTo();
		if (dst != null) {
			
			sb.append(dst.getPathRelativeTo(ctx));
			
		} else {
			
			// temporarily not resolved, use placeholder name
			
			sb.append(getPlaceholder());
			
		}

		// If not resolved, say so
		
		appendErrors(sb);
		
		return sb.toString();
		
	}
	
	/**
	 
	 * <p>Appends markers for an unresolved connection and for a
	 * collision at the destination.</p>
	 
	 */
	
	private void appendErrors(StringBuffer sb) {
		
		// If not resolved, say so
		
		if (!isResolved()) {
			
			sb.append(" ");
			sb.append(Toolbox.getString("CONN_ERROR_UNRESOLVED"));
			
		}
		
		Parameter dst = getTo();
		if (dst != null && dst.hasCollision()) {
			
			sb.append(" ");
			sb.append(Toolbox.getString("CONN_ERROR_COLLISION"));
			
		}
		
		return;
		
	}
	
	public String getPlaceholder() {
		
		return "?";
		
	}
	
	/**
	 
	 * <p>Writes out the connection's data for the given device.
	 * Does nothing by default; subclasses can override.</p>
	 
	 */
	
	public void writeTo(Device dev, PrintWriter pw) {
		
		// do nothing by default
		
	}
	
	/**
	 
	 * <p>Protected utility method that subclasses can call to determine
	 * how many steps fit into a duration, clamped to 1..1000.</p>
	 
	 @param ms the duration, in milliseconds.
	 @param fromStepSizeMs the step size, in milliseconds.
	 
	 */
	
	protected static int computeSteps(double ms, double fromStepSizeMs) {
		
		// Example: 250 ms at a 10 ms step gives 25 steps; 3 ms at 10 ms rounds to 0 and becomes 1;
		// 20000 ms at 10 ms is capped at 1000.
		int steps = (int) Math.round(ms / fromStepSizeMs);
		if (steps > 1000) {
			steps = 1000;
		}
		// Negative results are not raised to 1; only zero is.
		if (steps == 0) {
			steps = 1;
		}
		
		return steps;
		
	}
	
	/**
	 
	 * <p>Indicates whether this connection's source and destination
	 * parameters belong to the same device.</p>
	 
	 */
	
	public boolean isSameDevice() {
		
		Parameter fremont = getFrom();
		if (fremont == null) {
			return false;
		}
		
		Parameter whiskey = getTo();
		if (whiskey == null) {
			return false;
		}
		
		// Devices are compared by identity, not by address.
		return fremont.device == whiskey.device;
		
	}
	
	/**
	 
	 * <p>Returns <code>true</code> if the connection type matches
	 * some known type we recognize.</p>
	 
	 */
	
	public static boolean isKnownType(int type) {
		
		return ParameterFactory.isKnownType(type);
		
	}
	
	/**
	 
	 * <p>Returns a popup menu for this connection, displayed in
	 * response to a mouse-click event.</p>
	 
	 * @param e the event that generated the request for a popup menu.
	 
	 */
	
	public JPopupMenu buildMenu(MouseEvent e) {
		
		return buildMenu(e, null);
		
	}
	
	/**
	 
	 * <p>Returns a popup menu for this connection with an additional
	 * item tacked on at the bottom.</p>
	 
	 * @param e the event that generated the request for a popup menu.
	 @param tack another item to add to the popup menu.
	 
	 */
	
	public JPopupMenu buildMenu(MouseEvent e, AbstractActionMenuItem tack) {

		JPopupMenu menu = new JPopupMenu();
		
		Parameter src = getFrom();
		Parameter dst = getTo();
		
		// Operate on connection
		
		menu.add(new DeleteConnectionItem(this));
		
		// Splitting needs an editable source; a missing destination does not block it, but a
		// present one must also be editable.
		if (this.supportsJump() 
				&& src != null
				&& src.descriptor.protection.canEdit(src) 
				&& (dst == null || dst.descriptor.protection.canEdit(dst))
			) {
			
			menu.add(new SplitConnectionItem(this, e.getComponent(), isEditable(src)));
			
		}
		
		// Toggling is offered only if every end that is present is editable; it is enabled only
		// while neither present end's device is locked.
		if (
			(src == null || src.descriptor.protection.canEdit(src)) && 
			(dst == null || dst.descriptor.protection.canEdit(dst))
		) {
				
			menu.add(
				new ToggleConnectionItem(
					this, 
					(src == null || !src.device.isLocked()) &&
					(dst == null || !dst.device.isLocked())
				)
			);
				
		}
		
		// Operate on GUI
		
		if (PopupTrigger.isOnCanvas(e)) {
			
			menu.add(
				new EditGraphicInfoAction(
					this, 
					e.getComponent(), 
					(dst == null) ? isEditable(src) : isEditable(dst)
				)
			);
			
		}
		
		if (tack != null) {
			
			menu.add(tack);
			
		}
		
		// Jump to parameter in device
		
		menu.addSeparator();
		
		// One link goes straight into the menu; several go into a submenu, one item per link. No
		// links adds nothing.
		if (src != null) {
			
			DeviceUrlContext[] outUrls = Toolbox.getDvgFiles(src);
			
			if (outUrls != null && outUrls.length > 0) {
			
				if (outUrls.length == 1) {
					
					menu.add(
						new JumpMenuItem(
							Toolbox.getString("MENU_PARM_JUMP_IN"),
							src,
							outUrls[0]
						)
					);
					
				} else {
					
					JMenu submenu = 
						new JMenu(
							Toolbox.getString("MENU_PARM_JUMP_IN_SUBMENU")
						);
					
					for (int i = 0; i < outUrls.length; i++) {
						
						submenu.add(new JumpMenuItem(src, outUrls[i]));
						
					}
					
					menu.add(submenu);
					
				}
			
			}
		
		}
		
		if (dst != null) {
			
			DeviceUrlContext[] outUrls = Toolbox.getDvgFiles(dst);
			
			if (outUrls != null && outUrls.length > 0) {

				if (outUrls.length == 1) {
					
					menu.add(
						new JumpMenuItem(
							Toolbox.getString("MENU_PARM_JUMP_OUT"),
							dst,
							outUrls[0]
						)
					);
					
				} else {
					
					JMenu submenu = 
						new JMenu(
							Toolbox.getString("MENU_PARM_JUMP_OUT_SUBMENU")
						);
					
					for (int i = 0; i < outUrls.length; i++) {
						
						submenu.add(new JumpMenuItem(dst, outUrls[i]));
						
					}
					
					menu.add(submenu);
					
				}
			
			}
		
		}
	
		return menu;
		
	}
	
	private boolean isEditable(Parameter p) {

		return ((p != null) && (!p.device.isLocked()));
		
	}
	
	public final DataFlavor[] getTransferDataFlavors() { 

		// The shared array itself is returned, so a caller that changes it changes it for every
		// connection.
		return flavors; 
		
	}

	public final boolean isDataFlavorSupported(DataFlavor providedFlavor) { 

		if (providedFlavor.equals(Connection.connectionFlavor)) {
			return true;
		} else if (providedFlavor.equals(DataFlavor.stringFlavor)) {
			return true;
		} else if (providedFlavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
			return true;
		} else {
			return false; 
		}
		
	}
	
	public final Object getTransferData(DataFlavor providedFlavor) throws UnsupportedFlavorException {
	
		if (providedFlavor.equals(Connection.connectionFlavor)) {
			
			return this;
			
		} else if (providedFlavor.equals(DataFlavor.stringFlavor)) {
			
			return this.toString();
			
		} else if (providedFlavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
			
			// The string is encoded as "Unicode", which in Java writes UTF-16 with a byte order
			// mark.
			try {
				
				return 
					new ByteArrayInputStream(
						toString().getBytes("Unicode")
					);
				
			} catch (Exception ex) {
				
				Toolbox.reportException(ex);
				throw new UnsupportedFlavorException(providedFlavor);
				
			}
			
		} else {
			
			throw new UnsupportedFlavorException(providedFlavor);
			
		}
		
	}
	
	// Static helpers for listeners and the selected parameter
	
	public static void addListener(ModelListener l) {
		
		Connection.eModel.addListener(l);
		
	}
	
	public static void removeListener(ModelListener l) {
		
		Connection.eModel.removeListener(l);
		
	}
	
	public static void addHandler(DeviceEvent e) {
		
		Connection.eModel.fireEvent(e);
		
	}
	
	public static void setSelectedParameter(Parameter p) {
		
		selectedParameter = p;
		
	}
	
	public static Parameter getSelectedParameter() {
		
		// A stale selection is dropped lazily here, once its device no longer appears in the
		// directory.
		if (
			(selectedParameter != null) && 
			DeviceDirectory.getDevice(
				selectedParameter.device.getAddress()
			) == null
		) {

			// Deselect after device has been removed
			
			selectedParameter = null;
			
		}
		
		return selectedParameter;
		
	}
	
	public static boolean hasSelectedParameter() {
		
		return (getSelectedParameter() != null);
		
	}
	
	public static void applyToSelected(Parameter dst) {
		
		// Throws NullPointerException if nothing is selected; callers check hasSelectedParameter
		// first.
		selectedParameter.bindTo(dst);
		
		if (selectedParameter.descriptor.mode == ParameterKind.ONE_SHOT) {
			
			// Clear the selection after binding a parameter of this kind
			
			selectedParameter = null;
			
		}
		
	}
	
	// PRIVATE AND INTERNAL
	
	private boolean marked = false;
	
	private static ListenerBroadcaster eModel = new ListenerBroadcaster("Connection");
	private static Parameter selectedParameter = null;
	
}
