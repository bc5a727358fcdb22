/*
 * Stands in for an ODE2 drive that failed the readability probe in create, so its model and
 * version are unresolved. Raw I/O is limited to function-block addresses, and polling falls back
 * to the priority parameter. When an asynchronous reply for an unresolved parameter has bit 0x20
 * of byte 5 clear, the device stops polling, removes itself from history, and starts a fresh
 * factory probe of the same address.
 */
package com.briririx.savvy.model;

import lombok.SneakyThrows;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.ui.WindowManager;

/**
 *	Stands in for a drive whose firmware revision could not be read yet.
 */
public class DeviceODE2$Unresolved extends DeviceODE2 {
	DeviceODE2$Unresolved(Device$Factory factory) {
		super(factory.getAddress(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);
		bindFirmware(Firmware.createForVersion(this, factory.getRevisionCode(), Device$Model.UNKNOWN));
		resetDevice();
		// The device reports itself unreachable as soon as it is built, with no cause attached.
		fireReachableChanged(false, null);
		}

	@Override
	protected com.briririx.savvy.connections.Shape2 getDefaultBadge() {
		try {
			return new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0D/ode2-unknown.jpg"));
			}
		catch (Exception ex) {
			return super.getDefaultBadge();
			}
		}

	@Override
	public byte[] readRaw(int address, TransferType vt) {
		if (FbeParameters.isFunctionBlockAddress(address))
			return super.readRaw(address, vt);

		// Reads outside function-block addresses return null instead of reaching the drive.
		return null;
		}

	@Override
	@SneakyThrows
	public void writeRaw(int address, TransferType vt, byte[] value) {
		if (FbeParameters.isFunctionBlockAddress(address))
			super.writeRaw(address, vt, value);
		else
			throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
		}

	@Override
	public void registerPoll(Parameter param) {
		if (param.isResolved())
			super.registerPoll(param);
		}

	@Override
	public void setFocus(Parameter param) {
		if (param == null || !param.isResolved())
			 super.setFocus((Parameter)null);
		else
			super.setFocus(param);
		}

	@Override
	protected int[] getPollIds() {
		// Null supplies no regular poll ids, so polling depends on the priority parameter returned
		// below.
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
	protected void handleAsyncResponse(Parameter param, byte vvp[]) {
		if (!param.isResolved())
			if ((vvp[5] & 0x20) == 0)
				try {
					stopPollerAndCheck();
					WindowManager.get().updateHistoryDelete(this);
					// probe the drive again through a new factory
					new Device$Factory(address);
					}
				catch (Exception ex) {
					Toolbox.logException(ex);
					}
			else
				;
		else
			super.handleAsyncResponse(param, vvp);
		}
	}
