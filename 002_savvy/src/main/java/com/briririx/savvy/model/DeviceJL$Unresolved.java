/*
 * Represents a JL device the factory could not resolve. It reads and writes only
 * device-independent pages, is not writable, is silent and uses the default parameter table.
 * Construction runs initParameters, attachFirmware and resetAll, then fires a parameter-changed
 * event so listeners see the reset values. When a device-independent parameter arrives with status
 * bit 0x20 clear, it stops, hands itself to the window manager and starts a fresh factory probe on
 * the same address.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;
import com.briririx.savvy.ui.WindowManager;

import java.io.IOException;

public class DeviceJL$Unresolved extends DeviceJL {
            
        // Uses the highest-revision JL parameters.

     DeviceJL$Unresolved(Device$Factory factory) {
                super(factory.getAddress(), Device$Model.UNKNOWN, 
                Device$SoftwareVersion.UNRESOLVED);
                initParameters(getDefaultParameters());
            attachFirmware(
                Firmware.createForDevice(
                    this, 
                    factory.getHardwareVersion(), 
                    Device$Model.UNKNOWN));
        resetAll();
        fireParameterChanged(false, null);
    }
        
        @Override
        protected Drawable getPicture() {
        if (unknownPicture == null) {
            try {
                unknownPicture = new ImageShape(
                    0.0, 
                    0.0,
                    1.0,
                    Toolbox.loadImage("type0F/jl-unknown.jpg"));
            } catch (Exception e) {     // image failed to load
                unknownPicture = super.getPicture();
            }
        }
        return unknownPicture;
    }

        /**
         * Only device-independent pages are read.
         */
        @Override
        public byte[] readPage(int pageId, DataTransfer xfer) throws IOException {
        // Device-dependent pages yield null rather than an exception, so callers must check for
        // null.
        if (ParameterFactory.isDeviceIndependentPage(pageId))
            return super.readPage(pageId, xfer);
        else
                return null;
    }
    
    /**
     * Update only device-independent data.
     */
        @Override
        public void writePage(
                               int pageId,
                               DataTransfer xfer,
                               byte[] bytes) {
        try {
                     // Both the checked Exception for a device-dependent page and anything the
                     // ancestor throws leave through sneakyThrow, since the signature declares
                     // nothing.
                     if (ParameterFactory.isDeviceIndependentPage(pageId))
                             super.writePage(pageId, xfer, bytes);
                     else
                    throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
                    } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
     }

     @Override
     public boolean isWritable() {
        return false;
    }

    @Override
    public void applyParameter(Parameter param) {
        if (param.isDeviceDependent()) 
              super.applyParameter(param);
    }
    
    @Override
    public void applyParameterOrDefault(Parameter param) {
            // A null parameter, or one that is not device-dependent, is replaced by null, leaving
            // the choice of default to the ancestor.
            if ((param != null) && param.isDeviceDependent()) 
                    super.applyParameterOrDefault(param);
                else
                    super.applyParameterOrDefault((Parameter) null);
    }

    @Override
    protected int[] getExtraIds() {
        return null;
    }

    @Override
    protected boolean isSilent() {
        return true;
    }

    @Override
    protected Parameter getSoftwareVersionParameter() {
        // This is the same id that getSoftwareVersionParameterId returns in DeviceJL.
        return getParameter(789);
    }

     /**
     * If a device-independent parameter arrives with the 0x20 status bit
     * clear, stop and probe the device again.
     */
    @Override
    protected void onParameterReceived(
            Parameter param, 
            byte[] bytes) {
        // A device-independent parameter is never forwarded to the ancestor, and with bit 0x20 set
        // it is simply ignored. bytes must hold at least six elements or the index fails.
        if (! param.isDeviceDependent()) {
            if ((bytes[5] & 0x20)  == 0)
                try {
                        stopAndReport();
                        WindowManager.getInstance().propagateDevice(this);
                        // The new factory object is not kept; only its construction matters here.
                        new Device$Factory(address);
                    } catch (Exception e) {
                        Toolbox.showError(e);
                    }
        } else
            super.onParameterReceived(param, bytes);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // At the call site E is inferred as RuntimeException and the cast is erased, so the
        // original throwable leaves unchanged. The RuntimeException return type lets callers write
        // throw sneakyThrow(...) so the compiler sees the path end.
        throw (E) thrown;
    }

}
