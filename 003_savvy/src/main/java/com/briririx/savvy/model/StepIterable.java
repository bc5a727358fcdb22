package com.briririx.savvy.model;

import java.util.Iterator;
import java.util.Objects;

/**
 * Each call to iterator starts a fresh walk from step 0.
 */
public class StepIterable implements Iterable {
    final Action action;

    public StepIterable(Action action) {
        Objects.requireNonNull(action);
        this.action = action;
    }

    /**
     * Returns an iterator over the steps of the action.
     *
     * @return an Iterator.
     */
    public Iterator iterator() {
        return new StepIterator(action);
    }
}
