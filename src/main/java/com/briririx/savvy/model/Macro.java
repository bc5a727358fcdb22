/*
 * A function block whose body is a group of sub-blocks kept in the same document under the macro's
 * base id, so its steps, sub-blocks and user-data entries are all looked up by that id. create
 * builds the block and then attaches a MacroSymbol as its content, which supplies per-parameter
 * geometry and direction, the frame symbol, a hash key and file saving. Parameters are not created
 * per block but gathered once from the sub-blocks into parameterCache, and the content is queried
 * by a parameter's index in that list. getHashName digests the encoded steps plus the content key,
 * and getItem uses that name for a cached file in the local macro cache directory.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Token;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.ui.EditMacroMenuItem;
import com.briririx.savvy.ui.EnterMacroMenuItem;
import com.briririx.savvy.ui.MacroSymbolEditor;
import com.briririx.savvy.ui.MakeCloudMacroMenuItem;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.SelectionManager;
import com.briririx.savvy.ui.UnMacroMenuItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPopupMenu;

/**
 * Implements a Macro block
 */
public class Macro extends FunctionBlock implements Listener {
  /**
   * Filled on the first call to getParameterList and not cleared anywhere in this class, so the
   * order of sub-block parameters stays fixed; ownsParameter, getStepData and getParameterAt all
   * depend on that index order.
   */
  private ArrayList parameterCache = null;
  public static final FontStyle defaultStyle = new FontStyle(Color.black, new Font("sansserif", Font.PLAIN, 14));


  /**
   * The content is attached after construction because createContent needs the finished macro
   * instance; the private constructor passes null content to the superclass.
   */
  public static Macro create(BlockContainer m, int baseID) {
    Macro r = new Macro(m, baseID);
    r.blockType = Macro.createContent(r);
    return r;
  }


  private Macro(BlockContainer l, int baseID) {
    super(l, null, baseID);
  }


  @Override
  public boolean equals(Object i) {
    if (!(i instanceof Macro))
      return false;
    Macro that = (Macro) i;
    // Two macros are equal only if they share the same sheet instance and the same base id, which
    // matches the fields that hashCode mixes.
    return (this.sheet == that.sheet) && (this.baseId == that.baseId);
  }


  @Override
  public int hashCode() {
    // A null sheet leaves the hash as the base id alone; otherwise 37 * (629 + sheet hash) is
    // added to it.
    int h = this.baseId;
    if (this.sheet != null)
      h += 37 * (629 + sheet.hashCode());
    return h;
  }


  @Override
  public void reset() {
    // Only unregisters this macro as a listener on the sheet's user data; it needs a non-null
    // sheet.
    this.sheet.getUserData().removeListener((Listener) this);
  }


  @Override
  public int getTypeCode() {
    // The type code is the base id minus 12288, so base id 12290 gives type code 2, which
    // getIdLabel shows as "#2".
    return this.baseId - 12288;
  }


  public ArrayList getSteps() {
    return getDocument().getBlockItems(getBaseId());
  }


  @Override
  protected PaintStyle getBorderStyle() {
    return PaintStyle.MACRO_BORDER;
  }


  @Override
  protected Color getLabelColor() {
    return Palette.DARK_SLATE_2;
  }


  @Override
  public boolean isSpecial() {
    return false;
  }


  @Override
  protected String getIdLabel() {
    return "#" + getTypeCode();
  }


  public MacroContent getContent() {
    return (MacroContent) this.blockType;
  }


  private static MacroContent createContent(Macro m) {
    return new MacroSymbol(m);
  }


  @Override
  public void showInfo() throws IOException, URISyntaxException {
    ManualGenerator.openPage("fb_macro");
  }


  @Override
  public boolean handleEvent(DeviceEvent e) {
    // Any device event forces the content to rebuild its role lists, and the event is always
    // reported as handled.
    getContent().buildRoleLists(true);
    return true;
  }


  @Override
  public EventType2 getEventType() {
    return new EventType2(8);
  }


  /**
   * Pack the steps into an byte array suitable for hashing
   */

  private byte[] encodeSteps() throws Exception {
    ArrayList m = getSteps();
    // The buffer is sized at four bytes per step; each writeBytes call takes the current offset
    // and returns the next one, so steps are packed in getSteps order.
    byte[] r = new byte[m.size() * 4];
    int index = 0;

    for (ProgramStep i : (ArrayList<ProgramStep>) m) {
      index = i.writeBytes(r, index, getBaseId());
    }

    return r;
  }


  /**
   * Returns a string suitable for use as a file name identifying the content of
   * this macro
   */

  public String getHashName() {
    byte[] r = null;

    try {
      MessageDigest s = MessageDigest.getInstance("SHA-256");

      byte[] m = encodeSteps();
      s.update(m);

      // digest(key) feeds the content key in after the steps before finishing, so identical steps
      // with a different key produce a different name.
      r = s.digest(getContent().getKey());
    }
    catch (Exception x) {
      Toolbox.showError(x);
    }

    // The 32 digest bytes are read as a signed number and made non-negative, and base 36 leaves
    // only digits and lowercase letters, which suits a file name.
    BigInteger d = new BigInteger(r).abs();
    return d.toString(36);
  }


  /**
   * Writes this macro as a macro document (MacroManager): its menu entry, its program steps and,
   * with values, the values of its parameters.
   */
  public void writeXml(PrintWriter out, boolean withValues, String category, String label) {
    writeXml(out, withValues, category, label, null);
  }

  /**
   * A private macro also carries the code of its token, bound to this macro.
   */
  public void writeXml(PrintWriter out, boolean withValues, String category, String label, Token token) {
    out.print("<macro enabled=\"true\" category=\"");
    XmlUtil.printEscaped(out, category);
    out.print("\" label=\"");
    XmlUtil.printEscaped(out, label);
    // The token attribute is written only when a token is given; its closing quote comes from the
    // next println.
    if (token != null)
      out.print("\" token=\"" + token.tokenFor(this));
    out.println("\">");
    out.println("<program>");
    // Each step writes its own XML against this macro's sheet, one step per line inside the
    // program element, in getSteps order.
    for (Iterator i = getSteps().iterator(); i.hasNext();) {
      ((ProgramStep) i.next()).writeXml(out, sheet);
      out.println();
    }
    out.println("</program>");
    if (withValues) {
      // Parameter elements follow getParameterList order, one per sub-block parameter.
      for (Iterator i = getParameters2().iterator(); i.hasNext();) {
        Parameter p = (Parameter) i.next();
        out.println("<parameter id=\"" + p.id + "\" canonical-value=\"" + p.getValue() + "\"/>");
      }
    }
    out.println("</macro>");
  }


  @Override
  public void copyInto(Device d, UserGraphicPoint m, boolean guessID) {
    try {
      // Copying onto the macro's own device skips the firmware check; any other device needs
      // firmware that reports macro support.
      boolean selfCopy = (d.equals(getDevice()));

      if (!selfCopy) {
        Firmware ph = d.getFirmware2();

        if ((ph == null) || (!ph.supportsMacros()))
          throw new Exception(d + " does not support macros");
      }

      BlockContainer sp = d.getProgram();
      int ns = getSubBlocks().size();

      // Every sub-block needs a program slot, e.g. 90 blocks used plus 12 sub-blocks against a
      // maximum of 100 gives 102 and is refused.
      if ((sp.getBlockCount() + ns) > sp.getMaxBlockCount())
        throw new Exception(d + " does not have enough program space");

      SelectionManager.copyToDevice(this, d, m, guessID);
    } catch (Throwable throwable) {
      // Sends the caught throwable on unchanged as an unchecked throw, so checked exceptions leave
      // this method without a throws clause.
      throw rethrow(throwable);
    }
  }


  public ArrayList getParameters2() {
    return getParameterList();
  }


  public Collection getRelatedEntries() {
    return sheet.getUserData().getItemsFor(getBaseId());
  }


  public Collection getDependents() {
    return sheet.getUserData().getParameterGraphics(getBaseId());
  }


  /** The stored wires (ConnectionInfo) of the parameters of this macro's sub-blocks (SelectionManager.copyToDevice). */
  public Collection getConnections() {
    ArrayList wires = new ArrayList();
    for (Iterator i = sheet.getUserData().getConnectionInfos().iterator(); i.hasNext();) {
      ConnectionInfo ci = (ConnectionInfo) i.next();
      // Keeps only the sheet's stored wires whose parameter belongs to one of this macro's
      // sub-blocks.
      if (getParameterList().contains(ci.getParameter()))
        wires.add(ci);
    }
    return wires;
  }


  @Override
  protected void addExtraMenuItems(JPopupMenu target, Point2D relativeLoc, MouseEvent e, boolean inSelection) {
    // The four macro actions are offered only when the content reports them as available.
    if (getContent().getAvailabilityFlags()) {
      target.addSeparator();
      target.add(new EnterMacroMenuItem(this, SfdEditor.editorOf(e), inSelection));
      target.add(new UnMacroMenuItem(this, SfdEditor.editorOf(e), inSelection));
      target.add(new EditMacroMenuItem(this, e, inSelection));
      target.add(new MakeCloudMacroMenuItem(this, e, inSelection));
    }
  }


  public void enterIn(SfdEditor i) {
    // Entering a macro filters the editor to the page keyed by the base id; a null editor does
    // nothing.
    if (i != null)
      i.setPageFilter(this.baseId);
  }


  public void removeFrom(SfdEditor ed) {
    // The shapes on the macro's page are gathered before the block is removed; they then become
    // the selection and invalid ones are dropped.
    ArrayList m = ed.getShapesForPage(getBaseId());
    this.sheet.removeBlock(this);

    if (ed != null) {
      SelectionManager.setSelection(m);
      SelectionManager.removeInvalid();
    }
  }


  public void editSymbol(MouseEvent e) {
    new MacroSymbolEditor(e, this);
  }


  public boolean saveTo(Map m) {
    try {
      UserData d = this.sheet.getUserData();
      // Options are stored and committed together; any failure is shown to the user and reported
      // as false.
      d.setBlockOptions(this, m);
      d.commit();
      return true;
    } catch (Exception x) {
      Toolbox.showError(x);
    }
    return false;
  }


  @Override
  public UrlDeviceContext getItem(boolean tryDevice) {
    // With tryDevice the superclass decides; otherwise the file is named by the content hash, so
    // it is written only when absent and equal content reuses one file. Errors are logged and give
    // null.
    if (tryDevice)
      return super.getItem(true);

    UrlDeviceContext r = null;

    try {
      File result = new File(Platform.current.getLocalMacroCacheDirectory(), this.getHashName() + ".dvg");

      if (!result.exists())
        this.getContent().saveTo(result);

      r = new UrlDeviceContext(this, result.toURI().toURL());
    } catch (Exception x) {
      Toolbox.logException(x);
    }

    return r;
  }


  @Override
  public String getDisplayName() {
    return getQualifiedName();
  }


  @Override
  public String toClipboardText() {
    StringBuffer r = new StringBuffer();
    r.append(getQualifiedName());
    r.append("\n");
    r.append(this.blockType.description);
    return r.toString();
  }


  @Override
  public ArrayList getSubBlocks() {
    return getDocument().findBlocks(getBaseId(), false);
  }


  /*
   * Parameters of all sub-blocks, collected on first use.
   */

  public ArrayList getParameterList() {
    // Parameters are appended sub-block by sub-block in getSubBlocks order, then parameter by
    // parameter.
    if (this.parameterCache == null) {
      this.parameterCache = new ArrayList();

      for (Iterator i = getSubBlocks().iterator(); i.hasNext();) {
        FunctionBlock fi = (FunctionBlock) i.next();

        for (Iterator k = fi.getParameters().iterator(); k.hasNext();) {
          Parameter p = (Parameter) k.next();
          this.parameterCache.add(p);
        }
      }
    }

    return this.parameterCache;
  }


  public static Parameter getParameterAt(DeviceContext c, int i) {
    FunctionBlock p = c.getContext();

    if (p instanceof Macro)
      return (Parameter) ((Macro) p).getParameterList().get(i);

    return null;
  }


  @Override
  public Iterable getParameters() {
    return getParameterList();
  }


  @Override
  public int getParameterCount() {
    return getParameterList().size();
  }


  /**
   * Left empty because a macro's parameters are those of its sub-blocks, gathered by
   * getParameterList.
   */
  @Override
  public void createParameters() {
  }


  @Override
  protected boolean ownsId(int i) {
    // An id is owned when any sub-block parameter carries it.
    for (Parameter p : (Iterable<Parameter>) this.getParameters()) {
      if (p.id == i)
        return true;
    }

    return false;
  }


  @Override
  public boolean ownsParameter(Parameter p) {
    // Only output-direction parameters count as owned, and a parameter not in the list gives
    // false.
    int i = this.getParameterList().indexOf(p);

    if (i != -1) {
      MacroParameterInfo mpi = getContent().getStepData(i);
      // Only output parameters count as owned.
      return (mpi.direction == Parameter.DIR_OUTPUT);
    }

    return false;
  }


  private MacroParameterInfo getStepData(Parameter i) {
    // indexOf gives -1 for a parameter not in the list, and that index is passed to the content
    // unchanged.
    int index = getParameterList().indexOf(i);
    return getContent().getStepData(index);
  }


  @Override
  public RouteEnd setPlacementRoute(Parameter p, UserGraphicPoint end) {
    RouteEnd x = null;

    MacroParameterInfo i = getStepData(p);

    if (i != null) {
      // The pin's offset from the symbol bounds is added to the end point, e.g. pin x 40, bounds x
      // 10 and end x 100 give 130; null step data gives no route.
      x = new RouteEnd(new UserGraphicPoint((i.x - this.blockType.getBounds().getX()) + end.x, (i.y - this.blockType.getBounds().getY()) + end.y, end.page), i.orientation, i.direction);
    }

    return x;
  }


  @Override
  public double getRelativeX(Parameter p) {
    return getStepData(p).x - this.blockType.getBounds().getX();
  }


  @Override
  public double getRelativeY(Parameter p) {
    return getStepData(p).y - this.blockType.getBounds().getY();
  }


  public static Symbol getFrameSymbol(RenderContext r, DeviceContext i) {
    FunctionBlock p = i.getContext();

    // The frame is built with hints; a context that is not a Macro gives null.
    if (p instanceof Macro)
      return ((Macro) p).getContent().buildFrame(true);

    return null;
  }

  /**
   * The unchecked generic cast lets any throwable be thrown as if unchecked; the method never
   * returns normally.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
