/*
 * Pairs a text colour with an AWT font so graphics code can draw labels in one named style. A
 * style is built in one of two ways: parsed from an XML element, where the colour, face, font name
 * and size come from its attributes, or built directly from a Color and a Font. A set of
 * ready-made styles is created once when the class loads and shared by everyone who uses it.
 * Callers read a style only through getColor and getFont; nothing changes either value after
 * construction.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.Font;

import org.w3c.dom.Element;

public class FontStyle extends SymbolBase {

  /**
   * Each preset is its own instance, even where two share the same colour and font, as plainBody12
   * and plainBody12Alt do. Several presets with italic in their name use BOLD + ITALIC, so check
   * the Font argument and not the name.
   */
  public static final FontStyle
    plainBody12 = new FontStyle(Color.black,
				new Font("sansserif", Font.PLAIN, 12)),
    boldTeal12 = new FontStyle(new Color( 13260 ),
			       new Font("sansserif", Font.BOLD, 12)),
    plainCaption7 = new FontStyle(Color.black,
				  new Font("sansserif", Font.PLAIN, 7)),
    boldBlack10 = new FontStyle(Color.black,
				new Font("sansserif", Font.BOLD, 10)),
    boldBlack9 = new FontStyle(Color.black,
				new Font("sansserif", Font.BOLD, 9)),
    italicTeal10 = new FontStyle(new Color( 13260 ),
				 new Font("sansserif", Font.BOLD + Font.ITALIC, 10)),
    boldGray10 = new FontStyle(new Color( 11184810 ),
			       new Font("sansserif", Font.BOLD, 10)),
    boldGray14 = new FontStyle(new Color( 11184810 ),
			       new Font("sansserif", Font.BOLD, 14)),
    boldTitle24 = new FontStyle(Color.black,
				new Font("sansserif", Font.BOLD, 24)),
    plainBody12Alt = new FontStyle(Color.black,
				new Font("sansserif", Font.PLAIN, 12)),
    plainHuge40 = new FontStyle(Color.black,
				new Font("sansserif", Font.PLAIN, 40)),
    italicLightGray13 = new FontStyle(Color.lightGray,
				      new Font("sansserif", Font.ITALIC, 13)),
    plainHeading20 = new FontStyle(Color.black,
				   new Font("sansserif", Font.PLAIN, 20)),
    boldTeal20 = new FontStyle(new Color( 13260 ),
			       new Font("sansserif", Font.BOLD, 20)),
    italicTitle24 = new FontStyle(Color.black,
				  new Font("sansserif", Font.BOLD + Font.ITALIC, 24)),
    italicDarkGray50 = new FontStyle(Color.darkGray,
				     new Font("sansserif",
					      Font.BOLD + Font.ITALIC, 50)),
    italicGreen50 = new FontStyle(Color.green, new Font("sansserif",
							Font.BOLD + Font.ITALIC, 50)),
    italicOrange50 = new FontStyle(Color.orange, new Font("sansserif",
						      Font.BOLD + Font.ITALIC, 50)),
    italicRed50 = new FontStyle(Color.red, new Font("sansserif",
						    Font.BOLD + Font.ITALIC, 50)),
    italicLightSmall8 = new FontStyle(new Color(0xf0f0f0),
				      new Font("sansserif",
					       Font.ITALIC, 8)),
    boldTitleAlt24 = new FontStyle(Color.black,
				   new Font("sansserif", Font.BOLD, 24)),
    italicGray9 = new FontStyle(new Color(0x808080),
				new Font("sansserif", Font.BOLD + Font.ITALIC, 9)),
    italicDarkBrown10 = new FontStyle(ViewUtils.COLOR_DARK_BROWN,
			      new Font("sansserif", Font.ITALIC, 10)),
    italicTealUi10 = new FontStyle(ViewUtils.TEAL,
			      new Font("sansserif", Font.ITALIC, 10)),
    italicBlack10 = new FontStyle(Color.black,
				  new Font("sansserif", Font.BOLD + Font.ITALIC, 10)),
    italicBlack12 = new FontStyle(Color.black,
				  new Font("sansserif", Font.BOLD + Font.ITALIC, 12)),
    italicBlack12Alt = new FontStyle(Color.black,
				  new Font("sansserif", Font.BOLD + Font.ITALIC, 12));

  // The same styles by the names that block and connection graphics use.
  public static final FontStyle TITLE = boldTitle24, SMALL_LABEL = italicBlack10,
    italicQ10 = italicDarkBrown10, italicS10 = italicTealUi10;
				     
  /**
   * Set once by a constructor and never reassigned, so a style can be shared between views.
   */
  private Color color;
  private Font font;

  public FontStyle ( Element e, RenderContext dc )
    throws PathSyntaxException
  {
    super(e, dc);

    // The colour is read as hex through Long so that eight-digit values with the top bit set still
    // parse; the int cast keeps the low 32 bits, and true treats the top byte as alpha. For
    // example, "ff000000" parses to 4278190080, casts to -16777216, and gives opaque black.
    color = new Color( (int) Long.parseLong(getAttribute("color" ),16), true );
   
    String fm = getAttribute("face");
    int f;
    // The face must be exactly one of plain, bold, italic or bold-italic, in lower case; any other
    // text throws a PathSyntaxException with a localised message.
    if ( fm.equals("plain") )
      f = Font.PLAIN;
    else if ( fm.equals("bold") )
      f = Font.BOLD;
    else if ( fm.equals("italic") )
      f = Font.ITALIC;
    else if ( fm.equals("bold-italic") )
      f = Font.BOLD + Font.ITALIC;
    else
      throw new PathSyntaxException( Toolbox.getString("DVG_INVALID_FONT"));
	    
    // The size is parsed with Integer.parseInt, so a non-numeric size throws an unchecked
    // NumberFormatException rather than a PathSyntaxException.
    font = new Font(getAttribute("name"), f, Integer.parseInt(getAttribute("size")));
  }

  // Code to create new stylesets on the fly (not parsed):

  public FontStyle(Color c, Font f)
  {
    // No element or context is passed, so nothing is parsed here; the colour and font are stored
    // exactly as given.
    super(null, null);
    color = c;
    font = f;
  }

  // Accessors:

  public Color getColor()
  {
    return color;
  }

  public Font getFont()
  {
    return font;
  }

  // Utilities:

  public String toString()
  {
    StringBuffer s = new StringBuffer();
    // Only the name is shown; the colour and font do not appear.
    s.append("DFont: "+getName());
    return s.toString();
  }

}
