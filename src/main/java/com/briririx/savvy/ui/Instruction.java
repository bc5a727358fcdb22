package com.briririx.savvy.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/** 
 * Base class representing the user-visible actions that can appear in the source code list.
 */
public abstract class Instruction implements EditorNode, Transferable
{	
	/**
	 * Instruction constructor.
	 * 
	 * @param	e 
	 * 		the containing GeneralProgrammerEditor
	 */
	public Instruction(GeneralProgrammerEditor e) 
	{
		editor = e; 
		// Subclasses must fill children before createEntry, since the default entry iterates them.
		children = null;
	}  
	
	/** Returns the text to display in the pop-up menu that allows a new entry of this type to be created. */
	public abstract String getLabel();
	/** Returns the number of bytes that writeBytes writes; the default writes none. */
	public int getByteSize() { return 0; }
	/** Writes the instruction's bytes into the specified array, returning the next position.  The default implementation writes nothing. */
	public int writeBytes(byte[] bytes, int start) { return start; };
	/** Appends additional text to the specified StringBuffer.  The default implementation does nothing. */
	public void appendExtra(StringBuffer sb) {}
	/**
	 * Writes textual representation of the instruction to the specified StringBuffer.
	 */
	public abstract void appendText(StringBuffer sb, boolean andFirst);
	/**
	 * Returns an indented representation of the Instruction.
	 * @param	level the indentation level.
	 */
	public String indentedText(int level) 
	{ 
		StringBuffer sb = new StringBuffer();
		// Three spaces per level; level 2 gives six leading spaces.
		for (int i = 0; i < level; ++i)
			sb.append("   ");
		sb.append(toString());
		return sb.toString();
	}	
	/** Indicates whether this instruction is "active".  The default implementation returns false;
	 */
	public boolean isActive() { return false; }
	public ArrayList getChildren() { return children; }
	/** Invoked just prior to styling any entry associated with the Instruction. */
	public void prepareLayout() {}
	public void collectUsed(Set set) {}
	/**
	 * Refreshes any dynamic labels contained within this instruction.  The default implementation does nothing.
	 */
	public void refreshLabels(Map map) {}
	
	/** Creates the InstructionEntry that will appear for this Instruction, contained within the specified EditorHost. */
	public InstructionEntry createEntry(EditorHost controller, int depth)
	{
		return new InstructionEntry(controller, this, depth, ViewUtils.LIGHTEST_GRAY_2);
	}
	
	@Override
	public NodeKind getKind() { return NodeKind.INSTRUCTION; }
	
	@Override
	public Instruction getInstruction() { return this; }
	
	@Override
	public boolean isRoot() 
	{ 
		return false;
	}
		
	public void addNode(EditorNode node) {};
	public boolean isFoldable() { return false; }
	
	@Override
	public final DataFlavor[] getTransferDataFlavors() 
	{
		return GeneralProgrammerEditor.instructionSupportedFlavors;  
	}

	@Override
	public final boolean isDataFlavorSupported(DataFlavor flavor) 
	{  
		// Only the editor's instruction flavor and plain strings are supported.
		if (flavor.equals(GeneralProgrammerEditor.instructionFlavor))
			return true;
		else if (flavor.equals(DataFlavor.stringFlavor)) 
			return true; 
		else  
			return false; 
	}

	@Override
	public final Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException  
	{ 
		// The instruction flavor returns this same object, not a copy; the string flavor returns
		// toString.
		if (flavor.equals(GeneralProgrammerEditor.instructionFlavor)) 
			return this; 
		else if (flavor.equals(DataFlavor.stringFlavor))
			return toString(); 
		else   
			throw new UnsupportedFlavorException(flavor);  
	}
	
	// Called to gather labels for use in editor panel entries.  Subclasses should overrule if instructions 
	// require customized display.
	public void addLabels(ArrayList array) 
	{
		array.add(new PlainLabel(toString()));
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// Passes true for andFirst when the text stands alone.
		appendText(sb, true);
		return sb.toString();
	}
	
	final GeneralProgrammerEditor editor;
	
	protected ArrayList children;
	
	
}
