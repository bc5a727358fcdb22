/*
 * Edits a sheet border and its layout settings in a modal OK/Cancel dialog, either for one
 * device's user data or for a group of selected devices. A constructor first loads the working
 * fields, from a device's UserData or from the values kept in preferences after the last OK.
 * showBorderDialog builds the form from those fields, wires the listeners that keep the border
 * radio buttons in step with the widgets, and on OK parses the form back into the same fields and
 * stores them in preferences. saveTo then writes the fields into a UserData, and the two static
 * entry points call it only after OK.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.PaymentOptions;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.SheetBorder;
import com.briririx.savvy.model.UserData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class BorderDialog
{
  /**
   * Loads the working values from a device's current settings. Zoom and the two scales are factors
   * in UserData but are shown as percentages, so each is multiplied by 100 here; a zoom of 1.25
   * appears as 125.
   */
  public BorderDialog(UserData ud)
    {
      gridSpacing = ud.getGrid();
      zoom = ud.getZoomLevel() * 100;
      origin = ud.getOrigin();
      labelScale = ud.getLabelScale() * 100;
      splitScale = ud.getSplitScale() * 100;
      useTitleBox = ud.hasTitleBox();
      titleBoxId = ud.getTitleBox();
      borderUrl = ud.getSourceUrl();
    }

  /**
   * Seeds a group edit from the values saved at the last OK, falling back to a grid of 10, zoom
   * and scales of 100 percent and origin 0,0. A saved border name is resolved against borders/,
   * and a missing one leaves borderUrl null, which selects the no-border button.
   */
  public BorderDialog()
    throws MalformedURLException, URISyntaxException
    {
      gridSpacing = Toolbox.prefs.getDouble("last-border-grid", 10);
      zoom = Toolbox.prefs.getFloat("last-border-zoom", 1) * 100;
      origin =
        new Point2D.Double(Toolbox.prefs.getDouble("last-border-origin-x", 0),
                           Toolbox.prefs.getDouble("last-border-origin-y", 0));
      labelScale = Toolbox.prefs.getFloat("last-border-label-scale", 1) * 100;
      splitScale = Toolbox.prefs.getFloat("last-border-split-scale", 1) * 100;
      useTitleBox = true;
      titleBoxId = Toolbox.prefs.getInt("last-border-title-box", 0);
      String borderUrlPref = Toolbox.prefs.get("last-border-name", null);
      borderUrl = (borderUrlPref == null ?
                   null
                   : Toolbox.resolveUrl(borderUrlPref, "borders/"));
    }

  /* Bring up modal border dialog. */
  public boolean showBorderDialog(Component parent,
                                  JComponent extraInfo)
    throws MalformedURLException, ParseException
    {
      // Returns true only when the user presses OK and every entry parses; a ParseException or
      // MalformedURLException escapes before any preference is written, though fields parsed
      // before the failing one already hold their new values.
      Box vBox = new Box(BoxLayout.X_AXIS);
      // Radio button for "no border"
      JRadioButton noneButton =
        new JRadioButton(Toolbox.getString("DIALOG_BORDER_NONE"));
      vBox.add(noneButton);
      vBox.add(Box.createHorizontalGlue());
      // Standard border row.
      Box stdBox = new Box(BoxLayout.X_AXIS);
      JRadioButton stdButton =
        new JRadioButton(Toolbox.getString("DIALOG_BORDER_STD"));
      JComboBox stdBorders = new JComboBox(SheetBorder.BORDERS);
      stdBorders.setMaximumRowCount(SheetBorder.BORDERS.length);
      stdBox.add(stdButton);
      stdBox.add(Box.createHorizontalStrut(10));
      stdBox.add(stdBorders);
      stdBox.add(Box.createHorizontalGlue());
      // Custom border row.
      Box urlBox = new Box(BoxLayout.X_AXIS);
      JRadioButton urlButton =
          new JRadioButton(Toolbox.getString("DIALOG_BORDER_URL"));
      // The custom-URL button, text area and file button are enabled only with the demo
      // capability, so without it the user can pick only no border or a standard one.
      urlButton.setEnabled(Capabilities.hasDemoCapability());
      JTextArea urlText = new JTextArea(4, 40);
      urlText.setFont(monoFont);
      urlText.setLineWrap(true);
      urlText.setEnabled(Capabilities.hasDemoCapability());
      JButton fileChooserButton =
          new JButton(Toolbox.getString("DIALOG_BORDER_FILE_BUTTON"));
      fileChooserButton.setEnabled(Capabilities.hasDemoCapability());

      urlBox.add(urlButton);
      urlBox.add(Box.createHorizontalStrut(10));
      urlBox.add(urlText);
      urlBox.add(Box.createHorizontalStrut(10));
      urlBox.add(fileChooserButton);
      urlBox.add(Box.createHorizontalGlue());

      // Only one of the radio buttons can be active.
      ButtonGroup rbg = new ButtonGroup();
      rbg.add(noneButton);
      rbg.add(stdButton);
      rbg.add(urlButton);
      // Numeric elements for zoom/origin data.
      JPanel numericPanel = new JPanel();
      // The panel uses absolute positions: each row is 22 pixels high and rows start 30 pixels
      // apart, so five numeric rows plus the optional title-box row fill exactly 6 × 30 = 180
      // pixels.
      Dimension npSize = new Dimension(600, 180);
      numericPanel.setMinimumSize(npSize);
      numericPanel.setPreferredSize(npSize);
      numericPanel.setMaximumSize(npSize);
      numericPanel.setLayout(null);
      int yCoord = 0;                 // Running tally of y coordinate.

      final int descLeftX = 0;
      final int descWidth = 200;
      final int valLeftX = 200;
      final int valWidth = 80;

      JLabel zoomLabel = new JLabel(Toolbox.getString("ZOOM"));
      zoomLabel.setBounds(0, yCoord, descWidth, 22);
      numericPanel.add(zoomLabel);
      JTextField zoomField = new JTextField(integerFormat.format(zoom));
      zoomField.setBounds(valLeftX, yCoord, valWidth, 22);
      numericPanel.add(zoomField);
      yCoord += 30;

      JLabel originLabel = new JLabel(Toolbox.getString("ORIGIN_LABEL"));
      originLabel.setBounds(0, yCoord, 185, 22);
      numericPanel.add(originLabel);
      // Each axis label is 15 pixels wide, just left of its field: X at 200 - 15 = 185, Y at 185 +
      // 80 + 40 = 305, which is 15 pixels left of the Y field at 320.
      final int ex = valLeftX - 15;
      JLabel originXLabel = new JLabel(Toolbox.getString("ORIGIN_X"));
      originXLabel.setBounds(ex, yCoord, 15, 22);
      numericPanel.add(originXLabel);
      JTextField originXField =
        new JTextField(decimalFormat.format(origin.getX()));
      originXField.setBounds(valLeftX, yCoord, valWidth, 22);
      numericPanel.add(originXField);
      JLabel originYLabel = new JLabel(Toolbox.getString("ORIGIN_Y"));
      originYLabel.setBounds(ex + valWidth + 40, yCoord, 15, 22);
      numericPanel.add(originYLabel);
      JTextField originYField =
        new JTextField(decimalFormat.format(origin.getY()));
      originYField.setBounds(valLeftX + valWidth + 40, yCoord, valWidth, 22);
      numericPanel.add(originYField);
      yCoord += 30;

      JLabel labelScaleLabel = new JLabel(Toolbox.getString("LABEL_FB_SCALE"));
      labelScaleLabel.setBounds(descLeftX, yCoord, descWidth, 22);
      numericPanel.add(labelScaleLabel);
      JTextField labelScaleField =
        new JTextField(integerFormat.format(labelScale));
      labelScaleField.setBounds(valLeftX, yCoord, valWidth, 22);
      numericPanel.add(labelScaleField);
      yCoord += 30;

      JLabel splitScaleLabel = new JLabel(Toolbox.getString("SPLIT_SCALE"));
      splitScaleLabel.setBounds(descLeftX, yCoord, descWidth, 22);
      numericPanel.add(splitScaleLabel);
      JTextField splitScaleField =
        new JTextField(integerFormat.format(splitScale));
      splitScaleField.setBounds(valLeftX, yCoord, valWidth, 22);
      numericPanel.add(splitScaleField);
      yCoord += 30;

      JLabel gridLabel = new JLabel(Toolbox.getString("GRID"));
      gridLabel.setBounds(0, yCoord, descWidth, 22);
      numericPanel.add(gridLabel);
      JTextField gridField = new JTextField(decimalFormat.format(gridSpacing));
      gridField.setBounds(valLeftX, yCoord, valWidth, 22);
      numericPanel.add(gridField);
      yCoord += 30;

      // The default vendor always comes first. With personalization the current vendor is added
      // and preselected if the saved id is the personalization code or no title box was in use. A
      // saved id that is neither 0 nor that code adds and selects its vendor when one is found.
      int pcode = Capabilities.getPersonalizationCode();
      final JComboBox titleBox = new JComboBox();
      titleBox.addItem(Capabilities.getDefaultVendor());
      if(Capabilities.hasPersonalization())
        {
          PaymentOptions vendor = Capabilities.getCurrentVendor();
          titleBox.addItem(vendor);
          if(titleBoxId == pcode || ! useTitleBox)
            titleBox.setSelectedItem(vendor);
        }
      if(titleBoxId != 0 && titleBoxId != pcode)
        {
          PaymentOptions vendor = Capabilities.getVendor(titleBoxId);
          if(vendor != null)
            {
              titleBox.addItem(vendor);
              titleBox.setSelectedItem(vendor);
            }
        }    
      // The combo is shown only when it offers a choice; with just the default vendor it stays
      // hidden but is still read on OK, so titleBoxId becomes that vendor's id.
      if(titleBox.getItemCount() > 1)
        {
          JLabel titleBoxLabel =
            new JLabel(Toolbox.getString("TITLE_BOX"));
          titleBoxLabel.setBounds(0, yCoord, 200, 22);
          numericPanel.add(titleBoxLabel);
          titleBox.setBounds(200, yCoord, 250, 22);
          numericPanel.add(titleBox);
        }

      // Pick up transferrable data, if any.  Enable copying only if
      // the device has user data.
      Device clipData = null;
      JButton copyButton = null;
      // Any exception while reading the clipboard is swallowed and leaves clipData null, so no
      // copy button is offered.
      try
        {
          Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
          Transferable t = c.getContents(null);
          if(t.isDataFlavorSupported(Device.deviceFlavor))
            clipData = (Device) t.getTransferData(Device.deviceFlavor);
        }
      catch(Exception e) { }
      if(clipData != null && clipData.hasUserData())
        copyButton =
          new JButton(Toolbox.getString("BUTTON_COPY_CLIP"));
      
      // Build dialog interior up from components.
      Box vb2 = new Box(BoxLayout.Y_AXIS);
      if(extraInfo != null)
        {
          vb2.add(extraInfo);
          vb2.add(Box.createVerticalStrut(10));
        }

      vb2.add(vBox);
      vb2.add(Box.createVerticalStrut(10));
      vb2.add(stdBox);
      vb2.add(Box.createVerticalStrut(10));
      vb2.add(urlBox);
      vb2.add(Box.createVerticalStrut(30));
      vb2.add(numericPanel);
      if(copyButton != null)
        {
          Box copyPanel = new Box(BoxLayout.X_AXIS);
          copyPanel.add(Box.createHorizontalGlue());
          copyPanel.add(copyButton);
          vb2.add(Box.createVerticalStrut(10));
          vb2.add(copyPanel);
        }
      vb2.add(Box.createVerticalGlue());    

      // Set up values.
      if(borderUrl == null)
        noneButton.setSelected(true);
      else if(Toolbox.startsWithUrl(borderUrl, Toolbox.bordersUrl))
        {
          // A URL under the shared borders location counts as a standard border; the path after
          // that location is looked up with SheetBorder.findByFile to pick the drop-down entry.
          stdButton.setSelected(true);
          String relativeUrl =
            Toolbox.relativeUrl(borderUrl, Toolbox.bordersUrl);
          stdBorders.setSelectedItem(SheetBorder.findByFile(relativeUrl));
        }
      else
        {
          // Any other URL is shown in external form as custom text, which is parsed again with new
          // URL on OK.
          urlButton.setSelected(true);
          urlText.setText(borderUrl.toExternalForm());
        }

      // Connect up some additional behavior for URL text.
      urlText.addFocusListener(new RadioFocusListener(this, urlButton));

      // Choosing an entry in the drop-down, or focusing the URL text above, switches the border
      // mode to that widget's radio button.
      stdBorders.addActionListener(new RadioSelectListener(this, stdButton));

      // The listener reads this dialog's borderUrl to start in the current file's folder and
      // writes the chosen file as a file URL into the text area.
      fileChooserButton.addActionListener(new FileChooserListener(this, urlButton,
                                                                  parent, urlText));

      // The copy button refills every form field and the border choice from the clipboard device;
      // nothing is stored until OK.
      if(copyButton!= null)
        copyButton.addActionListener
          (new ClipboardFillListener(this, clipData,
                                     zoomField,
                                     originXField,
                                     originYField,
                                     labelScaleField,
                                     splitScaleField,
                                     gridField,
                                     noneButton,
                                     stdButton,
                                     stdBorders,
                                     urlButton,
                                     urlText));

      // Blocks until the dialog closes; Cancel or closing the window gives something other than
      // OK_OPTION and leaves fields and preferences untouched.
      int response =
        JOptionPane.showConfirmDialog(parent,
                                      vb2,
                                      Toolbox.getString("DIALOG_BORDER_TITLE"),
                                      JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.QUESTION_MESSAGE,
                                      Toolbox.getIcon("wrenchQuery.jpg"));
      if(response == JOptionPane.OK_OPTION)
        {
          // Percentages become factors through the default locale's number format, so "150"
          // becomes 1.5; NumberFormat.parse reads a leading number and ignores any text after it.
          zoom = NumberFormat.getNumberInstance().parse(zoomField.getText().trim()).floatValue() / 100;
          origin =
            new Point2D.Double(NumberFormat.getNumberInstance().parse(originXField.getText().trim()).doubleValue(),
                               NumberFormat.getNumberInstance().parse(originYField.getText().trim()).doubleValue());
          labelScale = NumberFormat.getNumberInstance().parse(labelScaleField.getText().trim()).floatValue() / 100;
          // Label and split scales are clamped to 0.5 through 3, so an entry of 40 (0.4) is kept
          // as 0.5 and 450 (4.5) as 3; zoom, origin and grid have no limits.
          if(labelScale < 0.5f) labelScale = 0.5f;
          else if(labelScale > 3) labelScale = 3;
          splitScale = NumberFormat.getNumberInstance().parse(splitScaleField.getText().trim()).floatValue() / 100;
          if(splitScale < 0.5f) splitScale = 0.5f;
          else if(splitScale > 3) splitScale = 3;
          gridSpacing = NumberFormat.getNumberInstance().parse(gridField.getText().trim()).doubleValue();
          titleBoxId = ((PaymentOptions) titleBox.getSelectedItem()).id;
          if(noneButton.isSelected())
            borderUrl = null;
          else if(stdButton.isSelected())
            {
              // A standard entry that cannot be found (null selection) is treated as no border.
              SheetBorder sb = (SheetBorder) stdBorders.getSelectedItem();
              borderUrl = (sb == null ? null : sb.getUrl());
            }
          else if(urlButton.isSelected())
            borderUrl = new URL(urlText.getText());
          // Preferences are written only on OK, so the next group edit starts from these values;
          // no border is stored as an empty string.
          Toolbox.prefs.put("last-border-name", borderUrl == null ? "" : borderUrl.toString());
          Toolbox.prefs.putFloat("last-border-zoom", zoom);
          Toolbox.prefs.putDouble("last-border-origin-x", origin.getX());
          Toolbox.prefs.putDouble("last-border-origin-y", origin.getY());
          Toolbox.prefs.putDouble("last-border-grid", gridSpacing);
          Toolbox.prefs.putFloat("last-border-label-scale", labelScale);
          Toolbox.prefs.putFloat("last-border-split-scale", splitScale);
          Toolbox.prefs.putInt("last-border-title-box", titleBoxId);
          return true;
        }
      return false;
    }
  
  // Dialog remembers last-selected geometry data in the preferences.
  private double gridSpacing;

  /**
   * Zoom and the two scales hold percentages from construction until OK and factors afterwards,
   * because parsing divides them by 100.
   */
  private float zoom;
  private Point2D origin;
  private float labelScale;
  private float splitScale;
  private boolean useTitleBox;
  private int titleBoxId;
  /**
   * Package-private so FileChooserListener can read it; null means no border.
   */
  URL borderUrl;

  /**
   * Writes the dialog's current values into the given user data; call it only after
   * showBorderDialog returned true.
   */
  private void saveTo(UserData ud)
    {
      ud.setBorder(borderUrl, zoom, origin, gridSpacing, labelScale, splitScale,
           titleBoxId);
    }


  /**
   * Edits one device's border; any exception, including a parse failure on OK, goes to
   * Toolbox.showError and leaves the device unchanged.
   */
  public static void editDeviceBorder(Component parent, Device d)
    {
      try
        {
          UserData ud = d.getUserData();
          BorderDialog bd = new BorderDialog(ud);
          if(bd.showBorderDialog(parent, null))
            bd.saveTo(ud);
        }
      catch(Exception e)
        { Toolbox.showError(e); }
    }


  /**
   * Builds the selection view first and shows it at the top of the dialog; after OK the same
   * values are written to every device the operation reports as selected. Unlike editDeviceBorder,
   * exceptions reach the caller.
   */
  public static void editGroupBorder(Component parent)
    throws IllegalAccessException, InstantiationException,
           NoSuchMethodException, InvocationTargetException,
           MalformedURLException, URISyntaxException, ParseException
    {
      final GroupOperation op =
        new GroupOperation(new DeviceSelection());
      BorderDialog bd = new BorderDialog();
      JComponent sizeWarning = op.createView(400, 250);
      if(bd.showBorderDialog(parent, sizeWarning))
        {
          ArrayList<Device> devices = op.getSelectedDevices();
          for(Iterator<Device> i = devices.iterator(); i.hasNext(); )
            {
              Device d = i.next();
              bd.saveTo(d.getUserData());
            }
        }
    }

  /**
   * Shared with ClipboardFillListener so refilled fields match freshly opened ones: whole numbers
   * here, one decimal place below, so 12.34 shows as 12.3.
   */
  public static final DecimalFormat integerFormat =
    new DecimalFormat("##0");
  public static final DecimalFormat decimalFormat =
    new DecimalFormat("##0.0");
  private static final Font monoFont = new Font("monospaced", Font.PLAIN, 11);

}
