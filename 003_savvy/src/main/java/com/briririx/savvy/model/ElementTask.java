package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Task that applies the first element of a node list to the controller
 * and reports any failure.
 */
class ElementTask
      implements Runnable {
   final NodeList nodes;
   final Action controller;
   final ErrorListener errorHandler;


   ElementTask (Device device,
                NodeList nodes,
                Action controller,
                ErrorListener errorHandler) {
      this.nodes = nodes;
      this.controller = controller;
      this.errorHandler = errorHandler;
      Objects.requireNonNull(device);

   }


   /**
    * An empty list does nothing. Otherwise only the first node is applied, and it must be an
    * Element or the cast throws into the handler.
    */
   public void run () {
      try {
         Object previous = null;
         if (nodes.getLength() > 0) {
            // TODO This doesn't guarantee that we pick the correct Element.
            Element elem = (Element) nodes.item(0);
            if (elem != null)
               controller.apply(elem);
         }
      }
      catch (Exception e) {
         errorHandler.reportError(e);
      }
   }
}
