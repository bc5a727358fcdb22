package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Opens an editable text dialog and a daemon thread that pushes changed text to the HTML viewer.
 */
public class LiveHtmlEditorMenuItem extends DMenuItem implements WindowListener, Runnable {

    private AttributeTarget owner;

    private JDialog dialog;

    private JTextArea  textArea;

    /**
     * Shared with the monitor thread and LiveHtmlUpdater; holds the text last sent to the viewer.
     */
    String lastText = "";

    private Thread monitorThread = null;

    public LiveHtmlEditorMenuItem(AttributeTarget owner) {
        super("Live HTML Editor");
        setIcon(Toolbox.getIcon("edit.gif"));
        this.owner = owner;
    }

    @Override
    void perform() {

        textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        JScrollPane pane = new JScrollPane(textArea);

        // Dialog bounds come from stored preferences, defaulting to 600 by 400 at 10, 30.
        dialog = new JDialog(owner);
        dialog.setTitle("Live HTML Source");
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(pane);
        dialog.addWindowListener(this);

        dialog.setLocation( Toolbox.prefs.getInt("HTMLframe-x",10),
                            Toolbox.prefs.getInt("HTMLframe-y",30));
        dialog.setSize(     Toolbox.prefs.getInt("HTMLframe-width",600),
                            Toolbox.prefs.getInt("HTMLframe-height",400));


        // Opens the viewer with lastText, which is empty the first time.
        ResultsDialog.showContent("Live HTML Viewer", lastText, null, "text/html");

        WindowManager.ensureOnScreen(dialog);
        dialog.setVisible(true);
        dialog.toFront();

        monitorThread = new Thread(this);
        monitorThread.setName("Live HTML monitor");
        // Daemon, so an open editor does not keep the JVM alive.
        monitorThread.setDaemon(true);
        monitorThread.start();

    }

    @Override
    public void run() {

        // Clearing monitorThread in windowClosing ends this loop within one 300 ms poll.
        while(monitorThread != null) {
            try {
                    // get the contents of the text area
                    String curText = textArea.getText();

                    // compare to lastText
                    if (!lastText.equals(curText)) {
                        lastText = curText;
                        // Display updates run on the Swing event thread; the updater reads
                        // lastText when it runs.
                        SwingUtilities.invokeLater(new LiveHtmlUpdater(this));
                    }

                    Thread.sleep(300);

                } catch (Exception e) {
            // Errors are logged and polling continues.
            Toolbox.logException(e);
        }
        }

    }

    @Override
    public void windowActivated(WindowEvent arg0) {}

    @Override
    public void windowClosed(WindowEvent arg0) {}

    @Override
    public void windowClosing(WindowEvent arg0) {
        // Stops the monitor and stores the dialog bounds for the next opening.
        monitorThread = null;
        Toolbox.prefs.putInt("HTMLframe-x", dialog.getX());
        Toolbox.prefs.putInt("HTMLframe-y", dialog.getY());
        Toolbox.prefs.putInt("HTMLframe-width", dialog.getWidth());
        Toolbox.prefs.putInt("HTMLframe-height", dialog.getHeight());
    }

    @Override
    public void windowDeactivated(WindowEvent arg0) {}

    @Override
    public void windowDeiconified(WindowEvent arg0) {}

    @Override
    public void windowIconified(WindowEvent arg0) {}

    @Override
    public void windowOpened(WindowEvent arg0) {}

}
