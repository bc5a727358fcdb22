package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceFunctionBlock;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.DeviceEntryList;
import com.briririx.savvy.connections.UrlDeviceContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * Static holder for shared colors, strokes, borders, cursors and input and popup helpers; it is
 * abstract so it is never instantiated.
 */
public abstract class Palette {

	/** Blank insets. */
	public static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

	// Colors
	/** Color with 0 opacity. */
	public static final Color TRANSPARENT_WHITE = new Color(0xFFFFFF, true);
	/** Color for white. */
	public static final Color WHITE	= Color.white;
	/** Panel background, lighter on Mac. */
	public static final Color PANEL_BACKGROUND = (Platform.isMac() ? new Color(0xF0F0F0) : new Color(0xD0D0D0));

	/** Alternate panel background, lighter on Mac. */
	public static final Color ALT_PANEL_BACKGROUND = (Platform.isMac() ? new Color(0xD0D0D0) : new Color(0xB0B0B0));
	/** Same as PANEL_BACKGROUND. */
	public static final Color FIELD_BACKGROUND = PANEL_BACKGROUND;

	/** Orange-brown. */
	public static final Color ALARM_ORANGE = new Color(0xC06000);
	/** Near-black. */
	public static final Color TEXT_DARK = new Color(0x202020);
	/**
	 * All five state backgrounds equal PANEL_BACKGROUND, so hover, press, focus, disabled and
	 * selected states draw identically.
	 */
	public static final Color HOVER_BACKGROUND = PANEL_BACKGROUND;
	public static final Color PRESSED_BACKGROUND = PANEL_BACKGROUND;
	public static final Color FOCUS_BACKGROUND = PANEL_BACKGROUND;
	public static final Color DISABLED_BACKGROUND = PANEL_BACKGROUND;
	public static final Color SELECTED_BACKGROUND = PANEL_BACKGROUND;

	/** Green. */
	public static final Color OK_GREEN = new Color(0x00C000);

	/** Red. */
	public static final Color ERROR_RED = new Color(0xC02000);

	/** Olive. */
	public static final Color OLIVE = new Color(0x808000);

	/**
	 * Burnt orange; BURNT_ORANGE_2 and BURNT_ORANGE_3 take this same value.
	 */
	public static final Color BURNT_ORANGE = new Color(0xE06402);

	/** Same as ERROR_RED. */
	public static final Color ALERT_RED = ERROR_RED;

	/** Same as BURNT_ORANGE. */
	public static final Color BURNT_ORANGE_2 = BURNT_ORANGE;

	/** Same as BURNT_ORANGE. */
	public static final Color BURNT_ORANGE_3 = BURNT_ORANGE;

	/** Dark green. */
	public static final Color DARK_SLATE = new Color(0x306030);

	/** Pale green-gray. */
	public static final Color PALE_GRAY = new Color(0xD8E8D8);

	/** Dark red-brown. */
	public static final Color DARK_BROWN = new Color(0x503030);

	/** Light pinkish gray. */
	public static final Color LIGHT_GRAY = new Color(0xE0D0D0);

	/** Dark teal. */
	public static final Color SLATE = new Color(0x305050);
	
	/** Light blue-gray. */
	public static final Color SILVER = new Color(0xD0E0E0);
	
	/** Same as DARK_BROWN. */
	public static final Color DARK_BROWN_ALT = DARK_BROWN;

	/** Same as LIGHT_GRAY. */
	public static final Color LIGHT_GRAY_ALT = LIGHT_GRAY;
	
	/** Dark teal. */
	public static final Color DARK_SLATE_2 = new Color(0x306060);
	
	/** Pale blue-gray. */
	public static final Color PALE_GRAY_2 = new Color(0xD8D8E8);
	
	/** Light blue. */
	public static final Color STEEL = new Color(0xBBCCDD);
	
	/** Very light blue. */
	public static final Color ICE = new Color(0xCCCCFF);

	/** Translucent black. */
	public static final Color SHADOW = new Color(0x60000000, true);

	/** Warm white. */
	public static final Color CREAM = new Color(0xFFFFEE);

	/** Slightly heavy stroke. */
	public static final BasicStroke THIN_STROKE = new BasicStroke(1.5f);

	/** Brown. */
	public static final Color BROWN = new Color(0x804000);
	
	/** Translucent gray. */
	public static final Color OVERLAY_DARK = new Color(0x30808080, true);

	/** Translucent dark gray. */
	public static final Color OVERLAY_MID = new Color(0x30404040, true);

	/** Translucent yellow-orange. */
	public static final Color OVERLAY_LIGHT = new Color(0x30FFCC6C, true);

	/** Translucent orange. */
	public static final Color OVERLAY_LIGHT_2 = new Color(0x30FFC352, true);

	/** Orange tint. */
	public static final Color ORANGE_TINT = new Color(0xFFA804);

	/** Translucent orange tint. */
	public static final Color FADE	= new Color(0x40FFA804, true);

	/**
	 * Deep blue.
	 */
	public static final Color BLUE_DARK = new Color(0x0000E0);
	/** Purple. */
	public static final Color PURPLE = new Color(0xA040E0);

	/** Teal. */
	public static final Color TEAL	= new Color(0x008080);
	
	/** Light indigo. */
	public static final Color LAVENDER = new Color(0xE0E0FF);
	
	/** Pale green. */
	public static final Color PALE_GREEN = new Color(0xC0FFC0);

	/** Translucent reddish gray. */
	public static final Color SHADE_A = new Color(0x60A08080, true);

	/** Faint blue. */
	public static final Color SHADE_B = new Color(0x108080FF, true);

	/**
	 * Bright red.
	 */
	public static final Color BRIGHT_RED	= new Color(0xFF2020);

	/** Translucent light gray. */
	public static final Color SHADE_C = new Color(0x60D0D0D0, true);

	/** Gray. */
	public static final Color GRAY	= new Color(0x808080);

	/** Translucent gray. */
	public static final Color SHADE_D = new Color(0x60808080, true);

	/** Dark gray. */
	public static final Color CHARCOAL = new Color(0x404040);
	
	/** Light gray. */
	public static final Color BORDER_GRAY = new Color(0xD0D0D0);
	
	/** White. */
	public static final Color PURE_WHITE = Color.white;
	
	/** Dark gray. */
	public static final Color DARK_GRAY = new Color(0x606060);
	
	/**
	 * ORANGE and ORANGE_2 are the same library constant.
	 */
	public static final Color ORANGE = Color.ORANGE;
	
	/** Dark red. */
	public static final Color WARNING_RED = new Color(0x8B0000);
	
	/** Nothing new (same as OK_GREEN). */
	public static final Color OK_GREEN_2 = new Color(0x00C000);
	
	public static final Color ORANGE_2 = Color.ORANGE;
	
	/** Translucent blue. */
	public static final Color FAINT_BLUE = new Color(0x880000FF, true);
	
	/** Heavy stroke. */
	public static final Stroke HEAVY_STROKE = new BasicStroke(5);
	
	/** Faint black. */
	public static final Color FAINT_BLACK = new Color(0x88000000, true);
	
	/** Translucent teal. */
	public static final Color FAINT_TEAL = new Color(0x88006696, true);
	
	/** Single-pixel stroke. */
	public static final Stroke NORMAL_STROKE = new BasicStroke(1f);
	
	/** Duplicate of FAINT_BLUE. */
	public static final Color FAINT_BLUE_2 = new Color(0x880000FF, true);
	
	/** Duplicate of FAINT_TEAL. */
	public static final Color FAINT_TEAL_2 = new Color(0x88006696, true);
	
	/** Medium weight stroke. */
	public static final Stroke MEDIUM_STROKE = new BasicStroke(3f);
	
	/** Very light gray. */
	public static final Color LIGHTEST_GRAY = new Color(0xF0F0F0);
	
	/** Light lavender. */
	public static final Color LIGHT_LAVENDER = new Color(0xC0C0F0);
	
	/** Gray. */
	public static final Color LIGHT_GRAY_3 = new Color(0xB0B0B0);
	
	/** Grayish blue. */
	public static final Color GRAY_2 = new Color(0xA0A0D0);
	
	/** Medium blue. */
	public static final Color MEDIUM_BLUE = new Color(0x8080F0);
	
	/** Pure white. */
	public static final Color WHITE_2 = WHITE;
	
	/** Very light gray. */
	public static final Color LIGHTEST_GRAY_2 = new Color(0xF0F0F0);
	
	/** Very light green. */
	public static final Color LIGHTEST_GREEN = new Color(0xF0FFF0);
	
	/** Very light green. */
	public static final Color LIGHTEST_GREEN_2 = new Color(0xF0F8F0);
	
	/** Violet. */
	public static final Color VIOLET = new Color(0xD020F0);
	
	/** Blue. */
	public static final Color NAVY = new Color(0x4040FF);
	
	/** White border. */
	public static final LineBorder WHITE_BORDER	= new LineBorder(WHITE, 2);

	/** Blue border. */
	public static final LineBorder NAVY_BORDER = new LineBorder(NAVY, 2);

	/** Thick blue border. */
	public static final LineBorder NAVY_THICK_BORDER = new LineBorder(new Color(0x4040ff), 5);

	/** Thick red border. */
	public static final LineBorder RED_THICK_BORDER = new LineBorder(new Color(0xc04040), 5);

	/** Finger cursor, smaller on Mac. */
	public static final Cursor FINGER_CURSOR = Toolbox.loadCursor(Platform.isMac() ? "cursorFinger16.gif" : "cursorFinger32.gif", new Point(6, 1));

	/**
	 * The default cursor, see
	 * {@link java.awt.Cursor#getDefaultCursor Cursor.getDefaultCursor()}.
	 */
	public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();


	/**
	 * Opens the URL of a context from a click on a panel component.
	 *
	 * @param	e
	 *			the triggering mouse event
	 * @param	ctx
	 * 			connection information for the device
	 * @return the frame that opened the URL, or the component's frame if none did
	 */
	public static AbstractFrame openFromEvent(MouseEvent e, UrlDeviceContext ctx) {
		// Delegates with the context's own URL; a null ctx throws here before any event checks are
		// made.
		return openFromEvent(e, ctx.getUrl(), ctx);
	}

	/**
	 * Opens a URL from a click on a panel component.
	 *
	 * @param	e
	 *			the triggering mouse event
	 * @param	u
	 *			the URL to open
 	 * @param	ctx
	 * 			connection information for the device
	 * @return the frame that opened the URL, or the component's frame if none did
	 */
	public static AbstractFrame openFromEvent(MouseEvent e, URL u, DeviceContext ctx) {
		
		// Only AutoscrollPanel and DeviceEntryList components can resolve a frame; any other
		// source returns null and opens nothing.
		Component c = e.getComponent();

		// Get window for component
		AbstractFrame parent = null;
		if (c instanceof AutoscrollPanel) {
			parent = ((AutoscrollPanel)c).getPanelFrame();
		} else if (c instanceof DeviceEntryList) {
			parent = ((DeviceEntryList)c).getWindow();
		}

		// Proceed if the parent window was determined
		if (parent != null && e.getClickCount() == 1) {
			AbstractFrame w = null;
			// The menu modifier (Command on Mac, Control elsewhere) opens the URL in a new frame.
			if (isMenuModifierDown(e)) {
				w = WindowManager.newFrame(parent);
				// Move parent window to front for shift
				if (e.isShiftDown()) {
					parent.toFront();
				}
			} else {
				// Concession for text editor
				if (Capabilities.canUseFactory() && e != null && e.isAltDown()) {
					try {
						w = new FileEditorFrame();
					} catch (Exception ex) {
						Toolbox.logException(ex);
					}
				} else {
					w = parent;
				}
			}
			// The return value becomes whichever frame received the URL.
			w.openUrl(u, ctx);
			parent = w;
		}
		return parent;
	}

	/**
	 * Opens a named file from a click on a panel component.
	 *
	 * @param	e
	 *			the triggering mouse event
	 * @param	s
	 * 			the name (and path) of the file
	 * @return the frame that opened the file, or the component's frame if none did
	 */
	public static AbstractFrame openFromEvent(MouseEvent e, String s) {
		// A null context leaves "$dev" and "$fbe" unresolved, since resolveFileName needs a
		// context that has a device.
		return openFromEvent(e, s, null);
	}
	
	/**
	 * Opens a named file from a click on a panel component.
	 *
	 * @param	e
	 *			the triggering mouse event
	 * @param	s
	 * 			the name (and path) of the file
	 * @param	ctx
	 * 			connection information for the device
	 * @return the frame that opened the file, or the component's frame if none did
	 */
	public static AbstractFrame openFromEvent(MouseEvent e, String s, DeviceContext ctx) {
		// Unlike the URL overload, this form accepts a null event because each event use below is
		// guarded.
		return openFromEvent(e, e.getComponent(), s, ctx);
	}

	/**
	 * Opens a named file from a click on a component.
	 *
	 * @param	e
	 *			the triggering mouse event, or <code>null</code>
	 * @param	c
	 *			the component
	 * @param	s
	 * 			the name (and path) of the file
	 * @param	ctx
	 * 			connection information for the device
	 * @return the frame that opened the file, or the component's frame if none did
	 */
	public static AbstractFrame openFromEvent(MouseEvent e, Component c, String s, DeviceContext ctx) {
		// Get window for component
		AbstractFrame parent = null;
		if (c instanceof AutoscrollPanel) {
			parent = ((AutoscrollPanel)c).getPanelFrame();
		} else if (c instanceof DeviceEntryList) {
			parent = ((DeviceEntryList)c).getWindow();
		}
		// Act on click only (open on mouse release)
		if (parent != null && (e == null || e.getClickCount() == 1)) {
			// Open a new frame on control click
			AbstractFrame w = null;
			if (isMenuModifierDown(e)) {
				w = WindowManager.newFrame(parent);
				// Move parent window to front for shift
				if (e != null && e.isShiftDown()) {
					parent.toFront();
				}
			} else {
				// Concession for text editor
				if (Capabilities.canUseFactory() && e != null && e.isAltDown()) {
					try {
						w = new FileEditorFrame();
					} catch (Exception ex) {
						Toolbox.logException(ex);
					}
				} else {
					w = parent;
				}
			}
			// Open the file in the appropriate window
			w.openNamedFile(resolveFileName(s, ctx), ctx);
			parent = w;
		}
		return parent;
	}

	/**
	 * Maps "$dev" and "$fbe" to a file name for the context's device; any other name, or a missing
	 * device, passes through unchanged. A configured allowed device gives "directory.dvg", an
	 * allowed device or FB target gives "fbe.dvg", and otherwise the device's command name is
	 * used.
	 */
	public static String resolveFileName(String s, DeviceContext ctx) {
		// Replace the "$dev" and "$fbe" placeholders for the context's device
		if (s != null && ctx != null && ctx.hasDevice()) {
			Device dv = ctx.getDevice();
			if (s.equals("$dev")) {
				if (Capabilities.isDeviceAllowed(dv) && dv.isConfigured()) {
					s = "directory.dvg";
				} else {
					s = dv.getCommandName();
				}
			} else if (s.equals("$fbe")) {
				// "$fbe" needs only permission or a directory target, whereas "$dev" needs
				// permission and configuration together.
				if (Capabilities.isDeviceAllowed(dv) || isDirectoryTarget(ctx)) {
					s = "fbe.dvg";
				} else {
					s = dv.getCommandName();
				}
			}
		}
		return s;
	}

	/**
	 * Checks if the context has a function block other than a device function
	 * block, on a device that has a program.
	 *
	 * @param	ctx
	 * 			the device context
	 * @return	<code>true</code> if the FB editor applies
	 */
	public static boolean isDirectoryTarget(DeviceContext ctx) {
		FunctionBlock fb = ctx.getContext();
		if (fb == null) {
			return false;
		}
		// A device function block never counts as a target, even when the device has a program.
		if (fb instanceof DeviceFunctionBlock) {
			return false;
		}
		return ctx.getDevice().hasProgram();
	}

	/**
	 * Indicates if the event is for the main (left) mouse button.
	 *
	 * @param	e
	 *			the mouse event
	 * @return	<code>true</code> if this was a left button event
	 */
	public static boolean isLeftButton(MouseEvent e) {
		return (e.getButton() == MouseEvent.BUTTON1);
	}

	/**
	 * Indicates if {@code e} is a popup trigger.
	 *
	 * @param	e
	 *			the triggering mouse event
	 * @return	<code>true</code> if this was a right mouse button event or the control key was down
	 */
	public static boolean isPopupTrigger(MouseEvent e) {
		// Control plus any button also counts, so a one-button mouse can open popups.
		return (e.getButton() == MouseEvent.BUTTON3 || (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK);
	}
	
	/**
	 * Indicates if the menu modifier is down for the specified mouse
	 * event.  Works for {@code null} event.
	 *
	 * @param	e
	 *			the mouse event
	 * @return	<code>true</code> if menu modifier was down
	 */
	public static boolean isMenuModifierDown(MouseEvent e) {
		if (e != null) {
			if (Platform.isMac()) {
				return e.isMetaDown();
			} else {
				return e.isControlDown();
			}
		}
		return false;
	}

	/**
	 * Indicates if the menu modifier is down for the specified action
	 * event.  Works for {@code null} event.
	 *
	 * @param	e
	 *			the triggering action event
	 * @return	<code>true</code> if menu modifier was down
	 */
	public static boolean hasMenuModifier(ActionEvent e) {
		if (e == null) {
			return false;
		}
		if (Platform.isMac()) {
			// ActionEvent carries only the older modifier masks, so this checks getModifiers
			// rather than getModifiersEx.
			return (e.getModifiers() & InputEvent.META_MASK) == InputEvent.META_MASK;
		} else {
			return (e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK;
		}
	}

	/**
	 * Indicates if the menu modifier is down for the specified input
	 * event.  Works for {@code null} event.
	 *
	 * @param	e
	 *			the triggering input event
	 * @return	<code>true</code> if menu modifier was down
	 */
	public static boolean isMenuModifierDown(InputEvent e) {
		if (e == null) {
			return false;
		}
		if (Platform.isMac()) {
			return e.isMetaDown();
		} else {
			return e.isControlDown();
		}
	}
	
	/**
	 * Indicates if the menu modifier or shift is down for the specified input
	 * event.  Works for {@code null} event.
	 *
	 * @param	e
	 *			the triggering input event
	 * @return	<code>true</code> if menu modifier was down
	 */
	public static boolean isExtendSelection(InputEvent e) {
		if (e == null) {
			return false;
		}
		// Shift always extends; otherwise this falls back to the platform menu modifier.
		if (e.isShiftDown()) {
			return true;
		}
		if (Platform.isMac()) {
			return e.isMetaDown();
		} else {
			return e.isControlDown();
		}
	}

	/**
	 * Indicates if the Shift modifier is down for the specified action
	 * event.  Works for {@code null} event.
	 *
	 * @param	e
	 *			the triggering action event
	 * @return	<code>true</code> if Shift modifier was down
	 */
	public static boolean isShiftDown(ActionEvent e) {
		return (e != null && (e.getModifiers() & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK);
	}

	/**
	 * Sets the paint color for a graphics context, optionally mixing the
	 * color with white to avoid alpha compositing.
	 *
	 * @param	g2
	 *			graphics context
	 * @param	blend
	 * 			<code>true</code> if the color should be blended with white
	 * @param	c
	 * 			the color
	 */
	public static void setPaintColor(Graphics2D g2, boolean blend, Color c) {
		if (blend) {
			g2.setPaint(blendWithWhite(c));
		} else {
			g2.setPaint(c);
		}
	}

	/**
	 * Blends a semi-transparent color with white to produce an opaque replacement.
	 *
	 * @param	c
	 * 			a color
	 * @return	altered color with alpha set to 255, or <code>c</code> if it is already opaque
	 */
	public static Color blendWithWhite(Color c) {
		int alpha = c.getAlpha();
		if (alpha == 255) {
			return c;
		}
		// Compositing over white: channel = alpha*c/255 + (255-alpha). For example, alpha 0x60
		// (96) with red 0 gives 0 + 159 = 159, so the result is opaque light gray.
		int r = ((alpha * c.getRed()) / 255) + (255-alpha);
		int g = ((alpha * c.getGreen()) / 255) + (255-alpha);
		int b = ((alpha * c.getBlue()) / 255) + (255-alpha);
		return new Color(r, g, b);
	}

	/**
	 * Shows a popup menu using the invoking component and mouse position.
	 *
	 * @param	menu
	 *			the popup menu
	 * @param	e
	 * 			mouse event that identifies the invoking component
	 *
	 */
	public static void showPopup(JPopupMenu menu, MouseEvent e) {
		showPopup(menu, e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Shows a popup menu using the invoking component and mouse position.  This
	 * method only works if the action event originates from a {@link Component}.
	 *
	 * @param	menu
	 *			the popup menu
	 * @param	e
	 * 			action event that identifies the invoking component
	 *
	 */
	public static void showPopup(JPopupMenu menu, ActionEvent e) {
		Object source = e.getSource();
		if (source instanceof Component) {
			// With no mouse position available, the popup opens at the source component's origin.
			showPopup(menu, (Component)source, 0, 0);
		} else {
			// Non-component sources, such as menu items driven by key bindings, cannot place a
			// popup.
			throw new RuntimeException("unable to show popup");
		}
	}

	/**
	 * Shows a popup menu using the specified component and position.
	 *
	 * @param	menu
	 *			the popup menu
	 * @param	c
	 * 			component to reference for position
	 * @param	x
	 *			x offset from component origin
	 * @param	y
	 *			y offset from component origin
	 */
	public static void showPopup(JPopupMenu menu, Component c, int x, int y) {
		menu.show(c, x, y);
	}

	/**
	 * Retrieves the frame for a component event.
	 *
	 * @param	e
	 *			component event
	 * @return	frame or <code>null</code> if the event is from a dialog
	 */
	public static Frame getFrame(ComponentEvent e) {
		return getFrame(e.getComponent());
	}

	/**
	 * Retrieves the frame for a component.
	 *
	 * @param	c
	 *			component 
	 * @return	frame or <code>null</code> if the event is from a dialog
	 */
	public static Frame getFrame(Component c) {
		Frame frame = null;
		if (c instanceof Frame) {
			// The component is the frame (unlikely)
			frame = (Frame)c;
		} else {
			// We need the root component
			Component root = SwingUtilities.getRoot(c);
			// A root that is not a Frame, such as a dialog, yields null.
			if (root instanceof Frame) {
				frame = (Frame)root;
			}
		}
		return frame;
	}

	/**
	 * Retrieves the host window for a component event.
	 *
	 * @param	e
	 *			component event
	 * @return	host window or <code>null</code> if the event is from a dialog
	 */
	public static AbstractFrame getHostWindow(ComponentEvent e) {
		return getHostWindow(e.getComponent());
	}

	/**
	 * Retrieves the host window for a component.
	 *
	 * @param	c
	 *			component 
	 * @return	host window or <code>null</code> if the event is from a dialog
	 */
	public static AbstractFrame getHostWindow(Component c) {
		AbstractFrame host = null;
		if (c instanceof AbstractFrame) {
			// The component is the host (unlikely)
			host = (AbstractFrame)c;
		} else {
			// We need the root component
			Component root = SwingUtilities.getRoot(c);
			// Same walk as getFrame, but the root must be an AbstractFrame.
			if (root instanceof AbstractFrame) {
				host = (AbstractFrame)root;
			}
		}
		return host;
	}

	/**
	 * Centers a dialog just below a component.
	 *
	 * @param	dialog
	 *			dialog to position
	 * @param	component
	 *			component to reference
	 */
	public static void centerBelow(Component dialog, Component component) {
		int dx = dialog.getWidth();
		int dy = dialog.getHeight();
		// Places the dialog horizontally centered on the component, 30 px below its top edge, in
		// the component's coordinates; it is then clamped to the screen.
		dialog.setLocation((component.getX() + (component.getWidth() / 2) - (dx / 2)), component.getY() + 30);
		WindowManager.ensureOnScreen(dialog);
	}

	/**
	 * Adds a separator to a menu if the last item isn't a separator.
	 *
	 * @param	menu
	 *			the menu
	 */
	public static void addSeparatorIfNeeded(JMenu menu) {
		addSeparatorIfNeeded(menu.getPopupMenu());
	}
	
	/**
	 * Adds a separator to a popup menu if the last item isn't a separator.
	 *
	 * @param	menu
	 *			the menu
	 */
	public static void addSeparatorIfNeeded(JPopupMenu menu) {
		Component[] components = menu.getComponents();
		// An empty menu gets no separator, so a menu never starts with one.
		if (components.length > 0) {
			if (!(components[components.length-1] instanceof JSeparator)) {
				menu.addSeparator();
			}
		}
	}

}
