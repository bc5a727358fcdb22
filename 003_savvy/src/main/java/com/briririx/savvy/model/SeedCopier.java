/*
 * Copies the first four bytes of an ActionContext's seed into the caller's out array when run; out
 * needs room for at least four bytes.
 */
package com.briririx.savvy.model;

import java.util.Objects;

class SeedCopier implements Runnable {
    final byte[] out;
    final ActionContext source;

    SeedCopier(ActionContext actionContext, byte[] out)  {
        this.out = out;
        Objects.requireNonNull(actionContext);
        this.source = actionContext;
    }

    public void run() {
        // Copy the first four bytes of the seed
        out[0] = source.seed[0];
        out[1] = source.seed[1];
        out[2] = source.seed[2];
        out[3] = source.seed[3];
    }
}
