/*
 * Menu action that keeps an x, y point and a SelectTool, and when chosen shows the tool's
 * describePoint text for that point in an InfoWindow titled from TREND_INFO.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.SelectTool;

public class TrendPointInfoAction extends DMenuItem
{
  private double x, y;
  private SelectTool tool;

  public TrendPointInfoAction (double x, double y, SelectTool tool)
  {
    super (Toolbox.getString ("MENU_TREND_POINT_INFO"));
    
    this.x = x;
    this.y = y;
    this.tool = tool;
  }
  
  @Override
  void performAction ()
  {
    InfoWindow.show (Toolbox.getString ("TREND_INFO"),
                     tool.describePoint (x, y));
  }
}
