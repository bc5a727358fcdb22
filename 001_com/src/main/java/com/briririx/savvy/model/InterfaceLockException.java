package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * Indicates that an operation on the interface requiring a lock was aborted
 * because the interface was locked elsewhere, or the interface was not
 * locked when required. Contains information about the prior (or present)
 * lock holder.
 */
public class InterfaceLockException extends Exception {
	private int code;
	private Device device = null;
	private DeviceAddress deviceAddress = null;
	private byte[] presentedSocket = null;
	private byte[] lockData = null;

	/**
	 * Construct from a lock response of the given device
	 */
	public InterfaceLockException(byte[] response, Device device) {
		// Byte 4 of the response holds the status code; the array must hold at least five bytes.
		this.code = response[4];
		this.device = device;
		if (device != null) deviceAddress = device.address;
		// Responses of 17 bytes or more carry the presented socket at bytes 5-10 and the holder's
		// lock data at bytes 11-16, each as 4 address bytes and a 2-byte port. Shorter responses
		// fall back to reading lock data from the device log; a failure there is logged and leaves
		// lockData null.
		if (response.length >= 17) {
			presentedSocket = new byte[6];
			System.arraycopy(response, 5, presentedSocket, 0, presentedSocket.length);
			lockData = new byte[6];
			System.arraycopy(response, 11, lockData, 0, presentedSocket.length);
		} else if (device != null) {
			DeviceLog dlog = device.getDeviceLog();
			if (dlog != null) {
				try {
					lockData = dlog.readLockData();
				} catch (Exception e) {
					Toolbox.logException(e);
				}
			}
		}
	}

	/**
	 * Construct from a lock response of the device at the given address
	 */
	public InterfaceLockException(byte[] response, DeviceAddress da) {
		this.code = response[4];
		this.deviceAddress = da;
		// With only an address there is no device log to read, so a short response leaves both
		// socket fields null.
		if (response.length >= 17) {
			presentedSocket = new byte[6];
			System.arraycopy(response, 5, presentedSocket, 0, presentedSocket.length);
			lockData = new byte[6];
			System.arraycopy(response, 11, lockData, 0, presentedSocket.length);
		}
	}

	@Override
	public String getMessage() {
		final String deviceName = getDeviceName();
		// code is a signed byte, so the constants are cast to byte to compare: (byte) 0x82 is
		// -126.
		if (code == (byte) 0x82) {
			return deviceName + ": unable to get interface lock" + getLockHolderText() + getPresentedText();
		} else if (code == (byte) 0x83) {
			return deviceName + ": does not hold interface lock" + getLockHolderText() + getPresentedText();
		} else {
			return deviceName + ": unknown code " + code + getLockHolderText() + getPresentedText();
		}
	}

	public String getDeviceName() {
		if (deviceAddress != null) {
			return deviceAddress.toString();
		} else {
			return "<null device>";
		}
	}

	public String getLockHolderText() {
		if (lockData == null) {
			return "\n(unable to read lock data from device)";
		} else {
			return "\n(held by socket " +
				(lockData[0] & 0xFF) + "." + (lockData[1] & 0xFF) + "." + (lockData[2] & 0xFF) + "." + (lockData[3] & 0xFF) + ":" +
				Device.toUnsignedShort(lockData[4], lockData[5]) + ")";
		}
	}

	public String getPresentedText() {
		if (presentedSocket == null) return "";
		else return "\n(presented socket was " +
			(presentedSocket[0] & 0xFF) + "." + (presentedSocket[1] & 0xFF) + "." + (presentedSocket[2] & 0xFF) + "." + (presentedSocket[3] & 0xFF) + ":" +
			Device.toUnsignedShort(presentedSocket[4], presentedSocket[5]) + ")";
	}

	/**
	 * Releases the interface lock on the device
	 */
	public void unlock() throws IOException {
		// Works from the stored address alone, so it works even when the exception was built
		// without a Device.
		DeviceLog.releaseLock(deviceAddress);
	}

}//InterfaceLockException
