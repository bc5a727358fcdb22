package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import java.io.UnsupportedEncodingException;

public class XioManufacturingDataMenuItem extends DMenuItem
{
    private final Firmware model;

    /**
     * bEnable sets the enabled state once. The final model stays fixed for the item's life.
     */
    public XioManufacturingDataMenuItem(Firmware model, boolean bEnable)
    {
        super("Get XIO Manufacturing Data");
        setIcon(Toolbox.getIcon("factory.gif"));
        this.model = model;
	setEnabled(bEnable);
   }

    @Override
    void performAction() throws UnsupportedEncodingException 
    {
	InfoWindow.show("XIO Info", model.getManufacturingInfo());
    }
}
