/*
 * Shows the state list as an EditorHost inside a vertically scrolling pane, above a row of add,
 * delete and fold buttons. Each button click is forwarded to the matching method on the host. The
 * constructor shows an initial state through showState(null) and then packs the editor, so the
 * editor's size includes this panel's content. Callers enable or disable the three buttons through
 * setButtonsEnabled.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

 /**
  * Panel showing the state list and its editing buttons
  */
class StateListPanel extends JPanel implements ActionListener {
	
	private EditorHost host;
	private JButton addButton, deleteButton, foldButton;
	final GeneralProgrammerEditor editor;

	StateListPanel(GeneralProgrammerEditor gpe) {
		super();
		editor = gpe;
		setOpaque(true);
        Border titled = BorderFactory.createTitledBorder(Toolbox.getString("LABEL_STATE_PANEL"));
        Border empty = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        setBorder(BorderFactory.createCompoundBorder(titled, empty));
		// The host receives this panel and is created before the scroller that wraps it.
		host = new EditorHost(this);
		// Only a vertical scrollbar can appear, and only when the host is taller than the view.
		JScrollPane scroller = new JScrollPane(host, 
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.setBackground(ViewUtils.WHITE);
		addButton = new JButton();
		addButton.addActionListener(this);
		addButton.setMargin(ViewUtils.NO_INSETS);
		addButton.setIcon(Toolbox.getIcon("generalProgrammer/Add.gif"));
		addButton.setToolTipText(Toolbox.getString("TTT_ADD_INSTRUCTION"));
		deleteButton = new JButton();
		deleteButton.addActionListener(this);
		deleteButton.setMargin(ViewUtils.NO_INSETS);
		deleteButton.setIcon(Toolbox.getIcon("generalProgrammer/Delete.gif"));
		deleteButton.setToolTipText(Toolbox.getString("TTT_DELETE_INSTRUCTION"));
		foldButton = new JButton();
		foldButton.addActionListener(this);
		foldButton.setMargin(ViewUtils.NO_INSETS);
		foldButton.setIcon(Toolbox.getIcon("generalProgrammer/Fold.gif"));
		foldButton.setToolTipText(Toolbox.getString("TTT_FOLD_INSTRUCTION"));
		Box buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(foldButton);
		// The 100-pixel rigid gap keeps the button row at least that much wider than the three
		// buttons alone.
		buttonPanel.add(Box.createRigidArea(new Dimension(100, 0)));
		buttonPanel.add(Box.createHorizontalGlue());
		Box contentPanel = new Box(BoxLayout.Y_AXIS);
		contentPanel.add(scroller);
		contentPanel.add(Box.createRigidArea(new Dimension(0, 10)));
		contentPanel.add(buttonPanel);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(contentPanel);
	
		// start with an empty instruction, then pack the editor
		addInstruction(null);
        // The pack comes after the initial state is shown, so the computed size includes that
        // state's content.
        editor.pack();
	}
	
    public GeneralProgrammerEditor getEditor() {
        return editor;
    }
    
	public void addInstruction(Node2 node) {
		host.showState(node);
	}
	
	/**
	 * Each flag controls exactly one button, so callers can turn off delete and fold while leaving
	 * add on.
	 */
	public void setButtonsEnabled(boolean add, boolean delete, boolean fold) {
		addButton.setEnabled(add);
		deleteButton.setEnabled(delete);
		foldButton.setEnabled(fold);
	}
	
	// actions for add, delete  and fold buttons
	@Override
	public void actionPerformed(ActionEvent ev) {
		Object source = ev.getSource();
		// Buttons are told apart by comparing the event source by identity, since none of them
		// sets an action command. Events from any other source do nothing.
		if (source == addButton) {
			host.addNew();
		} else if (source == deleteButton) {
			host.deleteSelected();
		} else if (source == foldButton) {
			host.foldSelected();
		}
	}

}
