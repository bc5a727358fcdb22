package com.briririx.savvy.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;

/**
 * enable the button argument only when the combo selection is not the null import
 */
class ComboSelectionListener implements ItemListener
{
   final JButton button;
   final JComboBox combo;
    
   /**
    * constructor
    * @param _host the host
    * @param _button the button
    * @param _combo the comboBox
    */
   ComboSelectionListener(ImportDialog _host, JButton _button, JComboBox _combo)
   {
      // The host argument is not kept.
      button = _button;
      combo = _combo;
   }

   /**
    * @see JComboBox#addItemListener(ItemListener)
    */
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      // Compared by identity, so only the shared NULL_IMPORT instance disables the button.
      button.setEnabled(combo.getSelectedItem() != ImportAction.NULL_IMPORT);
   }
}
