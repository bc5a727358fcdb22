/*
 * Lists the drawing border files and picks one by paper preference. A user preference can force
 * letter or ISO sizes; otherwise the default locale's country, read once at class load, decides.
 * Symbolic names from SFD specifications resolve through that choice to a file name, and file
 * names resolve back to entries or to URLs under the borders location.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Encapsulates a reference to a border SFD definition file.
 *
 */
public class SheetBorder
{
  public static final SheetBorder[] BORDERS =
  {
    new SheetBorder ("ANSI A landscape", "Al.dvg"),
    new SheetBorder ("ANSI A portrait", "Ap.dvg"),
    new SheetBorder ("ANSI B landscape", "Bl.dvg"),
    new SheetBorder ("ANSI B portrait", "Bp.dvg"),
    new SheetBorder ("ANSI C landscape", "Cl.dvg"),
    new SheetBorder ("ANSI D landscape", "Dl.dvg"),
    new SheetBorder ("ISO A4 landscape", "A4l.dvg"),
    new SheetBorder ("ISO A4 portrait", "A4p.dvg"),
    new SheetBorder ("ISO A3 landscape", "A3l.dvg"),
    new SheetBorder ("ISO A3 portrait", "A3p.dvg"),
    new SheetBorder ("ISO A2 landscape", "A2l.dvg"),
    new SheetBorder ("ISO A1 landscape", "A1l.dvg"),
    new SheetBorder ("ANSI A landscape (alternative title box)", "Als.dvg"),
    new SheetBorder ("ANSI B landscape (alternative title box)", "Bls.dvg"),
    new SheetBorder ("ISO A4 landscape (alternative title box)", "A4ls.dvg"),
    new SheetBorder ("ISO A3 landscape (alternative title box)", "A3ls.dvg")
  };

  // default border choices
  private static final SheetBorder defaultBorder = BORDERS[0];
  /**
   * These index into BORDERS, so reordering the array changes the defaults: 0 and 6 are the plain
   * ANSI A and ISO A4 landscape entries, 12 and 14 their alternative title box forms.
   */
  private static final SheetBorder defaultIsoBorder = BORDERS[6];
  private static final SheetBorder altBorder = BORDERS[12];
  private static final SheetBorder altIsoBorder = BORDERS[14];

  // countries that prefer letter to ISO A4
  public static final String[] LETTER_COUNTRIES =
  {
    "AR", "CA", "CO", "MX", "PH", "US"
  };
  private static final boolean useLetterSize;

  /**
   * Runs once when the class loads, so a later change to the default locale has no effect here.
   */
  static
  {
    String country = Locale.getDefault().getCountry();
    boolean found = false;
    for (int k = 0; k < LETTER_COUNTRIES.length; k++)
      if (country.equals (LETTER_COUNTRIES[k]))
      {
        found = true;
        break;
      }
    useLetterSize = found;
  }

  public static boolean prefersLetterBorder()
  {
    // Preference 1 forces ISO, 2 forces letter; 0 or any other value falls back to the locale
    // check.
    switch (Toolbox.prefs.getInt ("border-type", 0))
    {
      case 1:
        return false;
      case 2:
        return true;
      default:
        return useLetterSize;
    }
  }

  /**
   * Given a symbolic name listed in SFD specifications, return the actual filename for a user's
   * preferred paper size.
   *
   * @param symbolicName
   * @return the filename
   */
  public static String getBorderFileName (String symbolicName)
  {
    // For example "$AL" gives "Al.dvg" where letter is preferred and "A4l.dvg" otherwise, while
    // "$ALa" gives "Als.dvg" or "A4ls.dvg".
    if (symbolicName.equals ("$AL"))
      return prefersLetterBorder() ? defaultBorder.fileName : defaultIsoBorder.fileName;
    else if (symbolicName.equals("$ALa"))
      return prefersLetterBorder() ? altBorder.fileName : altIsoBorder.fileName;
    else
    {
      // Unknown names do not fail: they are printed to standard output and get the same file as
      // "$AL".
      System.out.println ("could not find symbolic border " + symbolicName + ", using default");
      return prefersLetterBorder() ? defaultBorder.fileName : defaultIsoBorder.fileName;
    }
  }

  public final String name;
  public final String fileName;

  private SheetBorder (String name, String fileName)
  {
    this.name = name;
    this.fileName = fileName;
  }

  public String toString ()
  {
    return name;
  }

  public URL getUrl() throws MalformedURLException
  {
    // The file name is resolved relative to the borders base URL.
    return new URL (Toolbox.bordersUrl, fileName);
  }

  public static SheetBorder findByFile (String file)
  {
    for (int i = 0; i < BORDERS.length; i++)
      if (BORDERS[i].fileName.equals (file)) return BORDERS[i];
    // Returned when no entry's file name equals the argument exactly, case included.
    return null;
  }

}
