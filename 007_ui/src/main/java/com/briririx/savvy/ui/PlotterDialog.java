/*
 * Collects two parameter IDs, a step size and a period in a small fixed-layout window, checks
 * their ranges, and starts a background PlotDataTask that sweeps the input parameter and samples
 * the output parameter. actionPerformed parses and checks the fields, and startPlot sizes the
 * sweep from the input parameter's minimum and maximum before starting the thread. The window
 * disposes itself once the thread is started. When sampling ends, the task calls the static
 * drawPlot, which scales the samples into a 1000-unit-wide space and opens a new plot window with
 * background, grid, axis and graph layers.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.plot.PlotPalette;
import com.briririx.savvy.plot.PlotSeries;
import com.briririx.savvy.plot.PlotSeriesList;
import com.briririx.savvy.plot.PlotStyles;
import com.briririx.savvy.plot.PlotView;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

// simple dialog to collect the parameters for a plot of one
// device parameter against another.
public class PlotterDialog extends JFrame implements ActionListener {

    /**
     * Source of both parameters, looked up by ID only when Plot is pressed.
     */
    private Device device;
    private JTextField inputIdField;
    private JTextField outputIdField;
    private JTextField stepSizeField;
    private JTextField periodField;

    private JButton plotButton;

    public PlotterDialog(Device device) {
        super("Basic Plotter");
        this.device = device;
    setLocation(20,30);
        setSize(300,230);
	    setBackground(PlotterColors.background);
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		setResizable(false);

        JLabel inputIdLabel = new JLabel("Input Param ID:", JLabel.RIGHT);
        inputIdField = new JTextField("", 30);
        JLabel outputIdLabel = new JLabel("Output Param ID:", JLabel.RIGHT);
        outputIdField = new JTextField("", 30);
        JLabel stepLabel = new JLabel("step size:", JLabel.RIGHT);
        // The step and period fields are prefilled with 500 and 50, which lie inside the ranges
        // actionPerformed accepts.
        stepSizeField = new JTextField("500", 20);
        JLabel periodLabel = new JLabel("period (ms):", JLabel.RIGHT);
        periodField = new JTextField("50", 20);

        plotButton = new JButton("Plot");

        // With Plot as the root pane's default button, pressing Enter in any field starts the same
        // validation as a click.
        getRootPane().setDefaultButton(plotButton);

        // actionPerformed matches on this exact string, so changing it here without changing it
        // there sends the click to the error branch.
        plotButton.setActionCommand("plot");
        plotButton.addActionListener(this);

        Container panel = (Container)getContentPane();
        // With no layout manager, every component below needs explicit setBounds; the rows are 40
        // pixels apart to fit the 300x230 frame, which is made non-resizable.
        panel.setLayout(null);

        inputIdLabel.setBounds(5,5,120,28);
        panel.add(inputIdLabel);
        inputIdField.setBounds(130,5,160,28);
        panel.add(inputIdField);

        outputIdLabel.setBounds(5,45,120,28);
        panel.add(outputIdLabel);
        outputIdField.setBounds(130,45,160,28);
        panel.add(outputIdField);

        stepLabel.setBounds(5,85,120,28);
        panel.add(stepLabel);
        stepSizeField.setBounds(130,85,160,28);
        panel.add(stepSizeField);

        periodLabel.setBounds(5,125,120,28);
        panel.add(periodLabel);
        periodField.setBounds(130,125,160,28);
        panel.add(periodField);


        plotButton.setBounds(220,165,70,28);
        panel.add(plotButton);
        setVisible(true);

    }

    public void actionPerformed(ActionEvent e) {
        try {
                String c = e.getActionCommand();
                if (c.equals("plot")) {
                // get parameters
                    // minimal sanity check: it's a valid ID
                    Integer input_id = Integer.decode(inputIdField.getText());
                    // Integer.decode accepts decimal as well as 0x or # hex, so "0x1F" and "31"
                    // give the same ID; text that is not a number throws NumberFormatException,
                    // which the catch below reports like the range errors.
                    if (input_id < 0 || input_id > 0xFFFF)
                    throw new Exception("input ID range error: " + input_id);
                    // ditto for output ID
                    Integer output_id = Integer.decode(outputIdField.getText());
                    if (output_id < 0 || output_id > 0xFFFF)
                    throw new Exception("output ID range error: " + output_id);

                    // The step may be fractional, but it must lie between 1 and 10000 inclusive.
                    double step = Double.parseDouble(stepSizeField.getText());
                    if (step < 1 || step > 10000)
                    throw new Exception("step range error: " + step);

                    // The period is the wait in whole milliseconds between setting the input and
                    // reading the output for each point, so it must parse as a long and lie
                    // between 10 and 1000.
                    long millis = Long.parseLong(periodField.getText());
                    if (millis < 10 || millis > 1000)
                    throw new Exception("period range error: " + millis);



                    startPlot(input_id.intValue(), output_id.intValue(), step, millis);
                    // dispose is reached only after a successful start; the worker keeps this
                    // dialog as the owner for its error dialogs.
                    dispose();

                    } else {
                    throw new Exception("unhandled Action command in PlotterDialog: " + c);
                }
        } catch (Exception ex) {
            // Every failure, including parse errors, ends here without dispose, so the dialog
            // stays open and the user can correct the input.
            Toolbox.showException(ex, this);
        }

    }


    /**
     * The point count is 1 plus the whole number of steps that fit in the range: min 0, max 1000
     * and step 500 give 3 points (0, 500, 1000), while step 300 gives 1 + 3 = 4 points (0, 300,
     * 600, 900), stopping short of the maximum.
     */
    private void startPlot(int input_id, int output_id, double step, long millis) {
    Parameter input_p = device.getParameter(input_id);
    Parameter output_p = device.getParameter(output_id);
        double startValue = input_p.getMinimum();
        double endValue = input_p.getMaximum();
     int dataLength = (int)(1 + (endValue - startValue) / step);

    // The arguments follow the PlotDataTask constructor order: owner, count, start, step, input,
    // period, output, end.
    PlotDataTask task = new PlotDataTask(this, dataLength, startValue, step, input_p, millis, output_p, endValue);
    Thread t = new Thread(task);
    t.setName("plotter");
    t.start();
    }

    /**
     * Called from the worker thread. One scale factor maps the input range onto 1000 units and is
     * applied to both axes. For example, start -500 and end 1500 give a scale of 0.5, so x runs
     * from -250 to 750.
     */
    static void drawPlot(double[] data, double startValue, double endValue, double step, double minValue, double maxValue) {
    double sa_scale = 1000.0/(endValue - startValue);

	// The width of 1000 equals sa_scale*(endValue-startValue), so the background covers exactly
	// the swept input range and the measured output range.
	Rectangle2D.Double background = new Rectangle2D.Double(sa_scale * startValue, sa_scale * minValue, 1000.0, sa_scale * (maxValue - minValue));

	GeneralPath graph = new GeneralPath(Path2D.WIND_NON_ZERO, data.length);
	// The path starts at sample 0, and each later sample i is placed at startValue + i*step, the
	// same input value the task set for it.
	graph.moveTo((float)(sa_scale * startValue), (float)(sa_scale * data[0]));
	for (int i=1;i<data.length;i++) {
	     graph.lineTo((float)(sa_scale * (startValue + i*step)), (float)(sa_scale * data[i]));

	}

	GeneralPath axis = new GeneralPath(Path2D.WIND_NON_ZERO);
	// A horizontal zero line is drawn only when the output range straddles zero, and a vertical
	// one only when the input range does.
	if (minValue < 0 && maxValue > 0) {
	    axis.moveTo((float)(sa_scale * startValue), 0);
	    axis.lineTo((float)(sa_scale * endValue), 0);
	}
    if (startValue < 0 && endValue > 0) {
        axis.moveTo(0,(float)(sa_scale * minValue));
        axis.lineTo(0,(float)(sa_scale * maxValue));
    }

	GeneralPath grid = new GeneralPath(Path2D.WIND_NON_ZERO);
	// draw number grid only in visible areas
	for (int i=-32000;i<=32000;i+=1000) {
	    if (i > minValue && i < maxValue) {
		grid.moveTo((float)(sa_scale * startValue), (float)(sa_scale * i));
		grid.lineTo((float)(sa_scale * endValue), (float)(sa_scale * i));
	    }
	    if (i > startValue && i < endValue) {
		grid.moveTo((float)(sa_scale * i), (float)(sa_scale * minValue));
		grid.lineTo((float)(sa_scale * i), (float)(sa_scale * maxValue));
	    }
	}

        ArrayList<PlotSeries> allSeries = new ArrayList<PlotSeries>();
        allSeries.add(new PlotSeries(background, PlotStyles.background));
        allSeries.add(new PlotSeries(grid, PlotStyles.grid, true));
        allSeries.add(new PlotSeries(axis, PlotStyles.axis, true));
        allSeries.add(new PlotSeries(graph, PlotStyles.graph, true));
        // Each call opens a separate plot window; earlier plots stay open.
        PlotWindow wind = new PlotWindow();
        wind.setTitle("Plot");
        PlotterPanel panel = wind.getPlotPanel();
        panel.setPlot(new PlotView(new PlotSeriesList(allSeries),PlotPalette.standard));
        panel.refresh();

    }



}
