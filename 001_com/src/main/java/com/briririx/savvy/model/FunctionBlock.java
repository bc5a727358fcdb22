/*
 * Represents one run of consecutive device parameters on a sheet, starting at index and spanning
 * the type's parameter count, and lets the user see and work with it. Drawing goes through
 * createGraphic, which picks a fixed-size scaled preview for screen nodes or the full outline,
 * label, symbol and, for root blocks, parameter labels in block coordinates, where the type's
 * bounds origin sits at (0, 0). regionAt sorts mouse input into body, editor body or pin regions,
 * plus 16 inside the menu marker. Hover, click and popup handling share the clickedParameter and
 * hoverShape fields that regionAt sets or reads, so regionAt must run before them. The same pin
 * lookup, a distance under 10 units, drives drag feedback through DragState, and the block is its
 * own Transferable for the clipboard; static helpers look up block types in a library loaded when
 * the class initializes and group them into categories.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AboutInfo;
import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.UserManual;
import com.briririx.savvy.plot.GraphicContext;
import com.briririx.savvy.plot.Graphic;
import com.briririx.savvy.plot.GraphicPlacement;
import com.briririx.savvy.plot.GraphicsNode;
import com.briririx.savvy.plot.PaintMode;
import com.briririx.savvy.plot.PlotElement;
import com.briririx.savvy.plot.PlotHover;
import com.briririx.savvy.plot.PlotLink;
import com.briririx.savvy.plot.PlotSeries;
import com.briririx.savvy.plot.PlotStyle;
import com.briririx.savvy.plot.ScreenNode;
import com.briririx.savvy.plot.SfdEditor;
import com.briririx.savvy.plot.TextFont;
import com.briririx.savvy.plot.TextGraphic;
import com.briririx.savvy.ui.ActionMenuItem;
import com.briririx.savvy.ui.AttributeTarget;
import com.briririx.savvy.ui.DescribeMenuItem;
import com.briririx.savvy.ui.DragState;
import com.briririx.savvy.ui.EditMenuItem;
import com.briririx.savvy.ui.FbeListingMenuItem;
import com.briririx.savvy.ui.MenuBuilder;
import com.briririx.savvy.ui.ParameterPopupMenu;
import com.briririx.savvy.ui.ProgramEditorMenuItem;
import com.briririx.savvy.ui.PropertyMenuItem;
import com.briririx.savvy.ui.SheetMenuItem;
import com.briririx.savvy.ui.ShowDeviceMenuItem;
import com.briririx.savvy.ui.ShowInfoMenuItem;
import com.briririx.savvy.ui.SuppressLabelMenuItem;
import com.briririx.savvy.ui.ToggleMenuItem;
import com.briririx.savvy.ui.UiTheme;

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
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A function block graphic in a system sheet, backed by a block of one or more parameters in a device.
 */
public class FunctionBlock extends PlotElement
        implements DataItem, DragItem, ClipboardOwner, Transferable
{

    /**
     * Pin highlight templates centred on the origin, filled once by the static block below;
     * transformPath works on copies of them, so the templates themselves stay as built. If parsing
     * fails the error is only logged and the fields keep their null values.
     */
    private static GeneralPath circleShape = null;
    private static GeneralPath arrowShape = null;
    private static GeneralPath flippedArrowShape = null;
    /**
     * The declarations above carry null initializers, and static initializers run in textual
     * order, so this block must stay after them or the nulls would overwrite its assignments.
     */
    static
    {
        try
        {
            circleShape = PlotSeries.a("O -10 -10 20");
            arrowShape = PlotSeries.a("M 0 -10 L 10 0 L 0 10 B -13.5 9.5 -13.5 -9.5 0 -10");
            flippedArrowShape = PlotSeries.a("M -7 -7 L 0 0 L -7 7 Q -4 10 0 10 B 13.5 9.5 13.5 -9.5 0 -10 Q -4 -10 -7 -7");
        }
        catch (Exception e)
        {
            Toolbox.logException(e);
        }
    }

    /* An AffineTransform to map (x, y) -->  (x, y). */
    private static AffineTransform identityTransform = new AffineTransform(1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F);
    /* An AffineTransform to map (x, y) -->  (-y, -x). */
    private static AffineTransform rotate90Transform = new AffineTransform(0.0F, -1.0F, -1.0F, 0.0F, 0.0F, 0.0F);
    /* An AffineTransform to map (x, y) -->  (-x, -y). */
    private static AffineTransform rotate180Transform = new AffineTransform(-1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F);
    /* An AffineTransform to map (x, y) -->  (y, x). */
    private static AffineTransform rotate270Transform = new AffineTransform(0.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F);

    /**
     * sheet and type are compared with == in equals, so two blocks are equal only when they share
     * the very same sheet and type objects.
     */
    public final DeviceModel sheet; /* Parent sheet */
    /**
     * index is public and mutable but feeds both equals and hashCode, so changing it while the
     * block sits in a hash-based collection makes the block unfindable there.
     */
    public int index; /* Index of the first parameter of this block */
    /**
     * type.g is the bound for every offset loop in this class, and type.bounds is subtracted from
     * stored pin positions to turn them into block coordinates.
     */
    public final ParameterInfo type; /* Function block specification */
    /**
     * accepts, handles and handle forward every input event and interaction to this handler
     * unchanged.
     */
    private MouseHandler mouseHandler = new MouseHandler(this);
    // Mouse tracking results
    private Parameter hoverParameter = null; /* Parameter currently under hover position */
    /**
     * Compared in onDragOver so that DragState.b is told only when the pin under the drop point
     * changes; getDragShape also matches it against DragState.h() to decide whether to draw the
     * drop arrow.
     */
    private Parameter lastDropParameter = null; /* Hovering parameter in current drag-drop gesture */
    /**
     * Written by regionAt, onDragOver and onDrop and read by the click, popup, hover text and
     * hover graphic code, which therefore depend on one of those having just run for the same
     * point.
     */
    private Parameter clickedParameter = null; /* Hovering parameter in last mouse event */
    /**
     * Set by buildHover and read by regionAt on the next event, so the marker test uses the marker
     * drawn by the previous hover; it stays null until the first hover, and clearHover leaves it
     * as it is.
     */
    private PlotSeries hoverShape = null; /* Menu marker circle of the last hover graphic */

    /**
     * Constructs a new function block.
     */
    public FunctionBlock(DeviceModel sheet, ParameterInfo type, int index)
    {
        // Nothing is validated here; most methods dereference sheet and type directly, so both are
        // expected to be non-null.
        this.sheet = sheet;
        this.type = type;
        this.index = index;
    }

    /**
     * A null argument fails the instanceof test and gives false; otherwise equality means the same
     * sheet object, the same type object and the same first index.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof FunctionBlock))
            return false;
        FunctionBlock that = (FunctionBlock) obj;
        return (this.sheet == that.sheet && that.type == this.type && this.index == that.index);
    }

    /**
     * Combines the three fields that equals compares, so equal blocks get equal codes. For index
     * 5, a type hash of 0 and a null sheet the result is 5 + 37 * 629 = 23278; larger sums simply
     * wrap on overflow.
     */
    @Override
    public int hashCode()
    {
        int code = this.index;
        if (this.type != null)
            code += 37 * (629 + this.type.hashCode());
        if (this.sheet != null)
            code += 37 * (629 + this.sheet.hashCode());
        return code;
    }

    /**
     * The device is not stored on the block; it is fetched from the sheet on every call.
     */
    @Override
    public Device getDevice()
    {
        return sheet.c();
    }

    public DeviceLog getLayout()
    {
        return sheet.b();
    }

    /**
     * Goes through getDevice, so it needs a non-null sheet; most callers below still check the
     * returned UserData for null.
     */
    public UserData getUserData()
    {
        return getDevice().ap();
    }

    /**
     * Returns the parameter index of the first parameter in the function block.
     */
    public int getIndex()
    {
        // A block covers the absolute indices index through index + getCount() - 1, the same range
        // containsIndex tests.
        return index;
    }

    /**
     * Returns the number of parameters in the function block.
     */
    public int getCount()
    {
        return type.g;
    }

    /**
     * Returns the function-kind index of the function block.
     */
    public int getFunctionKind()
    {
        // A block whose kind equals the sheet's own kind is reported as 1, the value getType maps
        // back to the sheet's kind; any other block reports type.a. So getType(getFunctionKind(),
        // sheet) looks up type.a again.
        return type.a == typeOfSheet(sheet) ? 1 : type.a;
    }

    /**
     * Returns the visibility of this function block.
     */
    public boolean isVisible()
    {
        return true;
    }

    /**
     * Root blocks get parameter labels in both drawings, sheet-level entries in the popup menu,
     * and hand the final parameter acceptance check to the sheet.
     */
    public boolean isRoot()
    {
        return this.type.a == typeOfSheet(this.sheet);
    }

    /**
     * Causes this function block to refresh the display properties of its parameters as they may have changed.
     */
    public void refresh()
    {
        // Nothing happens unless type.f.a() holds, the same test that adds the edit item to the
        // popup menu.
        if (this.type.f.a())
            this.sheet.b(this);
    }

    /**
     * Returns True if this function block has any sink parameters.
     */
    public boolean hasSinks()
    {
        // Reads only the type's parameter specifications; unlike allSinksNonZero, no Parameter
        // objects are requested.
        for (ParameterIterator iter = type.g(); iter.a(); )
        {
            if (iter.b().r == ParameterKind.m)
                return true;
        }
        return false;
    }

    /**
     * Returns False if any sink parameter in this function block has a zero value.
     */
    public boolean allSinksNonZero()
    {
        for (ParameterIterator iter = type.g(); iter.a(); )
        {
            // The value is compared exactly with 0D, so any non-zero value, however small, passes;
            // a block with no sink parameters returns true.
            if (iter.b().r == ParameterKind.m && iter.a(this).l() == 0D)
                return false;
        }
        return true;
    }

    /**
     * Returns true if the block is drawn without its label.
     */
    public boolean isLocked()
    {
        // When true, the outline, bounds, anchor and highlight all use the shorter geometry
        // without the label band, and createPlainGraphic draws no label text.
        return isDataLoaded();
    }

    /**
     * Set the given label as the new label for this function block.
     *
     * @param label
     */
    public void setLabel(String label)
    {
        // Labels are kept in the device's UserData rather than on the block, and getLabel and
        // getDisplayName read them back from there.
        getUserData().a(this, label);
    }

    public void openProperties() throws IOException, URISyntaxException
    {
        UserManual.a(this);
    }

    /**
     * Returns true if the specified value is legal for the given parameter.
     */
    public boolean isValueAllowed(Parameter param, double value)
    {
        // Only one case is restricted: a block of kind 303 or 304, the parameter 9 places after
        // the block start, and the value 2, where sheet.n().v() decides. Every other combination,
        // such as offset 8 or value 3, is allowed.
        if ((this.type.a == 303 || this.type.a == 304) &&
                param.d - this.index == 9 &&
                value == 2)
            return sheet.n().v();
        else
            return true;
    }

    /**
     * Hands each parameter of this function block back to the device.
     */
    public void detachParameters()
    {
        // The loops over type.g() have no update clause and move only through the calls in their
        // bodies, so the bare iter.b() stays even though its result is unused; null parameters are
        // skipped rather than handed to the device.
        for (ParameterIterator iter = this.type.g(); iter.a(); )
        {
            iter.b();
            Parameter param = iter.a(this);
            if (param != null)
                this.getDevice().g(param);
        }
    }

    public String getIdentifier()
    {
        // Joins type.d and the first index with an at sign, for example a type text followed by
        // @42; getLabel falls back to this when no user label exists.
        return type.d + "@" + index;
    }

    /**
     * Returns this function block's name as determined by UserData, or "@" and its index if none.
     */
    public String getDisplayName()
    {
        // UserData may be absent and is checked; unlike getLabel the fallback leaves out the type
        // text, so an unlabelled block at index 42 shows simply as @42.
        String labelStr = null;
        UserData data = getUserData();
        if (data != null)
            labelStr = data.c(this);
        if (labelStr == null)
        {
            labelStr = "@" + index;
        }
        return labelStr;
    }

    @Override
    public String getLabel()
    {
        // Same lookup as getDisplayName, but an unlabelled block falls back to getIdentifier,
        // which keeps the type text in front of the at sign.
        String labelStr = null;
        UserData data = getUserData();
        if (data != null)
            labelStr = data.c(this);
        if (labelStr == null)
            labelStr = getIdentifier();
        return labelStr;
    }

    @Override
    public String toString()
    {
        return getLabel();
    }

    public String toClipboardText()
    {
        // Three newline-separated lines: the label (append(this) goes through toString), the
        // identifier and type.e. Both text flavours in getTransferData are built from this string.
        StringBuffer buffer = new StringBuffer();
        buffer.append(this);
        buffer.append("\n");
        buffer.append(getIdentifier());
        buffer.append("\n");
        buffer.append(type.e);
        return buffer.toString();
    }

    /**
     * Expects a non-null point already in block coordinates.
     */
    protected Parameter findParameterAt(Point2D pt)
    {
        return findParameterNear(pt.getX(), pt.getY());
    }

    /**
     * Returns the first parameter within the block lying less than 10 units from the given point, as measured
     * in block coordinates, or null if there is none.
     */
    protected Parameter findParameterNear(double x_, double y_)
    {
        // Pin positions (e, f) are stored relative to the type's bounds, so subtracting the bounds
        // origin moves them into block coordinates. Example: e = 50, bounds x = 20 and x_ = 27
        // give dx = 3; with dy = 4 the squared distance is 25, below 100, so that pin matches.
        for (ParameterIterator iter = type.g(); iter.a(); )
        {
            ParameterValue value = iter.b();
            // Pins whose u equals Parameter.v, and those isHiddenParameter rejects, can never be
            // hit; among the rest the first match in iteration order wins.
            if (value.u != Parameter.v && !isHiddenParameter(value))
            {
                double dx = value.e - type.bounds.getX() - x_;
                double dy = value.f - type.bounds.getY() - y_;
                // Strict comparison against 10 squared, so a point exactly 10 units from a pin
                // misses it.
                if (dx * dx + dy * dy < 100)
                    return iter.a(this);
            }
        }
        return null;
    }

    public Parameter getParameter(int index_)
    {
        // Takes an absolute index, not an offset; the range check is only an assert, so without
        // -ea an out-of-range index passes straight on to createParameter.
        assert index_ >= index && index_ < index + type.g;
        return createParameter(index_ - index);
    }

    public Parameter createParameter(int offset)
    {
        // Only the upper bound is asserted. The device is asked for the Parameter at the absolute
        // index, so offset 3 of a block starting at 100 gives parameter 103.
        assert offset < type.g;
        ParameterValue value = ParameterFactory.a(type.a, offset, sheet);
        return getDevice().a(index + offset, this, value);
    }

    /**
     * Returns true if the parameter should be skipped when looking for a parameter under a point.
     */
    public boolean isHiddenParameter(ParameterValue value)
    {
        // Only kind 313 can hide a pin, and only one whose a equals 7; it is hidden when the
        // device's r() value is not found in SlotTable.SLOTS. Arrays.binarySearch returns a
        // negative number for a missing key and is reliable only on an array sorted ascending.
        return (type.a == 313 &&
                value.a == 7 &&
                Arrays.binarySearch(SlotTable.SLOTS, this.getDevice().r()) < 0);
    }

    public PlotLink[] getLinks(Parameter param, boolean viewOnly)
    {
        // Any exception is logged and null is returned, so callers must cope with a null array as
        // well as one or two links.
        try
        {
            UserData data = getUserData();
            // By precedence the test reads (AboutInfo.a(...) & data != null) && (...), so data.a
            // is never called on a null data, while the single & still evaluates both of its
            // sides.
            if (!viewOnly && AboutInfo.a(getDevice()) & data != null && (data.a(this) || data.a(param)))
                return new PlotLink[]{
                        new PlotLink(this, "sfd.dvg"),
                        new PlotLink(this, type.annotationKey)
                };
            else
                return new PlotLink[]{new PlotLink(this, type.annotationKey)};
        }
        catch (Exception x)
        {
            Toolbox.logException(x);
        }
        return null;
    }

    public boolean containsIndex(int index)
    {
        // For a block at 100 with 8 parameters, 100 through 107 give true and 108 gives false; the
        // argument shadows the field, hence this.index.
        int offset = index - this.index;
        return (offset >= 0 && offset < this.type.g);
    }

    public void readValues(ValueSink sink)
    {
        // Writes every value of the block into the sink under its absolute index. An offset whose
        // value.s.a() / 2 exceeds 1 is expanded into that many two-byte elements, read with
        // Device.b and written at consecutive indices, and the loop then skips the offsets those
        // elements cover.
        for (int i = 0; i < type.g; ++i)
        {

            // A fresh ParameterValue is built for each offset; getDevice is not called here,
            // unlike createParameter.
            ParameterValue value = ParameterFactory.a(type.a, i, sheet);
            int logIndex = index + i;
            double dblValue = value.r.a(this, value);
            // Integer division: a size of 8 gives 4 elements, while 2 or 3 give 1 and take the
            // single-value branch.
            int arraySize = value.s.a() / 2;
            if (arraySize > 1)
            {
                byte[] arrayData = value.s.a(dblValue);
                for (int j = 0; j < arraySize; ++j)
                {
                    // The condition looks at logIndex for every element rather than logIndex + j,
                    // so all elements of one array are written or skipped together.
                    if (value.t.a() || !sink.b(logIndex))
                    {
                        sink.a(logIndex + j, Device.b(arrayData, 2 * j));
                    }
                }
                // With 4 elements, i grows by 3 here and by 1 in the loop header, so the next
                // offset read is 4 past this one.
                i += arraySize - 1;
            }
            else if (value.t.a() || !sink.b(logIndex))
            {
                sink.a(logIndex, dblValue);
            }
        }
    }

    public void clearValues(ValueSink sink)
    {
        for (int i = 0; i < type.g; ++i)
        {
            // No values are built; the sink is told about each of the type.g absolute indices from
            // index upward in turn.
            sink.c(index + i);
        }
    }

    protected boolean acceptsParameter(Parameter param)
    {
        // The parameter's own a.b check runs first and can veto; only root blocks then add the
        // sheet's a check, while other blocks accept anything that passed.
        if (!param.a.b(param))
            return false;
        if (isRoot())
            return sheet.a(param);
        else
            return true;
    }

    public void resetParameters() throws IOException, InterruptedException
    {
        // Parameters are reset in offset order; an exception from one ends the loop, leaving
        // earlier parameters reset and later ones untouched.
        for (int i = 0; i < type.g; ++i)
        {
            Parameter param = getParameter(index + i);
            param.m();
        }
    }

    public void copyTo(Device device, NoteHolder ticket, boolean keepIndex)
            throws IOException, InterruptedException
    {

        // The local sheet below is the target device's sheet and shadows the field, so in this
        // method sheet never means this block's own sheet.
        boolean sameDevice = device.equals(getDevice());
        DeviceModel sheet = device.p();
        UserData data = getUserData();
        // keepIndex reuses this block's index on the target; otherwise the target sheet's d, given
        // the parameter count, supplies the index for the copy.
        int newIndex = keepIndex ? index : sheet.d(type.g);
        FunctionBlock fb = new FunctionBlock(sheet, type, newIndex);
        // The new block joins the target sheet before the user data and parameter values are
        // copied into it.
        sheet.a(fb);
        data.a(this, fb, ticket, sameDevice);
        this.copyValues(fb, data, sameDevice);
    }

    public void copyValues(FunctionBlock to, UserData data, boolean sameDevice)
            throws IOException, InterruptedException
    {
        // to must provide type.g parameters from to.index onward, which holds when it has the same
        // type, as copyTo arranges; getParameter asserts that range.
        for (int i = 0; i < type.g; ++i)
        {
            Parameter from = this.getParameter(index + i);
            Parameter dest = to.getParameter(to.index + i);
            // A value is copied only when the source's a.r.c() and the destination's ai() both
            // hold; the user data copy below runs for every pair regardless.
            if (from.a.r.c() && dest.ai())
                dest.b(from.k());
            data.a(from, dest, null, sameDevice);
        }
    }

    public Parameter mapParameterTo(Parameter param, FunctionBlock to)
    {
        // Keeps the offset inside the block: with this.index 100, to.index 200 and param.d 103 the
        // result is to's parameter 203. A null param, a null to, or a param whose q() is false
        // gives null.
        if (param != null && param.q() && to != null)
            return to.getParameter(to.index - this.index + param.d);
        else
            return null;
    }

    @Override
    public void updateHover(Point2D pt, MouseEvent event, GraphicPlacement owner)
    {
        // regionAt must come first: it sets clickedParameter, which the region 3 text and graphic
        // read, and buildHover then replaces hoverShape for the next regionAt call.
        int region = regionAt(pt, event);
        owner.a(getHoverString(region));
        owner.a(buildHover(region, owner));
        owner.a(getHoverCursor(region));
    }

    @Override
    public void clearHover(GraphicPlacement owner)
    {
        // Resets only what the owner shows; hoverShape and clickedParameter keep their values.
        owner.a("");
        owner.a((Cursor) null);
        owner.a((PlotHover) null);
    }

    @Override
    public void onMouseClicked(Point2D pt, MouseEvent event, GraphicPlacement owner)
    {
        // This class's regionAt yields only 1, 2 or 3, plus 16 when the point lies inside the last
        // marker, so the default branch cannot be reached through it.
        int region = regionAt(pt, event);
        switch (region)
        {
            case 1:
                UiTheme.a(event, type.annotationKey, new GraphicContext(this));
                break;
            case 2:
                // In an editor, a shift-click on the body goes to MenuBuilder.a with the owner; a
                // plain click acts as a body click outside an editor does.
                boolean showMenu = SfdEditor.isEditorEvent(event) && event.isShiftDown();
                if (showMenu)
                    MenuBuilder.a(owner);
                else
                    UiTheme.a(event, type.annotationKey, new GraphicContext(this));
                break;
            case 3:
                // Click on parameter
                Area parameterArea = new Area(new Rectangle2D.Double(clickedParameter.a.e + owner.i() - this.type.bounds.getX(),
                        clickedParameter.a.f + owner.j() - this.type.bounds.getY(), 1D, 1D));
                // The 1 by 1 area sits at the pin's bounds-relative position shifted by the
                // owner's i() and j(); clickedParameter is non-null here because regionAt returns
                // 3 only after finding a pin.
                clickedParameter.a(event, owner, parameterArea, clickedParameter.a.v);
                break;
            case 17:
            case 18:
            case 19:
                // A click on the menu marker opens the popup menu
                onPopupTrigger(pt, event);
                break;
            default:
                throw new RuntimeException("invalid region in FunctionBlock.mouseClicked()");
        }
    }

    @Override
    public void onPopupTrigger(Point2D pt, MouseEvent event)
    {
        // The region is worked out again, which also refreshes clickedParameter. Marker regions 17
        // and 18 get the block menu like body clicks, while 19 gets the pin's own menu like region
        // 3.
        JPopupMenu popup = null;
        switch (regionAt(pt, event))
        {
            case 17: // fall through
            case 18: // fall through
            case 1: // fall through
            case 2: // fall through
                popup = new ParameterPopupMenu();
                popup.add(new ShowInfoMenuItem(this));
                popup.add(new DescribeMenuItem(this));
                // Everything after the info and describe items needs AboutInfo.A(); the toggle,
                // property and label items further need AboutInfo.a for the sheet's device.
                if (AboutInfo.A())
                {
                    popup.addSeparator();
                    popup.add(new ActionMenuItem(this, UiTheme.a((ComponentEvent) event), sheet.t()));
                    if (AboutInfo.a(sheet.c()))
                    {
                        popup.add(new ToggleMenuItem(this, event.getComponent(), sheet.t()));
                        popup.add(new PropertyMenuItem(this, this, event.getComponent(), sheet.t()));
                        popup.add(new SuppressLabelMenuItem(this, sheet.t()));
                        MenuBuilder.a(popup, this, (AttributeTarget) UiTheme.a((ComponentEvent) event), sheet.t());
                    }
                    if (type.f.a())
                    {
                        popup.addSeparator();
                        popup.add(new EditMenuItem(this, sheet.t()));
                    }

                    if (isRoot())
                    {
                        popup.addSeparator();
                        popup.add(new SheetMenuItem(sheet, UiTheme.a((ComponentEvent) event), sheet.t()));
                        popup.add(new FbeListingMenuItem(sheet, sheet.t()));
                        popup.add(new ShowDeviceMenuItem(getDevice(), UiTheme.a((ComponentEvent) event), false, sheet.t()));
                    }
                    // A type.s of -1 skips this section; any other value is an offset from index,
                    // so s = 5 on a block at 100 fetches parameter 105.
                    if (type.s != -1)
                    {
                        // Program parameter of this function block
                        int position = index + type.s;
                        Parameter param = getParameter(position);
                        if (param != null)
                        {
                            popup.addSeparator();
                            popup.add(new ProgramEditorMenuItem(param, event, sheet.t()));
                            // Each optional item comes from the parameter's a.r and is added only
                            // when non-null; the last one also gets its own separator.
                            JMenuItem debugMenuItem = param.a.r.a(param, event, sheet.t());
                            if (debugMenuItem != null)
                                popup.add(debugMenuItem);
                            JMenuItem listingMenuItem = param.a.r.b(param, event, sheet.t());
                            if (listingMenuItem != null)
                                popup.add(listingMenuItem);
                            JMenuItem saveMenuItem = param.a.r.c(param, event, sheet.t());
                            if (saveMenuItem != null)
                                popup.add(saveMenuItem);
                            JMenuItem printMenuItem = param.a.r.d(param, event, sheet.t());
                            if (printMenuItem != null)
                                popup.add(printMenuItem);
                            JMenuItem menuItem = param.a.r.w(param);
                            if (menuItem != null)
                            {
                                popup.addSeparator();
                                popup.add(menuItem);
                            }
                        }
                    }
                }
                break;
            case 19: // fall through
            case 3: // Right-click on parameter
                // The pin builds its own menu from the event; clickedParameter is the one regionAt
                // has just found.
                popup = clickedParameter.a(event);
                break;
            default:
                throw new RuntimeException("invalid region in FunctionBlock.popupTriggered()");
        }
        // popup is always set at this point, since every case that breaks assigns it and the
        // default throws.
        UiTheme.a(popup, event);
    }

    public int regionAt(Point2D pt, MouseEvent event)
    {
        // Outside an editor no pin is looked up, so pins can be hovered or clicked one by one only
        // in an editor. Example: an editor event 4 units from a pin and inside the last marker
        // gives 3 + 16 = 19.
        int region = 0;
        if (SfdEditor.isEditorEvent(event))
        {
            region = 2; // block body - editor
            clickedParameter = findParameterAt(pt);
        }
        else
        {
            region = 1; // 1 = block body - not an editor
            clickedParameter = null;
        }

        if (clickedParameter != null)
            region = 3; // Region = parameter
        // Inside the menu marker adds 16 to the region.
        if (hoverShape != null)
        {
            // hoverShape.b() is the marker shape as buildHover placed it; a null point skips this
            // test and keeps the base region.
            if (pt != null && hoverShape.b().contains(pt))
                region += 16;
        }
        return region;
    }

    /**
     * Returns the hover graphic, including the menu marker, for the given region.
     */
    private PlotHover buildHover(int region, GraphicPlacement owner)
    {
        // The region's bounds come from the hover shape, then a marker circle and arrow go inset
        // from its lower right corner. Example: bounds at (0, 0), 40 wide and 30 high, with the
        // default inset of 15 put the marker at (25, 15).
        ArrayList list = new ArrayList();
        Rectangle r = null;
        double dx = -15f;
        double dy = -15f;
        switch (region)
        {
            case 17: // fall through
            case 1:  // hovering over block body
                // Outside an editor the hover graphic is the shared static PlotSeries.ap itself,
                // not a shape built from this block.
                r = PlotSeries.ap.b().getBounds();
                list.add(PlotSeries.ap);
                break;
            case 18:  // fall through
            case 2:  // hovering over block body in an editor
                Shape shape = getShape(owner.f());
                r = shape.getBounds();
                list.add(new PlotSeries(shape, PlotStyle.al));
                break;
            case 19: // fall through
            case 3: // hovering over a pin
                // Pins use a smaller inset of 11.5 than the body's 15.
                dx = -11.5f;
                dy = -11.5f;
                // clickedParameter is set, because regions 3 and 19 arise only when regionAt found
                // a pin.
                PlotSeries s = getPathShape(clickedParameter, circleShape);
                r = s.b().getBounds();
                list.add(s);
                break;
            default:
                throw new RuntimeException("invalid region in FunctionBlock.getHoverShape()");
        }
        if (r != null)
        {
            // Marker circle at the lower right corner of the hover bounds
            double tx = r.x + r.width + dx;
            double ty = r.y + r.height + dy;
            // Bit 0x10 is the 16 that regionAt adds inside the marker, so a hovered marker is
            // drawn with style ap and an idle one with an.
            if ((region & 0x10) != 0)
                hoverShape = new PlotSeries("O 0 0 10", PlotStyle.ap, tx, ty);
            else
                hoverShape = new PlotSeries("O 0 0 10", PlotStyle.an, tx, ty);
            list.add(hoverShape);
            // Arrow inside the circle
            PlotSeries plot = new PlotSeries("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
                    PlotStyle.aq,
                    tx, ty);
            list.add(plot);
        }
        return new GraphicPlacement(0D, 0D, new Graphic(list), PaintMode.b);
    }

    private Cursor getHoverCursor(int region)
    {
        // Region 3 yields a null cursor for pins, the same value clearHover passes to the owner.
        switch (region)
        {
            case 1:
            case 2:
                return UiTheme.aE;
            case 3: // hovering over a pin
                return null;
            case 17:
            case 18:
            case 19: // hovering over the menu marker
                return UiTheme.aF;
            default:
                throw new RuntimeException("invalid region in FunctionBlock.getHoverCursor()");
        }
    }

    public String getHoverText()
    {
        // Region 1 always gives the label, so this never reads clickedParameter.
        return getHoverString(1);
    }

    private String getHoverString(int region)
    {
        String hoverString = null;
        switch (region)
        {
            case 1: // fall through
            case 2:  // hovering over block body
                hoverString = getLabel();
                break;
            case 3: // hovering over a pin
                // Text from the pin that regionAt or onDragOver last found.
                hoverString = clickedParameter.ae();
                break;
            case 17: // fall through
            case 18: // fall through
            case 19: // hovering over the menu marker
                hoverString = Toolbox.getString("LABEL_MENU");
                break;
            default:
                throw new RuntimeException("invalid region in FunctionBlock.getHoverString()");
        }
        return hoverString;
    }

    @Override
    public PlotElement hitTest(double x, double y)
    {
        // Also records hoverParameter, which getDragShape compares with the drag source to tell
        // whether a drag started on one of this block's pins.
        hoverParameter = findParameterNear(x, y);
        if (hoverParameter == null)
            return this;
        else
            return hoverParameter;
    }

    @Override
    public int getDragMode()
    {
        if (getDevice().aw())
            return 0;
        else
            return 2;
    }

    @Override
    public Transferable getTransferable()
    {
        // The block is its own Transferable, so dragging and copying both go through
        // getTransferData below.
        return this;
    }

    @Override
    public void onDragMotion(DragSourceDragEvent event, GraphicPlacement owner)
    {
        // The three drag-source callbacks do the same thing: pass the current drag outline from
        // getDragShape to the owner, which may be null.
        if (owner != null)
            owner.a(getDragShape());
    }

    @Override
    public void onDragEnd(DragSourceEvent event, GraphicPlacement owner)
    {
        if (owner != null)
            owner.a(getDragShape());
    }

    @Override
    public void onDragDropped(DragSourceDropEvent event, GraphicPlacement owner)
    {
        if (owner != null)
            owner.a(getDragShape());
    }

    @Override
    public PlotElement pickParameter(double x, double y)
    {
        // Unlike hitTest, this neither falls back to the block nor updates hoverParameter.
        Parameter param = findParameterNear(x, y);
        if (param == null)
            return null;
        else
            return param;
    }

    @Override
    public boolean onDragOver(double x, double y, DropTargetDragEvent event, GraphicPlacement layer)
    {
        boolean loadable = false;
        // Reset first, so a drag of anything other than a Parameter reports no pin, returns false
        // and shows empty hover text.
        clickedParameter = null;
        if (DragState.d() instanceof Parameter)
        {
            clickedParameter = findParameterNear(x, y);
            // DragState.b is told only when the pin under the pointer changes, including a change
            // to null when the pointer leaves every pin.
            if (clickedParameter != lastDropParameter)
            {
                DragState.b(clickedParameter);
                lastDropParameter = clickedParameter;
            }
            if (clickedParameter != null)
                loadable = clickedParameter.a(Double.NaN, Double.NaN, event, null);
        }
        if (layer != null)
        {
            layer.a(getDragShape());
            // getHoverString(3) reads clickedParameter, set just above, so this call must stay
            // after the lookup.
            layer.a(clickedParameter == null ? "" : getHoverString(3));
        }
        return loadable;
    }

    @Override
    public void onDragExit(DropTargetEvent event, GraphicPlacement layer)
    {
        // Only the graphic and text are refreshed; lastDropParameter keeps its value until the
        // next onDragOver.
        if (layer != null)
        {
            layer.a(getDragShape());
            layer.a("");
        }
    }

    @Override
    public boolean onDrop(double x, double y, DropTargetDropEvent event)
    {
        boolean dropped = false;
        // The pin is looked up again at the drop point rather than reusing the drag-over result.
        clickedParameter = findParameterNear(x, y);
        if (clickedParameter != null)
            dropped = clickedParameter.a(Double.NaN, Double.NaN, event);
        return dropped;
    }

    private PlotSeries getDragShape()
    {
        // dragging means the drag source is this block's hovered pin; dropping means the target
        // from DragState.h() is the pin last seen in onDragOver. When Parameter.aj() is false only
        // a circle around the dragged pin is shown; when true the source gets an arrow, the target
        // a flipped arrow, or both join in one path.
        Parameter drag = null;
        PlotElement element = DragState.d();
        if (element instanceof Parameter)
            drag = (Parameter) element;
        boolean dragging = drag != null && drag == hoverParameter;
        Parameter drop = null;
        element = DragState.h();
        if (element instanceof Parameter)
            drop = (Parameter) element;
        boolean dropping = drop != null && drop == lastDropParameter;
        boolean status = Parameter.aj();

        // With status false, dropping is ignored; not dragging with status false falls through to
        // null, as does not dragging and not dropping.
        if (dragging && !status)
        {
            return getPathShape(drag, circleShape);
        }
        else if (dragging && !dropping && status)
        {
            return getPathShape(drag, arrowShape);
        }
        else if (!dragging && dropping && status)
        {
            return getPathShape(drop, flippedArrowShape);
        }
        else if (dragging && dropping && status)
        {
            return combinePaths(drag, arrowShape, drop, flippedArrowShape);
        }
        else
        {
            return null;
        }
    }

    private static AffineTransform getRotationTransform(Parameter param)
    {
        // For each of the four v values, the two choices differ by negating both coordinates
        // (rotate180Transform), picked by whether u equals Parameter.t; any other v gives the
        // identity.
        if (param.a.v == Parameter.w)
            if (param.a.u == Parameter.t)
                return rotate180Transform;
            else
                return identityTransform;
        else if (param.a.v == Parameter.x)
            if (param.a.u == Parameter.t)
                return rotate270Transform;
            else
                return rotate90Transform;
        else if (param.a.v == Parameter.y)
            if (param.a.u == Parameter.t)
                return identityTransform;
            else
                return rotate180Transform;
        else if (param.a.v == Parameter.z_2)
            if (param.a.u == Parameter.t)
                return rotate90Transform;
            else
                return rotate270Transform;
        else
            return identityTransform;
    }

    private GeneralPath transformPath(Parameter param, GeneralPath path_)
    {
        // The template is copied first, so the shared static paths stay as built. Rotation is
        // applied before the move, around the origin where the template is centred; the other
        // order would turn the offset as well and push the shape off the pin.
        GeneralPath phys = new GeneralPath(path_);
        phys.transform(getRotationTransform(param));
        // Uses the same bounds-relative pin position as findParameterNear, so the drawn shape
        // lines up with the hit area.
        phys.transform(AffineTransform.getTranslateInstance(param.a.e - this.type.bounds.getX(),
                param.a.f - this.type.bounds.getY()));
        return phys;
    }

    private PlotSeries getPathShape(Parameter param, GeneralPath path_)
    {
        return new PlotSeries(transformPath(param, path_), PlotStyle.al);
    }

    private PlotSeries combinePaths(Parameter param1, GeneralPath path1, Parameter param2, GeneralPath path2)
    {
        // append with connect false keeps the target shape as a separate subpath instead of
        // joining it to the end of the source shape.
        GeneralPath path = transformPath(param1, path1);
        path.append(transformPath(param2, path2), false);
        return new PlotSeries(path, PlotStyle.al);
    }

    @Override
    public int getLayer()
    {
        return 300;
    }

    @Override
    public boolean accepts(InputEvent event)
    {
        return mouseHandler.a(event);
    }

    @Override
    public boolean handles(InputEvent event)
    {
        return mouseHandler.b(event);
    }

    @Override
    public void handle(Interaction interaction)
    {
        mouseHandler.a_(interaction);
    }

    @Override
    public void clearState()
    {
    }

    @Override
    public Graphic createGraphic(GraphicsNode node)
    {
        // ScreenNode targets get the fixed-size preview layout; every other node gets the full
        // drawing in block coordinates.
        if (node instanceof ScreenNode)
            return createScaledGraphic(node);
        else
            return createPlainGraphic(node);
    }

    /**
     * Return a graphic placement that translates and scales the function block symbol to fit
     * within a 141.8 x 80 area, maintaining proportionality.
     */
    private Graphic createScaledGraphic(GraphicsNode node)
    {
        // The symbol is scaled uniformly into the 141.8 by 80 box with its top left at (10, 10),
        // then centred along the axis with spare room. Example: bounds 100 by 40 give xFactor
        // 1.418 and yFactor 2.0, so factor is 1.418 and y gains (80 - 56.72) / 2 = 11.64.
        ArrayList list = new ArrayList();
        list.add(GraphicPlacement.ai);
        // The name starts at x 158, to the right of the symbol box, which ends at 10 + 141.8 =
        // 151.8.
        list.add(new TextGraphic(node, 158f, 10f, 130f, TextFont.y, 2, getDisplayName()));

        final double xFactor = 141.8 / this.type.bounds.getWidth();
        final double yFactor = 80.0 / this.type.bounds.getHeight();
        // A zero width or height makes that factor infinite in double arithmetic, so min then
        // picks the other one.
        double factor = Math.min(xFactor, yFactor);
        // Subtracting the scaled bounds origin places the symbol's bounds corner on (10, 10)
        // before any centring.
        double x = 10 - factor * this.type.bounds.getX();
        double y = 10 - factor * this.type.bounds.getY();
        if (xFactor > yFactor)
        {
            x += (141.8 - factor * this.type.bounds.getWidth()) / 2;
        }
        else
        {
            y += (80.0 - factor * this.type.bounds.getHeight()) / 2;
        }
        list.add(new GraphicPlacement(x,
                y,
                createSymbolGraphic(node),
                new PaintMode(AffineTransform.getScaleInstance(factor, factor), null, AlphaComposite.SrcOver)));

        // Labels share the symbol's offset but use PaintMode.b instead of the scaling mode.
        if (isRoot())
        {
            list.add(new GraphicPlacement(x,
                    y,
                    createParameterLabels(node),
                    PaintMode.b));
        }
        return new Graphic(list);
    }

    private Graphic createPlainGraphic(GraphicsNode node)
    {
        // Adds, in this order, a highlight when MenuBuilder.a returns true for this block, the
        // outline styled by getShapeStyle, the label unless locked, the symbol, and for root
        // blocks the parameter labels.
        ArrayList list = new ArrayList();
        if (MenuBuilder.a((PlotElement) this))
        {
            list.add(new GraphicPlacement(
                    0D,
                    0D,
                    new Graphic(new PlotSeries(getHighlightShape(node), PlotStyle.be)),
                    PaintMode.b
            ));
        }
        list.add(new GraphicPlacement(
                0D,
                0D,
                new Graphic(new PlotSeries(getShape(node), getShapeStyle())),
                PaintMode.b
        ));
        if (!isLocked())
        {
            list.add(new TextGraphic(
                    node,
                    0f,
                    getTextY(node),
                    (float) this.type.bounds.getWidth(),
                    createFont(node),
                    0,
                    getLabel()
            ));
        }

        // Shifting by minus the bounds origin brings the symbol's own coordinates into block
        // coordinates, matching the offsets findParameterNear and transformPath subtract.
        list.add(new GraphicPlacement(
                -this.type.bounds.getX(),
                -this.type.bounds.getY(),
                createSymbolGraphic(node),
                PaintMode.b
        ));

        if (isRoot())
        {
            list.add(new GraphicPlacement(0D,
                    0D,
                    createParameterLabels(node),
                    PaintMode.b));
        }

        return new Graphic(list);
    }

    protected PlotStyle getShapeStyle()
    {
        // A block with any sink at exactly zero uses aS; one with no sinks, or all of them
        // non-zero, uses aR. Each call requests a Parameter for every sink.
        return allSinksNonZero() ? PlotStyle.aR : PlotStyle.aS;
    }

    private TextFont createFont(GraphicsNode node)
    {
        // Label height follows the editor zoom: 12 pixels at zoom 1, Math.round(15.0) = 15 at zoom
        // 1.25.
        float factor = getZoomScale(node);
        int heightPx = Math.round(12 * factor);
        return new TextFont(getTextColor(), new Font("sansserif", Font.BOLD, heightPx));
    }

    protected Color getTextColor()
    {
        return UiTheme.u;
    }

    /**
     * Returns a Shape object describing the rounded rectangle surrounding this function block and, unless
     * locked, its label. The shape is specified in unscaled block coordinates.
     */
    private Shape getShape(GraphicsNode node)
    {
        // Locked blocks get 10 units of margin left and right and 5 top and bottom; unlocked ones
        // add a label band of 20 times the zoom on top. At zoom 1.5 the unlocked top edge is -40
        // and the height is bounds height + 50.
        if (isLocked())
        {
            return new RoundRectangle2D.Double(-10.0,
                    -5.0,
                    this.type.bounds.getWidth() + 20.0,
                    this.type.bounds.getHeight() + 10.0,
                    10.0,
                    10.0);
        }
        else
        {
            double factor = 20.0 * getZoomScale(node);
            return new RoundRectangle2D.Double(-10.0,
                    -10.0 - factor,
                    this.type.bounds.getWidth() + 20.0,
                    this.type.bounds.getHeight() + 20.0 + factor,
                    10.0,
                    10.0);
        }
    }

    /**
     * Returns the bounding rectangle of getShape(node).
     */
    public Rectangle2D getBounds(GraphicsNode node)
    {
        // Must stay numerically in step with getShape, whose bounding box it is meant to be;
        // change both together.
        if (isLocked())
        {
            return new Rectangle2D.Double(-10.0,
                    -5.0,
                    this.type.bounds.getWidth() + 20.0,
                    this.type.bounds.getHeight() + 10.0);
        }
        else
        {
            double factor = 20.0 * getZoomScale(node);
            return new Rectangle2D.Double(-10.0,
                    -10.0 - factor,
                    this.type.bounds.getWidth() + 20.0,
                    this.type.bounds.getHeight() + 20.0 + factor);

        }

    }

    /**
     * Return the anchor point of this function block.
     */
    public Point2D getAnchor(GraphicsNode node)
    {
        // The anchor is the negation of the outline's top left corner, (-10, -5) when locked and
        // (-10, -10 - 20 * zoom) otherwise, so it moves with the label band.
        if (isLocked())
        {
            return new Point2D.Double(10.0, 5.0);
        }
        else
        {
            return new Point2D.Double(10.0, 10.0 + 20.0 * getZoomScale(node));
        }
    }

    /**
     * Returns a Shape object describing the rounded rectangle area within which this function block
     * is highlighted when selected, in unscaled block coordinates.
     */
    private Shape getHighlightShape(GraphicsNode node)
    {
        // Reaches 5 units past the outline on every side: left edge -15 against -10, width plus 30
        // against plus 20.
        if (isLocked())
            return new RoundRectangle2D.Double(-15.0,
                    -10.0,
                    this.type.bounds.getWidth() + 30.0,
                    this.type.bounds.getHeight() + 20.0,
                    15.0,
                    10.0);
        else
        {
            double factor = 20.0 * getZoomScale(node);
            return new RoundRectangle2D.Double(-15.0,
                    -15.0 - factor,
                    this.type.bounds.getWidth() + 30.0,
                    this.type.bounds.getHeight() + 30.0 + factor,
                    15.0,
                    15.0);

        }
    }

    private float getTextY(GraphicsNode node)
    {
        // The label y moves up with zoom, -14 at zoom 1 and -16 at zoom 1.5, staying inside the
        // band that getShape adds above the bounds.
        return (float) (-10.0 - 4.0F * getZoomScale(node));
    }

    public Graphic createSymbolGraphic(GraphicsNode node)
    {
        // Shared by both layouts; the context built from this block ties the symbol to it, as
        // createBySymbol does with a caller's context.
        return Graphic.a(this.type.a(new GraphicContext(this)),
                node,
                this);
    }

    private Graphic createParameterLabels(GraphicsNode node)
    {
        // The three parameters are fetched by the absolute indices 4097, 4101 and 4100, not by
        // offsets, so getParameter's assertion needs them inside this block's range; each label is
        // tied to its Parameter and that parameter's W().
        assert isRoot();
        ArrayList list = new ArrayList();
        Parameter param = getParameter(4097);
        list.add(new TextGraphic(
                node,
                65f,
                43f,
                0f,
                TextFont.B,
                0,
                param,
                param.W()
        ));
        param = getParameter(4101);
        list.add(new TextGraphic(
                node,
                65f,
                55f,
                75f,
                TextFont.B,
                0,
                param,
                param.W()
        ));
        param = getParameter(4100);
        list.add(new TextGraphic(
                node,
                65f,
                67f,
                0f,
                TextFont.B,
                0,
                param,
                param.W()
        ));
        return new Graphic(list);
    }

    public Graphic createOutlineGraphic(GraphicsNode node)
    {
        // Same outline as the plain drawing, with style M and no label, symbol or highlight.
        return new Graphic(new PlotSeries(getShape(node), PlotStyle.M));
    }

    private float getZoomScale(GraphicsNode node)
    {
        // Only an SfdEditor node supplies a zoom, through d(); any other node, a ScreenNode
        // included, counts as zoom 1.
        float factor = 1f;
        if (node instanceof SfdEditor)
            factor = ((SfdEditor) node).d();
        return factor;
    }

    @Override
    public NoteHolder getDataInfo()
    {
        // Null when the device has no UserData; getDataStatus below follows the same rule.
        UserData data = getUserData();
        if (data != null)
            return data.e(this);
        else
            return null;
    }

    public boolean isDataLoaded()
    {
        return getUserData().d(this);
    }

    @Override
    public PenStyle getDataStatus()
    {
        UserData data = getUserData();
        if (data != null)
        {
            return data.f(this);
        }
        return null;
    }

    @Override
    public void setStyle(NoteHolder ticket, PenStyle style)
    {
        // A missing UserData becomes an exception thrown inside the try, so every failure leaves
        // through sneakyThrow, and checked exceptions from data.a or data.c reach the caller
        // undeclared.
        try
        {
            UserData data = getUserData();
            if (data != null)
            {
                data.a(this, ticket, isDataLoaded(), style);
                data.c();
                return;
            }
            throw new Exception("UserData not available");
        }
        catch (Throwable x)
        {
            throw sneakyThrow(x);
        }
    }

    public void updateData(boolean isEditing)
    {
        try
        {
            // Writes back the current info and status with the given editing flag; failures take
            // the same path as in setStyle.
            UserData data = getUserData();
            if (data != null)
            {
                data.a(this, this.getDataInfo(), isEditing, this.getDataStatus());
                data.c();
                return;
            }
            throw new Exception("UserData not available");
        }
        catch (Throwable x)
        {
            throw sneakyThrow(x);
        }
    }

    @Override
    public int getStatusCode()
    {
        NoteHolder info = this.getDataInfo();
        // 0 when there is no UserData or no info for this block.
        return info == null ? 0 : info.c;
    }

    /**
     * Built from FunctionBlock.class with a null name, so its MIME type is Java's
     * serialized-object type for this class; the static block below then sets its display name.
     */
    public static DataFlavor blockFlavor = new DataFlavor(FunctionBlock.class, null);
    /**
     * getTransferDataFlavors returns this array itself, in preference order: the block first, then
     * the two text forms.
     */
    private static DataFlavor[] flavors = new DataFlavor[]{
            blockFlavor,
            DataFlavor.stringFlavor,
            DataFlavor.getTextPlainUnicodeFlavor()
    };
    /**
     * Runs after blockFlavor is assigned, because static initializers run in textual order.
     */
    static
    {
        blockFlavor.setHumanPresentableName(Toolbox.getString("FUNCTION_BLOCK_FLAVOR"));
    }

    /**
     * Returns the data flavors supported by the block, in order of preference.  This method is required by
     * the <code>Transferable</code> interface.
     */
    @Override
    public final DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }

    /**
     * Determines whether or not the function block supports a specified flavor.
     *
     * @return True if the indicated flavor is supported; false if it is not.
     */
    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Each check matches one entry of flavors; adding a flavour means changing both places and
        // getTransferData.
        if (flavor.equals(blockFlavor))
        {
            return true;
        }
        if (flavor.equals(DataFlavor.stringFlavor))
        {
            return true;
        }
        if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor()))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the object that represents this function block for the given flavor.  If the flavor is the
     * <code>FunctionBlock</code> data flavor, then <code>this</code> is returned. Otherwise
     * {@link #toClipboardText} is returned, as a string or as a Unicode byte stream.
     *
     * @throws java.awt.datatransfer.UnsupportedFlavorException
     *          if the function block doesn't support the specified <code>DataFlavor</code>
     */
    @Override
    public final Object getTransferData(final DataFlavor flavor)
            throws UnsupportedFlavorException
    {
        if (flavor.equals(blockFlavor))
        {
            return this;
        }
        if (flavor.equals(DataFlavor.stringFlavor))
        {
            return toClipboardText();
        }
        if (flavor.equals(DataFlavor.getTextPlainUnicodeFlavor()))
        {
            try
            {
                // The Unicode charset name encodes as big-endian UTF-16 preceded by a byte-order
                // mark; if encoding fails the error is logged and control falls through to the
                // UnsupportedFlavorException.
                return new ByteArrayInputStream(toClipboardText().getBytes("Unicode"));
            }
            catch (Exception e)
            {
                Toolbox.logException(e);
            }
        }
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Nothing but the block itself is handed to the clipboard, so losing ownership needs no
     * cleanup.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable transferable)
    {
    }

    public static final Protection normalKind = new NormalProtection();
    public static final Protection systemKind = new SystemProtection();
    public static final Protection devKind = new DevProtection();


    //----------------------------------
    //  STATIC
    //----------------------------------

    public static BlockLibrary blockLibrary = ResourceLoader.a("com/briririx/savvy/data/FBs.txt");


    /**
     * index_ goes to getType as a function-kind value, with 1 standing for the sheet's kind, and a
     * null result falls back to kind 0. The check is 0 <= count < type.g, so with g = 8 a count of
     * 7 is valid and 8 is not.
     */
    public static boolean isValidIndex(int index_, int count, DeviceModel sheet)
    {
        ParameterInfo type = getType(index_, sheet);
        if (type == null)
            type = blockLibrary.find(0);
        return count >= 0 && count < type.g;
    }

    /**
     * Returns the function block type configuration object corresponding to the given function-kind index and device sheet.
     * A function-kind index of 1 is replaced by {@link #typeOfSheet} of the sheet.
     *
     * @param typeLevel The function-kind index of the desired type, or 1.
     * @param sheet     The device sheet used when <code>typeLevel</code> is 1.
     */
    public static ParameterInfo getType(int typeLevel, DeviceModel sheet)
    {
        // A null sheet or log makes typeOfSheet return -4, which is then looked up like any other
        // kind.
        if (typeLevel == 1)
            typeLevel = typeOfSheet(sheet);
        return blockLibrary.find(typeLevel);
    }

    public static Graphic createBySymbol(String symbol, GraphicsNode node, GraphicContext context)
    {
        try
        {
            // The symbol system is resolved from the context's device log and built with type.a()
            // without the context; any other symbol is matched against each type's b in library
            // order, first match winning. A null or unmatched symbol raises the
            // ERR_FB_SYM_NOT_FOUND text followed by the symbol, rethrown through sneakyThrow.
            if (symbol != null)
            {
                if (symbol.equals("system"))
                {
                    ParameterInfo type = blockLibrary.find(typeOfContext(context));
                    return Graphic.a(type.a(), node, context);
                }
                Collection types = blockLibrary.all();
                for (Iterator iter = types.iterator(); iter.hasNext(); )
                {
                    ParameterInfo type = (ParameterInfo) iter.next();
                    if (symbol.equals(type.b))
                    {
                        return Graphic.a(type.a(context), node, context);
                    }
                }
            }
            throw new Exception(Toolbox.getString("ERR_FB_SYM_NOT_FOUND") + symbol);
        }
        catch (Throwable x)
        {
            throw sneakyThrow(x);
        }
    }

    public static int typeOfContext(GraphicContext context)
    {
        // The three typeOf methods all give -4 when a link in the chain is null: context or device
        // here, sheet in typeOfSheet, log in typeOfLog.
        if (context != null)
        {
            Device device = context.b();
            if (device != null)
                return typeOfLog(device.n());
        }
        return -4;
    }

    public static int typeOfSheet(DeviceModel sheet)
    {
        if (sheet != null)
            return typeOfLog(sheet.b());
        else
            return -4;
    }

    public static int typeOfLog(DeviceLog log)
    {
        if (log != null)
            return log.M();
        else
            return -4;
    }

    /**
     * Returns a combo list of the function block types accepted by the given sheet, grouped by category.
     * When <code>addAllBlocks</code> is set, an additional category listing all accepted blocks is included.
     *
     * @param sheet
     */
    public static ComboList buildCategories(DeviceModel sheet, boolean addAllBlocks)
    {
        // Each accepted type joins the group named by its c, found by a linear search over the
        // groups built so far, so a group is created by the first type of its category. A null
        // sheet accepts every type; otherwise sheet.a decides, given the filter-legacy-fbs
        // preference, which defaults to true.
        ComboList list = new ComboList();
        ItemList allList = null;
        if (addAllBlocks)
        {
            allList = new ItemList();
            list.add(new ChoiceItem(Toolbox.getString("FB_CATEGORY_ALL"), allList));
        }
        for (Iterator iterator = blockLibrary.all().iterator(); iterator.hasNext(); )
        {
            ParameterInfo blockInfo = (ParameterInfo) iterator.next();
            if (sheet == null || sheet.a(blockInfo,
                    Toolbox.prefs.getBoolean("filter-legacy-fbs", true)))
            {
                if (addAllBlocks)
                    allList.add(blockInfo);
                boolean created = true;
                for (Iterator iter = list.iterator(); iter.hasNext(); )
                {
                    ChoiceItem item = (ChoiceItem) iter.next();
                    if (item.a.equals(blockInfo.c))
                    {
                        item.b.add(blockInfo);
                        created = false;
                        break;
                    }
                }
                if (created)
                {
                    ItemList functionList = new ItemList();
                    functionList.add(blockInfo);
                    list.add(new ChoiceItem(blockInfo.c, functionList));
                }
            }
        }
        // Groups are sorted by label and trimmed, then the groups themselves are sorted by name,
        // so the all-blocks group lands by its name like any other rather than staying first.
        for (Iterator iter = list.iterator(); iter.hasNext(); )
        {
            ChoiceItem item = (ChoiceItem) iter.next();
            Collections.sort(item.b, ParameterInfo.BY_LABEL);
            item.b.trimToSize();
        }
        Collections.sort(list, ChoiceItem.BY_NAME);
        list.trimToSize();
        return list;
    }

    /**
     * Returns a categorized list of function types, based on the given List of function types.
     *
     * @param fbtypes A List containing only ParameterInfo items.
     */
    public static ComboList categorize(ArrayList fbtypes)
    {
        // Same grouping and sorting as buildCategories, without filtering, an all-blocks group or
        // trimming; any element that is not a ParameterInfo fails the cast with
        // ClassCastException.
        ComboList list = new ComboList();
        for (Iterator iterator = fbtypes.iterator(); iterator.hasNext(); )
        {
            ParameterInfo blockInfo = (ParameterInfo) iterator.next();

            boolean created = true;
            for (Iterator iter = list.iterator(); iter.hasNext(); )
            {
                ChoiceItem item = (ChoiceItem) iter.next();
                if (item.a.equals(blockInfo.c))
                {
                    item.b.add(blockInfo);
                    created = false;
                    break;
                }

            }
            if (created)
            {
                ItemList functionList = new ItemList();
                functionList.add(blockInfo);
                list.add(new ChoiceItem(blockInfo.c, functionList));
            }
        }
        for (Iterator iter = list.iterator(); iter.hasNext(); )
        {
            ChoiceItem item = (ChoiceItem) iter.next();
            Collections.sort(item.b, ParameterInfo.BY_LABEL);
        }
        Collections.sort(list, ChoiceItem.BY_NAME);
        return list;
    }

    /**
     * Rethrows the given throwable without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at each call site and the cast is erased, so the
        // original throwable, checked or not, propagates unchanged; the return type only lets
        // callers write throw sneakyThrow(x) so the compiler sees that path end.
        throw (T) thrown;
    }
}
