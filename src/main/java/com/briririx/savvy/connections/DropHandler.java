package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.panel.PanelTile;

import java.awt.dnd.DropTargetDropEvent;

/**
 * Finishes a drop on a free cell of the operator panel grid, on the event thread: a dragged tile
 * moves there; a parameter or a device opens the dialog that makes a tile for it.
 */
class DropHandler implements Runnable {

    private final OperatorPanel panel;
    private final Interactor drag;
    private final DropTargetDropEvent event;
    private final int col;
    private final int row;

    DropHandler(OperatorPanel panel, Interactor drag, DropTargetDropEvent event, int col, int row) {
        this.panel = panel;
        this.drag = drag;
        this.event = event;
        this.col = col;
        this.row = row;
    }

    @Override
    public void run() {
        int page = panel.getPageNumber();
        try {
            if (drag instanceof PanelTile) {
                panel.moveTile((PanelTile) drag, col, row, page);
            } else if (drag instanceof Parameter) {
                panel.openParameterDialog((Parameter) drag, page, col, row);
            } else if (drag instanceof Device) {
                panel.openDeviceDialog((Device) drag, page, col, row);
            } else {
                panel.onDropRejected(event);
                return;
            }
            event.dropComplete(true);
        } catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }
}
