package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.util.List;

/** Applies a list of ImportActions in turn, showing progress.
 */
class ImportTask implements Runnable {

    ImportTask(List actions, Component parent) {
        this.actions = actions;
        this.parent = parent;
    }

    public void run() {
        try {
            ProgressDialog pd = new ProgressDialog(actions.size());
            try {
                // An action that fails is logged to the progress dialog and the import continues
                // with the rest.
                for (int i = 0; i < actions.size() && !pd.isCancelled(); i++) {
                    ImportAction action = (ImportAction)actions.get(i);
                    pd.updateProgress(i, actions.size());
                    try {
                        action.importInto(pd);
                    } catch (Exception ex) {
                        pd.reportError(ex);
                    }
                }
            } finally {
                pd.finish();
            }
        } catch (Exception e) {
            Toolbox.showErrorDialog(e, parent);
        }
    }

    final List actions;
    final Component parent;
}
