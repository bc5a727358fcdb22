package com.briririx.savvy.ui;

/**
 * How a worker reports progress. In ProgressDialog, updateProgress returns true once the user has
 * tried to close the window.
 */
public interface ProgressListener {
    void setMaximum(int newMaximum);
    
    // Set how far the current step has advanced, as a fraction of the step.
    boolean updateProgress(double step);

    // A convenience function that passes the current iteration and
    // total iterations.
    boolean updateProgress(int step, int outOf);
    
    // Set the status to a context-specific string
    void setStatus(String message);

    // Strings to keep around and display at the end
    void appendLog(String entry);

    // Log an error
    void reportError(Exception e);
    // Log an error with a prefix
    void reportError(String prefix, Exception e);

    /**
     * True once the user has asked to stop. Long-running work should check it and then call
     * finish.
     */
    boolean isCancelled();

    // Report completion
    void finish();
}
