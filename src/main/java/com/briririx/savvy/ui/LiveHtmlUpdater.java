package com.briririx.savvy.ui;

/*
 * execute this Runnable in the Swing Event thread in order to
 * update the HTML Viewer Frame's html field.
 */

class LiveHtmlUpdater implements Runnable
{
    final LiveHtmlEditorMenuItem owner;

    LiveHtmlUpdater( LiveHtmlEditorMenuItem v )
    {
        owner = v;
    }


    @Override
    public void run()
    {
        // Reads owner.htmlText when it runs, so it may show text newer than what queued it.
        InfoWindow.showText( owner.htmlText );
    }
}
