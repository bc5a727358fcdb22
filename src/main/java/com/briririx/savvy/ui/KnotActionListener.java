package com.briririx.savvy.ui;

/**
 * Page keys of the view (page up, page down, home, end), also fired by its corners during a drag.
 */
public interface KnotActionListener {
    public void onPageUp();
    public void onPageDown();
    public void onPageHome();
    public void onPageEnd();
}
