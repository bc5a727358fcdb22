/*
 * The caller decides at construction whether the item is enabled, and the code here never changes
 * that. A null password, as returned when the prompt gives none, means nothing is broadcast.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Directory;

import javax.swing.JFrame;

public class DirectoryUnlockAction extends DMenuItem
{
  // Prompts for a password and hands it to the device directory.
  
  private JFrame frame;

  public DirectoryUnlockAction (JFrame frame, boolean enabled)
  {
    super (Toolbox.getString ("MENU_DIR_UNLOCK"));
    this.frame = frame;
    setEnabled (enabled);
  }
  
  @Override
  void performAction ()
  {
    String password = PasswordDialog.promptPassword (frame);
    if (password != null)
      Directory.broadcastStatus (password);
  }
}
