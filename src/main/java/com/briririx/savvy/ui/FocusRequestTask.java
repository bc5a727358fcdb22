/*
 * Event-thread task that asks its component for window focus and then removes the listener, so
 * later ancestor additions do not request focus again.
 */
package com.briririx.savvy.ui;

import javax.swing.JComponent;

class FocusRequestTask implements Runnable {
   final JComponent component;
   final FocusOnAncestorListener listener;

    FocusRequestTask(FocusOnAncestorListener listener, JComponent component) {
      this.listener = listener;
      this.component = component;
    }

    public void run() {
      component.requestFocusInWindow();
      // Remove this listener.
      component.removeAncestorListener(listener);
    }
  }
