/*
 * Label that shows a goto instruction's text. It registers itself with the listener registry when
 * constructed, and on every refresh it resets its text from instruction.toString(), ignoring the
 * context map.
 */
package com.briririx.savvy.ui;

import java.util.HashMap;

import javax.swing.JLabel;

class GotoStateLabel extends JLabel implements Refreshable {

  private GeneralProgrammerEditor$GotoInstruction instruction;
  private ListenerRegistry listener;
  
  GotoStateLabel(GeneralProgrammerEditor$GotoInstruction instruction, ListenerRegistry listener) {
    super(instruction.toString());
    this.instruction = instruction;
    this.listener = listener;
    listener.registerListener(this);
  }
  
  
  @Override
  public void refresh(HashMap context) {
    setText(instruction.toString());
  }
  
}
