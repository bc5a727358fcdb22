/*
 * Derives a value from the device parameters at offset+6 and offset+7, staying registered as a
 * listener on both until detach removes it. The second parameter takes the tens place, so values 3
 * and 2 give 23.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.Symbol;

import java.awt.geom.GeneralPath;

public class SlopeIndicator extends SyntheticBase
{
  private Parameter param1, param2;

  SlopeIndicator (Device d, int offset)
  {
    this.param1 = d.getParameter(offset + 6);
    param1.addListener(this);
    this.param2 = d.getParameter(offset + 7);
    param2.addListener(this);
  }

  protected void detach ()
  {
    param1.removeListener(this);
    param2.removeListener(this);
  }

  protected double computeValue()
  {
    double a = param1.getValue();
    double b = param2.getValue();
    return b * 10 + a;
  }

  public Symbol getFormat()
  {
    int a = (int) param1.getValue();
    int b = (int) param2.getValue();
    GeneralPath path = new GeneralPath (GeneralPath.WIND_NON_ZERO);
    // The symbol is always this fixed line from (0,60) to (80,0), whatever the parameter values.
    path.moveTo (0, 60);
    path.lineTo (80, 0);
    DShape shape = new DShape (path, PaintStyle.SLOPE_LINE, true);
    return new Symbol (shape);
  }

}
