/*
 * Runnable that downloads the content of a URL into the platform cache directory under a given
 * name. Bytes go to the name with .download appended and are renamed to the final name only after
 * the copy finishes. An exception during the copy skips the rename. Errors are swallowed and
 * logged only in debug mode.
 */
package com.briririx.savvy;

import java.io.File;

class FileDownloader implements Runnable {
    final String fileName;
    final String url;

    FileDownloader(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    public final void run() {
        try {
            File workingFile = new File(Platform.current.getCacheDirectory(), fileName + ".download");
            File destinationFile = new File(Platform.current.getCacheDirectory(), fileName);
            java.io.InputStream in = null;
            java.io.FileOutputStream out = null;
            try {
                in = (new java.net.URL(url)).openStream();
                out = new java.io.FileOutputStream(workingFile);
                // Copies in 32 KB chunks. read returns -1 at end of stream, and a chunk may be
                // only partly filled, so only bytesRead bytes are written each time.
                byte[] cache = new byte[32 * 1024];
                int bytesRead = -1;
                while ((bytesRead = in.read(cache)) != -1) {
                    out.write(cache, 0, bytesRead);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            // A false result is only logged, and the .download file stays in place.
            boolean renameResult = workingFile.renameTo(destinationFile);
            if (! renameResult)
            {
                Toolbox.logFine("WARNING: renameTo returned false for " + fileName);
            }
        } catch (Exception ex) {
            if (Capabilities.isDebugEnabled()) {
                Toolbox.logException(ex);
            }
        }
    }

}
