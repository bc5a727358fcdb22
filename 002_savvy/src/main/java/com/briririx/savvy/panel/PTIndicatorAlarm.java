package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData.PanelTileD;
import com.briririx.savvy.ui.PopupUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.Timer;

/**
 * Panel tile for a status display that flashes when the
 * parameter is true (non-zero).
 */
public class PTIndicatorAlarm extends PTIndicator implements ActionListener {
    /*======================================================== Constants === */

    private static final Color alarmYellow = new Color(0xFFD020);

    private static final Color alarmRed = new Color(0xFF1018);

    private static final PaintStyle alarmYellowStyle = new PaintStyle(alarmYellow, alarmYellow, PaintStyle.FILL);

    private static final PaintStyle alarmRedStyle = new PaintStyle(alarmRed, alarmRed, PaintStyle.FILL);

    /*=========================================================== Globals === */

    private DShape hitShape;

    /**
     * Parameter state seen at the last updateDisplay(). It is used to detect the false-to-true
     * edge and also decides whether the ring is red.
     */
    private boolean wasActive = false;

    /**
     * Set on each false-to-true edge and cleared only by a right-click cancel. While false the
     * body stays steady even if the parameter is still true.
     */
    private boolean alarmActive = false;

    private boolean flashOn = false;

    /**
     * Swing timer, so actionPerformed runs on the event thread. It fires every 600 ms, giving a
     * 1.2 s flash cycle.
     */
    private Timer flashTimer = new Timer(600, this);

    /*======================================================= Class Methods === */

    /**
     * Return a unique integer codel which identifies this class.  This
     * is used to translate between objects and IDs when saving and
     * restoring documents.
     */
    public static int getID() {
        return 25;
    }

    public static boolean isRecommended(Parameter param) {
        return param.info.kind == ParamType.BOOLEAN && !param.canStartDrag();
    }

    /*==================================================== Object Methods === */

    public PTIndicatorAlarm(PanelTileD panelData, Parameter param) {
        super(panelData, param);
        hitShape = new DShape(innerRingShape, plainStyle);
    }

    @Override
    public void update() {
        super.update();
        // Any flashing stops here. It restarts only on a later false-to-true change seen by
        // updateDisplay().
        flashTimer.stop();
    }

    @Override
    public String toString() {
        return "Alarm indicator panel tile " + parameter.toString();
    }

    /**
     * Update the display with the current value of the parameter.
     */
    @Override
    protected void updateDisplay() {
        boolean active = (parameter.getValue() != 0);
        // Only the rising edge sounds and starts flashing. Staying true changes nothing, so a
        // cancelled alarm stays quiet until the parameter goes false and true again.
        if (active && !wasActive) {
            // I was off, now I'm on, start alarm
            Toolbox.playSound("ahooga.aiff");
            flashTimer.start();
            alarmActive = true;
            flashOn = true;
        } else if (!active) {
            // If I'm not on, no alarm
            flashTimer.stop();
        }
        // Must be recorded before updateDisplay2(), which reads it to choose the ring and body
        // styles.
        wasActive = active;
        updateDisplay2();
    }

    /**
     * An event timer has fired to flip the alarm flasher on/off.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        flashOn = !flashOn;
        updateDisplay2();
    }

    /**
     * Update the actual display
     */
    private void updateDisplay2() {
        if (bodyItem != null) {
            if (ringItem != null) {
                // The ring stays red as long as the parameter is true, even after a cancel. Only
                // the yellow body flash depends on alarmActive.
                if (wasActive) {
                    if (alarmActive && flashOn) {
                        bodyItem.setStyle(alarmYellowStyle);
                    } else {
                        bodyItem.setStyle(offStyle);
                    }
                    ringItem.setStyle(alarmRedStyle);
                } else {
                    ringItem.setStyle(offStyle);
                    bodyItem.setStyle(alarmActive ? alarmYellowStyle : offStyle);
                }
            }
        }
        if (context != null) {
            context.repaint(this);
        }
    }

    /*------------------------------------------------------ Click Handling -- */

    /**
     * Show the cancel hint while the alarm is active and the point is
     * over the tile.
     */
    @Override
    public void handleClick(Point2D point, MouseEvent event, DObject info) {
        if (alarmActive && hitShape.getOutline().contains(point)) {
            String prompt = Toolbox.getString("NOTE_CLICK_TO_CANCEL");
            info.setNote(prompt);
        } else {
            super.handleClick(point, event, info);
        }
    }

    @Override
    public void onMouseClick(Point2D point, MouseEvent event, DObject info) {
        // A right-click on the ring stops the flashing but does not change the parameter value or
        // the red ring.
        if (PopupUtil.isRightButtonDown(event) && hitShape.getOutline().contains(point)) {
            flashTimer.stop();
            alarmActive = false;
            flashOn = false;
            updateDisplay2();
        }
    }

    /**
     * Return the ring PaintStyle
     */
    @Override
    protected PaintStyle getRingStyle() {
        // Null, because updateDisplay2() sets the ring and body styles directly.
        return null;
    }

    @Override
    protected GeneralPath getBodyShape() {
        return outerRingShape;
    }
}
