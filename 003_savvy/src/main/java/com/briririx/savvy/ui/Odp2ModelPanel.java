/*
 * Builds a single-column panel of five radio buttons in the inherited buttonGroup, each sending
 * its own action command to the given listener. refreshEnabledState always disables
 * serialOdp2Button and ties smartyOdp2Button to owner.selectorButton. The other three buttons are
 * not changed there.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Odp2ModelPanel extends ModelPanel
{
	
	private JRadioButton smartyOdp2Button;
	private JRadioButton smarty3Odp2Button;
	private JRadioButton speedyOdp2Button;		
	private JRadioButton speedyOdp2_2Button; 
	private JRadioButton serialOdp2Button;																	


	Odp2ModelPanel(ModelActionListener listener)
	{
		super(listener);

		// 4 + 2 gives six rows for five buttons, so the bottom row stays empty.
		setLayout(new GridLayout(4 + 2, 1));

		smartyOdp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODP2"));
      buttonGroup.add(smartyOdp2Button);
      smartyOdp2Button.setActionCommand("dw214");
      smartyOdp2Button.addActionListener(listener);
		
		smarty3Odp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_3_ODP2"));
      buttonGroup.add(smarty3Odp2Button);
      smarty3Odp2Button.setActionCommand("dw244");
      smarty3Odp2Button.addActionListener(listener);
		
		// speedyOdp2_2Button is created and added before speedyOdp2Button, so it appears above it.
		speedyOdp2_2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODP2_2"));
      buttonGroup.add(speedyOdp2_2Button);
      speedyOdp2_2Button.setActionCommand("dw274");
      speedyOdp2_2Button.addActionListener(listener);
		
		speedyOdp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODP2"));
      buttonGroup.add(speedyOdp2Button);
      speedyOdp2Button.setActionCommand("dw224");
      speedyOdp2Button.addActionListener(listener);
		
		
		serialOdp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODP2"));
      buttonGroup.add(serialOdp2Button);
      serialOdp2Button.setActionCommand("serial-odp2");
      serialOdp2Button.addActionListener(listener);

		add(smartyOdp2Button);
		add(smarty3Odp2Button);
		add(speedyOdp2_2Button); 
		add(speedyOdp2Button);
		add(serialOdp2Button);
		
		refreshEnabledState();
	}
	

	@Override
	public void refreshEnabledState()
	{
		// Disabled on every refresh, whatever selectorButton's state.
		setButtonEnabled(serialOdp2Button, false);

		// Only smartyOdp2Button follows selectorButton; smarty3 and both speedy buttons are not
		// changed here.
		boolean enable = owner.selectorButton.isSelected();
				
		setButtonEnabled(smartyOdp2Button, enable);
	}


}
