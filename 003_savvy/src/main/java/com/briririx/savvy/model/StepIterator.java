package com.briririx.savvy.model;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

public class StepIterator implements Iterator {

    private int index;
    final Action action;

    public StepIterator(Action action) {
        Objects.requireNonNull(action);
        this.action = action;
        this.index = 0;
    }

    /**
     * Throws NoSuchElementException at the end step; a null step would throw NullPointerException
     * here, although hasNext treats null as the end.
     */
    public ProgramStep nextStep() {
        ProgramStep step = action.getStep(index);
        if (step.isEnd()) throw new NoSuchElementException();
        else {
            index++;
            return step;
        }
    }
    /**
     * Returns <tt>true</tt> if the iteration has more elements. (In other
     * words, returns <tt>true</tt> if <tt>next</tt> would return an element
     * rather than throwing an exception.)
     *
     * @return <tt>true</tt> if the iterator has more elements.
     */
    public boolean hasNext() {
        // A null step or an end step both end the iteration.
        ProgramStep step = action.getStep(index);
        return step != null && !step.isEnd();
    }

    /**
     * Returns the next element in the iteration.  Calling this method
     * repeatedly until the {@link #hasNext()} method returns false will
     * return each element in the underlying collection exactly once.
     *
     * @return the next element in the iteration.
     */
    public Object next() {
        return nextStep();
    }
}
