package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Palette;

import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPopupMenu;

/**
 * A tile that allows user-defined units to be displayed or set for another tile on the panel.
 */
public class UnitsTile extends PanelTile {

    /**
     * Entries are ParameterOverride objects parsed from the tile's user data; parseUnits returns
     * an empty list on unreadable data rather than null.
     */
    private final ArrayList units;             // [ParameterOverride]
    private String settingKey;
    private int selectedIndex;
    private DObject selector = null;

    /**
     * Creates a new instance from a PanelTileD.
     */
    public static PanelTile create (UserData.PanelTileD td) {
        return new UnitsTile(td);
    }

    /**
     * Constructs an instance from a PanelTileD.
     */
    public UnitsTile (UserData.PanelTileD td) {
        super (td);
        units = parseUnits(td.getData());
    }

    /**
     * @return "Units tile"
     */
    @Override
    public String toString() {
        return "Units tile";
    }

    /**
     * Add shapes to the diagram to illustrate the units tile.
     */
    @Override
    protected void addShapes (ArrayList shapes, RenderContext rc) {
        OperatorPanel panel = (OperatorPanel) rc;
        // The key joins workspace name and the first entry's name, so findUnitByKey can rebuild
        // the same key from a group name and a units key and read back the user's choice.
        settingKey = "units-" + getWorkspaceName() + "-" + getTopLabel();
        // Index 0 means the parameter's own units; index k (1..size) selects units.get(k-1), so
        // valid values run from 0 to units.size() inclusive.
        selectedIndex = Toolbox.prefs.getInt(settingKey, 0);
        if (selectedIndex > units.size()) {
            selectedIndex = 0;
        }

        primaryShape = new DShape("S 5 5 182 230 10 10", hoverStyle);
        shapes.add(primaryShape);
        shapes.add(new DString(rc, 96, 25, 160, titleStyle, 1, "Units"));

        binding = new DString(rc, 96, 227, 160, PTMeter.titleStyle3, 1, "");
        shapes.add(binding);
        int n = units.size();
        // One marker per selectable position: n overrides plus the default position at index 0, so
        // the loop runs n+1 times.
        for (int i=0; i<=n; i++) {
            Symbol marker = new Symbol(new DShape(PTSwitch.markerOutline, PTSwitch.markerStyle));
            shapes.add(new DObject(96.0, 120.0, marker,
                        new RenderRule(
                        AffineTransform.getRotateInstance(angleFor(i, n)))));

            // Labels are laid out by hand only for one to three overrides; with more, markers are
            // drawn but no labels are added.
            switch (n) {

            case 1:
                // label positions
                shapes.add(new DString(rc, 48, 58, 70, PTSwitch.labelStyle, 1, getLabel(0)));
                shapes.add(new DString(rc, 144, 58, 70, PTSwitch.labelStyle, 1, getLabel(1)));
                break;

            case 2:
                // label positions
                shapes.add(new DString(rc, 30, 76, 70, PTSwitch.labelStyle, 1, getLabel(0)));
                shapes.add(new DString(rc, 96, 44, 70, PTSwitch.labelStyle, 1, getLabel(1)));
                shapes.add(new DString(rc, 162, 76, 70, PTSwitch.labelStyle, 1, getLabel(2)));
                break;

            case 3:
                // label positions
                shapes.add(new DString(rc, 20, 100, 70, PTSwitch.labelStyle, 1, getLabel(0)));
                shapes.add(new DString(rc, 62, 50, 70, PTSwitch.labelStyle, 1, getLabel(1)));
                shapes.add(new DString(rc, 130, 50, 70, PTSwitch.labelStyle, 1, getLabel(2)));
                shapes.add(new DString(rc, 172, 100, 70, PTSwitch.labelStyle, 1, getLabel(3)));
                break;
            }
        }

        secondaryShape = new DShape(PTSwitch.knobOutline, PTSwitch.knobStyle, rc);
        tertiaryShape = new DShape(PTSwitch.switchOutline, PTSwitch.offStyle);
        DShape s1 = new DShape(PTSwitch.handleOutline, PTSwitch.handleStyle, rc);
        DShape s2 = new DShape(PTSwitch.switchInnerOutline, PTSwitch.onStyle, rc);
        Symbol marker = new Symbol(new Shape2[] {s1, s2});
        selector = new DObject(96.0, 120.0, marker, RenderRule.identityRule);

        shapes.add(secondaryShape);
        shapes.add(tertiaryShape);
        shapes.add(selector);
    }

    private String getTopLabel() {
        // Every entry carries the same group name from the header of the user data, so entry 0
        // stands for all; an empty list throws here.
        ParameterOverride ou = (ParameterOverride) units.get(0);
        return ou.name;
    }

    /**
     * Index 0 shows the name from the user data header; index i shows the label of override i-1,
     * matching the stored preference index.
     */
    private String getLabel (int i) {
        if (i == 0) {
            return ((ParameterOverride) units.get(0)).name;
        } else {
            return ((ParameterOverride) units.get(i-1)).label;
        }
    }

    @Override
    public void refreshShapes() {
        binding.setText(getLabel(selectedIndex));
        if (selector != null) {
            float ang = angleFor(selectedIndex, units.size());
            selector.moveTo(96.0, 120.0, new RenderRule(AffineTransform.getRotateInstance(ang)));
        }
        if (viewer != null) {
            viewer.onTileChanged(this);
        }
    }

    /**
     * Update status bar when the mouse is over it.
     * @param pt the point in diagram coordinates
     * @param event the mouse event
     * @param hit the component being hit
     */
    @Override
    public void onMouseOver (Point2D pt, MouseEvent event, DObject hit) {
        if (hit.getRenderContext() instanceof OperatorPanel &&
                    primaryShape.getBounds2().contains(pt)) {
           hit.setStatus("Units Tile");
           hit.setCursor(Palette.FINGER_CURSOR);
        } else {
           super.onMouseOver(pt, event, hit);
        }
    }

    /**
     * Steps to the next units selection and remembers it.
     */
    @Override
    public void onPress (Point2D pt, MouseEvent event, DObject hit) {
        // Cycles through positions 0..size and wraps to 0, which is also the "no override" choice
        // seen by findUnitByKey.
        selectedIndex++;
        if (selectedIndex > units.size()) {
            selectedIndex = 0;
        }
        // Stored before repainting so that other tiles resolving units during the repaint see the
        // new choice.
        Toolbox.prefs.putInt(settingKey, selectedIndex);
        getWorkspace().repaintTiles();
    }

    /**
     * Add items to the shared popup menu.
     */
    @Override
    protected void addMenuItems (JPopupMenu m, Point2D pt,
                    MouseEvent event) {
        Palette.addSeparatorIfNeeded(m);
    }

    @Override
    public boolean acceptsDrop (DropTargetEvent e) {
        return false;
    }

    @Override
    protected boolean acceptsDevice() {
        return false;
    }

    @Override
    protected boolean acceptsParameter() {
        return false;
    }

    @Override
    protected boolean acceptsLink() {
        return false;
    }

    /**
     * Returns the angle where the selector should point.
     * @param i the index of the selection, whose label is indicated
     * @param n the number of items in the selection list
     * @return the angle in radians
     */
    public static float angleFor (int i, int n) {
        float ang;
        // Hand-tuned angles for one to three overrides; otherwise positions spread over -2.5..+2.5
        // radians, e.g. n=4 gives -2.5, -1.25, 0, 1.25, 2.5 for i=0..4.
        switch (n) {
            case 1:
                // With one override there are two positions, symmetric about straight up.
                ang = (i == 1) ? 0.6F : -0.6F;
            break;
            case 2:
                if (i == 0) {
                    ang = -1.0F;
                } else if (i == 1) {
                    ang = 0.0F;
                } else {
                    ang = 1.0F;
                }
            break;
            case 3:
                if (i == 0) {
                    ang = -1.35F;
                } else if (i == 1) {
                    ang = -0.45F;
                } else if (i == 2) {
                    ang = 0.45F;
                } else {
                    ang = 1.35F;
                }
            break;
            default:
                ang = -2.5F + 5.0F * i / n;
                break;
        }
        return ang;
    }

    static private double readDouble (byte[] ud, int iw) {
                // Big-endian IEEE 754 double from eight bytes at iw; iw is a local copy, so
                // callers must advance their own index by 8.
                return Double.longBitsToDouble(
                  ((ud[iw++] & 0xffL) << 56) +
                  ((ud[iw++] & 0xffL) << 48) +
                  ((ud[iw++] & 0xffL) << 40) +
                  ((ud[iw++] & 0xffL) << 32) +
                  ((ud[iw++] & 0xffL) << 24) +
                  ((ud[iw++] & 0xffL) << 16) +
                  ((ud[iw++] & 0xffL) << 8) +
                  (ud[iw++] & 0xffL));
    }

    /**
     * Returns an ArrayList of ParameterOverride objects that describe all the overrides to be applied.
     * @param ud user data for this tile
     */
    public static ArrayList parseUnits (byte[] ud) {
        ArrayList list = new ArrayList();

        try {
            // Layout: a length byte and UTF-8 group name, then entries of a length byte, UTF-8
            // label, one double and optionally a second.
            int iw = 0;
            int size = ud[iw++] & 0xff;
            String name = new String (ud, iw, size, "UTF-8");
            iw += size;
            while (iw < ud.length) {
                size = ud[iw++] & 0xff;
                // The high bit of the length byte flags a second double, leaving labels up to 127
                // bytes.
                boolean twoDoubles = (size & 0x80) != 0;
                size &= 0x7F;
                String label = new String (ud, iw, size, "UTF-8");
                iw += size;
                double d0 = readDouble(ud, iw);
                iw += 8;
                // A second value that is absent reads as 0.0.
                double d1 = 0.0;
                if (twoDoubles) {
                    d1 = readDouble(ud, iw);
                    iw += 8;
                }
                list.add(new ParameterOverride(name, label, d0, d1));
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return list;
    }

    /**
     * Returns the name of the parameter group controlled by the tile whose user data is ud. May return
     * null if the data can't be read.
     */
    private static String readName (byte[] ud) {
        // Reads only the header name, without parsing the entries.
        String name = null;
        try {
            int iw = 0;
            int size = ud[iw++] & 0xff;
            name = new String (ud, iw, size, "UTF-8");
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return name;

    }

    /**
     * Given a parameter group name and a parameter name within the group,
     * looks for a units tile for that group that sets units for that parameter.
     * @param p the Parameter within a parameter group
     * @param groupName the name of the parameter group to search for alternate units
     * @return the matching ParameterOverride or null if none found
     */
    public static ParameterOverride findUnit (Parameter p, String groupName) {
        return findUnitByKey(p.getUnit(), groupName);
    }

    /**
     * Given a parameter group and parameter name within the group,
     * looks for a units tile for that group that sets units for that parameter.
     * @param unitKey a key to find user-selected units
     * @param groupName the name of the parameter group to search for a units tile
     * @return the matching ParameterOverride, or null if none found
     */
    public static ParameterOverride findUnitByKey (String unitKey, String groupName) {
        // check properties to see which units the user last selected
        String settingKey = "units-" + groupName + "-" + unitKey;
        int ui = Toolbox.prefs.getInt(settingKey, 0);
        // A stored 0 means the user chose the parameter's own units, so no tile lookup is needed.
        if (ui != 0) {
            // get the matching group for the template or card
            ArrayList tiles = PanelData.getTilesForPanel(groupName);
            // look through all the tiles in the group
            Iterator it = tiles.iterator();
            while (it.hasNext()) {
                UserData.PanelTileD ptd = (UserData.PanelTileD) it.next();
                // The first tile in the group whose header name equals unitKey wins; later
                // duplicates are ignored.
                if (unitKey.equals(readName(ptd.getData()))) {
                    ArrayList units = parseUnits(ptd.getData());
                    // The stored index is one-based over the overrides, matching getLabel; an
                    // index beyond the list throws.
                    return (ParameterOverride) units.get(ui-1);
                }
            }
        }
        return null;
    }
}
