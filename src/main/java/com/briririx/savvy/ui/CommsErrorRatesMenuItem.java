/*
 * Lists every device in the directory with its failure rate, display name, transactions sent and
 * failures lost, one tab-separated line per device, and shows the report in an info window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * context menu item: show communication error rates of all devices
 */

public class CommsErrorRatesMenuItem extends DMenuItem {
	
	/**
	 * The percent pattern multiplies by 100 and keeps three decimals, so a failure rate of 0.01234
	 * prints as 1.234%.
	 */
	private static final DecimalFormat percentFormat = new DecimalFormat("#0.000%");
	
	
	public CommsErrorRatesMenuItem() {
		super(Toolbox.getString("MENU_COMMS_ERROR_RATES"));
	}

	@Override
	void performAction() {

		StringBuffer sb = new StringBuffer();
		for (Device dev : (ArrayList<Device>) Directory.getDeviceList()) {

			sb.append(percentFormat.format(dev.getFailureRate()));
		    sb.append("\t");
			sb.append(dev.getDisplayName());
			sb.append("\t");
			sb.append(" ("+dev.getTransactionTotal());
			sb.append(" sent, ");
			sb.append(dev.getFailureCount()+" lost)");
			sb.append("\n");
		}
		InfoWindow.show(Toolbox.getString("MENU_COMMS_ERROR_RATES"), sb.toString());
}

}
