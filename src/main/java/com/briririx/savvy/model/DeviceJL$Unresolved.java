/*
 * Models a drive whose software version could not be established; DeviceJL.create builds it when
 * hasSoftwareVersion returns false. Only function-block parameters are read, written, polled or
 * focused. An asynchronous reply for any other parameter with bit 0x20 of byte 5 clear tears the
 * device down and starts detection again.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.WindowManager;

public class DeviceJL$Unresolved extends DeviceJL {
    
    DeviceJL$Unresolved(Device$Factory df) {
        super(df.getAddress(),Device$Model.UNKNOWN,Device$SoftwareVersion.UNRESOLVED);
        initParameterTable(getDefaultParameters());
        bindFirmware(Firmware.createForVersion(this,
            df.getRevisionCode(),Device$Model.UNKNOWN));
        resetDevice();
        // Announces the drive as unreachable as soon as it is built.
        fireReachableChanged(false,null);
    }
    
    @Override
    protected Shape2 getDefaultBadge() {
        if (unknownGraphic == null) {
            try {
                unknownGraphic = new GraphicImage(0.0d,0.0d,1.0d,
                        Toolbox.getImage("type0F/JLX-Size2-savvy-unknown.jpg"));
            } catch (Exception e) {
                unknownGraphic = super.getDefaultBadge();
            } 
        }
        return unknownGraphic;
    }

    @Override
    public byte[] readRaw(int pid,TransferType type) {
        if (FbeParameters.isFunctionBlockAddress(pid)) {
            return super.readRaw(pid,type);
        } else {
            return null;
        }
    }
    
    @Override
    public void writeRaw(int pid,TransferType type,byte[] data) {
        // Both the refusal and any exception from the parent write pass through rethrow, so
        // callers receive the original exception object even though writeRaw declares none.
        try {
        if (FbeParameters.isFunctionBlockAddress(pid)) {
            super.writeRaw(pid,type,data);
        } else {
            throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
        }
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean supportsMarshaledPoll() {
        return false;
    }
    
    @Override
    public void registerPoll(Parameter param) {
        // Non-function-block parameters are silently not registered.
        if (param.isFunctionBlock())
            super.registerPoll(param);
    }
    
    @Override
    public void setFocus(Parameter param) {
        // A null or non-function-block parameter is replaced by null before it reaches the parent.
        if ((param != null)&&(param.isFunctionBlock()))
            super.setFocus(param);
        else
            super.setFocus((Parameter)null);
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
        // 789 is the same software version id that DeviceJL.getSoftwareVersionParameterId returns.
        return getParameter(789);
    }
    
    @Override
    protected void handleAsyncResponse(Parameter source,byte[] data) {
        if (!source.isFunctionBlock()) {
            // data needs at least six bytes. For example, byte 5 = 0x24 has bit 0x20 set and is
            // ignored, while 0x04 triggers re-detection.
            if ((data[5] & 0x20) == 0) {
                try {
                    // Polling stops and the history entry is removed before a new factory is
                    // created for the same address.
                    stopPollerAndCheck();
                    WindowManager.get().updateHistoryDelete(this);
                    // detect the device again
                    new Device$Factory(address);
                } catch (Exception e) {
                    Toolbox.logException(e);
                }
            }
        } else {
            super.handleAsyncResponse(source,data);
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the same Throwable is thrown. The RuntimeException
        // return type lets callers write throw rethrow(e); the method never returns.
        throw (T) thrown;
    }
}
