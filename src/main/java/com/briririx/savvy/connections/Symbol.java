package com.briririx.savvy.connections;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceODE2;
import com.briririx.savvy.model.DeviceODE3;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.FbeReqM72Abz;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Symbol extends SymbolBase {
  protected ArrayList items = null;  // a list of the elements in the symbol
  protected boolean flat = false;  // if true then release() leaves the items alone
  private String [] names = null;  // attribute names indexed by id, filled sparsely
  
  // built-in symbols
  public static final Symbol EMPTY = new Symbol(new ArrayList());
  public static final Symbol ROUNDED_BOX_SYMBOL = new ShapeArray(DShape.ROUNDED_BOX);
  public static final Symbol ROUNDED_BOX_M_SYMBOL = new ShapeArray(DShape.ROUNDED_BOX_M);
  public static final Symbol ROUNDED_BOX_T_SYMBOL = new ShapeArray(DShape.ROUNDED_BOX_T);
  public static final Symbol ROUNDED_BOX_U_SYMBOL = new ShapeArray(DShape.ROUNDED_BOX_U);
  public static final Symbol ROUNDED_BOX_V_SYMBOL = new ShapeArray(DShape.ROUNDED_BOX_V);
  public static final Symbol ROUNDED_BOX_W_SYMBOL = new ShapeArray(DShape.ROUNDED_BOX_W);
  public static final Symbol ROUNDED_BOX_X_SYMBOL = new ShapeArray(DShape.ROUNDED_BOX_X);
  public static final Symbol ROUNDED_BOX_Y_SYMBOL = new ShapeArray(DShape.ROUNDED_BOX_Y);
  public static final Symbol CROSSED_BOX_SYMBOL = new ShapeArray(DShape.CROSSED_BOX);
  public static final Symbol HIGHLIGHT_BOX_SYMBOL = new ShapeArray(DShape.HIGHLIGHT_BOX);
  public static final Symbol SMALL_BAR_SYMBOL = new ShapeArray(DShape.SMALL_BAR);
  public static final Symbol HALF_LOOP_TOP_SYMBOL = new ShapeArray(DShape.HALF_LOOP_TOP);
  public static final Symbol ARROW_UP_SMALL_SYMBOL = new ShapeArray(DShape.ARROW_UP_SMALL);
  public static final Symbol ARROW_DOWN_SMALL_SYMBOL = new ShapeArray(DShape.ARROW_DOWN_SMALL);
  public static final Symbol ARROW_DOWN_SMALL_ALT_SYMBOL = new ShapeArray(DShape.ARROW_DOWN_SMALL_ALT);
  public static final Symbol SWITCH_GLYPH_SYMBOL = new ShapeArray(DShape.SWITCH_SYMBOL);
  public static final Symbol WAVE_SEGMENT_1_SYMBOL = new ShapeArray(DShape.WAVE_SEGMENT_1);
  public static final Symbol WAVE_SEGMENT_3_SYMBOL = new ShapeArray(DShape.WAVE_SEGMENT_3);
  public static final Symbol WAVE_SEGMENT_2_SYMBOL = new ShapeArray(DShape.WAVE_SEGMENT_2);
  public static final Symbol WAVE_SEGMENT_4_SYMBOL = new ShapeArray(DShape.WAVE_SEGMENT_4);
  public static final Symbol SINE_WAVE_SYMBOL = new ShapeArray(DShape.SINE_WAVE);
  public static final Symbol SAWTOOTH_WAVE_SYMBOL = new ShapeArray(DShape.SAWTOOTH_WAVE);
  public static final Symbol FAN_LINES_SYMBOL = new ShapeArray(DShape.FAN_LINES);
  public static final Symbol SYM_TB_MODBUS = new ShapeArray(new Shape2[]{DString.loremIpsum, DString.consectetur, DString.sedDo});
  public static final Symbol OUTLINE_SYMBOL = new ShapeArray(DShape.LINKED_CIRCLES);
  public static final Symbol LEFT_ARROW_TAB_SYMBOL = new ShapeArray(DShape.LEFT_ARROW_TAB);
  public static final Symbol EMPTY_PATH_SYMBOL = new ShapeArray(DShape.EMPTY_PATH);
  public static final Symbol ZIGZAG_WAVE_SYMBOL = new ShapeArray(DShape.ZIGZAG_WAVE);
  public static final Symbol CLIP_LOOP_SYMBOL = new ShapeArray(DShape.CLIP_LOOP);
  public static final Symbol WEDGE_DIAGONAL_SYMBOL = new ShapeArray(new Shape2[] {DShape.SMALL_WEDGE, DShape.DIAGONAL_LINE});
  public static final Symbol TAPERED_PLATE_SYMBOL = new ShapeArray(DShape.TAPERED_PLATE);
  public static final Symbol TAPERED_PLATE_MARKS_SYMBOL = new ShapeArray(new Shape2[] {DShape.TAPERED_PLATE, DShape.TRIANGLE_MARK_SMALL, DShape.TICK_MARK});
  public static final Symbol HORIZONTAL_LINE_SYMBOL = new ShapeArray(DShape.HORIZONTAL_LINE_120);
  public static final Symbol PANEL_TITLED_SYMBOL = new ShapeArray(DShape.PANEL_TITLED);
  public static final Symbol PANEL_SMALL_TAB_SYMBOL = new ShapeArray(DShape.PANEL_SMALL_TAB);
  public static final Symbol RESISTOR_GLYPH_SYMBOL = new ShapeArray(DShape.RESISTOR_SYMBOL);
  public static final Symbol WIDE_PANEL_SYMBOL = new ShapeArray(DShape.WIDE_PANEL);
  public static final Symbol SMALL_RECT_SYMBOL = new ShapeArray(DShape.SMALL_RECT_FRAME);

  public static final Symbol LARGE_PANEL_LEFT_SYMBOL = new ShapeArray(new Shape2[]{DShape.LARGE_PANEL_OUTER, DShape.CIRCLE_BIG_LEFT, DShape.TRIANGLE_BIG});
  public static final Symbol LARGE_PANEL_RIGHT_SYMBOL = new ShapeArray(new Shape2[] {DShape.LARGE_PANEL_OUTER, DShape.CIRCLE_BIG_RIGHT, DShape.TRIANGLE_BIG});
  public static final Symbol LARGE_PANEL_SYMBOL = new ShapeArray(DShape.LARGE_PANEL);
  public static final Symbol ROUNDED_BOX_RIGHT_SYMBOL = new ShapeArray(new Shape2[] {DShape.ROUNDED_BOX_AL, DShape.CIRCLE_RIGHT, DShape.TRIANGLE_RIGHT_SMALL});
  public static final Symbol PENTAGON_RIGHT_SYMBOL = new ShapeArray(new Shape2[] {DShape.PENTAGON_RIGHT, DShape.CIRCLE_LEFT, DShape.TRIANGLE_LEFT});
  public static final Symbol PENTAGON_LEFT_SYMBOL = new ShapeArray(new Shape2[] {DShape.PENTAGON_LEFT, DShape.CIRCLE_END, DShape.TRIANGLE_END});
  public static final Symbol ROUNDED_BOX_RIGHT_ALT_SYMBOL = new ShapeArray(new Shape2[] {DShape.ROUNDED_BOX_AL, DShape.CIRCLE_RIGHT_ALT, DShape.TRIANGLE_RIGHT_SMALL});
  public static final Symbol PENTAGON_RIGHT_ALT_SYMBOL = new ShapeArray(new Shape2[] {DShape.PENTAGON_RIGHT, DShape.CIRCLE_LEFT_ALT, DShape.TRIANGLE_LEFT});
  public static final Symbol PENTAGON_LEFT_ALT_SYMBOL = new ShapeArray(new Shape2[] {DShape.PENTAGON_LEFT, DShape.CIRCLE_END_ALT, DShape.TRIANGLE_END});
  public static final Symbol DOUBLE_ARROW_SYMBOL = new ShapeArray(new Shape2[] {DShape.ARROW_LEFT_HEAD, DShape.LINE_LONG, DShape.ARROW_RIGHT_HEAD});
  public static final Symbol CYLINDER_SYMBOL = new ShapeArray(new Shape2[] {DShape.TALL_BOX_120X145, DShape.CYLINDER_TALL, DShape.HALF_ARC_BOTTOM, DShape.ARCH_TOP});
  public static final Symbol CYLINDER_FULL_SYMBOL = new ShapeArray(new Shape2[] {DShape.TALL_BOX_120X145, DShape.CYLINDER_TALL, DShape.HALF_ARC_BOTTOM, DShape.ARCH_TOP, DShape.CIRCLE_70, DShape.BOX_SMALL_ROUND});
  public static final Symbol GRID_FLASK_SYMBOL = new ShapeArray(new Shape2[] {DShape.WIDE_BOX_120X70, DShape.GRID_STRUCTURE, DShape.FLASK_SHAPE_ALT, DShape.VALVE_SYMBOL});
  public static final Symbol ZIGZAG_FLASK_SYMBOL = new ShapeArray(new Shape2[] {DShape.WIDE_BOX_120X70, DShape.ZIGZAG_ARROW, DShape.FLASK_SHAPE, DShape.VALVE_SYMBOL});
  public static final Symbol ZIGZAG_CIRCLE_SYMBOL = new ShapeArray(new Shape2[] {DShape.WIDE_BOX_120X70, DShape.ZIGZAG_ARROW, DShape.CIRCLE_60, DShape.ARROW_DIAGONAL});
  public static final Symbol STAIR_FLASK_SYMBOL = new ShapeArray(new Shape2[] {DShape.WIDE_BOX_120X70, DShape.STAIR_SHAPE, DShape.FLASK_SHAPE, DShape.VALVE_SYMBOL});
  public static final Symbol CAP_FLASK_SYMBOL = new ShapeArray(new Shape2[] {DShape.WIDE_BOX_120X70, DShape.CAP_SHAPE, DShape.FLASK_SHAPE, DShape.VALVE_SYMBOL});
  public static final Symbol BRACKET_FLASK_SYMBOL = new ShapeArray(new Shape2[] {DShape.WIDE_BOX_120X70, DShape.BRACKET_SHAPE, DShape.FLASK_SHAPE_ALT, DShape.VALVE_SYMBOL});
  public static final Symbol VERSION_FLASK_SYMBOL = new ShapeArray(new Shape2[] {DShape.WIDE_BOX_120X70, DString.adornVers, DShape.FLASK_SHAPE, DShape.VALVE_SYMBOL});
  public static final Symbol SAVE_FLASK_SYMBOL = new ShapeArray(new Shape2[] {DShape.WIDE_BOX_120X70, DShape.ROUNDED_BOX_90, DString.save, DShape.FLASK_SHAPE, DShape.VALVE_SYMBOL});
  public static final Symbol SOAK_OK_SYMBOL = new ShapeArray(new Shape2[] {DShape.TALL_PANEL, DString.soak, DString.ok});
  public static final Symbol SOAK_WARNING_SYMBOL = new ShapeArray(new Shape2[] {DShape.TALL_PANEL_OUTER, DString.soak, DString.warning});
  public static final Symbol SOAK_ERROR_SYMBOL = new ShapeArray(new Shape2[] {DShape.TALL_PANEL_ALT, DString.soak, DString.error});
  public static final Symbol CAN_SYMBOL = new ShapeArray(new Shape2[] {DShape.ROUNDED_BOX_50, DShape.CAN_SHAPE, DShape.CAN_TOP_ARC, DShape.ARCH_SMALL});
  public static final Symbol CHECK_MARK_SYMBOL = new ShapeArray(new Shape2[] {DShape.ROUNDED_BOX_50_ALT, DShape.CHECK_MARK});
  public static final Symbol ARROW_NOTCH_SYMBOL = new ShapeArray(new Shape2[] {DShape.ROUNDED_BOX_FAR, DShape.ARROW_NOTCH});
  public static final Symbol BOX_161_SYMBOL = new ShapeArray(DShape.BOX_161);
  // placeholder for a parameter or graphic that can't be resolved
  public static final Symbol MISSING = CROSSED_BOX_SYMBOL;
  
  // component depicted on FBE graphic
  private static final Symbol BATTERY_PATH = new ShapeArray(
      new DShape("M 5 20 L 30 20 M 5 40 L 30 40 M 30 10 L 30 50 L 60 30 L 30 10 M 60 30 L 100 30 L 100 55 M 5 70 L 85 70 L 78 68 L 78 72 L 85 70 O 85 55 30 M 90 60 L 110 80 M 110 60 L 90 80 M 115 70 L 165 70 L 158 68 L 158 72 L 165 70 M 180 10 L 180 55 R 165 55 30 30 M 173 63 L 187 77 M 187 63 L 173 77 M 195 70 L 285 70 M 255 70 L 248 68 L 248 72 L 255 70", PaintStyle.fbeDrawing));
  
  // label for above
  private static final Symbol LABEL_FBE = new ShapeArray(new Shape2[]{
      new DString(0.0F, 0.0F, FontStyle.italicBlack12, Toolbox.getString("LABEL_SYM_FBE_1")),
      new DString(40.0F, 12.0F, FontStyle.italicBlack12, Toolbox.getString("LABEL_SYM_FBE_2")),
  });

  // FBE symbol: background shape, graphic and label
  public static final Symbol BASE_SYMBOL = new ShapeArray(new Shape2[] {
      new DShape("S 0 0 120 40 15 15 k -0.3 0", PaintStyle.fbeBase),
      new DObject(0.0, 0.0, BATTERY_PATH, RenderRule.scaledShear),
      new DObject(45.0, 18.0, LABEL_FBE, RenderRule.identityRule),
  });
  
  
  // symbol for the comms server
  public static final Symbol COMMS_SYMBOL = new ShapeArray(new Shape2[] {
      new DShape("S 0 0 80 40 15 15 k -0.3 0", PaintStyle.commsBase),
      new DString(25.0F, 18.0F, FontStyle.italicBlack12Alt, Toolbox.getString("LABEL_SYM_COMMS")),
      new DString(44.0F, 30.0F, FontStyle.italicBlack12Alt, Toolbox.getString("LABEL_SYM_SERVER")),
  });

      

  
  
  /**
   * Constructor for loading symbol data from an XML file.
   * @param elem the element with embedded symbol declarations.
   * @param context the render context of the symbol.
   * @exception PathSyntaxException
   */
  public Symbol(Element elem, RenderContext context) throws PathSyntaxException, MalformedURLException, URISyntaxException, UnknownHostException {
    this(elem, context, false);
  }

  public Symbol(Element elem, RenderContext context, boolean flat) throws PathSyntaxException, MalformedURLException, URISyntaxException, UnknownHostException {
    super(elem, context);
    // flat is set before the children are read, but it is only used by release.
    this.flat = flat;
    items = new ArrayList();
    // Children are added at offset 0; only include and title-box elements shift their contents.
    addChildren(elem, 0, 0);
  }

  /**
   * Recursively process shape or include elements, skipping any whose conditional expressions are false.
   * The initial (x, y) offset is needed to place objects from an include fragment.
   */
  private void addChildren(Node node, float xOffset, float yOffset) throws PathSyntaxException, MalformedURLException, URISyntaxException, UnknownHostException {
    NodeList nodes = node.getChildNodes();
    int n = nodes.getLength();
    for (int i = 0 ; i < n ; i++) {
      Node child = nodes.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        Element elem = (Element)child;
        if (isConditionMet(elem)) {
          String childName = elem.getNodeName();
          if (childName.equals("object"))
            items.add(new DObject(elem, context, xOffset, yOffset));
          else if (childName.equals("string"))
            items.add(new DString(elem, context, xOffset, yOffset));
          else if (childName.equals("image"))
            items.add(new GraphicImage(elem, context, xOffset, yOffset));
          else if (childName.equals("shape"))
            items.add(new DShape(elem, context, xOffset, yOffset));
          else if (childName.equals("attribute"))
            readNameEntry(elem);
          else if (childName.equals("include"))
            addChildren(elem, Float.parseFloat(elem.getAttribute("x")), Float.parseFloat(elem.getAttribute("y")));
          else if (childName.equals("title-box"))
            addChildren(findTitleBox(currentCode(), elem.getAttribute("id")),
                        Float.parseFloat(elem.getAttribute("x")),
                        Float.parseFloat(elem.getAttribute("y")));
          else throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_CHILD_S") + childName);
        }
      }
    }
  }



  /**
   * @return the personalization code to be applied to titlebox selection 
   * for this symbol.
   */
  private int currentCode() {
    // The device's own personalization code, when it has one, takes precedence over the global
    // code.
    int code = Capabilities.getPersonalizationCode();
    if (context != null) {
      Device d = context.getDevice();
      if (d != null && d.getUserData() != null && d.getUserData().hasTitleBox()) code = d.getUserData().getTitleBox();
    }
    return code;
  }
  
  /**
   * Look up the specified titlebox. If it's not found, fall back to code zero
   * and then to the default document.
   * @param code the personalization code.
   * @param id the unique identifier for this image in the file
   */
  @SneakyThrows
  private Element findTitleBox(int code, String id) {
    // The file name is the id followed by the code, so id "tb" with code 3 loads "tb3.dvg" from
    // the borders location.
    String fName = id + Integer.toString(code) + ".dvg";
    java.net.URL url = new java.net.URL(Toolbox.bordersUrl, fName);
    boolean ok = XmlUtil.isAvailable(url);
    // Fallback order: the id with the given code, then the id with code 0, then the default file
    // "0.dvg" (empty id, code 0). Only a miss in the default throws, so the recursion always ends
    // within three steps.
    if (!ok) {
      if (code == 0) {
        if (id.equals("")) throw new Exception("unable to find default title box");
        else {
          Toolbox.logFine("unable to find code 0 title box file for id " + id + ", trying default");
          return findTitleBox(0, "");
        }
      }
      else {
        Toolbox.logFine("unable to find title box file for code " + code + " and id " + id + ", trying code 0");
        return findTitleBox(0, id);
      }
    }

    // we got the file, now find the symbol
    Document doc = XmlUtil.loadDocument(url, false);
    Element root = doc.getDocumentElement();
    NodeList nodes = root.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element child = (Element)node;
        // Only a top-level symbol element whose id is "title-box" is accepted; deeper elements are
        // not searched.
        if (child.getNodeName().equals("symbol") && child.getAttribute("id").equals("title-box")) return child;
      }
    }
    // A file that exists but has no title-box symbol falls back in the same order as a missing
    // file.
    if (code == 0) {
      if (id.equals("")) throw new Exception("no symbol found in default title box");
      else {
        Toolbox.logFine("unable to find title box symbol for id " + id + ", trying default");
        return findTitleBox(0, "");
      }
    }
    else {
      Toolbox.logFine("unable to find title box symbol for code " + code + " and id " + id + ", trying code 0");
      return findTitleBox(0, id);
    }
  }



  /**
   * Constructor for an instantiated instance.
   * @param list the elements in the new symbol.
   */
  public Symbol(ArrayList list) {
    this(list, false);
  }

  public Symbol(ArrayList list, boolean flat) {
    super(null, null);
    // The list is kept as given, not copied, so later changes made by the caller show in this
    // symbol.
    items = list;
    this.flat = flat;
  }



  /**
   * Constructor for a instantiated instance with a single element.
   * @param shape the element of the new symbol.
   */
  public Symbol(Shape2 shape) {
    this(shape, false);
  }

  public Symbol(Shape2 shape, boolean flat) {
    super(null, null);
    ArrayList list = new ArrayList(1);
    list.add(shape);
    items = list;
    this.flat = flat;
  }



  /**
   * Constructor for a conveniently specified instantiated instance with two or more
   * elements.
   * @param shapes the elements of the new symbol.
   */
  public Symbol(Shape2 [] shapes) {
    this(shapes, false);
  }

  public Symbol(Shape2 [] shapes, boolean flat) {
    super(null, null);
    ArrayList list = new ArrayList(shapes.length);
    for (int i=0; i<shapes.length; i++) list.add(shapes[i]);
    items = list;
    this.flat = flat;
  }



  /**
   * Package-private constructor for subclasses.
   */
  Symbol() {
    // items stays null here, so a subclass must set it before any method that walks the list is
    // called.
    super(null, null);
  }




  /**
   * Evaluate a condition in an element with a "condition" attribute. True is returned if the attribute
   * is not present. The tokens are single characters separated by white space; V is the current value,
   * W the result.
   * <ul>
   * <li>! negate V</li>
   * <li>= assign W = V</li>
   * <li>+ assign W = W || V</li>
   * <li>* assign W = W &amp;&amp; V</li>
   * <li>^ assign W = W ^ V</li>
   * <li>A, B, E, O: V = the corresponding capability</li>
   * <li>R: V = release build flag</li>
   * <li>F: V = device has a program</li>
   * <li>S: V = device has a serial address</li>
   * <li>C name: V = the named device feature</li>
   * <li>M param mask: V = (parameter value &amp; mask) == mask</li>
   * <li>P param value: V = parameter value == value</li>
   * <li>T param value: V = parameter value &gt; value</li>
   * <li>V version: V = software version &gt;= version</li>
   * <li>W build: V = firmware build &gt;= build</li>
   * </ul>
   * A missing parameter gives V = false.
   */
  private boolean isConditionMet(Element elem) throws PathSyntaxException {
    if (elem.hasAttribute("condition")) {
      // W starts true, so a condition that never assigns W, such as "R" or "! A", always passes. A
      // typical expression loads V and then folds it with an operator: "A = E +" gives W = admin
      // || engineer.
      boolean W = true;
      boolean V = true;
      String cond = elem.getAttribute("condition");
      StringTokenizer st = new StringTokenizer(cond);
      DeviceContext devCtx = context.getContext();
      // Without a device context every condition counts as met, so all conditional children are
      // drawn. This check comes after the attribute test, so elements with no condition never
      // reach the context.
      if (devCtx == null) return true;
      Device dev = devCtx.getDevice();
      while (st.hasMoreTokens()) {
        String tok = st.nextToken();
        // Each operator and selector must be a single character. Operands such as parameter
        // numbers are read by their own case with nextToken and never reach this check. A missing
        // operand throws NoSuchElementException, and a non-numeric operand throws
        // NumberFormatException; neither is a PathSyntaxException.
        if (tok.length() != 1) throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_COND_TOKEN") + tok + " (" + cond + ")");
        switch (tok.charAt(0)) {
          case '=': W = V; break;
          case '!': V = !V; break;
          case '+': W = W || V; break;
          case '*': W = W && V; break;
          case '^': W = W ^ V; break;
          case 'R': V = Toolbox.getBuildInfo().isReleaseBuild(); break;
          case 'B': V = Capabilities.hasDemoCapability(); break;
          case 'F': V = dev.hasProgram(); break;
          case 'E': V = Capabilities.isEngineerOrAbove(); break;
          case 'A': V = Capabilities.isAdmin(); break;
          case 'O': V = Capabilities.hasPersonalization(); break;
          case 'V': V = dev.getSoftwareVersion().getCode() >= Integer.parseInt(tok = st.nextToken()); break;
          // Integer.decode also accepts hex and octal forms, so "W 0x1A" compares the build
          // against 26, while "V" accepts only decimal.
          case 'W': V = dev.getFirmware2().getVersion() >= Integer.decode(tok = st.nextToken()).intValue(); break;
          case 'M': {
            int paramNum = Integer.parseInt(st.nextToken());
            int mask = Integer.parseInt(st.nextToken());
            Parameter param = dev.getParameter(paramNum);
            // The parameter value is truncated to int before masking. With mask 6 and value 7.9
            // the value becomes 7, and 7 & 6 == 6 is true. Every bit of the mask must be set, not
            // just any one of them.
            V = param != null && ((int)param.getValue() & mask) == mask;
            break;
          }
          case 'T': {
            int paramNum = Integer.parseInt(st.nextToken());
            double limit = Double.parseDouble(st.nextToken());
            Parameter param = dev.getParameter(paramNum);
            V = param != null && param.getValue() > limit;
            break;
          }
          case 'P': {
            int paramNum = Integer.parseInt(st.nextToken());
            double value = Double.parseDouble(st.nextToken());
            Parameter param = dev.getParameter(paramNum);
            // This is an exact double comparison, so a value that is computed rather than stored
            // may never equal the decimal given in the condition.
            V = param != null && param.getValue() == value;
            break;
          }
          case 'C': {
            tok = st.nextToken();
            if ("modbus".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().isFirmwareAny();
            else if ("eipServer".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFwType1Family();
            else if ("commsServer".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFwType2Family();
            else if ("modbusRTU".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFwType3Family();
            else if ("modbusTCP".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFwType4Family();
            else if ("modbusMaster".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFwSerialFamily();
            else if ("modbusDevice".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFwCanFamily();
            else if ("localEncoder".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().isHardwareOnly();
            else if ("remoteEncoder".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().isHwFlag26();
            else if ("m5".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().isHwFlag27();
            else if ("m7".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().isHwFlag23Clear();
            else if ("m7_2abz".equals(tok)) V = new FbeReqM72Abz().isMet(dev);
            else if ("hasSinkDO".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().isHwFlag31();
            else if ("temperatureSensor".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().isHwFlag21Set();
            else if ("hasDrive".equals(tok)) V = Arrays.binarySearch(DeviceType.PHANTOM_TYPES, dev.getType2()) >= 0;
            else if ("plxType".equals(tok)) V = Arrays.binarySearch(DeviceType.PLX_JLX_TYPES, dev.getType2()) >= 0;
            else if ("1phE2".equals(tok)) V = dev instanceof DeviceODE2 && DeviceODE2.is01Model(dev.getModel());
            else if ("1phE3".equals(tok)) V = dev instanceof DeviceODE3 && DeviceODE3.is01Model(dev.getModel());
            else if ("batt".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasExtendedFlagY();
            else if ("toPU".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().isHwFlag15();
            else if ("sep_fi_to_1".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFbeBit(1);
            else if ("sep_fi_to_2".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFbeBit(2);
            else if ("sep_fi_to_3".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFbeBit(3);
            else if ("sep_fi_to_4".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFbeBit(4);
            else if ("sep_fi_to_5".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFbeBit(5);
            else if ("sep_fi_to_6".equals(tok)) V = dev.hasProgram() && dev.getProgram().getTree().hasFbeBit(6);
            else throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_COND") + "C " + tok);
            break;
          }
          case 'S': V = dev.isSerialAddress(); break;
          // The whole expression is put in the message, since a wrong token can sit anywhere in
          // it.
          default: throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_COND") + cond);
        }
      }
      return W;
    }
    else return true;
  }




  /**
   * @return an iterator over the elements of this symbol. The Iterator has no remove method.
   */
  public Iterator iterator() {
    // The iterator runs over a copy, so changes to the symbol during iteration do not affect it,
    // and removing through it does not change the symbol.
    return copyItems().iterator();
  }



  /**
   * @return a copy of the item list of a symbol.
   */
  public ArrayList copyItems() {
    return new ArrayList(items);
  }



  /**
   * Sets the internal item list of the symbol to the parameter.
   */
  public void setItems(ArrayList list) {
    // The list is held as given and replaces the current items without releasing them.
    items = list;
  }



  /**
   * Release unreferenced objects.
   */
  @Override
  public void release() {
    // A flat symbol releases neither its items nor its own base state, because its items may be
    // shared with other symbols.
    if (!flat) {
      for (Iterator it = items.iterator(); it.hasNext(); ) {
        SymbolItem item = (SymbolItem)it.next();
        item.release();
      }
      super.release();
    }
  }



  /**
   * @return a String representation of this object.
   */
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("DSymbol: ");
    buf.append(getName());
    return buf.toString();
  }



  /**
   * Dump this symbol and its items.
   * @param buf the StringBuffer to contain the output
   * @param level the indent level of the output.
   */
  @Override
  public void dump(StringBuffer buf, int level) {
    for (int i=0; i<level; i++) buf.append("\t");
    buf.append(this.toString());
    buf.append("\n");
    for (Iterator it = items.iterator(); it.hasNext(); ) {
      SymbolItem si = (SymbolItem)it.next();
      // Null entries are skipped here. release, accept, applyTo and instantiate would fail on them
      // with a NullPointerException.
      if (si != null) si.dump(buf, level+1);
    }
  }

  private void readNameEntry (Element elem) {
    // The table has a fixed 256 slots. An id outside 0 to 255 throws
    // ArrayIndexOutOfBoundsException, a non-numeric id throws NumberFormatException, and a
    // repeated id keeps the last name read.
    if (names == null) names = new String[256];
    int id = Integer.parseInt(elem.getAttribute("id"));
    names[id] = Toolbox.selectLocalizedValue(elem.getAttribute("name"));
  }

  /**
   * run the visitor over this symbol's contained items
   */
  @Override
  public void accept(Visitor v) {
    for (Iterator it = items.iterator(); it.hasNext();)
      ((SymbolItem)it.next()).accept(v);
  }

  /**
   * Returns null when no attribute entries were read. Otherwise it returns the table itself, so
   * changes made by the caller affect this symbol.
   */
  public String[] getNames() {return names;}

  /**
   * Apply the settings to this symbol and pass them on to its items.
   */
  @Override
  public void applyTo(Shape2 root, boolean onRender) {
    super.applyTo(root, onRender);
    for (Iterator it = items.iterator(); it.hasNext();)
      ((SymbolItem)it.next()).applyTo(root, onRender);
  }


  /**
   * Resolve the internal parameters of a function block to obtain a concrete Symbol.
   * @return a symbol of type Symbol 
   */
  public static Symbol resolveWith(Symbol symbol, RenderContext context, FunctionBlock fb) {
    // The device context is wrapped before the function block is set, so the caller's context
    // keeps its own state.
    DeviceContext devCtx = new DeviceContext(context.getContext());
    devCtx.setContext(fb);
    return resolve(symbol, context, devCtx);
  }



  /**
   * Resolve any instantiable items in the symbol, returned a symbol where
   * all components are of type Symbol. On failure the original symbol is returned.
   * @return a symbol of type Symbol 
   */
  public static Symbol resolve(Symbol symbol, RenderContext context, DeviceContext devCtx) {
    // A symbol with nothing nested is returned as it is, not copied.
    if (symbol == null || !symbol.containsNested()) return symbol;
    else {
      try {
        return (Symbol)symbol.instantiate(context, devCtx);
      } catch (Exception ex) {
        Toolbox.logException(ex);
        return symbol;
      }
    }
  }



  /**
   * @return true if any child symbol has a nested symbol
   */
  protected boolean containsNested() {
    for (Iterator it = items.iterator(); it.hasNext();) {
      Object item = it.next();
      if (item instanceof Symbol) {
        // Nested symbols and the graphics of objects are searched in depth. This base version
        // never returns true by itself, so only a subclass override can make resolve instantiate.
        if (((Symbol)item).containsNested()) return true;
      }
      else if (item instanceof DObject) {
        Symbol sch = ((DObject)item).getSymbolGraphic();
        if (sch != null && sch.containsNested()) return true;
      }
    }
    return false;
  }



  /**
   * Return a version of this symbol with all parameterized references resolved. 
   * @return a symbol of type Symbol
   */
  @Override
  public SymbolItem instantiate(RenderContext context, DeviceContext devCtx) throws PathSyntaxException, UnknownHostException {
    ArrayList objs = new ArrayList();
    for (Iterator it = items.iterator(); it.hasNext();) {
      SymbolItem item = (SymbolItem)it.next();
      objs.add( item.instantiate(context, devCtx) );
    }
    // The result is always a new plain, non-flat Symbol, whatever the subclass of the source.
    return new Symbol(objs);
  }

  

  /**
   * Render the symbol to a BufferedImage
   * @param w the width in pixels
   * @param h the height in pixels
   */
  public BufferedImage render(int w, int h) {
    RenderContext myContext = new RenderContext(this, RenderRule.identityRule);
    BufferedImage image = myContext.renderImage(w, h);
    // The context is disposed before returning; the image stays valid after that.
    myContext.dispose();
    return image;
  }



  /**
   * Built on the first call to getSymbolMap and not synchronized, so two threads calling it first
   * at the same time may each build a map. The keys are boxed Doubles, so a lookup must use a
   * Double such as 0.0; an Integer 0 will not match.
   */
  private static HashMap symbolMap = null;

  public static HashMap getSymbolMap() {
    if (symbolMap == null) { 
      symbolMap = new HashMap(2);
      symbolMap.put(0.0, MAP_ZERO);
      symbolMap.put(1.0, MAP_ONE);
    }
    return symbolMap;
    
  }
  
  /**
   * These are read only from getSymbolMap, never during class initialization, so they are already
   * assigned when the map is built even though they are declared after it.
   */
  private static final Symbol MAP_ZERO = new ShapeArray(DShape.SMALL_BOX_40);
  private static final Symbol MAP_ONE = new ShapeArray(DShape.SMALL_BOX_40_ALT);

}
