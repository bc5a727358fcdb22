/*
 * Orders parameters by getName with the default-locale Collator, following language rules rather
 * than raw char codes.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

class ParameterNameComparator implements Comparator {

  public int compare(Object o1, Object o2)
  {
    Parameter p1 = (Parameter) o1;
    Parameter p2 = (Parameter) o2;

    String name1 = p1.getName();
    String name2 = p2.getName();
    int result = Collator.getInstance().compare(name1, name2);

    return result;
  }

}
