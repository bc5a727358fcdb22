package com.briririx.savvy.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * {@link ActionListener} that brings up a file selector
 * in response to a button push, use the chosen file as
 * the value of a URL area, and select a radio button.
 *
 */
class FileChooserListener implements ActionListener
{
  final JRadioButton radioButton;
  final Component parent;
  final JTextArea pathArea;
  final BorderDialog owner;

  FileChooserListener(BorderDialog owner, JRadioButton radioButton, Component parent, JTextArea pathArea)
  {
    this.owner = owner;
    this.radioButton = radioButton;
    this.parent = parent;
    this.pathArea = pathArea;
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent arg0)
  {
    radioButton.setSelected(true);
    JFileChooser fc = new JFileChooser();
    // Only a file URL has a folder to start in; a missing parent folder leaves the chooser's
    // default.
    if(owner.borderUrl != null &&
       "file".equals(owner.borderUrl.getProtocol()))
    {
      File dir = new File(owner.borderUrl.getFile()).getParentFile();
      if(dir != null && dir.exists())
        fc.setCurrentDirectory(dir);
    }
    if(fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
    {
      File f = fc.getSelectedFile();
      try
      {
        pathArea.setText(f.toURI().toURL().toExternalForm());
      }
      catch(Exception e)
      {
        // Ignore
      }
    }
  }
}
