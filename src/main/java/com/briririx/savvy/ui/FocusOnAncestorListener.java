/*
 * Gives a component keyboard focus once it is added under an ancestor; FocusRequestTask makes the
 * request later on the event thread and then detaches this listener.
 */
package com.briririx.savvy.ui;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class FocusOnAncestorListener implements AncestorListener {

 public void ancestorAdded( final AncestorEvent event )
 {
   JComponent component = event.getComponent();
   // invokeLater defers the request until after this ancestor event has been handled.
   SwingUtilities.invokeLater(new FocusRequestTask(this, component));
 }

 public void ancestorMoved( AncestorEvent event )
 {
 }

 public void ancestorRemoved( AncestorEvent event )
 {
 }
}
