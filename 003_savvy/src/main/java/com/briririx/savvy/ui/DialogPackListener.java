package com.briririx.savvy.ui;

import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Pack the Dialog containing the argument when the panel hierarchy changes
 */
class DialogPackListener implements HierarchyListener
{
   final JPanel panel;
      
 /**
  * Constructor
  * @param host the host
  * @param p the panel to listen to
  */
   DialogPackListener(ImportDialog host, JPanel p)
   {
      // The host argument is not kept; only the panel is needed to find the window.
      this.panel = p;
   }

   @Override
   public void hierarchyChanged(HierarchyEvent e)
   {
       // Runs on every hierarchy change and re-packs only when the panel sits inside a Dialog; in
       // other windows it does nothing.
       Window w = SwingUtilities.getWindowAncestor(panel); // the Dialog
       if (w instanceof java.awt.Dialog)
          ((java.awt.Dialog)w).pack();
   }
}
