/*
 * Builds an offline operator station for a chosen model. It uses the shared parameter table and
 * firmware built from the model, and caches a model-specific phantom badge.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

import java.io.IOException;

/**
 * Phantom DeviceOpStn of a given model.
 */
public class DeviceOpStn$Phantom extends DeviceOpStn {

    /**
     * Stored because the base getModel reads the model from firmware properties; this class's
     * override returns this field instead.
     */
    private Device$Model model;

    public DeviceOpStn$Phantom(DeviceAddress address, Device$Model model, int dummy) throws IOException {
        super(address);
        this.model = model;
        initParameterTable(ParameterTable.instance);
        bindFirmware(new DefaultDevice2(this, model));
		resetDevice();
    }
    
    @Override
    public Device$Model getModel() {
        return model;
    }
    
	/**
	 * Cached phantom image for this model.
	 */
	private Shape2 phantomBadge = null;
	@Override
	protected Shape2 getDefaultBadge() {
		if (phantomBadge == null) {
			try {
				// The image index is the model id, so an id beyond the four phantom images throws
				// and falls back to the parent badge.
				phantomBadge = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(PHANTOM_IMAGES[getModel().getId()]));
			} catch (final Exception e) {
				phantomBadge = super.getDefaultBadge();
			}
		}
		return phantomBadge;
	}
	
}
