/*
 * Copies the border settings of a device taken from the clipboard into the border dialog's form
 * when the copy button is pressed. The constructor only stores the device and references to the
 * dialog's widgets. The device's user data is read at click time, formatted the way the dialog
 * formats on opening, and its border is mapped onto the none, standard or custom radio button.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.SheetBorder;
import com.briririx.savvy.model.UserData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * {@link ActionListener} that pulls border options from a reference
 * device and fills in form fields.
 *
 */
class ClipboardFillListener implements ActionListener
{
  /**
   * The device that was on the clipboard when the dialog opened; its settings are read again on
   * each click.
   */
  final Device device;
  final JTextField zoomField;
  final JTextField originXField;
  final JTextField originYField;
  final JTextField labelScaleField;
  final JTextField splitScaleField;
  final JTextField gridField;
  final JRadioButton noneButton;
  final JRadioButton stdButton;
  final JComboBox stdCombo;
  final JRadioButton urlButton;
  final JTextArea urlArea;
  final BorderDialog owner;

  ClipboardFillListener(BorderDialog owner, 
                        Device dev,
                        JTextField zoomField,
                        JTextField originXField,
                        JTextField originYField,
                        JTextField labelScaleField,
                        JTextField splitScaleField,
                        JTextField gridField,
                        JRadioButton noneButton,
                        JRadioButton stdButton,
                        JComboBox stdCombo,
                        JRadioButton urlButton,
                        JTextArea urlArea)
  {
    this.owner = owner;
    this.device = dev;
    this.zoomField = zoomField;
    this.originXField = originXField;
    this.originYField = originYField;
    this.labelScaleField = labelScaleField;
    this.splitScaleField = splitScaleField;
    this.gridField = gridField;
    this.noneButton = noneButton;
    this.stdButton = stdButton;
    this.stdCombo = stdCombo;
    this.urlButton = urlButton;
    this.urlArea = urlArea;
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent arg0)
  {
    // Factors become percentages, so a label scale of 0.75 shows as 75; nothing here writes to the
    // device or to preferences.
    UserData ud = device.getUserData();
    zoomField.setText(BorderDialog.integerFormat.format(ud.getZoomLevel() * 100));
    Point2D o = ud.getOrigin();
    originXField.setText(BorderDialog.decimalFormat.format(o.getX()));
    originYField.setText(BorderDialog.decimalFormat.format(o.getY()));
    labelScaleField.setText(BorderDialog.integerFormat.format(ud.getLabelScale() * 100));
    splitScaleField.setText(BorderDialog.integerFormat.format(ud.getSplitScale() * 100));
    gridField.setText(BorderDialog.decimalFormat.format(ud.getGrid()));
    URL url = ud.getSourceUrl();
    // Uses the same three-way split as the dialog: no URL selects none, a URL under the borders
    // location selects the standard entry found by its relative path, and anything else goes into
    // the custom text area.
    if(url == null) noneButton.setSelected(true);
    else if(Toolbox.startsWithUrl(url, Toolbox.bordersUrl))
    {
      stdButton.setSelected(true);
      String relativeUrl =
      Toolbox.relativeUrl(url, Toolbox.bordersUrl);
      stdCombo.setSelectedItem(SheetBorder.findByFile(relativeUrl));
    }
    else
    {
      urlButton.setSelected(true);
      urlArea.setText(url.toExternalForm());
    }
  }
}
