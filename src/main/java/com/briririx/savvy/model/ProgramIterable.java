/*
 * Makes a firmware's program steps iterable, starting a fresh ProgramIterator at step 0 on each
 * iterator call.
 */
package com.briririx.savvy.model;

import java.util.Iterator;

public class ProgramIterable implements Iterable {

  final Firmware program;


  public ProgramIterable(Firmware p) {
    this.program = p;
  }

  @Override
  public Iterator iterator() {
    return new ProgramIterator(this.program);
  }

}
