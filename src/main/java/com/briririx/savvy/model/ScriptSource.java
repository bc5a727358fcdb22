package com.briririx.savvy.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A text-export script (template), read from a file or a bundled resource.
 */
public class ScriptSource {

    private final URL url;
    private final String label;

    public ScriptSource(URL url) {
        this(null, url);
    }

    /** A bundled template, offered in a device's export menu under the (localized) label. */
    public ScriptSource(String label, String resource) {
        this(label, ScriptSource.class.getClassLoader().getResource(resource));
    }

    private ScriptSource(String label, URL url) {
        this.label = label;
        this.url = url;
    }

    public String getLabel() {
        return com.briririx.savvy.Toolbox.localize(label);
    }

    public InputStream openStream() throws IOException {
        return url.openStream();
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
