/*
 * Builds a phantom drive from a caller-chosen model, software version and firmware id without
 * reading hardware. The constructor loads the parameter table for that version, binds firmware and
 * resets. The badge image falls back to the parent's, and pending-change checks and the pre-save
 * hook do nothing.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DeviceJL$Phantom extends DeviceJL {
    
    public DeviceJL$Phantom(DeviceAddress address, Device$Model model,Device$SoftwareVersion version, int firmwareVersion){
        super(address,model,version);
        // Unlike the versioned subclasses, which cache their table in a static field, each phantom
        // loads the table afresh for its own version.
        ParameterTable template = ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type0F.txt",
            version,
            DeviceJL.VERSION_ORDER);
        initParameterTable(template);
        bindFirmware(Firmware.create(this,firmwareVersion,model));
        resetDevice();
    }
    
    @Override
    protected Shape2 getDefaultBadge() {
        // A failed image load caches the parent's badge instead, so the load is tried only once.
        if (phantomGraphic == null) {
            try {
                phantomGraphic = new GraphicImage(0.0d,0.0d,1.0d,
                    Toolbox.getImage(DeviceJL.PHANTOM_IMAGES[getImageIndex()]));
            } catch (Exception e) {
                phantomGraphic = super.getDefaultBadge();
            } 
        }
        return phantomGraphic;
    }
    
    @Override
    public boolean hasPendingChanges() {
        return false;
    }

    @Override
    public void beforeSave() {
        // nothing
    }

}
