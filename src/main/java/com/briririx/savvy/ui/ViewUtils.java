package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.OperatingSystem;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.FileSelectable;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceFunctionBlock;
import com.briririx.savvy.model.FunctionBlock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;
import javax.swing.SwingUtilities;

/**
 * A bunch of color constants plus some generally useful
 * algorithmic parts of the user interface.
 */

abstract public class ViewUtils {
    // Commonly used layout constants:
    public final static Insets NO_INSETS = new Insets(0, 0,
            0, 0);
    /**
     * Fully transparent white: the second argument makes the top byte of 0xffffff, which is zero,
     * count as alpha.
     */
    public final static Color TRANSPARENT_WHITE = new Color(0xffffff, true);
    public final static Color WHITE = Color.white;
    /**
     * Panel background depends on the platform: lighter on macOS, darker elsewhere.
     */
    public final static Color PANEL_BG = OperatingSystem.isMacOs() ? new Color(0xF0F0F0) : new Color (0xD0D0D0);
    public final static Color PANEL_BG_DARK = OperatingSystem.isMacOs() ? new Color(0xD0D0D0) : new Color (0xB0B0B0);
    // Program-wide UI colors:
    public final static Color BG_DEFAULT = PANEL_BG;
    public final static Color COLOR_DARK_RED = new Color(0xC0, 0x60, 0);
    public final static Color COLOR_NEAR_BLACK = new Color(0x20, 0x20, 0x20);
    public final static Color BG_DEFAULT_2 = PANEL_BG;
    public final static Color BG_DEFAULT_3 = PANEL_BG;
    public final static Color BG_DEFAULT_4 = PANEL_BG;
    public final static Color BG_DEFAULT_5 = PANEL_BG;
    public final static Color BG_DEFAULT_6 = PANEL_BG;
    public final static Color COLOR_GREEN = new Color(0, 0xC0, 0);
    public final static Color COLOR_ORANGE_DARK = new Color(0xC0, 0x20, 0);
    public final static Color COLOR_OLIVE = new Color(0x80, 0x80, 0);
    public final static Color COLOR_BURNT_ORANGE = new Color(0xE06402);
    public final static Color BORDER_COLOR = COLOR_ORANGE_DARK;
    public final static Color SELECTION_COLOR = COLOR_BURNT_ORANGE;
    public final static Color SELECTION_COLOR_2 = COLOR_BURNT_ORANGE;
    public final static Color COLOR_TEXT_DARK = new Color(0x306030);
    public final static Color COLOR_TEXT_LIGHT = new Color(0xd8e8d8);
    public final static Color COLOR_DARK_BROWN = new Color(0x503030);
    public final static Color COLOR_PALE_PINK = new Color(0xe0d0d0);
    public final static Color COLOR_GREEN_DARK = new Color(0x305050);
    public final static Color COLOR_PURPLE = new Color(0xd0e0e0);

    public final static Color COLOR_DARK_BROWN_ALIAS = COLOR_DARK_BROWN;
    public final static Color COLOR_PALE_PINK_ALIAS = COLOR_PALE_PINK;
    public final static Color COLOR_SLATE = new Color(0xbbccdd);
    public final static Color COLOR_PALE_BLUE = new Color(0xccccff);
    /**
     * Alpha-bearing colors (has-alpha flag true) take their alpha from the top byte, so 0x60 here
     * is about 38% opacity.
     */
    public final static Color SHADOW_TRANSLUCENT = new Color(0x60000000, true);
    public final static Color COLOR_PALE_YELLOW = new Color(0xffffee);
    public final static BasicStroke STROKE_THICK = new BasicStroke(1.5f);
    public final static Color COLOR_DARK_GREEN = new Color(0x804000);
    public final static Color GLOW_DARK = new Color(0x30808080, true);
    public final static Color GLOW_DARK_2 = new Color(0x30404040, true);
    public final static Color GLOW_DARK_3 = new Color(0x30ffcc6c, true);
    public final static Color GLOW_DARK_4 = new Color(0x30ffc352, true);
    public final static Color COLOR_ORANGE = new Color(0xffa804);
    public final static Color GLOW_GREEN = new Color(0x40ffa804, true);
    public final static Color GLOW_ORANGE = new Color(0x60a08080, true);
    public final static Color GLOW_WHITE = new Color(0x108080ff, true);
    public final static Color COLOR_RED = new Color(0xff2020);
    public final static Color GLOW_LIGHT_GRAY = new Color(0x60d0d0d0, true);
    public final static Color COLOR_GRAY = new Color(0x808080);
    public final static Color GLOW_BLACK = new Color(0x60808080, true);
    public final static Color COLOR_DARK_GRAY = new Color(0x404040);
    public final static Color PANEL_BG_DARK_2 = new Color(0xD0D0D0);
    final static public Color WHITE_ALIAS = Color.white;
    public final static Color COLOR_DARK_BLUE_GRAY = new Color(0x606060);

    public final static Color COLOR_ORANGE_BRIGHT = Color.ORANGE;
    public final static Color COLOR_MAROON = new Color(0x8B0000);
    public final static Color SHADOW_LIGHT = new Color(0x880000ff, true);
    public final static Stroke STROKE_5 = new BasicStroke(5f);
    public final static Color SHADOW_DARK = new Color(0x88000000, true);
    public final static Color SHADOW_DARK_2 = new Color(0x88006696, true);
    public final static Stroke STROKE_1 = new BasicStroke(1f);
    public final static Color SHADOW_LIGHT_2 = new Color(0x880000ff, true);
    public final static Color SHADOW_DARK_3 = new Color(0x88006696, true);
    public final static Stroke STROKE_3 = new BasicStroke(3f);

    public final static Color COLOR_BG_LIGHT = new Color(0xF0F0F0);
    public final static Color COLOR_BG_LIGHT_2 = new Color(0xC0C0F0);
    public final static Color COLOR_BG_MID = new Color(0xB0B0B0);
    public final static Color COLOR_BG_MID_2 = new Color(0xA0A0D0);
    public final static Color COLOR_BG_MID_3 = new Color(0x8080F0);
    public final static Color BORDER_COLOR_ALIAS = WHITE;
    /**
     * The cursor image is chosen by platform: a 16-pixel image on macOS, 32-pixel elsewhere; the
     * hotspot is at (6, 1) in both.
     */
    final static public Cursor FINGER_CURSOR = Toolbox.createCursor(OperatingSystem.isMacOs() ? "cursorFinger16.gif"
            : "cursorFinger32.gif", new Point(6, 1));
    public final static Cursor DEFAULT_CURSOR =
            Cursor.getDefaultCursor();

    // Colors and borders of the operator panel, dialogs and paint styles:
    public final static Color DISABLED_BACKGROUND = new Color(0xE0E0E0);
    public final static Color FOCUS_BACKGROUND = new Color(0xFFFFE0);
    public final static Color CREAM = new Color(0xFFF8E0);
    public final static Color CHARCOAL = new Color(0x303030);
    public final static Color STEEL = new Color(0x708090);
    public final static Color TEAL = new Color(0x008080);
    public final static Color MUTED_GREEN = new Color(0x70A070);
    public final static Color OK_GREEN = new Color(0x00A000);
    public final static Color OK_GREEN_2 = new Color(0x60C060);
    public final static Color ERROR_RED = new Color(0xD00000);
    public final static Color ALERT_RED = new Color(0xFF4040);
    public final static Color ORANGE_2 = new Color(0xFF8000);
    public final static Color ORANGE_TINT = new Color(0x40FFA804, true);
    public final static Color BORDER_GRAY = new Color(0x909090);
    public final static Color GRAY_2 = new Color(0x989898);
    public final static Color GRAY_3 = new Color(0xA8A8A8);
    public final static Color LIGHT_GRAY_ALT = new Color(0xC8C8C8);
    public final static Color LIGHT_GRAY_2 = new Color(0xD0D0D0);
    public final static Color LIGHT_GRAY_3 = new Color(0xD8D8D8);
    public final static Color LIGHTEST_GRAY = new Color(0xF0F0F0);
    public final static Color LIGHTEST_GRAY_2 = new Color(0xF4F4F4);
    public final static Color LIGHTEST_GRAY_3 = new Color(0xF8F8F8);
    public final static Color LIGHTEST_GRAY_4 = new Color(0xFAFAFA);
    public final static Color PALE_GRAY = new Color(0xE8E8E8);
    public final static Color PALE_GRAY_2 = new Color(0xECECEC);
    public final static Color SILVER = new Color(0xC0C0C0);
    public final static Color DARK_SLATE = new Color(0x2F4F4F);
    public final static Color DARK_SLATE_2 = new Color(0x405060);
    public final static Color LIGHT_BLUE_GRAY = new Color(0xB0C4DE);
    public final static Color MID_BLUE = new Color(0x4060C0);
    public final static Color MID_BLUE_ALT = new Color(0x5070D0);
    public final static Color SOFT_BLUE = new Color(0xA0B8E0);
    public final static Color SOFT_BLUE_ALT = new Color(0xB0C8F0);
    public final static Color BLUE_SHADE = new Color(0x304080);
    public final static Color LAVENDER = new Color(0xE6E6FA);
    public final static Color SKY = new Color(0x87CEEB);
    public final static Color FADE = new Color(0x40FFFFFF, true);
    public final static Color SHADE_B = new Color(0x20000000, true);
    public final static Color SHADE_C = new Color(0x40000000, true);
    public final static Color SHADE_D = new Color(0x60000000, true);
    public final static LineBorder WHITE_BORDER = new LineBorder(Color.white, 1);
    public final static LineBorder NAVY_BORDER = new LineBorder(new Color(0x000080), 1);
    public final static LineBorder NAVY_THICK_BORDER = new LineBorder(new Color(0x000080), 2);

    /**
     * Determine the <code>AbstractFrame</code> of the event's component and,
     * for a single click (or no event), open the file in that frame, in a copy
     * of it or in an alternate frame, depending on the modifier keys.
     */
    public static AbstractFrame resolveTarget(MouseEvent oEvent, String sFileName) {
        return resolveTargetWithFile(oEvent, sFileName, null);
    }

    public static AbstractFrame resolveTargetWithFile(MouseEvent oEvent, String sFileName,
                                                      DeviceContext oDeviceContext) {
        // The event must not be null here, because its component is read directly.
        return resolveTargetFor(oEvent, oEvent.getComponent(), sFileName, oDeviceContext);
    }

    /**
     * The frame comes from a PagedDocumentView's controller or a FileSelectable's owner frame; any
     * other component leaves it null, so null is returned and no file is opened.
     */
    public static AbstractFrame resolveTargetFor(MouseEvent oEvent, Component oComponent, String sFileName,
                                          DeviceContext oDeviceContext) {
        AbstractFrame oFrame = null;
        if (oComponent instanceof ZoomPanel) {
            oFrame = ((ZoomPanel) oComponent).getPanelFrame();
        } else if (oComponent instanceof FileSelectable) {
            oFrame = ((FileSelectable) oComponent).getOwnerFrame();
        }
        if (oFrame != null) {
            // A null event counts as a single click; on a double or higher click count, the owning
            // frame is returned without opening anything.
            if (oEvent == null || oEvent.getClickCount() == 1) {
                AbstractFrame oTarget = null;
                // The platform modifier is Command on macOS and Control elsewhere; it takes
                // priority over the Alt branch.
                if (isPlatformModifierDown(oEvent)) {
                    // Open a copy of the current frame; with Shift also bring the original to front
                    oTarget = WindowManager.newFrame(oFrame);
                    if (oEvent != null && oEvent.isShiftDown()) {
                        oFrame.toFront();
                    }
                } else if (Capabilities.isDebugEnabled() && oEvent != null && oEvent.isAltDown()) {
                    // Open an alternate frame
                    try {
                        // If constructing the alternate target throws, oTarget stays null and the
                        // openFile call below throws a NullPointerException.
                        oTarget = new WindowFrame();
                    } catch (Exception e) {
                        Toolbox.logException(e);
                    }
                } else {
                    // Re-use the original frame
                    oTarget = oFrame;
                }
                oTarget.openNamedFile(resolveFileName(sFileName, oDeviceContext), oDeviceContext);
                // The caller gets the frame that actually received the file, which may be a new
                // clone or an alternate frame.
                oFrame = oTarget;
            }
        }
        return oFrame;
    }

    /**
     * Resolve the pseudo-file names "$dev" and "$fbe" for the device of
     * <code>dc</code>; any other name is returned unchanged.
     *
     * @param dc May be <i>null</i> if <code>filename</code> is not
     *           a pseudo-file.
     */
    public static String resolveFileName(String filename, DeviceContext dc) {
        // With no device context or no device, even "$dev" and "$fbe" are returned unchanged.
        if (filename != null && dc != null && dc.hasDevice()) {
            Device dev = dc.getDevice();
            if (filename.equals("$dev")) {
                // Reference to device page
                if (Capabilities.isDeviceAllowed(dev) && dev.isConfigured()) {
                    filename = "directory.dvg";
                } else {
                    filename = dev.getCommandName();
                }
            } else if (filename.equals("$fbe")) {
                // "$fbe" opens "fbe.dvg" for function block editor devices, or when the context's
                // function block is selectable on a real device.
                if (Capabilities.isDeviceAllowed(dev) || isDeviceSelectable(dc)) {
                    filename = "fbe.dvg";
                } else {
                    filename = dev.getCommandName();
                }
            }
        }
        return filename;
    }

    /**
     * @return b false if dc has no FunctionBlock or the FunctionBlock is
     *         a DeviceFunctionBlock, otherwise whether the device of dc
     *         is a real device
     */
    public static boolean isDeviceSelectable(DeviceContext dc) {
        // dc must not be null; a null device is only reached when a non-device function block is
        // present.
        FunctionBlock fb = dc.getContext();
        if (fb == null) {
            return false;
        }
        if (fb instanceof DeviceFunctionBlock) {
            return false;
        }
        return !dc.getDevice().isPhantom();
    }

    public static boolean isRightButtonDown(MouseEvent mouseEvent) {
        // BUTTON1_MASK has the value 16, so this test is true for button 1 and not for any other
        // button.
        return(mouseEvent.getModifiers()&InputEvent.BUTTON1_MASK)==16;
    }

    public static boolean isMiddleButtonDown(MouseEvent mouseEvent) {
        int v = mouseEvent.getModifiers();
        // True when BUTTON3_MASK (value 4) or CTRL_MASK (value 2) is set in the modifiers.
        return(v&InputEvent.BUTTON3_MASK)==4||(v&InputEvent.CTRL_MASK)==2;
    }

    public static boolean isPlatformModifierDown(MouseEvent oMouseEvent) {
        if (oMouseEvent != null) {
            return OperatingSystem.isMacOs() ? oMouseEvent.isMetaDown() : oMouseEvent.isControlDown();
        } else {
            return false;
        }
    }

    public static boolean isPlatformModifierDown(ActionEvent oActionEvent) {
        if (oActionEvent == null) {
            return false;
        } else if (OperatingSystem.isMacOs()) {
            // The masks carry their own values, so comparing with 4 (META_MASK) or 2 (CTRL_MASK)
            // is just a nonzero test.
            return (oActionEvent.getModifiers() & ActionEvent.META_MASK) == 4;
        } else {
            return (oActionEvent.getModifiers() & ActionEvent.CTRL_MASK) == 2;
        }
    }

    public static boolean isPlatformModifierDown(InputEvent oInputEvent) {
        if (oInputEvent == null) {
            return false;
        } else if (OperatingSystem.isMacOs()) {
            return oInputEvent.isMetaDown();
        } else {
            return oInputEvent.isControlDown();
        }
    }

    public static boolean isExtendModifierDown(InputEvent oInputEvent) {
        if (oInputEvent == null) {
            return false;
        } else if (oInputEvent.isShiftDown()) {
            return true;
        } else if (OperatingSystem.isMacOs()) {
            return oInputEvent.isMetaDown();
        } else {
            return oInputEvent.isControlDown();
        }
    }

    public static boolean isShiftModifierDown(ActionEvent oActionEvent) {
        // SHIFT_MASK has the value 1.
        return (oActionEvent != null && (oActionEvent.getModifiers() & ActionEvent.SHIFT_MASK) == 1);
    }

    /**
     * Set <code>g2</code>'s paint, flattening the alpha value when
     * <code>bIsTranslucencySupported</code> is true.
     */
    public static void setPaintMaybeTranslucent(Graphics2D g2, boolean bIsTranslucencySupported, Color color) {
        if (bIsTranslucencySupported) {
            // The opaque color is used when the flag is true; the raw, possibly translucent color
            // is used when it is false.
            g2.setPaint(flattenAlpha(color));
        } else {
            g2.setPaint(color);
        }
    }

    /**
     * Replace <code>alphaPreservedColor</code> with a calculated opaque
     * equivalent.
     */
    public static Color flattenAlpha(Color alphaPreservedColor) {
        int iAlpha = alphaPreservedColor.getAlpha();
        // Opaque colors are returned as the same instance.
        if (iAlpha == 255) {
            return alphaPreservedColor;
        } else {
            // The color is blended over white: c' = a*c/255 + (255-a). Example: alpha 0x60 (96)
            // with gray 0x80 (128) gives 96*128/255 + 159 = 48 + 159 = 207. The result always
            // stays in the range 0..255.
            int r = iAlpha * alphaPreservedColor.getRed() / 255 + (255 - iAlpha);
            int g = iAlpha * alphaPreservedColor.getGreen() / 255 + (255 - iAlpha);
            int b = iAlpha * alphaPreservedColor.getBlue() / 255 + (255 - iAlpha);
            return new Color(r, g, b);
        }
    }

    /**
     * Display a popup menu near a MouseEvent's x and y coordinates.
     * PopupMenu is translated to screen coordinates before display.
     */

    public static void showPopup(JPopupMenu menu, MouseEvent mouseEvent) {
        showPopupAt(menu, mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
    }

    /**
     * Popup a <code>JPopupMenu</code> upon a source <code>Component</code>.
     * @param menu the popup menu
     * @param actionEvent user action event that caused popup menu to be shown
     */
    public static void showPopup(JPopupMenu menu, ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        if(source instanceof Component) {
            // Menus opened from an action are anchored at the top-left corner of the source
            // component.
            showPopupAt(menu, (Component)source, 0, 0);
        } else {
            // A non-component source, such as a plain action or timer, cannot anchor the menu.
            throw new RuntimeException("unable to show popup");
        }
    }

    public static void showPopupAt(JPopupMenu menu, Component source, int x, int y) {
        // The component must be showing on screen, or getLocationOnScreen throws.
        int xParentOnScreen = source.getLocationOnScreen().x;
        int yParentOnScreen = source.getLocationOnScreen().y;
        Point pDesiredScreenLoc = new Point(xParentOnScreen + x, yParentOnScreen + y);
        Point pDesiredScreenLocFitted = fitPopupOnScreen(menu, pDesiredScreenLoc.x, pDesiredScreenLoc.y, source.getGraphicsConfiguration());
        // The fitted screen point is converted back into coordinates relative to the source, which
        // JPopupMenu.show expects.
        menu.show(source, pDesiredScreenLocFitted.x-xParentOnScreen, pDesiredScreenLocFitted.y-yParentOnScreen);
    }

    /**
     * If the designated position of a popup menu would cause clipping
     * off the edge of the screen, reposition it: clamped to the top and
     * left screen edges, moved up to the bottom edge, and shifted left
     * by its width at the right edge.
     *
     * @return the on-screen location as a Point object.
     */

    public static Point fitPopupOnScreen(JPopupMenu menu, int x, int y, GraphicsConfiguration config) {
        // The preferred size is used because the menu has not been laid out or shown yet.
        int popupWidth = menu.getPreferredSize().width;
        int popupHeight = menu.getPreferredSize().height;

        Point pDesiredLocation = new Point(x, y);

        int screenX1, screenX2, screenY1, screenY2;

        Rectangle bounds = config.getBounds();
        // Insets remove taskbars and menu bars from the usable area of this particular screen.
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(config);
        screenX1 = bounds.x + insets.left;
        screenY1 = bounds.y + insets.top;
        screenX2 = bounds.x + bounds.width - insets.right;
        screenY2 = bounds.y + bounds.height - insets.bottom;

        if (pDesiredLocation.y < screenY1) {
            pDesiredLocation.y = screenY1;
        } else if (pDesiredLocation.y + popupHeight > screenY2) {
            pDesiredLocation.y = screenY2 - popupHeight;
        }

        if (pDesiredLocation.x < screenX1) {
            pDesiredLocation.x = screenX1;
        } else if (pDesiredLocation.x + popupWidth > screenX2) {
            // Overflowing the right edge flips the menu to the left of the point, it is not
            // clamped. Example: x = 1900 and width 200 on a screen 1920 wide gives x = 1700.
            pDesiredLocation.x -= popupWidth;
        }

        return pDesiredLocation;
    }

    /**
     * @return the Frame that contains <code>event</code>
     *         (null if no such frame)
     */
    public static Frame getFrame(ComponentEvent componentEvent) {
        return getFrame(componentEvent.getComponent());
    }

    /**
     * @return the Frame that contains <code>component</code> (null if no such frame)
     */
    public static Frame getFrame(Component component) {
        Frame oFrame = null;
        if (component instanceof Frame) {
            oFrame = (Frame) component;
        } else {
            // getRoot walks up to the top-level window; a non-Frame root, such as a dialog, yields
            // null.
            Component oRoot = SwingUtilities.getRoot(component);
            if (oRoot instanceof Frame) {
                oFrame = (Frame) oRoot;
            }
        }
        return oFrame;
    }

    /**
     * @return the <code>AbstractFrame</code> or <code>null</code> that contains
     * <code>componentEvent</code>.
     */

    public static AbstractFrame getEditorOf(ComponentEvent componentEvent) {
        return getEditorOf(componentEvent.getComponent());
    }


    /**
     * @return the <code>AbstractFrame</code> or <code>null</code> that contains <code>component</code>.
     */
    public static AbstractFrame getEditorOf(Component component) {
        AbstractFrame oEditor = null;
        if (component instanceof AbstractFrame) {
            oEditor = (AbstractFrame) component;
        } else {
            Component oRoot = SwingUtilities.getRoot(component);
            if (oRoot instanceof AbstractFrame) {
                oEditor = (AbstractFrame) oRoot;
            }
        }
        return oEditor;
    }

    public static void centerOn(Component dialog, Component parent) {
        // Bounds are taken from the whole environment's usable area, not from the parent's screen;
        // clamping uses only the width and height, which assumes the origin is at 0,0.
        Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

        int width = dialog.getWidth();
        int height = dialog.getHeight();
        int xpos = parent.getX() + (parent.getWidth()/2) - (width / 2);
        // The dialog is placed 30 pixels below the parent's top edge, horizontally centered on it.
        int ypos = parent.getY()+30;

        if((xpos+width) > maxBounds.width)
            xpos = maxBounds.width - width;

        // The left and top clamps are applied last, so a dialog larger than the area is pinned at
        // 0.
        if(xpos < 0)
            xpos = 0;

        if((ypos+height) > maxBounds.height)
            ypos = maxBounds.height - height;
        if(ypos < 0)
            ypos = 0;

        dialog.setLocation(xpos, ypos);
    }



    /** Adds a separator unless the menu is empty or already ends with one. */
    public static void addSeparatorIfNeeded(JPopupMenu menu) {
        int n = menu.getComponentCount();
        if (n > 0 && !(menu.getComponent(n - 1) instanceof JPopupMenu.Separator)) {
            menu.addSeparator();
        }
    }

    public static boolean isPopupTrigger(MouseEvent mouseEvent) {
        return mouseEvent.isPopupTrigger() || SwingUtilities.isRightMouseButton(mouseEvent);
    }
}
