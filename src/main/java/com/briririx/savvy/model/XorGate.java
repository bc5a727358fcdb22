package com.briririx.savvy.model;

/**
 * Returns an output of 1 if one, but not both, of its source inputs are non-zero; 0 otherwise.
 *
 */
public class XorGate extends SyntheticData
{

  private Parameter n1, n2;

  XorGate (Device d, int pos1, int pos2)
  {
    this.n1 = d.getParameter (pos1);
    this.n2 = d.getParameter (pos2);
    n1.addListener(this);
    n2.addListener(this);
  }

  protected void detach ()
  {
    n1.removeListener(this);
    n2.removeListener(this);
  }

  protected double computeValue()
  {
    // NaN counts as nonzero here because NaN != 0 is true.
    boolean a = (n1.getValue() != 0);
    boolean b = (n2.getValue() != 0);
    return (a ^ b) ? 1 : 0;
  }

}
