/*
 * Editor row for a conditional block, drawn in the conditional color. When the block is folded,
 * the row shows the block's own rows; when it is open, it shows only a bold "If" label. Starting a
 * drag folds the block first.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

class ConditionalBlockRow extends EntryPanel {

  ConditionalBlockRow(EditorController editor, GeneralProgrammerEditor$ConditionalBlock c, int indentation) {
    super(editor, c, indentation, ViewUtils.conditionalColor);
  }
  
  
  private GeneralProgrammerEditor$ConditionalBlock getBlock() {
    // instruction is the field inherited from EntryPanel; the cast holds because the constructor
    // passes a ConditionalBlock to it.
    return (GeneralProgrammerEditor$ConditionalBlock)instruction;
  }
  

  @Override
  protected ArrayList getChildComponents() {
    ArrayList components = new ArrayList();
    if (getBlock().isFolded())
      getBlock().addRows(components);
    else
      components.add(new BoldLabel("If"));
    return components;
  }

  @Override
  protected boolean isLinked() {
    return getBlock().hasLinks();
  }

  @Override
  public boolean isHighlighted() {
    return true;
  }

  @Override
  public String getLabel() {
    // The label names the action a toggle would perform: the "GPE_UNFOLD" string while folded and
    // "GPE_FOLD" while open, both looked up through Toolbox.getString.
    return Toolbox.getString(getBlock().isFolded() ? "GPE_UNFOLD" : "GPE_FOLD");
  }

  // Toggles the folded state of the block
  @Override
  public boolean isSelectable() {
    getBlock().setFolded(!getBlock().isFolded());
    return true;
  }
  
  
  @Override
  public EntryPanel startDrag(DragGestureEvent e) { 
    // The block stays folded after the drag starts, whatever its earlier state was.
    getBlock().setFolded(true);
    return super.startDrag(e);
  }
  
}
