/*
 * Offers a small fixed-layout frame where the user enters an input and an output parameter ID, a
 * step size and a sampling period, then plots the output against the input. actionPerformed checks
 * the fields and calls startPlot, which reads the input parameter's minimum and maximum, derives
 * the sample count and runs a PlotTask on its own thread before the frame is disposed. When
 * sampling ends, PlotTask calls the static drawPlot, which turns the samples into frame, grid,
 * axes and trace shapes and shows them in a new PlotWindow.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.BackgroundPreview;
import com.briririx.savvy.canvas.BackgroundStyle;
import com.briririx.savvy.canvas.ContentStyle;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.canvas.PlotStyle;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Tool for plotting an output vs input.
 */
public class PlotterDialog extends JFrame implements ActionListener {

				/**
				 * Device whose parameters are looked up by the IDs the user types; set once in the
				 * constructor.
				 */
				private Device d;
				
				private JTextField inputIdField;
				private JTextField outputIdField;
				private JTextField stepField;
				private JTextField periodField;
				
				private JButton plotButton;
				
				/**
				 * Constructor automatically creates and shows window
				 */
				public PlotterDialog(Device d) {
								super("Basic Plotter");
								this.d = d;
								
								setLocation(20, 30);
								setSize(300, 230);
								setBackground(Theme.backgroundColor);
								setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);                //when the dialog closes, it is disposed.
								setResizable(false);
								
								//Create all GUI components
								JLabel inputLabel = new JLabel("Input Param ID:", JLabel.RIGHT);
								inputIdField = new JTextField("", 30);
								
								JLabel outputLabel = new JLabel("Output Param ID:", JLabel.RIGHT);
								outputIdField = new JTextField("", 30);
								
								JLabel stepLabel = new JLabel("step size:", JLabel.RIGHT);
								// The defaults, step 500 and period 50 ms, lie inside the ranges
								// actionPerformed accepts (1 to 10000 and 10 to 1000).
								stepField = new JTextField("500", 20);
								
								JLabel periodLabel = new JLabel("period (ms):", JLabel.RIGHT);
								periodField = new JTextField("50", 20);
								
								plotButton = new JButton("Plot");
								// Pressing Enter in any field triggers the Plot button.
								getRootPane().setDefaultButton(plotButton);
								plotButton.setActionCommand("plot");
								plotButton.addActionListener(this);
								
								// Add components to dialog, using absolute positioning
								Container c = getContentPane();
								// With a null layout each component is placed only by its
								// setBounds call; rows are 40 pixels apart to fit the 300 by 230
								// non-resizable frame.
								c.setLayout(null);
								
								inputLabel.setBounds(5, 5, 120, 28);
								c.add(inputLabel);
								inputIdField.setBounds(130, 5, 160, 28);
								c.add(inputIdField);
								
								outputLabel.setBounds(5, 45, 120, 28);
								c.add(outputLabel);
								outputIdField.setBounds(130, 45, 160, 28);
								c.add(outputIdField);
								
								stepLabel.setBounds(5, 85, 120, 28);
								c.add(stepLabel);
								stepField.setBounds(130, 85, 160, 28);
								c.add(stepField);
								
								periodLabel.setBounds(5, 125, 120, 28);
								c.add(periodLabel);
								periodField.setBounds(130, 125, 160, 28);
								c.add(periodField);
								
								plotButton.setBounds(220, 165, 70, 28);
								c.add(plotButton);
								
								setVisible(true);
				}
				
				/**
				 * Reacts to the Plot button
				 */
				public void actionPerformed(ActionEvent e) {
								try {
												String cmd = e.getActionCommand();
												if (cmd.equals("plot")) {             // plot button
																// Integer.decode accepts decimal, hex with 0x or #
																// and octal with a leading 0, so 0x1F0 reads as 496;
																// an empty or malformed field throws
																// NumberFormatException, which the catch below
																// reports.
																Integer ival = Integer.decode(inputIdField.getText());
																int input = ival.intValue();
																if (input<0 || input>65535) throw new Exception("input ID range error: " + ival);
																Integer oval = Integer.decode(outputIdField.getText());
																int output = oval.intValue();
																if (output<0 || output>65535) throw new Exception("output ID range error: " + oval);
																double step = Double.parseDouble(stepField.getText());
																if (step<1 || step>10000) throw new Exception("step range error: " + step);
																long period = Long.parseLong(this.periodField.getText());
																if (period<10 || period>1000) throw new Exception("period range error: " + period);
																startPlot(input, output, step, period);
																// The frame closes right after the thread starts;
																// drawPlot is static, so the plot does not depend on
																// this window.
																this.dispose();                  // close the dialog
												}
												else throw new Exception("unhandled Action command in PlotterDialog: " + cmd);
								}
								catch (Exception ex) {
												Toolbox.handleException(ex, this);
								}
				}
				
				private void startPlot(int input, int output, double step, long period) {
								Parameter ip = d.getParameter(input);
								Parameter op = d.getParameter(output);
								double min = ip.getMinimum();
								double max = ip.getMaximum();
								// The count includes both ends when the span divides evenly: min
								// 0, max 1000, step 500 gives 1 + 1000 / 500 = 3 samples at 0, 500
								// and 1000; a remainder is truncated, so max itself may be left
								// unsampled.
								int count = (int)(1.0 + (max - min) / step);
								PlotTask pt = new PlotTask(this, count, min, step, ip, period, op, max);
								Thread t = new Thread(pt);
								t.setName("plotter");
								t.start();
				}
				
				/**
				 * Creates and shows a new window with the plot.
				 */
				static void drawPlot(double[] y, double min, double max, double step, double lowest, double highest) {
								// The input span always maps to 1000 user units, e.g. min -2000
								// and max 2000 give xScale 1000 / 4000 = 0.25.
								final int width = 1000;                          // in arbitrary user units
								double xScale = width / (max-min);
								double yScale = xScale;                          // keep the aspect ratio: yScale equals xScale
								// The frame starts at the scaled minimum input and lowest output
								// and spans the full width and the scaled output range.
								Rectangle2D frame = new Rectangle2D.Double(xScale * min, yScale * lowest, width, yScale * (highest - lowest));
								GeneralPath trace = new GeneralPath(GeneralPath.WIND_NON_ZERO, y.length);
								trace.moveTo((float)(xScale * min), (float)(yScale * y[0]));
								for (int i=1; i<y.length; i++) {
												trace.lineTo((float)(xScale * (min + i * step)), (float)(yScale * y[i]));
								}
								
								GeneralPath axes = new GeneralPath(GeneralPath.WIND_NON_ZERO);
								// The horizontal axis at zero is drawn only when the samples
								// strictly straddle zero, and the vertical axis only when the
								// input range does.
								if (lowest < 0 && highest > 0) {
												axes.moveTo((float)(xScale * min), 0);
												axes.lineTo((float)(xScale * max), 0);
								}
								if (min < 0 && max > 0) {
												axes.moveTo(0, (float)(yScale * lowest));
												axes.lineTo(0, (float)(yScale * highest));
								}
								
								GeneralPath grid = new GeneralPath(GeneralPath.WIND_NON_ZERO);
								// Grid lines sit at multiples of 1000 from -32000 to 32000 and are
								// drawn only when strictly inside the output range (horizontal
								// lines) or the input range (vertical lines).
								for (int i=-32000; i<=32000; i+=1000) {
												if (i > lowest && i < highest) {
																grid.moveTo((float)(xScale * min), (float)(yScale * i));
																grid.lineTo((float)(xScale * max), (float)(yScale * i));
												}
												if (i > min && i < max) {
																grid.moveTo((float)(xScale * i), (float)(yScale * lowest));
																grid.lineTo((float)(xScale * i), (float)(yScale * highest));
												}
								}
								
								List backgroundStyles = new ArrayList();
								backgroundStyles.add(new BackgroundStyle(frame, PlotStyle.FRAME));
								backgroundStyles.add(new BackgroundStyle(grid, PlotStyle.GRID, true));
								backgroundStyles.add(new BackgroundStyle(axes, PlotStyle.AXES, true));
								backgroundStyles.add(new BackgroundStyle(trace, PlotStyle.TRACE, true));
								
								PlotWindow w = new PlotWindow();
								w.setTitle("Plot");
								PlotPanel plot = w.getPlotPanel();
								// The four shapes are wrapped as a background preview in a
								// DiagramContent, set on the new window's plot panel, and refresh
								// redraws it.
								DiagramContent content = new DiagramContent(new BackgroundPreview(backgroundStyles), ContentStyle.DEFAULT);
								plot.setContent(content);
								plot.refresh();
				}
}
