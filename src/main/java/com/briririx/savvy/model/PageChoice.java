/*
 * Holds a panel page number with an optional label for choice lists; equality and hashing use only
 * the page, so two choices for one page match whatever their labels.
 */
package com.briririx.savvy.model;

public class PageChoice {

  private int page = 0;

  private String label = null;

  public PageChoice(int page, String label) {
    this.page = page;
    this.label = label;
  }

  /**
   * Page 3 with label "Home" prints as "3) Home", and a null label prints as "3".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(page);
    if (label != null) {
      sb.append(") ").append(label);
    }
    return sb.toString();
  }

  public int getPage() {
    return page;
  }

  public boolean equals(Object o) {
    if (!(o instanceof PageChoice)) {
      return false;
    }
    PageChoice pc = (PageChoice) o;
    if (page != pc.page) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    return page;
  }

}
