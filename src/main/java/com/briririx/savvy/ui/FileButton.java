/*
 * A UrlButton whose click hands its uri to ManualGenerator.openPage instead of the
 * Toolbox.browseUrl call in UrlButton.open.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ManualGenerator;

import java.io.IOException;
import java.net.URISyntaxException;

public class FileButton extends UrlButton {

    public FileButton(String label, String uri) {
        super(label, uri);
    }
    
    
    @Override
    void open() throws IOException, URISyntaxException {
        ManualGenerator.openPage(this.uri);
    }
}
