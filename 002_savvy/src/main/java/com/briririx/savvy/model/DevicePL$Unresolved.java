/*
 * PL device for an address whose model and version are unresolved. It allows reads and writes only
 * for known parameter ids, passes on only device dependent parameters, is hidden and not editable,
 * and reads its status from parameter 789. When a device independent update arrives with bit 5 of
 * byte 5 clear, it stops itself and a new Device$Factory is created for the same address.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;
import com.briririx.savvy.ui.WindowManager;

import java.io.IOException;

public class DevicePL$Unresolved extends DevicePL {
    
    DevicePL$Unresolved(Device$Factory factory) {
        super(factory.getAddress(), Device$Model.UNKNOWN,  Device$SoftwareVersion.UNRESOLVED);
        this.initParameters(this.loadTypeParameters());
        // The factory's channel serves as the firmware index.
        this.attachFirmware(Firmware.createFirmwareByVersion(this, factory.getChannel(), Device$Model.UNKNOWN));        
        this.resetAll();
        this.fireParameterChanged(false, null);
    }   
    
    /**
     * Shows the standard unknown device picture.
     */
    @Override
    protected Drawable getTypeImage() {
        if (this.fallbackImage == null) {
            try {
                this.fallbackImage = new ImageShape(0,0, 1.0, Toolbox.getImage("type03/pl-unknown.jpg"));
            } catch (Exception e) {
                this.fallbackImage = super.getTypeImage();
            }
        }
        return this.fallbackImage;
    }
    
    /**
     * Only known parameter ids are read; any other id yields null.
     */
    @Override
    public byte[] readData(final int paramId, final DataTransfer mode) throws IOException {
        return ParameterFactory.isKnownId(paramId) ? super.readData(paramId, mode) : null;
    }
    
    /**
     * Writes to unknown parameter ids fail with an unresolved-device error.
     */
    @Override
    public void writeData(final int paramId, final DataTransfer mode, final byte[] data) {
        try {
            if (ParameterFactory.isKnownId(paramId)) {
                super.writeData(paramId, mode, data);
            } else {
                throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
            }
        } catch (Throwable t) {
            // sneakyThrow lets the checked Exception, or any throwable from super.writeData, leave
            // a method that declares none; the throw keyword is only there to satisfy the
            // compiler.
            throw sneakyThrow(t);
        }
    }
    
    @Override
    public boolean isEditable() {
        return false;
    }
    
    /**
     * Only device dependent parameters are passed on.
     */
    @Override
    public void applyParameter(final Parameter p) {
        if (p.isDeviceDependent()) {
            super.applyParameter(p);
        }
    }
    
    /**
     * Device independent parameters are passed on as null.
     */
    @Override
    public void updateParameter(final Parameter p) {
        if (p == null || !p.isDeviceDependent()) {
            // A null parameter is also passed up as null.
            super.updateParameter((Parameter) null);
        } else {
            super.updateParameter(p);
        }
    }
    
    @Override
    protected int[] getUnsupportedIds() {
        return null;
    }
    
    @Override
    protected boolean isHidden() {
        return true;
    }
    
    @Override
    protected Parameter getStatusParameter() {
        return this.getParameter(789);
    }
    
    /**
     * A device independent update with bit 5 of byte 5 clear stops this device
     * and starts a new factory for its address.
     */
    @Override
    protected void handleParameterUpdate(final Parameter p, final byte[] newData) {        
        if (!p.isDeviceDependent()) {
            // 1 << 0x5 is 0x20, so newData[5] = 0x3F keeps the device and 0x1F replaces it;
            // newData needs at least six bytes.
            if (((newData[5] & (1 << 0x5)))==0) {
                try {
                    // The device is stopped first, then propagated, then the factory is created; a
                    // failure at any step is logged and the later steps are skipped.
                    this.stopAndReport();
                    WindowManager.getInstance().propagateDevice(this);
                    new Device$Factory(super.address);                    
                } catch (Exception e) {
                    Toolbox.logException(e);
                }
            }
        } else {
            super.handleParameterUpdate(p, newData);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the original throwable
        // propagates unchanged.
        throw (T) thrown;
    }
}
