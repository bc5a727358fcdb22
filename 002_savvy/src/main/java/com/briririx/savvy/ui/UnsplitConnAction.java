/*
 * Menu action that calls setReversed(false) on the connection it was built with; nothing else on
 * the connection is changed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;

public class UnsplitConnAction extends DMenuItem
{
  private Connection connection;
  
  public UnsplitConnAction (Connection connection)
  {
    super (Toolbox.getString ("MENU_UNSPLIT_CONN"));
    
    this.connection = connection;
  }

  @Override
  void performAction ()
  {
    connection.setReversed (false);
  }
}
