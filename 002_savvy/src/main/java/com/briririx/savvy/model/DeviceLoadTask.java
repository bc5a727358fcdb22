/*
 * Runnable that imports an XML element into the owner's fbe object, handing the ProgressListener
 * to the import and sending any exception the import throws to that same listener.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import org.w3c.dom.Element;

class DeviceLoadTask implements Runnable
{

    final Element element;
    final ProgressListener errorHandler;
    final Device owner;

    DeviceLoadTask(Device owner, Element element, ProgressListener errorHandler) {
        this.owner = owner;
        this.element = element;
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        try {
            owner.fbe.importXml(element, errorHandler);
        } catch (Exception x) {
            errorHandler.reportError(x);
        }
    }

}
