/*
 * Runnable that loads an XML document from a URL and acts on the name of its last child node: a
 * dvg document opens in the front window, a system document is imported, a discover document feeds
 * address discovery, and any other type is raised as an error. Every failure, load errors
 * included, ends in Toolbox.showError.
 */
package com.briririx.savvy;

import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.ui.ImportFileMenuItem;
import com.briririx.savvy.ui.WindowManager;

import java.net.URL;

class DocumentOpener implements Runnable {
    final URL url;

    DocumentOpener(URL u) {
        url = u;
    }

    public void run() {
        try {
            org.w3c.dom.Document stateFile = XmlUtil.loadDocument(url, true);
            String docType = stateFile.getLastChild().getNodeName();

            if (docType.equals("com.bardac.dvg")) {
                WindowManager.get().getFrontFrame()
                    .openUrl(url, null);
            } else if (docType.equals("com.bardac.system")) {
                // The second argument is false only when the path ends in demo.dw-system.
                ImportFileMenuItem.load(stateFile, !url.getPath().endsWith("demo.dw-system"), null);
            } else if (docType.equals("com.bardac.discover")) {
                AddressUtils.discoverFromXml(stateFile);
            } else {
                throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + docType);
            }
        } catch (Exception ex) {
            Toolbox.showError(ex);
        }
    }
}
