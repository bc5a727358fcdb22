/*
 * Shows the current time and date on a panel tile, refreshed once per second by a Swing `Timer`
 * that calls back into this tile. The two formats are chosen once for all tiles from preferences,
 * falling back to the locale's short styles. `addShapes` creates the time and date text shapes,
 * starts the timer and fills them at once. `release` stops the timer. Drags and drops onto the
 * tile are always rejected.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Timer;

/**
 * A panel tile that shows the current time and date.
 */

public class SpecialLinkTile extends PanelTile implements ActionListener
{
  private static final FontStyle largeStyle =
	  new FontStyle(Color.black, new Font("sansserif", Font.BOLD, 60));
  private static final FontStyle smallStyle =
	  new FontStyle(Color.black, new Font("sansserif", Font.BOLD, 40));

  /**
   * Static, so every instance shares the formats chosen in the static block below.
   */
  private static DateFormat timeFormat = null;
  private static DateFormat dateFormat = null;

  private DString timeText = null;
  private DString dateText = null;
  /**
   * Each tile owns its timer; it fires every 1000 ms and calls `actionPerformed`, but only after
   * `addShapes` starts it.
   */
  private final Timer ticker = new Timer(1000, this); // tick each 1000 ms

  static {
    // A custom pattern overrides the default. A pattern that `SimpleDateFormat` rejects is logged
    // and leaves the field null, so the short locale format is used instead.
    String tfmt = Toolbox.prefs.get("operator-panel-custom-time-format", null);
    if (tfmt != null) {
      try { timeFormat = new SimpleDateFormat(tfmt); }
      catch (Exception e) { Toolbox.logException(e); }
    }
    if (timeFormat == null) timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    String dfmt = Toolbox.prefs.get("operator-panel-custom-date-format", null);
    if (dfmt != null) {
      try { dateFormat = new SimpleDateFormat(dfmt); }
      catch (Exception e) { Toolbox.logException(e); }
    }
    if (dateFormat == null) dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
  }

  private static final DataFlavor[] dropFlavors =
	{ Parameter.parameterFlavor, Device.deviceFlavor };

  public SpecialLinkTile(UserData.PanelTileD tileData) {
    super(tileData);
  }
  
  /**
   * Stopping the timer ends the once-per-second `updateClock` calls for a tile that is no longer
   * shown.
   */
  public void release() {
    super.release();
    ticker.stop();
  }

  public String toString() {
    return "Data & Time tile\n stored in " + tileData.getDevice();
  }
  
  public String getTypeName() {
	  return toString();
  }

  public void actionPerformed(ActionEvent ae) {
    updateClock();
  }

  protected void addShapes(ArrayList shapes, RenderContext context) {
    shapes.add(tileShape);

    // Header stripe behind the label
    shapes.add(new DShape(
            "M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z",
            PanelLinkTile.softFill));
    shapes.add(new DString(96f, 25f, 160f, labelStyle,
            1, Toolbox.localize("LABEL_DATE_AND_TIME")));

    // These fields are replaced on every `addShapes` call, so updates go to the most recently
    // built text shapes.
    timeText = new DString(context, 96f, 110f, 160f,
        largeStyle, 1, "");
    shapes.add(timeText);
    dateText = new DString(context, 96f, 170f, 160f,
            smallStyle, 1, "");
    shapes.add(dateText);
    
    ticker.start();
    // Fills the text at once, so it is not blank until the first tick a second later.
    updateClock();
  }
  
  /**
   * Both strings come from one `Date`, so time and date stay consistent; the null checks cover
   * calls made before `addShapes` has created the text shapes.
   */
  private void updateClock() {
    Date d = new Date();
    if (timeText != null)
        timeText.setText(timeFormat.format(d));
    if (dateText != null)
        dateText.setText(dateFormat.format(d));
  }
	
  /**
   * On mouse-over the time and date tile shows no form of "drop here"
   * indication.
   */

  public void handleDragOver(OperatorPanel dt, DropTargetDragEvent dtde) {
	// Rejects every drag regardless of data flavor, so no drop indication appears.
	dt.onDragRejected(dtde);
  }
  
  public void handleDrop(OperatorPanel dt, DropTargetDropEvent dtde) {
	// Every drop is likewise refused.
	dt.onDropRejected(dtde);
  }

}
