package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceDirectory;

import javax.swing.JFrame;

public class DirUnlockMenuItem extends DMenuItem {
    private JFrame frame;

    public DirUnlockMenuItem(JFrame frame, boolean enabled) {
        super(Toolbox.getString("MENU_DIR_UNLOCK"));
        this.frame = frame;
        setEnabled(enabled);
    }

    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        // A cancelled prompt returns null and nothing is sent.
        String password = PasswordDialog.promptPassword(frame);
        // The password goes to every device in the directory, not only one.
        if (password != null)
            DeviceDirectory.broadcast(password);

    }

}
