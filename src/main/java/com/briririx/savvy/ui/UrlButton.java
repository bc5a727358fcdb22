/*
 * A JButton that listens to itself and calls open() on each click; open passes uri to
 * Toolbox.browseUrl, and subclasses override it for other targets. Errors from open are shown
 * through Toolbox.showError instead of being thrown.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JButton;

public class UrlButton extends JButton implements ActionListener {

    String uri;
    
    
    public UrlButton(String label, String toUri) {
        super(label);
        this.uri = toUri;
        this.addActionListener(this);
    }


    /**
     * Uses the uri as the label too.
     */
    public UrlButton(String uri) {
        this(uri, uri);
    }
    
    
    void open() throws IOException, URISyntaxException {
        Toolbox.browseUrl(uri);
    }
    
    
    public void actionPerformed(ActionEvent e) {
        try {
            open();
        }
        catch (Exception ex) {
            Toolbox.showError(ex);
        }
    }


}
