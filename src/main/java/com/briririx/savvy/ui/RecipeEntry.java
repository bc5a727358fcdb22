/*
 * One recipe: its number, display name and a list of Double values positionally aligned with the
 * used parameters. The first constructor decodes one record of the raw recipe data starting at
 * index; the others start from the parameters' current values or empty, with addValue appending.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.ParameterInfo;
import com.briririx.savvy.model.TransferType;
import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Iterator;

class RecipeEntry {
  int number;
  String name;
  ArrayList values = new ArrayList();

  RecipeEntry(Parameter sourceParameter, int index, int parameterCount, byte[] data, ArrayList usedParameters) {
    // The recipe number is the record's first byte, unsigned.
    number = data[index] & 0xff;
    name = RecipeEditorDialog.describeValue(number, sourceParameter);

    for (int i=0; i < parameterCount; i++) {
      ParameterInfo dest = ((Parameter)usedParameters.get(i)).info;
      if (dest != null) {
        TransferType dataCoder = dest.range;
        // Only two-byte transfer types are decoded; any other size aborts with a RuntimeException.
        if (dataCoder.getSize() == 2) {
          byte[] value = new byte[2];
          // Bytes are swapped into the decoder's array, the byte at +2 first; the raw branch below
          // reads the same pair 0x34, 0x12 as 0x1234 = 4660.
          value[1] = data[index+2*i+1];
          value[0] = data[index+2*i+2];
          double d = dataCoder.decodeValue(value);
          values.add(new Double(d));
        } else {
          throw new RuntimeException("Recipe entry for parameter with non-supported size");
        }
      } else {
        // no descriptor: take the raw 16-bit value, low byte first
        int bytes = (data[index+2*i+1] & 0xff) |
             ((data[index+2*i+2] & 0xff) * 256);
        double d = (double) bytes;
        values.add(new Double(d));
      }
    }
  }

  private RecipeEntry(int number, String name, ArrayList parameters) {
    this.number = number;
    this.name = name;
    Iterator i = parameters.iterator();
    while (i.hasNext()) {
      Parameter p = (Parameter) i.next();
      values.add(new Double(p.getValue()));
    }
  }

  RecipeEntry(int number, String name) {
    this.number = number;
    this.name = name;
  }

  final void addValue(double value) {
    values.add(new Double(value));
  }
}
