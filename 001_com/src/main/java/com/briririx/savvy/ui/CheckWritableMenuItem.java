package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceE;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterMap;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Writes each testable parameter's minimum, then maximum, then its original value, reporting
 * failures to standard error.
 */
public class CheckWritableMenuItem extends DMenuItem {

    private Device device;

    public CheckWritableMenuItem(Device device) {
        super("Check writable parameters");
        this.device = device;
        this.setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void performAction() {
        ParameterMap addrSet = device.getParameterTable();

        // convert the ids to a sorted list
        ArrayList<Integer> temp = new ArrayList<Integer>(addrSet.getParameterIds());
        // Sorted so addresses are tested and reported in ascending order.
        Collections.sort(temp);

        System.out.println("starting test...");
        for (Integer addrInt : temp) {
            int addr = addrInt.intValue();
            Parameter param = device.getParameter(addr);

            if (isTestable(param)) {
                // Captured before any write so it can be restored afterwards.
                double origValue = param.getValue();


                // Each write has its own try, so a failed minimum still tries the maximum and the
                // restore.
                try {
                    param.device.writeValue(addr, param.info.range, param.getMinimum());
                } catch (Exception e1) {
                    System.err.println("unable to write minimum value to " + param);
                    System.err.println(e1);
                }

                try {
                    param.device.writeValue(addr, param.info.range, param.getMaximum());
                } catch (Exception e1) {
                    System.err.println("unable to write maximum value to " + param);
                    System.err.println(e1);
                }


                // The restore runs even if both limit writes failed.
                try {
                    param.device.writeValue(addr, param.info.range, origValue);
                } catch (Exception e1) {
                    System.err.println("unable to write (restore) to" + param);
                    System.err.println(e1);
                }
            }
        }
        System.out.println("test complete");
    }

    /**
     * Hidden and read-only parameters are excluded, as are four fixed ids on DeviceE devices.
     */
    private boolean isTestable(Parameter param) {
        if (param.isHidden()) return false;
        if (!param.isWritable()) return false;
        if ( (param.device instanceof DeviceE)
          &&  ( (param.id == 40008) ||  (param.id == 40072) || (param.id ==40073) ||  (param.id == 40079) ))
            return false;
            return true;
    }

}
