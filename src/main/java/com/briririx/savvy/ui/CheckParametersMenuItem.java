/*
 * Debug menu item that prints mismatches between device parameters and DVG files to standard
 * output in two passes. The first pass walks the parameter ids in ascending order and prints the
 * id and title of each parameter for which Toolbox finds no DVG file. The second walks the DVG map
 * from Toolbox and prints each key with no matching parameter, followed by its file URLs and a
 * blank line.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterMap;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Debug item that cross-checks the device's parameters against the available DVG files.
 */
public class CheckParametersMenuItem extends DMenuItem {

    private Device device;

    public CheckParametersMenuItem(Device d) {
        super("Check parameters against DVG's");
        device = d;
        this.setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void performAction() {
        System.out.println("starting parameter -> DVG test...");

        ParameterMap pTable = device.getParameterMap();

        // Copied into a list so the ids can be sorted; the cast below expects each id to be an
        // Integer.
        ArrayList al = new ArrayList(pTable.getParameterIds());
        Collections.sort(al);
        for (Iterator iterator = al.iterator(); iterator.hasNext();) {
            int id = (Integer) iterator.next();
            Parameter p = device.getParameter(id);

            // list ones that have no DVG file
            UrlDeviceContext[] dvgs = Toolbox.getDvgFiles(p);
            // A null array and an empty array are both reported as missing.
            if (dvgs == null || dvgs.length == 0)
                System.out.println(id + " " + p.info.title);
        }
        System.out.println("test complete");



        System.out.println("starting DVG -> parameter test...");

        // build mapping of dvg's
        Map map = Toolbox.getDvgMap(device);
        for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry e = (Map.Entry) iterator.next();
            Integer id = (Integer) e.getKey();
            Parameter p = device.getParameter(id.intValue());
            if (p == null) {
                System.out.println(id);
                // Map values are cast to URL[], so each entry's value must be an array of URLs.
                URL[] files = (URL[]) e.getValue();
                for (int i = 0; i < files.length; i++)
                    System.out.println("   " + files[i]);
                System.out.println();
            }
        }
        System.out.println("test complete");
    }

}
