/*
 * Stands in for a device at a known address whose parameter 789 could not be read when create ran.
 * It uses the shared 6.42 table and reports itself unreachable as soon as it is built. Reads and
 * writes reach the device only for function-block addresses. Polling skips unresolved parameters,
 * and parameter 789 is polled as the fixed priority. An async reply for an unresolved parameter
 * can make the device remove itself and start a new factory probe at the same address.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.WindowManager;

/** A PL/X whose software version could not be read. */
public class DevicePL$Unresolved extends DevicePL {
    DevicePL$Unresolved(Device$Factory f) {
        super(f.getAddress(),Device$Model.UNKNOWN,Device$SoftwareVersion.UNRESOLVED);
        initParameterTable(getBaseTemplate());
        bindFirmware
            (Firmware.createForVersion(this,f.getRevisionCode(),Device$Model.UNKNOWN));
        resetDevice();
        fireReachableChanged(false,null);
    }


    @Override
    protected Shape2 getDefaultBadge() {
        if (unknownGraphic == null)
            try {
                unknownGraphic =
                    new GraphicImage
                    (0.0,0.0,1.0,Toolbox.getImage("type03/PLX-Size1-savvy-unknown.jpg"));
            } catch (Exception x) { unknownGraphic = super.getDefaultBadge(); }
        return unknownGraphic;
    }

    @Override
    public byte[] readRaw(int paramId, TransferType tt) {
        // Other ids return null without reaching the device.
        if (FbeParameters.isFunctionBlockAddress(paramId))
            return super.readRaw(paramId,tt);
        else return null;
    }

    @Override
    public void writeRaw(int paramId, TransferType tt, byte[] buf) {
        try {
            // A non-function-block id fails with the UNRESOLVED_DEVICE message, rethrown unchecked
            // through sneakyThrow so the override declares nothing extra.
            if (FbeParameters.isFunctionBlockAddress(paramId))
                super.writeRaw(paramId,tt,buf);
            else throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
        } catch (Throwable x) { throw sneakyThrow(x); }
    }

    @Override
    public boolean supportsMarshaledPoll() { return false; }
    @Override
    public void registerPoll(Parameter p) {
        if (p.isResolved())
            super.registerPoll(p);
    }

    @Override
    public void setFocus(Parameter p) {
        if (p == null || !p.isResolved())
            super.setFocus((Parameter)null);
        else
            super.setFocus(p);
    }

    /**
     * The null poll list replaces the hidden id list, and getPriorityParam returns parameter 789
     * every time instead of cycling.
     */
    @Override
    protected int[] getPollIds() { return null; }
    @Override
    protected boolean hasPriorityPoll() { return true; }
    @Override
    protected Parameter getPriorityParam() {
        return getParameter(789);
    }

    // When bit 0x20 of byte 5 is clear, drop this device and probe the address again.
    @Override
    protected void handleAsyncResponse(Parameter p, byte[] frame) {
        if (!p.isResolved()) {
          // Index 5 is read, so the frame needs at least six bytes. A failure while stopping the
          // poller, deleting history or probing again is logged, not thrown.
          if ((frame[5] & 0x20) == 0) {
            try{
              stopPollerAndCheck();
              WindowManager.get().updateHistoryDelete(this);
              new Device$Factory(address);
            }
            catch (Exception x) { Toolbox.logException(x); } } }
        else
            super.handleAsyncResponse(p,frame);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(x).
        throw (T) thrown;
    }
}
