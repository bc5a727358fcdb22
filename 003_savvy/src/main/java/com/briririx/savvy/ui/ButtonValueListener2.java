package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Set the button as the value of the option pane holding the event source
 */
class ButtonValueListener2 implements ActionListener
{
   final JButton button;
   final ImportDialog host;
    
 /**
  * @param _host the host
  * @param _button the button
  */
   ButtonValueListener2(ImportDialog _host, JButton _button)
   {
      this.button = _button;
      this.host = _host;
   }

 /*
  * PUBLIC METHODS 
  */

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Same behaviour as ButtonValueListener: the button becomes the option pane value, which
      // ends the dialog.
      host.getOptionPane((JComponent)e.getSource()).setValue(button);
   }
}
