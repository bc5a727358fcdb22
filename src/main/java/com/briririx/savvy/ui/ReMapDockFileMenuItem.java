/*
 * Re-maps device addresses inside a user frame document. It loads the document, takes the object
 * elements under the symbol whose id is dwg, and groups by address those whose model names one. A
 * dialog lists each distinct old address beside an editable field, and the save-file chooser
 * repeats until validateAddressFields accepts the fields or the user cancels. Accepted addresses
 * are written into each grouped object's model, the title is set from the save file's name, and
 * the document is serialized with indentation and a system DOCTYPE before a success message.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.GridLayout;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReMapDockFileMenuItem extends DMenuItem {
  private AbstractFrame source;
  public ReMapDockFileMenuItem(AbstractFrame source) {
    super(Toolbox.localize("MENU_RE_MAP_DOCK_FILE"));
    this.source = source;
  }
  @Override
  void performAction() throws TransformerException {
    Document doc = loadUserFrame(source);
    if (doc == null) {
      return;
    }
    // find symbol set
    NodeList symbols = doc.getElementsByTagName("symbol");
    // A document without symbol elements yields an empty list, so the search below finds nothing
    // and the ss check returns.
    if (symbols == null) {
      return;
    }
    Element ss = null;
    // Only the first symbol with id dwg is used; later ones with that id are ignored.
    for (int i = 0; i < symbols.getLength(); ++i) {
      Element symbol = (Element)symbols.item(i);
      if (symbol.getAttribute("id").equals("dwg")) {
        ss = symbol;
        break;
      }
    }
    if (ss == null) {
      return;
    }
    HashMap byAddress = new HashMap();
    // getElementsByTagName searches all descendants, so objects nested at any depth under the
    // symbol are collected.
    NodeList objects = ss.getElementsByTagName("object");
    for (int i = 0; i < objects.getLength(); ++i) {
      Element object = (Element)objects.item(i);
      String model = object.getAttribute("model");
      // Objects whose model does not start with the token A give a null address and are skipped,
      // so only models like "A <addr> P 17" join a group.
      InetAddress address = parseAddress(object.getAttribute("model"));
      if (address != null) {
        groupByAddress(byAddress, address, object);
      }
    }
    
    int addressCount = byAddress.keySet().size();
    
    // show dialog
    DeviceListPanel listPanel = new DeviceListPanel();
    // Each distinct address becomes one grid row, and the four arrays are sized by addressCount so
    // that index i in every array refers to the same address. With no addresses the grid has zero
    // rows, which GridLayout accepts, and the list is empty.
    listPanel.setLayout(new GridLayout(addressCount, 2));
    InetAddress[] oldAddresses = new InetAddress[addressCount];
    InetAddress[] newAddresses = new InetAddress[addressCount];
    JLabel[] oldAddressLabels = new JLabel[addressCount];
    JTextField[] newAddressFields = new JTextField[addressCount];
    int address = 0;
    // HashMap key order is unspecified, so rows appear in no fixed order, but the shared index
    // keeps labels, fields and old addresses aligned.
    for (Iterator a = byAddress.keySet().iterator(); a.hasNext(); ) {
      oldAddresses[address] = (InetAddress)a.next();
      String ip = oldAddresses[address].getHostAddress();
      oldAddressLabels[address] = new JLabel(ip + " -> ");
      oldAddressLabels[address].setHorizontalAlignment(SwingConstants.RIGHT);
      // Each field starts with the old address, so leaving it unchanged maps that address to
      // itself.
      newAddressFields[address] = new JTextField(ip);
      listPanel.add(oldAddressLabels[address]);
      listPanel.add(newAddressFields[address]);
      ++address;
    }
    JScrollPane listScroll = new JScrollPane(listPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    listScroll.setBorder(BorderFactory.createEtchedBorder());
    listScroll.setViewportBorder(BorderFactory.createEtchedBorder());
    JLabel listHeadings = new JLabel(Toolbox.localize("LABEL_MAP_ADDRESSES"));
    listHeadings.setHorizontalAlignment(SwingConstants.CENTER);
    listScroll.setColumnHeaderView(listHeadings);
    File saveFile = null;
    // The chooser reappears after each failed validation. Cancelling at any point returns before
    // the document is changed or any file is written.
    while (true) {
      saveFile = chooseUserFrameSaveFile(listScroll, source);
      if (saveFile == null) {
        return;
      }
      // newAddresses is passed to validateAddressFields and read afterwards for the rewrite, which
      // uses the same index as oldAddresses.
      if (validateAddressFields(oldAddressLabels, newAddressFields, newAddresses)) {
        break;
      }
    }
    
    // everything's aok, write new strings to document.
    Element df = doc.getDocumentElement();
    // The title attribute becomes "|en|" followed by the save file's name, so a file named
    // plant.dvg gives |en|plant.dvg.
    df.setAttribute("title", "|en|" + saveFile.getName());
    for (int i = 0; i < oldAddresses.length; ++i) {
      for (Iterator c = ((ArrayList)byAddress.get(oldAddresses[i])).iterator(); c.hasNext(); ) {
        Element element = (Element)c.next();
        String type = element.getTagName();
        // Only object elements are put into byAddress here, so the logging branch is reached only
        // for some other tag.
        if (type.equals("object")) {
          rewriteModelAddress(element, newAddresses[i].getHostAddress());
        } else {
          Toolbox.logError("Unexpected element type encountered during ReMap: " + type);
        }
      }
    }
    
    // save the new document out to file
    Transformer t = TransformerFactory.newInstance().newTransformer();
    // INDENT adds line breaks between elements, and DOCTYPE_SYSTEM makes the written file declare
    // the given system identifier.
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://vendor.example/tech/dtd/dvg-1.dtd");
    t.transform(new DOMSource(doc), new StreamResult(saveFile));

    Toolbox.showMessage((Object)Toolbox.localize("MSG_RE_MAP_SUCCESS"));
  }
  
  /**
   * Returns the second token when the first is "A", otherwise null. An empty model string, or one
   * with no token after "A", also gives null.
   */
  private InetAddress parseAddress(String param) {
    InetAddress address = null;
    StringTokenizer st = new StringTokenizer(param);
    if (st.hasMoreTokens() && st.nextToken().equals("A") && st.hasMoreTokens()) {
      String addressToken = st.nextToken();
      address = Device.parseAddress(addressToken);
    }    
    return address;
  }
  
  /**
   * Rebuilds a model of the form "A <addr> P <param>" with the new address, so "A <old> P 17"
   * becomes "A <new> P 17" and any tokens after the parameter are dropped. A first token other
   * than A or a third token other than P leaves the attribute unchanged.
   */
  private void rewriteModelAddress(Element object, String address) {
    String model = object.getAttribute("model");
    if (model == null) {
      return;
    }
    StringTokenizer st = new StringTokenizer(model);
    if (!st.nextToken().equals("A")) {
      return;
    }
    String oldAddress = st.nextToken();
    if (!st.nextToken().equals("P")) {
      return;
    }
    String param = st.nextToken();
    object.setAttribute("model", "A " + address + " P " + param);
  }
}
