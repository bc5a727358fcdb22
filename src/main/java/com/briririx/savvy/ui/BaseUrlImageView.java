/*
 * Resolves an HTML image's src attribute against the URL from ManualGenerator.getManualUrl, so
 * relative image paths in the manual become full URLs.
 */
package com.briririx.savvy.ui;

import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ImageView;

/**
 * An ImageView which resolves image sources against the base URL of the manual.
 */
class BaseUrlImageView extends ImageView {

    public BaseUrlImageView( Element element ) {
        super( element );
    }

    @Override
    public URL getImageURL() {
        String sourceUrl =
            (String)getElement().getAttributes().getAttribute( HTML.Attribute.SRC );
        // A missing src, or any failure while building the URL, yields null instead of an
        // exception.
        if ( sourceUrl == null ) {
            return null;
        }
        try {
            URL baseUrl = com.briririx.savvy.ManualGenerator.getManualUrl();
            return new URL( baseUrl, sourceUrl );
        } catch ( Exception e ) {
            return null;
        }
    }
}
