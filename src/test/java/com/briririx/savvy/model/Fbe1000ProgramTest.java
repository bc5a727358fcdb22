package com.briririx.savvy.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Fbe1000ProgramTest {

  /** A new block takes the first run of free parameter ids long enough for it. */
  @Test
  void newBlockTakesFirstFreeRangeThatFits() {
    boolean[] used = { true, true, false, false, true, false, false, false };
    assertEquals(2, Fbe1000Program.firstFreeRange(used, 2));
    assertEquals(5, Fbe1000Program.firstFreeRange(used, 3));
    assertEquals(-1, Fbe1000Program.firstFreeRange(used, 4));
  }
}
