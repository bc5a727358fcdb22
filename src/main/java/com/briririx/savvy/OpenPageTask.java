package com.briririx.savvy;

/**
 * Waits for a running manual build to end, then opens the page (or the contents when the
 * page is null) if the manual is ready.
 */
class OpenPageTask implements Runnable {

    final String pageName;

    OpenPageTask( String pageName ) {
        this.pageName = pageName;
    }

    public void run() {
        try {
            // a build started silently becomes visible when the user asks for a page
            if ( ManualGenerator.progressDialog != null )
                ManualGenerator.progressDialog.setVisible( true );
            Thread build = ManualGenerator.buildThread;
            if ( build != null )
                build.join();
            // a cancelled or failed build leaves ready false: nothing opens
            if ( ManualGenerator.ready )
                ManualGenerator.openInBrowser( pageName );
        }
        catch( Exception exc ) {
            Toolbox.showError( exc );
        }
    }
}
