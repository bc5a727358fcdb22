package com.briririx.savvy.ui;

import com.briririx.savvy.model.EthernetDaemon;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PacketAgent;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceLockException;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.FirmwareDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.swing.JTextField;

/**
 * One device found by the discovery in the SetupNetworkDialog.
 */
class DeviceEntry
    implements PacketAgent
{
    /**
     * Current address the response came from, and serial number.
     */
    final int ip, serial;

    /**
     * Network configuration reported in the response
     */
    private final int address, netmask, router;

    /**
     * Device type, once a response to {@link #requestDeviceType()} arrived
     */
    DeviceType deviceType = null;

    /**
     * Firmware version, once a response to {@link #requestFirmware()} arrived
     */
    private int firmwareVersion = -1;

    public byte[] pendingData = null;

    /**
     * Text field holding the new address for this device.
     */
    JTextField addressField = null;

    /**
     * A {@code Comparator} to arrange these objects in ascending order
     * of serial number.
     */
    public static final Comparator SERIAL_ORDER
        = new SerialComparator();

    /*-----------------------------------------------------------*
     *  Constructors
     *-----------------------------------------------------------*/

    /**
     * @throws DeviceLockException for response types 0x82 and 0x83
     */
    DeviceEntry(final DeviceAddress da, final byte[] packet)
        throws Exception
    {
        // This is the address the reply came from. It can differ from the address reported inside
        // the packet.
        ip = Device.toIntAddress(da.getInetAddress());

        // Field offsets depend on the reply type in byte 4. In '#' replies the fields are
        // big-endian and the serial is in bytes 5 to 7.
        if (packet[4] == 35) // '#'
        {
        	address = (packet[ 8] & 0xFF) << 24
                | (packet[ 9] & 0xFF) << 16
                | (packet[10] & 0xFF) << 8
                | (packet[11] & 0xFF);
        	netmask = (packet[12] & 0xFF) << 24
                | (packet[13] & 0xFF) << 16
                | (packet[14] & 0xFF) << 8
                | (packet[15] & 0xFF);
        	router  = (packet[16] & 0xFF) << 24
                | (packet[17] & 0xFF) << 16
                | (packet[18] & 0xFF) << 8
                | (packet[19] & 0xFF);
    	    serial  = (packet[ 5] & 0xFF) << 16
                | (packet[ 6] & 0xFF) << 8
                | (packet[ 7] & 0xFF);
        }
        else if (packet[4] == 61) // '='
        {
        	address = (packet[69] & 0xFF) << 24
                | (packet[70] & 0xFF) << 16
                | (packet[71] & 0xFF) << 8
                | (packet[72] & 0xFF);
        	netmask = (packet[73] & 0xFF) << 24
                | (packet[74] & 0xFF) << 16
                | (packet[75] & 0xFF) << 8
                | (packet[76] & 0xFF);
        	router  = (packet[77] & 0xFF) << 24
                | (packet[78] & 0xFF) << 16
                | (packet[79] & 0xFF) << 8
                | (packet[80] & 0xFF);
    	    // In '=' replies the serial bytes are in reverse order: byte 27 is the most
    	    // significant and byte 25 the least.
    	    serial  = (packet[27] & 0xFF) << 16
                | (packet[26] & 0xFF) << 8
                | (packet[25] & 0xFF);
        }
        else if (packet[4] == 113) // 'q'
        {
        	// gzipped XML properties follow a two-byte length
	    	Properties fwProps = new Properties();
	    	// The length is big-endian. For example, bytes 0x01 and 0x2C give 300 gzipped bytes
	    	// starting at offset 7.
	    	int length = (packet[5] & 0xFF) << 8 | (packet[6] & 0xFF);
    	    fwProps.loadFromXML(
                new GZIPInputStream(
                    new ByteArrayInputStream(
			            packet, 7, length
                        )
                    )
                );
                address = Device.toIntAddress(
                    FirmwareDevice.lookupAddress(fwProps, "core.address")
                    );
                netmask = Device.toIntAddress(
                    FirmwareDevice.lookupAddress(fwProps, "core.netmask")
                    );
                router  = Device.toIntAddress(
                    FirmwareDevice.lookupAddress(fwProps, "core.router")
                    );
    	    serial = Device.parseMacToInt(fwProps.getProperty("system.serial"));
        }
        else if (packet[4] == -126) // 0x82
        {
        	// Lock replies stop construction, so the dialog's onResponse() logs them and adds no
        	// entry.
        	throw new DeviceLockException(packet, da);
        }
        else if (packet[4] == -125) // 0x83
        {
        	throw new DeviceLockException(packet, da);
        }
        else
        {
        	throw new Exception(
                "Unexpected response: " + Device.hexDump(packet)
                );
        }
    }
    
    /**
     * Returns a human-readable representation of this
     * entry as written to the log.
     */
    public String toString()
    {
	StringBuffer result = new StringBuffer();
	result.append(Device.formatSerial(serial));
	result.append("  ");
	result.append(Device.formatIpBigEndian((long) ip));
	if (deviceType != null)
	{
	    result.append(" is a ");
	    result.append(deviceType);
	}
	if (firmwareVersion > 0)
	{
	    result.append(" with firmware 0x");
	    result.append(Integer.toHexString(firmwareVersion));
	}
        return result.toString();
    }

    public String getIpString()
    {
        return Device.formatIpBigEndian((long)ip);
    }

    /*-----------------------------------------------------------*
     *  Public Instance Methods
     *-----------------------------------------------------------*/

    /**
     * Returns the address typed into the new address field,
     * or null if there is no field.
     */
    public InetAddress getNewAddress()
    {
        // The field is null until EntryListPanel builds this entry's row.
        if (addressField == null) return null;
        return Device.parseAddress(addressField.getText().trim());
    }
    
    /**
     * Returns the current address of the device.
     */
    public InetAddress getCurrentAddress()
        throws UnknownHostException
    {
        return Device.intToInet(ip);
    }

    /**
     * Asks the device for its device type.
     */
    public void requestDeviceType()
        throws IOException
    {
        // The device is addressed by its 24-bit serial, most significant byte first. Serial
        // 0x012345 is sent as 0x01, 0x23, 0x45.
        final byte[] request = {
                0, 0, 0,
                1,
                (byte)(serial >>> 16),
                (byte)(serial >>> 8),
                (byte)(serial),
                -0x7F,
                0x02,
                -0x7E,
        };
        EthernetDaemon.broadcastToAgent(request, this);
    }

    /**
     * Asks the device for its firmware version.
     */
    public void requestFirmware()
        throws IOException
    {
        final byte[] request = new byte[] {
                0, 0, 0,
                1,
                (byte)(serial >>> 16),
                (byte)(serial >>> 8),
                (byte)(serial),
                -0x7E,
                0x02
        };
        EthernetDaemon.broadcastToAgent(request, this);
    }

    /**
     * Implementation of {@code BleAgent}'s {@code onResponse()} method:
     * records the device type or firmware version from the answers
     * to the requests above.
     */
    @Override
    public void receive(DeviceAddress da, int n, byte[] packet)
    {
        try
        {
            if (
                (packet[3] == -0x7F)
                && (packet[4] == 0x03)
                && (packet[5] == -0x7D)
                )
            {
		        // The type byte is read as unsigned, so it ranges from 0 to 255.
		        deviceType = DeviceType.fromId(packet[6] & 0xFF);
            }
            else if (
                (packet[3] == -0x7E)
                && (packet[4] == 0x03)
                )
            {
		        // Two bytes, big-endian: 0x01 and 0x23 give 0x123. The value stays -1 when no
		        // answer came, and toString() leaves it out.
		        firmwareVersion = ((packet[5] & 0xFF) << 8) | (packet[6] & 0xFF);
            }
            // ignore all other messages
        }
        catch (Exception e)
        {
            Toolbox.logException(e);
        }
    }

}
