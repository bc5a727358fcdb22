/*
 * Builds a single-column panel of five radio buttons that share the inherited buttonGroup, so at
 * most one can be selected, and each reports its own action command to the listener passed in.
 * Buttons appear in the order they are added, which differs from the order they are created.
 * refreshEnabledState keeps four buttons enabled and ties button230_097 to owner.selectorButton.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Model230Panel extends ModelPanel
{
	private JRadioButton button230_070;
	private JRadioButton button230_050;
	private JRadioButton button230_097;
	private JRadioButton button260;
	private JRadioButton button230_101;
	
	Model230Panel(ModelActionListener listener)
	{
		super(listener);

		// 3 + 2 gives five rows, one for each button added below.
		setLayout(new GridLayout(3 + 2, 1));

		button230_070 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_070"));
      buttonGroup.add(button230_070);
      button230_070.setActionCommand("dw230-070");
      button230_070.addActionListener(listener);

		button230_050 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_050"));
      buttonGroup.add(button230_050);
      button230_050.setActionCommand("dw230-050");
      button230_050.addActionListener(listener);
		
		button230_097 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_097"));
      buttonGroup.add(button230_097);
      button230_097.setActionCommand("dw230-097");
      button230_097.addActionListener(listener);
		
		button260 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_260"));
      buttonGroup.add(button260);
      button260.setActionCommand("dw260");
      button260.addActionListener(listener);
		
		button230_101 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_101"));
      buttonGroup.add(button230_101);
      button230_101.setActionCommand("dw230-101");
      button230_101.addActionListener(listener);

		// 230-050 is placed above 230-070, the reverse of the order they were created in.
		add(button230_050);
		add(button230_070);
		add(button230_097);
		add(button260);
		add(button230_101);
		
		// Runs last, so every button field is already assigned when the override reads it.
		refreshEnabledState();
	}
	

	@Override
	public void refreshEnabledState()
	{
		boolean enable = true;
		
		setButtonEnabled(button230_050, enable);
		setButtonEnabled(button230_070, enable);
		setButtonEnabled(button260, enable);
		setButtonEnabled(button230_101, enable);
		
		// Only button230_097 depends on selectorButton; the other four are enabled on every
		// refresh.
		enable = owner.selectorButton.isSelected();
		setButtonEnabled(button230_097, enable);
	}


}
