package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.WindowManager;

/**
 * DeviceODV2 whose model and software version could not be resolved.
 * Only function block addresses are accessed; once the priority poll
 * shows the device is available it is discovered again.
 */
public class DeviceODV2$Unresolved extends DeviceODV2 {

	DeviceODV2$Unresolved(final Device$Factory factory) {
		super(factory.getAddress(), Device$Model.UNKNOWN, Device$SoftwareVersion.UNRESOLVED);

		// Unlike ODP, the table here is built from the model rather than taken from a versioned
		// registry.
		initParameterTable(getDefaultParameters());
		Firmware fw = Firmware.createForVersion(this, factory.getRevisionCode(), Device$Model.UNKNOWN);
		bindFirmware(fw);
		resetDevice();
		// Listeners are told straight away that the device is unresolved.
		fireReachableChanged(false, null);
	}

	/**
	 * @return Badge for this object.
	 */
	@Override
	protected Shape2 getDefaultBadge() {
		if (DeviceODV2.UNKNOWN_BADGE == null) {
			try {
				DeviceODV2.UNKNOWN_BADGE = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0E/odv2-unknown.jpg"));
			} catch (Exception e) {
				DeviceODV2.UNKNOWN_BADGE = super.getDefaultBadge();
			}
		}
		return DeviceODV2.UNKNOWN_BADGE;
	}

	/* only function block addresses are read from the device */ 
	@Override
	public byte[] readRaw(int address, TransferType size) {
		// Non function block addresses read as null without contacting the device.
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
				// Thrown inside the try so the catch below rethrows it unchanged as an undeclared
				// checked exception.
				throw new Exception(Toolbox.getString("UNRESOLVED_DEVICE"));
			}
		} catch(Throwable t) {
            throw sneakyThrow( t );
		}
	}

	/**
	 * No marshaled polling for unresolved devices.
	 */
	@Override
	public boolean supportsMarshaledPoll() {
		return false;
	}


	/* unresolved parameters not polled */
	 @Override
	 public void registerPoll(Parameter parameter) {
		 if (parameter.isResolved()) {
			 super.registerPoll(parameter);
		 }
	 }

	@Override
	public void setFocus(final Parameter focus) {
		// Null or unresolved focus clears the focus.
		if (focus != null && focus.isResolved()) {
			super.setFocus(focus);
		} else {
			super.setFocus((Parameter)null);
		}
	}


	/* not asynchronously polling anything */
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
	
	
	/* asynchronous response handler for priority poll */
	@Override
	protected void handleAsyncResponse(Parameter parameter, byte[] response) {		
		if (!parameter.isResolved()) { 
			if ((response[5] & 0x20) == 0) {
				try {
					stopPollerAndCheck();
					WindowManager.get().updateHistoryDelete(this);
					new Device$Factory(address);
				} catch (Exception e) {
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
	    throw (T)t;
	}
	
}
