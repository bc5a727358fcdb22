package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

import java.util.Objects;

/**
 * Runs the context's action; exceptions are reported to the log, errors still propagate.
 */
class ActionJob implements Runnable {
    final ErrorListener log;
    final ActionContext context;

    ActionJob(ActionContext actionContext, ErrorListener log) {
        this.log = log;
        Objects.requireNonNull(actionContext);
        this.context = actionContext;
    }

    public void run() {
        try {
            context.action.execute();
        }

        catch (Exception e) {
            log.report(e);
        }
    }

}
