/*
 * Holds the color and font used to draw diagram text. One constructor reads them from a DOM
 * element through BaseStyle's getAttribute: a hex color, a face word, a font name and a point
 * size. The other takes ready values and backs the shared preset styles declared below.
 */
package com.briririx.savvy.canvas;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.Colors;

import java.awt.Color;
import java.awt.Font;

import org.w3c.dom.Element;

public class TextStyle extends BaseStyle {

   private Color color;
   private Font font;

   public TextStyle (Element element, DiagramContent content) throws DiagramException {
      super(element, content);
      // The hex color is parsed as a long and then cast to int, so values with the top bit set
      // still fit. For example, "FF000000" becomes the int 0xFF000000. Passing true makes the top
      // byte the alpha, which gives opaque black.
      color = new Color((int) Long.parseLong(getAttribute("color"), 16), true);

      // Create the font.
      int style;
      // The face must exactly match one of four lowercase words, and any other value throws
      // DiagramException. Font.BOLD + Font.ITALIC equals BOLD | ITALIC because the two flags use
      // separate bits.
      String fontStyle = getAttribute("face");
      if (fontStyle.equals("plain"))
         style = Font.PLAIN;
      else if (fontStyle.equals("bold"))
         style = Font.BOLD;
      else if (fontStyle.equals("italic"))
         style = Font.ITALIC;
      else if (fontStyle.equals("bold-italic"))
         style = Font.BOLD + Font.ITALIC;
      else
         throw new DiagramException(Toolbox.getString("DVG_INVALID_FONT"));
      // A size that is not an integer throws NumberFormatException here, not DiagramException.
      font = new Font(getAttribute("name"), style, Integer.parseInt(getAttribute("size")));
   }


   /**
    * Builds a style from values in code, with a null element and content passed to BaseStyle.
    * Every preset below uses this constructor.
    */
   public TextStyle (Color color, Font font) {
      super(null, null);
      this.color = color;
      this.font = font;
   }

   public Color getColor () {
      return color;
   }

   public Font getFont () {
      return font;
   }

   public String toString () {
      StringBuffer result = new StringBuffer();
      result.append("DFont: ");
      result.append(getStyleId());
      return result.toString();
   }

   /**
    * Each preset is one shared instance, created when the class is first loaded.
    */
   public static final TextStyle BODY_TEXT =
         new TextStyle(
               Color.black,
               new Font("sansserif",
                        Font.PLAIN,
                        12
               )
         );


   /**
    * The single-int Color constructor ignores any alpha bits and makes the color fully opaque.
    */
   public static final TextStyle BOLD_GREEN_12 =
         new TextStyle(
               new Color(0x33CC),
               new Font("sansserif",
                        Font.BOLD,
                        12
               )
         );


   public static final TextStyle TINY_TEXT =
         new TextStyle(
               Color.black,
               new Font("sansserif", Font.PLAIN, 7)
         );


   public static final TextStyle SMALL_BOLD_10 =
         new TextStyle(Color.black,
                       new Font("sansserif", Font.BOLD, 10));


   public static final TextStyle SMALL_BOLD_9 =
         new TextStyle(Color.black,
                       new Font("sansserif", Font.BOLD, 9));


   public static final TextStyle GREEN_ITALIC_10 =
         new TextStyle(
               new Color(0x33CC),
               new Font("sansserif",
                        Font.BOLD + Font.ITALIC,
                        10
               )
         );


   public static final TextStyle GRAY_BOLD_10 =
         new TextStyle(new Color(0xAAAAAA),
                       new Font("sansserif", Font.BOLD, 10)
         );

   public static final TextStyle GRAY_BOLD_14 =
         new TextStyle(new Color(0xAAAAAA),
                       new Font("sansserif", Font.BOLD, 14)
         );


   public static final TextStyle TITLE_BOLD_24 =
         new TextStyle(Color.black, new Font("sansserif", Font.BOLD, 24)
         );

   public static final TextStyle PLAIN_BODY_12 =
         new TextStyle(Color.black, new Font("sansserif", Font.PLAIN, 12));

   public static final TextStyle HUGE_PLAIN_40 =
         new TextStyle(Color.black,
                       new Font("sansserif", Font.PLAIN, 40));

   public static final TextStyle LIGHT_GRAY_ITALIC_13 =
         new TextStyle(Color.lightGray,
                       new Font("sansserif", Font.ITALIC, 13)
         );


   public static final TextStyle PLAIN_20 =
         new TextStyle(Color.black,
                       new Font("sansserif", Font.PLAIN, 20));

   public static final TextStyle GREEN_BOLD_20 =
         new TextStyle(new Color(0x33CC),
                       new Font("sansserif", Font.BOLD, 20)
         );

   public static final TextStyle ITALIC_24 =
         new TextStyle(Color.black,
                       new Font("sansserif", Font.BOLD + Font.ITALIC, 24)
         );

   public static final TextStyle DARK_GRAY_ITALIC_50 =
         new TextStyle(Color.darkGray,
                       new Font("sansserif", Font.BOLD + Font.ITALIC, 50)
         );

   public static final TextStyle GREEN_HUGE_ITALIC =
         new TextStyle(Color.green,
                       new Font("sansserif", Font.BOLD + Font.ITALIC, 50)
         );

   public static final TextStyle ORANGE_HUGE_ITALIC =
         new TextStyle(Color.orange,
                       new Font("sansserif", Font.BOLD + Font.ITALIC, 50)
         );


   public static final TextStyle RED_HUGE_ITALIC =
         new TextStyle(Color.red,
                       new Font("sansserif", Font.BOLD + Font.ITALIC, 50)
         );


   public static final TextStyle FAINT_ITALIC_8 =
         new TextStyle(new Color(0xF0F0F0),
                       new Font("sansserif", Font.ITALIC, 8)
         );

   public static final TextStyle BOLD_BLACK_24 =
         new TextStyle(Color.black,
                       new Font("sansserif", Font.BOLD, 24));

   /**
    * The font is bold italic, not plain italic.
    */
   public static final TextStyle GRAY_ITALIC_9 =
         new TextStyle(new Color(0x808080),
                       new Font("sansserif", Font.BOLD + Font.ITALIC, 9));

   /**
    * The color is read from ViewUtils when this class initializes.
    */
   public static final TextStyle ITALIC_ACCENT_10 =
         new TextStyle(ViewUtils.ACCENT,
                       new Font("sansserif", Font.ITALIC, 10)
         );

   public static final TextStyle ITALIC_ACCENT_10_ALT =
         new TextStyle(ViewUtils.ACCENT_ALT,
                       new Font("sansserif", Font.ITALIC, 10)
         );

   public static final TextStyle ITALIC_BLACK_10 =
         new TextStyle(Color.black, new Font("sansserif", Font.BOLD + Font.ITALIC, 10));

   public static final TextStyle ITALIC_BLACK_12 =
         new TextStyle(Color.black, new Font("sansserif", Font.BOLD + Font.ITALIC, 12));

   /**
    * The color, style and size match ITALIC_BLACK_12 exactly: black, bold italic, 12 points.
    */
   public static final TextStyle ITALIC_PLAIN_12 =
         new TextStyle(Color.black, new Font("sansserif", Font.BOLD + Font.ITALIC, 12));


}
