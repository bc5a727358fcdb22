/*
 * Builds the Swing options panel for a SelectTool: a run checkbox and sample-interval combo at the
 * top, a scrolling column of per-trace rows in the centre, and show-time and show-pointers
 * checkboxes at the bottom. Each control starts from the owner's current state, and every change
 * is written back through the owner's setters or its stoppedAt field, followed by owner.update().
 * The owner calls syncRunCheckBox when its running state changes by other means, and rebuildRows
 * when its trace array changes.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.PopupUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class ConnectionOptionsPanel extends JPanel implements ActionListener {

	private RenderContext parent;
	
	private JCheckBox runCheckBox;
	private JComboBox intervalCombo;
	private JCheckBox showTimeCheckBox;
	private JCheckBox showPointersCheckBox;
	
	/**
	 * Holds the TraceRow components inside the centre scroll pane; rebuildRows empties and refills
	 * it.
	 */
	private Box rowsBox = new Box(BoxLayout.Y_AXIS);

	final SelectTool owner;
	ConnectionOptionsPanel(SelectTool owner, RenderContext r) {

		super(new BorderLayout());

		this.owner = owner;
		
		this.parent = r;
		setOpaque(true);

		runCheckBox = new JCheckBox(Toolbox.getString("LABEL_RUN"), owner.isRunning());
		runCheckBox.addActionListener(this);
		Box runBox = new Box(BoxLayout.X_AXIS);
		runBox.add(runCheckBox);
		runBox.add(Box.createHorizontalGlue());

		intervalCombo = new JComboBox(SelectTool.intervals);
		intervalCombo.setOpaque(false);
		// Lets the popup list every interval without a scrollbar of its own.
		intervalCombo.setMaximumRowCount(SelectTool.intervals.length);
		intervalCombo.setSelectedItem(owner.interval);
		// The listener is added after the initial selection, so setting that selection does not
		// fire actionPerformed and push an update back to the owner.
		intervalCombo.addActionListener(this);

		Box intervalBox = new Box(BoxLayout.X_AXIS);		
		intervalBox.add(Box.createHorizontalStrut(3));
		intervalBox.add(intervalCombo);
		intervalBox.add(Box.createHorizontalGlue());

		showTimeCheckBox = new JCheckBox(Toolbox.getString("LABEL_SHOW_TIME"), owner.showTime);
		showTimeCheckBox.addActionListener(this);
		Box showTimeBox = new Box(BoxLayout.X_AXIS);
		showTimeBox.add(showTimeCheckBox);
		showTimeBox.add(Box.createHorizontalGlue());

		showPointersCheckBox = new JCheckBox(Toolbox.getString("LABEL_SHOW_POINTERS"), owner.showPointers);
		showPointersCheckBox.addActionListener(this);
		Box showPointersBox = new Box(BoxLayout.X_AXIS);
		showPointersBox.add(showPointersCheckBox);
		showPointersBox.add(Box.createHorizontalGlue());

		// Horizontal scrolling is switched off, so rows are fitted to the panel width rather than
		// scrolled sideways.
		JScrollPane scrollPane = new JScrollPane(rowsBox,
												 ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
												 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBackground(PopupUtil.WHITE);
		
		Box opts = new Box(BoxLayout.Y_AXIS);
		opts.add(Box.createVerticalStrut(10));
		opts.add(runBox);
		opts.add(Box.createVerticalStrut(2));
		opts.add(intervalBox);		
		opts.add(Box.createVerticalStrut(10));
		add(opts, "North");
		add(scrollPane, "Center");

		opts = new Box(BoxLayout.Y_AXIS);
		opts.add(Box.createVerticalStrut(10));
		opts.add(showTimeBox);
		opts.add(Box.createVerticalStrut(2));
		opts.add(showPointersBox);
		opts.add(Box.createVerticalStrut(10));		
		add(opts, "South");

	}


	@Override
	public Dimension getMinimumSize() {
		return SelectTool.MINIMUM_SIZE;
	}

	@Override
	public Dimension getPreferredSize() {
		return SelectTool.PREFERRED_SIZE;
	}

	/**
	 * The checkbox does not follow isRunning() by itself, so call this whenever the owner starts
	 * or stops outside this panel.
	 */
	public void syncRunCheckBox() {
		runCheckBox.setSelected(owner.isRunning());
	}

	public void rebuildRows() {
		rowsBox.removeAll();

		// Adds one row per trace index with a 5-pixel gap after each. The closing glue keeps the
		// rows packed at the top, and validate lays the box out again after the removal.
		for (int k = 0; k < owner.traces.length; k++) {
			TraceRow row = new TraceRow(owner, k);
			rowsBox.add(row);
			rowsBox.add(Box.createVerticalStrut(5));
		}
		rowsBox.add(Box.createVerticalGlue());
		validate();
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == runCheckBox) {
			// Acts only when the checkbox and isRunning() disagree. Ticking clears stoppedAt to
			// zero to resume; unticking records the current time as the stop point. A redundant
			// event therefore causes no update.
			if (runCheckBox.isSelected() && !owner.isRunning()) {
				owner.stoppedAt = 0;
				owner.update();
			} else if (!runCheckBox.isSelected() && owner.isRunning()) {
				owner.stoppedAt = System.currentTimeMillis();
				owner.update();
			}
		} else if (src == intervalCombo) {
			owner.setInterval((SampleInterval)intervalCombo.getSelectedItem());
			owner.update();
		} else if (src == showTimeCheckBox) {
			owner.setShowTime(showTimeCheckBox.isSelected());
			owner.update();
		} else if (src == showPointersCheckBox) {
			owner.setShowPointers(showPointersCheckBox.isSelected());
			owner.update();
		}
	}
}
