/*
 * Builds and runs a modal Swing dialog for border settings (border image source, zoom, origin,
 * label and split scales, grid size and title box) for one device or for a group of devices. An
 * editor is seeded from a device's UserData or from stored preferences. showDialog lays out the
 * controls and wires small listeners that keep the source radio buttons in step with the other
 * controls. On OK it parses the fields back into the editor's fields and stores them as the next
 * defaults. saveTo then pushes the confirmed values into each target UserData, so it must only
 * follow a showDialog that returned true.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Environment;
import com.briririx.savvy.TitleBoxOption;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BorderPreset;
import com.briririx.savvy.model.Device;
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
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;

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

/**
  * Class to manage user interface dialog
  * used to edit border parameters.
  *
  */

public class BorderEditor {

  /**
   * Used both here and by ResetBorderListener to fill fields, so both show values alike; the
   * pattern has no grouping, so 1500 prints as "1500".
   */
  public static final DecimalFormat integerFormat = new DecimalFormat("##0");
  /**
   * One decimal place for origin and grid, e.g. 3.14159 shows as "3.1" and 10 as "10.0".
   */
  public static final DecimalFormat decimalFormat = new DecimalFormat("##0.0");

  private static final Font monospaceFont = new Font("monospaced", Font.PLAIN, 11);

  // Border parameters
  private double gridSize;
  private float zoom;  // note: zoom held as percent until the dialog is confirmed, then as a fraction
  private Point2D origin;
  /**
   * Like zoom, held as a percent while editing; after OK it is a fraction clamped to the range 0.5
   * to 3.0, and splitScale follows the same rule.
   */
  private float labelScale;
  private float splitScale;
  /**
   * Only read when choosing the preselected title box; saveTo does not pass it on.
   */
  private boolean useTitleBox;
  /**
   * Id of the chosen title box option, read back from the selected combo item on OK.
   */
  private int titleBoxId;
  /**
   * Package-visible so FileBrowseListener can start its file chooser in the current border's
   * folder; null means no border.
   */
  URL borderUrl;

  // Construct editor with initial values
  public BorderEditor( UserData userData )
  {
    // Grid size comes from getHeight, and the three scaled values come from getWidth, getMargin
    // and getPadding times 100 so the fields show percents; e.g. a width of 1.25 opens as zoom
    // 125.
    gridSize = userData.getHeight();
    zoom = 100 * userData.getWidth();
    origin = userData.getOrigin();
    labelScale = 100 * userData.getMargin();
    splitScale = 100 * userData.getPadding();
    useTitleBox = userData.isPrintable();
    titleBoxId = userData.getCount();
    borderUrl = userData.getUrl();
  }

  // Construct default values
  public BorderEditor()
    throws
      MalformedURLException,
      URISyntaxException
  {
    // Each stored value falls back to a default when absent: grid 10.0, zoom 100 percent, origin
    // (0,0), both scales 100 percent and title box id 0.
    gridSize = Toolbox.prefs.getDouble( "last-border-grid", 10.0 );
    zoom = 100 * Toolbox.prefs.getFloat( "last-border-zoom", 1.0F );
    origin = new Point2D.Double(
                      Toolbox.prefs.getDouble( "last-border-origin-x", 0.0 ),
                      Toolbox.prefs.getDouble( "last-border-origin-y", 0.0 ));
    labelScale = 100 * Toolbox.prefs.getFloat( "last-border-label-scale", 1.0F );
    splitScale = 100 * Toolbox.prefs.getFloat( "last-border-split-scale", 1.0F );
    // Always true here, so the default title box is preselected only when the stored id matches
    // the most recent default id.
    useTitleBox = true;
    titleBoxId = Toolbox.prefs.getInt( "last-border-title-box", 0 );
    // A stored border name is resolved against the borders/ graphics location; with none stored
    // the dialog opens with no border selected.
    String borderName = Toolbox.prefs.get( "last-border-name", null );
    borderUrl = (
      (borderName == null)?
        null :
        Toolbox.resolveGraphicUrl(borderName, "borders/")
    );
  }

  /**
  * <code>showDialog</code> shows a dialog to
  * user for editing the border parameters;
  * returns true if the user confirmed it
  */
  public boolean showDialog( Component c, JComponent accessory )
    throws
      MalformedURLException,
      ParseException
  {

    // Make border presets controls
    Box noneBox = new Box( BoxLayout.X_AXIS );
    // Three radio buttons choose the border source: none, a built-in preset, or an arbitrary URL.
    JRadioButton noneRadioButton = new JRadioButton( Toolbox.getString( "DIALOG_BORDER_NONE" ));
    noneBox.add( noneRadioButton );
    noneBox.add( Box.createHorizontalGlue() );

    Box stdBox = new Box( BoxLayout.X_AXIS );
    JRadioButton stdRadioButton = new JRadioButton( Toolbox.getString( "DIALOG_BORDER_STD" ));
    JComboBox stdComboBox = new JComboBox( BorderPreset.presets );
    // Lets every preset show without scrolling.
    stdComboBox.setMaximumRowCount( BorderPreset.presets.length );
    stdBox.add( stdRadioButton );
    stdBox.add( Box.createHorizontalStrut( 10 ) );
    stdBox.add( stdComboBox );
    stdBox.add( Box.createHorizontalGlue() );

    Box urlBox = new Box( BoxLayout.X_AXIS );
    JRadioButton urlRadioButton = new JRadioButton( Toolbox.getString( "DIALOG_BORDER_URL" ) );
    // When Environment.isAvailable() is false the whole URL row is disabled, yet an existing
    // external borderUrl still selects and fills it further down.
    urlRadioButton.setEnabled( Environment.isAvailable() );
    JTextArea urlTextArea = new JTextArea(4, 40 );
    urlTextArea.setFont( monospaceFont );
    urlTextArea.setLineWrap( true );
    urlTextArea.setEnabled( Environment.isAvailable() );
    JButton fileButton = new JButton( Toolbox.getString( "DIALOG_BORDER_FILE_BUTTON" ) );
    fileButton.setEnabled( Environment.isAvailable() );
    urlBox.add( urlRadioButton );
    urlBox.add( Box.createHorizontalStrut( 10 ) );
    urlBox.add( urlTextArea );
    urlBox.add( Box.createHorizontalStrut( 10 ) );
    urlBox.add( fileButton );
    urlBox.add( Box.createHorizontalGlue() );

    // Group them together
    ButtonGroup borderTypeGroup = new ButtonGroup();
    // The group keeps at most one source selected, and the OK branch relies on that to pick how
    // borderUrl is rebuilt.
    borderTypeGroup.add( noneRadioButton );
    borderTypeGroup.add( stdRadioButton );
    borderTypeGroup.add( urlRadioButton );

    // Make parameter fields
    JPanel labelPanel = new JPanel();
    Dimension labelSize = new Dimension( 600, 180 );
    labelPanel.setMinimumSize( labelSize );
    labelPanel.setPreferredSize( labelSize );
    labelPanel.setMaximumSize( labelSize );
    // Null layout: each control is placed by absolute bounds in a fixed 600x180 panel, rows 30
    // pixels apart at y 0, 30, 60, 90, 120 and 150, with labels in x 0 to 200 and fields from x
    // 200.
    labelPanel.setLayout( null );

    JLabel zoomLabel = new JLabel( Toolbox.getString( "ZOOM" ) );
    zoomLabel.setBounds( 0, 0, 200, 22 );
    labelPanel.add( zoomLabel );
    // Zoom, label scale and split scale are shown as whole percents; origin and grid are shown
    // with one decimal.
    JTextField zoomField = new JTextField( integerFormat.format( zoom ) );
    zoomField.setBounds( 200, 0, 80, 22 );
    labelPanel.add( zoomField );

    JLabel originLabel = new JLabel( Toolbox.getString( "ORIGIN_LABEL" ) );
    originLabel.setBounds( 0, 30, 185, 22 );
    labelPanel.add( originLabel );
    JLabel xLabel = new JLabel( Toolbox.getString( "ORIGIN_X" ) );
    xLabel.setBounds( 185, 30, 15, 22 );
    labelPanel.add( xLabel );
    JTextField xField = new JTextField( decimalFormat.format( origin.getX() ));
    xField.setBounds( 200, 30, 80, 22 );
    labelPanel.add( xField );
    JLabel yLabel = new JLabel( Toolbox.getString( "ORIGIN_Y" ) );
    yLabel.setBounds( 305, 30, 15, 22 );
    labelPanel.add( yLabel );
    JTextField yField = new JTextField( decimalFormat.format( origin.getY() ));
    yField.setBounds( 320, 30, 80, 22 );
    labelPanel.add( yField );

    JLabel labelScaleLabel = new JLabel( Toolbox.getString( "LABEL_FB_SCALE" ) );
    labelScaleLabel.setBounds( 0, 60, 200, 22);
    labelPanel.add( labelScaleLabel );
    JTextField labelScaleField = new JTextField( integerFormat.format( labelScale ));
    labelScaleField.setBounds( 200, 60, 80, 22 );
    labelPanel.add( labelScaleField );

    JLabel splitScaleLabel = new JLabel( Toolbox.getString( "SPLIT_SCALE" ) );
    splitScaleLabel.setBounds( 0, 90, 200, 22);
    labelPanel.add( splitScaleLabel );
    JTextField splitScaleField = new JTextField( integerFormat.format( splitScale ));
    splitScaleField.setBounds( 200, 90, 80, 22 );
    labelPanel.add( splitScaleField );

    JLabel gridLabel = new JLabel( Toolbox.getString( "GRID" ) );
    gridLabel.setBounds( 0, 120, 200, 22);
    labelPanel.add( gridLabel );
    JTextField gridField = new JTextField( decimalFormat.format( gridSize ));
    gridField.setBounds( 200, 120, 80, 22 );
    labelPanel.add( gridField );

    // Set up title box choices
    int mostRecentDefaultId = Environment.getDefaultTitleBoxId();
    JComboBox titleBoxComboBox = new JComboBox();
    titleBoxComboBox.addItem( Environment.getNoneTitleBox());
    if ( Environment.hasTitleBox())
    {
      TitleBoxOption titleBoxOption = Environment.getDefaultTitleBox();
      titleBoxComboBox.addItem( titleBoxOption );
      // Selects the default title box when the stored id matches the most recent default id or
      // when useTitleBox is false.
      if (( titleBoxId == mostRecentDefaultId ) || ( ! useTitleBox))
      {
        titleBoxComboBox.setSelectedItem( titleBoxOption );
      }
    }
    // A stored id that is neither 0 nor the default is looked up and, if found, added as an extra
    // choice and selected; an unknown id keeps the earlier selection.
    if (( titleBoxId != 0 ) && ( titleBoxId != mostRecentDefaultId ))
    {
      TitleBoxOption titleBoxOption = Environment.findTitleBox( titleBoxId );
      if ( titleBoxOption != null )
      {
        titleBoxComboBox.addItem( titleBoxOption );
        titleBoxComboBox.setSelectedItem( titleBoxOption );
      }
    }

    // The title box row is only shown when there is something besides none to choose.
    if ( titleBoxComboBox.getItemCount() > 1 )
    {
      JLabel titleBoxLabel = new JLabel( Toolbox.getString( "TITLE_BOX" ));
      titleBoxLabel.setBounds( 0, 150, 200, 22 );
      labelPanel.add( titleBoxLabel );
      titleBoxComboBox.setBounds( 200, 150, 250, 22 );
      labelPanel.add( titleBoxComboBox );
    }

    // Check if clipboard device on offer
    Device clipboardDevice = null;
    JButton copyClipButton = null;
    // Any failure reading the system clipboard or its data is swallowed, leaving clipboardDevice
    // null so no copy button is offered.
    try
    {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Clipboard clipboard = toolkit.getSystemClipboard();
      Transferable contents = clipboard.getContents( null );
      if ( contents.isDataFlavorSupported( Device.deviceFlavor ))
      {
         clipboardDevice = (Device) contents.getTransferData( Device.deviceFlavor );
      }
    }
    catch ( Exception ex ) {}

    if ( clipboardDevice != null )
    {
      // The copy button appears only for a copyable device found on the clipboard.
      if ( clipboardDevice.isCopyable())
      {
        copyClipButton = new JButton( Toolbox.getString( "BUTTON_COPY_CLIP" ));
      }
    }

    // Make container to hold everything
    Box box = new Box( BoxLayout.Y_AXIS );
    // An accessory, such as the group selection panel, goes above the border controls.
    if ( accessory != null )
    {
      box.add( accessory );
      box.add( Box.createVerticalStrut( 10 ));
    }
    box.add( noneBox );
    box.add( Box.createVerticalStrut( 10 ));
    box.add( stdBox );
    box.add( Box.createVerticalStrut( 10 ));
    box.add( urlBox );
    box.add( Box.createVerticalStrut( 30 ));
    box.add( labelPanel );
    if ( copyClipButton != null )
    {
      Box clipBox = new Box( BoxLayout.X_AXIS );
      clipBox.add( Box.createHorizontalGlue() );
      clipBox.add( copyClipButton );
      box.add( Box.createVerticalStrut( 10 ));
      box.add( clipBox );
    }
    box.add( Box.createVerticalGlue() );


    // Select correct preset radio button
    if ( borderUrl == null )
    {
      // Preselects the source that matches the current borderUrl: a URL under Toolbox.bordersUrl
      // maps back to its preset by relative name, and any other URL goes into the text area.
      noneRadioButton.setSelected( true );
    }
    else if ( Toolbox.urlStartsWith( borderUrl, Toolbox.bordersUrl ))
    {
      stdRadioButton.setSelected( true );
      String presetName = Toolbox.relativeUrl( borderUrl, Toolbox.bordersUrl );
      stdComboBox.setSelectedItem( BorderPreset.byName( presetName ));
    }
    else
    {
      urlRadioButton.setSelected( true );
      urlTextArea.setText( borderUrl.toExternalForm() );
    }

    // Bind controls to event handlers
    urlTextArea.addFocusListener( new FocusSelectListener( urlRadioButton ));
    stdComboBox.addActionListener( new ActionSelectListener( stdRadioButton ));
    fileButton.addActionListener(
      new FileBrowseListener( this, urlRadioButton, c, urlTextArea ));

    // Handle copy device button, if present
    if ( copyClipButton != null )
    {
      // The copy button refills the fields and the source choice from the clipboard device; the
      // title box combo is left as it is.
      copyClipButton.addActionListener( new ResetBorderListener(
                clipboardDevice,
                zoomField,
                xField,
                yField,
                labelScaleField,
                splitScaleField,
                gridField,
                noneRadioButton,
                stdRadioButton,
                stdComboBox,
                urlRadioButton,
                urlTextArea ));
    }

    // Blocks until the dialog closes; closing it any way other than OK counts as cancel.
    int result =
      JOptionPane.showConfirmDialog(
        c,
        box,
        Toolbox.getString( "DIALOG_BORDER_TITLE" ),
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        Toolbox.getIcon( "wrenchQuery.jpg" ));

    // Retrieve user settings
    if ( result == JOptionPane.OK_OPTION )
    {
      // Each field is parsed with the default locale's number format, which reads the leading
      // number and ignores trailing text ("12abc" gives 12), e.g. "150" becomes a zoom of 1.5.
      // Text with no leading number throws ParseException, which leaves showDialog after the
      // earlier fields were already updated and before any preference is written.
      zoom = NumberFormat.getNumberInstance()
                         .parse( zoomField.getText().trim() )
                         .floatValue() / 100.0F;
      origin = new Point2D.Double(
                           NumberFormat.getNumberInstance()
                                       .parse( xField.getText().trim() )
                                       .doubleValue(),
                           NumberFormat.getNumberInstance()
                                       .parse( yField.getText().trim() )
                                       .doubleValue());
      labelScale = NumberFormat.getNumberInstance()
                                .parse(labelScaleField.getText().trim() )
                                .floatValue()/ 100.0F;
      // Clamped to 50 to 300 percent: "25" gives 0.25 and becomes 0.5, while "400" gives 4.0 and
      // becomes 3.0.
      if (labelScale< 0.5F ) {labelScale= 0.5F;}
      else if (labelScale> 3.0F ) {labelScale= 3.0F;}
      splitScale = NumberFormat.getNumberInstance()
                                .parse(splitScaleField.getText().trim() )
                                .floatValue()/ 100.0F;
      // Split scale gets the same 0.5 to 3.0 clamp.
      if (splitScale< 0.5F ) {splitScale= 0.5F;}
      else if (splitScale> 3.0F ) {splitScale= 3.0F;}
      gridSize = NumberFormat.getNumberInstance().parse( gridField.getText().trim()).doubleValue();

      // Reads the id from whichever option is selected, which is the none option when the title
      // box row was hidden.
      TitleBoxOption selectedTitleBox = (TitleBoxOption) titleBoxComboBox.getSelectedItem();
      titleBoxId = selectedTitleBox.id;

      if ( noneRadioButton.isSelected() )
      {
        // no border URL
        borderUrl = null;
      }
      else if ( stdRadioButton.isSelected() )
      {
        // standard border URL
        BorderPreset preset = (BorderPreset) stdComboBox.getSelectedItem();
        // A preset combo with no selection leaves no border.
        borderUrl = ( preset == null )? null : preset.getUrl();
      }
      else if ( urlRadioButton.isSelected() )
      {
        // URI.create throws IllegalArgumentException on bad syntax and toURL rejects relative
        // URIs, so free text that is not an absolute URL leaves this method with an exception.
        borderUrl = URI.create( urlTextArea.getText() ).toURL();
      }

      // Save current selections as defaults
      Toolbox.prefs.put( "last-border-name", (borderUrl == null)? "": borderUrl.toString());
      // These become the defaults of the no-argument constructor; zoom and scales are stored as
      // fractions, which the constructor multiplies back by 100.
      Toolbox.prefs.putFloat( "last-border-zoom", zoom );
      Toolbox.prefs.putDouble( "last-border-origin-x", origin.getX());
      Toolbox.prefs.putDouble( "last-border-origin-y", origin.getY());
      Toolbox.prefs.putDouble( "last-border-grid", gridSize );
      Toolbox.prefs.putFloat( "last-border-label-scale", labelScale );
      Toolbox.prefs.putFloat( "last-border-split-scale", splitScale );
      Toolbox.prefs.putInt( "last-border-title-box", titleBoxId );
      return true;

    }
    else
    {
      // Cancel leaves every field as it was.
      return false;
    }
  }

  /**
  * <code>saveTo</code> writes user's selections to parameter object
  */
  private void saveTo( UserData userData )
  {
      // Passes the confirmed values in the order exportImage takes them: border URL, zoom, origin,
      // grid, label scale, split scale and title box id.
      userData.exportImage(
        borderUrl,
        zoom,
        origin,
        gridSize,
        labelScale,
        splitScale,
        titleBoxId );
  }

  /**
  * <code>editDeviceBorder</code> shows a dialog to
  * user, saving results to parameter device
  */
  public static void editDeviceBorder(
                              Component c,
                              Device device )
  {

    // Load info from device
    try
    {
      // Any exception from reading the device, building the dialog or parsing the fields is shown
      // in an error dialog rather than thrown.
      UserData userData = device.getUserData();
      BorderEditor editor = new BorderEditor( userData );
      if ( editor.showDialog( c, (JComponent) null ))
      {
        editor.saveTo( userData );
      }
    }
    catch ( Exception ex )
    {
      Toolbox.showErrorDialog( ex );
    }

  }

  /**
  * <code>editGroupBorders</code> shows a dialog to
  * user, saving results to an array of devices
  */
  public static void editGroupBorders( Component c )
    throws
      IllegalAccessException,
      InstantiationException,
      NoSuchMethodException,
      InvocationTargetException,
      MalformedURLException,
      URISyntaxException,
      ParseException
  {
    // Starts from the stored defaults and shows a 400x250 device selection panel above the border
    // controls; on OK the same values are written into the UserData of every device that
    // getDevices returns.
    GroupOperation border = new GroupOperation( new DeviceSelection());
    BorderEditor editor = new BorderEditor();
    if ( editor.showDialog( c, border.createSelectionPanel( 400, 250 )))
    {
      ArrayList<Device> groupDevices = (ArrayList<Device>) border.getDevices();
      for ( Device device: groupDevices )
      {
        UserData userData = device.getUserData();
        editor.saveTo( userData );
      }
    }
  }
}
