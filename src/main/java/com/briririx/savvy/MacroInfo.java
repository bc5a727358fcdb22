package com.briririx.savvy;

import org.w3c.dom.Element;

/**
 * The menu entry of a macro document: its category, label and whether it is offered.
 */
public class MacroInfo
{
  public final boolean enabled;
  public final String category;
  public final String label;

  public MacroInfo(Element macro) {
    enabled = !macro.getAttribute("enabled").equals("false");
    category = macro.getAttribute("category");
    label = macro.getAttribute("label");
  }
}
