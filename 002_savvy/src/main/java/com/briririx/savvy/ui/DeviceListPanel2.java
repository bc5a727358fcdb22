/*
 * Builds a vertically stacked, scrollable list with one fixed-size row for each discovered device
 * in the owning setup dialog. Each row shows the serial, model and current address, and holds a
 * fresh text field for a new address. A row is 25 pixels high with a 3-pixel gap below it, so
 * every entry takes 28 pixels. The Scrollable methods use that figure for the preferred viewport
 * height, the unit scroll step and an eight-row page.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

class DeviceListPanel2 extends JPanel implements Scrollable {

  final SetupNetworkDialog model;

  DeviceListPanel2(SetupNetworkDialog dlg) {
    model = dlg;
    rebuildRows();
  }

  private void rebuildRows() {
    // removeAll comes first so that a rebuild does not append a second copy of each row.
    this.removeAll();
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.setBackground(ViewUtils.PANEL_BG_DARK);
    for (com.briririx.savvy.ui.DiscoveredDevice dd : (ArrayList<com.briririx.savvy.ui.DiscoveredDevice>) model.devices) {
      JPanel row = createRow(dd);
      this.add(row);
      this.add(Box.createVerticalStrut(3));
    }
  }

  private JPanel createRow(com.briririx.savvy.ui.DiscoveredDevice dd) {
    JPanel p = new JPanel();
    LayoutManager nullLayout = null;
    p.setLayout(nullLayout);
    p.setPreferredSize(new Dimension(645,25));
    p.setMinimumSize(new Dimension(645,25));
    JLabel serialLbl = new JLabel(Device.formatMac(dd.serialNumber));
    p.add(serialLbl);
    JLabel modelLbl = new JLabel(dd.model.getLabel());
    p.add(modelLbl);
    JLabel addrLbl = new JLabel(Device.formatIp(dd.ipAddress));
    p.add(addrLbl);
    // Each rebuild replaces the device's addressField, so text typed into an earlier field is not
    // carried over.
    dd.addressField = new JTextField(15);
    p.add(dd.addressField);
    // Columns sit at absolute x positions 5, 160, 315 and 440; the last one ends at 640, inside
    // the 645-pixel row.
    serialLbl.setBounds(5,2, 150,22);
    modelLbl.setBounds(160,2, 150,22);
    addrLbl.setBounds(315,2, 120,22);
    dd.addressField.setBounds(440,2, 200,22);
    return p;
  }

  /**
   * Uses the same column bounds as the rows so the labels sit above their columns; the panel is
   * returned to the caller and is not added here.
   */
  final JPanel createHeader() {
    JPanel p = new JPanel();
    LayoutManager nullLayout = null;
    p.setLayout(nullLayout);
    p.setPreferredSize(new Dimension(645,25));
    p.setMinimumSize(new Dimension(645,25));
    JLabel serialLbl = new JLabel("Serial Number");
    p.add(serialLbl);
    JLabel typeLbl = new JLabel("Device Type");
    p.add(typeLbl);
    JLabel addrLbl = new JLabel("Current Address");
    p.add(addrLbl);
    JLabel newAddrLbl = new JLabel("New Address");
    p.add(newAddrLbl);
    serialLbl.setBounds(5,2, 150,22);
    typeLbl.setBounds(160,2, 150,22);
    addrLbl.setBounds(315,2, 120,22);
    newAddrLbl.setBounds(442,2, 200,22);
    return p;
  }

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    // Allows 28 pixels per row, capped at 224 (eight rows): 3 devices give 84, 12 give 224, and an
    // empty list gives 0.
    int hgt = model.devices.size() * 28;
    if (hgt > 224)
      hgt = 224;
    return new Dimension(675,hgt);
  }

  @Override
  public boolean getScrollableTracksViewportHeight() {
    // False lets the panel grow taller than the viewport, so it scrolls vertically.
    return false;
  }

  @Override
  public boolean getScrollableTracksViewportWidth() {
    // True stretches the panel to the viewport width, so there is no horizontal scrolling.
    return true;
  }

  @Override
  public int getScrollableBlockIncrement(Rectangle visibleRect,
      int orientation, int direction) {
    // A vertical page is 224 pixels, the same as the capped viewport height.
    if (orientation == SwingConstants.VERTICAL)
      return 224;
    else
      return 50;
  }

  @Override
  public int getScrollableUnitIncrement(Rectangle visibleRect,
      int orientation, int direction) {
    if (orientation == SwingConstants.VERTICAL)
      return 28;
    else
      return 10;
  }

}
