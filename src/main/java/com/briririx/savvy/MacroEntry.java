package com.briririx.savvy;

import org.w3c.dom.Document;

/**
 * A cached macro: its index entry, menu entry and document.
 */
public class MacroEntry
{
  public final MacroVersion version;
  public final MacroInfo info;
  public final Document document;

  public MacroEntry(MacroVersion version, MacroInfo info, Document document) {
    this.version = version;
    this.info = info;
    this.document = document;
  }
}
