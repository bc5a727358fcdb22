package com.briririx.savvy;

import org.w3c.dom.Element;

/**
 * One macro of the macro index (version.xml): its key, version and the id of the token that
 * unlocks it (0: no token needed).
 */
public class MacroVersion
{
  public final String key;
  public final int version;
  public final int macroId;

  public MacroVersion(Element macro) {
    key = macro.getAttribute("key");
    version = Integer.parseInt(macro.getAttribute("version"));
    String token = macro.getAttribute("token");
    macroId = token.isEmpty() ? 0 : (int) Long.parseLong(token, 16);
  }

  /** The macro's document in the macro cache */
  public String fileName() {
    return key + ".xml";
  }
}
