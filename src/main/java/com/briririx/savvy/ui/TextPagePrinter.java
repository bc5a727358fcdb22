/*
 * Prints a string as plain lines of text, one page per call as the Printable contract asks. Each
 * print call rereads the whole text, counts its lines, works out how many fit on the page and
 * draws that page's slice, returning NO_SUCH_PAGE once the start line passes the end.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class TextPagePrinter implements Printable { 

   private String text;
   private Font font;

   public TextPagePrinter(String text, Font font) {
      this.text = text;
      this.font = font;
   }
    
   public int print(Graphics g, PageFormat pf, int page) { 

      Graphics2D g2 = (Graphics2D)g; 
      BufferedReader r = null;
      int retval = 0;
      
      try {
         r = new BufferedReader(new StringReader(this.text));
         // The mark lets the reader rewind after counting; if the text runs past this
         // 100000-character read-ahead limit, reset throws an IOException, which the catch turns
         // into an error display and NO_SUCH_PAGE.
         r.mark(100000);

         // Remember the total number of lines in the text
         int numlines = 0;
         String s = null;
         while ((s = r.readLine()) != null)
            numlines++;
         r.reset();

         int lineheight = g.getFontMetrics(this.font).getHeight();
         int linesPerPage = (int) Math.floor(pf.getImageableHeight() / lineheight) - 1;
         int startLine = page * linesPerPage;

         if (startLine <= numlines) {
            // skip to first line of the requested page
            for (int i = 0; i < startLine; i++)
               r.readLine();

            // Translate the graphics context to the origin of the
            // imageable area, and reset the starting position
            // accordingly.
            g2.translate(pf.getImageableX(), pf.getImageableY());
            int x = 0;
            int y = 0;

            for (int i = 0; i < linesPerPage; i++) {
               s = r.readLine();
               if (s != null) {
                  // y is advanced before drawing, so the first baseline sits one line height below
                  // the top of the imageable area and no text rises above it.
                  y += lineheight;
                  g2.drawString(s, x, y);
               } else
                  break;
            }
         } else
            retval = Printable.NO_SUCH_PAGE;

      } catch (IOException ex) {
         Toolbox.showError(ex);
         retval = Printable.NO_SUCH_PAGE;
      } finally {
         // A failure to close the reader is ignored, so the computed result is still returned.
         try {
            if (r != null)
               r.close();
         } catch (IOException e) {}
      }
      return retval;
   }
}
