/*
 * Menu item that first asks for confirmation with a warning naming the device serial. It then
 * moves the device in the Directory from its current address to a factory default: the default
 * serial address for a serial connection, otherwise the default IP address after the firmware
 * image for its device id is loaded.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 *  Reset the device address to the factory default.
 *  A serial address is reset to the default serial address.
 */
public class ResetIpAddressMenuItem extends DMenuItem
{
    private Device device;

    public ResetIpAddressMenuItem(Device device)
    {
        super("Reset IP Address to Factory Default");
        setIcon(Toolbox.getIcon("factory.gif"));
        this.device = device;
    }

    @Override
    void performAction()
        throws IOException
    {
        DeviceAddress oldAddress = device.getAddress();
        int deviceId = device.getFirmware2().getDeviceId();
        String[] confirmMsg = new String[] {
            Toolbox.getString("DIALOG_RESET_ADDR_CONF1") + Device.formatSerial(deviceId),
            Toolbox.getString("DIALOG_RESET_ADDR_CONF2")
        };
        int ret = JOptionPane.showConfirmDialog(null,confirmMsg,Toolbox.getString("DIALOG_RESET_ADDR_CONF_TITLE"),
                                                JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE,
                                                Toolbox.getIcon("wrenchWarn.jpg"));
        // OK_OPTION and YES_OPTION share the value 0 in JOptionPane, so OK passes; Cancel or
        // closing the dialog does nothing.
        if  (ret==JOptionPane.YES_OPTION){
            DeviceAddress newAddress = null;
            if (oldAddress.isSerial()){
                // reset to usb
                Toolbox.showMessage("Not yet implemented for USB");
                newAddress = device.getDefaultSerialAddress();
            } else {
                Firmware.loadFirmwareImage(deviceId);
                newAddress = device.getDefaultIpAddress();
            }
            // If loading the firmware image throws, this move is never reached and the device
            // stays at its old address.
            Directory.moveDevice(oldAddress, newAddress);
        }
    }
}
