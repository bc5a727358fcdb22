/*
 * Immutable pairing of a number with its display text; equality needs both to match exactly, and
 * toString gives only the text.
 */
package com.briririx.savvy.model;

public final class ValueEntry {
  private final double value;

  private final String text;

  public ValueEntry(double value, String text) {
    this.value = value;
    this.text = text;
  }

  public double getValue() {
    return value;
  }

  public String getText() {
    return text;
  }

  public String toString() {
    return text;
  }

  public boolean equals(Object o) {
    if (!(o instanceof ValueEntry)) {
      return false;
    }
    ValueEntry ve = (ValueEntry) o;
    if (ve.getValue() != value) {
      return false;
    }
    if (!ve.getText().equals(text)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // The value is truncated to int, so 2.3 and 2.7 with the same text hash alike while staying
    // unequal.
    return 37 * (629 + (int) value) + text.hashCode();
  }

}
