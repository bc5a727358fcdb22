/*
 * Modal editor that lets the user change a meter tile's value in three ways. Digits typed on an
 * on-screen keypad are parsed with tile.parseValue when Enter is pressed. Raise and lower buttons
 * step by tile.scaleValue, and a vertical slider can be dragged. Each path changes currentValue
 * and then calls apply, which clamps it to the tile's bounds, writes it with tile.setValue, and
 * brings the buttons, slider and label in line. A 300 ms repeat timer drives auto-repeat while a
 * step button is held. Because the dialog is modal and made visible at the end of the constructor,
 * the constructor returns only after the dialog closes.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.Palette;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A "numpad" dialog for entering a tile's parameter value numerically or
 * adjusting it with raise/lower buttons and a slider.
 */

public class ParameterEditDialog
	extends JDialog
	implements ActionListener, ChangeListener
{		
	private static final Dimension keySize =
	    new Dimension(64, 48);
	private static final Dimension wideKeySize =
	    new Dimension(120, 48);
	private PTMeter tile;
	private JTextField entryField;
	private JPanel keypadPanel;
	
	/**
	 * Slots 0 to 9 are the digit keys, 10 the decimal point, 11 Enter (command "e"), 12 clear
	 * ("c") and 13 the sign toggle ("s"); actionPerformed dispatches keypad presses on these
	 * commands.
	 */
	private JButton[] keyButtons;
	private JSlider slider;
	private JButton doneButton;
	private JLabel valueLabel;
	private JButton raiseFastButton;
	private JButton raiseButton;
	private JButton lowerFastButton;
	private JButton lowerButton;
	private JButton revertButton;
	private JButton defaultButton;
	
	/**
	 * Fires every 300 ms for the dialog's whole life; repeatCount counts consecutive ticks with a
	 * step button held and sets how far each tick moves the value.
	 */
	private Timer repeatTimer;
	private double originalValue;
	private double currentValue;
	private int repeatCount = 0;
	/**
	 * JSlider holds ints, so a value is multiplied by this factor on its way to the slider and
	 * divided by it on the way back.
	 */
	private double sliderScale = 1.0; // Rescaled when the parameter is signed.
	private PanelTile closeHook = null;
	
	
    //======
    //  Construction
    //======
    
	public ParameterEditDialog(AbstractFrame parent, PTMeter _tile) {
	    super(parent);
	    this.tile = _tile;
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBackground(Palette.DISABLED_BACKGROUND);
		// Keeps the dialog inside the parent window, offset 10 pixels right and 30 down from its
		// corner.
		setMaximumSize(new Dimension(parent.getWidth()  - 20,
									 parent.getHeight() - 40));
		setLocation(parent.getX() + 10, parent.getY() + 30);
		
		keypadPanel = new JPanel(new GridBagLayout());
		keypadPanel.setBorder(BorderFactory.createEtchedBorder());
		keyButtons = new JButton[14];
		for (int i=0; i<10; ++i) {
			String s = Integer.toString(i);
			keyButtons[i] = new JButton(s);
			keyButtons[i].setPreferredSize(keySize);
			keyButtons[i].setActionCommand(s);
			keyButtons[i].addActionListener(this);
		}
		keyButtons[0].setPreferredSize(keySize);
		
		keyButtons[10] = new JButton(".");
		keyButtons[10].setPreferredSize(keySize);
		keyButtons[10].setActionCommand(".");
		keyButtons[10].addActionListener(this);
		
		keyButtons[11] = new JButton(Toolbox.getIcon("Enter.gif"));
		keyButtons[11].setActionCommand("e");
		keyButtons[11].addActionListener(this);
		
		keyButtons[12] = new JButton(Toolbox.getIcon("Cancel.gif"));
		keyButtons[12].setActionCommand("c");
		keyButtons[12].addActionListener(this);
		
		keyButtons[13] = new JButton("\u00b1");
		keyButtons[13].setActionCommand("s");
		keyButtons[13].addActionListener(this);
		// The sign key is enabled only when the lower bound is negative.
		keyButtons[13].setEnabled(tile.getLowerBound() < 0);
		
		entryField = new JTextField();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		
		// Row 0 holds the entry field across three columns. Rows 1 to 3 hold digits 7-9, 4-6 and
		// 1-3 in calculator order. Row 4 holds the sign key, 0 and the point, and row 5 holds
		// clear and a double-width Enter.
		c.gridy = 0; c.gridx = 0;
		c.gridwidth = 3;
		c.insets = new Insets(20, 10, 20, 10);
		keypadPanel.add(entryField, c);
		
		c.gridy = 1; c.gridx = 0;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 2, 2);
		keypadPanel.add(keyButtons[7], c);
		c.gridx = 1; keypadPanel.add(keyButtons[8], c);
		c.gridx = 2; keypadPanel.add(keyButtons[9], c);
		
		c.gridy = 2; c.gridx = 0;
		keypadPanel.add(keyButtons[4], c);
		c.gridx = 1; keypadPanel.add(keyButtons[5], c);
		c.gridx = 2; keypadPanel.add(keyButtons[6], c);
		
		c.gridy = 3; c.gridx = 0;
		keypadPanel.add(keyButtons[1], c);
		c.gridx = 1; keypadPanel.add(keyButtons[2], c);
		c.gridx = 2; keypadPanel.add(keyButtons[3], c);
		
		c.gridy = 4; c.gridx = 0;
		keypadPanel.add(keyButtons[13], c);
		c.gridx = 1; keypadPanel.add(keyButtons[0], c);
		c.gridx = 2; keypadPanel.add(keyButtons[10], c);
		
		c.gridy = 5; c.gridx = 0; c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		keypadPanel.add(keyButtons[12], c);
		c.gridx = 1; c.gridwidth = 2;
		keypadPanel.add(keyButtons[11], c);
		
		valueLabel = new JLabel();
        if (tile.mainParameter.info.range.isSigned()) {
            // For a signed range the slider gets about 10000 steps across the range: if getRange()
            // returned 2.0, sliderScale is 5000 and bounds of -1.0 and 1.0 become -5000 and 5000.
            // Unsigned ranges keep a scale of 1, so the casts below truncate values to whole
            // numbers.
            this.sliderScale = +10000.0 / tile.getRange();
        }
		int lowerBound   = (int)(tile.getLowerBound() * sliderScale);
		int upperBound   = (int)(tile.getUpperBound() * sliderScale);
		int defaultValue = (int)(tile.getMinValue()   * sliderScale);

			// Keep the initial slider value within its bounds.
		if (defaultValue > upperBound) {
			// Without this clamp, the DefaultBoundedRangeModel behind JSlider throws
			// IllegalArgumentException when the start value lies outside its minimum and maximum.
			defaultValue = upperBound;
		} else if (defaultValue < lowerBound) {
			defaultValue = lowerBound;
		}
		slider = new JSlider(JSlider.VERTICAL,
							 lowerBound, upperBound, defaultValue);
		if (Capabilities.isTouchMode()) {
			slider.setUI(new SliderThumbUI(slider));
		}
		slider.setPaintTicks(true);
		slider.addChangeListener(this);
		
		Box bbox = new Box(BoxLayout.Y_AXIS);
		raiseFastButton = new JButton();
		raiseFastButton.setIcon(	   Toolbox.getIcon("panel/RaiseFast.png"));
		raiseFastButton.setPressedIcon(Toolbox.getIcon("panel/RaiseFastPressed.png"));
		raiseFastButton.setDisabledIcon(Toolbox.getIcon("panel/RaiseFastDisabled.png"));
		raiseFastButton.setBorderPainted(false);
		raiseFastButton.setContentAreaFilled(false);
		raiseFastButton.setMargin(Palette.NO_INSETS);
		raiseFastButton.setBackground(Palette.CREAM);
		// Each step button gets both listeners. stateChanged takes a step when the button model
		// reports pressed, and actionPerformed calls apply on the click.
		raiseFastButton.addChangeListener(this);
		raiseFastButton.addActionListener(this);
		bbox.add(raiseFastButton);
		
		raiseButton = new JButton();
		raiseButton.setIcon(Toolbox.getIcon("panel/Raise.png"));
		raiseButton.setPressedIcon(	  Toolbox.getIcon("panel/RaisePressed.png"));
		raiseButton.setDisabledIcon(   Toolbox.getIcon("panel/RaiseDisabled.png"));
		raiseButton.setBorderPainted(false);
		raiseButton.setContentAreaFilled(false);
		raiseButton.setMargin(Palette.NO_INSETS);
		raiseButton.setBackground(Palette.CREAM);
		raiseButton.addChangeListener(this);
		raiseButton.addActionListener(this);
		bbox.add(raiseButton);
		bbox.add(Box.createVerticalGlue());
		
		revertButton = new JButton();
		revertButton.setIcon(Toolbox.getIcon("panel/Revert.png"));
		revertButton.setPressedIcon(  Toolbox.getIcon("panel/RevertPressed.png"));
		revertButton.setDisabledIcon( Toolbox.getIcon("panel/RevertDisabled.png"));
		revertButton.setBorderPainted(false);
		revertButton.setContentAreaFilled(false);
		revertButton.setMargin(Palette.NO_INSETS);
		revertButton.setBackground(Palette.CREAM);
		revertButton.setToolTipText(Toolbox.getString("TTT_REVERT"));
		revertButton.addActionListener(this);
		bbox.add(revertButton);
		
		defaultButton = new JButton();
		defaultButton.setIcon(Toolbox.getIcon("panel/Default.png"));
		defaultButton.setPressedIcon( Toolbox.getIcon("panel/DefaultPressed.png"));
		defaultButton.setDisabledIcon(Toolbox.getIcon("panel/DefaultDisabled.png"));
		defaultButton.setBorderPainted(false);
		defaultButton.setContentAreaFilled(false);
		defaultButton.setMargin(Palette.NO_INSETS);
		defaultButton.setBackground(Palette.CREAM);
		defaultButton.setToolTipText(Toolbox.getString("TTT_DEFAULT"));
		defaultButton.addActionListener(this);
		bbox.add(defaultButton);
		bbox.add(Box.createVerticalGlue());
		
		lowerButton = new JButton();
		lowerButton.setIcon(Toolbox.getIcon("panel/Lower.png"));
		lowerButton.setPressedIcon(	  Toolbox.getIcon("panel/LowerPressed.png"));
		lowerButton.setDisabledIcon(  Toolbox.getIcon("panel/LowerDisabled.png"));
		lowerButton.setBorderPainted(false);
		lowerButton.setContentAreaFilled(false);
		lowerButton.setMargin(Palette.NO_INSETS);
		lowerButton.setBackground(Palette.CREAM);
		lowerButton.addChangeListener(this);
		lowerButton.addActionListener(this);
		bbox.add(lowerButton);
		
		lowerFastButton = new JButton();
		lowerFastButton.setIcon(	  Toolbox.getIcon("panel/LowerFast.png"));
		lowerFastButton.setPressedIcon(Toolbox.getIcon("panel/LowerFastPressed.png"));
		lowerFastButton.setDisabledIcon(Toolbox.getIcon("panel/LowerFastDisabled.png"));
		lowerFastButton.setBorderPainted(false);
		lowerFastButton.setContentAreaFilled(false);
		lowerFastButton.setMargin(Palette.NO_INSETS);
		lowerFastButton.setBackground(Palette.CREAM);
		lowerFastButton.addChangeListener(this);
		lowerFastButton.addActionListener(this);
		bbox.add(lowerFastButton);
		
		Box vb = new Box(BoxLayout.X_AXIS);
		vb.add(Box.createHorizontalGlue());
		// valueLabel is placed only for tiles with linked parameters, the same case in which apply
		// sets its text.
		if (tile.hasLinkedParameters()) {
			vb.add(valueLabel);
		}
		vb.add(Box.createHorizontalGlue());
		
		//----
		
		doneButton = new JButton(Toolbox.getString("BUTTON_DONE"));
		if (Capabilities.isTouchMode()) {
			doneButton.setPreferredSize(keySize);
		}
		doneButton.addActionListener(this);
		
		// Pressing the Enter key anywhere in the dialog clicks the keypad's Enter button,
		// committing the typed text.
		getRootPane().setDefaultButton(keyButtons[11]);
		
		Container content = getContentPane();
		content.setLayout(new GridBagLayout());
		c.insets = new Insets(10, 10, 10, 0);
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = 1;
		c.gridheight = 2;
		c.gridx = 0; c.gridy = 0;
		content.add(keypadPanel, c);
		
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 10, 5, 5);
		c.anchor = GridBagConstraints.CENTER;
		c.gridy = 0; c.gridx = 1;
		c.insets = new Insets(5, 5, 5, 5);  
		c.gridwidth = 2;
		c.gridheight = 1;
		c.gridy = 0; c.gridx = 2;
		content.add(vb, c);
		
		c.gridwidth = 1;
		c.gridy = 1; c.gridx = 2;
		content.add(bbox, c);
		c.gridx = 3;
		// Inverted tiles get no slider in the layout, although apply still sets its value.
		if (!tile.isInverted()) {
		    content.add(slider, c);
		}
		c.gridy = 2; c.gridx = 2;
		c.gridwidth = 2;
		content.add(doneButton, c);
		
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;

		//----
		
		this.originalValue = tile.getMinValue();
		this.currentValue  = this.originalValue;
		// apply(false, false) sets the buttons, slider and label from the starting value without
		// writing to the tile; originalValue keeps that value for the revert button.
		apply(false, false);
		
		this.repeatTimer = new Timer(300, this);
		this.repeatTimer.start();
		
		pack();
		setVisible(true);
	}
	
	
    //======
    //  Event Handling
    //======
	
	@Override
	public void dispose() {
	    // Stopping the timer ends its 300 ms ticks once the window closes; closeHook, when set, is
	    // reset before the dialog goes away.
	    if (repeatTimer != null) {
	        repeatTimer.stop();
	    }
	    if (closeHook != null) {
		    closeHook.reset();
	    }
	    super.dispose();
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
	    Object source = evt.getSource();
		if (source == revertButton) {
			currentValue = originalValue;
			apply(true, true);
		} else if (source == defaultButton) {
			currentValue = tile.getMaxValue();
			apply(true, true);
		} else if ((source == raiseFastButton) ||
			 (source == raiseButton) ||
			 (source == lowerButton) ||
			 (source == lowerFastButton))
		{
			apply(true, true);
		} else if (source == repeatTimer) {
			double repeatValue = tile.scaleValue(currentValue);
			boolean noopFlag = true;
			// For the plain buttons the multiplier floor(0.25 × repeatCount) is 0 for counts 0 to
			// 3, 1 for 4 to 7 and 2 for 8 to 11, so holding one moves nothing for about 1.2 s and
			// then speeds up. The fast buttons use 10 × repeatCount, so they move 10 steps on the
			// second tick and 20 on the third.
			if (raiseFastButton.getModel().isPressed()) {
				currentValue += repeatValue * 10 *
				                Math.floor(1.0 * repeatCount);
				noopFlag = false;
			} else if (raiseButton.getModel().isPressed()) {
				currentValue += repeatValue *
				                     Math.floor(0.25 * repeatCount);
				noopFlag = false;
			} else if (lowerButton.getModel().isPressed()) {
				currentValue -= repeatValue *
				                     Math.floor(0.25 * repeatCount);
				noopFlag = false;
			} else if (lowerFastButton.getModel().isPressed()) {
				currentValue -= repeatValue * 10 *
				                Math.floor(1.0 * repeatCount);
				noopFlag = false;
			}
			// Releasing every step button, or hitting a bound, resets repeatCount so the next hold
			// starts slowly again.
			if (noopFlag) {
				repeatCount = 0;
			} else {
				boolean clampedFlag = apply(true, true);
				if (clampedFlag) {
					repeatCount = 0;
				} else {
					++repeatCount;
				}
			}
		} else if (source == doneButton) {
			dispose();
		} else {	// Keypad events
			String s = evt.getActionCommand();
			if (s.equals("e")) {
				String valueText = entryField.getText();
				// An empty entry is ignored; a parse failure shows the error and leaves the typed
				// text in the field.
				if (!valueText.equals("")) {
					try {
						currentValue = tile.parseValue(valueText);
						apply(true, true);
						entryField.setText("");
						if (Toolbox.isAutoClose(evt)) {
							dispose();
						}
					} catch (Exception e) {
						Toolbox.showError(e);
					}
				}
			} else if (s.equals("c")) {
				entryField.setText("");
			} else if (s.equals("s")) {
				// The sign key toggles one leading minus on the typed text. Digits and the point
				// are appended unchecked, so only parseValue at Enter judges the text.
				if (entryField.getText().startsWith("-")) {
					entryField.setText(entryField.getText().substring(1));
				} else {
					entryField.setText("-" + entryField.getText());
				}
			} else {
				entryField.setText(entryField.getText() + s);
			}
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent evt) {
	    Object source = evt.getSource();
		// The step size comes from the tile for the current value, and the fast buttons step ten
		// times as far. Each change event seen while the model reports pressed adds one step, and
		// apply runs for every event, including the slider's.
		double repeatValue = tile.scaleValue(currentValue);
		if (source == raiseFastButton) {
			if (raiseFastButton.getModel().isPressed()) {
				currentValue += repeatValue * 10;
			}
		} else if (source == raiseButton) {
			if (raiseButton.getModel().isPressed()) {
				currentValue += repeatValue;
			}
		} else if (source == lowerButton) {
			if (lowerButton.getModel().isPressed()) {
				currentValue -= repeatValue;
			}
		} else if(source == lowerFastButton) {
			if (lowerFastButton.getModel().isPressed()) {
				currentValue -= repeatValue * 10;
			}
		} else if(source == slider) {
			// Dividing by sliderScale turns the slider position back into parameter units.
			currentValue = slider.getValue() / sliderScale;
		}
		apply(true, true);
	}
	
	/**
	 * Clamps the current value, optionally writes it to the parameter and
	 * updates the UI components.
	 * @return <i>true</i> if value had to be forced into bounds, <i>false</i> otherwise.
	 */
	private boolean apply(boolean updateParameter, boolean matchSlider) {
		boolean clampedFlag = false;
		boolean loMaxed, hiMaxed;
		double loXmum, hiXmum;
		// For an inverted tile, reaching the lower bound disables the raise buttons and reaching
		// the upper bound disables the lower buttons. Otherwise the upper bound disables raise and
		// the lower bound disables lower. In both cases the value is set to the bound it reached
		// or passed.
		if (tile.isInverted()) {
		    loMaxed = currentValue <= tile.getLowerBound();
		    loXmum = tile.getLowerBound();
		    hiMaxed = currentValue >= tile.getUpperBound();
		    hiXmum = tile.getUpperBound();
		} else {
		    loMaxed = currentValue >= tile.getUpperBound();
		    loXmum = tile.getUpperBound();
		    hiMaxed = currentValue <= tile.getLowerBound();
		    hiXmum = tile.getLowerBound();
		}

		if (loMaxed) {
			currentValue = loXmum;
			clampedFlag = true;
		} else if (hiMaxed) {
			currentValue = hiXmum;
			clampedFlag = true;
		}
		raiseButton.setEnabled(!loMaxed);
		raiseFastButton.setEnabled(!loMaxed);
		lowerButton.setEnabled(!hiMaxed);
		lowerFastButton.setEnabled(!hiMaxed);
		
		// Each button is enabled only when pressing it would change the value.
		defaultButton.setEnabled(currentValue != tile.getMaxValue());
		revertButton.setEnabled(currentValue  != originalValue);
		
		if (updateParameter) {
			try {
				tile.setValue(currentValue);
			} catch (Exception e) {
				Toolbox.showError(e);
				// On a failed write the value falls back to tile.getMinValue(), the same source
				// the constructor read originalValue from.
				currentValue = tile.getMinValue();
			}
		}
		
		if (matchSlider) {
			// Detaching the listener keeps setValue from firing stateChanged, which would call
			// apply again.
			slider.removeChangeListener(this);
		}
		slider.setValue((int)(currentValue * sliderScale));
		if (matchSlider) {
			slider.addChangeListener(this);
		}
		
		// Errors while formatting the label are ignored, so the label keeps its previous text.
		if (tile.hasLinkedParameters()) {
			try {
			    valueLabel.setText(tile.getParameterText());
			} catch (Exception e) {
				;
			}
		}
		return clampedFlag;
	}
}
