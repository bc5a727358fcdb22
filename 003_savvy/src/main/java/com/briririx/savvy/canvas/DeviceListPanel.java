package com.briririx.savvy.canvas;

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
class DeviceListPanel extends JPanel {
	
	private DiagramContent controller;
	JSplitPane splitPane = null;
	private JScrollPane topScroll = null;
	private JScrollPane bottomScroll = null;
	
	final DeviceListView owner;

	DeviceListPanel (DeviceListView owner, DiagramContent controller) {
		super(new BorderLayout());
		this.owner = owner;
		this.controller = controller;
		setOpaque(true);
		
		//add combobox for selecting what to show
		owner.filterCombo = new JComboBox<>(owner.model.getFilterItems());
		owner.filterCombo.setActionCommand("change-filter");
		owner.filterCombo.addActionListener(owner);
		owner.filterCombo.setMaximumRowCount(20);
		add(owner.filterCombo, BorderLayout.NORTH);
		
		//add the upper scrolled list
		if(owner.model.getTopModel() != null) {
			owner.topList = new DeviceList(owner, owner.model, this);
			topScroll = new JScrollPane(owner.topList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			topScroll.setBackground(ViewUtils.deviceFlavor);
		}
		
		//add the lower scrolled list
		if(owner.model.hasBottomModel()) {
			owner.bottomList = new ParameterList(owner, owner.model, this);
			bottomScroll = new JScrollPane(owner.bottomList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			bottomScroll.setBackground(ViewUtils.deviceFlavor);
		}
		
		//if there are two lists, combine them in a split pane
		if((owner.topList != null) && (owner.bottomList != null)) {
			splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
										topScroll,
										bottomScroll);
			//the divider location is restored later, after this is displayed
			SwingUtilities.invokeLater(new DividerRestorer(this));
			add(splitPane, BorderLayout.CENTER);
		}
		//otherwise, select the one that's there
		else if(owner.topList != null) {
			add(topScroll, BorderLayout.CENTER);
		}
		else if(owner.bottomList != null){
			add(bottomScroll, BorderLayout.CENTER);
		}
		else {
			// At least one list model is required; a view with neither cannot be built.
			throw new RuntimeException("layout failed: no lists!");
		}
		
		//add paging controls
		owner.pageModel = new SpinnerNumberModel(owner.currentPage + 1, 1, 256, 1);
		owner.pageModel.addChangeListener(owner);
		Box footer = Box.createHorizontalBox();
		footer.add(new JLabel(Toolbox.getString("LABEL_PAGE")));
		footer.add(Box.createHorizontalStrut(5));
		footer.add(new JSpinner(owner.pageModel));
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
		return DeviceListView.MINIMUM_SIZE;
	}
	
	@Override
	public Dimension getPreferredSize () {
		return DeviceListView.PREFERRED_SIZE;
	}
	
	public void showStatus (String msg) {
		controller.showStatus(msg);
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
