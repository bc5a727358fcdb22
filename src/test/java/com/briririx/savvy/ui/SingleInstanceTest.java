package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** A second launch (another JVM) hands its document to the running program and stops. */
class SingleInstanceTest {
    @Test
    void secondLaunchOpensItsDocumentInTheRunningWindow() throws Exception {
        WindowFrame w = ProgramFixture.window();
        File doc = File.createTempFile("forwarded", ".dvg");
        doc.deleteOnExit();
        try (InputStream in = Toolbox.graphicsUrl("connections.dvg").openStream()) {
            Files.copy(in, doc.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String cp = System.getProperty("java.class.path");
        if (Toolbox.class.getClassLoader() instanceof URLClassLoader)
            for (URL u : ((URLClassLoader) Toolbox.class.getClassLoader()).getURLs())
                cp += File.pathSeparator + new File(u.toURI()).getPath();
        Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", cp, Toolbox.class.getName(), doc.getPath()).inheritIO().start();
        assertTrue(second.waitFor(60, TimeUnit.SECONDS), "second launch stops by itself");
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !showing(w, doc); )
            Thread.sleep(100);
        assertTrue(showing(w, doc), "forwarded document is shown");
    }

    static boolean showing(WindowFrame w, File doc) throws Exception {
        return MenuDriver.ui(() -> String.valueOf(((HistoryRecord) w.history.get(w.historyIndex)).url).endsWith(doc.getName()));
    }
}
