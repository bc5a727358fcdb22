/*
 * Builds one button per CalculatorDialog.OPERATIONS entry and lays the buttons out over two tabs.
 * A running index hands the buttons, in order, to columns whose sizes are CalculatorDialog counts.
 * Clicking a button adds a fresh copy of its operation to the owner.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class PresetTabs extends JTabbedPane implements ActionListener {
	private CalculatorDialog owner;

	PresetTabs (CalculatorDialog owner) {
		this.owner=owner;

		// isWder is true when getFirmware2 reports version 8220 or above. It enables the colorBox
		// buttons and the buttons after the borderWidth ones in barBox.
		boolean isWder=owner.parameter.device.getFirmware2().getVersion()>=8220;
		
		buttons=new JButton[CalculatorDialog.OPERATIONS.length];
		for(int i=0; i<buttons.length; i++) {
			buttons[i]=new JButton();
			buttons[i].setText(CalculatorDialog.OPERATIONS[i].label);
			buttons[i].setPreferredSize(CalculatorDialog.SMALL_BUTTON_SIZE);
			// The index doubles as the action command so actionPerformed can find the matching
			// operation.
			buttons[i].setActionCommand(Integer.toString(i));
			buttons[i].addActionListener(this);
			buttons[i].setToolTipText(CalculatorDialog.OPERATIONS[i].tip);
		}
		// Each column loop advances the shared index, so the fill order must match the OPERATIONS
		// order. The counts must not add up to more than OPERATIONS.length. Example: with
		// labelWidth 4, buttons 0 to 3 go in labelBox and colorBox starts at button 4.
		int index=0;

		Box labelBox=new Box(BoxLayout.Y_AXIS);
		for (int i=0;i<CalculatorDialog.labelWidth; i++) {
			labelBox.add(buttons[index++]);
		}
		labelBox.add(Box.createVerticalGlue());

		Box colorBox=new Box(BoxLayout.Y_AXIS);
		for (int i=0;i<CalculatorDialog.labelGap; i++) {
			// Buttons in this column replace the small preferred size with the large one.
			buttons[index].setPreferredSize(CalculatorDialog.LARGE_BUTTON_SIZE);
			buttons[index].setEnabled(isWder);
			colorBox.add(buttons[index++]);
		}
		colorBox.add(Box.createVerticalGlue());

		Box offsetBehaviorBox=new Box(BoxLayout.Y_AXIS);
		for (int i=0;i<CalculatorDialog.columnGap; i++) {
			offsetBehaviorBox.add(buttons[index++]);
		}
		offsetBehaviorBox.add(Box.createVerticalGlue());
		
		Box scaleBox=new Box(BoxLayout.Y_AXIS);
		for (int i=0;i<CalculatorDialog.rowGap; i++) {
			scaleBox.add(buttons[index++]);
		}
		
		scaleBox.add(Box.createVerticalGlue());
		
		Box alarmTypeBox=new Box(BoxLayout.Y_AXIS);
		for (int i=0;i<CalculatorDialog.padding; i++) {
			alarmTypeBox.add(buttons[index++]);
		}
		alarmTypeBox.add(Box.createVerticalGlue());

		Box barBox=new Box(BoxLayout.Y_AXIS);
		for (int i=0;i<CalculatorDialog.borderWidth; i++) {
			barBox.add(buttons[index++]);
		}
		for (int i=0;i<CalculatorDialog.spacing; i++) {
			buttons[index].setEnabled(isWder);
			barBox.add(buttons[index++]);
		}
		barBox.add(Box.createVerticalGlue());

		Box lineBox=new Box(BoxLayout.Y_AXIS);
		for (int i=0;i<CalculatorDialog.indent; i++) {
			lineBox.add(buttons[index++]);
		}
		lineBox.add(Box.createVerticalGlue());
		
		// Tab 1 holds labelBox, offsetBehaviorBox, scaleBox and alarmTypeBox. colorBox is filled
		// second but shown on tab 2.
		JPanel p1=new JPanel();
		addTab("1",p1);
		Box hb1=new Box(BoxLayout.X_AXIS);
		hb1.add(Box.createRigidArea(new Dimension(10,0)));
		hb1.add(labelBox);
		hb1.add(Box.createRigidArea(new Dimension(10,0)));
		hb1.add(offsetBehaviorBox);
		hb1.add(Box.createRigidArea(new Dimension(10,0)));
		hb1.add(scaleBox);
		hb1.add(Box.createRigidArea(new Dimension(10,0)));
		hb1.add(alarmTypeBox);
		hb1.add(Box.createRigidArea(new Dimension(10,0)));
		hb1.add(Box.createHorizontalGlue());
		p1.add(hb1);
		
		JPanel p2=new JPanel();
		addTab("2",p2);
		Box hb2=new Box(BoxLayout.X_AXIS);
		hb2.add(barBox);
		hb2.add(Box.createRigidArea(new Dimension(10,0)));
		hb2.add(lineBox);
		hb2.add(Box.createRigidArea(new Dimension(10,0)));
		hb2.add(colorBox);
		hb2.add(Box.createRigidArea(new Dimension(10,0)));
		p2.add(hb2);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// the action command is the index into OPERATIONS
			int which=Integer.parseInt(e.getActionCommand());
			// A copy is added so that starring it in the list does not change the shared
			// OPERATIONS entry, and the copy starts unstarred. A bad command or a failing add is
			// passed to Toolbox.reportError.
			owner.addOperation(new PresetEntry(CalculatorDialog.OPERATIONS[which]));
		} catch (Exception ex) { Toolbox.reportError(ex); }
	}

	private JButton[] buttons;
}
