/*
 * Places a user's text note on a device's drawing and handles its mouse interaction, popup menu
 * and clipboard transfer. Hovering computes a region, 1 for the note text or 2 for a small menu
 * button, and rebuilds the handle overlay that stores the button's shape for later hit tests. Text
 * layout comes from the note's name split into lines, while moving and deleting go through the
 * user data, which fires device events. The object itself can go on the clipboard as its own
 * flavor or as plain text.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.ChangeGraphicInfoMenuItem;
import com.briririx.savvy.ui.CopyUserNoteMenuItem;
import com.briririx.savvy.ui.DeleteNoteMenuItem;
import com.briririx.savvy.ui.EditNoteMenuItem;
import com.briririx.savvy.ui.SelectionManager;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.SetSfdInfoMenuItem;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

public class UserNote2 extends Interactor 
  implements com.briririx.savvy.model.GraphicPlacement, ClipboardOwner, Transferable
{
  private RenderContext parent;
  private UserData userData;
  private TextGraphic note;

  public static DataFlavor flavor = new DataFlavor (UserNote2.class, null);
  protected static DataFlavor[] flavors =
  {
    flavor,
    DataFlavor.stringFlavor,
    DataFlavor.getTextPlainUnicodeFlavor()
  };
  static 
  {
    // The flavor's display name comes from the resource string table.
    flavor.setHumanPresentableName (Toolbox.getString ("USERNOTE_FLAVOR"));
  }

  public UserNote2 (RenderContext parent, UserData userData, TextGraphic note)
  {
    assert note != null;
    this.parent = parent;
    this.userData = userData;
    this.note = note;    
  }

  public boolean equals (Object o)
  {
    if (!(o instanceof UserNote2)) return false;
    UserNote2 other = (UserNote2) o;
    return parent == other.parent
    && other.userData == userData
    && note == other.note;
  }
  
  public int hashCode ()
  {
    // Combines the same three fields that equals compares, so equal notes hash alike.
    return parent.hashCode() + 37 * (629 + userData.hashCode()) + 37 * (629 + note.hashCode());
  }

  public Device getDevice ()
  {
    return userData.getDevice();
  }

  public String toString()
  {
    return note.getName2();
  }

  public void onMouseOver (Point2D p, MouseEvent e, DObject o)
  {
    // Recomputes the region on each move so the status text, overlay and cursor all agree with
    // where the pointer now is.
    int region = regionAt (p, o);
    o.setStatus (hoverString (region));
    o.setOverlay (buildHandleLayout (region, o));
    o.setCursor (hoverCursor (region));
  }

  public void onMouseExit (DObject o)
  {
    o.setStatus ("");
    o.setCursor ((Cursor) null);
    o.setOverlay ((Shape2) null);
  }

  public void onDrag (Point2D p, MouseEvent e, DObject o)
  {
    int region = regionAt (p, o);
    switch (region) {
      case 1: // note text
        // editing the sfd file: with shift held, toggles the selection state of the box
        if (SfdEditor.isEditorEvent(e) && e.isShiftDown())
        {
          SelectionManager.toggleItem (o);
        }
        else if (note.isUnderlined())
        {
          // An underlined note works as a link that opens the panel file and points it at the
          // device's panel name and the note size.
          RenderContext panel = Palette.openFromEvent (e, "panel.dvg")
              .getCurrentView();
          if (panel instanceof OperatorPanel)
            ((OperatorPanel) panel).setPanel (userData.getDevice()
                .getFirmware2()
                .getPanelName(), note.getSize());
        }
        break;
      case 2: // menu button
        // A drag that starts on the menu button opens the same popup as a click.
        onClick (p, e);
        break;
      // regionAt yields only 1 or 2; any other value throws.
      default:
        throw new RuntimeException ("invalid region in UserNote.mouseClicked()");
    }
  }

  public void onClick (Point2D p, MouseEvent e)
  {
    JPopupMenu menu = new JPopupMenu();

    menu.add (new CopyUserNoteMenuItem(this));
    // Users below engineer level get only the copy item; the rest, including the selection
    // entries, need that capability.
    if (Capabilities.isEngineerOrAbove()) {
      menu.add (new EditNoteMenuItem(this));
      menu.add (new DeleteNoteMenuItem(this));
      menu.add (new ChangeGraphicInfoMenuItem(e.getComponent(), userData, note, this));
      menu.add (new SetSfdInfoMenuItem(this, this, e.getComponent(), true));
      SelectionManager.populateMenu (e, menu, this,
          (AbstractFrame) Palette.getFrame(e), true);
    }
    Palette.showPopup (menu, e);
  }  
  
  public Shape2 buildLayout()
  {
    FontStyle style = new FontStyle (note.getStyle().color, note.getFont());
    String s = note.getName2();
    String[] t = s.split("\n");
    // One line becomes a single string shape; with two or more, each line sits one font size
    // lower, so with a 12 point font three lines are at y 0, 12 and 24. A lone trailing newline,
    // as in "a\n", splits to one part and keeps the single-string path.
    if (t.length < 2)
      return new DString (0, 0, style, 0, s);
    else {
      int y = 0;
      int size = style.getFont().getSize();
      ArrayList a = new ArrayList();
      for (int i = 0; i < t.length; i++)
      {
        a.add (new DString (0, y, style, 0, t[i]));
        y += size;
      }
      return new DObject (0, 0, new Symbol (a), RenderRule.identityRule);
    }
  }
  
  public Symbol buildSymbol (RenderContext rc)
  {
    final ArrayList a = new ArrayList();
    Shape2 textShape = buildLayout();
    // Only in the SFD editor, and only for a selected note, an outline is added ahead of the text
    // shape.
    if (rc instanceof SfdEditor && SelectionManager.isSelected (this))
      a.add (new DObject (0, 0, new Symbol (new DShape (
        outlineOf (textShape),
        PaintStyle.SELECTED_OUTLINE)),
        RenderRule.identityRule));
    a.add (textShape);
    return new Symbol (a);
  }
  
  public Symbol buildSelectionLayout (RenderContext rc)
  {
    FontStyle style = new FontStyle (note.getStyle().color, note.getFont());
    // This outline is taken from a single string holding the whole name, even when buildLayout
    // would stack several lines.
    DString text = new DString (0, 0, style, 0, note.getName2());
    return new Symbol (new DShape (outlineOf (text), PaintStyle.SELECTION_OUTLINE));
  }
  
  private Shape outlineOf (Shape2 textShape)
  {
    Rectangle area = textShape.getBounds2().getBounds();
    // Grows 5 units on every side: bounds 100 by 20 at (0,-15) become 110 by 30 at (-5,-20), with
    // corners rounded by 5.
    area.grow (5, 5);
    return new RoundRectangle2D.Float (area.x, area.y, area.width, area.height, 5, 5);
  }
  
  public Rectangle2D getTextBounds()
  {
    return buildLayout().getBounds2().getBounds2D();
  }

  public int getCursor()
  {
    return 200;
  }

  public TextGraphic getNote()
  {
    return note;
  }

  public int getPage()
  {
    UserGraphicPoint p = getPoint();
    // The point's page, or 0 when the note has no point.
    return p == null ? 0 : p.page;
  }

  public void delete()
  {
    // The text is removed before the change mark and the event, so listeners see it gone.
    userData.removeText(note);
    userData.markChanged();
    // Event code 8 is the same code setPlacement fires after a move.
    userData.fireEvent(new DeviceEvent (userData, 8));
  }
  
  public boolean matchesIndex (int index)
  {
    // Index 255 matches a note on any page; other values must equal the point's page.
    return index == 255 || note.getPoint().page == index;
  }

  // GraphicPlacement interface
  public UserGraphicPoint getPoint()
  {
    return note.getPoint();
  }

  public GraphicOrientation getOrientation()
  {
    return UserData.DEFAULT_ORIENTATION;
  }

  public void setPlacement (UserGraphicPoint p, GraphicOrientation o)
  {
    // Placing the note at the point it already has returns early, so no event fires.
    if (p.equals (note.getPoint())) return;
    // moveText may return a different note object, so the field is replaced with its result.
    note = userData.moveText(note, p);
    userData.fireEvent(new DeviceEvent (this, 8) );
  }

  // Transferable interface
  public final DataFlavor[] getTransferDataFlavors()
  {
    return flavors;
  }
  public final boolean isDataFlavorSupported (DataFlavor flavor)
  {
    if (flavor.equals(UserNote2.flavor))
      return true;
    if (flavor.equals(DataFlavor.stringFlavor))
      return true;
    if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor()))
      return true;
    return false;
  }
  public final Object getTransferData (DataFlavor flavor)
    throws UnsupportedFlavorException
  {
    if (flavor.equals(UserNote2.flavor))
      return this;
    if (flavor.equals(DataFlavor.stringFlavor))
      return toString();
    // This flavor is delivered as a byte stream in the "Unicode" charset; if encoding fails the
    // error is logged and the method falls through to throw UnsupportedFlavorException.
    if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor()))
    {
      try {
        return new ByteArrayInputStream (toString().getBytes ("Unicode"));
      }
      catch (Exception ex) {
        Toolbox.logException (ex);
      }
    }
    throw new UnsupportedFlavorException (flavor);
  }

  // ClipboardOwner interface
  public void lostOwnership (Clipboard c, Transferable t)
  {
    // no action to take
  }

  public int regionAt (Point2D p, DObject o)
  {
    // Tests against the button shape kept from the last buildHandleLayout call; onMouseOver asks
    // for the region before rebuilding it, and before the first hover every point counts as region
    // 1.
    return hitRegion == null || p == null || !hitRegion.getShape().contains(p) ? 1 : 2;
  }
  
  /**
   * Written only by buildHandleLayout and read by regionAt.
   */
  private DShape hitRegion = null; // filled in by buildHandleLayout()

  private Shape2 buildHandleLayout (int regionAt, DObject o)
  {
    ArrayList a = new ArrayList();

    // box property
    Rectangle b = o.getShapeArea().getBounds();
    // The hover frame sits 4 units outside the object's area, with corner arcs of 7.
    b.grow (4, 4);
    a.add (new DShape (
      new RoundRectangle2D.Float(b.x, b.y, b.width, b.height, 7, 7),
      PaintStyle.HOVER_FRAME));
      
    // underline property
    if (note.isUnderlined())
      a.add (new DShape ("M -15 -5 L 5 5 L -15 15 Z",
          PaintStyle.LINK_MARKER, b.x + b.width, b.y));

    // hit region
    int w = 10, h = 10, g = 5;
    // The menu button sits 5 units inside the frame's bottom-right corner; a frame at (-4,-4)
    // sized 108 by 28 places it at (89,9).
    double x = b.x + b.width - (w + g), y = b.y + b.height - (h + g);
    // Kept in hitRegion so the next regionAt call can test the pointer against it; region 2
    // selects the hover paint.
    a.add (hitRegion =
        new DShape ("O 0 0 10",
            regionAt == 2 ?
                PaintStyle.MENU_BUTTON_HOVER :
                  PaintStyle.MENU_BUTTON, x, y));
    // The arrow is drawn with the same origin as the button.
    a.add (new DShape ("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
            PaintStyle.MENU_ARROW, x, y));

    return new DObject (0, 0, new Symbol (a),
        RenderRule.identityRule);
  }

  private Cursor hoverCursor (int regionAt)
  {
    switch (regionAt) {
      case 1: // note label
        // The finger cursor marks an underlined note as a link; otherwise null is returned, the
        // same value onMouseExit sets.
        return note.isUnderlined() ? Palette.FINGER_CURSOR : null;
      case 2: // menu button
        return Palette.DEFAULT_CURSOR;
      default:
        throw new RuntimeException ("invalid region in UserNote.getHoverCursor()");
    }
  }

  private String hoverString (int regionAt)
  {
    switch (regionAt) {
      case 1: // note label
        int nlPos = note.getName2().indexOf('\n');
        // Multiline text is cut to its first line plus " ...", so "Pump\nnotes" shows "Pump ...";
        // text starting with a newline has nlPos 0 and is shown whole.
        if (nlPos > 0)
          return note.getName2().substring(0, nlPos) + " ...";
        else return note.getName2();
      case 2: // menu button
        return Toolbox.getString("LABEL_MENU");
      default:
        throw new RuntimeException ("invalid region in UserNote.getHoverString()");
    }
  }

  public Interactor hitTest (double x, double y)
  {
    return this;
  }

  public int getFlags ()
  {
    return getDevice().isLocked() ? 0 : 2;
  }

  public Transferable createTransferable ()
  {
    // Unlike this object as a Transferable, this selection carries only the note's text.
    return new StringSelection (note.getName2());
  }

  /**
   * Moves this user note to the given point; errors are logged.
   */
  public void setPosition (double x, double y, int r)
  {
    UserGraphicPoint p = new UserGraphicPoint (x, y, r);
    // Any exception from moving, such as from the user data's moveText, is logged rather than
    // passed on.
    try {
      setPlacement (p, UserData.DEFAULT_ORIENTATION);
    }
    catch (Exception ex) {
      Toolbox.logException (ex);
    }
  }

  /**
   * Moves this user note to the given point after scaling both coordinates
   * through the user data.
   */
  public void setPositionScaled (double x, double y, int r)
  {
    // Only the coordinates are scaled; r is passed through unchanged.
    setPosition (userData.scaleValue(x), userData.scaleValue(y), r);
  }

}
