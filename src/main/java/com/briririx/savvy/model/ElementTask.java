/*
 * Runnable that hands the first node of a DOM node list to the firmware handler's readProperties
 * and reports any exception to the progress listener.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ElementTask implements Runnable {
    final Device        device;
    final NodeList      nodes;
    final Firmware   handler;
    final ProgressListener  errorListener;


    ElementTask( Device device, NodeList nodes, Firmware handler, ProgressListener errorListener ) {
        this.device = device;
        this.nodes = nodes;
        this.handler = handler;
        this.errorListener = errorListener;
    }


    @Override
    public void run() {
        try {
            Element elem = null;
            // An empty list does nothing; a first node that is not an Element throws
            // ClassCastException, which is reported like any other error.
            if ( nodes.getLength() > 0 ) {
                elem = (Element) nodes.item( 0 );
                if ( elem != null ) {
                    handler.readProperties( elem );
                }
            }
        }
        catch ( Exception e ) {
            errorListener.reportError( e );
        }
    }
}
