/*
 * Runnable that passes a stored value to Toolbox.showWarning when run.
 */
package com.briririx.savvy;

class ShowTask implements Runnable {
    final Object value;

    ShowTask(Object value) {
        this.value = value;
    }

    public void run() {
        Toolbox.showWarning(value);
    }
    
}
