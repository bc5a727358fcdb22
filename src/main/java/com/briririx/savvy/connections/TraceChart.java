package com.briririx.savvy.connections;

import com.briririx.savvy.TimestampFormat;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.PasteParameterMenuItem2;
import com.briririx.savvy.ui.RawTrendCsvExportAction;
import com.briririx.savvy.ui.SampledTrendCsvExportAction;
import com.briririx.savvy.ui.TrendPointInfoMenuItem;
import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import org.w3c.dom.Document;

/**
 * A trend chart document ("T" or "U" model): parameters dropped or docked on it are sampled and
 * drawn as traces over the last span of time. Each trace is an AuxTrace; the side panel shows a
 * SeriesPanel per trace and the run / time base / display options.
 * Traces use chart coordinates: the plot runs from x = -900 (span ago) to 0 (now) and from
 * y = -300 to 300.
 */
public class TraceChart extends RenderContext implements ActionListener {

    public static final Color[] seriesColors = {
        new Color(0xCC1100), new Color(0x0044CC), new Color(0x008800), new Color(0xCC8800),
        new Color(0x8800AA), new Color(0x008888), new Color(0x884400), new Color(0x666666)
    };

    public static final Dimension panelSize = new Dimension(240, 150);
    public static final Dimension maxPanelSize = new Dimension(400, 150);
    public static final Dimension MIN_PANEL_SIZE = new Dimension(250, 200);
    public static final Dimension PREF_PANEL_SIZE = new Dimension(260, 500);
    /** Scale-tick dialog rows (ScaleTickList/ScaleTickRow): viewport, row border, value label. */
    static final Dimension VIEWPORT_SIZE = new Dimension(500, 300);
    static final javax.swing.border.Border ROW_BORDER = new javax.swing.border.LineBorder(Color.lightGray, 1);
    static final Dimension LABEL_SIZE = new Dimension(70, 30);

    public static final SweepMode[] SWEEP_MODES = {
        new SweepMode("10 s", 10000, 20),
        new SweepMode("1 min", 60000, 100),
        new SweepMode("10 min", 600000, 1000),
        new SweepMode("1 h", 3600000, 5000)
    };

    /** The plot area in chart coordinates. */
    private static final Rectangle2D PLOT = new Rectangle2D.Double(-900, -300, 900, 600);
    private static final Stroke TRACE_STROKE = new BasicStroke(2f);
    private static final Stroke GRID_STROKE = new BasicStroke(1f);
    private static final Color GRID_COLOR = new Color(0xD0D0D0);
    private static final Font LABEL_FONT = new Font("sansserif", Font.PLAIN, 14);

    AuxTrace[] series = new AuxTrace[0];
    SweepMode timing = SWEEP_MODES[1];
    /** 0 while the sweep runs; otherwise the time it was stopped. */
    long stopTime = 0;
    boolean showTime = true;
    boolean showPointers = false;

    private boolean dirty = false;
    private final Timer timer;
    private ConnectionsOptionsPanel optionsPanel = null;

    TraceChart(Document document, URL url, String model, ZoomPanel view) {
        super(document, null, url, view);
        timer = new Timer((int) timing.interval, this);
        timer.start();
    }

    // ------------------------------------------------------------ run state

    public boolean isRunning() {
        return stopTime == 0;
    }

    public void setSweepMode(SweepMode mode) {
        if (mode != null && mode != timing) {
            timing = mode;
            timer.setDelay((int) mode.interval);
            setDirty(true);
        }
    }

    public void setShowTime(boolean show) {
        showTime = show;
    }

    public void setShowPointers(boolean show) {
        showPointers = show;
    }

    /** Applies a change of the run state or display options. */
    public void update() {
        if (optionsPanel != null)
            optionsPanel.syncRunCheckBox();
        repaintView();
    }

    public void refresh() {
        repaintView();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Each tick closes the sampling interval of every trace and redraws a running chart. */
    @Override
    public void actionPerformed(ActionEvent e) {
        for (AuxTrace trace : series) {
            if (!trace.isUnresolved())
                trace.sample(false);
        }
        if (isRunning())
            repaintView();
    }

    // ------------------------------------------------------------ traces

    public void addParameter(Parameter parameter) {
        pasteParameter(parameter, 0, series.length);
    }

    public void pasteParameter(Parameter parameter, double x, double y) {
        for (AuxTrace trace : series) {
            if (trace.parameter == parameter)
                return;
        }
        AuxTrace[] grown = Arrays.copyOf(series, series.length + 1);
        grown[series.length] = new AuxTrace(this, parameter, x, y, null);
        series = grown;
        onSeriesChanged();
    }

    /** A dragged parameter may be dropped on the chart (the default refuses every drag over a view). */
    @Override
    public void onDragOver(double x, double y, DropTargetDragEvent e) {
        if (!(DragController.findDropItem(e, new DataFlavor[] { Parameter.parameterFlavor }) instanceof Parameter))
            super.onDragOver(x, y, e);
    }

    /** A parameter dropped on the chart becomes a trace (DragController hands drops on a window with no view here). */
    @Override
    public void onDrop(double x, double y, DropTargetDropEvent e) {
        Interactor item = DragController.findDropItem(e, new DataFlavor[] { Parameter.parameterFlavor });
        if (!(item instanceof Parameter)) {
            super.onDrop(x, y, e);
            return;
        }
        pasteParameter((Parameter) item, x, y);
        e.dropComplete(true);
    }

    /** Drops a trace whose parameter no longer exists. */
    public void onAuxCleared(AuxTrace trace) {
        int k = Arrays.asList(series).indexOf(trace);
        if (k < 0)
            return;
        if (!trace.isUnresolved())
            trace.unregister();
        AuxTrace[] shrunk = new AuxTrace[series.length - 1];
        System.arraycopy(series, 0, shrunk, 0, k);
        System.arraycopy(series, k + 1, shrunk, k, series.length - k - 1);
        series = shrunk;
        onSeriesChanged();
    }

    private void onSeriesChanged() {
        setDirty(true);
        if (optionsPanel != null)
            optionsPanel.rebuildList();
        repaintView();
    }

    public AbstractFrame getOwnerWindow() {
        return getFrame();
    }

    /** The time shown at chart x (-900 .. 0). */
    private long timeAt(double x) {
        return getEndTime() + Math.round(x / 900.0 * timing.span);
    }

    /** Describes the samples of all traces at the time under chart point (x, y). */
    public String infoAt(double x, double y) {
        long time = timeAt(Math.max(-900, Math.min(0, x)));
        StringBuffer b = new StringBuffer();
        b.append(new Date(time));
        b.append("\n");
        for (AuxTrace trace : series) {
            TracePoint point = trace.isUnresolved() ? null : trace.pointAt(time);
            if (point != null) {
                point.appendValue(b);
                b.append("\n");
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------ export

    /** Orders trace points by time. */
    static final Comparator byTimestamp = Comparator.comparingLong(p -> ((TracePoint) p).time);

    static String parameterName(Parameter parameter) {
        return parameter.getFullName();
    }

    static String formatValue(Parameter parameter, double value) {
        return Double.isNaN(value) ? "" : parameter.formatValue(value);
    }

    /** The time at the right edge of the chart. */
    long getEndTime() {
        return isRunning() ? System.currentTimeMillis() : stopTime;
    }

    /** Writes every stored sample of all traces to a CSV file, in the background. */
    public void exportRawCsv(File file, TimestampFormat format) {
        new Thread(new ExportPointsTask(this, file, format), "trend export").start();
    }

    /** Writes the traces' values every samplePeriod ms over the last exportPeriod ms, in the background. */
    public void exportSampledCsv(File file, long samplePeriod, long exportPeriod) {
        new Thread(new ExportSeriesTask(this, file, (int) exportPeriod, (int) samplePeriod), "trend export").start();
    }

    // ------------------------------------------------------------ view

    @Override
    public JComponent getComponent() {
        if (optionsPanel == null) {
            optionsPanel = new ConnectionsOptionsPanel(this, this);
            optionsPanel.rebuildList();
        }
        return optionsPanel;
    }

    @Override
    public void showPopupMenu(Point2D point, MouseEvent it) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new TrendPointInfoMenuItem(point.getX(), point.getY(), this));
        menu.add(new PasteParameterMenuItem2(point.getX(), point.getY(), this));
        menu.add(new RawTrendCsvExportAction(this));
        menu.add(new SampledTrendCsvExportAction(this));
        ViewUtils.showPopup(menu, it);
    }

    /** A chart whose traces were changed asks before it is closed. */
    public boolean canClose() {
        if (dirty && series.length > 0) {
            int answer = JOptionPane.showConfirmDialog(getFrame(), Toolbox.getString("DIALOG_CLOSE_TREND"),
                Toolbox.getString("DIALOG_CLOSE_TREND_TITLE"), JOptionPane.OK_CANCEL_OPTION);
            if (answer != JOptionPane.OK_OPTION)
                return false;
        }
        return true;
    }

    @Override
    public void dispose() {
        timer.stop();
        for (AuxTrace trace : series) {
            if (!trace.isUnresolved())
                trace.unregister();
        }
        series = new AuxTrace[0];
        super.dispose();
    }

    @Override
    public Area getBounds2() {
        // A chart document may hold no graphics of its own.
        Area area = rootSymbol != null ? super.getBounds2() : new Area();
        area.add(new Area(new Rectangle2D.Double(PLOT.getX() - 20, PLOT.getY() - 20,
            PLOT.getWidth() + 60, PLOT.getHeight() + 60)));
        return area;
    }

    @Override
    public void paint(Graphics2D g2D, boolean quick) {
        if (rootSymbol != null)
            super.paint(g2D, quick);
        long end = isRunning() ? System.currentTimeMillis() : stopTime;
        paintGrid(g2D, end);
        Rectangle2D oldClip = g2D.getClipBounds();
        g2D.clip(PLOT);
        for (int i = 0; i < series.length; i++) {
            AuxTrace trace = series[i];
            if (trace.isUnresolved())
                continue;
            int[] pointers = trace.collectPointers(end);
            Color c = seriesColors[i % seriesColors.length];
            g2D.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 60));
            g2D.fill(trace.buildRangePath(end, pointers));
            g2D.setColor(c);
            g2D.setStroke(TRACE_STROKE);
            g2D.draw(trace.buildMeanPath(end, pointers));
        }
        g2D.setClip(oldClip);
        if (showPointers)
            paintPointers(g2D, end);
    }

    private void paintGrid(Graphics2D g2D, long end) {
        g2D.setStroke(GRID_STROKE);
        g2D.setColor(Color.white);
        g2D.fill(PLOT);
        g2D.setColor(GRID_COLOR);
        for (int i = 1; i < 10; i++) {
            double x = PLOT.getX() + i * 90;
            g2D.draw(new Line2D.Double(x, PLOT.getMinY(), x, PLOT.getMaxY()));
        }
        for (int i = 1; i < 8; i++) {
            double y = PLOT.getY() + i * 75;
            g2D.draw(new Line2D.Double(PLOT.getMinX(), y, PLOT.getMaxX(), y));
        }
        g2D.setColor(Color.black);
        g2D.draw(PLOT);
        if (showTime) {
            SimpleDateFormat format = new SimpleDateFormat(timing.span < 600000 ? "HH:mm:ss" : "HH:mm");
            g2D.setFont(LABEL_FONT);
            for (int i = 0; i <= 10; i += 2) {
                double x = PLOT.getX() + i * 90;
                g2D.drawString(format.format(new Date(timeAt(x))), (float) x - 25, (float) PLOT.getMaxY() + 18);
            }
        }
    }

    /** Marks the latest value of each trace at the right edge. */
    private void paintPointers(Graphics2D g2D, long end) {
        for (int i = 0; i < series.length; i++) {
            AuxTrace trace = series[i];
            if (trace.isUnresolved())
                continue;
            double v = trace.valueAt(end);
            if (Double.isNaN(v))
                continue;
            double y = trace.gain * (-300 / trace.getRange() * v) - trace.offset * 300;
            y = Math.max(PLOT.getMinY(), Math.min(PLOT.getMaxY(), y));
            java.awt.geom.Path2D.Double arrow = new java.awt.geom.Path2D.Double();
            arrow.moveTo(0, y);
            arrow.lineTo(12, y - 6);
            arrow.lineTo(12, y + 6);
            arrow.closePath();
            g2D.setColor(seriesColors[i % seriesColors.length]);
            g2D.fill(arrow);
        }
    }
}
