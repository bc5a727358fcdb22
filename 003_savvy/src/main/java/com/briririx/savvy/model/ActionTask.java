/*
 * Runs an ActionContext's action when run and hands any Exception it throws to the ErrorListener's
 * report, so the failure does not escape the running thread.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

import java.util.Objects;

class ActionTask implements Runnable {
    final ErrorListener log;
    final ActionContext context;

    ActionTask(ActionContext actionContext, ErrorListener log) {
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
