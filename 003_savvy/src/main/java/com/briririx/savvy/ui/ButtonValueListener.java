package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Set the button as the value of the option pane holding the event source
 */
class ButtonValueListener implements ActionListener
{
   final JButton button;
   final ImportDialog host;
    
   /**
    * Constructor
    * @param _host the host
    * @param _button the button.
    */
   ButtonValueListener(ImportDialog _host, JButton _button)
   {
      button = _button;
      this.host = _host;
   }

   /**
    * set the button value when pressed
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Setting the button as the option pane value closes the pane and reports this button as the
      // choice. The event source must be a JComponent inside the pane.
      host.getOptionPane((JComponent)e.getSource()).setValue(button);
   }
}
