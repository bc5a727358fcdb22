/*
 * Handles the border dialog's file button: it selects the URL radio button, opens a file chooser
 * and, on approval, writes the chosen file's URL into the text area for showDialog to parse on OK.
 */
package com.briririx.savvy.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

class FileBrowseListener implements ActionListener
{
  final JRadioButton button;
  final Component parent;
  final JTextArea area;
  final BorderEditor editor;
  FileBrowseListener( BorderEditor editor, JRadioButton button, Component parent, JTextArea area )
  {
   this.button = button;
   this.parent = parent;
   this.area = area;
   this.editor = editor;
  }
  @Override
  public void actionPerformed( ActionEvent evt )
  {
   button.setSelected( true );
    JFileChooser fileChooser = new JFileChooser();
    // Starts in the folder of the current borderUrl only when it is a file URL whose parent folder
    // exists; unconfirmed text in the area is not consulted.
    if (( editor.borderUrl != null ) && ( "file".equals( editor.borderUrl.getProtocol())))
    {
      File borderFile = new File( editor.borderUrl.getFile());
      File borderDir = borderFile.getParentFile();
      if (( borderDir != null ) && ( borderDir.exists()))
      {
        fileChooser.setCurrentDirectory( borderDir );
      }
    }
    int result = fileChooser.showOpenDialog( parent );
    if ( result == JFileChooser.APPROVE_OPTION )
    {
      File imageFile = fileChooser.getSelectedFile();
      try
      {
        // A file that cannot be turned into a URL leaves the text area unchanged.
        area.setText( imageFile.toURI().toURL().toExternalForm());
      }
      catch ( Exception ex ) {}
    }
  }
}
