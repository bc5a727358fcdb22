/*
 * Menu item that passes the system demo URL from Toolbox to openDocument. Malformed URL and URI
 * syntax errors propagate out of perform.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

public class LoadDemoPhantomsItem extends DMenuItem
{
  public LoadDemoPhantomsItem()
  {
    super(Toolbox.getString("MENU_LOAD_DEMO_PHANTOMS"));
  }

  /**
   * Perform the swing action behind this menu item.
   */
  @Override
  void perform() throws MalformedURLException, URISyntaxException
  {
    Toolbox.openDocument(Toolbox.getSystemDemoUrl());
  }
}
