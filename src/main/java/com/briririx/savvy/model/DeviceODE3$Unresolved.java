/*
 * Stands for a device whose readability probe failed: model is UNKNOWN, version UNRESOLVED, and it
 * is marked unreachable as soon as it is built. Raw reads and writes pass through only for
 * function block addresses, and only resolved parameters are polled or focused. Polling runs on
 * the fallback parameter as a priority poll. When an async reply for an unresolved parameter
 * arrives with bit 0x20 of byte 5 clear, the poller is stopped, the device is dropped from history
 * and a new Device$Factory is started for the same address.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.ui.WindowManager;

public class DeviceODE3$Unresolved extends DeviceODE3 {

	DeviceODE3$Unresolved(Device$Factory df) {
		super(df.getAddress(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);
		bindFirmware(Firmware.createForVersion(this, df.getRevisionCode(), Device$Model.UNKNOWN));
		resetDevice();
		fireReachableChanged(false, null);
	}
	
	@Override
	protected com.briririx.savvy.connections.Shape2 getDefaultBadge() {
		try {
			return new GraphicImage(0, 0, 1.0, Toolbox.getImage("type11/unknown.jpg"));
		} catch (Exception e) {
			return super.getDefaultBadge();
		}
	}

	@Override
	public byte[] readRaw(int streamId, TransferType options) {
	    // Other streams return null without touching the device.
	    if (FbeParameters.isFunctionBlockAddress(streamId))
	        return super.readRaw(streamId, options);
	    else
	        return null;
	}

	@Override
	public void writeRaw(int streamId, TransferType options, byte[] data) {
	    try {
	        // Writes to other streams fail with the localized UNRESOLVED_DEVICE text, rethrown
	        // unchecked so the method needs no throws clause.
	        if (FbeParameters.isFunctionBlockAddress(streamId))
	            super.writeRaw(streamId, options, data);
	        else
	            throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
            } catch (Throwable e) {
                throw rethrow(e);
            }
	}

	@Override
	public boolean supportsMarshaledPoll() {
		return false;
	}

    @Override
    public void registerPoll(Parameter param) {
        if (param.isResolved()) {
            super.registerPoll(param);
        }
    }
    
    @Override
    public void setFocus(Parameter param) { 
        // A null or unresolved parameter clears the focus instead.
        if (param != null && param.isResolved())
            super.setFocus(param);
        else
            super.setFocus((Parameter) null);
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
		return getFallbackParam();
	}

    @Override
    protected void handleAsyncResponse(Parameter param, byte[] data) {
        if (!param.isResolved()) {
            // Reading data[5] needs a reply of at least six bytes.
            if ((data[5] & 0x20) == 0) {
                try {
                    stopPollerAndCheck();
                    WindowManager.get().updateHistoryDelete(this);
                    // The new factory is not kept here; any exception on this path is logged and
                    // swallowed.
                    new Device$Factory(address);
                } catch (Exception ex) {
                    Toolbox.logException(ex);
                }
            }
        } else {
            super.handleAsyncResponse(param, data);
        }
    }	

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
