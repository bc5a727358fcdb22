/*
 * Copies one byte from each of several state tables into fixed positions 0 to 4 of out. The fifth
 * byte is written only when the state's size reaches the threshold in the condition.
 */
package com.briririx.savvy.model;

import java.util.Objects;

class KeyStateCopier implements Runnable {
    final byte[] out;
    final KeyState state;

    KeyStateCopier(KeyState state, byte[] out) {
        this.out = out;
        Objects.requireNonNull(state);
        this.state = state;
    }

    public void run() {
        out[0] = state.tableA[0][256];
        out[1] = state.tableA[1][256];
        out[2] = state.tableA[2][256];
        out[3] = state.tableB[0][256];
        if (state.size >= 16+4096) out[4] = state.tableC[0][256];
    }
}
