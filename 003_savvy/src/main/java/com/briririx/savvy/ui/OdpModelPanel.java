/*
 * Builds a single-column panel of five radio buttons in the inherited buttonGroup, each sending
 * its own action command to the given listener. Three buttons are fields and two are locals.
 * refreshEnabledState enables smartyOdpButton and speedy485OdpButton only while
 * owner.selectorButton is selected.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class OdpModelPanel extends ModelPanel 
{
	private JRadioButton smartyOdpButton;
	private JRadioButton speedy485OdpButton;
	private JRadioButton speedy485Odp2Button;
					 
	
	OdpModelPanel(ModelActionListener listener)
	{
		super(listener);

		// 4 + 1 gives five rows, one for each button.
		setLayout(new GridLayout(4 + 1, 1));

		smartyOdpButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODP"));
      buttonGroup.add(smartyOdpButton);
      smartyOdpButton.setActionCommand("dw113");
      smartyOdpButton.addActionListener(listener);
		
		// Held only in a local, like serialOdpButton, so refreshEnabledState cannot reach it and
		// its enabled state is not changed there.
		JRadioButton smartyOdp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODP_2"));
      buttonGroup.add(smartyOdp2Button);
 	   smartyOdp2Button.setActionCommand("dw213");
      smartyOdp2Button.addActionListener(listener);
		
		speedy485OdpButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_ODP"));
      buttonGroup.add(speedy485OdpButton);
      speedy485OdpButton.setActionCommand("dw118");
      speedy485OdpButton.addActionListener(listener);
		
		speedy485Odp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_ODP_2"));
      buttonGroup.add(speedy485Odp2Button);
      speedy485Odp2Button.setActionCommand("dw223");
      speedy485Odp2Button.addActionListener(listener);

		JRadioButton serialOdpButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODP"));
      buttonGroup.add(serialOdpButton);
      serialOdpButton.setActionCommand("serial-odp");
      serialOdpButton.addActionListener(listener);
		

		// The display order differs from the creation order: smartyOdp2 and speedy485Odp2 are
		// shown first.
		add(smartyOdp2Button);
		add(speedy485Odp2Button);
		add(smartyOdpButton);
		add(speedy485OdpButton);
		add(serialOdpButton);
		
		refreshEnabledState();
	}


	@Override
	public void refreshEnabledState()
	{
		// Both field buttons follow the same selectorButton state on each refresh.
		boolean enable = owner.selectorButton.isSelected();
		
		setButtonEnabled(smartyOdpButton, enable);
		setButtonEnabled(speedy485OdpButton, enable);
	}


}
