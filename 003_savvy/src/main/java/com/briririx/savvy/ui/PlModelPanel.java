package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

/**
 * Builds a single-column panel of five radio buttons in the inherited buttonGroup, each sending
 * its own action command to the given listener. refreshEnabledState ties smartyP2Button and
 * speedyPButton to owner.selectorButton. speedyP3, speedyP2 and the serial button are not changed
 * there.
 */
class PlModelPanel extends ModelPanel
{
	private JRadioButton smartyP2Button;
	private JRadioButton speedyP3Button;
	private JRadioButton speedyP2Button;
	private JRadioButton speedyPButton;

	
	PlModelPanel(ModelActionListener listener)
	{
		super(listener);

		// 4 + 1 gives five rows, one for each button in the order added.
		setLayout(new GridLayout(4 + 1, 1));

		smartyP2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_P_2"));
      buttonGroup.add(smartyP2Button);
      smartyP2Button.setActionCommand("dw211");
      smartyP2Button.addActionListener(listener);
		
		
		speedyP3Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P_3"));
      buttonGroup.add(speedyP3Button);
      speedyP3Button.setActionCommand("dw271");
      speedyP3Button.addActionListener(listener);
	
		
		speedyP2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P_2"));
		buttonGroup.add(speedyP2Button);
      speedyP2Button.setActionCommand("dw221");
      speedyP2Button.addActionListener(listener);
		
		speedyPButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P"));
		buttonGroup.add(speedyPButton);
      speedyPButton.setActionCommand("dw111pl");
      speedyPButton.addActionListener(listener);		
		
		// Held only in a local, so refreshEnabledState cannot reach it.
		JRadioButton serialPButton;
		serialPButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_P"));
      buttonGroup.add(serialPButton);
      serialPButton.setActionCommand("serial-pl");
      serialPButton.addActionListener(listener);


		add(smartyP2Button);
		add(speedyP3Button);
		add(speedyP2Button);
		add(speedyPButton);
		add(serialPButton);

		
		// Runs after the fields are assigned, so the override reads non-null buttons.
		refreshEnabledState();
	}
	

	@Override
	public void refreshEnabledState()
	{
		// Both buttons follow the same selectorButton state on every refresh.
		boolean enable = owner.selectorButton.isSelected();
				
		setButtonEnabled(smartyP2Button, enable);
		setButtonEnabled(speedyPButton, enable);
	}


}
