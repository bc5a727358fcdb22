package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.graphics.Look;
import com.briririx.savvy.graphics.NoteDisplay;
import com.briririx.savvy.graphics.PanelShape;
import com.briririx.savvy.graphics.ShapeContext;
import com.briririx.savvy.graphics.TextShape;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Program panel tile; clicking its icon opens the parameter for editing.
 */
public class PTProgram
    extends PanelTile
{
    /**
     * Indicator that a given Parameter can be represented with a program tile.
     *
     * @param parameter the parameter
     *
     * @return <b>true</b> if so, <b>false</b> otherwise
     */
    static public boolean isRecommended(Parameter parameter)
    {
        // Any program parameter qualifies, whether or not it is writable.
        return isProgram(parameter);
    }


    /**
     * Constructor
     *
     * @param tileData info about the tile including layout
     * @param parameter backing parameter for the tile
     */
    public PTProgram  (UserData.PanelTileD tileData, Parameter parameter)
    {
        super(tileData, parameter);

        // Built in the constructor, not in buildShapes, so onHover can hit-test it before any
        // shapes are built and the same instance is re-added on each rebuild.
        iconShape = new PanelShape(iconPath, programLook);
    }


    /**
     * Return a descriptive string
     *
     * @return the String
     */
    @Override
    public String toString()
    {
        return "Program panel tile";
    }


    /**
     * Builds the tile's own shapes, without those of the superclass.
     *
     * @param list the list to add the shapes to
     * @param ctx the shape context
     */
    @Override
    protected void buildShapes(ArrayList list, ShapeContext ctx)
    {
        // This override does not call super.buildShapes, so the tile draws its own body, top bar
        // and label in place of the superclass shapes.
        bodyShape = new PanelShape("M 5 30 L 5 230 Q 5 235 10 235 L 182 235 Q 187 235 187 230 L 187 30 Z",
            bodyLook);
        list.add(bodyShape);

        topBarShape = new PanelShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z",
            topBarLook);
        list.add(topBarShape);

        // The arrow starts hidden and nothing here makes it visible.
        arrowShape = new PanelShape("M 170 9 L 180 26 L 160 26 L 170 9 M 170 16 L 170 20 M 170 23",
            arrowLook);
        arrowShape.setVisible(false);
        list.add(arrowShape);

        list.add(new TextShape(ctx, 96.0F, 25.0F, 160.0F, labelLook, 1, getLabelText()));

        // The accent is added after the icon so it is drawn on top of it.
        list.add(iconShape);
        list.add(new PanelShape(iconAccentPath, programAccentLook));
    }


    /**
     * Registers this tile with the parameter's listeners.
     */
    @Override
    protected void registerListener()
    {
        // Registers on the parameter's own listener list.
        parameter.listeners.addListener(this);
    }


    /**
     * Removes this tile from the parameter's listeners.
     */
    @Override
    protected void  unregisterListener()
    {
        parameter.listeners.removeListener(this);
    }


    /**
     * Don't show any state, regardless of what the Parameter is doing
     */
    @Override
    public void refresh()
    {
    }


    /**
     * Shows an edit hint when hovering over the icon.
     */
    @Override
    public void onHover(Point2D p,
                        MouseEvent e,
                        NoteDisplay su)
    {
        // The hint is shown only over the icon and only while enabled; anywhere else the
        // superclass hover applies.
        if (iconShape.getOutline().contains(p) && isEnabled()) {
            su.showNote(Toolbox.getString("NOTE_CLICK_TO_EDIT"));

        } else
            super.onHover(p, e, su);
    }


    /**
     * Opens the parameter for editing on release.
     */
    @Override
    public void onMouseReleased(Point2D p,
                                MouseEvent e,
                                NoteDisplay su)
    {
        // Release anywhere on the tile opens the editor; unlike hover, no icon hit-test is done.
        if (isEnabled()) {
            parameter.openEditor(e);
        }
    }


    // Shapes, colors, and Looks
    static private final Color  programColor =
        new Color(0x6E97CB);    // program icon fill color

    static private final Look  programLook =
        new Look(programColor, programColor, Look.PLAIN);

    static private final Color  programAccentColor =
        new Color(0x4E77AB);    // program icon accent color

    /**
     * Fill in the icon color and outline in the darker accent, so the accent strokes show over the
     * icon.
     */
    static private final Look  programAccentLook =
        new Look(programColor, programAccentColor, Look.OUTLINED);

    /**
     * The icon shape.
     */
    private PanelShape  iconShape;

    /**
     * The icon path.
     */
    static protected GeneralPath    iconPath = null;

    /**
     * The accent path drawn over the icon.
     */
    static protected GeneralPath    iconAccentPath = null;

    /**
     * Static initalization for the shapes.
     */
    static {
        try {
            iconPath = PanelShape.parsePath("S 36 60 120 120 40 40");
            iconAccentPath = PanelShape.parsePath("R 89 90 14 50 M  89 140 L 96 155 L 103 140 r 0.5 96 116");

        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }
}
