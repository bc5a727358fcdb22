package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Holds the filter combo, one or two scrolled lists, and the page spinner for a DeviceListView; it
 * also fills the owner's fields for these controls.
 */
class DeviceListsPanel extends JPanel {
	
	static final Dimension MINIMUM_SIZE = new Dimension(150, 200);
	static final Dimension PREFERRED_SIZE = new Dimension(250, 400);
	
	private RenderContext controller;
	JSplitPane splitPane = null;
	private JScrollPane topScroll = null;
	private JScrollPane bottomScroll = null;
	
	private DeviceEntryList topList = null;
	private DeviceEntryList bottomList = null;
	
	final SfdEditor owner;

	DeviceListsPanel (SfdEditor owner, RenderContext controller) {
		super(new BorderLayout());
		this.owner = owner;
		this.controller = controller;
		setOpaque(true);
		
		//add combobox for selecting what to show
		owner.filterCombo = new JComboBox<>(owner.device.getActions());
		owner.filterCombo.setActionCommand("change-filter");
		owner.filterCombo.addActionListener(owner);
		//the list is rebuilt with the newly selected filter
		owner.filterCombo.addActionListener(e -> {
			if(topList != null) topList.refresh();
		});
		owner.filterCombo.setMaximumRowCount(20);
		add(owner.filterCombo, BorderLayout.NORTH);
		
		//add the upper scrolled list
		if(owner.device.hasProgram()) {
			topList = new EntryListPanel(owner, owner.device, this);
			topScroll = new JScrollPane(topList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			topScroll.setBackground(ViewUtils.BG_DEFAULT);
		}
		
		//the lower scrolled list (003 canvas/ParameterList, the device's categories and links) is not in the build
		
		//if there are two lists, combine them in a split pane
		if((topList != null) && (bottomList != null)) {
			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
										topScroll,
										bottomScroll);
			//the divider location is restored later, after this is displayed
			SwingUtilities.invokeLater(new DividerRestorer(this));
			add(splitPane, BorderLayout.CENTER);
		}
		//otherwise, select the one that's there
		else if(topList != null) {
			add(topScroll, BorderLayout.CENTER);
		}
		else if(bottomList != null){
			add(bottomScroll, BorderLayout.CENTER);
		}
		else {
			// At least one list model is required; a view with neither cannot be built.
			throw new RuntimeException("layout failed: no lists!");
		}
		
		//add paging controls
		owner.pageSpinnerModel = new SpinnerNumberModel(owner.pageIndex + 1, 1, 256, 1);
		owner.pageSpinnerModel.addChangeListener(owner);
		Box footer = Box.createHorizontalBox();
		footer.add(new JLabel(Toolbox.getString("LABEL_PAGE")));
		footer.add(Box.createHorizontalStrut(5));
		footer.add(new JSpinner(owner.pageSpinnerModel));
		footer.add(Box.createHorizontalGlue());
		add(footer, BorderLayout.SOUTH);
		
	}

	public void saveDividerLocation () {
		if(splitPane != null) {
			// Shared preference key, so every panel restores the most recently saved divider.
			Toolbox.prefs.putInt("sfd-device-divider-location", splitPane.getDividerLocation());
		}		
	}
	
	@Override
	public Dimension getMinimumSize () {
		return MINIMUM_SIZE;
	}
	
	@Override
	public Dimension getPreferredSize () {
		return PREFERRED_SIZE;
	}
	
	public void showStatus (String msg) {
		controller.setNavText(msg);
	}
	
	/**
	 * Stores the vertical scroll positions of both lists.
	 * 
	 * @param settings Destination array.
	 * @param index Index of the next available element of the array.
	 * @return The index of the next available element of the array after the data is stored here.
	 */
	public int saveScrollPositions (Object[] settings, int index) {
		if(topScroll != null) {
			JScrollBar b = topScroll.getVerticalScrollBar();
			if(b != null) {
				settings[index] = new Integer(b.getValue());
			}
		}
		index++;
		if(bottomScroll != null) {
			JScrollBar b = bottomScroll.getVerticalScrollBar();
			if(b != null) {
				settings[index] = new Integer(b.getValue());
			}
		}
		index++;
		return index;
	}
	
	/**
	 * Must read the same two slots saveScrollPositions wrote; a null slot for an existing list
	 * throws on unboxing.
	 */
	public int restoreScrollPositions (Object[] settings, int index) {
		if(topScroll != null) {
			JScrollBar b = topScroll.getVerticalScrollBar();
			if(b != null) {
				b.setValue(((Integer)settings[index]).intValue());
			}
		}
		index++;
		if(bottomScroll != null) {
			JScrollBar b = bottomScroll.getVerticalScrollBar();
			if(b != null) {
				b.setValue(((Integer)settings[index]).intValue());
			}
		}
		index++;
		return index;
	}
	
}
