package com.briririx.savvy.ui;

/** Runs a task by sending a null action event to the indicated
 * menu item. */

class MenuItemRunner implements Runnable {
    
    /**
     * Runs the item as though it had been clicked with no modifiers.
     */
    MenuItemRunner(DMenuItem i) {
        item = i;
    }
    
    public void run() {
        item.actionPerformed(null);
    }
    
    final DMenuItem item;
}
