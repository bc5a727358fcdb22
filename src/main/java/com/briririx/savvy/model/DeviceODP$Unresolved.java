package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.WindowManager;

/**
 * DeviceODP whose model and software version could not be resolved.
 * Only function block addresses are accessed; once the priority poll
 * shows the device is available it is discovered again.
 */
public class DeviceODP$Unresolved extends DeviceODP {

	DeviceODP$Unresolved(final Device$Factory factory) {
		super(factory.getAddress(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);

		// The v310 table is borrowed only for its function block addresses, since every other
		// address is blocked below.
		initParameterTable(DeviceODP$V310.registry);
		Firmware fw = Firmware.createForVersion(this, factory.getRevisionCode(), Device$Model.UNKNOWN);
		bindFirmware(fw);
		resetDevice();
		// Listeners are told straight away that the device now stands unresolved.
		fireReachableChanged(false, null);
	}

	/**
	 * Caches the badge shared by all unknown ODP devices.
	 */
	@Override
	protected Shape2 getDefaultBadge() {
		if (DeviceODP.UNKNOWN_BADGE == null) {
			try {
				DeviceODP.UNKNOWN_BADGE = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type07/odp-unknown.jpg"));
			} catch (Exception e) {
				DeviceODP.UNKNOWN_BADGE = super.getDefaultBadge();
			}	
		}
		return DeviceODP.UNKNOWN_BADGE;
	}


	/* only function block addresses are read from the device */ 
	@Override
	public byte[] readRaw(int address, TransferType size) {
		// Any address outside the function block range reads as null, and the device is never
		// contacted.
		if (FbeParameters.isFunctionBlockAddress(address)) {
			return super.readRaw(address, size);
		} else {
			return null;
		}
	}

	@Override
	public void writeRaw(int address, TransferType size, byte[] data) {
		try {
			if (FbeParameters.isFunctionBlockAddress(address)) {
				super.writeRaw(address, size, data);
			} else {
				// Inside the try so the catch below passes it on unchanged, with no checked
				// exception declared.
				throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
			}
		} catch(Throwable t) {
            throw sneakyThrow( t );
		}
	}

	
	/* unresolved parameters not polled */
	@Override
	public void registerPoll(Parameter parameter) {
		if (parameter.isResolved()) {
			super.registerPoll(parameter);
		}
	}

	@Override
	public void setFocus(Parameter focus) {
		// A null or unresolved focus clears the focus instead of pointing it at a parameter that
		// cannot be read.
		if (focus != null && focus.isResolved()) {
			super.setFocus(focus);
		} else {
			super.setFocus((Parameter)null);
		}
	}


	/* not asynchronously polling anything */
	@Override
	protected int[] getPollIds() {
		// A null list means nothing is polled in the background; only the priority poll below
		// runs.
		return null;
	}

	@Override
	protected boolean hasPriorityPoll() {
		return true;
	}
	
	@Override
	protected Parameter getPriorityParam() {
		// The fallback parameter is polled so the handler below can see when the device becomes
		// available.
		return getFallbackParam();
	}
	
	
	/* asynchronous response handler for priority poll */
	@Override
	protected void handleAsyncResponse(Parameter parameter, byte[] response) {		
		if (!parameter.isResolved()) { 
			// Bit 0x20 of byte 5 clear is taken as the device being available: polling stops, the
			// history entry goes, and a new factory finds the device again. The response must be
			// at least 6 bytes long.
			if ((response[5] & 0x20) == 0) {
				try {
					stopPollerAndCheck();
					WindowManager.get().updateHistoryDelete(this);
					new Device$Factory(address);
				} catch (Exception e) {
					// A failure here is logged and ignored, so this device stays unresolved and
					// keeps polling.
					Toolbox.logException(e);
				} 				
			}
		} else {
			super.handleAsyncResponse(parameter, response);
		}			
	}

	
	/** Rethrows any throwable without declaring a checked exception. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T {
	    // Generics erasure makes this cast unchecked, so the original throwable reaches the caller
	    // as it is.
	    throw (T)t;
	}
	
}
