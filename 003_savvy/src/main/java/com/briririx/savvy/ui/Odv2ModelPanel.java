/*
 * Builds a three-row panel of three radio buttons in the inherited buttonGroup, each sending its
 * own action command to the given listener. All buttons are locals, and this class does not
 * override refreshEnabledState, so the call below runs the inherited version.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Odv2ModelPanel extends ModelPanel
{
	Odv2ModelPanel(ModelActionListener listener)
	{
		super(listener);

		// Three rows, one for each button, in the order they are added.
		setLayout(new GridLayout(3, 1));

		JRadioButton smartyOdv2Button;
		smartyOdv2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODV2"));
      buttonGroup.add(smartyOdv2Button);
      smartyOdv2Button.setActionCommand("dw216");
      smartyOdv2Button.addActionListener(listener);
		
		JRadioButton speedyOdv2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODV2"));
      buttonGroup.add(speedyOdv2Button);
      speedyOdv2Button.setActionCommand("dw226");
      speedyOdv2Button.addActionListener(listener);

		JRadioButton serialOdv2Button;
		serialOdv2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODV2"));
      buttonGroup.add(serialOdv2Button);
      serialOdv2Button.setActionCommand("serial-odv2");
      serialOdv2Button.addActionListener(listener);

		add(smartyOdv2Button);
		add(speedyOdv2Button);
		add(serialOdv2Button);
		
		refreshEnabledState();
	}
	
}
