/*
 * Vertical list of rows decoded from count four-byte records. The rows are kept in entries, and
 * after every add or remove the container is rebuilt from that list and the owning dialog is
 * revalidated.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class MappingListBox
    extends Box
{
	ArrayList entries;
	final CanMasterDialog owner;


	MappingListBox(CanMasterDialog ed, int count, byte[] data, int offset)
	{
		super(BoxLayout.Y_AXIS);
		entries = new ArrayList();
		owner = ed;

		for (int k = 0; k < count; k++)
		{
			// Each entry takes four bytes of data, so row k starts at offset + 4k.
			ObjectDictionaryRow row = new ObjectDictionaryRow(ed, data, offset + 4 * k);
			entries.add(row);
		}

		rebuild();
	}


	private void rebuild()
	{
		// Rebuilding from scratch keeps the component order equal to the list order; the trailing
		// strut and glue keep the rows packed at the top.
		removeAll();
		for (Iterator i = entries.iterator(); i.hasNext(); )
		{
			add((ObjectDictionaryRow) i.next());
		}
		add(Box.createVerticalStrut(100));
		add(Box.createVerticalGlue());
		invalidate();
		owner.validate();
	}


	final void addEntry(ObjectDictionaryRow row)
	{
		entries.add(row);
		rebuild();
	}


	final void removeEntry(Box row)
	{
		// The row is matched by equals, and the call has no effect on the list if the row is
		// absent.
		entries.remove(row);
		rebuild();
	}
}
