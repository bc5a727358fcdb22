/*
 * Polls BlePort.discover on a new port while a ProgressMonitor shows progress. Result 7 ends in
 * disconnect and BleHelper.release, other results end in a message box, and exceptions go to
 * Toolbox.handleException with the stored component.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ProgressMonitor;

import java.awt.Component;

class DiscoveryTask implements Runnable
{
	final Component component;

	DiscoveryTask(Component component)
	{
		this.component = component;
	}

	@Override
	public void run()
	{
		BlePort newPort = new BlePort();
		ProgressMonitor pm = null;

		try
		{
			pm = new ProgressMonitor(1,
				Toolbox.getString("MSG_DISC_BLE"));

			final int countdown = 40;
			int discoveryResult = 0;

			// Up to 40 polls 100 ms apart, about four seconds. setProgress is checked before the
			// result, so a cancel wins even when that poll returned 7.
			for (int w = 0; w < countdown; w++)
			{
				discoveryResult = newPort.discover();

				if (pm.setProgress(w, countdown) == true)
				{
					pm.close();

					// probably Cancel button pressed
					discoveryResult += 10;
					break;
				}

				else if (discoveryResult == 7)
				{
					break;
				}

				else
				{
					Thread.sleep(100L);
				}
			}

			if (discoveryResult == 7)
			{
				newPort.disconnect();

				// Steps the bar through 36 to 39 of 40 before releasing the port.
				for (int w = 0; w < 4; w++)
				{
					pm.setProgress(countdown - 4 + w, countdown);
					Thread.sleep(100L);
				}

				BleHelper.release(newPort);
			}

			else
			{
				StringBuffer sb = new StringBuffer();
				sb.append(Toolbox.getString("ERR_DISC_BLE"));

				switch (discoveryResult)
				{
					case 0 :
						sb.append("no briririx device found");
						break;

					case 1 :
					case 3 :
						sb.append("invalid device ");
						sb.append(discoveryResult);
						break;

					// The cancel path adds 10, so results 0, 1 and 3 become 10, 11 and 13; a
					// cancel after 7 gives 17, which reaches the unexpected-code branch.
					case 10 :
					case 11 :
					case 13 :
						sb.append("cancelled by user");
						break;

					default :
						sb.append("unexpected code ");
						sb.append(discoveryResult);

				}

				sb.append(")");
				Toolbox.showMessage((Object) sb.toString());
			}
		}

		catch (Exception e)
		{
			Toolbox.handleException(e, component);
		}

		finally
		{
			if (pm != null)
			{
				pm.close();
			}
		}
	}
}
