/*
 * Runnable that passes a stored value to Toolbox.showMessage when run.
 */
package com.briririx.savvy;

class LogTask implements Runnable {
    final Object value;

    LogTask(Object value) {
        this.value = value;
    }

    public void run() {
        Toolbox.showMessage(value);
    }
    
}
