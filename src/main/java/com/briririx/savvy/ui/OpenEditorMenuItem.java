package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.model.Device;

/**
 * Opens the device's own page in the front window, as a click on the device does.
 */
public class OpenEditorMenuItem extends DMenuItem {
    private final Device device;

    public OpenEditorMenuItem(Device device) {
        super(Toolbox.getString("MENU_OPEN_DEVICE"));
        this.device = device;
        setEnabled(device.canInteract() && device.getCommandName() != null);
    }

    @Override
    void performAction() {
        AbstractFrame frame = WindowManager.get().getFrontFrame();
        if (frame != null) {
            frame.openNamedFile(device.getCommandName(), new DeviceContext(device));
        }
    }
}
