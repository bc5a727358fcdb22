/*
 * Menu action bound to one editor and one knot when it is built; choosing it asks that editor to
 * edit that knot.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class EditKnotAction extends DMenuItem
{
  private CamPwlProgramEditor graph;
  private Knot knot;
  
  public EditKnotAction (CamPwlProgramEditor graph, Knot knot)
  {
    super (Toolbox.getString ("MENU_EDIT_KNOT"));
    this.graph = graph;
    this.knot = knot;
  }
  
  @Override
  void performAction ()
  {
    graph.editKnot (knot);
  }
}
