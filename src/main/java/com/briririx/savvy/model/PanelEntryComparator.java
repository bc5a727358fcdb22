/*
 * Orders DeviceRef entries by panel name with the default Collator, then Device.TYPE_ORDER, then
 * page index, then x and y for two tiles; on one page, an entry pair that includes a link compares
 * equal.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.model.UserData.PanelTileD;

import java.text.Collator;
import java.util.Comparator;

class PanelEntryComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    DeviceRef pe1 = (DeviceRef) o1;
    DeviceRef pe2 = (DeviceRef) o2;

    // Both refs need a device with firmware, or this line throws NullPointerException.
    String panel1 = pe1.getDevice().getFirmware2().getPanelName();
    String panel2 = pe2.getDevice().getFirmware2().getPanelName();

    int order = Collator.getInstance().compare(panel1, panel2);
    if (order == 0) {
      // Same panel, compare device
      order = Device.TYPE_ORDER.compare(pe1.getDevice(), pe2.getDevice());
      if (order == 0) {
        // Same device, compare page
        if (pe1.getIndex() > pe2.getIndex()) {
          order = 1;
        } else if (pe1.getIndex() < pe2.getIndex()) {
          order = -1;
        } else {
          if (pe1 instanceof PanelTileD && pe2 instanceof PanelTileD) {
            PanelTileD ptd1 = (PanelTileD) pe1;
            PanelTileD ptd2 = (PanelTileD) pe2;
            // Tiles at (2,5) and (2,1) tie on x, so y decides and the second sorts first.
            if (ptd1.getX() > ptd2.getX()) {
              order = 1;
            } else if (ptd1.getX() < ptd2.getX()) {
              order = -1;
            } else if (ptd1.getY() > ptd2.getY()) {
              order = 1;
            } else if (ptd1.getY() < ptd2.getY()) {
              order = -1;
            } else {
              // Same tile position
              order = 0;
            }
          } else {
            // At least one is a link entry
            order = 0;
          }
        }
      }
    }
    return order;
  }

}
