/*
 * Builds a Swing form for editing a parameter's display scaler, number format and units, filled
 * from the parameter's current settings. Buttons fill the fields from the parameter kind's
 * standard values, from the source of the parameter's first connection, or from a Parameter on the
 * system clipboard; the two copy buttons exist only if that source was found when the panel was
 * built. applyRescale reads the fields and stores them through the device's user data, passing a
 * NaN scaler when all three match the standard values. The info button opens the manual page on
 * rescaling.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RescalePanel extends JPanel implements ActionListener
  {

  private Parameter parameter;
  /**
   * Both of these are looked up only once, when the panel is built; later changes to connections
   * or the clipboard are not seen.
   */
  private Parameter connectedParam = null;
  private Parameter clipboardParam = null;
  private JTextField scalerField;
  private JTextField formatField;
  private JTextField unitsField;
  private JButton standardButton;
  private JButton infoButton;
  private JButton copyConnButton = null;
  private JButton copyClipButton = null;

  public RescalePanel (Parameter param)
    {
    parameter = param;

    // source of the first connection, if any.
    final List conns = param.getConnections ();
    if ((conns != null) && !conns.isEmpty())
      connectedParam = ((Connection) conns.get(0)).getSource();

    // parameter held on the clipboard, if any.
    try
      {
      // getContents returns null for an empty clipboard, and the resulting exception, like any
      // other failure here, leaves clipboardParam null.
      final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
      final Transferable contents = cb.getContents(null);
      if (contents.isDataFlavorSupported (Parameter.parameterFlavor))
        clipboardParam = (Parameter) contents.getTransferData (Parameter.parameterFlavor);
      }
    catch (Exception e)
      {
      // ignore
      }

    final JLabel scalerLabel = new JLabel (Toolbox.getString ("LABEL_SCALER"));
    scalerField = new JTextField (Toolbox.decimalFormat.format (param.getScale()));
    final JLabel formatLabel = new JLabel (Toolbox.getString ("LABEL_FORMAT"));
    formatField = new JTextField (param.getFormat().toPattern ());
    final JLabel unitsLabel = new JLabel (Toolbox.getString ("LABEL_UNITS"));
    unitsField = new JTextField (param.getUnit());

    standardButton = new JButton (Toolbox.getString ("BUTTON_STANDARD"));
    standardButton.setActionCommand ("std");
    standardButton.addActionListener (this);

    infoButton = new JButton (Toolbox.getIcon ("info.png"));
    infoButton.setPressedIcon (Toolbox.getIcon ("infoPressed.png"));
    infoButton.setToolTipText (Toolbox.getString ("TOOLTIP_INFO_PAGE"));
    infoButton.setBorderPainted (false);
    infoButton.setContentAreaFilled (false);
    infoButton.setActionCommand ("info");
    infoButton.addActionListener (this);

    if (connectedParam != null)
      {
      copyConnButton = new JButton (Toolbox.getString ("BUTTON_COPY_CONN"));
      copyConnButton.setToolTipText (Toolbox.getString ("TTT_COPY_CONN_RESCALE"));
      copyConnButton.setActionCommand ("copyConn");
      copyConnButton.addActionListener (this);
      }

    if (clipboardParam != null)
      {
      copyClipButton = new JButton (Toolbox.getString ("BUTTON_COPY_CLIP"));
      copyClipButton.setActionCommand ("copyClip");
      copyClipButton.addActionListener (this);
      }

    // Uniform sizes:
    final Dimension desiredSize = scalerField.getPreferredSize();
    // Only the width is fixed, at 200; the height stays the text field's own preferred height, so
    // all three fields line up.
    desiredSize.width = 200;
    scalerField.setMinimumSize (desiredSize);
    scalerField.setPreferredSize (desiredSize);
    formatField.setMinimumSize (desiredSize);
    formatField.setPreferredSize (desiredSize);
    unitsField.setMinimumSize (desiredSize);
    unitsField.setPreferredSize (desiredSize);

    // Lay out
    setLayout (new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2,5, 2,5);

    // Column 0 holds the labels aligned right with the info button below them; column 1 holds the
    // fields and buttons aligned left.
    c.anchor = GridBagConstraints.EAST;
    c.gridx = 0;
    c.gridy = 0;
    add (scalerLabel, c);
    c.gridy = 1;
    add (formatLabel, c);
    c.gridy = 2;
    add (unitsLabel, c);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 3;
    add (infoButton, c);

    c.gridx = 1;
    c.gridy = 0;
    add (scalerField, c);
    c.gridy = 1;
    add (formatField, c);
    c.gridy = 2;
    add (unitsField, c);
    c.gridy = 3;
    add (standardButton, c);
    // Rows 4 and 5 are kept for the copy buttons; when a button is absent its row is left empty.
    c.gridy = 4;
    if (copyConnButton != null)
      add (copyConnButton, c);
    c.gridy = 5;
    if (copyClipButton != null)
      add (copyClipButton, c);
    }

  public void applyRescale()
    {
    double scaler;
    // Text that is not a number throws NumberFormatException to the caller, and nothing is stored.
    scaler = Double.parseDouble (scalerField.getText().trim());
    String formatStr;
    formatStr = formatField.getText().trim();
    if (formatStr.equals(""))
      formatStr = "#0";
    final DecimalFormat format = new DecimalFormat (formatStr);
    final String units = unitsField.getText().trim();

    // settings equal to the standard ones are passed with a NaN scaler
    if ((scaler == parameter.info.kind.getScale(parameter)) &&
        format.equals (parameter.info.kind.getFormat(parameter)) &&
        units.equals (parameter.info.kind.getUnit(parameter)))
      scaler = Double.NaN;
    parameter.device.getUserData().setFormatted (parameter, units, scaler, format);
    }

  @Override
  public void actionPerformed (ActionEvent evt)
    {
    final String command = evt.getActionCommand();
    if (command.equals ("std"))
    	{
		// The fields are only refilled here; nothing is stored until applyRescale is called.
		scalerField.setText (Toolbox.decimalFormat.format (parameter.info.kind.getScale(parameter)));
		formatField.setText (parameter.info.kind.getFormat(parameter).toPattern ());
		unitsField.setText (parameter.info.kind.getUnit(parameter));
    	}
    else if (command.equals ("copyConn"))
      {
      // This command is registered only when connectedParam was found, and copyClip only when
      // clipboardParam was, so neither reads a null here.
      scalerField.setText (Toolbox.decimalFormat.format (connectedParam.getScale()));
      formatField.setText (connectedParam.getFormat().toPattern ());
      unitsField.setText (connectedParam.getUnit());
      }
    else if (command.equals ("copyClip"))
      {
      scalerField.setText (Toolbox.decimalFormat.format (clipboardParam.getScale()));
      formatField.setText (clipboardParam.getFormat().toPattern ());
      unitsField.setText (clipboardParam.getUnit());
      }
    else if (command.equals ("info"))
      {
      try
        {
        ManualGenerator.openPage ("overview#rescale");
        }
      catch (Exception e)
        {
        Toolbox.showError (e);
        }
      }
    else
      {
      // Only the four commands registered in the constructor are expected here.
      throw new RuntimeException ("unexpected action command " + command);
      }
    }

  }
