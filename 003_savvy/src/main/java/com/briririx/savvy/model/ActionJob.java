/*
 * Runs an ActionContext's action when run and passes any Exception it throws to the listener's
 * reportError, so the failure does not escape the running thread.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.util.Objects;

class ActionJob implements Runnable {
    final ProgressListener log;
    final ActionContext context;

    ActionJob(ActionContext actionContext, ProgressListener log) {
        this.log = log;
        Objects.requireNonNull(actionContext);
        this.context = actionContext;
    }

    public void run() {
        try {
            context.action.execute();
        }

        catch (Exception e) {
            log.reportError(e);
        }
    }

}
