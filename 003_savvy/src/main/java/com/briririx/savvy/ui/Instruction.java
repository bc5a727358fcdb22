/*
 * Abstract base for editor instructions. Subclasses must supply format and describe; the base
 * class gives empty or no-op defaults for serialization, children, validation and reference
 * collection. Each instruction is its own drag-and-drop payload: the instruction flavor yields the
 * object itself and the string flavor yields its toString text. Each instruction is also an Anchor
 * of kind INSTRUCTION. Text output flows through format, which toString and toIndentedString use;
 * addRows turns that text into one plain label row.
 */
package com.briririx.savvy.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Superclass of machine code instructions.
 */
public abstract class Instruction implements Anchor, Transferable {

  protected ArrayList children = null;

  public int getLineCount() {
    return 0;
  }
  
  // Serialize to a byte array; return new insertion point
  public int consumeBytes(byte[] code, int insertionPoint) {
    return insertionPoint;
  }
  // Append an extra row of explanation (optional)
  public void appendDescription(StringBuffer b) { }
  // Returns an ArrayList of child instructions, or null.
  public ArrayList getChildren() {
    return children;
  }
  public void onDetach() { }
  
  public Instruction(GeneralProgrammerEditor editor) {
    // The editor is only checked for null and is never stored; constructing without one fails at
    // once.
    if (editor == null)
      throw new NullPointerException();
  }
  
  
  // Transferable implementation
  
  @Override
  public final DataFlavor[] getTransferDataFlavors() { 
    return GeneralProgrammerEditor.instructionSupportedFlavors; 
  }
  
  @Override
  public final boolean isDataFlavorSupported(DataFlavor flavor) {
    if (flavor.equals(GeneralProgrammerEditor.instructionFlavor)) return true;
    if (flavor.equals(DataFlavor.stringFlavor)) return true;
    return false;
  }
  
  @Override
  public final Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException
  {
    // The instruction flavor returns this same object, not a copy. Any flavor other than the two
    // accepted by isDataFlavorSupported throws UnsupportedFlavorException.
    if (flavor.equals(GeneralProgrammerEditor.instructionFlavor)) 
      return this;
    else if (flavor.equals(DataFlavor.stringFlavor)) 
      return this.toString();
    else throw new UnsupportedFlavorException(flavor);
  }
  
  
  public void addRows(ArrayList rows) {
    rows.add(new PlainLabel(toString()));
  }
  
  @Override
  public String toString() {
	StringBuffer b = new StringBuffer();
	// toString always formats with recurse set to true.
	format(b, true);
	return b.toString();
  }
  
  public abstract void format(StringBuffer b, boolean recurse);
  
  public abstract String describe();
  
  public String toIndentedString(int nest){
    StringBuffer b = new StringBuffer();
    // Adds three spaces per nesting level; for example, nest 2 gives six leading spaces before the
    // text.
    for (int i=0; i<nest; i++)
      b.append("   ");
    b.append(this.toString());
    return b.toString();
  }
  
  public boolean isGroup() {
    return false;
  }
  
  public void collectRefs(Set refs) { }
  
  public void collectLabelMap(Map map) {  }
  
  public EntryPanel createRow(EditorController editor, int indentation) {
    return new EntryPanel(editor, this, indentation, Colors.instructionColor);
  }
  

  // Anchor implementation
  @Override
  public AnchorType getKind() {
    return AnchorType.INSTRUCTION;
  }
  @Override
  public Instruction getInstruction() { 
    return this; 
  }
  @Override
  public boolean isLinked() {
    return false;
  }
  
  public void visit(Anchor visitor) {
  }

  public boolean isBlock() {
    return false;
  }
 
  public boolean validate(State currentState, HashMap transitions,
      StringBuffer warnings) {
    // The default reports false and appends nothing to warnings.
    return false;
  }

  
}
