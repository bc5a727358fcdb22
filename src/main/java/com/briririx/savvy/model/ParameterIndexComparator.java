/*
 * Orders parameters by ascending id, returning -1, 0 or 1; comparing explicitly avoids the
 * overflow that subtracting ids could cause.
 */
package com.briririx.savvy.model;

import java.util.Comparator;

class ParameterIndexComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    Parameter p1 = (Parameter) o1;
    Parameter p2 = (Parameter) o2;

    int index1 = p1.id;
    int index2 = p2.id;

    int result;
    if (index1 < index2) {
      result = -1;
    } else if (index2 < index1) {
      result = 1;
    } else {
      result = 0;
    }

    return result;
  }

}
