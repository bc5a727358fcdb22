/*
 * Offers to paste a parameter into a trace chart at a given chart position. The item enables
 * itself only when the clipboard holds parameter data at the moment the item is built.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.TraceChart;
import com.briririx.savvy.model.Parameter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A subclass of DMenuItem that will paste a parameter definition from the clipboard into
 * the specified position of the specified target.
 */

public class PasteParameterMenuItem2 extends DMenuItem {

    private double posX;
    private double posY;
    private TraceChart target;
    /**
     * Clipboard snapshot taken in the constructor; performAction reads from this, not from the
     * clipboard as it is at click time.
     */
    private Transferable contents;

    public PasteParameterMenuItem2(double x, double y, TraceChart target) {
        super(Toolbox.getString("MENU_PASTE_PARM"));
        this.posX = x;
        this.posY = y;
        this.target = target;

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        contents = clipboard.getContents(null);
        DataFlavor parameterFlavor = Parameter.parameterFlavor;
        setEnabled(contents.isDataFlavorSupported(parameterFlavor));
    }

    @Override
    void performAction() throws UnsupportedFlavorException, IOException {
        // The cast relies on the flavor check that set the enabled state; posX and posY pass
        // through unchanged to the chart.
        Parameter parameter = (Parameter)contents.getTransferData(Parameter.parameterFlavor);
        target.pasteParameter(parameter, posX, posY);
    }

}
