/*
 * Builds a fixed-layout Swing panel for one series of a TraceChart, tinted with that series' color
 * and showing its device name, parameter description, a scale checkbox, a setup button, an offset
 * spinner and either a gain or a range control. Starting values are read from chart.series[index]
 * only in the constructor. User edits flow through actionPerformed and stateChanged into the
 * series' setters, and each one is followed by chart.refresh().
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.MagnitudeSpinner;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 *		A Panel which is attached to series
 */


class SeriesPanel extends JPanel implements ActionListener, ChangeListener {
	/**
	 * Selects both the series in chart.series and its background color in TraceChart.seriesColors,
	 * so that slot must stay valid for as long as the panel's handlers can fire.
	 */
	private int index;
	private JCheckBox scaleBox;
	private JButton setupButton;
	private JSpinner gainSpinner, offsetSpinner;
	private MagnitudeSpinner rangeSlider;
	
	final TraceChart chart;
	
	SeriesPanel(TraceChart chart, int index) {
		super();
		this.chart = chart;
		this.setBackground(TraceChart.seriesColors[index]);
		this.index = index;
		JLabel prLabel = new JLabel(chart.series[index].parameter.device.getDisplayName());
		prLabel.setFont(new Font("sansserif", Font.BOLD, 10));

		JLabel prCommentLabel = new JLabel(chart.series[index].parameter.describe());
		prCommentLabel.setFont(new Font("sansserif", Font.BOLD, 12));
		
		scaleBox = new JCheckBox(Toolbox.getString("LABEL_SCALE"));
		scaleBox.setOpaque(false);
		scaleBox.setSelected(chart.series[index].scaled);
		scaleBox.addActionListener(this);

		setupButton = new JButton(Toolbox.getString("LABEL_SETUP"));
		setupButton.setOpaque(false);
		setupButton.addActionListener(this);

		JLabel gainLabel = new JLabel(Toolbox.getString("LABEL_GAIN"));
		// The model allows gain values from 0.2 to 20 in steps of 0.1, the same bounds that
		// stateChanged clamps to.
		gainSpinner = new JSpinner(
							new SpinnerNumberModel(chart.series[index].gain, 0.2, 20.0, 0.1));
		gainSpinner.addChangeListener(this);

		JLabel offsetLabel = new JLabel(Toolbox.getString("LABEL_OFFSET"));
		offsetSpinner = new JSpinner(
								new SpinnerNumberModel(chart.series[index].offset, -1.0, 1.0, 0.1));
		offsetSpinner.addChangeListener(this);

		JLabel rangeLabel = new JLabel(Toolbox.getString("LABEL_RANGE"));
		// The starting value comes from getRange(), which falls back to the parameter kind's range
		// when the series range is NaN.
		rangeSlider = new MagnitudeSpinner (
							chart.series[index].getRange(), 0.001,
							chart.series[index].parameter.info.kind.getRange(
								chart.series[index].parameter));
		rangeSlider.addChangeListener(this);

	
		// With no layout manager, every component appears only where setBounds places it, inside a
		// panel whose size is fixed by TraceChart.panelSize.
		setLayout(null);
		setSize(TraceChart.panelSize);
		setMinimumSize(TraceChart.panelSize);
		setPreferredSize(TraceChart.panelSize);
		setMaximumSize(TraceChart.maxPanelSize);


		prLabel.setBounds(5, 5, 240, 10);
		add(prLabel);

		prCommentLabel.setBounds(5, 16, 240, 15);
		add(prCommentLabel);

		scaleBox.setBounds (0, 35, 65, 25);
		add(scaleBox);


		setupButton.setBounds (65, 35, 70, 25);
		add(setupButton);


		// In range mode (the trace has a range set, see AuxTrace.parseConfig) the range spinner
		// takes the gain spinner's place; only one of them is ever shown.
		if (!Double.isNaN(chart.series[index].range)) {
			rangeLabel.setBounds (5, 60, 45, 25);
			add(rangeLabel);
			rangeSlider.setBounds(50, 60, 75, 25);
			add(rangeSlider);

			offsetLabel.setBounds(5, 85, 45, 25);
			add(offsetLabel);
			offsetSpinner.setBounds(50, 85, 75, 25);
			add(offsetSpinner);
		}
		else {
			// In gain mode the range spinner is created but never added, so only the gain and
			// offset rows are visible.
			gainLabel.setBounds(5, 60, 45, 25);
			add(gainLabel);
			gainSpinner.setBounds(50, 60, 75, 25);
			add(gainSpinner);

			offsetLabel.setBounds(5, 85, 45, 25);
			add(offsetLabel);
			offsetSpinner.setBounds(50, 85, 75, 25);
			add(offsetSpinner);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == scaleBox) {
			// setScaled marks the chart dirty only when the flag actually changes, but refresh
			// runs on every click.
			chart.series[index].setScaled(scaleBox.isSelected());
			chart.refresh();
			}
		else if (source == setupButton) {
			new ScaleTicksDialog(chart.getOwnerWindow() ,chart.series[index]);
			}
		}

	/*
	 *    S T A T E   C H A N G E D
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source == gainSpinner) {
			double value = (Double) gainSpinner.getValue();
			// Writing the clamped value back to the spinner fires stateChanged again, and that
			// second pass sees an in-range value.
			if (value > 20d) {
				value = 20d;
				gainSpinner.setValue(20d);
				}
			else if (value < 0.2d) {
				value = 0.2d;
				gainSpinner.setValue(0.2d);
				}	
			chart.series[index].setGain(value);
			chart.refresh();
			}
		else if (source == offsetSpinner) {
			double value = (Double) offsetSpinner.getValue();
			if (value > 1d) {
				value = 1d;
				offsetSpinner.setValue(1d);
				}
			else if (value < -1d) {
				value = -1d;
				offsetSpinner.setValue(-1d);
				}	
			chart.series[index].setOffset(value);
			chart.refresh();
			}
		else if (source == rangeSlider) {
			// setRange marks the chart dirty only when the new value differs from the series'
			// current range.
			double v = rangeSlider.getNumber();
			chart.series[index].setRange(v);
			chart.refresh();
			}
		}
}
