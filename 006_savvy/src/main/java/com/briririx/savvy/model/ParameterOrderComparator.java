package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

/**
 * Non-pinned parameters come first, sorted by section and then by name, with empty sections last.
 * Pinned parameters follow in index order.
 */
class ParameterOrderComparator implements Comparator {
  public int compare(Object o1, Object o2) {
    Parameter p1 = (Parameter) o1;
    Parameter p2 = (Parameter) o2;

    int result = 0;

    if (p1.isFunctionBlock() && !p2.isFunctionBlock()) {
      // Pins go after non-pins
      result = 1;
    } else if (!p1.isFunctionBlock() && p2.isFunctionBlock()) {
      // Non-pins go before pins
      result = -1;
    } else if (p1.isFunctionBlock() && p2.isFunctionBlock()) {
      // Sort pins in parameter table order
      int index1 = p1.id;
      int index2 = p2.id;
      if (index1 < index2) {
        // p1 goes before p2
        result = -1;
      } else if (index2 < index1) {
        // p1 goes after p2
        result = 1;
      } else {
        // p1 == p2
        result = 0;
      }
    } else {
      // Sort non-pins by section
      Collator collator = Collator.getInstance();
      // A null section would throw here.
      String section1 = p1.info.section;
      String section2 = p2.info.section;
      boolean sec1empty = section1.equals("");
      boolean sec2empty = section2.equals("");

      if (sec1empty && sec2empty) {
        result = 0;
      } else if (sec1empty) {
        result = +1;
      } else if (sec2empty) {
        result = -1;
      } else {
        result = collator.compare(section1, section2);
      }

      if (result == 0) {
        result = collator.compare(p1.info.name, p2.info.name);
      }
    }

    return result;
  }

}
