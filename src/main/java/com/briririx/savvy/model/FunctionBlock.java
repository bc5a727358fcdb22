/*
 * Represents one block placed in a program sheet: a block type from the static library plus a base
 * id. The block's parameters take the consecutive ids from baseId to baseId + number - 1, and
 * getParameterById creates each one on the device when it is first asked for. Labels, placement,
 * orientation and collapse state are kept in the device's UserData, not in fields here. Mouse
 * handling first turns each point into a region code through getRegion, which also sets
 * clickedParameter; the hover, click, popup and cursor methods then switch on that code, so
 * getRegion must run before them. Rendering builds Symbol layers sized from the type's bounds, and
 * the block also serves as its own clipboard and drag Transferable.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.PreviewContext;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.UrlDeviceContext;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.ChangeFbNameMenuItem;
import com.briririx.savvy.ui.ClearDeviceMenuItem;
import com.briririx.savvy.ui.ClearSfdInfoAction;
import com.briririx.savvy.ui.CopyFbMenuItem;
import com.briririx.savvy.ui.DeleteFbMenuItem;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.FunctionBlockMenuItem;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ScrollablePopupMenu;
import com.briririx.savvy.ui.SelectionManager;
import com.briririx.savvy.ui.SetSfdInfoMenuItem;
import com.briririx.savvy.ui.SetTimebaseMenuItem;
import com.briririx.savvy.ui.ShowProgramEditorMenuItem;
import com.briririx.savvy.ui.ShowProgramMenuItem;
import com.briririx.savvy.ui.SuppressLabelFeedbackMenuItem;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * A function block of a program, with its parameters and graphics.
 */
 public class FunctionBlock extends Interactor
                            implements GraphicPlacement, EventSource,
                                       ClipboardOwner, Transferable {

    /**
     * Shared template outlines for parameter highlights. Each is defined around the origin and
     * later rotated and moved onto a parameter by transformPath. They are parsed once, when the
     * class loads.
     */
    private static GeneralPath circlePath = null;
    private static GeneralPath rightArrowPath = null;
    private static GeneralPath leftArrowPath = null;
    static {
        try {
            circlePath = DShape.parsePath("O -10 -10 20");
            rightArrowPath = DShape.parsePath(
                "M 0 -10 L 10 0 L 0 10 B -13.5 9.5 -13.5 -9.5 0 -10");
            leftArrowPath = DShape.parsePath(
                "M -7 -7 L 0 0 L -7 7 Q -4 10 0 10 B 13.5 9.5 13.5 -9.5 0 -10 Q -4 -10 -7 -7");
        } catch (Exception e1) {
            // A parse failure is only logged, so the affected path stays null and class
            // initialization goes on.
            Toolbox.logException(e1);
        }
    }

    /**
     * Fixed transforms picked by getRotationTransform. AffineTransform takes its arguments in the
     * order (m00, m10, m01, m11, m02, m12). So rotate180 maps (x, y) to (-x, -y), reflect maps (x,
     * y) to (y, x) and reflectNeg maps (x, y) to (-y, -x). For example, the point (10, 0) goes to
     * (-10, 0), (0, 10) and (0, -10) respectively.
     */
    private static AffineTransform identityTransform
         = new AffineTransform(1F, 0F, 0F, 1F, 0F, 0F);
    private static AffineTransform reflectNegTransform
         = new AffineTransform(0F, -1F, -1F, 0F, 0F, 0F);
    private static AffineTransform rotate180Transform
         = new AffineTransform(-1F, 0F, 0F, -1F, 0F, 0F);
    private static AffineTransform reflectTransform
         = new AffineTransform(0F, 1F, 1F, 0F, 0F, 0F);

    /**
     * The owning container. Equality compares it by reference, and the device, settings and user
     * data are all reached through it.
     */
    public final BlockContainer sheet;
    /**
     * First parameter id of the block; with blockType.number parameters, the block owns ids baseId
     * through baseId + number - 1.
     */
    public int baseId;
    public FunctionBlockInfo blockType;
    /**
     * Set by hitTest and read by getDragOverlay, which checks whether the dragged parameter is the
     * one the pointer last hit.
     */
    private Parameter hoverParameter = null;  // hit-test target
    /**
     * The last parameter reported to DragController during acceptDragOver, kept so the hover item
     * is only updated when the target changes.
     */
    private Parameter dropTargetParameter = null;  // drop-target
    /**
     * Written by getRegion, acceptDragOver and acceptDrop. The region 3 and 19 branches of the
     * mouse methods dereference it, so they rely on getRegion having just found a parameter.
     */
    private Parameter clickedParameter = null; // mouse-clicked parameter
    /**
     * The menu button built by createHoverShape. getRegion tests the pointer against it to add 16
     * to the region code, so it always reflects the previous hover pass.
     */
    private DShape hoverShape  = null;  // menu button in the hover overlay
    /**
     * Registry that addListener, removeListener and fireEvent delegate to.
     */
    private ListenerRegistry dragHandler = new ListenerRegistry(this);

    public FunctionBlock(BlockContainer sheet, FunctionBlockInfo type, int id) {
        this.sheet = sheet;
        this.blockType = type;
        this.baseId = id;
    }

    /**
     * Two blocks are equal only when they share the same container and type objects, compared by
     * reference, and the same base id; hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FunctionBlock)) {
            return false;
        }
        FunctionBlock other = (FunctionBlock) o;
        return sheet == other.sheet && other.blockType == blockType && baseId == other.baseId;
    }

    @Override
    public int hashCode() {
        // Starts from the base id and adds 37 * (629 + h) for each non-null component hash, so
        // equal blocks hash equally. For example, base id 5 with type hash 1 and a null sheet
        // gives 5 + 37 * 630 = 23315.
        int hash = baseId;
        if (blockType != null) {
            hash += 37 * (629 + blockType.hashCode());
        }
        if (sheet != null) {
            hash += 37 * (629 + sheet.hashCode());
        }
        return hash;
    }

    @Override
    public Device getDevice() {
        return sheet.getDevice();
    }

    public Firmware getDocument() {
        return sheet.getSettings();
    }

    public UserData getUserData() {
        return getDevice().getUserData();
    }

    public int getBaseId() {
        return baseId;
    }

    /**
     * Returns the number of parameters owned by the Function Block.
     */
    public int getParameterCount() {
        return blockType.number;
    }

    /**
     * Returns the type code for this block, or 1 if it is the sheet block.
     */
    public int getTypeCode() {
        // Reports the generic code 1 when the type id equals the sheet's own protocol code;
        // getBlockType does the reverse mapping.
        return (blockType.id == getSheetCode(sheet)) ? 1 : blockType.id;
    }

    public boolean isSelectable() {
        return true;
    }

    /** A protected block type stays where it is (see remove), so it is not copied either. */
    public boolean isCopyable() {
        return blockType.protection.isModifiable();
    }

    /**
     * Returns true if this block is the "sheet" represented by the BlockContainer.
     */
    public boolean isSpecial() {
        return (blockType.id == getSheetCode(sheet));
    }

    public void remove() {
        // For types whose protection forbids changes, removal is skipped without any error.
        if (blockType.protection.isModifiable()) {
            sheet.removeBlock(this);
        }
    }

    public boolean hasActiveParameter() {
        // Returns true as soon as any parameter of kind ASSOCIATION is found; a block with none
        // returns false.
        for (Parameter p : (Iterable<Parameter>) getParameters()) {
            if (p.info.kind == ParamType.ASSOCIATION) {
                return true;
            }
        }
        return false;
    }

    public boolean allNonZeroParams() {
        // Only ASSOCIATION parameters are checked, and a block with none of them counts as all
        // non-zero. getBorderStyle uses the result to choose between the OK and warning borders.
        for (Parameter p : (Iterable<Parameter>) getParameters()) {
            if (p.info.kind == ParamType.ASSOCIATION) {
                if (p.getValue() == 0) return false;
            }
        }
        return true;
    }

    public boolean isCollapsed() {
        return isLabelSuppressed();
    }

    public void setName(String name) {
        getUserData().setBlockLabel(this, name);
    }

    public void showInfo() throws IOException, URISyntaxException {
        ManualGenerator.openFunctionBlock(this);
    }

    public boolean isValueAllowed(Parameter p, double proposedValue) {
        // Rejects a value only when all four conditions hold: the type id is 303 or 304, the
        // parameter is at offset 9 from the base id, the proposed value is exactly 2, and the
        // sheet settings report not enabled. Every other combination is allowed.
        return ((blockType.id != 303
              && blockType.id != 304)
             || p.id - baseId != 9 || proposedValue != 2
             || sheet.getSettings().isEnabled());
    }

    /**
     * Unregisters all of the Function Block's Parameters from the Device.
     */
    public void removeParameters() {
        // Null entries from the iterator are skipped, so only real parameters are unregistered
        // from polling.
        for (Parameter p : (Iterable<Parameter>) getParameters()) {
            if (p != null) {
                getDevice().unregisterPoll(p);
            }
        }
    }

    protected String getIdLabel() {
        // The fallback name for a block without a label, for example "@12" for base id 12;
        // getQualifiedName puts the type label in front of it.
        return "@"+baseId;
    }

    public String getQualifiedName() {
        return blockType.label + getIdLabel();
    }

    public String getDisplayName() {
        // Uses the user-assigned label if there is one, otherwise the bare "@id" form; unlike
        // describe, it never includes the type label. A missing UserData is treated like a missing
        // label.
        String name = null;
        UserData data = getUserData();
        if (data != null) {
            name = data.getBlockLabel(this);
        }
        if (name == null) {
            name = getIdLabel();
        }
        return name;
    }

    @Override
    public String describe() {
        // Same lookup as getDisplayName, but the fallback is the qualified name (the type label
        // followed by "@id"); toString and the hover text use this form.
        String name = null;
        UserData data = getUserData();
        if (data != null) {
            name = data.getBlockLabel(this);
        }
        if (name == null) {
            name = getQualifiedName();
        }
        return name;
    }

    @Override
    public String toString() {
        return describe();
    }

    public String toClipboardText() {
        // Builds three lines: the describe text (appended through toString), the qualified name,
        // and the type description.
        StringBuffer sb = new StringBuffer();
        sb.append(this);
        sb.append("\n");
        sb.append(getQualifiedName());
        sb.append("\n");
        sb.append(blockType.description);
        return sb.toString();
    }

    public Macro getWidget() {
        // The wrapping Macro is looked up in the container on every call. Null means no widget,
        // which hasWidget and the delete menu item test.
        return sheet.findWrapper(this);
    }

    public boolean hasWidget() {
        return getWidget() != null;
    }

    /**
     * Returns the Function Block's primary palette item.
     */
    public final UrlDeviceContext getPrimaryItem() {
        return getItem(false);
    }

    public UrlDeviceContext getItem(boolean detail) {
        // Only a detailed request uses the widget's primary item. Otherwise, or when there is no
        // widget, a new context is built on the type's note.
        if (detail) {
            Macro wid = getWidget();
            if (wid != null) {
                return wid.getItem(false);
            }
        }
        return new UrlDeviceContext(this, blockType.note);
    }

    public ArrayList getSubBlocks() {
        // A plain block always returns a new, empty list.
        return new ArrayList();
    }

    public Iterable getParameters() {
        // Each call returns a new iterable, so every loop starts from the first parameter.
        return new ParameterIterable(this);
    }

    /**
     * Populates the Function Block's parameters.
     */
    public void createParameters() {
        // Each getParameterById call registers the parameter with the device through
        // loadParameterAt. The return values are thrown away because creating the parameters is
        // the only goal.
        int count = getParameterCount();
        int base = getBaseId();
        for (int i = 0; i < count; i++) {
            getParameterById(base+i);    // to initialize the parameters
        }    
    }

    /**
     * Reloads parameter data for all existing parameters.
     */
    public void refreshParameters() {
        // Goes through getParameterById, so any parameter that does not exist yet is created
        // before initialize is called on it.
        for (int i = 0; i < blockType.number; i++) {
            getParameterById(baseId+i).initialize();
        }
    }

    public RouteEnd setPlacementRoute(
                           Parameter p, UserGraphicPoint point) {
        // Converts a parameter's icon position from type-graphic coordinates to a placement point:
        // subtract the bounds origin, add the block's point and keep its page. For example, iconX
        // 30 with bounds x 10 and point.x 100 gives x 120. A null parameter yields null.
        return (p == null)
            ? null
            : new RouteEnd(new UserGraphicPoint(
                             p.info.iconX - blockType.getBounds().getX()
                                 + point.x,
                             p.info.iconY - blockType.getBounds().getY()
                                 + point.y,
                             point.page
                           ),
                           p.info.rotation,
                           p.info.direction
               );
    }

    /**
     * The same offset from the top-left of the type's bounds, used for hit testing and for placing
     * highlight paths.
     */
    public double getRelativeX(Parameter p) {
        return p.info.iconX - blockType.getBounds().getX();
    }

    public double getRelativeY(Parameter p) {
        return p.info.iconY - blockType.getBounds().getY();
    }

    protected Parameter findParameterAt(Point2D point) {
        return findParameterNear(point.getX(), point.getY());
    }
        
    /**
     * If one of this block's parameters is within 10 pixels of the
     * argument Point, that parameter is returned, otherwise null.
     */
    protected Parameter findParameterNear(double x, double y) {
        // Iteration order breaks ties: the first visible, non-excluded parameter closer than 10
        // units wins. Distances are compared squared, so dx 6 and dy 8 (exactly 100) is rejected,
        // while dx 6 and dy 7 (85) matches. Parameters marked GROUP_HIDDEN never match.
        for (Parameter p : (Iterable<Parameter>) getParameters()) {
            if (p.info.direction != Parameter.GROUP_HIDDEN && !isExcluded(p)) {
                double dx = getRelativeX(p) - x;
                double dy = getRelativeY(p) - y;
                if (dx * dx + dy * dy < 100) {  // within 10 pixels
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Returns a parameter owned by this Function Block or null. 
     */
    public Parameter getParameterById(int id) {
        // The range check is an assertion, so it only runs when assertions are enabled.
        assert (id >= baseId && id < baseId + blockType.number)
            : (this + "; requested id = " + id);

        return loadParameterAt(id - baseId);
     }
    
    /**
     * Returns the parameter at the specified index within the block.
     */
    public Parameter loadParameterAt(int idx) {
        
        assert idx < blockType.number;

        // Parameter metadata is looked up by type id, index within the block and container. The
        // device then receives the absolute id baseId + idx and returns the Parameter registered
        // for it.
        ParameterInfo info = FbeParameters.getParameterInfo(
            blockType.id, idx, sheet);
        
        return getDevice().addParameter(baseId + idx, this, info);
    }

    protected boolean ownsId(int id) {
        // Range check by offset: with base id 100 and 10 parameters, ids 100 to 109 are owned and
        // 110 is not.
        int offset = id - baseId;
        return (offset >= 0 && offset < blockType.number);
    }

    public boolean ownsParameter(Parameter p) {
        if (p != null) {
            return this.ownsId(p.id);
        } else {
            return false;
        }
    }

    public static boolean containsParameter(Parameter p, Collection c) {
        // Every element is cast to FunctionBlock, so the collection must hold only blocks. A null
        // parameter is never contained, because ownsParameter returns false for it.
        Iterator it = c.iterator();
        while (it.hasNext()) {
            FunctionBlock b = (FunctionBlock) it.next();
            if (b.ownsParameter(p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the Parameter should be hidden because
     * it is incompatible with the Device type.
     */
    public boolean isExcluded(Parameter p) {
        // Only parameter index 7 of type 313 can be excluded, and only when the device's type is
        // absent from PLX_JLX_TYPES. Arrays.binarySearch returns a negative value for a missing
        // key and requires that array to be sorted.
        return (blockType.id == 313
                && p.info.index == 7
                && Arrays.binarySearch(DeviceType.PLX_JLX_TYPES, getDevice().getType2()) < 0);
    }

    /**
     * Returns the Palette Items for the FB.
     */
    public UrlDeviceContext[] getViews(Parameter p, boolean forDeleteLabel) {

        try {
            // Two items are returned only when the caller is not building for label deletion, the
            // device is allowed, and labels exist on the block or on the given parameter; the
            // labels item comes first. Any exception is logged and turns into a null result.
            UserData data = getUserData();

            if (!forDeleteLabel
                && Capabilities.isDeviceAllowed(getDevice()) & data != null
                && (data.hasLabels(this) || data.hasLabels(p))) {
                // Put the labels item right above the primary one.
                return new UrlDeviceContext[] {
                    new UrlDeviceContext(this, "sfd.dvg"),
                    getItem(true)
                };
            } else {
                return new UrlDeviceContext[] {
                    getItem(true)
                };
            }
        } catch (Exception e1) {
            Toolbox.logException(e1);
            return null;
        }
    }

    /**
     * Copies the Values of this Block's Parameters into the ValueMap.
     */
    public void copyValuesTo(ValueMap map) {
        // Walks the parameter offsets in order. A multi-word value uses up several ids, so the
        // loop index skips past them.
        for (int i = 0; i < blockType.number; i++) {
            ParameterInfo paramInfo = FbeParameters.getParameterInfo(
                                    blockType.id, i, sheet);
            int pid = baseId + i;
            // The value is worked out by the parameter kind from this block and its info, not read
            // from a Parameter object.
            double vv = paramInfo.kind.getAdjustedValue(this, paramInfo);
            // The range size is halved to count two-byte words, since readWord steps two bytes at
            // a time. For example, size 4 gives len 2: the encoded value is split into words
            // written at pid and pid + 1, and i advances one extra step to skip pid + 1.
            int len = paramInfo.range.getSize() / 2;
            if (len > 1) {
                byte[] buf = paramInfo.range.encodeValue(vv);
                for (int j = 0; j < len; j++) {
                    // Writable kinds always overwrite. Other kinds only fill the map when it has
                    // no value for pid yet, so existing entries are kept.
                    if (paramInfo.kind.isWritable() || !map.hasValue(pid)) {
                        map.setValue(pid + j, Device.readWord(buf, 2*j));
                    }
                }
                i += (len - 1);
            } else {
                if (paramInfo.kind.isWritable() || !map.hasValue(pid)) {
                    map.setValue(pid, vv);
                }
            }
        }
    }

    /**
     * Erases all of the function block's values from the value map.
     */
    public void clearValues(ValueMap map) {
        for (int i = 0; i < blockType.number; i++) {
            // Removes exactly the ids the block owns, one for each parameter index.
            map.removeValue(baseId + i);
        }
    }

    /**
     * True if editing has any effect on the Device.
     */
    protected boolean isEditable(Parameter p) {
        // A parameter that is not valid for itself is never editable. On the sheet block the
        // container decides; on every other block the answer is true.
        if (!p.info.isValidFor(p)) {
            return false;
        } else if (isSpecial()) {
            return sheet.isParameterEditable(p);
        } else {
            return true;
        }
    }

    /**
     * Copies this Function Block into the specified destination Device.
     * <p>
     * If <code>keepID</code> is <code>true</code>, the copy keeps this block's
     * base ID; otherwise a new ID is allocated in the destination program.
     * </p>
     */
    public void copyInto(Device device, UserGraphicPoint userKey,
                         boolean keepID) {

        // sameDevice lets the UserData and parameter copying tell a duplicate on the same device
        // apart from a transfer to another device.
        boolean sameDevice = device.equals(getDevice());
        BlockContainer destProgram = device.getProgram();
        UserData data = getUserData();

        // Without keepID, the destination program hands out a new base id for a range the size of
        // the type's parameter count.
        int baseID = (keepID) ? baseId
                              : destProgram.nextIndex(blockType.number);
        FunctionBlock copy = new FunctionBlock(destProgram, blockType, baseID);

        // The copy is added to the destination program before user data and parameter values are
        // copied onto it.
        destProgram.addBlock(copy);
        data.copyBlock(this, copy, userKey, sameDevice);
        copyParametersTo(copy, data, sameDevice);
    }
    
    /**
     * Copies this Function Block's Parameters into the specified FB, which
     * must be of the same type as this one.
     */
     public void copyParametersTo(FunctionBlock copy, UserData data, 
                                  boolean sameDevice) {
        // Works index by index, so both blocks must have the same parameter count. A value is only
        // transferred when this side is readable and the target is writable, but user data is
        // copied for every pair.
        for (int i = 0; i < blockType.number; i++) {
            Parameter param = getParameterById(baseId + i);
            Parameter copyParam = copy.getParameterById(copy.baseId + i);
            if (param.info.kind.isReadable() && copyParam.isWritable()) {
                copyParam.setValue(param.getValue());
            }
            data.copyParameter(param, copyParam, null, sameDevice);
        }
    }
    
    /**
     * Returns the Parameter of the given block whose relative
     * index matches the given Parameter.
     */
    public Parameter mapParameter(Parameter ref, FunctionBlock dest) {
        // The target keeps the same offset from its own base: with this base 100, ref id 103 and
        // dest base 200, the result is parameter 203. A null argument or a parameter that is not a
        // function block parameter gives null.
        if (ref != null && ref.isFunctionBlock() && dest != null) {
            return dest.getParameterById(dest.baseId
                                             - this.baseId
                                             + ref.id);
        } else {
            return null;
        }
    }

    /**
     * Applies a HashMap of config values to the parameter that the
     * Function Block type specifies.
     */
    public void applyConfig(HashMap config) {
        // The type's instanceLimit is used here as a parameter offset, with -1 meaning no such
        // parameter. That parameter's kind decides how the map is applied.
        if (blockType.instanceLimit != -1) {
            Parameter param = getParameterById(
                baseId+blockType.instanceLimit);
            if (param != null) {
                param.info.kind.populate(param, config);
            }
        }
    }

    ////// Mouse Behavior Methods //////

    @Override
    public void onMouseOver(Point2D uiPoint, MouseEvent e, DObject dobj) {
        // The region is computed once and then drives the status text, overlay and cursor
        // together. Building the overlay also replaces hoverShape, which the next getRegion call
        // tests.
        int zone = getRegion(uiPoint, e);
        dobj.setStatus(getHoverText(zone));
        dobj.setOverlay(createHoverShape(zone, dobj));
        dobj.setCursor(getHoverCursor(zone));
    }

    @Override
    public void onMouseExit(DObject dobj) {
        // Clears all three hover effects, so nothing from the last region is left behind.
        dobj.setStatus("");
        dobj.setCursor((Cursor) null);
        dobj.setOverlay((Shape2) null);
    }

    /**
     * Handles a mouse click on the Function Block.
     */
    @Override
    public void onDrag(Point2D uiPoint, MouseEvent e, DObject dobj) {
        // Regions come from getRegion: 1 outside the editor, 2 the editor body, 3 a parameter,
        // plus 16 when over the menu button. The default branch throws, since getRegion returns no
        // other value.
        switch (getRegion(uiPoint, e)) {
            case 1:
                // FB Body -> Show Widget
                openPrimary(e);
                break;

            case 2:
                // In the editor, shift-click toggles the selection instead of opening the primary
                // item.
                if (SfdEditor.isEditorEvent(e) && e.isShiftDown()) {
                    SelectionManager.toggleItem(dobj);
                } else {
                    openPrimary(e);
                }
                break;
            case 3:
                // Parameter -> open its configuration
                Rectangle2D.Double hitRect = new Rectangle2D.Double(
                    getRelativeX(clickedParameter)+dobj.getX(),
                    getRelativeY(clickedParameter)+dobj.getY(),
                    1.0,
                    1.0
                );
                // openConfig gets a one-unit area at the parameter's on-screen position: the
                // DObject's origin plus the parameter's offset from the block.
                clickedParameter.openConfig(
                                e, dobj,
                                new Area(hitRect),
                                clickedParameter.info.rotation);
                break;
            case 17: case 18: case 19:
                // Popup Menu
                onClick(uiPoint, e);
                break;
            default:
                throw new RuntimeException(
                    "invalid region in FunctionBlock.mouseClicked()");
        }
    }

    public void openPrimary(MouseEvent e) {
        // Show the widget or the quick help.
        Palette.openFromEvent(e, getPrimaryItem());
    }

    @Override
    public void onClick(Point2D uiPoint, MouseEvent e) {

        JPopupMenu menu;

        // Body regions, with or without the menu-button bit, get the block menu; parameter regions
        // get the parameter's own menu. The popup is shown after the switch, so every case must
        // assign menu.
        switch (getRegion(uiPoint, e)) {

            case 1: case 2: case 17: case 18:
                // FB Body || SfdFrame Body -> Program Popup Menu
                menu = new ScrollablePopupMenu();

                menu.add(new FunctionBlockMenuItem(this));
                menu.add(new CopyFbMenuItem(this));
                // Everything after the info and copy items needs engineer-level capabilities. Each
                // item receives editable, so it can disable itself on a read-only sheet.
                if (Capabilities.isEngineerOrAbove()) {
                    boolean editable = sheet.isEditable();
                    menu.addSeparator();
                    menu.add(new ChangeFbNameMenuItem(
                                     this,
                                     Palette.getFrame((ComponentEvent) e),
                                     editable));

                    if (Capabilities.isDeviceAllowed(sheet.getDevice())) { 
                        menu.add(
                           new ClearSfdInfoAction(this, e.getComponent(), editable));
                        menu.add(
                           new SetSfdInfoMenuItem(
                              this, this, e.getComponent(), editable));
                        menu.add(
                           new SuppressLabelFeedbackMenuItem(this, editable));
                        
                        // add grouping 
                        SelectionManager.populateMenu(
                                        e, menu, this,
                                        (AbstractFrame) Palette.getFrame((ComponentEvent) e),
                                        editable);
                    }

                    addExtraMenuItems(menu, uiPoint,e, editable);
                    // Delete is only offered for modifiable types, and it is disabled while a
                    // widget wraps the block or the sheet is not editable.
                    if (blockType.protection.isModifiable()) {
                        boolean ok = editable && !hasWidget();
                        menu.addSeparator();
                        menu.add(new DeleteFbMenuItem(this, ok));
                    }
                    // Sheet-wide actions are only added on the sheet's own block.
                    if (isSpecial()) {
                        menu.addSeparator();
                        menu.add(new SetTimebaseMenuItem(
                                    sheet, Palette.getFrame((ComponentEvent) e),
                                    editable)
                        );
                        menu.add(
                            new ShowProgramMenuItem(null, sheet, editable));
                        menu.add(
                            new ClearDeviceMenuItem(
                                getDevice(), Palette.getFrame((ComponentEvent) e),
                                false, editable
                            )
                        );
                    }
                    // As in applyConfig, instanceLimit gives the offset of a parameter whose kind
                    // adds extra items. Each factory may return null, and that item is then left
                    // out.
                    if (blockType.instanceLimit != -1) {
                        Parameter xfrCnt = getParameterById(
                            baseId + blockType.instanceLimit);
                        if (xfrCnt != null) {
                            menu.addSeparator();
                            menu.add(new ShowProgramEditorMenuItem(
                                xfrCnt, e, editable));
                            JMenuItem menuItem = xfrCnt.info.kind.createMenuItem(
                                xfrCnt, e, editable);
                            if (menuItem != null) {
                                menu.add(menuItem);
                            }
                            JMenuItem configItem = xfrCnt.info.kind.createConfigMenuItem(
                                xfrCnt, e, editable);
                            if (configItem != null) {
                                menu.add(configItem);
                            }
                            JMenuItem editItem = xfrCnt.info.kind.createEditMenuItem(
                                xfrCnt, e, editable);
                            if (editItem != null) {
                                menu.add(editItem);
                            }
                            JMenuItem actionItem = xfrCnt.info.kind.createActionMenuItem(
                                xfrCnt, e, editable);
                            if (actionItem != null) {
                                menu.add(actionItem);
                            }
                            JMenuItem cfg = xfrCnt.info.kind.createMenuItem(
                                xfrCnt);
                            if (cfg != null) {
                                menu.addSeparator();
                                menu.add(cfg);
                            }
                        }
                    }
                }
                break;
            case 3: case 19:
                // Parameter -> Parameter Popup Menu
                menu = clickedParameter.createPopupMenu(uiPoint, e);
                break;
            default:
                throw new RuntimeException(
                    "invalid region in FunctionBlock.popupTriggered()");
        }
        Palette.showPopup(menu, e);
    }

    /**
     * Subclasses may add extra menu items here.
     */
    protected void addExtraMenuItems(JPopupMenu menu, Point2D uiPoint, 
                                     MouseEvent e, boolean editable) {
    }

    /**
     * First, determines whether the specified MouseEvent lies on a Function
     * Block or a Parameter, and sets this.clickedParameter accordingly if it
     * lies on a parameter. Second, determines the hot zone under the event.
     */
    public int getRegion(Point2D uiPoint, MouseEvent e) {
        // Starting codes are 2 for editor events and 1 otherwise. Only editor events search for a
        // parameter, so a parameter region can only happen in the editor. For example, an editor
        // event near a parameter, with the point also inside the menu button, gives 3 + 16 = 19.
        int region = 0;
        
        // First, find the item under the mouse, set clickedParameter accordingly.
        if (SfdEditor.isEditorEvent(e)) {
            // In the editor, look for a parameter under the mouse
            region = 2;
            clickedParameter = findParameterAt(uiPoint);
        } else {
            // Elsewhere only the body counts
            region = 1;
            clickedParameter = null;
        }
        if (clickedParameter != null) {
            region = 3;   // It's a Parameter flag!
        }

        // Add 16 if the hover shape is being displayed and the mouse is over it
        if (hoverShape != null && uiPoint != null && hoverShape.getShape().contains(uiPoint)) {
            // 16 is a flag bit on top of the base region; createHoverShape tests it with zone &
            // 16.
            region += 16;
        }
        return region;
    }

    private Shape2 createHoverShape(int zone, DObject dobj) {
        ArrayList l = new ArrayList();
        Rectangle r = null;
        // The menu button is placed 15 units in from the bottom-right corner of the highlighted
        // bounds, or 11.5 units for a parameter highlight.
        double dx = -15, dy = -15;
        switch (zone) {
            case 1: case 17:  // Function Block
                r = DShape.BOX_161_ALT.getShape().getBounds();
                l.add(DShape.BOX_161_ALT);
                break;
            case 2: case 18:  // Function Block (SFD)
                // The editor body uses the same rounded outline as normal rendering, drawn with
                // the highlight style.
                Shape shape = createBodyShape(dobj.getRenderContext());
                r = shape.getBounds();
                l.add(new DShape(shape, PaintStyle.HIGHLIGHT));
                break;
            case 3: case 19:  // Parameter
                dx = -11.5;
                dy = -11.5;
                DShape circle = createShape(clickedParameter, circlePath);
                r = circle.getShape().getBounds();
                l.add(circle);
                break;
            default:
                throw new RuntimeException("invalid region in FunctionBlock.getHoverShape()");

        }
        if (r != null) {
            // For example, a body highlight with bounds x 0, width 100, y 0, height 60 puts the
            // button origin at (85, 45).
            double ex = r.x + r.width + dx;
            double ey = r.y + r.height + dy;

            // hoverShape is replaced on each pass. The active style is chosen when the region
            // already carries the 16 bit, meaning the pointer was over the previous button.
            hoverShape = new DShape("O 0 0 10",
                                    (zone & 16) != 0 ? PaintStyle.BUTTON_ACTIVE : PaintStyle.BUTTON,
                                    ex, ey);
            l.add(hoverShape);
            l.add(new DShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
                             PaintStyle.BUTTON_ARROW,
                             ex, ey));
        }
        // The highlight and the button are combined into one overlay DObject at the origin.
        return new DObject(0,0, new Symbol(l), RenderRule.identityRule);
    }

    private Cursor getHoverCursor(int zone) {
        switch (zone) {
            // Body regions show the finger cursor and the menu-button regions the default cursor;
            // region 3 passes null to setCursor.
            case 1: case 2:
                return Palette.FINGER_CURSOR;
            case 3:
                return null;
            case 17: case 18: case 19:
                return Palette.DEFAULT_CURSOR;
            default:
                throw new RuntimeException("invalid region in FunctionBlock.getHoverCursor()");
        }
    }

    public String getHoverString() {
        // Always uses the body text, so it does not depend on clickedParameter.
        return getHoverText(1);
    }

    private String getHoverText(int region) {
        switch (region) {
            case 1: case 2:
                return describe();
            case 3:
                return clickedParameter.getHoverText();
            case 17: case 18: case 19:
                return Toolbox.getString("LABEL_MENU");
            default:
                throw new RuntimeException("invalid region in FunctionBlock.getHoverString()");
        }
    }

    @Override
    public Interactor hitTest(double ppX, double ppY) {
        // A parameter near the point wins over the block body.
        hoverParameter = findParameterNear(ppX, ppY);
        if (hoverParameter == null) {
            return this;
        } else {
            return hoverParameter;
        }
    }

    ////// Drag & Drop Behavior Methods //////

    /**
     * Function Blocks are draggable only if their parent Device is unlocked.
     */
    @Override
    public int getFlags() {
        return (getDevice().isLocked())
           ? 0
           : 2;
    }

    @Override
    public Transferable createTransferable() {
        // The block itself is the drag payload; the flavor methods further down decide what it
        // yields.
        return this;
    }

    @Override
    public void onDragSourceDrag(DragSourceDragEvent e, DObject dobj) {
        // All three drag-source callbacks only refresh the overlay, so it follows the current drag
        // state.
        if (dobj != null) {
            dobj.setOverlay(getDragOverlay());
        }
    }
    @Override
    public void onDragSource(DragSourceEvent e, DObject dobj) {
        if (dobj != null) {
            dobj.setOverlay(getDragOverlay());
        }
    }
    @Override
    public void onDragSourceDrop(DragSourceDropEvent e, DObject dobj) {
        if (dobj != null) {
            dobj.setOverlay(getDragOverlay());
        }
    }

    @Override
    public Interactor findTarget(double userX, double userY) {
        // Only parameters can be drop targets; the block body never is.
        Parameter p = findParameterNear(userX, userY);
        if (p == null) {
            return null;
        } else {
            return p;
        }
    }

    @Override
    public boolean acceptDragOver(double point2Dx, double point2Dy,
                        DropTargetDragEvent e, DObject dobj) {

        boolean ok = false;
        // Reset first so a drag of something other than a parameter leaves no old parameter behind
        // for the status text.
        clickedParameter = null;
        if (DragController.getDragItem() instanceof Parameter) {

            clickedParameter = findParameterNear(point2Dx, point2Dy);
            // DragController is only told when the target parameter changes, including the change
            // to null when the pointer leaves a parameter.
            if (clickedParameter != dropTargetParameter) {
                DragController.setHoverItem(clickedParameter);
                dropTargetParameter = clickedParameter;
            }
            if (clickedParameter != null) {
                // The decision is handed to the target parameter, with NaN coordinates and no
                // DObject, since the point has already been resolved to that parameter.
                ok = clickedParameter.acceptDragOver(Double.NaN, Double.NaN, e, null);
            }
        }
        if (dobj != null) {
            dobj.setOverlay(getDragOverlay());
            // The status shows the parameter's hover text while over one and is cleared otherwise.
            dobj.setStatus((clickedParameter == null)
                ? "" : getHoverText(3));
        }
        return ok;
    }
 
    @Override
    public void onDropTargetExit(DropTargetEvent e, DObject dobj) {
        if (dobj != null) {
            dobj.setOverlay(getDragOverlay());
            dobj.setStatus("");
        }
    }
    @Override
    public boolean acceptDrop(double point2Dx, double point2Dy, DropTargetDropEvent e) {

        boolean ok = false;
        // Unlike acceptDragOver, the drag item's type is not checked here; the parameter found
        // near the point decides alone.
        clickedParameter = findParameterNear(point2Dx, point2Dy);
        if (clickedParameter != null) {
            ok = clickedParameter.acceptDrop(Double.NaN, Double.NaN, e);
        }
        return ok;
    }

    private DShape getDragOverlay() {
        Parameter dragged = null;
        Interactor item = DragController.getDragItem();
        if (item instanceof Parameter) {
            dragged = (Parameter) item;
        }
        // dragging is true when the drag item is the parameter last hit-tested on this block.
        // hovering is true when the controller's hover item is this block's current drop target.
        boolean dragging = (dragged != null && dragged == hoverParameter);

        Parameter hovered = null;
        item = DragController.getHoverItem();
        if (item instanceof Parameter) {
            hovered = (Parameter) item;
        }
        boolean hovering = (hovered != null && hovered == dropTargetParameter);
        boolean peeking = Parameter.isPeeking();

        // Dragging without peeking highlights the dragged parameter with circlePath. With peeking,
        // it shows rightArrowPath on the dragged parameter, leftArrowPath on the hovered one, or
        // both combined. Every other combination removes the overlay.
        if (dragging && !peeking) {
            return createShape(dragged, circlePath);
        } else if (dragging && !hovering && peeking) {
            return createShape(dragged, rightArrowPath);
        } else if (!dragging && hovering && peeking) {
            return createShape(hovered, leftArrowPath);
        } else if (dragging && hovering && peeking) {
            return createCombinedShape(dragged, rightArrowPath,
                                     hovered, leftArrowPath);
        }
        return null;
    }

    private static AffineTransform getRotationTransform(Parameter p) {
        
        // The transform depends on side and direction. On the RIGHT and LEFT sides, input and
        // output swap between identity and the 180-degree rotation. UP and DOWN use the two
        // diagonal reflections, swapped between input and output. Any other rotation falls back to
        // identity.
        if (p.info.rotation == Parameter.RIGHT) {
            // Right
            if (p.info.direction == Parameter.DIR_INPUT) {
                return rotate180Transform;
            } else {
                return identityTransform;
            }
        } else if (p.info.rotation == Parameter.UP) {
            // Top
            if (p.info.direction == Parameter.DIR_INPUT) {
                return reflectTransform;
            } else {
                return reflectNegTransform;
            }
        } else if (p.info.rotation == Parameter.LEFT) {
            // Left
            if (p.info.direction == Parameter.DIR_INPUT) {
                return identityTransform;
            } else {
                return rotate180Transform;
            }
        } else if (p.info.rotation == Parameter.DOWN) {
            // Bottom
            if (p.info.direction == Parameter.DIR_INPUT) {
                return reflectNegTransform;
            } else {
                return reflectTransform;
            }
        } else {
            // return an identity transform
            return identityTransform;
        }
    }

    private GeneralPath transformPath(Parameter p, GeneralPath path) {
        // The template is copied first, so the shared static path is never changed. Rotation about
        // the origin comes before the move to the parameter; in the reverse order the offset would
        // be rotated too.
        GeneralPath path2 = new GeneralPath(path);
        path2.transform(getRotationTransform(p));
        path2.transform(AffineTransform.getTranslateInstance(
                        getRelativeX(p), getRelativeY(p)));
        return path2;
    }

    private DShape createShape(Parameter p, GeneralPath path) {
        return new DShape(transformPath(p, path), PaintStyle.HIGHLIGHT);
    }

    private DShape createCombinedShape(Parameter p1, GeneralPath path1,
                                       Parameter p2, GeneralPath path2) {
        GeneralPath gp = transformPath(p1, path1);
        // Appended without connecting (false), so the two outlines stay separate subpaths of one
        // shape.
        gp.append(transformPath(p2, path2), false);

        return new DShape(gp, PaintStyle.HIGHLIGHT);
    }

    /**
     * Returns the hit priority of a Function Block (RenderContext.findTarget).
     */
    @Override
    public int getCursor() {
        return 300;
    }

    /**
     *  Implements EventSource.addListener()
     */
    @Override
    public boolean addListener(Listener listener) {
        return dragHandler.addListener(listener);
    }
    @Override
    public boolean removeListener(Listener listener) {
        return dragHandler.removeListener(listener);
    }

    @Override
    public void fireEvent(DeviceEvent e) {
        dragHandler.fireEvent(e);
    }


    ////// Rendering Methods //////

    @Override
    public void notifyChanged() {}

    @Override
    public Symbol buildSymbol(RenderContext c) {
        // A preview context gets a scaled thumbnail with a title; every other context gets the
        // full block.
        if (c instanceof PreviewContext) {
            return buildPreviewGraphic(c);
        } else {
            return buildNormalGraphic(c);
        }
    }

    private Symbol buildPreviewGraphic(RenderContext c) {
        ArrayList l = new ArrayList();
        l.add(DObject.BACKGROUND);
        // The title starts at x 158, to the right of the 141.8 by 80 thumbnail area that begins at
        // (10, 10).
        l.add(new DString(c, 158F, 10F, 130F,
                    FontStyle.TITLE,
                    SwingConstants.LEFT, getDisplayName()));

        // A uniform scale fits the type bounds into that area, and the graphic is centred along
        // the axis with room to spare. For example, bounds of 200 by 50 at the origin give dx
        // 0.709, dy 1.6 and ss 0.709, so ox is 10 and oy is 10 + (80 - 35.45) / 2 = 32.275.
        double dx = 141.8 / blockType.getBounds().getWidth();
        double dy = 80 / blockType.getBounds().getHeight();
        double ss = Math.min(dx, dy);
        double ox = 10 - ss * blockType.getBounds().getX();
        double oy = 10 - ss * blockType.getBounds().getY();
        if (dx > dy) {
            ox += (141.8 - ss * blockType.getBounds().getWidth()) / 2;
        } else {
            oy += (80 - ss * blockType.getBounds().getHeight()) / 2;
        }

        // Only the body graphic is scaled; the sheet block's input labels are drawn unscaled at
        // the same origin.
        l.add(new DObject(ox, oy, getBodyGraphic(c),
                          new RenderRule(AffineTransform.getScaleInstance(ss, ss),
                                         null,
                                         AlphaComposite.SrcOver)));
        if (isSpecial()) {
            l.add(new DObject(ox, oy, buildInputLabels(c),
                              RenderRule.identityRule));
        }
        return new Symbol(l);
    }

    private Symbol buildNormalGraphic(RenderContext c) {
        ArrayList l = new ArrayList();
        // Layers are drawn in list order: the selection outline first so it sits behind the body,
        // then the body, title, type graphic and labels.
        if (SelectionManager.isSelected((Interactor) this)) {
            // highlight the selection
            l.add(new DObject(0, 0,
                         new Symbol(new DShape(createSelectionShape(c), PaintStyle.SELECTION)),
                         RenderRule.identityRule));
        }
        l.add(new DObject(0,
                 0,
                new Symbol(new DShape(createBodyShape(c),
                               getBorderStyle())),
                 RenderRule.identityRule));
        if (!isCollapsed()) {
            // The title is centred across the type's width at getLabelY and is left out while the
            // block is collapsed.
            l.add(new DString(c, 0F, getLabelY(c),
                          (float) blockType.getBounds().getWidth(),
                          createLabel(c),
                          SwingConstants.CENTER, this.describe()));
        }
        // Shifting by the negative bounds origin puts the top-left of the type's bounds at (0, 0),
        // the same frame that getRelativeX and getRelativeY use.
        l.add(new DObject(-blockType.getBounds().getX(),
                 -blockType.getBounds().getY(),
                 getBodyGraphic(c),
                 RenderRule.identityRule));

        if (isSpecial()) {
            l.add(new DObject(0,0, buildInputLabels(c),
                    RenderRule.identityRule));
        }
        return new Symbol(l);
    }

    protected PaintStyle getBorderStyle() {
        // The warning border appears whenever any ASSOCIATION parameter holds 0.
        return allNonZeroParams() ? PaintStyle.BORDER_OK : PaintStyle.BORDER_WARNING;
    }

    private FontStyle createLabel(RenderContext rc) {
        // Scales the 12-point base size by the editor zoom, rounded; for example, zoom 1.5 gives
        // 18.
        int fontSize = Math.round(12 * getZoom(rc));
        return new FontStyle(getLabelColor(),
                             new Font("sansserif", Font.BOLD, fontSize));
    }

    protected Color getLabelColor() {
        return Palette.DARK_SLATE;
    }

    private Shape createBodyShape(RenderContext c) {
        // Collapsed is the same as label suppressed: a collapsed block has no title, so its margin is
        // only 5 above and below.
        if (isCollapsed()) {
            // When collapsed, the margin is 10 left and right and 5 above and below; for bounds of
            // 100 by 60 the outline is (-10, -5, 120, 70).
            return new RoundRectangle2D.Double(-10, -5,
                        blockType.getBounds().getWidth() + 20,
                        blockType.getBounds().getHeight() + 10,
                        10, 10);
        } else {
            // With a title, the band above grows by 20 times the zoom; at zoom 1 with bounds of
            // 100 by 60 the outline is (-10, -30, 120, 100). getBodyBounds repeats this geometry,
            // so the two must change together.
            double dy = 20 * getZoom(c);
            return new RoundRectangle2D.Double(-10, -10 - dy,
                        blockType.getBounds().getWidth() + 20,
                        blockType.getBounds().getHeight() + 20 + dy,
                        10, 10);
        }
    }

    public Rectangle2D getBodyBounds(RenderContext c) {
        // Same rectangles as createBodyShape, without the rounded corners.
        if (isCollapsed()) {
            return new Rectangle2D.Double(-10, -5,
                        blockType.getBounds().getWidth() + 20,
                        blockType.getBounds().getHeight() + 10);
        } else {
            double dy = 20 * getZoom(c);
            return new Rectangle2D.Double(-10, -10 - dy,
                        blockType.getBounds().getWidth() + 20,
                        blockType.getBounds().getHeight() + 20 + dy);
        }
    }

    public Point2D getLabelAnchor(RenderContext c) {
        if (isCollapsed()) {
            // The same margins as the body outline, 5 or 10 + 20 × zoom, given as positive
            // offsets.
            return new Point2D.Double(10, 5);
        } else {
            double dy = 20 * getZoom(c);
            return new Point2D.Double(10, 10 + dy);
        }
    }

    private Shape createSelectionShape(RenderContext c) {
        // Five units bigger than the body on each side, so the selection shows as a ring around
        // it.
        if (isCollapsed()) {
            return new RoundRectangle2D.Double(-15, -10,
                        blockType.getBounds().getWidth() + 30,
                        blockType.getBounds().getHeight() + 20,
                        15, 10);
        } else {
            double dy = 20 * getZoom(c);
            return new RoundRectangle2D.Double(-15, -15 - dy,
                        blockType.getBounds().getWidth() + 30,
                        blockType.getBounds().getHeight() + 30 + dy,
                        15, 15);
        }
    }

    private float getLabelY(RenderContext c) {
        // At zoom 1 this is -14, inside the title band that starts at -30.
        return -10 - 4 * getZoom(c);
    }

    public Symbol getBodyGraphic(RenderContext c) {
        // The type's graphic is built for a context that wraps this block, then resolved for the
        // render context.
        DeviceContext dc = new DeviceContext(this);
        return Symbol.resolveWith(blockType.getGraphic(dc), c, this);
    }

    private Symbol buildInputLabels(RenderContext c) {
        assert isSpecial();

        ArrayList l = new ArrayList();
        // The three label parameters are fetched by absolute id, so they only resolve on a sheet
        // block whose id range contains them; getParameterById asserts this.
        Parameter ip = getParameterById(4097);
        l.add(new DString(c, 65, 43, 0, FontStyle.SMALL_LABEL,
                          SwingConstants.CENTER, ip, ip.getName()));

        ip = getParameterById(4101);
        l.add(new DString(c, 65, 55, 75, FontStyle.SMALL_LABEL,
                          SwingConstants.CENTER, ip, ip.getName()));

        ip = getParameterById(4100);
        l.add(new DString(c, 65, 67, 0, FontStyle.SMALL_LABEL,
                          SwingConstants.CENTER, ip, ip.getName()));

        return new Symbol(l);
    }

    public Symbol getOutlineGraphic(RenderContext c) {
        // Same outline as the body, drawn thin and unfilled.
        return new Symbol(new DShape(createBodyShape(c), PaintStyle.BLACK_THIN_NOFILL));
    }

    private float getZoom(RenderContext c) {
        float zoom = 1f;
        // Only the editor applies a zoom; previews and other contexts use 1.
        if (c instanceof SfdEditor) {
            zoom = ((SfdEditor) c).getScale();
        }
        return zoom;
    }

///////////////////////////// Placement //////////////////////////////

////// Interface: GraphicPlacement //////

/**
     Returns the Function Block's placement key.
*/
    @Override
    public UserGraphicPoint getPoint() {
        UserData data = getUserData();
        // Null when no UserData is available, in which case getPage reports page 0.
        return (data != null) ? data.getBlockPoint(this) : null;
    }

/**
     Returns true if the Function Block's label is suppressed.
*/
    public boolean isLabelSuppressed() {
        return getUserData().isBlockCollapsed(this);
    }

/**
     Returns the Function Block's orientation.
*/
    @Override
    public GraphicOrientation getOrientation() {
        UserData data = getUserData();
        return (data != null) ? data.getBlockOrientation(this) : null;
    }

/**
     Sets the Function Block's placement and orientation. 
*/
    @Override
    public void setPlacement(UserGraphicPoint key, GraphicOrientation orient) {
        try {
            UserData data = getUserData();
            if (data != null) {
                // Keeps the current label suppression, so moving a block does not change it, and
                // commits at once. Any failure, including a missing UserData, is rethrown
                // unchecked through rethrow.
                data.setBlockPlacement(this, key, isLabelSuppressed(), orient);
                data.commit();
            } else {
                throw new Exception("UserData not available");
            }
        } catch (Throwable t) {throw rethrow(t);}
    }

    /**
     * Suppresses or shows the Function Block's label
     */
    public void setLabelSuppressed(boolean suppressed) {
        try {
            UserData data = getUserData();
            if (data != null) {
                // Keeps the current point and orientation and changes only the suppression flag,
                // then commits.
                data.setBlockPlacement(this, getPoint() , suppressed, getOrientation());
                data.commit();
            } else {
                throw new Exception("UserData not available");
            }
        } catch (Throwable t) {throw rethrow(t);}
    }

/**
     Returns the page of the Function Block's placement point (0 without one).
*/
    @Override
    public int getPage() {
        UserGraphicPoint k = getPoint();
        return (k == null) ? 0 : k.page;
    }

    public static DataFlavor blockFlavor;
    static {
        // Must be created before supportedFlavors below: static initializers run in source order,
        // and the array would otherwise hold null.
        blockFlavor = new DataFlavor(FunctionBlock.class, null);
        blockFlavor.setHumanPresentableName(Toolbox.getString("FUNCTION_BLOCK_FLAVOR"));
    }
    
    private static DataFlavor[] supportedFlavors = {
        blockFlavor,
        DataFlavor.stringFlavor,
        DataFlavor.getTextPlainUnicodeFlavor() 
    };

    /**
     * Returns the flavors offered by the Function Block. They are:
     * <p>
     * <li><code>flavor.equals(blockFlavor)</code>
     * <li><code>flavor.equals(DataFlavor.stringFlavor)</code>
     * <li><code>flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())</code>
     * </p>
     */
    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return supportedFlavors;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {

        // Accepts exactly the three flavors listed in supportedFlavors.
        if (flavor.equals(blockFlavor)) {
            return true;
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            return true;
        } else if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Object getTransferData(DataFlavor flavor)
               throws UnsupportedFlavorException {

        if (flavor.equals(blockFlavor)) {
            // blockFlavor hands out this live block object.
            return this;
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            return toClipboardText();
        } else if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
            try {
                // The plain-text flavor is a byte stream of the clipboard text in Java's "Unicode"
                // charset. An encoding failure is logged and reported as an unsupported flavor.
                return new ByteArrayInputStream(
                           toClipboardText().getBytes("Unicode"));
            } catch (Exception e1) {
                Toolbox.logException(e1);
                throw new UnsupportedFlavorException(flavor);
            }
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
    
    /**
     * Nothing needs releasing when another owner takes the clipboard.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

     ////// Static Methods //////

     /**
     * Does the given Function Block have this parameter index?
     */
    public static boolean isValidIndex(int type, int index,
                                        BlockContainer doc) {
        // Type 1 is mapped to the sheet code by getBlockType. A type the library does not know
        // falls back to library entry 0 for the count check.
        FunctionBlockInfo info = getBlockType(type, doc);
        if (info == null) {
            info = blockLibrary.getInfo(0);
        }
        return (index >= 0 && index < info.number);
    }
     
     /**
      * Maps type 1 to the sheet's own block type.
      */
     public static FunctionBlockInfo getBlockType(int type,
                                                  BlockContainer doc) {
        // Replaces the generic code 1 with the container's protocol code, the reverse of
        // getTypeCode.
        return blockLibrary.getInfo(
            (type == 1)
                ? getSheetCode(doc)
                : type);
     }

    public static Symbol createFromSymbol(String name,
               RenderContext c, DeviceContext dc) {
        try {
            if (name != null) {
                // The name "system" selects the default graphic of the type whose id is the
                // device's protocol code. Other names are matched against each library entry's
                // name, and the first match wins.
                if (name.equals("system")) {
                    int index = getDeviceCode(dc);
                    Symbol s = blockLibrary.getInfo(index).getDefaultGraphic();
                    return Symbol.resolve(s, c, dc);
                }
                Iterator i = blockLibrary.values().iterator();
                while (i.hasNext()) {
                    FunctionBlockInfo info = (FunctionBlockInfo) i.next();
                    if (name.equals(info.name)) {
                        return Symbol.resolve(info.getGraphic(dc), c, dc);
                    }
                }
            }
            // Reached for a null name or when no entry matches. This exception, and any failure
            // while resolving, is rethrown unchecked.
            throw new Exception(Toolbox.getString("ERR_FB_SYM_NOT_FOUND") + name);
        } catch (Throwable e) {throw rethrow(e);}
    }
     
    /**
     * Returns the program code of the context's Device.
     */
    public static int getDeviceCode(DeviceContext dc) {
        // At each step of the chain, a null link gives -4.
        if (dc != null) {
            Device device = dc.getDevice();
            if (device != null) {
                return getDocumentCode(device.getFirmware2());
            }
        }
        return -4;
    }
    
    public static int getSheetCode(BlockContainer doc) {
        if (doc != null) {
            return getDocumentCode(doc.getSettings());
        } else {
            return -4;
        }    
    }
    
    public static int getDocumentCode(Firmware doc) {
        if (doc != null) {
            return doc.getProtocolCode();
        } else {
            return -4;
        } 
    }

     public static ComboBoxListModel buildCategories(BlockContainer doc, boolean addAll) {

        // With addAll, an "all" category is added first and collects every type that passes the
        // filter; the final sort decides where it ends up.
        ComboBoxListModel cats = new ComboBoxListModel();
        ArrayListModel all = (addAll) ? new ArrayListModel() : null;
        if (addAll) {
            cats.add(new NamedOption(Toolbox.getString("FB_CATEGORY_ALL"), all));
        }
        Iterator it = blockLibrary.values().iterator();
        while (it.hasNext()) {
            FunctionBlockInfo type = (FunctionBlockInfo) it.next();
            // A null container accepts every type. Otherwise supportsType filters, with the
            // legacy-filter preference defaulting to true.
            if (doc == null
                  || doc.supportsType(type,
                        Toolbox.prefs.getBoolean("filter-legacy-fbs", true))) {
                boolean empty = true;
                if (addAll) {
                    all.add(type);
                }
                // Linear search over the existing categories by name; a type whose category is not
                // there yet starts a new group.
                Iterator it2 = cats.iterator();
                while (it2.hasNext()) {
                    NamedOption cat = (NamedOption) it2.next();
                    if (cat.name.equals(type.category)) {
                        cat.value.add(type);
                        empty = false;
                        break;
                    }
                }
                if (empty) {
                    ArrayListModel group = new ArrayListModel();
                    group.add(type);
                    cats.add(new NamedOption(type.category, group));
                }
            }
        }
        // Sort the categories and trim down
        Iterator it2 = cats.iterator();
        // Each group is sorted by name and trimmed, then the categories themselves are sorted.
        while (it2.hasNext()) {
            NamedOption cat = (NamedOption) it2.next();
            Collections.sort(cat.value, FunctionBlockInfo.NAME_COMPARATOR);
            cat.value.trimToSize();
        }
        Collections.sort(cats, NamedOption.comparator);
        cats.trimToSize();
        return cats;
     }

    /**
     * Sorts the specified FB list into an internal catalog consisting of
     * categories, themselves consisting of sorted lists of FunctionBlockInfos.
     */
     public static ComboBoxListModel groupByCategory(ArrayList l) {

        // Same grouping as buildCategories, but without filtering, the "all" category or trimming.
        ComboBoxListModel cats = new ComboBoxListModel();
        Iterator it = l.iterator();
        while (it.hasNext()) {
            FunctionBlockInfo type = (FunctionBlockInfo) it.next();
            boolean empty = true;
            Iterator it2 = cats.iterator();
            while (it2.hasNext()) {
                NamedOption cat = (NamedOption) it2.next();
                if (cat.name.equals(type.category)) {
                    cat.value.add(type);
                    empty = false;
                    break;
                }
            }
            if (empty) {
                ArrayListModel group = new ArrayListModel();
                group.add(type);
                cats.add(new NamedOption(type.category, group));
            }
        }
        // Sort the categories...
        Iterator it2 = cats.iterator();
        while (it2.hasNext()) {
            NamedOption cat = (NamedOption) it2.next();
            Collections.sort(cat.value, FunctionBlockInfo.NAME_COMPARATOR);
        }
        Collections.sort(cats, NamedOption.comparator);
        return cats;
     }

    public static final Protection normalStyle = new NormalProtection();
    public static final Protection compactStyle = new CompactProtection();
    public static final Protection fancyStyle = new FancyProtection();

    /**
     * The library of Function Block types.
     */
    public static FunctionBlockInfoMap blockLibrary;

    static {
        // Load the Function Block types.
         blockLibrary = ParameterFileLoader.loadParameterList(
                         "com/briririx/savvy/data/FBs.txt");
    }

    // Rethrows any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so a checked Throwable escapes without being
        // declared. The RuntimeException return type lets callers write throw rethrow(t) where a
        // statement must end the block, although the method never returns normally.
        throw (T) thrown;
    }
 }
