/*
 * Frame that shows an autotune result, lets the user pick a tuning method and PID or PI, and
 * writes the resulting tuning to owner.tuner. The constructor lays out the plot, the estimates, a
 * warning, the method chooser and the buttons. It restores the last choices from Toolbox.prefs and
 * calls refreshPanel to insert the panel of the selected method. Each method is a
 * TuningMethodPanel held in the combo box; refreshPanel swaps it into grid row 4 and feeds it the
 * estimates. Set saves the choices and calls applyTuning on the current panel.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
class AutotuneDialog extends JFrame implements ActionListener {

	final AutotuneDialog2 owner;
	/**
	 * es[0] is the gain, es[1] the time constant and es[2] the dead time, each shown with two
	 * decimals; es[3] goes to AutotuneDialog2.isBelowLimit, so the array needs at least four
	 * entries.
	 */
	private final double[] estimates;

	private JTextArea warningArea;
	private JComboBox methodBox;
	private TuningMethodPanel methodPanel = null;
	private JRadioButton pidButton, piButton;
	private JButton cancelButton, setButton;


	AutotuneDialog(AutotuneDialog2 tuner, double[] es, Listener plot, MouseEvent e){

		super(Toolbox.getString("TITLE_SET_TUNING") + " " + tuner.tuner.getName());
		owner = tuner;
		estimates = es;
		Container container = this.getContentPane();

		warningArea = new JTextArea(Toolbox.getString("WARNING_SET_TUNING"));
		warningArea.setLineWrap(true);
		warningArea.setWrapStyleWord(true);
		warningArea.setEditable(false);
		warningArea.setBorder(new RedOutlineBorder());
		warningArea.setColumns(40);
		warningArea.setRows(5);

		JLabel gainTitleLabel = new JLabel(Toolbox.getString("LABEL_EST_GAIN"));
		JLabel gainTextLabel = new JLabel(AutotuneDialog2.twoDecimals.format(es[0]));
		gainTextLabel.setFont(AutotuneDialog2.titleFont);
		
		JLabel timeConstantTitleLabel = new JLabel(Toolbox.getString("LABEL_EST_TIME_CONSTANT"));
		JLabel timeConstantTextLabel = new JLabel(AutotuneDialog2.twoDecimals.format(es[1]) + " s");
		timeConstantTextLabel.setFont(AutotuneDialog2.titleFont);

		JLabel deadTimeTitleLabel = new JLabel(Toolbox.getString("LABEL_EST_DEADTIME"));
		JLabel deadTimeTextLabel = new JLabel(AutotuneDialog2.twoDecimals.format(es[2]) + " s");
		deadTimeTextLabel.setFont(AutotuneDialog2.titleFont);

		JPanel estimatePanel = new JPanel();
		estimatePanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 10, 5, 10);
		c.gridx = 0;c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		estimatePanel.add(gainTitleLabel, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		estimatePanel.add(gainTextLabel, c);
		c.gridx = 0;c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		estimatePanel.add(timeConstantTitleLabel, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		estimatePanel.add(timeConstantTextLabel, c);
		c.gridx = 0;c.gridy = 2;
		c.anchor = GridBagConstraints.EAST;
		estimatePanel.add(deadTimeTitleLabel, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		estimatePanel.add(deadTimeTextLabel, c);		
		

		estimatePanel.setBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_AUTOTUNE_EST")));

		JLabel tuningChooserLabel = new JLabel(Toolbox.getString("LABEL_TUNING_METHOD"));
		methodBox = new JComboBox (tuner.createModels());
		// The stored index must still fit the list from createModels, because setSelectedIndex
		// rejects an out-of-range index. The listener is added only afterwards, so this initial
		// selection does not call refreshPanel before the radio buttons exist.
		methodBox.setSelectedIndex(Toolbox.prefs.getInt("autotune-method", 0));
		methodBox.addActionListener(this);
		methodBox.setMaximumRowCount(12);
		

		pidButton = new JRadioButton("PID");
	    piButton = new JRadioButton("PI");

		ButtonGroup bg = new ButtonGroup();
		bg.add(pidButton);
		bg.add(piButton);
		
		// PID is chosen unless the preference says otherwise; refreshPanel may still switch to PI
		// for a method without derivative.
		boolean preferPid = (Toolbox.prefs.getBoolean("autotune-pid", true));
	    if ( preferPid ){
	    	pidButton.setSelected(true);
	     } else {
	    	piButton.setSelected(true);
	    }
	    
	    pidButton.addActionListener(this);
	    piButton.addActionListener(this);
	    
		Box tuningChooserPanel = new Box(BoxLayout.X_AXIS);
		tuningChooserPanel.add(Box.createHorizontalStrut(10));
		tuningChooserPanel.add(tuningChooserLabel);
		tuningChooserPanel.add(Box.createHorizontalStrut(5));
		tuningChooserPanel.add(methodBox);
		tuningChooserPanel.add(Box.createHorizontalStrut(5));
		tuningChooserPanel.add(Box.createHorizontalGlue());
		tuningChooserPanel.add(pidButton);
		tuningChooserPanel.add(Box.createHorizontalStrut(5));
		tuningChooserPanel.add(piButton);
		tuningChooserPanel.add(Box.createHorizontalStrut(10));

		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);
		setButton = new JButton(Toolbox.getString("BUTTON_SET"));
		setButton.addActionListener(this);
		setButton.setToolTipText(Toolbox.getString("TTT_TUNER_SET_SHIFT"));

		Box controlPanel = new Box(BoxLayout.X_AXIS);
		controlPanel.add(Box.createHorizontalGlue());
		controlPanel.add(cancelButton);
		controlPanel.add(Box.createHorizontalStrut(5));
		controlPanel.add(setButton);
		controlPanel.add(Box.createHorizontalStrut(5));



		container.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints() ;
		gbc.insets = new Insets(5, 10, 5, 10);
		gbc.gridx = 0;
		gbc.gridy = 0;

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		container.add(plot, gbc);
		gbc.gridy ++;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		container.add(estimatePanel, gbc);
		gbc.gridy ++;
		container.add(warningArea, gbc);
		gbc.gridy ++;
		container.add(tuningChooserPanel, gbc);
		// Row 4 is skipped on purpose: refreshPanel puts the method panel there, so the buttons
		// sit in row 5 below it.
		gbc.gridy ++;
		gbc.gridy ++;
		container.add(controlPanel, gbc);


		this.setBackground(Palette.WHITE);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The frame opens at the coordinates of the mouse event that triggered it.
		this.setLocation(e.getX(), e.getY());
		
		// Runs before setVisible so the frame is packed with the method panel already in place.
		refreshPanel();
		
		this.setVisible(true);
		
	}



	@Override
	public void actionPerformed(ActionEvent e) {

		try {

			if ( e.getSource() == setButton ){

				// The method and PID/PI choices are saved only on Set, not on Cancel or close, so
				// the next dialog reopens with the last applied choices.
				Toolbox.prefs.putInt("autotune-method", methodBox.getSelectedIndex());
				Toolbox.prefs.putBoolean("autotune-pid", pidButton.isSelected());

				if ( methodPanel != null ){
					methodPanel.applyTuning(owner.tuner);
				}

				// With Shift held, the tuning is applied but the frame stays open, so further
				// settings can be applied from the same estimates.
				if ( (e.getModifiers() & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK ){
					// shift keeps the dialog open
				} else {
					this.dispose();
				}

			} else if ( e.getSource() == cancelButton ){
				this.dispose();
				if ( AutotuneDialog2.devMode ) System.out.println("tuning cancelled by user");
			} else {
				// Any other source is the method box or a radio button, and each of these rebuilds
				// the method panel.
				refreshPanel();
			}

		} catch ( Exception x ){
			// Failures from saving or applying are reported through Toolbox.showError and do not
			// escape the event handler.
			Toolbox.showError(x);
		}

	}

	
	/**
	 * Swaps the panel in row 4 for the combo box's selected item and refits the frame. Items are
	 * reused, so returning to a method brings back the same panel object with its spinners, and
	 * applyEstimates is called on it again.
	 */
	private void refreshPanel(){

		Container container = this.getContentPane();
		
		if (methodPanel != null) container.remove(methodPanel);
		// Every item must be a TuningMethodPanel or this cast fails; a null selection leaves row 4
		// empty.
		methodPanel = (TuningMethodPanel)methodBox.getSelectedItem();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 10, 5, 10);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 4;
		if ( methodPanel != null ){
			// For a method without derivative, PID is disabled and PI selected.
			pidButton.setEnabled(methodPanel.supportsDerivative());
			// When derivative is supported, this call is setSelected(false), which a ButtonGroup
			// ignores, so the user's previous choice stays.
			piButton.setSelected(!methodPanel.supportsDerivative());
			// If estimates[3] is not below the limit, the PID button turns orange and gets a noise
			// warning tooltip. Otherwise the highlight is cleared, because the same button
			// persists across refreshes.
			if(AutotuneDialog2.isBelowLimit(estimates[3])){
				pidButton.setBackground(Palette.TRANSPARENT_WHITE);
				pidButton.setOpaque(false);
				pidButton.setToolTipText(null);
			} else {
				pidButton.setBackground(Palette.ORANGE);
				pidButton.setOpaque(true);
				pidButton.setToolTipText(Toolbox.getString("WARN_TOO_NOISY_FOR_DERIVATIVE"));
			}
			// Called after the radio buttons are settled, so the panel receives the final PID/PI
			// choice.
			methodPanel.applyEstimates(estimates, pidButton.isSelected());
			container.add(methodPanel, c);
		}
			
		container.invalidate();
		// pack resizes the frame for the newly inserted panel, which may differ in size from the
		// one removed.
		this.pack();
		container.repaint();
		WindowManager.ensureOnScreen(this);
	
	}

}
