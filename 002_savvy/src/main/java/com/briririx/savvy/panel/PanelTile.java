package com.briririx.savvy.panel;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Attributes;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.DrawTool;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PathShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.ShapeGroup;
import com.briririx.savvy.connections.ShapeGroup2;
import com.briririx.savvy.connections.TextStyle;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserData.PanelTileD;
import com.briririx.savvy.ui.Colors;
import com.briririx.savvy.ui.EditMenuItem;
import com.briririx.savvy.ui.PropertiesMenuItem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

/**
 * Base class for the graphical tiles shown on a panel.
 */

public abstract class PanelTile extends CanvasElement implements Transferable {

    /**
     * Set on every createDisplayList call, and assigned directly by the renderer dialog for
     * previews; it is null until the tile has been rendered once.
     */
    public RenderContext context = null;

    /**
     * Data that the user can edit.
     */
    public PanelTileD tileData;

    /**
     * Whether this tile is selected for editing.
     */
    public boolean selected = false;

    /**
     * One flavor shared by all tiles, so isDataFlavorSupported and getTransferData can match any
     * tile subclass by equality alone.
     */
    static public DataFlavor tileFlavor = new DataFlavor(PanelTile.class, null);


    static {
        tileFlavor.setHumanPresentableName(Toolbox.getString("PARAMETER_TILE_FLAVOR"));
    }

    // transferable stuff
    protected static DataFlavor flavors[] = {
        tileFlavor,
        DataFlavor.stringFlavor,
        DataFlavor.getTextPlainUnicodeFlavor(),
    };

    /**
     * Light blue color
     */
    public static final Color highlightColor = new Color(0xbbff);
    /**
     * Light gray color
     */
    public static final Color grayColor = new Color(0xe0e0e0);
    /**
     * Saturated Yellow color
     */
    public static final Color yellowColor = new Color(0xffd000);
    /**
     * Lighter gray color
     */
    public static final Color lightGrayColor = new Color(0xf0f0f0);
    /**
     * Very light gray
     */
    public static final Color paleColor = new Color(0xf8f8f8);
    /**
     * Red selection color
     */
    public static final Color pinkColor = new Color(0xff1010);
    /**
     * Accent color
     */
    public static final Color accentColor = new Color(0xffd000);

    /**
     * Large Black text style
     */
    public static final TextStyle labelStyle = new TextStyle(Color.black, new Font("sansserif", Font.BOLD, 20));
    /**
     * Plain style with transparent color
     */
    public static final PaintStyle plainStyle = new PaintStyle(Colors.TRANSPARENT_WHITE, Colors.TRANSPARENT_WHITE, PaintStyle.PLAIN);
    /**
     * Gray fill
     */
    public static final PaintStyle grayFillStyle = new PaintStyle(grayColor, grayColor, PaintStyle.PLAIN);
    /**
     * Yellow fill
     */
    public static final PaintStyle yellowStyle = new PaintStyle(yellowColor, yellowColor, PaintStyle.PLAIN);
    /**
     * Light Gray fill
     */
    public static final PaintStyle lightGrayStyle = new PaintStyle(lightGrayColor, lightGrayColor, PaintStyle.PLAIN);
    /**
     * Extra light gray fill
     */
    public static final PaintStyle paleStyle = new PaintStyle(paleColor, paleColor, PaintStyle.PLAIN);
    /**
     * select line color
     */
    public static final PaintStyle selectOutlineStyle = new PaintStyle(Colors.TRANSPARENT_WHITE, accentColor, PaintStyle.OUTLINE);
    /**
     * select interior color
     */
    public static final PaintStyle selectFillStyle = new PaintStyle(Colors.TRANSPARENT_WHITE, pinkColor, PaintStyle.HIGHLIGHT);

    /**
     * Tile bounds
     */
    public static final PathShape boundsShape = new PathShape("R 5 5 182 230", PaintStyle.BOUNDS);
    /**
     * Tile header part
     */
    public static final PathShape headerShape = new PathShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z", grayFillStyle);
    /**
     * Tile body part
     */
    public static final PathShape bodyShape = new PathShape("M 5 30 L 5 230 Q 5 235 10 235 L 182 235 Q 187 235 187 230 L 187 30 Z", lightGrayStyle);
    /**
     * Tile header outline
     */
    public static final PathShape headerOutline = new PathShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z", paleStyle);
    /**
     * Tile body outline
     */
    public static final PathShape bodyOutline = new PathShape("M 5 30 L 5 230 Q 5 235 10 235 L 182 235 Q 187 235 187 230 L 187 30 Z", paleStyle);

    /**
     * Selection handle
     */
    public static final PathShape selectHandle = new PathShape("S 2 2 188 236 14 14", selectOutlineStyle);
    /**
     * Highlighted handle
     */
    public static final PathShape highlightHandle = new PathShape("S 2 2 188 236 14 14", selectFillStyle);

    /**
     * Tile outline
     */
    public static final ShapeGroup outlineGroup = new ShapeGroup2(new Drawable[]{headerOutline, bodyOutline});


    /**
     * Return the appropriate PanelTile instance for the given PanelTileD.
     */
    public static PanelTile create(PanelTileD tile) {
        // Type codes 0 to 3 must stay in step with the switch in canEdit; any other code throws,
        // so a new tile type needs a case in both.
        switch (tile.getType()) {
            case 0:
                return ParameterTile.createRenderer(tile);
            case 1:
                return ChoiceTile.createTile(tile);
            case 2:
                return PanelLinkTile.createRenderer(tile);
            case 3:
                return PanelLinkTile2.create2(tile);
            default:
                throw new RuntimeException("invalid type encountered");
        }
    }


    /**
     * Return true if the given tile data is editable.
     */
    public static boolean canEdit(PanelTileD tile) {
        // Only types 0 and 2 can ever be editable, and only when their renderer passes the check;
        // types 1 and 3 never are.
        switch (tile.getType()) {
            case 0:
                return ParameterTile.isRecommendedType(tile.getRenderer());
            case 1:
                return false;
            case 2:
                return PanelLinkTile.isHiddenRenderer(tile.getRenderer());
            case 3:
                return false;
            default:
                throw new RuntimeException("invalid type encountered");
        }
    }


    /**
     * Create a PanelTile from the given data.
     */
    public PanelTile(PanelTileD tile) {
        // The data object is shared, not copied, so edits made through tileData reach the same
        // object that commitChanges later stores.
        tileData = tile;
    }


    /**
     * Return our data.
     */
    public PanelTileD getTileData() {
        return tileData;
    }


    /**
     * Display a context menu with edit options.
     *
     * @param location The location in device coordinates where the menu should be displayed
     * @param event    The AWT mouse event that triggered this
     */
    @Override
    public void showContextMenu(Point2D location, MouseEvent event) {

        // Outside edit mode a right click shows nothing at all, not even the subclass items from
        // addMenuItems.
        if (!AppSettings.isEditMode()) {
            return;
        }
        // add the edit and properties menu items
        JPopupMenu menu = new JPopupMenu();
        menu.add(new EditMenuItem(this));
        menu.addSeparator();
        menu.add(new PropertiesMenuItem(this));
        // Subclass items go after the standard Edit and Properties entries, so those two always
        // come first.
        addMenuItems(menu, location, event);
        Colors.showPopup(menu, event);
    }


    /**
     * Subclasses can add more items to menu.
     * <p/> This default implementation does nothing
     */
    protected void addMenuItems(JPopupMenu menu, Point2D location, MouseEvent event) {
    }


    /**
     * Call this after changing tile attributes.
     * <p/> Stores the tile in its user data and notifies listeners.
     */
    public void commitChanges() {
        // Failures are reported to the user rather than thrown, so a caller cannot tell whether
        // the commit succeeded.
        try {
            UserData uData = tileData.getDevice().getEnumerations();
            // The tile is stored before commit, so the commit persists the change, and listeners
            // only hear of it after both have run.
            uData.updateTile(tileData);
            uData.commit();
            // Event code 33 is the same one the renderer dialog fires after changing a tile
            // renderer.
            uData.fireEvent(new DeviceEvent(uData, 33));
        } catch (Exception e) {
            Toolbox.reportError(e);
        }
    }


    /**
     * Return 1000 by default
     */
    @Override
    public int getLayer() {
        // Every tile sits on layer 1000 unless a subclass overrides this.
        return 1000;
    }


    /**
     * Create the display list, with selection handles when selected.
     */
    @Override
    public ShapeGroup createDisplayList(RenderContext context) {
        // The context is remembered here, so it holds whatever the last render passed, which is
        // null when the dialog builds a preview.
        this.context = context;

        ArrayList list = new ArrayList();
        // The handles are added before the subclass shapes, so the tile draws over them; only the
        // part outside the 5..187 by 5..235 tile area stays visible.
        if (selected) {
            list.add(selectHandle);
            list.add(highlightHandle);
        }
        addShapes(list, context);
        return new ShapeGroup(list);
    }

    /**
     * Tiles add their display list shapes in this method.
     */
    protected abstract void addShapes(ArrayList list, RenderContext context);


    /**
     * This default implementation does nothing
     */
    public void setSlot(int slot) {
    }


    /**
     * Return a string describing this tile
     */
    @Override
    public String toString() {
        return "Panel Tile " + super.toString();
    }

    /**
     * Return a brief type name appropriate for display to the user, like "Panel Tile"
     */
    public String getTypeName() {
        return "Panel Tile";
    }


    /**
     * Handle the click.
     * <p/> In edit mode the default implementation loads attributes with getDescription(),
     * otherwise it calls applyInfo().
     */
    @Override
    public void handleClick(Point2D point, MouseEvent event, Attributes attributes) {
        if (AppSettings.isEditMode()) {
            // Edit mode shows the description, which is empty unless a subclass overrides
            // getDescription.
            attributes.setText(getDescription());
        } else {
            applyInfo(attributes);
        }
    }


    /**
     * Subclasses should return a string describing their state here.
     * <p/> Default implementation returns an empty string.
     */
    public String getDescription() {
        return "";
    }


    /**
     * Subclasses should apply status info appropriate for the current state to attrs
     */
    @Override
    public void applyInfo(Attributes attributes) {

        // All three attributes are reset, so nothing set by a previously hovered element is left
        // showing.
        attributes.setText("");
        attributes.setIcon((Drawable) null);
        attributes.setCursor((Cursor) null);
    }


    /**
     * Return this tile in edit mode, else null.
     */
    @Override
    public CanvasElement hitTest(double x, double y) {
        // Outside edit mode tiles are invisible to hit testing, so clicks and drags fall through
        // to whatever lies beneath.
        return (AppSettings.isEditMode() ? this : null);
    }


    /**
     * Return the move action in edit mode, else no action.
     */
    @Override
    public int getDragMode() {
        // The drag mode, hitTest and getTransferable all check edit mode, so a tile can only be
        // moved while editing.
        return (AppSettings.isEditMode() ? DnDConstants.ACTION_MOVE : DnDConstants.ACTION_NONE);
    }


    /**
     * Return ourself as a Transferable in edit mode.
     */
    @Override
    public Transferable getTransferable() {
        return AppSettings.isEditMode() ? this : null;
    }


    /**
     * This default implementation throws a RuntimeException.
     */
    public void dragOver(DrawTool hitter, final DropTargetDragEvent event) {
        // Tiles are drag sources only; a drag or drop aimed at one that reaches this method
        // throws.
        throw new RuntimeException("dragTargetOver in PanelTile! " + this);
    }


    /**
     * This default implementation throws a RuntimeException.
     */
    public void drop(DrawTool hitter, DropTargetDropEvent event) {
        throw new RuntimeException("drop in PanelTile! " + this);
    }

    /**
     * Method declared on Transferable.
     */
    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }


    /**
     * Method declared on Transferable.
     */
    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        // These checks must cover the same three flavors as the flavors array, since the array is
        // what is advertised to drop targets.
        if (flavor.equals(tileFlavor)) {
            return true;
        }
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return true;
        }
        if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
            return true;
        }
        return false;
    }

    /**
     * Method declared on Transferable.
     */
    @Override
    public final Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {
        if (flavor.equals(tileFlavor)) {
            return this;
        }
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return toString();
        }
        if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
            try {
                // The "Unicode" charset writes a byte-order mark before UTF-16 text; any failure
                // is logged and turned into UnsupportedFlavorException.
                return new ByteArrayInputStream(toString().getBytes("Unicode"));
            } catch (Exception e) {
                Toolbox.logError(e);
                throw new UnsupportedFlavorException(flavor);
            }
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
