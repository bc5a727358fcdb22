/*
 * Shows the discovery and filter preferences, seeded from the current Discoverer settings, and
 * writes them back through Discoverer.saveFilters when saveSettings is called. The two filter
 * checkboxes report to actionPerformed, which works out again which dependent controls may be
 * edited. setEnabled feeds the same calculation from outside. Settings are written only while the
 * panel is enabled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Discoverer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * 
 * Preferences panel options which control discoverer filtering logic.
 * 
 */
public class DiscoveryFilterPanel extends Box implements ActionListener {

  /**
   * This flag gates the dependent fields and radio buttons in updateEnabledState, and whether
   * saveSettings writes anything; the checkboxes themselves are not disabled by it.
   */
  private boolean enabled = true;

  /**
   * Field initializers run before the constructor body, so both checkboxes already exist when
   * listeners are added there.
   */
  private JCheckBox discoveryCheckBox = new JCheckBox(Toolbox.getString("PREFS_DISCOVERY"),
      Discoverer.isPolling());

  private JCheckBox filterCheckBox = new JCheckBox(Toolbox.getString("LABEL_DISCOVERY_FILTER_GROUP"),
      Discoverer.isGroupFilterEnabled());
  private JTextField filterField;

  private JCheckBox panelFilterCheckBox;
  private JTextField panelFilterField;

  /**
   * The ButtonGroup makes these two mutually exclusive. Only andButton's state is saved, so OR is
   * stored as false.
   */
  private JRadioButton andButton, orButton;

  public DiscoveryFilterPanel() {
    super(BoxLayout.Y_AXIS);

    filterCheckBox.addActionListener(this);
    filterField = new JTextField(Discoverer.getGroupFilter());

    panelFilterCheckBox = new JCheckBox(Toolbox.getString("LABEL_DISCOVERY_FILTER_PANEL"),
        Discoverer.isPanelFilterEnabled());
    panelFilterCheckBox.addActionListener(this);
    panelFilterField = new JTextField(Discoverer.getPanelFilter());

    // button group to force just one selected
    ButtonGroup buttonGroup = new ButtonGroup();
    // Exactly one of the two starts selected, taken from Discoverer.isFilterAnd.
    andButton = new JRadioButton(Toolbox.getString("LABEL_DISCOVERY_FILTER_AND"), Discoverer
        .isFilterAnd());
    buttonGroup.add(andButton);
    orButton = new JRadioButton(Toolbox.getString("LABEL_DISCOVERY_FILTER_OR"), !Discoverer.isFilterAnd());
    buttonGroup.add(orButton);

    // This must run after every control it touches has been created; an earlier call would hit
    // null fields.
    updateEnabledState();

    // ================= layout ====================

    Box discoveryBox = new Box(BoxLayout.X_AXIS);
    discoveryBox.add(discoveryCheckBox);
    discoveryBox.add(Box.createHorizontalGlue());

    Box groupFilterBox = new Box(BoxLayout.X_AXIS);
    groupFilterBox.add(filterCheckBox);
    groupFilterBox.add(Box.createHorizontalStrut(5));
    groupFilterBox.add(filterField);
    groupFilterBox.add(Box.createHorizontalGlue());

    Box filterGlueBox = new Box(BoxLayout.X_AXIS);
    filterGlueBox.add(andButton);
    filterGlueBox.add(Box.createHorizontalStrut(5));
    filterGlueBox.add(orButton);
    filterGlueBox.add(Box.createHorizontalGlue());

    Box panelFilterBox = new Box(BoxLayout.X_AXIS);
    panelFilterBox.add(panelFilterCheckBox);
    panelFilterBox.add(Box.createHorizontalStrut(5));
    panelFilterBox.add(panelFilterField);
    panelFilterBox.add(Box.createHorizontalGlue());

    // The three filter rows share a titled border with 5 pixels of inner padding.
    Box filterBox = new Box(BoxLayout.Y_AXIS);
    filterBox.add(groupFilterBox);
    filterBox.add(Box.createVerticalStrut(5));
    filterBox.add(filterGlueBox);
    filterBox.add(Box.createVerticalStrut(5));
    filterBox.add(panelFilterBox);
    filterBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createTitledBorder(Toolbox.getString("LABEL_DISCOVER_FILTER")), BorderFactory.createEmptyBorder(5,
        5, 5, 5)));

    add(discoveryBox);
    add(Box.createVerticalStrut(5));
    add(filterBox);
    add(Box.createVerticalGlue());
  }

  /**
   * Only the stored flag and the dependent controls change here; the superclass setter is not
   * called.
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    updateEnabledState();
  }

  public void actionPerformed(ActionEvent e) {
    updateEnabledState();
  }

  /**
   * Each text field follows its own checkbox. The AND/OR choice only counts when both filters are
   * on, so with group checked and panel unchecked both radio buttons are disabled.
   */
  private void updateEnabledState() {
    filterField.setEnabled(enabled && filterCheckBox.isSelected());
    panelFilterField.setEnabled(enabled && panelFilterCheckBox.isSelected());
    boolean andEnabled = enabled && filterCheckBox.isSelected() && panelFilterCheckBox.isSelected();
    andButton.setEnabled(andEnabled);
    orButton.setEnabled(andEnabled);
  }

  /**
   * While disabled, nothing is written and the stored filters stay as they were.
   */
  public void saveSettings() {
    if (enabled) {
      Discoverer.saveFilters(discoveryCheckBox.isSelected(), filterCheckBox.isSelected(),
          filterField.getText(), panelFilterCheckBox.isSelected(), panelFilterField.getText(),
          andButton.isSelected());
    }
  }
}
