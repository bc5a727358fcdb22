package com.briririx.savvy.ui;

/**
 * Four numbered callbacks; their meaning is set by each implementer.
 */
public interface KnotActionListener {
    public void onFirstAction();
    public void onSecondAction();
    public void onThirdAction();
    public void onFourthAction();
}
