/*
 * Re-maps the IP addresses found in a system export document that the user picks. Each device with
 * a parseable ip-address contributes itself plus nested src-conn elements, setup-outgoing-1/2
 * pairs inside programs, and user-connection elements under user-data, all grouped by address in
 * one HashMap. A dialog maps each distinct old address to an editable field, and the export
 * chooser repeats until the fields validate or the user cancels. Every grouped element is then
 * rewritten according to its tag, and the document is written with indentation and a DOCTYPE
 * before a success message.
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReMapExportFileMenuItem extends DMenuItem {
  private AbstractFrame source;
  public ReMapExportFileMenuItem(AbstractFrame source) {
    super(Toolbox.localize("MENU_RE_MAP_EXPORT_FILE"));
    this.source = source;
  }
  @Override
  void performAction() throws TransformerException {
    Document doc = loadDocumentFromChooser(source);
    if (doc == null) {
      return;
    }
    // which elements must we reference?
        // device ip-address
        // src-conn ip-address
        // setup-outgoing ip-first-octet
        // setup-outgoing ip-second-octet
        // setup-outgoing ip-third-octet
        // setup-outgoing ip-fourth-octet
        // user-connection ip-address
    // pick out the device elements
    NodeList devices = doc.getElementsByTagName("device");
    // A document without device elements yields an empty list, so the loop below adds nothing and
    // the dialog has no rows.
    if (devices == null) {
      return;
    }
    // for each device, using groupElementByAddress, scan
    //   for all address-specifying elements in that device
    HashMap byAddress = new HashMap();
    for (int i = 0; i < devices.getLength(); ++i) {
      Element d = (Element)devices.item(i);
      InetAddress address = Device.parseAddress(d.getAttribute("ip-address"));
      // A device whose own address fails to parse is skipped together with everything nested in
      // it, even nested addresses that would parse.
      if (address != null) {
        // device ip-address
        groupByAddress(byAddress, address, d);
        // src-conn ip-address
        NodeList srcConns = d.getElementsByTagName("src-conn");
        // The search covers all descendants of the device, so src-conn elements at any depth are
        // included.
        for (int j = 0; j < srcConns.getLength(); ++j) {
          Element sc = (Element)srcConns.item(j);
          InetAddress ipAddress = Device.parseAddress(sc.getAttribute("ip-address"));
          if (ipAddress != null) {
            groupByAddress(byAddress, ipAddress, sc);
          }
        }
        // setup-outgoing ip-first-octet, ip-second-octet, ip-third-octet, ip-fourth-octet
        NodeList programs = d.getElementsByTagName("program");
        // setup-outgoing-1 elements are looked up only inside program elements of this device.
        for (int j = 0; j < programs.getLength(); ++j) {
          Element prog = (Element)programs.item(j);
          NodeList setups = prog.getElementsByTagName("setup-outgoing-1");
          for (int k = 0; k < setups.getLength(); ++k) {
            Element set1 = (Element)setups.item(k);
            // Expects setup-outgoing-2 to be the next sibling element; text or whitespace nodes
            // between them are skipped.
            Node next = set1.getNextSibling();
            while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
              next = next.getNextSibling();
            }
            Element set2 = (Element)next;
            assert(set2.getTagName().equals("setup-outgoing-2"));
            InetAddress ipAddress = readAddress(set1, set2);
            // Both halves of the pair join the same group, because the first two octets live on
            // set1 and the last two on set2, and all four must be rewritten together.
            if (ipAddress != null) {
              groupByAddress(byAddress, ipAddress, set1);
              groupByAddress(byAddress, ipAddress, set2);
            }
          }
        }
        // user-connection ip-address
        NodeList userData = d.getElementsByTagName("user-data");
        for (int j = 0; j < userData.getLength(); ++j) {
          Element ud = (Element)userData.item(j);
          NodeList userConn = ud.getElementsByTagName("user-connection");
          for (int k = 0; k < userConn.getLength(); ++k) {
            Element uc = (Element)userConn.item(k);
            // An absent ip-address attribute reads as an empty string, and that case is skipped
            // before parsing.
            if (!uc.getAttribute("ip-address").equals("")) {
              InetAddress ipAddress = Device.parseAddress(uc.getAttribute("ip-address"));
              if (ipAddress != null) {
                groupByAddress(byAddress, ipAddress, uc);
              }
            }
          }
        }
      }
    }
    
    // byAddress should now hold all elements grouped by address: get that 
    //   address-count...
    int addressCount = byAddress.keySet().size();
    
    // show everything in a dialog with panes...
    DeviceListPanel listPanel = new DeviceListPanel();
    // Rows, the four arrays and the shared index follow the same layout as in the dock-file
    // re-map: one row per distinct address, with index i aligned across all arrays.
    listPanel.setLayout(new GridLayout(addressCount, 2));
    InetAddress[] oldAddresses = new InetAddress[addressCount];
    InetAddress[] newAddresses = new InetAddress[addressCount];
    JLabel[] oldAddressLabels = new JLabel[addressCount];
    JTextField[] newAddressFields = new JTextField[addressCount];
    int address = 0;
    // HashMap key order is unspecified, so rows appear in no fixed order, but the shared index
    // keeps oldAddresses, labels and fields aligned.
    for (Iterator a = byAddress.keySet().iterator(); a.hasNext(); ) {
      oldAddresses[address] = (InetAddress)a.next();
      String ip = oldAddresses[address].getHostAddress();
      oldAddressLabels[address] = new JLabel(ip + " -> ");
      oldAddressLabels[address].setHorizontalAlignment(SwingConstants.RIGHT);
      // Each field starts with the old address, so leaving it unchanged maps the address to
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
    // Cancelling the chooser returns before anything in the document is changed or written, and a
    // failed validation reopens the chooser.
    while (true) {
      // saveFile is null on the first call and holds the previous pick on each retry, and it is
      // passed back to the chooser.
      saveFile = chooseExportFile(listScroll, saveFile, source);
      if (saveFile == null) {
        return;
      }
      if (validateAddressFields(oldAddressLabels, newAddressFields, newAddresses)) {
        break;
      }
    }
    
    // everything's aok, write new strings to document.
    for (int i = 0; i < oldAddresses.length; ++i) {
      for (Iterator c = ((ArrayList)byAddress.get(oldAddresses[i])).iterator(); c.hasNext(); ) {
        Element element = (Element)c.next();
        String type = element.getTagName();
        // Elements are rewritten according to their tag, matching where each kind stores its
        // address: a whole ip-address attribute or split octet attributes.
        if (type.equals("device")) {
          element.setAttribute("ip-address", newAddresses[i].getHostAddress());
        } else if (type.equals("src-conn")) {
          element.setAttribute("ip-address", newAddresses[i].getHostAddress());
        } else if (type.equals("setup-outgoing-1")) {
          // getAddress gives the raw bytes in network order, and & 0xFF turns each signed byte
          // back into 0–255, so a byte of -64 is written as 192. These branches index four bytes,
          // so they rely on IPv4 addresses.
          byte[] bytes = newAddresses[i].getAddress();
          element.setAttribute("ip-first-octet", Integer.toString(bytes[0] & 0xFF));
          element.setAttribute("ip-second-octet", Integer.toString(bytes[1] & 0xFF));
        } else if (type.equals("setup-outgoing-2")) {
          // set2 carries the third and fourth octets, mirroring the split that readAddress reads.
          byte[] bytes = newAddresses[i].getAddress();
          element.setAttribute("ip-third-octet", Integer.toString(bytes[2] & 0xFF));
          element.setAttribute("ip-fourth-octet", Integer.toString(bytes[3] & 0xFF));
        } else if (type.equals("user-connection")) {
          element.setAttribute("ip-address", newAddresses[i].getHostAddress());
        } else {
          Toolbox.logError("Unexpected element type encountered during ReMap: " + type);
        }
      }
    }
    
    // save the new document out to file
    Transformer t = TransformerFactory.newInstance().newTransformer();
    // INDENT adds line breaks between elements, and DOCTYPE_SYSTEM makes the file declare the
    // system identifier.
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://vendor.example/tech/dtd/system-1.dtd");
    t.transform(new DOMSource(doc), new StreamResult(saveFile));

    Toolbox.showMessage((Object)Toolbox.localize("MSG_RE_MAP_SUCCESS"));
  }
  
  /**
   * Builds one address from the four octet attributes split across the pair, two on each element.
   * The literal $local in the first octet returns null, so such setups stay out of the re-map.
   * Casting to byte keeps the low eight bits, so 192 becomes -64 before Device.bytesToIp. A
   * missing or non-numeric octet makes parseInt throw NumberFormatException, which is printed and
   * turned into null.
   */
  private InetAddress readAddress(Element set1, Element set2) {
    String firstOctet = set1.getAttribute("ip-first-octet");
    if (firstOctet.equals("$local")) {
      return null;
    }
    byte[] bytes = new byte[4];
    try {
      bytes[0] = (byte)Integer.parseInt(firstOctet);
      bytes[1] = (byte)Integer.parseInt(set1.getAttribute("ip-second-octet"));
      bytes[2] = (byte)Integer.parseInt(set2.getAttribute("ip-third-octet"));
      bytes[3] = (byte)Integer.parseInt(set2.getAttribute("ip-fourth-octet"));
      return Device.bytesToIp(bytes);
    } catch (NumberFormatException nfe) {
      nfe.printStackTrace();
      return null;
    }
  }
}
