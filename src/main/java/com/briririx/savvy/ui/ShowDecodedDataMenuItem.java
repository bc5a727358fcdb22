package com.briririx.savvy.ui;

import com.briririx.savvy.model.Firmware;

import java.io.UnsupportedEncodingException;

public class ShowDecodedDataMenuItem extends DMenuItem {

   private Firmware model;
   private String title;
   private int offset, length;

   public ShowDecodedDataMenuItem(Firmware aModel,
                                  String buttonLabel,
                                  int d1Offset,
                                  int bytes) {
      super(buttonLabel);
      model = aModel;
      title = buttonLabel;
      offset = d1Offset;
      length = bytes;
   }

   @Override
   void performAction() throws UnsupportedEncodingException {
      // Reads length bytes starting at offset from the model and shows them decoded as UTF-8. The
      // button label doubles as the title.
      InfoWindow.show(title, new String(model.readMemory(offset, length), "UTF-8"));
   }
}
