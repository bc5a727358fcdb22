/*
 * White selectable panel with no content and a large 100x1000 preferred size; toString reports
 * "LastStateEntry".
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;

class LastStateEntryPanel extends SelectablePanel {
  
  public LastStateEntryPanel() {
    super();
    setBackground(Color.WHITE);
      
    add(Box.createHorizontalGlue());
  }
  

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(100, 1000);
  }
  
  @Override
  public String toString() {
    return "LastStateEntry";
  }
  
}
