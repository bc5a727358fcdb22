package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.SerialSession;

public class OpenRemoteEncoderMonitorMenuItem extends DMenuItem {
    
	public OpenRemoteEncoderMonitorMenuItem() {
		super("Open Remote Encoder Monitor");
        setIcon(Toolbox.getIcon("debug.gif"));
	}

    /**
     * open a new Remote Encoder Monitor window on the selected port
     */
    @Override
    void performAction() {
        // A null port means no encoder monitor port was chosen, so no window opens.
        SerialSession port = SerialSession.showSerialDialog();
        if (port != null)
            new RemoteEncoderMonitorFrame(port);
    }
	
}
