/*
 * Builds the Swing side panel that controls a TraceChart. It has a run toggle and a sweep-mode
 * selector at the top, a scrolling list of per-series panels in the middle, and show-time and
 * show-pointers toggles at the bottom. Each widget takes its starting value from the chart once,
 * in the constructor. All widgets report to the one actionPerformed, which changes the chart and
 * then calls update(). Callers must call rebuildList after the chart's series change and
 * syncRunCheckBox after its running state changes, because the widgets do not follow the chart by
 * themselves.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * An Option panel associated with a TraceChart.
 */
class ConnectionsOptionsPanel extends JPanel implements ActionListener {

   /**
    * Chart whose fields and setters the widgets read and write; every action ends with a call to
    * its update().
    */
   private TraceChart controller;
   private RenderContext owner;   // The render context that owns this panel
   private JCheckBox runCheckBox;
   private JComboBox sweepModeComboBox;
   private JCheckBox showTimeCheckBox;
   private JCheckBox showPointersCheckBox;

   /**
    * Holds one panel per traced variable.
    */
   private Box listBox = new Box(BoxLayout.Y_AXIS);


   /**
    * Widget states are copied from the controller only here, so later changes made elsewhere need
    * the sync and rebuild methods.
    */
   ConnectionsOptionsPanel(TraceChart controller, RenderContext owner) {
      super(new BorderLayout());
      this.controller = controller;
      this.owner = owner;
      setOpaque(true);

      // header
      runCheckBox = new JCheckBox(Toolbox.getString("LABEL_RUN"), controller.isRunning());
      runCheckBox.addActionListener(this);
      Box runBox = new Box(BoxLayout.X_AXIS);
      runBox.add(runCheckBox);
      runBox.add(Box.createHorizontalGlue());
      sweepModeComboBox = new JComboBox(TraceChart.SWEEP_MODES);
      sweepModeComboBox.setOpaque(false);
      // The visible row count matches the number of modes, so the whole list opens without a
      // scrollbar.
      sweepModeComboBox.setMaximumRowCount(TraceChart.SWEEP_MODES.length);
      sweepModeComboBox.setSelectedItem(controller.timing);
      sweepModeComboBox.addActionListener(this);
      Box sweepModeBox = new Box(BoxLayout.X_AXIS);
      sweepModeBox.add(Box.createHorizontalStrut(3));
      sweepModeBox.add(sweepModeComboBox);
      sweepModeBox.add(Box.createHorizontalGlue());

      // show time, show pointers check boxes
      showTimeCheckBox = new JCheckBox(Toolbox.getString("LABEL_SHOW_TIME"), controller.showTime);
      showTimeCheckBox.addActionListener(this);
      Box showTimeBox = new Box(BoxLayout.X_AXIS);
      showTimeBox.add(showTimeCheckBox);
      showTimeBox.add(Box.createHorizontalGlue());
      showPointersCheckBox = new JCheckBox(Toolbox.getString("LABEL_SHOW_POINTERS"), controller.showPointers);
      showPointersCheckBox.addActionListener(this);
      Box showPointersBox = new Box(BoxLayout.X_AXIS);
      showPointersBox.add(showPointersCheckBox);
      showPointersBox.add(Box.createHorizontalGlue());

      // variable list
      JScrollPane scrollPane = new JScrollPane(listBox, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setBackground(ViewUtils.WHITE);

      // assemble the components into the panel.
      Box topPanel = new Box(BoxLayout.Y_AXIS);
      topPanel.add(Box.createVerticalStrut(10));

      topPanel.add(runBox);
      topPanel.add(Box.createVerticalStrut(2));
      topPanel.add(sweepModeBox);

      topPanel.add(Box.createVerticalStrut(10));
      add(topPanel, BorderLayout.NORTH);
      add(scrollPane, BorderLayout.CENTER);

      Box showRawBox = new Box(BoxLayout.Y_AXIS);
      showRawBox.add(Box.createVerticalStrut(10));

      showRawBox.add(showTimeBox);
      showRawBox.add(Box.createVerticalStrut(2));
      showRawBox.add(showPointersBox);

      showRawBox.add(Box.createVerticalStrut(10));
      add(showRawBox, BorderLayout.SOUTH);
   }


   public Dimension getMinimumSize() {
      // Returns the shared TraceChart constant itself, so changing the returned Dimension would
      // change the size seen by every panel.
      return TraceChart.MIN_PANEL_SIZE;
   }

   public Dimension getPreferredSize() {
      return TraceChart.PREF_PANEL_SIZE;
   }

   /**
    * Update the run checkbox.
    */
   public void syncRunCheckBox() {
      runCheckBox.setSelected(controller.isRunning());
   }

   /**
    * Repopulate the list after variables have been added or removed.
    */
   public void rebuildList() {
      // empty the list
      listBox.removeAll();
      // insert one panel for each variable being traced
      for (int i = 0; i < controller.series.length; i++) {
         // Panel i is bound to index i of controller.series. With 3 series the box holds 3 panels,
         // each followed by a 5-pixel strut, then one glue.
         SeriesPanel panel = new SeriesPanel(controller, i);
         listBox.add(panel);
         listBox.add(Box.createVerticalStrut(5));
      }
      // The trailing glue keeps the panels packed at the top when the list is shorter than the
      // scroll viewport.
      listBox.add(Box.createVerticalGlue());
      // Without validate the removed and added children would not be laid out again.
      validate();
   }

   //******   WIDGET ACTION LISTENING ******//

   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (source == runCheckBox) {
         // Both branches act only when the checkbox and the chart disagree, so an existing
         // stopTime is never overwritten. Clearing it to 0 restarts the sweep, and storing the
         // current time stops it.
         if (runCheckBox.isSelected() && !controller.isRunning()) { // (re)start the sweep
            controller.stopTime = 0;
            controller.update();
         } else if (!runCheckBox.isSelected() && controller.isRunning()) { // stop the sweep
            controller.stopTime = System.currentTimeMillis();
            controller.update();
         }
      } else if (source == sweepModeComboBox) {
         // The cast relies on SWEEP_MODES holding only SweepMode values, because the combo box was
         // filled from that array.
         controller.setSweepMode((SweepMode) sweepModeComboBox.getSelectedItem());
         controller.update();
      } else if (source == showTimeCheckBox) {
         controller.setShowTime(showTimeCheckBox.isSelected());
         controller.update();
      } else if (source == showPointersCheckBox) {
         controller.setShowPointers(showPointersCheckBox.isSelected());
         controller.update();
      }
   }
}
