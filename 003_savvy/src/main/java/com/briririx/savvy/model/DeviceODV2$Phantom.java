package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageSelection;
import com.briririx.savvy.canvas.Selection;

/**
 * A phantom DeviceODV2, with the parameter table for its software version.
 */
public class DeviceODV2$Phantom extends DeviceODV2
{
    public DeviceODV2$Phantom(DeviceAddress id, Device$Model model, Device$SoftwareVersion swVersion, int address)
    {
        super(id, model, swVersion);

        // Every ODV2 version reads the one type0E file; the version passed in selects its entries.
        setParameterTable(ResourceLoader.loadParameters("com/briririx/savvy/data/type0E.txt", swVersion, Parameter.nameComparator));

        setAction(Action.phantom(this, address, model));

        finishInit();
    }

    @Override
    protected Selection createSelection()
    {
        // Load the image once, falling back to the default selection if it can't be loaded.
        if (selection == null)
        {
            // If the image index is out of range or the image fails to load, the exception falls
            // through to the superclass default selection.
            try { selection = new ImageSelection(0.0, 0.0, 1.0, Toolbox.getImage(imageNames[getImageIndex()])); }
            catch (Exception e) { selection = super.createSelection(); }
        }
        return selection;
    }
}
