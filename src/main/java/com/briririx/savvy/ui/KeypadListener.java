package com.briririx.savvy.ui;

/**
 * Listen to keypad events sent by ActionEvents.
 */
public interface KeypadListener {

    /**
     * Handle a key press event.
     */
    public void onKeyPress( String key );

    /**
     * Handle a Clear event.
     */
    public void onClear();

    /**
     * Handle a toggle event for the +/- button.
     */
    public void onToggleSign();

    /**
     * Handle an Enter event.
     */
    public void onEnter( boolean closeKeypad );
}
