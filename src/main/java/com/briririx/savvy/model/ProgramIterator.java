/*
 * Walks a firmware's program steps by index from 0 and stops at the first step that reports isEnd.
 */
package com.briririx.savvy.model;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ProgramIterator implements Iterator {

  final Firmware program;
  private int index;


  public ProgramIterator(Firmware p) {
    this.program = p;
    this.index = 0;
  }


  /**
   * At the end step this throws without advancing the index, so repeated calls keep throwing.
   */
  public ProgramStep nextInstruction() {
    ProgramStep is = this.program.getProgramStep(this.index);

    if (is.isEnd())
      throw new NoSuchElementException();
    this.index++;
    return is;
  }


  @Override
  public boolean hasNext() {
    // A null step also ends the iteration.
    ProgramStep i = this.program.getProgramStep(this.index);
    return (i != null) && (!i.isEnd());
  }

  @Override
  public Object next() {
    return nextInstruction();
  }


}
