package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.Timer;

/**
 * An indicator that reacts to fault bits by commanding an audible and visible alarm.
 * The alarm is initiated when the bit goes from 0 to 1, and remains latched even after
 * the source bit returns to 0.
 * <p>
 * To cancel the alarm, the user clicks on the lamp.
 * <p>
 * The tile always spins up in a latched-off state, ready to react to a transition to 1.
 */
public class PTAlarm extends PTIndicator implements ActionListener {

    private final static Color amberColor = new Color(0xFFD020);
    private final static Color redColor = new Color(0xFF1018);
    private static final PaintStyle amberStyle = new PaintStyle (
			amberColor, amberColor, PaintStyle.LAMP);
    private static final PaintStyle redStyle = new PaintStyle (
			redColor, redColor, PaintStyle.LAMP);
    private DShape cancelArea;
    /**
     * Holds the previous sample so that only a 0-to-1 edge starts the alarm.
     */
    private boolean wasActive = false;      // true when cause is active, even if alarm is tripped
    /**
     * Stays true after the source returns to 0 until the user clicks the lamp.
     */
    private boolean alarmLatched = false;   // true when state is tripped and can't be updated
    private boolean blinkOn = false;        // true when outer ring is amber
    /**
     * Toggles the amber ring every 600 ms while running; stopped on dispose so it does not fire
     * after the workspace closes.
     */
    private Timer blinkTimer = new Timer(600, this);

    /**
     * Returns true if p is at bit level, and is not output.
     */
    public static boolean isRecommended (Parameter p) {
         return (p.info.kind == ParamType.BOOLEAN &&
                               p.info.direction != Parameter.DIR_OUTPUT);
    }

    /**
     * Constructs an instance.
     * @param td the UserData that defines this tile
     */
    public PTAlarm (UserData.PanelTileD td, Parameter p) {
        super(td, p);
        cancelArea = new DShape (lampRingSmallPath, plainStyle);
    }

    /**
     * Called when the tile's workspace is closing.
     */
    @Override
    public void reset() {
        super.reset();
        blinkTimer.stop();
    }

    /**
     * @return "Alarm Indicator tile"
     */
    @Override
    public String toString() {
        return "Alarm Indicator tile";
    }

    /**
     * Called from updateTiles only.
     */
    @Override
    public void refreshShapes() {
        boolean active = mainParameter.getValue() != 0.0;

        // Only the rising edge sounds and latches; staying active does not retrigger, and a click
        // cancel holds until the source drops and rises again.
        if (active && !wasActive) {
            Toolbox.playSound ("ahooga.aiff");
            blinkTimer.start();
            alarmLatched = true;
            blinkOn = true;
        } else if (!active) {
            // The blink stops when the cause clears, but the latch remains until cancelled.
            blinkTimer.stop();
        }
        // Updated before refreshColors, which reads wasActive to choose the colours.
        wasActive = active;
        refreshColors();
        super.refreshShapes();
    }

    /**
     * Invoked by the blink timer.
     */
    @Override
    public void actionPerformed (ActionEvent event) {
        blinkOn = !blinkOn;
        refreshColors();
    }

    private void refreshColors() {
        // Shapes exist only after addShapes has run; before that, only the viewer is told of the
        // change.
        if (secondaryShape != null && tertiaryShape != null) {
            if (wasActive) {
                // While active, the inner lamp blinks amber only if the alarm is still latched;
                // the outer ring stays red for as long as the cause is active.
                if (alarmLatched && blinkOn) {
                    secondaryShape.setStyle(amberStyle);
                } else {
                    secondaryShape.setStyle(offStyle);
                }
                tertiaryShape.setStyle(redStyle);
            } else {
                tertiaryShape.setStyle(offStyle);
                secondaryShape.setStyle(alarmLatched ? amberStyle : offStyle);
            }
        }
        if (viewer != null) {
            viewer.onTileChanged(this);
        }
    }

    /**
     * Update status bar when the mouse is over this tile.
     * @param pt the point in panel coordinates
     * @param event the mouse event
     * @param hit the component under the mouse
     */
    @Override
    public void onMouseOver (Point2D pt, MouseEvent event, DObject hit) {
        // The cancel hint appears only while latched; otherwise status is left to the superclass.
        if (alarmLatched && cancelArea.getBounds2().contains(pt)) {
            hit.setStatus(Toolbox.getString("NOTE_CLICK_TO_CANCEL"));
        } else {
            super.onMouseOver(pt, event, hit);
        }
    }

    /**
     * Cancels the alarm when the left mouse button is clicked on the lamp.
     */
    @Override
    public void onPress (Point2D pt, MouseEvent event, DObject hit) {
        if (Palette.isLeftButton(event)) {
            if (cancelArea.getBounds2().contains(pt)) {
                blinkTimer.stop();
                alarmLatched = false;
                blinkOn = false;
                refreshColors();
            }
        }
    }

    @Override
    protected PaintStyle getLitStyle() {
        return redStyle;
    }

    @Override
    protected GeneralPath getOuterRingPath() {
        return lampRingLargePath;
    }
}
