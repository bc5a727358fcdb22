/*
 * Two-way lookup between numbers and their texts, built once from a ValueEntry array, with plain
 * and HTML listings in array order.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.HashMap;

public final class ValueTable {
  private final ValueEntry[] values;

  private HashMap textByValue = new HashMap();

  private HashMap valueByText = new HashMap();

  public ValueTable(ValueEntry[] values) {
    this.values = values;
    // A later entry with the same value or text overwrites the earlier mapping; for example,
    // (1,"On") then (2,"On") maps "On" to 2 while both values keep their text.
    for (int i = 0; i < values.length; i++) {
      Double value = Double.valueOf(values[i].getValue());
      String text = values[i].getText();

      // Map each value to its text
      textByValue.put(value, text);

      // Map each text to its value
      valueByText.put(text, value);
    }
  }

  public boolean containsValue(double value) {
    // Keys are boxed Doubles compared with Double.equals, so 0.0 and -0.0 are separate keys.
    return textByValue.containsKey(Double.valueOf(value));
  }

  public boolean containsText(String text) {
    return valueByText.containsKey(text);
  }

  public String getText(double value) {
    return (String) textByValue.get(Double.valueOf(value));
  }

  /**
   * Call containsText first, because an unknown text makes d null and unboxing it throws
   * NullPointerException.
   */
  public double getValue(String text) {
    Double d = (Double) valueByText.get(text);
    return d.doubleValue();
  }

  public ValueEntry[] getValues() {
    return values;
  }

  public int size() {
    return values.length;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < values.length; i++) {
      double value = values[i].getValue();
      // Whole numbers print without a fraction: 3.0 shows as "3" and 2.5 as "2.5".
      if (value == Math.rint(value)) {
        // Display as integer
        sb.append("  " + Math.round(value) + " = " + values[i].getText() + "\n");
      } else {
        sb.append("  " + value + " = " + values[i].getText() + "\n");
      }
    }
    return sb.toString();
  }

  public String toHtmlTable() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < values.length; i++) {
      double value = values[i].getValue();
      // Uses the same number format as toString, with XML-escaped text and a br tag plus CRLF
      // after each line.
      if (value == Math.rint(value)) {
        // Display as integer
        sb.append(Math.round(value) + " = " + Toolbox.xmlEscape(values[i].getText()) + "<br />\r\n");
      } else {
        sb.append(value + " = " + Toolbox.xmlEscape(values[i].getText()) + "<br />\r\n");
      }
    }
    return sb.toString();
  }

}
