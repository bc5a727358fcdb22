package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * The instruction list of the program editor's state panel: one entry per instruction of the
 * shown state, with selection, clipboard, folding and drag support.
 */
class EditorHost extends JPanel implements DragSourceListener, ClipboardOwner
{
	EditorHost(StateListPanel panel)
	{
		this.panel = panel;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(ViewUtils.WHITE);
	}

	GeneralProgrammerEditor getEditor()
	{
		return panel.getEditor();
	}

	/** Shows the instructions of a state; null shows an empty list. */
	void showState(Node2 node)
	{
		state = node;
		instructions = node == null ? new ArrayList() : node.instructions;
		rebuild();
	}

	/** Adds an instruction after the selected one (at the end when none is selected). */
	void addInstruction(Instruction instruction)
	{
		int at = instructions.indexOf(selectedInstruction());
		instructions.add(at < 0 ? instructions.size() : at + 1, instruction);
		rebuild();
	}

	/** Offers the instructions that can be added. */
	void addNew()
	{
		JPopupMenu menu = new JPopupMenu();
		for (int i = 0; i < GeneralProgrammerEditor.INSTRUCTION_TYPES.length; i++) {
			try {
				menu.add(new AddInstructionMenuItem(GeneralProgrammerEditor.INSTRUCTION_TYPES[i], this));
			} catch (Exception e) {
				Toolbox.logException(e);
			}
		}
		ViewUtils.showPopupAt(menu, this, 0, 0);
	}

	/** Removes the selected instruction. */
	void delete()
	{
		Instruction selected = selectedInstruction();
		if (selected != null && instructions.remove(selected)) {
			GeneralProgrammerEditor.selectedEntry = null;
			rebuild();
		}
	}

	void deleteSelected()
	{
		delete();
	}

	/** Folds or unfolds the selected conditional block. */
	void foldSelected()
	{
		Instruction selected = selectedInstruction();
		if (selected instanceof ConditionalBlock) {
			ConditionalBlock block = (ConditionalBlock) selected;
			block.setExpanded(!block.isExpanded());
			rebuild();
		}
	}

	/** Scrolls the selected entry into view. */
	void find()
	{
		InstructionEntry entry = GeneralProgrammerEditor.selectedEntry;
		if (entry != null && entry.getParent() == this)
			scrollRectToVisible(entry.getBounds());
	}

	/** Adds the instruction on the clipboard. */
	void paste()
	{
		Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		try {
			if (contents != null && contents.isDataFlavorSupported(GeneralProgrammerEditor.instructionFlavor))
				addInstruction((Instruction) contents.getTransferData(GeneralProgrammerEditor.instructionFlavor));
		} catch (Exception e) {
			Toolbox.logException(e);
		}
	}

	void select(InstructionEntry entry)
	{
		GeneralProgrammerEditor.selectedEntry = entry;
		for (int i = 0; i < getComponentCount(); i++)
			if (getComponent(i) instanceof InstructionEntry)
				((InstructionEntry) getComponent(i)).refreshStyle();
		panel.setButtonsEnabled(true, entry != null && entry.instruction != null,
			entry != null && entry.instruction instanceof ConditionalBlock);
	}

	private Instruction selectedInstruction()
	{
		InstructionEntry entry = GeneralProgrammerEditor.selectedEntry;
		return entry == null ? null : entry.instruction;
	}

	private void rebuild()
	{
		removeAll();
		for (Iterator i = instructions.iterator(); i.hasNext();)
			add(((Instruction) i.next()).createEntry(this, 0));
		if (instructions.isEmpty())
			add(new PlaceholderEntry(this));
		revalidate();
		repaint();
	}

	// Drag of an entry (InstructionEntry.startDrag): the drag ends on drop or cancel.
	@Override
	public void dragEnter(DragSourceDragEvent e) {}
	@Override
	public void dragOver(DragSourceDragEvent e) {}
	@Override
	public void dropActionChanged(DragSourceDragEvent e) {}
	@Override
	public void dragExit(DragSourceEvent e) {}
	@Override
	public void dragDropEnd(DragSourceDropEvent e)
	{
		GeneralProgrammerEditor.dragSource = null;
		rebuild();
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {}

	private final StateListPanel panel;
	private Node2 state;
	private ArrayList instructions = new ArrayList();
}
