package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageSelection;
import com.briririx.savvy.canvas.Selection;

import java.io.IOException;

/**
 * A phantom DeviceOpStn of a given model, with an empty parameter table.
 */
public class DeviceOpStn$Phantom extends DeviceOpStn
{
    public DeviceOpStn$Phantom(DeviceAddress id, Device$Model model, int address) throws IOException
    {
        super(id);
        this.model = model;
        // A phantom has no parameters; the ModelPhantomLoader action is built from the model.
        setParameterTable(ParameterTable.EMPTY);
        setAction(new ModelPhantomLoader(this, model));
        finishInit();
    }

    @Override
    public Device$Model getModel() { return this.model; }
    private Device$Model model;

    @Override
    protected Selection createSelection()
    {
        // Phantom image for the model, falling back to the default selection if it can't be loaded.
        if (image2 == null)
        {
            // Uses the phantom image array, which follows the same model code order as
            // modelImageNames.
            try { image2 = new ImageSelection(0.0, 0.0, 1.0, Toolbox.getImage(phantomImageNames[getModel().getCode()])); }
            catch (Exception e) { image2 = super.createSelection(); }
        }
        return image2;
    }
    private Selection image2 = null;


}
