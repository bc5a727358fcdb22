/*
 * Renders import actions in a list or combo as one reused opaque label. Colours and font follow
 * the list and its selection state. ImportAction values show their description, plus a warning
 * icon and type-mismatch tooltip when they do not overwrite, and any other value shows its string
 * form.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

// a ListCellRendererComp. for importAction values. Handles "tooltip and warning icon"
class ImportActionCellRenderer extends JLabel implements ListCellRenderer
{
   public ImportActionCellRenderer()
   {
      // The label must be opaque, or the background colours set for each cell would not be
      // painted.
      setOpaque(true);
   }
   
   /* This's the only method defined by ListCellRenderer. We just
    * reconfigure the Jlabel each time we're called. */      
   @Override
   public Component getListCellRendererComponent(
      JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
   {
      if (isSelected)
      {
         this.setBackground(list.getSelectionBackground());
         this.setForeground(list.getSelectionForeground());
      }
      else
      {
         this.setBackground(list.getBackground());
         this.setForeground(list.getForeground());
      }
      this.setFont(list.getFont());
      
      if (value instanceof ImportAction)
      {
         ImportAction act = (ImportAction)value;
         setText(act.describe());
         // The same label draws every cell, so both branches set the icon and tooltip. Without the
         // else, a warning from one row would carry over to the next ImportAction row drawn.
         if (!act.isOverwrite())
         {
            setIcon(Toolbox.getIcon("warn-yellow.gif"));
            setToolTipText(Toolbox.getString("WARN_TYPE_MISMATCH"));
         }
         else
         {
            setIcon(null);
            setToolTipText(null);
         }
      }
      else
      {
         // A null value shows empty text.
         setText(value == null ? "" : value.toString());
      }
            
      return this;
   }
}
