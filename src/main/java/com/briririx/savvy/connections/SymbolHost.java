package com.briririx.savvy.connections;

/**
 * A view that hosts a border drawing: it visits the border's items and answers the info texts
 * they show (page number, page count, device address, page name).
 */
public interface SymbolHost extends Visitor {

    boolean isZoomable();

    void updateMenuState();

    void reloadPage();

    String getInfoText(int infoRef);
}
