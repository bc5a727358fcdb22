package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Shows the program description of a parameter in a read-only dialog. No file is written, despite
 * the menu key.
 */
public class ExportProgramMenuItem extends DMenuItem {

  private ParamType model;

  private Parameter parameter;

  private MouseEvent event;

  public ExportProgramMenuItem(ParamType model, Parameter parameter,
      MouseEvent event, boolean allowed) {
    super(Toolbox.getString("MENU_EXPORT_PROGRAM"));
    this.model = model;
    this.parameter = parameter;
    this.event = event;
    setEnabled(allowed);
  }

  @Override
  void performAction() {
    String content;
    try {
      content = model.getText(parameter);
    } catch (Exception e) {
      Toolbox.showError(e);
      return;
    }
    JTextArea jta = new JTextArea(content);
    jta.setEditable(false);
    // Line wrap at 40 columns means horizontal scrolling is rarely needed.
    jta.setLineWrap(true);
    jta.setColumns(40);
    JScrollPane jsp = new JScrollPane(jta,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // The event is cast to ComponentEvent to find the owning frame for the dialog.
    JOptionPane.showMessageDialog(ViewUtils.getFrame((ComponentEvent) event), jsp,
        Toolbox.getString("TITLE_EXPORT_PROGRAM"), JOptionPane.INFORMATION_MESSAGE,
        Toolbox.getIcon("wrench.jpg"));
  }
}
