/*
 * Callbacks for an edit beginning, ending, being cancelled, or reset.
 */
package com.briririx.savvy.ui;

public interface EditListener {
    public void onBegin();

    public void onEnd();

    public void onCancel();

    public void onReset();
    

}
