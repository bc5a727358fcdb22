/*
 * Stands in for a drive whose parameter 109 could not be read when it was created. It starts out
 * unreachable, and it limits reads, writes, polling and focus to function-block parameters. A
 * priority poll of the fallback parameter keeps reaching the drive. When a response for a
 * non-function-block parameter has bit 0x20 of byte 5 clear, the device removes itself and passes
 * its address to a new factory.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.WindowManager;

public class DeviceODP2$Unresolved extends DeviceODP2 {

    DeviceODP2$Unresolved(Device$Factory factory) {
        super(factory.getAddress(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);
        initParameterTable(getFallbackParameterTable());
        bindFirmware(Firmware.createForVersion(this, factory.getRevisionCode(), Device$Model.UNKNOWN));
        resetDevice();
        // Reported after the reset, so the device starts marked unreachable.
        fireReachableChanged(false,null);
    }

    @Override
    protected Shape2 getDefaultBadge() {
        try {
            return new GraphicImage(0,0,1,Toolbox.getImage("type0C/unknown.jpg"));
        } catch (Exception ex) {
            return super.getDefaultBadge();
        }
    }

	@Override
	public byte[] readRaw(int param_id, TransferType scale) {
		if (FbeParameters.isFunctionBlockAddress(param_id)) {
			return super.readRaw(param_id,scale);
		}
		// Non-function-block reads return null and never reach the drive.
		return null;
	}

	@Override
	public void writeRaw(int param_id,TransferType transfer_type, byte data[]) {
		try {
			if (FbeParameters.isFunctionBlockAddress(param_id)) {
				super.writeRaw(param_id,transfer_type,data);
			} else {
				throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
			}
		} catch (Throwable t) {
			// This exception and any exception from the base write both leave unchanged, the
			// checked one without being declared.
			throw rethrowUnchecked(t);
		}
	}

	/**
	 * @return a boolean
	 */
	@Override
	public boolean supportsMarshaledPoll() {
		return false;
	}

	/**
	 * Registers only function block parameters for polling.
	 * @param param a parameter
	 */
	@Override
	public void registerPoll(Parameter param) {
		if (param.isFunctionBlock()) {
			super.registerPoll(param);
		}
	}


	@Override
	public void setFocus(Parameter param) {
		// A null parameter or one outside the function blocks clears the focus instead of setting
		// it.
		if (param == null || !param.isFunctionBlock()) {
			super.setFocus((Parameter)null);
		} else {
			super.setFocus(param);
		}
	}

	/**
	 * @return null
	 */
	@Override
	protected int[] getPollIds() {
		return null;
	}

	/**
	 * @return a boolean.
	 */
	@Override
	protected boolean hasPriorityPoll() {
		return true;
	}

	/**
	 * @return the fallback param
	 */
	@Override
	protected Parameter getPriorityParam() {
		return getFallbackParam();
	}


	/**
	 * @param param a parameter
	 * @param response an array of bytes
	 */
	@Override
	protected void handleAsyncResponse(Parameter param, byte response[]) {
		if (param.isFunctionBlock()) {
			super.handleAsyncResponse(param,response);
		} else {
			// Byte 5 is read outside the try, so a response shorter than six bytes throws here.
			if ((response[5] & 0x20) == 0) {
				try {
					// remove this device and probe its address again
					this.stopPollerAndCheck();
					WindowManager wm = WindowManager.get();
					wm.updateHistoryDelete(this);
					new Device$Factory(this.address);
				} catch (Exception ex) {
					Toolbox.logException(ex);
				}
			}
		}
	}

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the return type
        // exists only so that callers can write throw.
        throw (T) thrown;
    }

}
