/*
 * Shows one editable row of an object mapping. It decodes a four-byte record into a parameter
 * spinner, a type/scaler combo, a writable checkbox and hex spinners for the object index and
 * subindex, and encodeEntry writes the same layout back. Byte 0 holds the parameter id (1–168),
 * bytes 1–2 hold the object index low byte first, and byte 3 holds the subindex in bits 0–3, the
 * writable flag in bit 4 and the type/scaler in bits 5–7. The delete button asks the enclosing
 * MappingListBox to drop the row.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

class ObjectEntryRow
    extends Box
    implements ActionListener
{
	private ParameterSpinner parameterSpinner;
	private JComboBox typeCombo;
	private JCheckBox writableBox;
	private HexSpinner indexSpinner;
	private HexSpinner subIndexSpinner;
	private JButton deleteButton;

	final MappingEditor owner;


	/**
	 * create a row with default values
	 */
	ObjectEntryRow(MappingEditor ed)
	{
		// The default record decodes as parameter 1, index 0x2000, subindex 0, writable, and type
		// 0 (8-bit Unscaled).
		this(ed, new byte[]{(byte)1, (byte)0, (byte)(0x20), (byte)(0x10)}, 0);
	}


	/**
	 * create a row describing the mapping defined in data at the given index
	 */
	ObjectEntryRow(MappingEditor ed, byte[] data, int index)
	{
		super(BoxLayout.X_AXIS);
		owner = ed;

		// Masking with 0xFF undoes sign extension, so bytes above 0x7F read as 128–255 instead of
		// negative values.
		int device = ((int) data[index]) & 0xFF;
		// The object index is stored low byte first; for example the bytes 0x34, 0x12 give index
		// 0x1234.
		int objectIndex = (((int) data[index+1]) & 0xFF) | ((((int) data[index+2]) & 0xFF) << 8);
		int subIndex = (((int) data[index+3]) & 0x0F);
		boolean writable = ((((int) data[index+3]) & 0x10) != 0);
		// Shifting and then masking keeps three bits even though the byte is sign-extended; byte
		// 0xE5 gives subindex 5, not writable, and type/scaler 7.
		int tas = ((int) data[index+3]) >> 5 & 0x07;

		setBorder(BorderFactory.createEtchedBorder());

		if ((device < 1) || (device > 168))
		{
			throw new IllegalArgumentException("device parameter id invalid");
		}

		parameterSpinner = new ParameterSpinner(ed.target.device, device, false);

		typeCombo = new JComboBox<>(new String[] {"8-bit Unscaled", "16-bit Unscaled", "32-bit Unscaled", "16-bit Scaler 1", "16-bit Scaler 2",
				"16-bit Scaler 3", "16-bit Scaler 4", "16-bit Scaler 5"});

		if ((tas < 0) || (tas > 7))
		{
			throw new IllegalArgumentException("type and scaler invalid");
		}
		typeCombo.setSelectedIndex(tas);

		writableBox = new JCheckBox("Writable");
		writableBox.setSelected(writable);

		// A 16-bit unsigned hex spinner with six columns, enough room for values such as 0xFFFF.
		indexSpinner = new HexSpinner(16, true, true, 6);
		indexSpinner.setToolTipText("Object Dictionary Index");
		if ((objectIndex < 0) || (objectIndex > 0xFFFF))
		{
			throw new IllegalArgumentException("object dictionary index invalid");
		}
		indexSpinner.setValue(objectIndex);

		// A 4-bit unsigned spinner limits the subindex to 0–15, which matches the four bits it
		// occupies in the record.
		subIndexSpinner = new HexSpinner(4, true, true, 4);
		subIndexSpinner.setToolTipText("Object Dictionary Subindex");
		if ((subIndex < 0) || (subIndex > 31))
		{
			throw new IllegalArgumentException("object dictionary sub-index invalid");
		}
		subIndexSpinner.setValue(subIndex);

		deleteButton = new JButton();
		deleteButton.addActionListener(this);
		deleteButton.setMargin(UiTheme.buttonMargin);
		deleteButton.setIcon(Toolbox.getIcon("canMaster/Delete.gif"));

		this.add(parameterSpinner);
		this.add(Box.createHorizontalStrut(10));
		this.add(typeCombo);
		this.add(Box.createHorizontalStrut(10));
		this.add(writableBox);
		this.add(Box.createHorizontalStrut(20));
		this.add(Box.createHorizontalGlue());
		this.add(indexSpinner);
		this.add(Box.createHorizontalStrut(10));
		this.add(subIndexSpinner);
		this.add(Box.createHorizontalStrut(40));
		this.add(deleteButton);

		// Capping the maximum size at the preferred height stops the vertical list from stretching
		// rows taller when it has spare space.
		setMaximumSize(new Dimension(4000, getPreferredSize().height));
	}


	/* ===================================================
	 *
	 *  Event Handling
	 *
	 * =================================================== */

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The row finds its list by walking up the container hierarchy, so it must be inside a
		// MappingListBox when the delete button is clicked.
		MappingListBox parent = (MappingListBox)SwingUtilities.getAncestorOfClass(MappingListBox.class, this);

		parent.removeEntry(this);
	}


	/**
	 * Writes four bytes starting at data[i], in the layout the constructor reads, and returns the
	 * index just past them so that rows can be packed back to back; the array must have room for
	 * four bytes from i.
	 */
	public int encodeEntry(byte[] data, int i)
	{
		int device = parameterSpinner.getParameterIndex();
		assert ((device >= 1) && (device <= 168));
		int objectIndex = (int) indexSpinner.getLongValue();
		assert ((objectIndex >= 0) && (objectIndex <= 0xFFFF));
		int subIndex = (int) subIndexSpinner.getLongValue();
		assert ((subIndex >= 0) && (subIndex <= 15));
		int tas = typeCombo.getSelectedIndex();
		assert ((tas >= 0) && (tas <= 7));

		data[i++] = (byte) device;
		data[i++] = (byte) objectIndex;
		data[i++] = (byte) (objectIndex >> 8);
		// For example, subindex 3, writable and type 2 give 3 | 0x10 | 0x40 = 0x53.
		data[i++] = (byte) (subIndex | (writableBox.isSelected() ? 0x10 : 0x00) | (tas << 5));


		return i;
	}
}
