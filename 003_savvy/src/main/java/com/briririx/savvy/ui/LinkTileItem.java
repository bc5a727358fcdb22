/*
 * Menu item that links a panel to a tile by number. Its label depends on whether the panel is a
 * TileRules. perform offers an editable combo of tile choices for the panel's kind and links to
 * the chosen number if it is in 0..255.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.BackgroundTarget;
import com.briririx.savvy.panel.Panel;
import com.briririx.savvy.panel.TileRules;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class LinkTileItem extends DMenuItem
{
  private BackgroundTarget target;
  private Panel panel;
  
  public LinkTileItem(BackgroundTarget target, Panel panel)
  {
    super(Toolbox.getString(
        (panel instanceof TileRules) ? 
            "MENU_LINK_PARAMETER_TILE" : "MENU_LINK_TILE"));
    this.target = target;
    this.panel = panel;
  }

  /**
   * Perform the swing action behind this menu item.
   */
  @Override
  void perform()
  {
    // The combo is editable, so a typed value can be returned as well as one of the listed
    // choices.
    JComboBox j = new JComboBox<>(
        this.target.getTileChoices(this.panel.context.getKind()));
    j.setEditable(true);
    int result = JOptionPane.showConfirmDialog(
        this.target.getView(),
        j,
        Toolbox.getString("TITLE_LINK_PANEL_TILE"),
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        Toolbox.getIcon("wrenchQuery.jpg"));
    if (result == JOptionPane.OK_OPTION)
    {
      // Only the text before the first space is parsed, so a choice like "12 Door" gives 12. Typed
      // text must start with a number, or parseInt throws out of perform.
      String idStr = ((String) j.getSelectedItem()).split(" ")[0];
      int id = Integer.parseInt(idStr);
      // Values outside 0..255 warn and call retry instead of linking.
      if (id < 0 || id > 0xff)
      {
        Toolbox.showWarning("range is 0 to 255");
        this.retry();
      }
      else
      {
        this.panel.linkTo(id);
      }
    }
  }
}
