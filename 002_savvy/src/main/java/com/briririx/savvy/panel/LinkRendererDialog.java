package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.ContentStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.ShapeGroup;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceDirectory;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.LinkNames;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.Colors;
import com.briririx.savvy.ui.HtmlEditorKit;
import com.briririx.savvy.ui.ZoomableCanvas;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lombok.SneakyThrows;

/**
 * Dialog for creating or changing the renderer on a link out of a panel
 * tile.
 */
public class LinkRendererDialog extends JDialog
  implements ActionListener, FocusListener, ItemListener, ListSelectionListener
{

  private String fromPage;
  private int page;
  private int fromSlot;
  private int fromRow;
  private DialogOptions options;

  private JComboBox typeBox;
  private JList linkList;
  private JComboBox deviceBox;
  private JTextField pageField;
  private ZoomableCanvas preview;
  private JEditorPane description;
  private JButton cancelButton;
  private JButton okButton;

  private PanelTile tile = null;

  /**
   * Create a dialog for choosing/changing a renderer on a link out of
   * the specified slot.
   *
   * @param owner  frame in which this dialog is being launched.
   * @param fromPage  filter used to choose compatible devices.
   * @param page  page of panel on which link slot resides.
   * @param fromSlot  slot from which link comes.
   * @param fromRow  row of the link slot.
   * @param options link destination options
   */
  public LinkRendererDialog(AbstractFrame owner, String fromPage, int page,
    int fromSlot, int fromRow, DialogOptions options) {
    // The dialog is modal, so the constructor returns only after the user has dismissed it,
    // because setVisible(true) at the end blocks.
    super(owner);
    this.fromPage = fromPage;
    this.page = page;
    this.fromSlot = fromSlot;
    this.fromRow = fromRow;
    this.options = options;
    
    setModal(true);
    setResizable(false);
    setTitle(Toolbox.localize(options.titleKey));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setBackground(Colors.BG_DEFAULT_5);

	// Rendering type choice
    typeBox = new JComboBox(PanelLinkTile.getCategories(options));
	typeBox.addItemListener(this);

	// list of link renderers
    linkList = new JList();
	linkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	linkList.addListSelectionListener(this);
	JScrollPane scrollPane = new JScrollPane(linkList,
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	// Destination device
    JLabel destLabel = new JLabel(Toolbox.localize(options.deviceLabelKey));
    deviceBox = new JComboBox();
	deviceBox.addItemListener(this);

	// Page parameter (for CHOSEN_PAGE links)
    JLabel forPageLabel = null;
    if (options.choosesPage) {
      forPageLabel = new JLabel(Toolbox.localize("LABEL_DESTINATION"));
      pageField = new JTextField();
      pageField.addFocusListener(this);
    }
    
	preview = new ZoomableCanvas();
	preview.setBorder(BorderFactory.createEtchedBorder());
	preview.setPreferredSize(new Dimension(384, 480));
  
	description = new JEditorPane();
	description.setEditorKitForContentType("text/html", new HtmlEditorKit());
	description.setEditable(false);
	description.setPreferredSize(new Dimension(384, 120));    
	JScrollPane descScrollPane = new JScrollPane(description,
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    cancelButton = new JButton(Toolbox.localize("BUTTON_CANCEL"));
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);

    okButton = new JButton(Toolbox.localize("BUTTON_OK"));
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);

    // Pressing Enter triggers OK, but OK is disabled until a renderer entry is selected.
    getRootPane().setDefaultButton(okButton);

    // Lay out the dialog
    Container c = getContentPane();
    GridBagConstraints gc = new GridBagConstraints();
    c.setLayout(new GridBagLayout());

    gc.fill = gc.BOTH;
    gc.gridwidth = 1;
    gc.insets = new Insets(10,10,5,5);

    gc.gridy = 0; gc.gridx = 0; gc.gridheight = 2; gc.gridwidth = 2;
    c.add(preview, gc);

    gc.gridy = 2; gc.gridheight = 1;
	gc.insets = new Insets(5,10,5,5);
    c.add(descScrollPane, gc);

    gc.gridy = 0; gc.gridx = 2; gc.insets = new Insets(10,5,5,10);
	c.add(typeBox, gc);

    gc.gridy = 1; gc.gridx = 2; gc.gridheight = 2;
	gc.insets = new Insets(10,5,5,10);
    c.add(scrollPane, gc);
    
    gc.gridwidth = 1; gc.gridheight = 1; gc.gridy = 4; gc.gridx = 0;
	gc.insets = new Insets(5,10,5,5);
    c.add(destLabel, gc);

    gc.gridx = 1; gc.insets = new Insets(5,5,5,10);
    c.add(deviceBox, gc);

    if (options.choosesPage) {
      gc.gridx = 2; gc.insets = new Insets(5,10,5,5);
      c.add(forPageLabel, gc);
      gc.gridx = 3; gc.insets = new Insets(5,5,5,10);
      c.add(pageField, gc);
    }

    gc.gridy = 5; gc.fill = gc.NONE; gc.gridx = 2;
	gc.insets = new Insets(5,5,10,10);
    c.add(cancelButton, gc);
    gc.gridx = 3;
    c.add(okButton, gc);
    
    // These run only after every component exists. Adding devices fires itemStateChanged, and that
    // calls refreshLinks, which touches preview, description and okButton. refreshLinks needs a
    // selected device before it can fill the list.
    suggestPage();
  	populateDevices();
  	refreshLinks();

    pack();

    Colors.centerOn(this, owner); // center on parent frame
    // This blocks until dispose() is called from OK, Cancel or the window close.
    setVisible(true); // runs modal
  }

  /**
   * The previewed tile and the canvas both hold resources, so both are released before the window
   * goes. The null checks allow dispose to run even when no preview tile was ever built.
   */
  public void dispose() {
	if (tile != null) tile.release();
	if (preview != null) preview.release();
	super.dispose();
  }
  
  /**
   * Suggest the page after the current one.
   */
  private void suggestPage() {
    if (options.choosesPage) {
      // The next page is proposed, wrapping 255 back to 0. For example, page 7 suggests 8 and page
      // 255 suggests 0.
      int p = page + 1;
      if (p > 255) p = 0; // wrap around
      pageField.setText(Integer.toString(p));
    }
  }
  
  /**
   * Repopulate the list box when the category changes... and anything
   * else that calls for refreshing the list model.
   */

  private void refreshLinks() {
	// The preview, description and OK state are cleared because the list selection is about to be
	// replaced.
	TileCategory cat = (TileCategory)typeBox.getSelectedItem();
	preview.setRenderContext((RenderContext)null);
	description.setText("");
	Device dev = (Device)deviceBox.getSelectedItem();
	// With no device selected, the previous list model is kept.
	if (dev != null)
      linkList.setModel(PanelLinkTile.createRendererModel(dev, options, cat));
	okButton.setEnabled(false);
  }
  
  private void populateDevices() {
    deviceBox.removeAllItems();
    // When no link names exist, compatibility is tested with a null filter instead of fromPage.
    boolean unconnected = LinkNames.getNames().isEmpty();

    // Add compatible devices; select the one with the lowest usage
    double bestPages = 1.0;
    Device defaultDevice = null;
    // Only devices with usage strictly below 1.0 can become the default. If none qualifies, null
    // is passed to setSelectedItem.
    List devices = DeviceDirectory.getDevices();
    // The sort fixes the tie order. Because the test below is strict, the first device in sort
    // order wins on equal usage.
    Collections.sort(devices, DeviceDirectory.getSortComparator());
    Iterator iter = devices.iterator();
    while (iter.hasNext()) {
      Device dev = (Device)iter.next();
      if (dev.isCompatible(unconnected ? null : fromPage)) {
        deviceBox.addItem(dev);
        double pages = dev.getUserData().getUsage();
        if (pages < bestPages) {
          bestPages = pages;
          defaultDevice = dev;
        }
      }
    }

    deviceBox.setSelectedItem(defaultDevice);
  }

  /*************************************************************************
   *
   * Methods called by features of the dialog box UI.
   *
   *************************************************************************/

  public void itemStateChanged(ItemEvent ie) {
    refreshLinks();
  }

  /**
   * Respond to the "OK" and "Cancel" buttons.
   */

  public void actionPerformed(ActionEvent ae) {
    String ac = ae.getActionCommand();
    if (ac.equals("cancel")) {
      dispose();
    }
    else if (ac.equals("ok")) {
      try {
        // make the link
        RendererEntry re = (RendererEntry)linkList.getSelectedValue();
        Device dev = (Device)deviceBox.getSelectedItem();
        // OK is only reached with an entry selected, since valueChanged enables OK only when both
        // an entry and a device are selected.
        if (dev == null) throw new RuntimeException("Null device in LinkRendererDialog");
        // A locked device leaves the dialog open with nothing written.
        if (dev.isLocked()) {
          Toolbox.showMessage((Object)Toolbox.localize("ERROR_DEV_LOCKED"));
          return;
        }
        UserData ud = dev.getUserData();
        if (ud == null)
          throw new RuntimeException(dev + " has null user data (LinkRendererDialog)");

        // Fixed-page links point to their own page, chosen-page links point to the typed page, and
        // single links pass 0 as the destination.
        if (options == PanelLinkTile.TYPE_FIXED_PAGE)
        	ud.setLink(2,
                page, fromSlot, fromRow, page, re.getType());
        else if (options == PanelLinkTile.TYPE_CHOSEN_PAGE) {
        	String destPageStr = pageField.getText();
        	// A non-numeric value throws NumberFormatException, which the catch below reports.
        	int destPage = Integer.parseInt(destPageStr);
        	if (destPage == page) throw new Exception(Toolbox.localize("ERROR_PT_LINK_SAME_PAGE"));
        	// Accepted destinations are 0 to 255 and must differ from the current page.
        	if (destPage < 0 || destPage > 255)
        		throw new Exception(Toolbox.localize("ERROR_PT_LINK_RANGE"));
        	ud.setLink(2,
        			page, fromSlot, fromRow, destPage, re.getType());
        }
        else if (options == PanelLinkTile.TYPE_SINGLE)
        	ud.setLink(1, page, fromSlot, fromRow,
                0, re.getType());
        else throw new RuntimeException("Unknown type in LinkRendererDialog " + options);
        
        // update the device
        ud.fixLinks();
        // The links are fixed up before listeners are notified, so they see the final link table.
        ud.fireEvent(new DeviceEvent(ud, 33));
        dispose();
      }
      catch (Exception mfe) {
        // On failure the dialog stays open and the page field is reset to the suggested page.
        Toolbox.showException(mfe);
        suggestPage();
        return;
      }
    }
    else throw new RuntimeException("unhandled Action command in LinkRendererDialog: " + ac);
  }

  /**
   * Respond to selection in the link list by displaying a preview of
   * the selected tile and the selected entry's description.
   */
  public void valueChanged(ListSelectionEvent e) {
    // Intermediate selection events are ignored, so the preview is built once per final selection.
    if (e.getValueIsAdjusting()) return;
    if (e.getSource() == linkList) {
      linkList.ensureIndexIsVisible(linkList.getSelectedIndex());
      RendererEntry re = (RendererEntry)linkList.getSelectedValue();
      okButton.setEnabled(re != null && deviceBox.getSelectedItem() != null);
      if (re != null) {
        description.setContentType("text/html");
        description.setText(re.getDescription());

    	// The previous preview tile is released before it is replaced. Without this, each
    	// selection would leave a tile (and its timer, for a clock tile) alive.
    	if (tile != null) tile.release();
        // The preview needs a page number. With choosesPage it is parsed from the field, so a
        // non-numeric entry throws here.
        int devPage = this.options.choosesPage ? Integer.parseInt(pageField.getText()) : page;
        tile = re.createTile(devPage);
        if (tile != null) {
          ShapeGroup shapeGroup = tile.createDisplayList(null);
          RenderContext renderContext = new RenderContext(shapeGroup, ContentStyle.DEFAULT);
          // The tile keeps the context it is drawn in.
          tile.context = renderContext;
          preview.setRenderContext(renderContext);
          preview.refresh();
        }
	  }
    }
  }

  /**
   * On loss of focus, check that the target page parameter is okay; if
   * not, report the problem and suggest a page again. 
   */

  public void focusGained(FocusEvent fe) {}

  public void focusLost(FocusEvent fe) {
    // Validation is skipped when focus moves to OK, because actionPerformed checks the same rules
    // and would otherwise report the error twice.
    if (fe.getOppositeComponent() != okButton)
    {
      try {
        String destPageStr = pageField.getText();
        int destPage = Integer.parseInt(destPageStr);
        if (destPage == page) throw new Exception(Toolbox.localize("ERROR_PT_LINK_SAME_PAGE"));
        if (destPage < 0 || destPage > 255)
          throw new Exception(Toolbox.localize("ERROR_PT_LINK_RANGE"));
      }
      catch (Exception e) {
        Toolbox.showException(e);
        suggestPage();
      }
    }
  }

  /**
   * Create a fixed-page link for the given renderer on the best matching
   * device.
   *
   * @param flavor renderer code of the destination tile
   */
  @SneakyThrows
  public static void createLink(String deviceName, int page, int fromSlot,
	  int fromRow, int flavor)
  {
	// Find a suitable device for the renderer.
	int renderer = flavor;
	// deviceName is used as the compatibility filter.
	Device dev = findDevice(deviceName, renderer);
	if (dev == null)
	  throw new Exception(Toolbox.localize("ERR_NO_DEV_FOR_TILE"));
		
	UserData ud = dev.getUserData();
	if (ud == null)
	  throw new RuntimeException(dev + " has null user data (LinkRendererDialog)");
        
	// This always makes a fixed-page link whose destination is the source page.
	ud.setLink(2,
	  page, fromSlot, fromRow, page, renderer);

	// update the device
	ud.fixLinks();
	ud.fireEvent(new DeviceEvent(ud, 33));
  }
  
  /**
   * Find the least used device with FBE support that is compatible with
   * the given filter.
   * @param flavor indicates the sort of renderer we will be linking to.
   * @return a suitable device, or <code>null</code> if no such device is
   * available.
   */
  private static Device findDevice(String from, int flavor)
  {
    Device defaultDevice = null;
    // Only devices with usage below 1.0 are candidates. Ties go to the earliest in sort order.
    double bestPages = 1.0;
    List devices = DeviceDirectory.getDevices();
    Collections.sort(devices, DeviceDirectory.getSortComparator());
    Iterator iter = devices.iterator();
    while (iter.hasNext()) {
      Device dev = (Device)iter.next();
      // The hidden-renderer test does not depend on dev, so a hidden flavor matches no device and
      // null is returned. Devices must also support FBE.
      if (!PanelLinkTile.isHiddenRenderer(flavor) && dev.isFbeSupported() && dev.isCompatible(from)) {
        double pages = dev.getUserData().getUsage();
        if (pages < bestPages) {
          bestPages = pages;
          defaultDevice = dev;
        }
      }
    }
    return defaultDevice;
  }
}
