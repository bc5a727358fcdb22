/*
 * Menu item that lets the user paste program text into a wrapped, scrollable text area inside a
 * confirm dialog. On OK it writes that text into the parameter through the target type. The
 * dialog's owner frame comes from the mouse event kept at construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ImportProgramMenuItem extends DMenuItem
{
  private Parameter parameter;
  private ParamType target;
  private MouseEvent event;
  
  public ImportProgramMenuItem(
    ParamType target,
    Parameter parameter,
    MouseEvent event,
    boolean enable)
  {
    super(Toolbox.getString("MENU_IMPORT_PROGRAM"));
    this.target = target;
    this.parameter = parameter;
    this.event = event;
    this.setEnabled(enable);
  }

  /**
   * Perform the swing action behind this menu item.
   */
  @Override
  void performAction()
  {
    JTextArea menuTextArea = new JTextArea();
    menuTextArea.setLineWrap(true);
    // The text area is 40 columns wide and wraps lines, so long text grows downward and the
    // vertical scrollbar appears as needed.
    menuTextArea.setColumns(40);
    JScrollPane scrollPane = new JScrollPane(menuTextArea,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Every MouseEvent is a ComponentEvent, so this cast always holds and lets getFrame find the
    // window the click came from.
    int retval = JOptionPane.showConfirmDialog(ViewUtils.getFrame((ComponentEvent) event), scrollPane,
        Toolbox.getString("TITLE_IMPORT_PROGRAM"), JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
    // Text is applied only on OK; Cancel or closing the dialog discards it.
    if (retval == JOptionPane.OK_OPTION)
    {
      try {
        // Any exception from setText is shown in an error dialog instead of leaving performAction.
        this.target.setText(this.parameter, menuTextArea.getText());
      } catch (Exception e) {
        Toolbox.showError(e);
      }
    }
  }
}
