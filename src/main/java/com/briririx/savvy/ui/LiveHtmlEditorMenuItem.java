/*
 * Opens an editable plain-text dialog beside an HTML viewer and keeps the viewer in step with the
 * text as it is typed. performAction builds the dialog, shows the viewer with the current htmlText
 * and starts a daemon thread running run(), which polls the text area every 300 ms. On a change,
 * run stores the new text in htmlText and queues a LiveHtmlUpdater on the Swing event thread to
 * push it to the viewer. windowClosing clears monitorThread, which ends polling, and saves the
 * dialog geometry to prefs for the next opening.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class LiveHtmlEditorMenuItem extends DMenuItem
                                     implements WindowListener,
                                                Runnable
{
    private AbstractFrame owner;
    private JDialog dialog;
    private JTextArea textArea;

    /**
     * Last text pushed to the viewer; it is package-visible because LiveHtmlUpdater reads it.
     * Starting as empty means an empty text area triggers no update.
     */
    String htmlText = "";
    /**
     * Non-null while polling should continue; run() loops until windowClosing sets it to null.
     */
    private Thread monitorThread = null;

    public LiveHtmlEditorMenuItem( AbstractFrame owner )
    {
        super( "Live HTML Editor" );
        setIcon( Toolbox.getIcon( "edit.gif" ) );
        this.owner = owner;
    }


    @Override
    void performAction()
    {
        textArea = new JTextArea();
        textArea.setLineWrap( true );
        textArea.setWrapStyleWord( true );

        JScrollPane scrollPane = new JScrollPane( textArea );

        dialog = new JDialog( owner );
        dialog.setTitle( "Live HTML Source" );
        dialog.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        dialog.getContentPane().add( scrollPane );
        dialog.addWindowListener( this );

        // Reads the keys that windowClosing writes; on first use the defaults give position 10,30
        // and size 600 by 400.
        dialog.setLocation(Toolbox.prefs.getInt("HTMLframe-x", 10),
                           Toolbox.prefs.getInt("HTMLframe-y", 30));
        dialog.setSize(Toolbox.prefs.getInt("HTMLframe-width", 600),
                       Toolbox.prefs.getInt("HTMLframe-height", 400));

        // The viewer opens in text/html mode with the current htmlText; the first poll replaces it
        // if the new, empty text area differs.
        InfoWindow.show("Live HTML Viewer", htmlText, null, "text/html");
        WindowManager.ensureOnScreen( dialog );
        dialog.setVisible( true );
        dialog.toFront();

        // Launch a thread to update the HTML window as the user edits.

        monitorThread = new Thread( this );
        monitorThread.setName( "Live HTML monitor" );
        // As a daemon, the poller alone does not keep the JVM running.
        monitorThread.setDaemon( true );
        monitorThread.start();

    }


    /*
     * Executed in monitorThread to periodically check the textArea for changes.
     */
    @Override
    public void run()
    {
        // monitorThread is checked once per pass, so the loop ends within about one 300 ms sleep
        // after windowClosing clears it.
        while ( monitorThread != null )
        {
            try
            {
                String newHtmlText = textArea.getText();
                if ( !htmlText.equals( newHtmlText ) )
                {
                    htmlText = newHtmlText;
                    // The viewer is changed through invokeLater so the update runs on the event
                    // thread; LiveHtmlUpdater reads htmlText when it runs, so it shows the latest
                    // stored text.
                    SwingUtilities.invokeLater( new LiveHtmlUpdater( this ) );
                }
                Thread.sleep( 300 );
            }
            catch (Exception ex)
            {
                // Exceptions, including an interrupted sleep, are logged and the loop keeps going.
                Toolbox.logException( ex );
            }
        }
    }


    @Override
    public void windowActivated( WindowEvent e )
    {
        // empty
    }


    @Override
    public void windowClosing( WindowEvent e )
    {
        // Clearing this field is the only stop signal that run() checks.
        monitorThread = null;

        // These values are read back by the next performAction, so the dialog reopens where it was
        // closed.
        Toolbox.prefs.putInt("HTMLframe-x", dialog.getX());
        Toolbox.prefs.putInt("HTMLframe-y", dialog.getY());
        Toolbox.prefs.putInt("HTMLframe-width", dialog.getWidth());
        Toolbox.prefs.putInt("HTMLframe-height", dialog.getHeight());
    }


    @Override
    public void windowDeactivated( WindowEvent e )
    {
        // empty
    }


    @Override
    public void windowDeiconified( WindowEvent e )
    {
        // empty
    }


    @Override
    public void windowIconified( WindowEvent e )
    {
        // empty
    }


    @Override
    public void windowOpened( WindowEvent e )
    {
        // empty
    }


    @Override
    public void windowClosed( WindowEvent e )
    {
        // empty
    }
}
