/*
 * Runnable that hands one XML element, a client version and the progress listener to the device's
 * userData.readData, and passes any exception to the listener's reportError.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import org.w3c.dom.Element;

class ElementImportTask implements Runnable {

    final Element element;
    final int clientVersion;
    final ProgressListener callback;
    final Device device;

    ElementImportTask(Device d, Element e, int ver, ProgressListener l) {
        device = d;
        element = e;
        clientVersion = ver;
        callback = l;
    }

    @Override
    public void run() {
        try {
            device.userData.readData(element, clientVersion, callback);
        } catch (Exception ex) {
            callback.reportError(ex);
        }
    }
}
