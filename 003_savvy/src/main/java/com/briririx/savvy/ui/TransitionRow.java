/*
 * Selectable row that shows a state as "[index]" followed by its name in bold. The border is
 * chosen by priority: selected beats enabled, which beats the plain state border. toString returns
 * the state's own text.
 */
package com.briririx.savvy.ui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;

class TransitionRow extends SelectablePanel {
  
  State state;
  
  public TransitionRow(State state, boolean enabled, boolean selected){
    this.state = state;
    JLabel indexLabel = new JLabel("[" + Integer.toString(state.index) + "]");
    JLabel nameLabel = new JLabel(state.name);
    Font f = nameLabel.getFont();
    f = f.deriveFont(Font.BOLD);
    nameLabel.setFont(f);
    nameLabel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    if(selected)
      this.setBorder(ViewUtils.selectedStateBorder);
    else if(enabled)
      this.setBorder(ViewUtils.enabledStateBorder);
    else
      this.setBorder(ViewUtils.stateBorder);
    
    // Items are added in this order: a 5-pixel gap, the index, a 10-pixel gap, the name, then
    // horizontal glue.
    add(Box.createRigidArea(new Dimension(5,0)));
    add(indexLabel);
    add(Box.createRigidArea(new Dimension(10,0)));
    add(nameLabel);
    add(Box.createHorizontalGlue());
  }
  
  @Override
  public String toString() {
    return state.toString();
  }
  
}
