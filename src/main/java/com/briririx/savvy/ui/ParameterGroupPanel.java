/*
 * Panel for one group of four parameter slots, each a ParameterSpinner paired with a scaler combo,
 * laid out in four grid rows labelled 1–4. It is filled from a five-byte record at data[i],
 * holding four parameter ids and then one byte of four 2-bit modes. When i is not positive it is
 * filled instead from consecutive defaults starting at the group's first parameter index. encode
 * writes the same five-byte layout back.
 */
package com.briririx.savvy.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ParameterGroupPanel extends JPanel
{
	private ParameterSpinner[] valueSpinners;
	private JComboBox[] modeCombos;
	final CanMasterDialog owner;


	ParameterGroupPanel(CanMasterDialog ed, int group, boolean master, byte[] data, int i)
	{
		super();
		owner = ed;
		valueSpinners = new ParameterSpinner[4];
		modeCombos = new JComboBox[4];
		// Master groups use names offset by 4; for example, master group 1 uses PDO_NAMES[5].
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(CanMasterDialog.PDO_NAMES[master ? 4 + group : group]),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JLabel label1 = new JLabel("1");
		JLabel label2 = new JLabel("2");
		JLabel label3 = new JLabel("3");
		JLabel label4 = new JLabel("4");

		for (int k = 0; k < 4; k++)
		{
			int pindex;
			int mode;

			// An offset of 0 or less means there is no stored record, so the slots take
			// consecutive parameters from firstParameterIndexes, all with mode 0.
			if (i > 0)
			{
				pindex = ((int) data[i + k]) & 0xFF;
				// For example, a mode byte of 0xE4 gives modes 0, 1, 2 and 3 for slots 0 to 3.
				mode = (((int) data[i + 4]) >> (2 * k)) & 0x03;
			}
			else
			{
				pindex = k + CanMasterDialog.firstParameterIndexes[master ? 4 + group : group];
				mode = 0;
			}
			// The master flag is passed as includeUnavailable, so master groups can also step onto
			// unavailable parameters.
			valueSpinners[k] = new ParameterSpinner(owner.parameter.device, pindex, master);
			modeCombos[k] = new JComboBox<>(CanMasterDialog.SCALER_NAMES);
			modeCombos[k].setSelectedIndex(mode);
		}

		// layout
		this.setLayout(new GridBagLayout());
		GridBagConstraints p = new GridBagConstraints();
		p.insets = new Insets(2, 2, 2, 2);

		p.gridy = 0;
		p.gridx = 0; p.anchor = GridBagConstraints.EAST; add(label1, p);
		p.gridx = 1; p.anchor = GridBagConstraints.WEST; add(valueSpinners[0], p);
		p.gridx = 2; add(modeCombos[0], p);

		p.gridy = 1;
		p.gridx = 0; p.anchor = GridBagConstraints.EAST; add(label2, p);
		p.gridx = 1; p.anchor = GridBagConstraints.WEST; add(valueSpinners[1], p);
		p.gridx = 2; add(modeCombos[1], p);

		p.gridy = 2;
		p.gridx = 0; p.anchor = GridBagConstraints.EAST; add(label3, p);
		p.gridx = 1; p.anchor = GridBagConstraints.WEST; add(valueSpinners[2], p);
		p.gridx = 2; add(modeCombos[2], p);

		p.gridy = 3;
		p.gridx = 0; p.anchor = GridBagConstraints.EAST; add(label4, p);
		p.gridx = 1; p.anchor = GridBagConstraints.WEST; add(valueSpinners[3], p);
		p.gridx = 2; add(modeCombos[3], p);
	}


	@Override
	public void setEnabled(boolean en)
	{
		// Each child control is enabled or disabled along with the panel, because enabling a
		// JPanel does not change its children.
		for (int i = 0; i < 4; i++)
		{
			valueSpinners[i].setEnabled(en);
			modeCombos[i].setEnabled(en);
		}

		super.setEnabled(en);
	}


	/**
	 * Writes the four parameter ids followed by the mode byte, and returns i + 5.
	 */
	public int encode(byte[] data, int i)
	{
		int modeBits = 0x00;
		for (int k = 0; k < 4; k++)
		{
			int pindex = valueSpinners[k].getParameterIndex();
			assert ((pindex >= 1) && (pindex <= 168));
			data[i++] = (byte) pindex;

			int mode = modeCombos[k].getSelectedIndex();
			assert ((mode >= 0) && (mode <= 3));

			// each mode takes two bits of one byte;
			// the first parameter's mode is in the lowest bits
			modeBits |= (mode << (2 * k));
		}
		data[i++] = (byte) modeBits;

		return i;
	}
}
