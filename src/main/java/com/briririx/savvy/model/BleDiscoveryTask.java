/*
 * Polls BlePort for a device for up to about four seconds behind a progress dialog. On success it
 * starts the port's receiver and registers the port with Directory; otherwise it shows a message
 * naming the outcome. Any exception, an interrupted sleep included, goes to an error dialog over
 * parentComponent, and the finally block closes the dialog on every path.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ProgressDialog;

import java.awt.Component;

class BleDiscoveryTask implements Runnable {
	final Component parentComponent;

	BleDiscoveryTask(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	public void run() {

		BlePort blePort = new BlePort();
		ProgressDialog progressDialog = null;
		try {
			progressDialog = new ProgressDialog(1,
				Toolbox.getString("MSG_DISC_BLE"));

			// Result code of the last discovery attempt
			int redid = 0;

			// Poll up to 40 times, 100 ms apart; 7 means a device was found
			for (int i = 0; i < 40; i++) {
				redid = blePort.discover();
				boolean cancelled = progressDialog.updateProgress(i,40);
				if (cancelled) {
					progressDialog.finish();
					// Cancelling adds 10 so the switch can tell it apart: codes 0, 1 and 3 become
					// 10, 11 and 13, while a cancel at the same moment as a find (7) becomes 17
					// and is reported as unexpected.
					redid = redid + 10;
					break;
				}
				if (redid == 7) break;
				Thread.sleep(100);
			}

			if (redid == 7) {
				blePort.startReceiver();
			} else {
				StringBuffer errbuf = new StringBuffer();
				errbuf.append(Toolbox.getString("ERR_DISC_BLE"));
				switch (redid) {
					case 0 : errbuf.append("no acmelink device found"); break;
					case 1 : errbuf.append("invalid device "); errbuf.append(redid); break;
					case 3 : errbuf.append("invalid device "); errbuf.append(redid); break;
					case 10 : // cancelled by user
					case 11 :
					case 13 : errbuf.append("cancelled by user"); break;
					default : errbuf.append("unexpected code "); errbuf.append(redid); break;
				}
				errbuf.append(")");
				Toolbox.showMessage(errbuf.toString());
				return;
			}

			// Give the receiver time to start
			for (int i = 0; i < 4; i++) {
				// Moves the bar from 36 to 39 of 40 over about 400 ms.
				progressDialog.updateProgress(i+36,40);
				Thread.sleep(100);
			}

			Directory.addPlaceholder(blePort);

		} catch (Exception e) {
			Toolbox.showErrorDialog(e,parentComponent);
		} finally {
			if (progressDialog != null)
				progressDialog.finish();
		}
	}
}
