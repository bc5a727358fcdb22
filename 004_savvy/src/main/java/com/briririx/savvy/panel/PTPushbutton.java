package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.graphics.Look;
import com.briririx.savvy.graphics.NoteDisplay;
import com.briririx.savvy.graphics.PanelShape;
import com.briririx.savvy.graphics.ShapeContext;
import com.briririx.savvy.graphics.TextShape;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterLink;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.UiUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * Abstract base class for momentary and latching pushbutton tiles.
 * Intended to provide a substantial basis for the actual implementations.
 */
abstract public class PTPushbutton
    extends PanelTile
    implements ActionListener
{
    // Static initializer does paths
    static {
        try {
            outerPath = PanelShape.parsePath("S 36 60 120 120 40 40");
            innerPath = PanelShape.parsePath("S 46 70 100 100 20 20");

        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }


    /**
     * Indicator that a given Parameter can be represented with a pushbutton.
     *
     * @param parameter the parameter
     *
     * @return <b>true</b> if so, <b>false</b> otherwise
     */
    static public boolean isRecommended(Parameter parameter)
    {
        // A read-only parameter is never offered as a pushbutton.
        if (!parameter.isWritable())
            return false;

        else if (isLamp(parameter)) {
            // A lamp qualifies only when linked from source 690 to this parameter.
            ParameterLink link = parameter.getLink();
            // The link must point back at this same parameter number; a link from source 690 to
            // another target does not count.
            return (link != null            &&
                link.source.id == 690  &&
                link.targetNumber == parameter.number);

        } else if (isSwitch(parameter))
            return true;

        else
            return false;
    }


    /**
     * Constructor
     *
     * @param tileData info about the tile including layout
     * @param parameter backing parameter for the tile
     */
    public PTPushbutton  (UserData.PanelTileD tileData,
                          Parameter parameter)
    {
        super(tileData, parameter);

        // Kept apart from innerShape for hit-testing, and built from getInnerPath so subclasses
        // that override the path test clicks against their own shape.
        faceShape = new PanelShape(getInnerPath(), innerLook);
    }


    /**
     * Stop the repeat timer as well as any other repetitive behavior.
     */
    @Override
    public void stopRepeat()
    {
        super.stopRepeat();
        // The repeat timer fires every 50 ms while pressed, so it must be stopped here as well.
        repeatTimer.stop();
    }


    /**
     * Builds the panel tile graphics on the supplied list.
     *
     * @param list the list to add the shapes to
     * @param ctx the shape context
     */
    @Override
    protected void buildShapes(ArrayList list, ShapeContext ctx)
    {
        super.buildShapes(list, ctx);

        // Outer and inner shapes are replaced on each build; refresh swaps their looks from the
        // current value.
        outerShape = new PanelShape(getOuterPath(), getUpLook(), ctx);
        innerShape = new PanelShape(getInnerPath(), getFaceLook(), ctx);
        list.add(outerShape);
        list.add(innerShape);

        auxLabelShape = new TextShape(
            ctx, 96.0F, 227.0F, 160.0F, valueSource, 1, "");
        list.add(auxLabelShape);
    }


    @Override
    protected boolean hasBezel()
    {
        return true;
    }


    @Override
    protected String getBezelLabel()
    {
        return Toolbox.getString("PANEL_TILE_AUX_BEZEL");
    }


    @Override
    protected boolean hasAuxiliary()
    {
        return true;
    }


    @Override
    protected String getAuxLabel()
    {
        return Toolbox.getString("PANEL_TILE_AUX_BUTTON");
    }


    /**
     * Get the inner (button face) shape of the switch.
     */
    protected GeneralPath getInnerPath()
    {
        return innerPath;
    }


    /**
     * Get the shape of the entire button (the inner path
     * is within the outer path).
     */
    protected GeneralPath getOuterPath()
    {
        return outerPath;
    }


    @Override
    public void refresh()
    {
        // Shapes are null until buildShapes runs, so refresh before the first build skips the
        // button update.
        if (outerShape != null && innerShape != null) {
            boolean on = getValue() != 0;

            outerShape.setLook(on ? getDownLook() : getUpLook());
            innerShape.setLook(on ? getPressedFaceLook() : getFaceLook());
        }
        if (auxLabelShape != null) {
            auxLabelShape.setText(getAuxState());
        }
        super.refresh();
    }


    /**
     * Shows an actuate hint when hovering over the button face.
     */
    @Override
    public void onHover(Point2D p,
                        MouseEvent e,
                        NoteDisplay su)
    {
        if (faceShape.getOutline().contains(p) && isEnabled()) {
            su.showNote(Toolbox.getString("NOTE_CLICK_TO_ACTUATE"));

        } else
            super.onHover(p, e, su);
    }


    /**
     * Releases a pressed pushbutton before cancelling.
     */
    @Override
    public void cancel(NoteDisplay su)
    {
        // Releasing first makes a momentary button write 0 before the cancel, so a cancelled press
        // does not stay on.
        if (pressed) {
            setPressed(false);
        }
        super.cancel(su);
    }


    /**
     * Handle mouse press to show button being pushed.
     */
    @Override
    public void onMousePressed(Point2D p,
                               MouseEvent e,
                               NoteDisplay su)
    {
        // Pressing needs the primary button, a point on the face, an enabled tile and a button not
        // held.
        if (UiUtil.isPrimaryButton(e)                    &&
            faceShape.getOutline().contains(p)  &&
            isEnabled()                    &&
            !isHeld()) {                   // can't push held button

            setPressed(true);
        }
    }


    /**
     * Handle mouse release over the button face, firing unless a deferred
     * or confirmed action is not ready.
     */
    @Override
    public void onMouseReleased(Point2D p,
                                MouseEvent e,
                                NoteDisplay su)
    {
        // The release must also be on the face; pressing and dragging off the face fires nothing,
        // but a pressed button is still released.
        if (UiUtil.isPrimaryButton(e)    &&
            faceShape.getOutline().contains(p)  &&
            isEnabled()) {
            if (isDeferred()) {
                // A deferred button fires only when its deferred state matches the panel's current
                // one.
                if (getDeferredState() == panel.getCurrentDeferredState()) {
                    fire(su);
                }

            } else if (hasConfirm()) {
                if (isConfirmed()) {
                    fire(su);
                }

            } else {  // Neither confirmed nor deferred
                fire(su);
            }
        } else if (pressed && UiUtil.isPrimaryButton(e)) {
            setPressed(false);
        }
    }


    /**
     * Release the button, briefly pressing it first if held, then actuate
     * if allowed.
     *
     * @param su the note display
     */
    private void fire(NoteDisplay su)
    {
        // A held button is pressed for strobeInterval (50 ms) before release, so the change shows.
        // The sleep blocks the calling thread, and an interrupt only ends the pause early.
        if (isHeld()) {
            setPressed(true);
            try {
                Thread.sleep(strobeInterval);

            } catch (InterruptedException e) {}
        }
        setPressed(false);

        // The value is always released first; canFire then decides whether the action itself runs.
        if (canFire()) {
            actuate(su, panel.getActuationSource());
        }
    }


    /**
     * Show the button pushed or released.
     *
     * @param wasPressed if true, show button being pushed, if false then released
     */
    private void setPressed(boolean wasPressed)
    {
        try {
            // A toggling button only ever writes 1 here; releasing writes nothing, so the value
            // stays 1.
            if (isToggling()) {
                if (wasPressed) {
                    setValue(1.0); // Impossible to unlatch in this implementation
                }

            } else {
                setValue(wasPressed ? 1.0 : 0.0);
            }
            // pressed is set only after setValue succeeds; on an exception it keeps its old state
            // and the error is reported.
            pressed = wasPressed;
            // Called directly with null to start or stop the repeat timer at once, without waiting
            // for its first tick.
            actionPerformed(null);

        } catch (Exception e) {
            Toolbox.reportException(e);
        }
    }


    /**
     * ActionListener on repeatTimer; repeatedly sets the Parameter's value
     * while the button is pressed.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Repeat only runs for a parameter linked from source 690 to itself and while the button
        // is down.
        if (isPressedState() && pressed) {
            // Restart or arm repeat
            if (repeatTimer.isRunning()) {
                // The first call starts the timer; each later tick rewrites 1 until release or
                // failure.
                try {
                    setValue(1.0);

                } catch (Exception ex) {
                    // On a failed write, repeat stops and the button counts as released so it does
                    // not keep retrying.
                    repeatTimer.stop();
                    pressed = false;
                    Toolbox.logException(ex);
                }

            } else {
                repeatTimer.start();
            }

        } else {
            repeatTimer.stop();
        }
    }


    /**
     * Returns <b>true</b> if the parameter is linked from source 227,
     * <b>false</b> otherwise.
     *
     * @return <b>true</b> if so, <b>false</b> otherwise.
     */
    private boolean isLatchedState()
    {
        ParameterLink link = parameter.getLink();
        return (link != null            &&
            link.source.id == 227  &&
            link.targetNumber == parameter.number);
    }


    /**
     * Returns <b>true</b> if the parameter is linked from source 690,
     * <b>false</b> otherwise.
     *
     * @return <b>true</b> if so, <b>false</b> otherwise.
     */
    private boolean isPressedState()
    {
        ParameterLink link = parameter.getLink();
        return (link != null            &&
            link.source.id == 690  &&
            link.targetNumber == parameter.number);
    }


    /**
     * Indicate if this Parameter is latched pushbutton or a switch.
     *
     * @return <b>true</b> if so, <b>false</b> if the parameter implements an
     * unlatching momentary button
     */
    private boolean isToggling()
    {
        // Latched (linked from source 227) or switch parameters hold their value on release;
        // others return to 0.
        return isLatchedState() || isSwitch(parameter);
    }


    /**
     * Look of the outer shape when released.
     *
     * @return the look
     */
    protected Look getUpLook()
    {
        return upLook;
    }


    /**
     * Look of the outer shape when pressed.
     *
     * @return the look
     */
    protected Look getDownLook()
    {
        return downLook;
    }


    /**
     * Look of the button face when released.
     *
     * @return the look
     */
    abstract protected Look getFaceLook();


    /**
     * Look of the button face when the pushbutton
     * is pressed.
     *
     * @return the look
     */
    abstract protected Look getPressedFaceLook();


    /**
     * Milliseconds to show a differentiator when flipping from
     * held to un-held state.
     */
    static private final int    strobeInterval = 50;

    static private GeneralPath    outerPath;
    static private GeneralPath    innerPath;

    static private final Color      upColor = new Color(0xCCCCCC),
        downColor = new Color(0xFFCC33);

    static private final Look    upLook = new Look(upColor, upColor, Look.PLAIN),
        downLook = new Look(downColor, downColor, Look.PLAIN);

    private PanelShape faceShape;

    private boolean           pressed = false;
    /**
     * Ticks every 50 ms and calls actionPerformed on this tile; it runs only between press and
     * release.
     */
    private Timer             repeatTimer = new Timer(50, this);
}
