/*
 * Menu action that finds a device's parameters by name and lets the user jump to the DVG file that
 * shows them. The query from an input dialog goes to findParametersByName. Each match with DVG
 * files becomes an entry in a popup that opens at the mouse event's position. If nothing matches,
 * or no match has DVG files, a message is shown instead. A search that yields a single parameter
 * with a single file opens that file at once.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FirmwareException;
import com.briririx.savvy.model.Parameter;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class FindParameterAction extends DMenuItem {
  private Device device;

  /**
   * The mouse event is kept so that the popup opens where the user clicked.
   */
  private MouseEvent event;

  public FindParameterAction(Device device, MouseEvent event, boolean allowed) {
    // The parent frame for the item's dialogs is found from the mouse event that opened the menu.
    super(Toolbox.getString("MENU_DEV_FIND_PARAM"), ViewUtils.getFrame((ComponentEvent) event));
    this.device = device;
    this.event = event;
    setEnabled(allowed);
  }

  @Override
  void performAction() throws FirmwareException, UnsupportedFlavorException,
      IOException, IllegalAccessException, InstantiationException,
      InterruptedException, NoSuchMethodException, InvocationTargetException,
      URISyntaxException, InvalidKeyException, NoSuchAlgorithmException,
      ParseException, BackingStoreException, InvalidPreferencesFormatException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException, BadLocationException, ParserConfigurationException, TransformerException, SAXException {

    String query = (String) JOptionPane.showInputDialog(parentComponent, Toolbox
        .getString("LABEL_FIND_PARAM"), Toolbox.getString("TITLE_FIND_PARAM"),
        JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null, null);

    // A null query means the input dialog was cancelled, and nothing more happens.
    if (query != null) {
      // No matches shows the "none" message. This is kept separate from the case where matches
      // exist but none has DVG files.
      Parameter[] matches = device.findParametersByName(query);
      if (matches.length == 0) {
        JOptionPane.showMessageDialog(parentComponent,
            Toolbox.getString("LABEL_FIND_PARAM_NONE"), Toolbox
                .getString("TITLE_FIND_PARAM"), JOptionPane.INFORMATION_MESSAGE,
            Toolbox.getIcon("wrench.jpg"));
      } else {
        JPopupMenu matchingParameters = new JPopupMenu();
        for (int i=0;i<matches.length;i++) {
          Parameter parameter = matches[i];
          UrlDeviceContext[] targets = Toolbox.getDvgFiles(parameter);
          // Matches with a null or empty file list get no entry in the popup.
          if (targets!=null && targets.length>0) {
            // A parameter with one file becomes a plain item named after the parameter. A
            // parameter with several files becomes a submenu with one item per file, named by the
            // file's toString.
            if (targets.length==1) {
              DMenuItem jumpTo= new FrameOpenMenuItem(parameter.getName(), parameter, targets[0]);
              // The shortcut applies only when there is exactly one match and it has exactly one
              // file. That item runs at once, and no popup is shown. For example, a single match
              // with three files still goes to the popup as a submenu.
              if (matches.length==1) {
                jumpTo.performAction();
                return;
              } 
              matchingParameters.add(jumpTo);
            } else {
              JMenu m = new JMenu(parameter.getName());
              for (int j=0;j< targets.length;j++) {
                m.add(new FrameOpenMenuItem(targets[j].toString(), parameter, targets[j]));
              }
              matchingParameters.add(m);
            }
          }
        }
        // Zero popup elements means every match lacked DVG files, so the "not visible" message is
        // shown instead of an empty popup.
        if(matchingParameters.getSubElements().length==0) {
          JOptionPane.showMessageDialog(parentComponent,
              Toolbox.getString("LABEL_FIND_PARAM_INVIS"), Toolbox
                  .getString("TITLE_FIND_PARAM"), JOptionPane.INFORMATION_MESSAGE,
              Toolbox.getIcon("wrench.jpg"));
          
        } else {
          ViewUtils.showPopup(matchingParameters, event);
        }
      }
    }
  }
}
