/*
 * Shows status for the parameters an instruction row maps. The constructor subscribes to the row's
 * valueField and intSpinner so refreshIcon re-runs on every change, and a click lists each mapping
 * in a scrollable dialog. Both paths compute parameter address 4096 + regno + j * step for each j
 * below the count. They read the row's widgets directly instead of keeping copies.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A small button that shows which device parameters an
 * instruction row maps to Modbus addresses, and switches to a
 * warning icon when any of them is missing, not accessible or
 * not writable.
 **/

class ModbusInfoButton extends JButton
	implements ActionListener, ChangeListener
{
	private InstructionBlock group;
	/**
	 * Distance between consecutive parameter addresses; it is 1 unless the row passes another
	 * value.
	 */
	private int step;
	final ParameterEditorDialog owner;

	ModbusInfoButton(ParameterEditorDialog owner, InstructionBlock group, int step)
	{
		super(ParameterEditorDialog.infoIcon);	
		this.owner = owner;
		setBorderPainted(false);
		setContentAreaFilled(false);
		this.group = group;
		this.step = step;
		// Runs before the listeners are added, so the icon is correct from the start. The row's
		// valueField and intSpinner must already exist.
		refreshIcon();
		group.valueField.addChangeListener(this);
		group.intSpinner.addChangeListener(this);
		addActionListener(this);
	}

	ModbusInfoButton(ParameterEditorDialog owner, InstructionBlock group)
	{
		this(owner, group, 1);
	}

	@Override
	public void stateChanged(ChangeEvent ce)
	{
		refreshIcon();
	}

	private void refreshIcon()
	{
		boolean okay = true;
		boolean writeMode = group.valueField.isWriteMode();
		Device d = group.valueField.getDevice();
		int regno = group.valueField.getAddress();
		int count = group.intSpinner.getIntValue();
		// Stops at the first failing parameter, and a count of 0 leaves the info icon. Example:
		// regno 27, step 2 and count 3 check 4123, 4125 and 4127.
		for (int j = 0; j < count; j++)
		{
			Parameter p = d.getParameter(
				4096 + regno + j * step);
			if (p == null ||
			    !p.info.access.canRead(p) ||
			    (writeMode && !p.isWritable()))
			{
				okay = false;
				break;
			}
		}
		setIcon(okay ? ParameterEditorDialog.infoIcon : ParameterEditorDialog.warnIcon);
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		StringBuffer sb = new StringBuffer();
		boolean writeMode = group.valueField.isWriteMode();
		Device d = group.valueField.getDevice();
		int regno = group.valueField.getAddress();
		int count = group.intSpinner.getIntValue();
		// Destination registers are shown one-based, so a spinner value of 0 is listed as Modbus
		// 1.
		int firstReg = group.addressSpinner.getAddress() + 1;
		for (int j = 0; j < count; j++)
		{
			// In write mode the Modbus register comes first, pointing at the parameter; in read
			// mode the parameter comes first.
			if (writeMode)
			{
				sb.append("Modbus ");
				sb.append(firstReg + j);
				sb.append(" -> ");
			}
			int address = 4096 + regno + j * step;
			Parameter p = d.getParameter(address);
			if (p == null)
			{
				sb.append(address);
				sb.append("\u26A0 <Parameter does not exist>");
			}
			else if (!p.info.access.canRead(p))
			{
				sb.append(address);
				sb.append("\u26A0 <Parameter is not accessible>");
			}
			else if (writeMode && !p.isWritable())
			{
				sb.append(address);
				sb.append("\u26A0 <Parameter is not writable>");
			}
			else if (!group.valueField.isSuitable(p))
			{
				// This suitability check is not made by refreshIcon, so such a parameter is
				// reported here without changing the icon.
				sb.append(address);
				sb.append("\u26A0 <Parameter is not usable>");
			}
			else
			{
				sb.append(p);
			}
			if (!writeMode)
			{
				sb.append(" -> Modbus ");
				sb.append(firstReg + j);
			}
			sb.append("\n");
		}
		JTextArea textArea = new JTextArea(sb.toString());
		textArea.setEditable(false);
		JScrollPane jsp = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.setPreferredSize(new Dimension(400, 250));	
		JOptionPane.showMessageDialog(owner, jsp,
			"Information", JOptionPane.INFORMATION_MESSAGE, 
			Toolbox.getIcon("wrench.jpg"));
	}

}
