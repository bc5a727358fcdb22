/*
 * Word transfer that overrides only isNumeric and reports non-numeric values.
 */
package com.briririx.savvy.model;

public class DummyType extends AbstractWordTransfer {
    DummyType() {
        super("XFER_DUMMY");
     
    }

  
    @Override
    public boolean isNumeric() {
        return false;
    }



}
