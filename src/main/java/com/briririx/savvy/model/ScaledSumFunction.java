package com.briririx.savvy.model;

public class ScaledSumFunction extends SyntheticData
{

  private Parameter n1, n2;

  /**
   * Given two input parameters, produces a third parameter whose value is n1 if n2 is zero, and
   * n1+10 if n2 is nonzero.
   *
   *
   */
  ScaledSumFunction (Device d, int pos1)
  {
    this.n1 = d.getParameter(pos1);
    this.n2 = d.getParameter(pos1 + 1);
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
    double a = n1.getValue();
    double b = n2.getValue();
    // For example, a = 5 gives 5 when b is 0 and 15 otherwise. A NaN in b counts as nonzero.
    return a + (b == 0.0d ? 0 : 10);
  }

}
