package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageSelection;
import com.briririx.savvy.canvas.Selection;

/**
 * A phantom DeviceODP, whose parameter table is chosen from its software version.
 */
public class DeviceODP$Phantom extends DeviceODP
{
    public DeviceODP$Phantom(DeviceAddress id, Device$Model model, Device$SoftwareVersion swVersion, int address)
    {
        super(id, model, swVersion);

        // Use the v3.00 table unless the version is 2.22, or 2.20/2.21 (which share the v2.21 table).
        String dataFile = "com/briririx/savvy/data/type07v300.txt";
        if (swVersion.getCode() == 222)
            dataFile = "com/briririx/savvy/data/type07v222.txt";
        else if ((swVersion.getCode() == 221) || (swVersion.getCode() == 220))
            dataFile = "com/briririx/savvy/data/type07v221.txt";
        // Version 3.01, 3.10 and any other code not matched above get the v3.00 table; codes are
        // compared as whole numbers, so 2.22 appears as 222.
        setParameterTable(ResourceLoader.loadParameters(dataFile, swVersion, Parameter.nameComparator));

        // The phantom action is built from the detected address and chosen model, not from a live
        // device.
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
