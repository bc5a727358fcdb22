/*
 * F7 device whose software version is UNRESOLVED: only function-block addresses and parameters are
 * read, written, polled or focused, and everything else is refused or ignored. The constructor
 * builds it from a Device$Factory's address and revision code, resets it and reports it as not
 * reachable. It returns no poll ids and always asks for a priority poll on the fallback parameter.
 * When a reply for a non-function-block parameter arrives with bit 0x20 of byte 5 clear, it
 * removes itself and creates a new Device$Factory for its address.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.WindowManager;

public class DeviceYaskawaF7$Unresolved extends DeviceYaskawaF7 {

    DeviceYaskawaF7$Unresolved(Device$Factory device) {
        super(device.getAddress(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);
        initParameterTable(ParameterFileLoader.loadParameterFileFlagged("com/briririx/savvy/data/type08.txt", softwareVersion, parameterFlags));
        bindFirmware(Firmware.createForVersion(this, device.getRevisionCode(), Device$Model.UNKNOWN));
        resetDevice();
        fireReachableChanged(false, null);
    }

    @Override
    protected Shape2 getDefaultBadge() {
        if (unknownImage == null)
            try {
                unknownImage = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type08/yF7-unknown.jpg"));
            } catch (Exception ex) {
                unknownImage = super.getDefaultBadge();
            }
        return unknownImage;
    }

    @Override
    public byte[] readRaw(int offset, TransferType type)
    {
        // Other addresses return null rather than throwing, so callers must check the result.
        if (FbeParameters.isFunctionBlockAddress(offset))
            return super.readRaw(offset, type);
        else
            return null;
    }

    @Override
    public void writeRaw(int offset, TransferType type, byte[] buffer) {
        try {
            if (FbeParameters.isFunctionBlockAddress(offset))
                super.writeRaw(offset, type, buffer);
            else
                throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
        } catch (Throwable e) {
            // Rethrows the checked exception unchanged, even though writeRaw does not declare
            // it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void registerPoll(Parameter param) {
        // only function block parameters are handled
        if (param.isFunctionBlock())
            super.registerPoll(param);
    }

    @Override
    public void setFocus(Parameter param) {
        // A null or non-function-block parameter clears the focus rather than keeping the previous
        // one.
        if (param == null || !param.isFunctionBlock())
            super.setFocus((Parameter) null);
        else
            super.setFocus(param);
    }

    @Override
    protected int[] getPollIds() {
        return null;
    }

    @Override
    protected boolean hasPriorityPoll() {
        return true;
    }

    @Override
    protected Parameter getPriorityParam() {
        return this.getFallbackParam();
    }

    @Override
    protected void handleAsyncResponse(Parameter p, byte[] buffer) {

        if (!p.isFunctionBlock()) {
            // buffer must hold at least six bytes; for example byte 5 = 0x24 has the bit set and
            // the reply is ignored, while 0x04 starts the rediscovery.
            if ((buffer[5] & 0x20) == 0)
                // flag clear: drop this device and rediscover it at its address
                try {
                    // Polling stops and the device leaves the history before the new factory is
                    // created at the same address; failures are only logged.
                    stopPollerAndCheck();
                    WindowManager.get().updateHistoryDelete(this);
                    DeviceAddress addr = super.address;
                    new Device$Factory(addr);
                } catch (Exception e) {
                    Toolbox.logException(e);
                }
        }
        else super.handleAsyncResponse(p, buffer);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed, and
        // the unchecked cast is erased, so the original throwable propagates.
        throw (T) thrown;
    }

}
