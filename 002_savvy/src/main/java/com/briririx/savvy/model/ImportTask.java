/*
 * Applies an imported XML element's settings to a Firmware target when run as a task: name,
 * password, aux icon, group, and panel name and key are written to the target, mostly only when
 * they differ from the current value. After that, the first node of the given child list is passed
 * to the target's readPropertiesXml. Bad aux-image or group values add a translated warning to the
 * optional ProgressListener instead of stopping the import. Any exception is reported to that
 * listener, and with a null listener warnings and errors are dropped.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ProgressListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ImportTask implements Runnable {
          final boolean applyAttributes;
          final Element element;
          final Firmware target;
          final ProgressListener log;
          /**
           * When hasChildren is false, children is never read because the check below
           * short-circuits, so it may then be null.
           */
          final boolean hasChildren;
          final NodeList children;
          final Device device;
          
          ImportTask(Device device, boolean applyAttributes, Element element, Firmware target, ProgressListener log, boolean hasChildren, NodeList children) {
            this.device = device;
            this.applyAttributes = applyAttributes;
            this.element = element;
            this.target = target;
            this.log = log;
            this.hasChildren = hasChildren;
            this.children = children;
          }
          
          @Override
          public void run() {
            try {
              String attr = null;
              // DObject are applied only when requested; the child properties below are read
              // either way.
              if (applyAttributes) {
                if (element.hasAttribute("name")) {
                  attr = element.getAttribute("name");
                  // The name is compared with the device's display name, not the target's name, so
                  // setName is skipped when the imported name equals the display name.
                  if (! attr.equals(device.getDisplayName()))
                    target.setName(attr);
                }
                
                if (element.hasAttribute("password")) {
                  // Without a password-mode attribute, or with any value other than exactly
                  // "access", the password is stored in non-access mode.
                  boolean accessPwd = false;
                  if (element.hasAttribute("password-mode"))
                    accessPwd = element.getAttribute("password-mode").equals("access");
                  String password = Capabilities.decodePassword(element.getAttribute("password"));
                  target.setPassword(password, accessPwd);
                }
                
                // aux-image is read only for devices with a special menu; a non-numeric value such
                // as "x1" logs a warning and leaves the current icon.
                if (device.hasSpecialMenu() && element.hasAttribute("aux-image")) {
                  String imgIdString = element.getAttribute("aux-image");
                  try {
                    int imgId = Integer.parseInt(imgIdString);
                    if (imgId != target.getAuxIcon())
                      target.setAuxIcon(imgId);
                  } catch (NumberFormatException nfe) {
                    if (log != null) {
                      log.appendLog(Toolbox.translate("WARN_IMPORT_AUX_IMAGE"));
                    }
                  }
                }
                
                if (element.hasAttribute("group")) {
                  String groupString = element.getAttribute("group");
                  // A target that supports groups accepts any string; otherwise the value must
                  // parse to an integer from 0 to 255, so "300" or "abc" logs a warning and keeps
                  // the current group.
                  if (target.supportsGroups()) {
                    if (! groupString.equals(target.getGroup()))                  
                      target.setGroup(groupString);
                  } else {
                    try {
                      int groupId = Integer.parseInt(groupString);
                      if (groupId < 0 || groupId > 255) {
                        if (log != null) {
                          log.appendLog(Toolbox.translate("WARN_IMPORT_EXT_GROUP"));
                        }
                      } else {
                        if (! groupString.equals(target.getGroup()))                  
                          target.setGroup(groupString);
                      }
                    } catch (NumberFormatException nfe) {
                      if (log != null) {
                        log.appendLog(Toolbox.translate("WARN_IMPORT_EXT_GROUP"));
                      }
                    }
                  }
                }
                
                
                if (target.hasPanel()) {
                  if (element.hasAttribute("panel-name")) {
                    attr = element.getAttribute("panel-name");
                    // The panel name is compared with the target's version string, so setPanelName
                    // is skipped when the two are equal.
                    if (! attr.equals(target.getVersionString()))
                      target.setPanelName(attr);
                  }
                  
                  if (element.hasAttribute("panel-key")) {
                    attr = element.getAttribute("panel-key");
                    // An empty panel-key is skipped, so an existing key is not replaced by a
                    // decoded empty value.
                    if (attr != null && ! attr.equals("")) {
                      attr = Capabilities.decodePassword(element.getAttribute("panel-key"));
                      if (! attr.equals(target.getPanelKey()))
                        target.setPanelKey(attr);
                    }
                  }
                }
              }
  
              if (hasChildren && children.getLength() > 0) {
                // Only the first child is used; if it is not an Element, the cast throws and the
                // catch below reports it.
                Element propElement = (Element) children.item(0);
                if (propElement != null) {
                  target.readPropertiesXml(propElement);
                }
              }
            } catch (Exception e) {
              if (log != null) {
                log.reportError(e);
              }
            }
          }
        }
