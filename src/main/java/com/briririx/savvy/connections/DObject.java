/*
 * A canvas drawing element that places a Symbol graphic at (posX, posY) under a RenderRule and
 * ties it to an Interactor source. The source builds graphics, receives forwarded mouse and
 * drag-and-drop input, and may send change events. Objects come from a symbol and rule (the shared
 * static glyphs), from an interactor or parameter, or from an XML element. For an element, the
 * "model" tokens are parsed by buildSource into a source and by parseVariants into a map from
 * values to alternate symbols. attach resolves the context, symbol, rule and named variants;
 * events then swap graphics through selectVariant and applyGraphic, and detach releases graphics,
 * the rule and listener registration.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ClickableLabel;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.CommitButton;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.DeviceFunctionBlock;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.EventSource;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.GeneralLink;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Macro;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.Orientation;
import com.briririx.savvy.model.SyntheticData;
import com.briririx.savvy.model.UnknownParameter;
import com.briririx.savvy.model.UrlLink;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/**
 * A DObject ("Drawing Object") has a location on the canvas (x,y), a
 * Symbol graphic, and an Interactor.
 */

public class DObject extends Shape2 implements Listener {
    /**
     * Key under which parseVariants stores the 'W' mask and selectVariant reads it back. As an
     * Integer it never equals a Double value key or a Boolean key, so it cannot collide with them
     * in the same map.
     */
    public static final Integer MODEL_KEY = 0xbdac;
    /**
     * Device context used by buildSource to bind a device and create sources, and passed to
     * Symbol.instantiate in applyGraphic. Only the element constructor and instantiate set it; the
     * other constructors leave it null.
     */
    private DeviceContext engine = null;
    /**
     * Offset of the symbol in the parent's coordinates. paint and getLocalTransform apply it
     * before the rule's transform, and hitTest, findTarget and the drop methods subtract it.
     */
    private double posX;
    private double posY;
    /**
     * The element's "symbol" attribute. It selects the branch taken in the element constructor and
     * in resolveSource, and it stays null for objects built by the other constructors.
     */
    private String symbolString = null;
    /**
     * Graphic whose shapes paint and getShapeArea iterate. Code that replaces it here calls
     * release on the old graphic first.
     */
    Symbol symbolGraphic = null;
    /**
     * Supplies the transform, clip and composite for painting. If null at attach, it is looked up
     * by the element's "rule" attribute.
     */
    private RenderRule transformRule = null;
    /**
     * Token string from the "model" attribute. When it is non-null, onEvent rebuilds the source
     * instead of forwarding the event to the graphic.
     */
    private String modelString = null;
    /**
     * Model behind this drawing. Input, hit tests and drag-and-drop calls are forwarded to it with
     * coordinates made local to this object.
     */
    Interactor source = null;
    /**
     * Extra shape painted on top of the symbol in full (non-quick) paints; setOverlay detaches the
     * previous one.
     */
    private Shape2 overlay = null;
    // Map of Symbols which can be swapped in & out, keyed by a double value
    // (or by Boolean for DI masks).  The values may be Strings (keys to resource
    // names), which will be resolved when attach() is called.
    private HashMap variantMap = null;
    /**
     * Memo of getLocalTransform. moveTo clears it when the position or rule changes, and attach
     * clears it when it resolves the rule.
     */
    private AffineTransform cachedTransform = null;

    /** The plain box of a parameter value; the value-type glyphs below are this box too. */
    public static final DObject STANDARD = new DObject(0, 0,
            Symbol.ROUNDED_BOX_SYMBOL, RenderRule.identityAliasD);
    // Value-type glyphs (ParamType/TransferType.getValueType); nothing draws them yet, so each
    // kind shows the standard box.
    public static final DObject ANALOG = STANDARD, ASSOCIATION = STANDARD, BINARY = STANDARD,
            BITFIELD = STANDARD, BOOLEAN = STANDARD, CHOICE = STANDARD, COLOR = STANDARD,
            ENUM = STANDARD, FLOAT = STANDARD, FLOATING = STANDARD, GET_FROM = STANDARD,
            GOTO = STANDARD, INT32 = STANDARD, INT64 = STANDARD, IP_ADDRESS = STANDARD,
            MOMENTARY = STANDARD, NUMBER = STANDARD, PROGRAM = STANDARD, SERIAL_ADDRESS = STANDARD,
            STATUS = STANDARD, STRING = STANDARD, TOKEN = STANDARD, UINT32 = STANDARD;
    /**
     * Shared glyphs made with the plain constructor: no context, engine or source, just a fixed
     * offset, symbol and rule. Anything holding one shares the same instance and its state.
     */
    public static final DObject OBJ_C = new DObject(0, 0,
            Symbol.ROUNDED_BOX_T_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_D = new DObject(0, 0,
            Symbol.ROUNDED_BOX_U_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_E = new DObject(0, 0,
            Symbol.ROUNDED_BOX_V_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_F = new DObject(0, 0,
            Symbol.ROUNDED_BOX_W_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_K = new DObject(0, 0,
            Symbol.ROUNDED_BOX_X_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_L = new DObject(0, 0,
            Symbol.ROUNDED_BOX_Y_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_C2 = new DObject(0, 0,
            Symbol.CROSSED_BOX_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_D2 = new DObject(0, 0,
            Symbol.HIGHLIGHT_BOX_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_M = new DObject(0, 0,
            Symbol.SMALL_BAR_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_E2 = new DObject(0, 0,
            Symbol.HALF_LOOP_TOP_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_F2 = new DObject(0, 0,
            Symbol.ARROW_UP_SMALL_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_G = new DObject(0, 0,
            Symbol.ARROW_DOWN_SMALL_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_H = new DObject(0, 0,
            Symbol.ARROW_DOWN_SMALL_ALT_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_I = new DObject(0, 0,
            Symbol.SWITCH_GLYPH_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_K2 = new DObject(0, 0,
            Symbol.WAVE_SEGMENT_1_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_J = new DObject(0, 0,
            Symbol.WAVE_SEGMENT_3_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_L2 = new DObject(0, 0,
            Symbol.WAVE_SEGMENT_2_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_N = new DObject(0, 0,
            Symbol.WAVE_SEGMENT_4_SYMBOL, RenderRule.identityRule);
    /**
     * These wave and fan glyphs sit 40 units right of their parent's origin, at 22 or 10 units
     * down.
     */
    public static final DObject OBJ_M2 = new DObject(40, 22,
            Symbol.SINE_WAVE_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_N2 = new DObject(40, 22,
            Symbol.SAWTOOTH_WAVE_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_O = new DObject(40, 10,
            Symbol.FAN_LINES_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_TB_MODBUS = new DObject(0, 0,
            Symbol.SYM_TB_MODBUS, RenderRule.identityAliasD);
    public static final DObject OBJ_R = new DObject(0, 0,
            Symbol.OUTLINE_SYMBOL, RenderRule.identityAliasD);

    public static final DObject OBJ_P_WIDE = new DObject(66, 13,
            Symbol.LEFT_ARROW_TAB_SYMBOL, RenderRule.identityAliasD);
    public static final DObject labelMark = new DObject(20, 13,
            Symbol.LEFT_ARROW_TAB_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_Q = new DObject(40, 22,
            Symbol.EMPTY_PATH_SYMBOL, RenderRule.identityAliasD);
    public static final DObject OBJ_S = new DObject(40, 22,
            Symbol.ZIGZAG_WAVE_SYMBOL, RenderRule.identityAliasD);
    public static final DObject refreshMark = new DObject(40, 22,
            Symbol.CLIP_LOOP_SYMBOL, RenderRule.identityAliasD);

    public static final DObject OBJ_P_MID = new DObject(43, 13,
            Symbol.LEFT_ARROW_TAB_SYMBOL, RenderRule.identityAliasD);

    public static final DObject barredLabelMark = new DObject(100, 15,
            Symbol.WEDGE_DIAGONAL_SYMBOL, RenderRule.identityAliasD);

    /**
     * The same plate symbol at x -3 and x 117, so the two copies sit 120 units apart at the same
     * height.
     */
    public static final DObject OBJ_W_LEFT = new DObject(-3, 5,
            Symbol.TAPERED_PLATE_SYMBOL, RenderRule.identityAliasE);
    public static final DObject OBJ_W_RIGHT = new DObject(117, 5,
            Symbol.TAPERED_PLATE_SYMBOL, RenderRule.identityAliasE);

    public static final DObject SYMBOL_HOVER = new DObject(0, 0,
            Symbol.LARGE_PANEL_LEFT_SYMBOL, RenderRule.identityRule);
    public static final DObject MENU_HOVER = new DObject(0, 0,
            Symbol.LARGE_PANEL_RIGHT_SYMBOL, RenderRule.identityRule);
    public static final DObject DEVICE_SHAPE = new DObject(0, 0,
            Symbol.LARGE_PANEL_SYMBOL, RenderRule.identityRule);
    public static final DObject OBJ_OPR = new DObject(0, 0,
            Symbol.ROUNDED_BOX_RIGHT_SYMBOL, RenderRule.identityRule);
    public static final DObject OBJ_STV = new DObject(0, 0,
            Symbol.PENTAGON_RIGHT_SYMBOL, RenderRule.identityRule);
    public static final DObject OBJ_XYZ = new DObject(0, 0,
            Symbol.PENTAGON_LEFT_SYMBOL, RenderRule.identityRule);
    public static final DObject OBJ_OQR = new DObject(0, 0,
            Symbol.ROUNDED_BOX_RIGHT_ALT_SYMBOL, RenderRule.identityRule);
    public static final DObject OBJ_SUV = new DObject(0, 0,
            Symbol.PENTAGON_RIGHT_ALT_SYMBOL, RenderRule.identityRule);
    public static final DObject OBJ_WYZ2 = new DObject(0, 0,
            Symbol.PENTAGON_LEFT_ALT_SYMBOL, RenderRule.identityRule);
    /**
     * Adornments lie on a grid: column x 2.5 or 127.5 (125 apart) and row y 2.5, 77.5, 152.5 or
     * 227.5 (75 apart).
     */
    public static final DObject LOCK_ACCESS_ADORN = new DObject(2.5, 2.5,
            Symbol.CYLINDER_SYMBOL, RenderRule.identityRule);
    public static final DObject LOCK_ADORN = new DObject(2.5, 2.5,
            Symbol.CYLINDER_FULL_SYMBOL, RenderRule.identityRule);
    public static final DObject ENET_ADORN = new DObject(2.5, 152.5,
            Symbol.GRID_FLASK_SYMBOL, RenderRule.identityRule);
    public static final DObject OVERRUN_ADORN = new DObject(2.5, 152.5,
            Symbol.ZIGZAG_FLASK_SYMBOL, RenderRule.identityRule);
    public static final DObject COMMS_ADORN = new DObject(2.5, 152.5,
            Symbol.ZIGZAG_CIRCLE_SYMBOL, RenderRule.identityRule);
    public static final DObject FBE_ADORN = new DObject(2.5, 227.5,
            Symbol.STAIR_FLASK_SYMBOL, RenderRule.identityRule);
    public static final DObject ENC_ADORN = new DObject(127.5, 2.5,
            Symbol.CAP_FLASK_SYMBOL, RenderRule.identityRule);
    public static final DObject BATTERY_ADORN = new DObject(127.5, 77.5,
            Symbol.BRACKET_FLASK_SYMBOL, RenderRule.identityRule);
    public static final DObject VERSION_ADORN = new DObject(127.5, 152.5,
            Symbol.VERSION_FLASK_SYMBOL, RenderRule.identityRule);
    public static final DObject CHANGES_ADORN = new DObject(127.5, 227.5,
            Symbol.SAVE_FLASK_SYMBOL, RenderRule.identityRule);
    // Soak test states (DeviceFactoryTestable): passing, passing again after a failure, failing.
    public static final DObject IDLE = new DObject(0, 0,
            Symbol.SOAK_OK_SYMBOL, RenderRule.identityRule);
    public static final DObject ACTIVE = new DObject(0, 0,
            Symbol.SOAK_WARNING_SYMBOL, RenderRule.identityRule);
    public static final DObject PENDING = new DObject(0, 0,
            Symbol.SOAK_ERROR_SYMBOL, RenderRule.identityRule);
    public static final DObject OBJ_ASO = new DObject(0, 0,
            Symbol.CAN_SYMBOL, RenderRule.identityRule);
    public static final DObject OBJ_ANPQ = new DObject(0, 0,
            Symbol.CHECK_MARK_SYMBOL, RenderRule.identityRule);
    public static final DObject OBJ_AQRS = new DObject(0, 0,
            Symbol.ARROW_NOTCH_SYMBOL, RenderRule.identityRule);
    public static final DObject BACKGROUND = new DObject(0, 0,
            Symbol.BOX_161_SYMBOL, RenderRule.identityRule);
    // The fill and outline glyphs of a value tooltip card (002: FRAME, NUMERIC); no part gives
    // their shapes, so they draw nothing.
    public static final DObject tooltipFill = new DObject(0, 0, Symbol.EMPTY, RenderRule.identityRule),
            tooltipOutline = new DObject(0, 0, Symbol.EMPTY, RenderRule.identityRule);


    /**
     * Builds a DObject from a symbol element, shifted by the given offset.
     */
    public DObject(Element symbolElement, RenderContext context2, float shift_x, float
            shift_y) throws PathSyntaxException, UnknownHostException {
        // The superclass receives the element and context so that attribute() can read the
        // element.
        super(symbolElement, context2);
        // Each element-built object gets its own DeviceContext, so an 'A' token in buildSource
        // binds a device to this object's engine alone.
        engine = new DeviceContext(context2.getContext());
        // The stored coordinate is the attribute plus the shift; for example, x="10" with shift_x
        // 5 gives posX 15.
        posX = Double.parseDouble(attribute("x")) + shift_x;
        posY = Double.parseDouble(attribute("y")) + shift_y;
        symbolString = attribute("symbol");
        // The "symbol" attribute must be present, since equals is called on it directly.
        if (symbolString.equals("dw_fb")) {
            // A function-block symbol is built from the model attribute; no source is set on this
            // branch.
            symbolGraphic = FunctionBlock.createFromSymbol(attribute("model"), context2, engine);
        } else if (symbolString.equals("dw_fbm")) {
            symbolGraphic = Macro.getFrameSymbol(context2, engine);
        } else if (symbolString.equals("dw_dfb")) {
            // create drawing element for a device view
            DeviceContext engine2 = context2.getContext();
            // If the context, device or named view is missing, symbolGraphic stays null, and
            // attach later looks the symbol up by name.
            if (engine2 != null) {
                Device device = engine2.getDevice();
                if (device != null) {
                    DeviceFunctionBlock dv = device.findDataViewByName(attribute("model"));
                    if (dv != null) {
                        symbolGraphic = dv.buildSymbol(context2);
                    }
                }

            }

        } else if (hasAttribute("model")) {
            // For any other symbol with a model, the source is parsed first, then resolveSource
            // chooses the graphic and registers this object as a listener. Without a model, the
            // graphic stays null until attach.
            modelString = attribute("model");
            source = buildSource();
            resolveSource();
        }
    }


    /**
     * Plain constructor used by the static glyphs: it has no element, context or engine. A null
     * sym is caught only when assertions are enabled.
     */
    public DObject(double x, double y, Symbol sym, RenderRule rule) {
        super(null, null);
        posX = x;
        posY = y;
        assert (sym != null);
        symbolGraphic = sym;
        transformRule = rule;
    }


    /**
     * Once we've created the DObject, let it initialize its fields.
     */
    public DObject(RenderContext context2, double x, double y, Interactor interactor2,
                   RenderRule rule) {

        // interactor2 must be non-null, since its buildSymbol supplies the graphic.
        super(null, context2);
        posX = x;
        posY = y;
        transformRule = rule;
        source = interactor2;
        // register with the event source so the DObject can be detached from it later
        if (interactor2 instanceof EventSource) {
            ((EventSource) interactor2).addListener(this);
        }
        symbolGraphic = interactor2.buildSymbol(context2);

    }


    /**
     * Once we've created the DObject, let it initialize its fields.
     */
    public DObject(RenderContext context2, double x, double y, Interactor interactor2,
                   Symbol sym, RenderRule rule) {

        // Same as the constructor above, but the caller supplies the graphic; instantiate passes
        // Symbol.EMPTY here to avoid building one from a template source.
        super(null, context2);
        posX = x;
        posY = y;
        transformRule = rule;
        source = interactor2;
        // register with the event source so the DObject can be detached from it later
        if (interactor2 instanceof EventSource) {
            ((EventSource) interactor2).addListener(this);
        }
        symbolGraphic = sym;

    }


    /**
     * Once we've created the DObject, let it initialize its fields.
     */
    public DObject(RenderContext context2, double x, double y, Parameter param, HashMap matches, RenderRule rule) {

        // The caller's map becomes the variant table, keyed by Double values or by the mask keys.
        // It must be non-null, because selectVariant reads it at once. String values are resolved
        // through this context, and the engine stays null.
        super(null, context2);
        posX = x;
        posY = y;
        transformRule = rule;
        source = param;
        variantMap = matches;
        // listen to the parameter for value changes
        param.addListener((Listener) this);
        // initial value
        selectVariant(param.getValue());

    }


    /**
     * Registers this object with an event-emitting source, then picks the graphic by symbol kind.
     * dw_param and dw_dev build it from the source, dw_fbe and dw_comms_server use fixed symbols,
     * dw_param_user hands placement to the context, and dw_var parses variants. Other kinds keep
     * the current graphic.
     */
    private void resolveSource() throws PathSyntaxException {
        if (source != null) {
            if (source instanceof EventSource) {
                ((EventSource) source).addListener(this);
            }
            if (symbolString.equals("dw_param")) {
                symbolGraphic = source.buildSymbol(context);
            } else if (symbolString.equals("dw_dev")) {
                symbolGraphic = source.buildSymbol(context);
            } else if (symbolString.equals("dw_fbe")) {
                symbolGraphic = Symbol.BASE_SYMBOL;
            } else if (symbolString.equals("dw_comms_server")) {
                symbolGraphic = Symbol.COMMS_SYMBOL;
            } else if (symbolString.equals("dw_param_user")) {
                // No graphic is set here; the context is given the source, this object and its
                // position.
                context.onInteract(source, this, posX, posY);
            } else if (symbolString.equals("dw_var")) {
                // A variant object starts empty; selectVariant later chooses the real graphic from
                // the parsed map.
                symbolGraphic = Symbol.EMPTY;
                parseVariants(modelString);
            }
        } else {
            // identify appropriate special-case placeholder nodes
            if (symbolString.equals("dw_param")) {
                // Without a source, placeholders stand in: a missing-value symbol for parameters
                // and a plain panel for devices.
                symbolGraphic = Symbol.MISSING;
            } else if (symbolString.equals("dw_dev")) {
                symbolGraphic = Symbol.LARGE_PANEL_SYMBOL;
            } else if (symbolString.equals("dw_param_user")) {
                // With no source, the context receives the raw model string in place of an
                // Interactor.
                context.onTargetEvent(modelString, this, posX, posY);
            } else if (symbolString.equals("dw_var")) {
                parseVariants(modelString);
            }
        }
    }


    /**
     * Two DObjects are equal if they share a position and the same
     * Model (source).
     */
    @Override
    public boolean equals(Object o1) {
        // Positions must match exactly as doubles. If both objects have sources, the sources
        // decide; otherwise Shape2 equality decides.
        if (!(o1 instanceof DObject)) {
            return false;
        }
        DObject d2 = (DObject) o1;
        if (posX != d2.posX) {
            return false;
        }
        if (posY != d2.posY) {
            return false;
        }
        if ((source != null) && (d2.source != null)) {
            return (source.equals(d2.source));
        }
        return super.equals(o1);
    }


    public Symbol getSymbolGraphic() {
        return symbolGraphic;
    }


    public void setSymbolGraphic(Symbol s) {
        // The old graphic is released before the reference is replaced.
        if (symbolGraphic != null) {
            symbolGraphic.release();
        }
        symbolGraphic = s;
    }


    /**
     * Has no effect on variant objects. Otherwise the graphic is rebuilt from the source and
     * applied as rendered, so source must be non-null.
     */
    public void rebind() {
        if (!hasVariants()) {
            if (symbolGraphic != null) {
                symbolGraphic.release();
            }
            symbolGraphic = source.buildSymbol(context);
            symbolGraphic.applyTo(this, true);
        }
    }


    public boolean hasSource(Interactor interactor2) {
        // interactor2 must be non-null; a null source gives false, per the usual equals contract.
        return interactor2.equals(source);
    }


    public Interactor getSource() {
        return source;
    }


    /**
     * The order of steps is: swap the source, release the old graphic, build the new one, then
     * move listener registration from the old source to the new. interactor2 must be non-null.
     */
    public void setSource(Interactor interactor2) {
        Interactor oldSource = source;
        source = interactor2;

        if (symbolGraphic != null) {
            symbolGraphic.release();
        }
        symbolGraphic = interactor2.buildSymbol(context);

        if (oldSource instanceof EventSource) {
            ((EventSource) oldSource).removeListener(this);
        }
        if (interactor2 instanceof EventSource) {
            ((EventSource) interactor2).addListener(this);
        }
    }


    /**
     * if this DObject was built from a model string, select the variant and
     * rebind the source; otherwise pass the event to the symbol graphic.
     */
    @Override
    public void onEvent(SceneEvent se) {
        // With a model string, the source is rebuilt on each event. Listening stops first because
        // resolveSource registers again, and the old graphic is released only if it was replaced.
        // Any exception, including one from selectVariant, is logged and swallowed, leaving
        // whatever state was reached.
        if (modelString != null) {
            try {
                if (source != null) {
                    if (source instanceof EventSource) {
                        ((EventSource) source).removeListener(this);
                    }
                }
                // we need to rebind in this case.
                Symbol oldGraphic = symbolGraphic;
                source = buildSource();
                resolveSource();
                if ((oldGraphic != null) && (oldGraphic != symbolGraphic)) {
                    oldGraphic.release();
                }
                selectVariant(se.getValue());
            } catch (Exception e) {
                Toolbox.logException(e);
            }
        } else {
            // Without a model string, the event goes to the graphic, which must be non-null.
            symbolGraphic.accept(se);
        }
    }


    /**
     * DObjects whose Symbols need no instantiation will return themselves
     * from instantiate() rather than making a new DObject.
     */
    @Override
    public SymbolItem instantiate(RenderContext context2, DeviceContext engine2) throws
            PathSyntaxException, UnknownHostException {
        // variant DObjects get a new DObject bound to the new device context
        if (symbolGraphic instanceof TemplateMenuItem) {
            // Passing Symbol.EMPTY keeps this constructor from calling buildSymbol on the template's
            // source.
            DObject newObj = new DObject(context2, posX, posY, source, Symbol.EMPTY, transformRule);
            // The engine is replaced before buildSource, so the model tokens resolve against the
            // new device context.
            newObj.engine = engine2;
            // we reuse the variant map from the last one
            newObj.variantMap = variantMap;
            // The map is shared by reference, so symbols that selectVariant caches into it are
            // seen by the template and by every instance made from it.
            newObj.modelString = modelString;
            // The constructor registered newObj on the template's source; that registration is
            // undone before the new source is built.
            if (newObj.source instanceof EventSource) {
                ((EventSource) (newObj.source)).removeListener(newObj);
            }
            newObj.source = newObj.buildSource();
            if (newObj.source instanceof EventSource) {
                ((EventSource) (newObj.source)).addListener(newObj);
            } else {
                // Without an event source the instance is kept but never receives value changes.
                Toolbox.logFine("WARNING: variant DObject with no event source " + newObj);
            }

            return newObj;
        }
        // DObjects with a nested graphic get a new DObject holding the instantiated graphic
        else if ((symbolGraphic != null) && symbolGraphic.containsNested()) {
            // Nested graphics are instantiated recursively against the new contexts, and the
            // source and position are kept.
            return new DObject(context2, posX, posY, source, (Symbol) symbolGraphic.instantiate(context2,
                    engine2), transformRule);
        }
        // otherwise, leave the source intact (including Symbol)
        else {
            // Graphics without nested parts need no per-context copy, so this object itself is
            // shared.
            return this;
        }
    }


    /**
     * Reads tokens left to right and branches on each token's first character. 'A' and 'B' consume
     * one argument and continue; each other kind returns a source at once. For example, "A <addr>
     * P 12" binds the device, then returns its parameter 12. An empty string, or one with only 'A'
     * and 'B' tokens, throws.
     */
    private Interactor buildSource() throws PathSyntaxException, UnknownHostException {

        StringTokenizer st = new StringTokenizer(modelString);
        DeviceAddress devAddress = null;
        int paramOff = 0;
        while (st.hasMoreTokens()) {
            char cType = st.nextToken().charAt(0);
            switch (cType) {
                case 'A':                  // Device address
                    // The device is found or registered in the Directory and bound to this
                    // object's engine, so later tokens resolve against it.
                    devAddress = DeviceAddress.parse(st.nextToken());
                    engine.setDevice(Directory.getOrAddDevice(devAddress));
                    break;
                case 'L':                  // Hyperlink
                    // Java evaluates arguments left to right, so the first token is the first
                    // constructor argument and the next token is the second.
                    return new GeneralLink(st.nextToken(), st.nextToken(),
                            Toolbox.selectLocalizedValue(attribute("title")), engine);
                case 'U':                  // Hyperlink
                    return new UrlLink(st.nextToken(), Toolbox.selectLocalizedValue(attribute("title")));
                case 'M':                  // Macro reference
                    // A non-integer index throws NumberFormatException, not PathSyntaxException.
                    int mtoken = Integer.parseInt(st.nextToken());
                    return Macro.getParameterAt(engine, mtoken);
                case 'D':                  // Device reference
                    return engine.getDevice();
                case 'C':                  // DeviceContext reference
                    return new CommitButton(engine);
                case 'B':                  // argument is skipped
                    st.nextToken();
                    break;
                case 'S':                    // Synthetic data source
                    // SyntheticData reads its own arguments from the same tokenizer.
                    return SyntheticData.create(engine, st);
                case 'F':
                    return new ClickableLabel(st.nextToken(), context, Toolbox.selectLocalizedValue(attribute
                            ("title")), engine);
                case 'R':
                case 'T':                  // Parameter relative to the context's offset
                    // 'R' and 'T' offset the index by the context's base id; for example, "T 5"
                    // with base id 100 gives parameter 105. Without a context the offset stays 0.
                    if (engine.hasContext()) {
                        paramOff = engine.getContext().getBaseId();
                    }
                    // fall through
                case 'N':
                case 'P':
                    // For 'N' and 'P' the offset stays 0 unless an 'R' or 'T' fell through.
                    int ptoken = paramOff + Integer.parseInt(st.nextToken());
                    if (engine.hasDevice()) {
                        return engine.getDevice().getParameter(ptoken);
                    }
                    // use a placeholder Parameter object if
                    // we don't have a device yet.
                    if (devAddress != null) {
                        // Before a device exists, a placeholder keyed by address and index stands
                        // in.
                        return new UnknownParameter(devAddress, ptoken);
                    }
                    // A null result makes resolveSource use the placeholder graphics.
                    return null;
                default:
                    throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_MODEL"));
            }
        }
        // Reached when the tokens run out before any kind that returns a source.
        throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_MODEL"));
    }


    /**
     * Parse the variants of a model string: 'V' maps a value to a symbol
     * name, 'W' gives a DI mask with the symbol names for false and true.
     * Other tokens are skipped.
     */
    private void parseVariants(String ms) throws PathSyntaxException {
        // Each call replaces the whole map. Tokens used by buildSource are skipped by argument
        // count: 'L' takes two, 'A', 'B', 'U', 'N', 'F', 'R', 'P' and 'T' take one, and 'D' takes
        // none. 'M' and 'C' are not accepted here and throw.
        variantMap = new HashMap();
        StringTokenizer st = new StringTokenizer(ms);
        while (st.hasMoreTokens()) {
            char cType = st.nextToken().charAt(0);
            switch (cType) {
                case 'L':                  // Hyperlink
                    st.nextToken();
                    // fall through
                case 'B':
                case 'A':                  // Device address
                case 'U':
                case 'N':
                case 'F':
                    st.nextToken();
                    break;
                case 'R':
                case 'P':
                case 'T':
                    st.nextToken();
                    break;
                case 'D':                  // Device reference
                    break;
                case 'S':                    // Synthetic data source
                    SyntheticData.create(null, st);
                    break;
                case 'V':                  // individual variant
                    // Keys go through Double.valueOf, so "1" and "1.0" share a key. For example,
                    // "V 0 off V 1 on" maps 0.0 to "off" and 1.0 to "on".
                    variantMap.put(Double.valueOf(st.nextToken()), st.nextToken());
                    break;
                case 'W':                  // DI variants
                    // "W 4 lo hi" stores mask 4 under MODEL_KEY, "lo" under FALSE and "hi" under
                    // TRUE.
                    variantMap.put(MODEL_KEY, Integer.valueOf(st.nextToken()));
                    variantMap.put(Boolean.FALSE, st.nextToken());
                    variantMap.put(Boolean.TRUE, st.nextToken());
                    break;
                default:
                    throw new PathSyntaxException(Toolbox.getString("DVG_INVALID_MODEL") + " \"" + cType +
                            "\"in model string " + ms);
            }
        }
    }


    private boolean hasVariants() {
        // A non-null map, even an empty one, puts the object in variant mode: input forwarding,
        // rebind and target registration are skipped.
        return variantMap != null;
    }


    @Override
    public void attach(Shape2 parent2, boolean onRender) {
        // Context is inherited from the parent when absent; the parent may itself be the render
        // context.
        super.attach(parent2, onRender);
        if (context == null) {
            if (parent2 instanceof RenderContext) {
                context = (RenderContext) parent2;
            } else {
                context = parent2.context;
            }
        }

        if (symbolGraphic == null) {
            if (context != null) {
                // A graphic not set at construction is looked up by the element's symbol name.
                symbolGraphic = (Symbol) context.getSymbol(attribute("symbol"));
            }
        }
        if (transformRule == null) {
            if (context != null) {
                // The rule is looked up by name; the cached transform depends on it, so it is
                // cleared.
                transformRule = (RenderRule) context.getSymbol(attribute("rule"));
                cachedTransform = null;
            }
        }

        /*
           resolve any references to external symbol resources in variants.
           This waits until attach() is called, since the map may
           reference symbols which aren't loaded when the DObject is created.
        */
        if (hasVariants()) {
            // setValue during iteration does not change the map's structure, so the iteration
            // stays valid. Names that fail to resolve become null values, and each resolved
            // variant is applied with onRender false.
            Iterator mapIter = variantMap.entrySet().iterator();
            while (mapIter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) mapIter.next();
                if (mapEntry.getValue() instanceof String) {
                    if (context != null) {
                        Symbol var = (Symbol) context.getSymbol((String) mapEntry.getValue());
                        if (var == null) {
                            System.out.println("Variant graphics was null for " + mapEntry.getValue());
                        }
                        mapEntry.setValue(var);
                        if (var != null) {
                            var.applyTo(this, false);
                        }
                    }
                }
            }
            // With an event-emitting source, notifyChanged is called on it, and the template wrap
            // below is skipped.
            if ((source != null) && (source instanceof EventSource)) {
                ((EventSource) source).notifyChanged();
            }
            // otherwise wrap the first variant as a template
            else {
                // HashMap order is unspecified, so the "first" variant is arbitrary. An empty map
                // makes next() throw NoSuchElementException, and a mask Integer or a null value is
                // only logged.
                Object i = variantMap.values().iterator().next();
                if (i instanceof Symbol) {
                    symbolGraphic = new TemplateMenuItem(((Symbol) i));
                } else {
                    Toolbox.logFine("unresolved variant " + i);
                }
            }
        }

        if (symbolGraphic != null) {
            symbolGraphic.applyTo(this, onRender);
        }
        // Targets are registered only while rendering, for non-variant objects with a source;
        // detach removes them.
        if ((onRender) && (source != null)) {
            if (!hasVariants()) {
                if (context != null) {
                    context.addTarget(this);
                }
            }
        }
    }


    @Override
    public void detach() {
        // Teardown runs in this order: reset the source, leave the context's targets, stop
        // listening, release the graphic and rule, and finally detach the superclass.
        if (source != null) {
            source.reset();
        }
        if (context != null) {
            context.removeTarget(this);
        }
        if (source instanceof EventSource) {
            ((EventSource) source).removeListener(this);
        }
        if (symbolGraphic != null) {
            symbolGraphic.release();
        }
        if (transformRule != null) {
            transformRule.release();
        }
        super.detach();
    }


    @Override
    public String toString() {
        // Adds the identity hash in hex and the parsed fields for log messages; null fields leave
        // their slot empty between commas.
        StringBuffer sb = new StringBuffer();
        sb.append("DObject: ");
        sb.append(Integer.toHexString(hashCode()));
        if (source != null) {
            sb.append(", ");
            sb.append(source.toString());
        }
        sb.append(" (");
        if (symbolString != null) {
            sb.append("symbolString: ");
            sb.append(symbolString);
        }
        sb.append(", ");
        if (modelString != null) {
            sb.append("modelString: ");
            sb.append(modelString);
        }
        sb.append(", ");
        if (variantMap != null) {
            sb.append("variantMap: ");
            sb.append(variantMap);
        }
        sb.append(")");
        return sb.toString();
    }


    /**
     * Dump this DObject and its symbol graphic, indented by
     * tree depth, for debugging
     */
    @Override
    public void dump(StringBuffer buf, int indent) {
        // One tab per level of depth; the graphic is dumped one level deeper.
        for (int i = 0; i < indent; i++) {
            buf.append("\t");
        }
        buf.append(toString());
        buf.append("\n");
        if (symbolGraphic != null) {
            symbolGraphic.dump(buf, indent + 1);
        }
    }


    public ZoomPanel getCanvas() {
        // Without a context there is no canvas, so setStatus and setCursor then do nothing.
        if (context == null) {
            return null;
        }
        return context.getView();
    }


    public AbstractFrame getUiHost() {
        if (context == null) {
            return null;
        }
        return context.getFrame();
    }


    public void setStatus(String message) {
        AbstractFrame frm = getUiHost();
        if (frm != null) {
            frm.setNavText(message);
        }
    }


    public void setCursor(Cursor cursor) {
        ZoomPanel zpan = getCanvas();
        if (zpan != null) {
            zpan.setCursor(cursor);
        }
    }


    public double getX() {
        return posX;
    }


    public double getY() {
        return posY;
    }


    /**
     * Returns whether anything changed; the cache is cleared only then. transformRule must be
     * non-null, and rules are compared with equals. For example, the same x, y and rule give false
     * and keep the cache.
     */
    public boolean moveTo(double x, double y, RenderRule rule) {
        boolean didChange = false;
        if (posX != x) {
            posX = x;
            didChange = true;
        }
        if (posY != y) {
            posY = y;
            didChange = true;
        }
        if (!transformRule.equals(rule)) {
            transformRule = rule;
            didChange = true;
        }
        if (didChange) {
            cachedTransform = null;
        }
        return didChange;
    }


    @Override
    public boolean handleEvent(DeviceEvent re) {
        // Every event is reported as handled by returning true.
        switch (re.getType()) {
            case 20:                   // parameter value changed
                if (hasVariants()) {
                    // The event source is cast to Parameter, so a type-20 event from any other
                    // source throws ClassCastException.
                    selectVariant(((Parameter) re.getSource()).getValue());
                }
                break;
            case 26:                   // synthetic data changed
                SyntheticData e = (SyntheticData) re.getSource();
                if (hasVariants()) {
                    // With variants, the value chooses the graphic; without them, the format
                    // symbol from the data is applied directly.
                    selectVariant(e.getValue());
                } else {
                    System.out.println("DObject.handleEvent() " + this + " with " + re);
                    applyGraphic(e.getFormat());
                }
                break;
            default:
                // Other event types rebuild the graphic from the source, unless the object is in
                // variant mode.
                if (!hasVariants()) {
                    handleUnhandled(re);
                }
                break;
        }
        return true;
    }


    @Override
    public EventType2 getEventType() {
        // The listener registers under DeviceEvent's dispatcher.
        return DeviceEvent.dispatcher;
    }


    /**
     * Looks for an exact Double key first, then uses the mask: a non-zero bitwise AND of the mask
     * with the value picks TRUE, otherwise FALSE. For example, mask 4 and value 6.0 give 4 & 6 =
     * 4, so TRUE; value 3.0 gives 0, so FALSE. intValue truncates, so 6.7 acts as 6.
     */
    private void selectVariant(double v) {
        Symbol s = null;
        Double d = v;
        // get explicit match for this value
        Object sym = variantMap.get(d);
        // if we don't have one, use the DI mask/possibilities
        if (sym == null) {
            Integer mask = (Integer) variantMap.get(MODEL_KEY);
            if (mask != null) {
                int maskVal = mask.intValue();
                sym = variantMap.get(Boolean.valueOf((maskVal & d.intValue()) != 0));
            }
        }
        if (sym instanceof Symbol) {
            s = (Symbol) sym;
        } else if (sym instanceof String) {
            // String entries need a non-null context. Each resolved symbol is cached under the
            // exact value, so the next identical value finds it directly.
            s = (Symbol) context.getSymbol((String) sym);
            // cache the resolved Symbol for this value
            if (s != null) {
                variantMap.put(d, s);
            }
        }
        if (s == null) {
            // Values with no match draw the empty symbol instead of keeping the old graphic.
            s = Symbol.EMPTY;
        }
        applyGraphic(s);
    }


    private void applyGraphic(Symbol s) {
        // Nothing happens when the current graphic equals s. Otherwise a fresh instance is made
        // for this context and engine, and the old graphic is released only after that succeeds;
        // on failure the old graphic stays, and a repaint is still requested.
        if ((symbolGraphic == null) || (!symbolGraphic.equals(s))) {
            try {
                Symbol inst = (Symbol) s.instantiate(context, engine);
                if (symbolGraphic != null) {
                    symbolGraphic.release();
                }
                symbolGraphic = inst;
                symbolGraphic.applyTo(this, true);
            } catch (Exception ex) {
                Toolbox.logException(ex);
            }
            if (context != null) {
                context.repaintShape(this);
            }
        }
    }


    private void handleUnhandled(DeviceEvent re) {
        // Without a parent, a ReceiverRegistry for this object is posted to the Swing event
        // thread. With a parent, the graphic is rebuilt from the source, which must be non-null,
        // and the object is repainted.
        if (parent == null) {
            SwingUtilities.invokeLater(new ReceiverRegistry(this));
        } else {
            if (symbolGraphic != null) {
                symbolGraphic.release();
            }
            symbolGraphic = source.buildSymbol(context);
            assert symbolGraphic != null;
            symbolGraphic.applyTo(this, true);

            if (context != null) {
                context.repaintShape(this);
            }
        }
    }


    /**
     * The point is mapped through the inverse of the full transform into this object's local
     * space. Variant objects ignore input. source must be non-null here, unlike in release and the
     * methods after it.
     */
    public void press(Point2D p, MouseEvent me, double zoomDepth) {
        if (!hasVariants()) {
            source.onPress(getInverseTransform().transform(p, null), me, this);
        }
    }


    public void mouseHover(Point2D p, MouseEvent me, double zoomDepth) {
        if (!hasVariants()) {
            source.onMouseOver(getInverseTransform().transform(p, null), me, this);
        }
    }


    public void drag(Point2D p, MouseEvent me, double zoomDepth) {
        if (!hasVariants()) {
            source.onDrag(getInverseTransform().transform(p, null), me, this);
        }
    }


    public void click(Point2D p, MouseEvent me, double zoomDepth) {
        if (!hasVariants()) {
            // Unlike press, hover and drag, the click is forwarded without this object.
            source.onClick(getInverseTransform().transform(p, null), me);
        }
    }


    public void dispatchOpen(Interactor intr, Area area, Orientation r, boolean anim) {
        if ((context != null) && (!hasVariants())) {
            // With no area given, the popup anchors to this object's own bounds in parent
            // coordinates. It requires the context's frame and the canvas to be non-null.
            if (area == null) {
                area = getBounds2();
            }
            context.getFrame().showPopup(context, intr, (getCanvas()).toScreenRect(area), r, anim);
        }
    }


    /**
     * Drawing uses a copy of g2, so translation, clip and composite do not leak to siblings. The
     * overlay is drawn after the symbol, and only when not painting quick, so it sits on top.
     * symbolGraphic and transformRule must be non-null.
     */
    @Override
    public void paint(Graphics2D g2, boolean quick) {
        // Quick paints first call notifyChanged on an event-emitting source. The clip is applied
        // after the translation and rule transform, so it is in the symbol's own coordinates.
        if (visible) {
            if (quick) {
                if ((source != null) && (source instanceof EventSource)) {
                    ((EventSource) source).notifyChanged();
                }
            }
            Graphics2D g2copy = (Graphics2D) g2.create();
            g2copy.translate(posX, posY);
            g2copy.transform(transformRule.getTransform());
            Shape clip = transformRule.getClip();
            if (clip != null) {
                g2copy.clip(clip);
            }
            g2copy.setComposite(transformRule.getComposite());
            Iterator it = symbolGraphic.iterator();
            while (it.hasNext()) {
                Shape2 sh = (Shape2) it.next();
                sh.paint(g2copy, quick);
            }
            if (!quick) {
                if (overlay != null) {
                    overlay.paint(g2copy, false);
                }
            }
            g2copy.dispose();
        }
    }


    /**
     * get the natural area of this object, e.g. the area of
     * its Symbol, but no transforms (scaling, rotation, position)
     * applied
     */
    public Area getShapeArea() {
        // Union of the bounds of the graphic's shapes in local coordinates; it is empty if no
        // shape has bounds.
        Area area = new Area();
        Iterator it = symbolGraphic.iterator();
        while (it.hasNext()) {
            Shape2 s2 = (Shape2) it.next();
            Area a = s2.getBounds2();
            // some Shapes have no area
            if (a != null) {
                area.add(a);
            }
        }
        return area;
    }


    @Override
    public Area getBounds2() {
        // getShapeArea returns a new Area, so transforming it in place changes no shared state.
        Area area = getShapeArea();
        area.transform(getLocalTransform());
        return area;
    }


    /**
     * Translation is applied before the rule, so a local point p maps to (posX, posY) plus the
     * rule applied to p. For example, at (40, 22) with an identity rule, local (0, 0) maps to (40,
     * 22). The cached instance itself is returned, so callers must not change it.
     */
    public AffineTransform getLocalTransform() {
        if (cachedTransform == null) {
            AffineTransform txf = new AffineTransform();
            txf.translate(posX, posY);
            if (transformRule != null) {
                txf.concatenate(transformRule.getTransform());
            }
            cachedTransform = txf;
        }
        return cachedTransform;
    }


    public AffineTransform getInverseTransform() {
        try {
            // A singular transform, such as a zero scale in the rule, is logged, and the identity
            // is used instead.
            return getTransform().createInverse();
        } catch (NoninvertibleTransformException ex) {
            Toolbox.logException(ex);

        }
        return new AffineTransform();
    }


    @Override
    public AffineTransform getTransform() {
        // Built fresh from the parent's transform on each call. Without a parent, only the rule's
        // transform is returned, without the position offset.
        if (parent != null) {
            AffineTransform aft = parent.getTransform();
            aft.translate(posX, posY);
            aft.concatenate(transformRule.getTransform());
            return aft;
        }
        return transformRule.getTransform();
    }


    /**
     * For targeting UI operations like drag-and-drop & selection,
     * get the area of this object projected onto its parent
     * (untransformed if it lacks a parent).
     */
    public Area getParentArea() {
        // If the parent is null, the calling thread sleeps 150 ms once and checks again, so a
        // parent set meanwhile on another thread is still used. Otherwise the bounds come back
        // untransformed, and interruption is ignored.
        Area area = new Area(getBounds2());
        if (parent == null) {
            System.out.println("Warning: null parent for " + this + " on Thread " + Thread.currentThread());
            try {
                Thread.sleep(150);
            } catch (InterruptedException ie) {
            }
        }
        if (parent != null) {
            area.transform(parent.getTransform());
        } else {
            System.out.println("Warning: parent for " + this + " was unresolved");
        }
        return area;
    }


    public boolean containsPoint(double x, double y) {
        // The point is in the space that the parent's transform maps into.
        return getParentArea().contains(x, y);
    }


    public boolean containsPoint(Point2D p) {
        return getParentArea().contains(p);
    }


    public boolean intersects(Rectangle2D rect) {
        // True only when rect wholly contains the bounding box of the projected area; partial
        // overlap gives false.
        return (rect.contains(getParentArea().getBounds2D()));
    }


    public void setOverlay(Shape2 shape) {
        // Setting the same shape does nothing, and null removes the overlay. The previous overlay
        // is detached, but the new one is not attached here.
        if (shape != overlay) {
            if (overlay != null) {
                overlay.detach();
            }
            overlay = shape;
            if (context != null) {
                context.repaintShape(this);
            }
        }
    }


    public void release(Point2D location, MouseEvent me, double zoom) {
        if (source != null) {
            // The release is forwarded as a mouse-over at the local point; unlike press, it also
            // runs for variant objects.
            source.onMouseOver(getInverseTransform().transform(location, null), me, this);
        }
    }


    public void mouseExit() {
        if (source != null) {
            source.onMouseExit(this);
        }
    }


    public Interactor hitTest(double x, double y) {
        if (source != null) {
            // Only the position is subtracted, not the rule's transform; for example, (50, 30) at
            // position (40, 22) becomes (10, 8).
            return source.hitTest(x - posX, y - posY);
        }
        return null;
    }


    public void onDragSourceDrag(DragSourceDragEvent dsde) {
        if (source != null) {
            source.onDragSourceDrag(dsde, this);
        }
    }


    public void onDragSource(DragSourceEvent dse) {
        if (source != null) {
            source.onDragSource(dse, this);
        }
    }


    public void onDragSourceDrop(DragSourceDropEvent dsde) {
        if (source != null) {
            source.onDragSourceDrop(dsde, this);
        }
    }


    public Interactor findTarget(double x, double y) {
        if (source != null) {
            // The point is shifted by the position alone, as in hitTest; without a source there is
            // no target.
            return source.findTarget(x - posX, y - posY);
        }
        return null;
    }


    public boolean acceptDragOver(double x, double y, DropTargetDragEvent dtde) {
        // Without a source, drags are refused.
        boolean result = false;
        if (source != null) {
            result = source.acceptDragOver(x - posX, y - posY, dtde, this);
        }
        return result;
    }


    public void onDropTargetExit(DropTargetEvent dte) {
        if (source != null) {
            source.onDropTargetExit(dte, this);
        }
    }


    public boolean acceptDrop(double x, double y, DropTargetDropEvent dtde) {
        boolean result = false;
        if (source != null) {
            // The drop is forwarded with position-relative coordinates; without a source it is
            // refused.
            result = source.acceptDrop(x - posX, y - posY, dtde);
        }
        return result;
    }

}
