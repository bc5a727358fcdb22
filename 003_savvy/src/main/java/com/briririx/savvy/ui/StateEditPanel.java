/*
 * A titled panel with a scrolling instruction list for one state above a row of add, delete and
 * fold buttons. Each button press is forwarded to the matching method of the list's
 * EditorController, and setButtonsEnabled lets the caller switch each button on or off. The
 * constructor starts with no state shown and then packs the owning editor so its window fits the
 * new layout.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Shows the instruction list of a state with its add, delete and fold buttons. */
class StateEditPanel extends JPanel implements ActionListener {

	// -----------------------------------------------------------------
	// * INSTANCE DATA

	private EditorController instructionList;
	
	private JButton addButton;
	private JButton deleteButton;
	private JButton foldButton;
	/**
	 * The editor that owns this panel; the constructor rejects null.
	 */
	final GeneralProgrammerEditor editor;

	// -----------------------------------------------------------------
	// * CONSTRUCTOR

	StateEditPanel(GeneralProgrammerEditor editor) {
		super();

		this.editor = editor;
		Objects.requireNonNull(editor);
				
		setOpaque(true);
		setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(Toolbox.getString("LABEL_STATE_PANEL")),
				BorderFactory.createEmptyBorder(3, 3, 3, 3)));
		
		instructionList = new EditorController(this);
		// These are the ScrollPaneConstants values: 20 shows the vertical scrollbar as needed and
		// 31 never shows a horizontal one.
		JScrollPane il = new JScrollPane(instructionList, 20, 31);
		il.setBackground(ViewUtils.PANEL_BG);
		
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
		
		Box buttonRow = new Box(BoxLayout.X_AXIS);
		buttonRow.add(addButton);
		buttonRow.add(deleteButton);
		buttonRow.add(foldButton);
		// The rigid area keeps at least 100 pixels after the buttons, and the glue absorbs any
		// remaining width.
		buttonRow.add(Box.createRigidArea(new Dimension(100, 0)));
		buttonRow.add(Box.createHorizontalGlue());

		Box p = new Box(BoxLayout.Y_AXIS);
		p.add(il);
		p.add(Box.createRigidArea(new Dimension(0, 10)));
		p.add(buttonRow);
		
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(p);
		
		// Starts with no state shown; the cast only fixes the type of the null argument.
		selectState((State)null);
		// Packing comes last, after every component has been added, so the window is sized to the
		// finished panel.
		editor.pack();
	}
	
	// -----------------------------------------------------------------
	// * getEditor

	public GeneralProgrammerEditor getEditor() {
		return editor;
	}
	
	// -----------------------------------------------------------------
	// * selectState

	public void selectState(State s) {
		instructionList.showState(s);
	}
	
	// -----------------------------------------------------------------
	// * setButtonsEnabled

	public void setButtonsEnabled(boolean add, boolean delete, boolean fold) {
		addButton.setEnabled(add);
		deleteButton.setEnabled(delete);
		foldButton.setEnabled(fold);
	}

	// -----------------------------------------------------------------
	// * actionPerformed

	/* override for ActionListener */
	public void actionPerformed(ActionEvent e) {
		// The source is compared by identity with the three buttons; events from any other source
		// are ignored.
		Object source = e.getSource();
		if (source == addButton) {
			instructionList.addInstruction();
		} else if (source == deleteButton) {
			instructionList.deleteInstruction();
		} else if (source == foldButton) {
			instructionList.foldInstruction();
		}
	}

}
