package com.briririx.savvy.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A text-export script (template), read from a file or a bundled resource.
 */
public class ScriptSource {

    private final URL url;

    public ScriptSource(URL url) {
        this.url = url;
    }

    public InputStream openStream() throws IOException {
        return url.openStream();
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
