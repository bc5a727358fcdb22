/*
 * Action behind the border dialog's copy button: it reads the UserData of the device taken from
 * the clipboard and rewrites the dialog's fields and border source to match, using the same
 * percent scaling, formats and preset lookup as showDialog. Nothing is committed here; the values
 * only take effect if the user then presses OK.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BorderPreset;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class ResetBorderListener implements ActionListener
{
  final Device device;
  final JTextField zoomField;
  final JTextField xField;
  final JTextField yField;
  final JTextField labelScaleField;
  final JTextField splitScaleField;
  final JTextField gridField;
  final JRadioButton noneRadioButton;
  final JRadioButton stdRadioButton;
  final JComboBox stdComboBox;
  final JRadioButton urlRadioButton;
  final JTextArea urlTextArea;

  ResetBorderListener(
                  Device device,
                  JTextField zoomField,
                  JTextField xField,
                  JTextField yField,
                  JTextField labelScaleField,
                  JTextField splitScaleField,
                  JTextField gridField,
                  JRadioButton noneRadioButton,
                  JRadioButton stdRadioButton,
                  JComboBox stdComboBox,
                  JRadioButton urlRadioButton,
                  JTextArea urlTextArea )
  {
   this.device = device;
   this.zoomField = zoomField;
   this.xField = xField;
   this.yField = yField;
   this.labelScaleField = labelScaleField;
   this.splitScaleField = splitScaleField;
   this.gridField = gridField;
   this.noneRadioButton = noneRadioButton;
   this.stdRadioButton = stdRadioButton;
   this.stdComboBox = stdComboBox;
   this.urlRadioButton = urlRadioButton;
   this.urlTextArea = urlTextArea;
  }

  @Override
  public void actionPerformed( ActionEvent evt )
    {
      UserData userData = device.getUserData();
      // Zoom and both scales are shown as percents, e.g. a margin of 0.75 shows as 75; grid comes
      // from getHeight with one decimal.
      zoomField.setText( BorderEditor.integerFormat.format( 100 * userData.getWidth()));
      Point2D origin = userData.getOrigin();
      xField.setText( BorderEditor.decimalFormat.format( origin.getX()));
      yField.setText( BorderEditor.decimalFormat.format( origin.getY()));
      labelScaleField.setText( BorderEditor.integerFormat.format( 100 * userData.getMargin()));
      splitScaleField.setText( BorderEditor.integerFormat.format( 100 * userData.getPadding()));
      gridField.setText( BorderEditor.decimalFormat.format( userData.getHeight()));

      // setSelected on a radio deselects the others in its button group. The URL text area is only
      // overwritten when the device has an external URL, so earlier text may remain under an
      // unselected radio.
      URL url = userData.getUrl();
      if ( url == null )
      {
        noneRadioButton.setSelected( true );
      }
      else if ( Toolbox.urlStartsWith( url, Toolbox.bordersUrl ))
      {
        stdRadioButton.setSelected( true );
        // The path of the URL relative to bordersUrl is the name BorderPreset.byName maps back to
        // a preset entry.
        String presetName = Toolbox.relativeUrl( url, Toolbox.bordersUrl );
        stdComboBox.setSelectedItem( BorderPreset.byName( presetName ));
      }
      else
      {
       urlRadioButton.setSelected( true );
       urlTextArea.setText( url.toExternalForm() );
      }
    }
  }
