package com.briririx.savvy.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that represents one group of four slots, each with a slot chooser and an
 * overlay chooser.
 */
class SlotGroupPanel extends JPanel {
	// The 4 slot choosers, and 4 overlay choosers for the panel
	private	SlotChooser[]	slots;
	private	JComboBox[]		combos;
	final DeviceEditor editor;

	/**
	 * Creates the group, reading the initial settings from the given data, or using
	 * defaults when no offset is given.
	 *
	 * @param editor the editor that owns this panel
	 * @param index which panel? Top to bottom.
	 * @param isSlot7x selects the second set of titles and default slots
	 * @param data the group byte array
	 * @param offset where in data to look up the group's settings, or 0 or less for defaults
	 */
	SlotGroupPanel(DeviceEditor editor, int index, boolean isSlot7x, byte[] data, int offset) {
		super();
		Objects.requireNonNull(editor);
		this.editor = editor;
		slots = new SlotChooser[4];
		combos = new JComboBox[4];
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(DeviceEditor.groupTitles[isSlot7x ? 4 + index: index]),
			BorderFactory.createEmptyBorder(5,5,5,5)));

		JLabel l1 = new JLabel("1");//NON-NLS
		JLabel l2 = new JLabel("2");//NON-NLS
		JLabel l3 = new JLabel("3");//NON-NLS
		JLabel l4 = new JLabel("4");//NON-NLS

		for (int i = 0; i < 4; i++) {
			int slotNumber;
			int overlay;
			if (offset > 0) {
				// Bytes offset to offset+3 hold the slot numbers, read as unsigned 0 to 255.
				slotNumber = (int)data[offset + i] & 0xff;
				// Byte offset+4 holds the four 2-bit overlays, slot 1 in the low bits: 0xE4 gives
				// overlays 0, 1, 2, 3.
				overlay = (int)(data[offset + 4] >> (2 * i)) & 3;
			} else {
				// Default slots are consecutive, starting at the group's first slot.
				slotNumber = i + DeviceEditor.groupFirstSlots[isSlot7x ? 4 + index: index];
				overlay = 0;
			}
			slots[i] = new SlotChooser(editor.model.slotModel, slotNumber, isSlot7x);
			combos[i] = new JComboBox(DeviceEditor.overlayNames);
			combos[i].setSelectedIndex(overlay);
		}
		setLayout(new GridBagLayout());
		GridBagConstraints con = new GridBagConstraints();
		con.insets = new Insets(2, 2, 2, 2);

		con.gridy = 0;
		con.gridx = 0;
		con.anchor = GridBagConstraints.EAST;
		add(l1, con);
		con.gridx = 1;
		con.anchor = GridBagConstraints.WEST;
		add(slots[0], con);
		con.gridx = 2;
		add(combos[0], con);

		con.gridy = 1;
		con.gridx = 0;
		con.anchor = GridBagConstraints.EAST;
		add(l2, con);
		con.gridx = 1;
		con.anchor = GridBagConstraints.WEST;
		add(slots[1], con);
		con.gridx = 2;
		add(combos[1], con);

		con.gridy = 2;
		con.gridx = 0;
		con.anchor = GridBagConstraints.EAST;
		add(l3, con);
		con.gridx = 1;
		con.anchor = GridBagConstraints.WEST;
		add(slots[2], con);
		con.gridx = 2;
		add(combos[2], con);

		con.gridy = 3;
		con.gridx = 0;
		con.anchor = GridBagConstraints.EAST;
		add(l4, con);
		con.gridx = 1;
		con.anchor = GridBagConstraints.WEST;
		add(slots[3], con);
		con.gridx = 2;
		add(combos[3], con);
	}

	/**
	 * Enables or disables each of the slot and overlay choosers in this group.
	 *
	 * @param enable is each field enabled (true) or not (false)
	 */
	public void setEnabled(boolean enable) {
		for (int i = 0; i < 4; i++) {
			slots[i].setEnabled(enable);
			combos[i].setEnabled(enable);
		}
		// The superclass call follows the children, so the panel and all its fields end in the
		// same state.
		super.setEnabled(enable);
	}

	/**
	 * Stores the ids and overlays of the current slots into the given byte array
	 * at the given offset.
	 *
	 * @param bytes the array to write into
	 * @param offset the offset in the array to place the first byte
	 * @return the offset after the last byte written
	 */
	public int writeSlots(byte[] bytes, int offset) {
		// The four 2-bit overlays are packed here, mirroring the layout the constructor reads.
		int offsets = 0;
		for (int i = 0; i < 4; i++) {
			int slotValue = slots[i].getSlot();
			assert slotValue >= 1 && slotValue <= 168;
			// Slots up to 168 fit in one unsigned byte; the constructor reads them back with &
			// 0xff.
			bytes[offset++] = (byte) slotValue;
			int overlay = combos[i].getSelectedIndex();
			assert overlay >= 0 && overlay <= 3;
			offsets |= overlay << (2 * i);
		}
		bytes[offset++] = (byte) offsets;
		// Writes five bytes, so the return value is offset + 5.
		return offset;
	}
}
