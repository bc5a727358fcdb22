/*
 * Plots a linked parameter's recent history as a scrolling line inside a rounded tile.
 * refreshShapes adds each value it sees to pendingValues. A Swing timer ticks every intervalMs/172
 * milliseconds and calls sampleAndRedraw, which averages those values into the next slot of a
 * 172-slot ring buffer and rebuilds the trend path from newest to oldest. addShapes builds the
 * shapes, takes a first sample and starts the timer, and reset stops it. Subclasses differ only in
 * the interval they pass to the constructor.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Timer;

/**
 * Common parent class for the Trend Meter tile types.
 */
public abstract class PTTrend extends PTMeter
implements ActionListener
{
    ///
    ///  Class constants
    ///

    protected static final FontStyle labelStyle4 =
        new FontStyle(Color.black, new Font("sansserif", Font.BOLD, 60));

    protected static final Color lightGray2 = new Color(0xcccccc);
    protected static final Color mediumGray = new Color(0x8080dd);
    protected static final Color paleGray2 = new Color(0xdddddd);

    protected static final PaintStyle valueStyle =
        new PaintStyle(lightGray2, lightGray2, PaintStyle.HAIRLINE);
    
    protected static final PaintStyle gridStyle =
        new PaintStyle(Palette.TRANSPARENT_WHITE, mediumGray, 
                       PaintStyle.SOLID_2);
    
    protected static final PaintStyle axisStyle =
        new PaintStyle(Palette.TRANSPARENT_WHITE, paleGray2, PaintStyle.THIN);

    protected static GeneralPath upperPlotPath = null;
    protected static GeneralPath lowerPlotPath = null;
    protected static GeneralPath baselinePath  = null;
    static {
        // The paths are parsed once and shared by every tile; if parsing throws, the exception is
        // only logged and the path stays null.
        try {
            upperPlotPath = DShape.parsePath(
                "R 10 35 172 60");
            lowerPlotPath = DShape.parsePath(
                "R 10 100 172 130");
            // The baseline sits at y = 165, the same level scaleToY gives a zero sample.
            baselinePath = DShape.parsePath(
                "M 10 165 L 182 165");
        } catch (Exception e) { Toolbox.logException(e); }
    }

    ///
    ///  Instance members
    ///

    private DShape baselineShape = null;

        // The trend line itself.
    protected DShape trendShape = null;

        // Period covered by the whole plot.
    private int intervalMs = 0;
    private final Timer timer;
    private boolean bufferFull = false;
    /**
     * Slot the next sample goes into; bufferFull turns true the first time this index wraps, and
     * from then on every slot holds a real sample.
     */
    private int writeIndex = 0;
    
        // Ring buffer of averaged samples, one per horizontal pixel of the
        // plot.
    private double[] samples = new double[172];
    
        // Values received since the last sample; averaged into the next one.
    private ArrayList pendingValues = new ArrayList();
    
    ///
    ///  Construction
    ///

    public PTTrend(UserData.PanelTileD tileData, Parameter mainParam, int intervalMs) {
        super(tileData, mainParam);
        this.intervalMs = intervalMs;
        // Integer division spreads the 172 samples across the interval: 20 s gives a 116 ms tick,
        // 60 s gives 348 ms and 5 min gives 1744 ms.
        timer = new Timer(intervalMs / 172, this);
    }

    @Override
    public void reset() {
        super.reset();
        // Only addShapes starts the timer again.
        timer.stop();
    }

    @Override
    public String toString() { return "Trend Meter tile"; }

    ///
    ///  Rendering
    ///

    @Override
    public void actionPerformed(ActionEvent e) {
        // trendShape exists only when addShapes ran with a parameter linked, and the viewer must
        // be present to be told of the change.
        if (mainParameter != null && viewer != null) {
            sampleAndRedraw();
            viewer.onTileChanged(this);
        }
    }

    @Override
    protected void addShapes(ArrayList stuff, RenderContext rc) {
        primaryShape = new DShape("M 5 30 L 5 230 Q 5 235 10 235 L 182 235 " +
                                  "Q 187 235 187 230 L 187 30 Z",
                                  hoverStyle);
        stuff.add(primaryShape);

        fillShape = new DShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 " +
                               "L 10 5 Q 5 5 5 10 Z",
                               activeStyle);
        stuff.add(fillShape);
        
        enabledShape = new DShape("M 170 9 L 180 26 L 160 26 L 170 9 " +
                                  "M 170 16 L 170 20 M 170 23", accentStyle);
        enabledShape.setVisible(false);
        stuff.add(enabledShape);
        
        secondaryShape = new DShape(upperPlotPath, valueStyle, rc);
        stuff.add(secondaryShape);

        tertiaryShape = new DShape(lowerPlotPath, valueStyle, rc);
        stuff.add(tertiaryShape);

        baselineShape = new DShape(baselinePath, axisStyle, rc);
        stuff.add(baselineShape);
        
            // Title, value and trend line only when a parameter is linked.
        if (mainParameter != null) {
            stuff.add(new DString(rc, 96.0F, 25.0F, 160.0F, titleStyle, 
                                  1, getLabel()));
            // The value text starts empty and is filled by refreshShapes through getParameterText.
            binding = new DString(rc, 96.0F, 90.0F, 172.0F,
                                  labelStyle4, 1, "");
            stuff.add(binding);

            // Created without geometry; sampleAndRedraw gives it a new path on each tick.
            trendShape = new DShape(gridStyle, true, rc);
            stuff.add(trendShape);
            
                // Take a first sample before the timer starts.
            sampleAndRedraw();
        }
        // Started even when no parameter is linked; actionPerformed then does nothing on each
        // tick.
        timer.start();
    }

    @Override
    protected boolean supportsAuxOption() { return true; }
    @Override
    protected String getOuterLabel() {
        return Toolbox.getString("PANEL_TILE_AUX_BEZEL");
    }
    @Override
    protected boolean supportsReplace() { return true; }
    @Override
    protected String getInnerLabel() {
        return Toolbox.getString("PANEL_TILE_AUX_TREND");
    }

    @Override
    public void refreshShapes() {

        if (mainParameter != null) {
            double currentValue = mainParameter.getValue();
            if (binding != null) {
                binding.setText(getParameterText());
            }
            // Every refresh adds a value, so one sample averages however many refreshes arrived
            // during a tick.
            pendingValues.add(Double.valueOf(currentValue));
        }

        super.refreshShapes();
    }

    @Override
    public boolean isToggleable() { return false; }

    ///
    ///  Helpers
    ///

    private void advanceIndex() {
        // With 172 slots, writing slot 171 wraps the index to 0 and marks the buffer full.
        if (++writeIndex >= samples.length) {
            writeIndex = 0;
            bufferFull = true;
        }
    }

    private int previousIndex(int index) {
        index -= 1;
        // Stepping back from 0 gives 171, which lets buildTrendPath walk from newest to oldest
        // across the wrap.
        if (index < 0) { index = samples.length - 1; }
        return index;
    }

    private void sampleAndRedraw() {
            // Average the values received since the last sample.
        double currentValue;
        {
            int c = 0;
            double sum = (double) 0;
            for (Iterator i=pendingValues.iterator(); i.hasNext(); c++) {
                sum += ((Double)i.next()).doubleValue();
            }
            currentValue = sum / (double)c;
        }
            // Set the average value as the next value.
        samples[writeIndex] = currentValue;
        advanceIndex();
            // Start the next period with the current value.
        pendingValues.clear();
        // Seeding the list with the current value gives the next tick at least one value to
        // average, so c is nonzero then, and a tick with no refresh in between repeats the latest
        // value.
        pendingValues.add(Double.valueOf(mainParameter.getValue()));
        trendShape.setShape(buildTrendPath());
    }

    // Draws the samples from the newest at the right edge of the plot
    // towards older ones on the left, one pixel apart.
    private Shape buildTrendPath() {
        Path2D.Double path = new Path2D.Double();

        // The plot spans 65 pixels on each side of the y = 165 baseline. With getRange() 100, a
        // sample of 50 gives 165 + 50 × -0.65 = 132.5, and samples of 100 and -100 reach exactly
        // 100 and 230.
        double yScale = -65.0 / getRange();
        int x = 181;
        int i = previousIndex(writeIndex);
        path.moveTo(x, scaleToY(samples[i], yScale));
        // Before the buffer fills, the walk stops at slot 0, the first sample ever written. After
        // three samples writeIndex is 3, so slots 2, 1 and 0 are drawn at x 181, 180 and 179. Once
        // the buffer is full, it stops at x = 11, with 171 points in all.
        while ((bufferFull || (i != 0)) && (x > 11)) {
            x--;
            i = previousIndex(i);
            path.lineTo(x, scaleToY(samples[i], yScale));
        }
        return path;
    }

    // Maps a sample to a y coordinate, clamped to the plot area.
    private double scaleToY(double sample, double yScale) {
        double val = 165 + sample * yScale;
        // Samples beyond the range are pinned to the band from 100 to 230 rather than drawn
        // outside the plot.
        if (val > 230) {
            val = 230;
        } else if (val < 100) {
            val = 100;
        }
        return val;
    }
}
