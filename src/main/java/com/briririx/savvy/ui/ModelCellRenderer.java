/*
 * Draws each DeviceModel in the selector list with a label that depends on whether the owning
 * dialog's single-phase button is selected. It copies the list's colours, font and focus border
 * the way the default renderer does.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.DeviceModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

class ModelCellRenderer extends DefaultListCellRenderer {

   final ModelSelectorDialog dialog;

   public ModelCellRenderer( ModelSelectorDialog p_dialog ) {
      super();
      dialog = p_dialog;
   }

   @Override
   public Component getListCellRendererComponent(
           JList list, Object obj, int i, boolean selected, boolean _hasFocus )
   {
      // Assumes every list entry is a DeviceModel, which holds because ModelSelectorDialog fills
      // its list only with those.
      setText( ((DeviceModel)obj).getLabel( dialog.singlePhaseButton.isSelected()));
      setIcon( null );
      setComponentOrientation( list.getComponentOrientation());

      if ( selected ) {
          setBackground( list.getSelectionBackground());
          setForeground( list.getSelectionForeground());
      } else {
          setBackground( list.getBackground());
          setForeground( list.getForeground());
      }
      setEnabled( list.isEnabled());
      setFont( list.getFont());
      setBorder( _hasFocus ? UIManager.getBorder( "List.focusCellHighlightBorder" ) : noFocusBorder );

      return this;
   }
}
