/*
 * Fetches the device serial number log and turns each tab-separated line into a readable row of
 * serial number, time, IP address, an optional extra field and host name. The rows are shown in
 * one info window. Lines with fewer than three fields are shown as unparsed, with their field
 * count.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class SerialNumberLogMenuItem extends DMenuItem {

	/**
	 * Shared by all instances; it formats times in the default time zone.
	 */
	private static final DateFormat dateFormat
		= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SerialNumberLogMenuItem() {
		super("Show Serial Number Log");
        setIcon(Toolbox.getIcon("factory.gif"));
	}

	@Override
	void performAction() throws IOException {
		ArrayList<String> log = Device.fetchSerialLog();
		StringBuffer buffer = new StringBuffer();
		for (String line: log) {
			String[] pieces = line.split("\t");
			// Three fields are needed: the time in seconds, the serial number and the host; "x\ty"
			// gives "Unable to parse: x\ty [2]".
			if (pieces.length > 2) {
				// The log stores seconds, while DateFormat takes milliseconds, so 5 becomes 5000.
				long alpha = Long.parseLong(pieces[0]) * 1000L;
				int serialNumber = Integer.parseInt(pieces[1]);
				// A bad number or an unresolvable host throws and stops the whole report, not just
				// this line.
				InetAddress address = InetAddress.getByName(pieces[2]);
				buffer.append(Device.formatSerial(serialNumber));
				buffer.append("\t");
				buffer.append(dateFormat.format(alpha));
				buffer.append("\t");
				buffer.append(address.getHostAddress());
				buffer.append("\t");
				// The fourth field is optional and, when present, comes before the host name.
				if (pieces.length > 3) {
					buffer.append(pieces[3]);
					buffer.append("\t");
				}
				// getHostName may do a reverse lookup, and it returns the address text when no
				// name is found.
				buffer.append(address.getHostName());
				buffer.append("\n");
			} else {
				buffer.append("Unable to parse: ");
				buffer.append(line);
				buffer.append(" [");
				buffer.append(pieces.length);
				buffer.append("]\n");
			}
		}
		InfoWindow.show("Serial Number Log", buffer.toString());
	}

}
