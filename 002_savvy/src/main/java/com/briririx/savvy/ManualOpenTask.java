package com.briririx.savvy;

/**
 * Waits for the manual to be built, if necessary, before showing a page of it - or the
 * Table of Contents if no page is specified.
 */
final class ManualOpenTask implements Runnable {

    final String pageName;

    ManualOpenTask(String page) {
        pageName = page;
    }

    /**
     * Opens the manual, but only after completing an asynchronous build if necessary.
     */
    public void run() {
        try {

            // If the build is in progress, show its progress dialog.
            if (ManualBuilder.progressDialog != null) {
                // Showing the dialog here lets a build that started silently become visible when
                // the user asks to open the manual.
                ManualBuilder.progressDialog.setVisible(true);
            }

            // If the build is in progress, wait for it to complete.
            if (ManualBuilder.buildThread != null) {
                // join returns immediately if the thread has already finished.
                ManualBuilder.buildThread.join();
            }

            // Only open the page if the build finished cleanly, or the manual was
            // built earlier.
            if (ManualBuilder.built) {
                // If the build was cancelled or failed, built stays false and nothing opens.
                ManualBuilder.openUrl(pageName);
            }
        }
        catch (Exception e) {
            Toolbox.reportError(e);
        }
    }
}
