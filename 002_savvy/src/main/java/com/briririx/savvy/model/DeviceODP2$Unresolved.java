/*
 * ODP2 built when the probe read fails, so neither model nor software version is known. It runs on
 * the default registry and lets reads and writes through only for ids that ParameterFactory knows.
 * It turns off marshaled and list polling and keeps focus on device-dependent parameters only.
 * When an async error arrives for a device-independent parameter, it may stop, report, and hand
 * the device back to the WindowManager.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.WindowManager;

import java.io.IOException;

public class DeviceODP2$Unresolved extends DeviceODP2 {
    DeviceODP2$Unresolved(Device$Factory factory) {
        super(factory.getAddress(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);
        initParameters(getDefaultRegistry());
        attachFirmware(Firmware.createFirmwareByVersion(this, factory.getFirmwareCode(), Device$Model.UNKNOWN));
        resetAll();
        fireParameterChanged(false, null);
    }

    @Override
    protected com.briririx.savvy.connections.Drawable getHoverRegion() {
        if (DeviceODP2.unknownImage == null) {
            try {
                DeviceODP2.unknownImage = new com.briririx.savvy.connections.ImageShape(0.,0.,1.,
                    Toolbox.loadImage("type0C/odp2-unknown.jpg"));
            } catch (Exception e) {
                DeviceODP2.unknownImage = super.getHoverRegion();
            }
        }
        return DeviceODP2.unknownImage;
    }

    // Only known ids are read while the device is unresolved
    @Override
    public byte[] readBytes(int id, DataTransfer transfer) throws IOException {
        if (ParameterFactory.isKnownId(id)) {
            return super.readBytes(id, transfer);
        } else {
            return null;
        }
    }

    @Override
    public void writeBytes(int id, DataTransfer transfer, byte[] bytes) {
        try {
            if (ParameterFactory.isKnownId(id)) {
                super.writeBytes(id, transfer, bytes);
            } else {
                // This checked exception is caught below and rethrown unchecked, so callers see it
                // despite the signature; any Throwable from super.writeBytes takes the same path.
                throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public boolean supportsMarshaledPoll() {
        return false;
    }

    // Override to screen them out
    @Override
    protected void registerFocus(Parameter param) {
        if (param.isDeviceDependent()) {
            super.registerFocus(param);
        }
    }

    @Override
    public void setFocus(Parameter param) {
        // A null or device-independent parameter clears the focus instead of setting it.
        if (param == null || !param.isDeviceDependent()) {
            super.setFocus((Parameter) null);
        } else {
            super.setFocus(param);
        }
    }

    @Override
    protected int[] getPollIdList()       { return null; }
    @Override
    protected boolean hasFocusOnly()      { return true; }
    @Override
    protected Parameter getPriorityParam(){ return getDefaultParam(); }

    @Override
    protected void handleAsyncError(Parameter param, byte[] message) {
        if (!param.isDeviceDependent()) {
            // Only when bit 0x20 of byte 5 is clear; when it is set the error is ignored, and
            // device-dependent parameters go to the normal handler.
            if ((message[5] & 0x20) == 0) {
                try {
                    stopAndReport();
                    WindowManager.getInstance().propagateDevice(this);
                    // let people try again
                    new Device$Factory(address);
                } catch (Exception e) {
                    Toolbox.log(e);
                }
            }
        } else {
            super.handleAsyncError(param, message);
        }
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the same Throwable propagates unchanged while T is
        // inferred as unchecked at the call site.
        throw (T) thrown;
    }
}
