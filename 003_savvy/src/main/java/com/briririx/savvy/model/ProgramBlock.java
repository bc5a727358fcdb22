/*
 * Represents one function block placed on a project page; the block owns a contiguous run of
 * parameter ids starting at its index. It creates those parameters on the device on demand, loads
 * and clears their values in an IntDoubleMap, and copies itself and its parameter values to
 * another device. Pointer events are sorted into numbered regions that select status text, cursor,
 * highlight shape, popup menu or parameter drag. Four fields are shared across these handlers:
 * hoverParam, clickedParam, dropTargetParam and hoverShape, so the order of the event calls
 * matters. The block draws its outline, label and content on the canvas or as a scaled preview,
 * and acts as its own Transferable for the clipboard and drag and drop. Static members hold the
 * block-type catalog, build category lists and menus from it, and keep recent and favorite type
 * ids in preferences.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.BrowserLauncher;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.DeviceListView;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.canvas.PathShape;
import com.briririx.savvy.ui.BlockInfoMenuItem;
import com.briririx.savvy.ui.BlockLockMenuItem;
import com.briririx.savvy.ui.BlockMenuItem;
import com.briririx.savvy.ui.BlockNoteMenuItem;
import com.briririx.savvy.ui.ChangeFeedbackNameMenuItem;
import com.briririx.savvy.ui.ColorBlockMenuItem;
import com.briririx.savvy.ui.ContextMenu;
import com.briririx.savvy.ui.CopyBlockMenuItem;
import com.briririx.savvy.ui.DeleteFeedbackMenuItem;
import com.briririx.savvy.ui.DeviceOps;
import com.briririx.savvy.ui.DeviceSettingsMenuItem;
import com.briririx.savvy.ui.DragActions;
import com.briririx.savvy.ui.FavoriteBlockMenuItem;
import com.briririx.savvy.ui.LabeledMenu;
import com.briririx.savvy.ui.MainWindow;
import com.briririx.savvy.ui.ParameterInfoMenuItem;
import com.briririx.savvy.ui.ProjectSettingsMenuItem;
import com.briririx.savvy.ui.ProjectTabMenuItem;
import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.UnfavoriteBlockMenuItem;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A function block instance.
 */
public class ProgramBlock extends com.briririx.savvy.canvas.Item implements Hoverable, HoverSink, ClipboardOwner, Transferable {
    /**
     * The block owns ids index through index + paramCount - 1; containsId, getParameter and
     * loadValues all add an offset to this value, and copyTo either reuses it or takes a fresh
     * range from allocateIndex.
     */
    public int index;               // id of the block's first parameter
    public final Project page;
    public FbeRecord blockType;

    /**
     * Set by findAt on every hit test; getDropHighlight compares it by reference with the dragged
     * object to tell whether the pointer is over the drag source.
     */
    private Parameter hoverParam = null;
    /**
     * acceptDrag compares this by reference, so DragActions is told only when the target changes;
     * getDropHighlight reads it as well.
     */
    private Parameter dropTargetParam = null;   // last parameter reported as drop target
    /**
     * getRegion, acceptDrag and acceptDrop overwrite this field, and the region 3 and 19 paths
     * read it, so getRegion or a drag callback must run before those paths.
     */
    private Parameter clickedParam = null;      // parameter under the pointer on mouse clicks or hovers
    /**
     * Rebuilt by createHoverShape; getRegion tests the button from the previous update, so a hit
     * reflects the button that was last drawn.
     */
    private com.briririx.savvy.canvas.PathShape hoverShape = null;  // menu button drawn in the hover highlight

    /**
     * These four matrices orient the port templates in getOrientationTransform.
     */
    private static AffineTransform identityTransform;
    private static AffineTransform flipDiagonalTransform;
    private static AffineTransform rotate180Transform;
    private static AffineTransform flipAntiDiagonalTransform;
    /**
     * The addListener, removeListener and setHandler calls are delegated to this helper.
     */
    private TypeTag eventHelper = new TypeTag(this);
    /**
     * Its transfer data is the block object itself; it comes first in flavors.
     */
    public static DataFlavor blockFlavor;
    private static DataFlavor[] flavors;
    /**
     * Port templates parsed once in the static initializer; buildPath copies them before
     * transforming, so these shared paths are never changed.
     */
    private static GeneralPath dotShape = null;
    private static GeneralPath rightArrowShape = null;
    private static GeneralPath leftArrowShape = null;

    public static final ProtectionSetting portRegion = new PortRegion();
    public static final ProtectionSetting titleRegion = new TitleRegion();
    public static final ProtectionSetting bodyRegion = new BodyRegion();

    /** Catalog of function block types. */
    public static ParameterCatalog library;
    /**
     * Integer block-type ids persisted in preferences as two bytes each; recentIds is ordered
     * newest first, favoriteIds in the order they were added.
     */
    private static ArrayList recentIds;
    private static ArrayList favoriteIds;

    static {
        // A parse failure is only logged, which leaves that shape and the ones after it null.
        try {
            dotShape = PathShape.parse("O -10 -10 20");
            rightArrowShape = PathShape.parse("M 0 -10 L 10 0 L 0 10 B -13.5 9.5 -13.5 -9.5 0 -10");
            leftArrowShape = PathShape.parse("M -7 -7 L 0 0 L -7 7 Q -4 10 0 10 B 13.5 9.5 13.5 -9.5 0 -10 Q -4 -10 -7 -7");
        } catch (Exception ex) {
            Toolbox.logException(ex);
        }
        // AffineTransform takes m00, m10, m01, m11, m02, m12, so flipDiagonal maps (x, y) to (-y,
        // -x), flipAntiDiagonal maps (x, y) to (y, x), and rotate180 negates both coordinates.
        identityTransform = new AffineTransform(1f, 0f, 0f, 1f, 0f, 0f);
        flipDiagonalTransform = new AffineTransform(0f, -1f, -1f, 0f, 0f, 0f);
        rotate180Transform = new AffineTransform(-1f, 0f, 0f, -1f, 0f, 0f);
        flipAntiDiagonalTransform = new AffineTransform(0f, 1f, 1f, 0f, 0f, 0f);

        // The presentable name is null here and is set from the string table on the next line.
        blockFlavor = new DataFlavor(ProgramBlock.class, null);
        blockFlavor.setHumanPresentableName(Toolbox.getString("FUNCTION_BLOCK_FLAVOR"));
        // getTransferDataFlavors returns this array in this order; isDataFlavorSupported and
        // getTransferData accept exactly these three flavors.
        flavors = new DataFlavor[] {blockFlavor, DataFlavor.stringFlavor, DataFlavor.getTextPlainUnicodeFlavor()};

        // Loaded before the id lists; findType, isValidPinIndex, renderSymbol and both category
        // builders read this catalog.
        library = ResourceLoader.loadParameterCatalog("com/briririx/savvy/data/FBs.txt");

        recentIds = loadIdList("recent-fbs");
        favoriteIds = loadIdList("favorite-fbs");
    }

    /**
     * Only stores references; parameters are created later by initParameters or on demand by
     * getParameter.
     */
    public ProgramBlock(Project page, FbeRecord blockType, int index) {
        this.page = page;
        this.blockType = blockType;
        this.index = index;
    }

    @Override
    public boolean equals(Object obj) {
        // Two blocks are equal when index and block type match and both belong to the very same
        // Project instance, compared by reference, so a block on another page never compares
        // equal.
        if (!(obj instanceof ProgramBlock)) {
            return false;
        }
        ProgramBlock other = (ProgramBlock)obj;
        return index == other.index && page == other.page &&
               blockType.equals(other.blockType);
    }

    @Override
    public int hashCode() {
        // Worked: 17 * 37 is 629, so index 4096 hashes to 4096 + 37 * (629 + type hash) + 37 *
        // (629 + page hash), and int overflow wraps silently; a null type or page just drops its
        // term.
        int hash = index;
        if (blockType != null) {
            hash += 37 * (17 * 37 + blockType.hashCode());
        }
        if (page != null) {
            hash += 37 * (17 * 37 + page.hashCode());
        }
        return hash;
    }

    /** Create a compact encapsulation for transfer to the clipboard. */
    public BlockSelection createSelection() {
        return new BlockSelection(this);
    }

    /** Return <code>true</code> if <code>fb</code> is the same block as this one. */
    public boolean sameBlock(ProgramBlock fb) {
        return equals(fb);
    }

    /** Identify the FunctionBlock object uniquely. */
    public int blockHash() {
        return hashCode();
    }

    /** Return the Device to which this FunctionBlock belongs. */
    @Override
    public Device getDevice() {
        return page.getDevice();
    }

    /** Get the containing Sheet. */
    public Action getSheet() {
        return page.getAction();
    }

    /** Get the UserData object associated with this block's device. */
    public UserData getUserData() {
        return getDevice().getUserData();
    }

    /** Return the id of the block's first parameter. */
    public int getIndex2() {
        return index;
    }

    /** Get the block id, which is the id of its first parameter. */
    public int getBlockId() {
        return index;
    }

    public int getPinCount() {
        return blockType.paramCount;
    }

    /** Get the block type id; the system block reports 1. */
    public int getKind() {
        // findType undoes this mapping by turning 1 back into the page code before the catalog
        // lookup.
        return blockType.id == getPageCode(page) ? 1 : blockType.id;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isSystemType() {
        // Compares against the code of the page's Action, which is -4 when the page or its action
        // is null.
        return blockType.id == getPageCode(page);
    }

    public void deleteIfAllowed() {
        if (blockType.protection.isProtected()) {
            page.removeBlock(this);
        }
    }

    /**
     * True as soon as one parameter's range is MULTI_TAG; a block with no parameters gives false.
     */
    public boolean hasMultiParam() {
        for (Parameter param : (Iterable<Parameter>) getParameters()) {
            if (param.info.range == ValueType.MULTI_TAG) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUnsetParam() {
        for (Parameter param : (Iterable<Parameter>) getParameters()) {
            if (param.info.range == ValueType.MULTI_TAG) {
                if (param.getDefaultValue() == 0.0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Return <code>true</code> if the block is pinned. */
    public boolean isLocked() {
        return isPinned();
    }

    /** Set the label of this block. */
    public void setLabel(String s) {
        getUserData().setLabel(this, s);
    }

    public void save() throws IOException {
        BrowserLauncher.open(this);
    }

    /**
     * Return <code>true</code> if the passed Parameter may take the
     * passed value.
     */
    public boolean allowsValue(Parameter parameter, double value) {
        // Only block types 303 and 304, only the parameter at offset 9 and only the value 2 are
        // tested; the page owner's isActiveLink decides that case, and every other combination is
        // allowed.
        if ((blockType.id == 303 || blockType.id == 304) &&
            (parameter.id - index) == 9 && value == 2) {
            return page.getOwner().isActiveLink();
        } else {
            return true;
        }
    }

    /**
     * Remove all Parameters associated with this block from the Device.
     * This method does <em>not</em> remove this instance of the block from
     * the project.
     */
    public void removeParameters() {
        // Null entries from the iterable are skipped; the block itself stays in the page.
        for (Parameter parameter : (Iterable<Parameter>) getParameters()) {
            if (parameter != null) {
                getDevice().removeParameter(parameter);
            }
        }
    }

    protected String getIdLabel() {
        // Example: index 4096 gives "@4096", which getDefaultLabel and getLabelOrId build on.
        return "@" + index;
    }

    /** Get the name to use if the block has no label. */
    public String getDefaultLabel() {
        // Type prefix plus id label, so a prefix "X" with index 4096 gives "X@4096".
        return blockType.labelPrefix + getIdLabel();
    }

    /** Get the label of this block, or its id label if it has none. */
    public String getLabelOrId() {
        String label = null;
        UserData ud = getUserData();

        if (ud != null) {
            label = ud.getLabel(this);
        }
        // The fallback here is the bare "@index", while describe falls back to the prefixed
        // default label; both cope with missing UserData.
        return label == null ? getIdLabel() : label;
    }

    /** Return the text to display as the label for this block. */
    @Override
    public String describe() {
        String label = null;
        UserData ud = getUserData();

        if (ud != null) {
            label = ud.getLabel(this);
        }
        return label == null ? getDefaultLabel() : label;
    }

    @Override
    public String toString() {
        return describe();
    }

    public String toClipboardText() {
        StringBuffer sb = new StringBuffer();
        // append(this) goes through toString and describe, giving three lines: the display label,
        // the default label and the type description.
        sb.append(this);
        sb.append("\n");
        sb.append(getDefaultLabel());
        sb.append("\n");
        sb.append(blockType.description);
        return sb.toString();
    }

    /** Return the owning macro, if any, or <code>null</code>. */
    public MacroBlock getOwner() {
        // The page is asked on each call and nothing is cached, so isNested always reflects the
        // current macro membership.
        return page.findMacro(this);
    }

    /** Return <code>true</code> if this instance is nested inside a macro. */
    public boolean isNested() {
        return getOwner() != null;
    }

    /** Return a PortTarget for this block. */
    public final com.briririx.savvy.canvas.PortTarget getHandle() {
        return createHandle(false);
    }

    /**
     * Return a PortTarget for this block.  If <code>unique</code> is set and
     * the block belongs to a macro, the macro's target is returned instead.
     */
    public com.briririx.savvy.canvas.PortTarget createHandle(boolean unique) {
        // With unique set, a block inside a macro yields the macro's source target, so callers see
        // one handle per macro rather than one per nested block.
        if (unique) {
            MacroBlock owner = getOwner();
            if (owner != null) {
                return owner.getSource(false);
            }
        }
        // The target is tagged with the block type's flavorCode.
        return new com.briririx.savvy.canvas.PortTarget(this, blockType.flavorCode);
    }

    /** Empty implementation; no children by default. */
    public ArrayList getChildren() {
        // A new empty list is returned on each call, so a caller that adds to it does not affect
        // the block.
        return new ArrayList();
    }

    public Iterable getParameters() {
        return new ParameterIterable(this);
    }

    /** Define all parameters owned by this block. */
    public void initParameters() {
        // Calls getParameter for every offset; each call goes through loadParameter to
        // Device.createParameter, so all paramCount parameters end up defined on the device.
        int count = getPinCount();
        int start = getIndex2();
        for (int i = 0; i < count; i++) {
            getParameter(start + i);
        }
    }

    public void resetAll() {
        int count = blockType.paramCount;
        for (int i = 0; i < count; i++) {
            getParameter(index + i).getValue();
        }
    }

    /** Offset a Placement by the position of <code>param</code> within the block. */
    public ParamPlacement transformParameter(Parameter param, Placement local) {
        ParamPlacement placement = null;

        // A null parameter gives null. Otherwise the position is the parameter's getScaleLow and
        // getScaleHigh, taken relative to the type bounds origin, plus the local offset; turns
        // carry over, and orientation and direction come from the parameter.
        if (param != null) {
            placement = new ParamPlacement(new Placement(param.getScaleLow() - blockType.getBounds().getX() + local.x,
                                        param.getScaleHigh() - blockType.getBounds().getY() + local.y, local.turns),
                                        param.getOrientation(), param.getDirection());
        }
        return placement;
    }

    /** Get a parameter's horizontal position relative to the block. */
    public double getLocalX(Parameter param) {
        // This is the same block-local space that findParameterNear compares pointer coordinates
        // in.
        return param.getScaleLow() - blockType.getBounds().getX();
    }

    /** Get a parameter's vertical position relative to the block. */
    public double getLocalY(Parameter param) {
        return param.getScaleHigh() - blockType.getBounds().getY();
    }

    /** Get the Parameter at the given point, or null. */
    protected Parameter findParameterAt(Point2D p) {
        return findParameterNear(p.getX(), p.getY());
    }

    protected Parameter findParameterNear(double x, double y) {
        // The hit radius is 10 because the squared distance must be below 100: an offset of (6, 7)
        // gives 85 and hits, while (6, 8) gives exactly 100 and misses. The first match in
        // iteration order wins.
        for (Parameter param : (Iterable<Parameter>) getParameters()) {
            if (isFiltered(param)) {
                continue;
            }
            // Check sub-parameters (choice bits).
            if (param.info.choiceMap != null) {
                // Choice bits are tested before their parent parameter, so a pointer near a bit
                // returns the bit parameter from getBit rather than the whole parameter.
                for (ValueRange range : (Collection<ValueRange>) param.info.choiceMap.values()) {
                    // Skip internal bits.
                    if (range.direction == Parameter.DIR_INTERNAL) {
                        continue;
                    }
                    // Bit positions come from the range's own x and y, shifted by the type bounds
                    // origin just as getLocalX and getLocalY shift parameter positions.
                    double dx = range.x - blockType.getBounds().getX() - x;
                    double dy = range.y - blockType.getBounds().getY() - y;
                    if (dx * dx + dy * dy < 100.0) {
                        return param.getBit(range.bit);
                    }
                }
            }
            // Check main parameter.
            if (param.info.direction == Parameter.DIR_INTERNAL) {
                // Skip internal parameters.
                continue;
            }
            double dx = getLocalX(param) - x;
            double dy = getLocalY(param) - y;
            if (dx * dx + dy * dy < 100.0) {
                return param;
            } 
        }
        return null;
    }

    /** Get the referenced parameter; instantiate it if necessary. */
    public Parameter getParameter(int id) {
        // Valid ids run from index to index + paramCount - 1, and the offset passed on is id minus
        // index, so id 4099 in a block at 4096 loads offset 3. The assertion only runs when
        // assertions are enabled.
        assert (id >= index && id < index + blockType.paramCount) :
                this + "; requested id = " + id;
        return loadParameter(id - index);
    }

    /** Instantiate a Parameter at the specified offset. */
    public Parameter loadParameter(int offset) {
        assert (offset < blockType.paramCount);
        // The description is looked up from the type id, offset and page on every call, and
        // createParameter receives the absolute id index + offset with this block as owner.
        ParameterInfo pd = FbeUtil.getParameterInfo(blockType.id, offset, page);
        return getDevice().createParameter(index + offset, this, pd);
    }

    /** Return <code>true</code> for platform-specific parameters that are not present. */
    public boolean isFiltered(Parameter parameter) {
        // Only parameter index 7 of type 313 can be filtered out, and only when
        // Arrays.binarySearch does not find the device kind in DeviceKind.SUPPORTED_KINDS;
        // binarySearch needs that array in ascending order to give a defined result.
        if (blockType.id != 313 || parameter.info.index != 7 ||
            Arrays.binarySearch(DeviceKind.SUPPORTED_KINDS, getDevice().getKind()) >= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Return the port targets for this block.
     */
    public com.briririx.savvy.canvas.PortTarget[] getHandles(Parameter createTo, boolean connect) {
        try {
            UserData userData = getUserData();

            // Two targets are returned only when not connecting, the device passes
            // isDeviceAllowed, UserData exists, and either this block is selected or createTo is
            // enabled. The first carries a fixed flavor string and the second is the macro-aware
            // handle.
            if (!connect && Capabilities.isDeviceAllowed(getDevice()) & userData != null &&
                (userData.isSelected(this) || userData.isEnabled(createTo))) {

                com.briririx.savvy.canvas.PortTarget portTarget1 =
                    new com.briririx.savvy.canvas.PortTarget(this, "sfd.dvg");
                com.briririx.savvy.canvas.PortTarget portTarget2 = createHandle(true);
                com.briririx.savvy.canvas.PortTarget[] portTarget = {portTarget1, portTarget2};
                return portTarget;
            } else {
                com.briririx.savvy.canvas.PortTarget portTarget1 = createHandle(true);
                com.briririx.savvy.canvas.PortTarget[] portTarget = {portTarget1};
                return portTarget;
            }
        } catch (Exception ex) {
            // Any exception is logged and the method then returns null, so callers must handle a
            // null array.
            Toolbox.logException(ex);
        }

        return null;
    }

    /** Return <code>true</code> if this block owns the passed parameter ID. */
    protected boolean containsId(int id) {
        // Example: index 4096 with paramCount 12 owns ids 4096 to 4107; id 4108 gives offset 12
        // and is rejected, as is any id below 4096.
        int offset = id - index;
        return offset >= 0 && offset < blockType.paramCount;
    }

    /** Return <code>true</code> if this block owns the passed parameter. */
    public boolean ownsParameter(Parameter param) {
        return param != null ? containsId(param.id) : false;
    }

    /** Return <code>true</code> if any of the passed blocks owns the given parameter. */
    public static boolean anyOwns(Parameter param, Collection blocks) {
        // Every element must be a ProgramBlock or the cast throws ClassCastException; an empty
        // collection gives false.
        for (Iterator i = blocks.iterator(); i.hasNext(); ) {
            ProgramBlock cb = (ProgramBlock)i.next();

            if (cb.ownsParameter(param)) {
                return true;
            }
        }
        return false;
    }

    /** Load this FunctionBlock's variables into <code>index</code>. */
    public void loadValues(IntDoubleMap index) {
        // Load each parameter's value.
        int count = blockType.paramCount;

        // The parameter named index hides the field, so this method reads the block's first id as
        // this.index.
        for (int i = 0; i < count; i++) {
            ParameterInfo pd = FbeUtil.getParameterInfo(blockType.id, i, page);
            int pid = this.index + i;
            // readValue gives the parameter's current value as one double, even when the parameter
            // spans several words.
            double value = pd.range.readValue(this, pd);
            
            // If the parameter is more than one word, separate its bytes.
            int width = pd.range.width() / 2;
            // width counts two-byte words, so a range width of 4 gives 2 words. The encoded bytes
            // are stored from the highest id down: for pid 4100 and width 2, bytes 0-1 go to 4101
            // and bytes 2-3 go to 4100.
            if (width > 1) {
                byte[] array = pd.range.encode(value);
                for (int j = 0; j < width; j++) {
                    int j2 = pid + width - (j + 1);
                    // Each word follows the single-word rule: unconditional access overwrites, and
                    // otherwise a value already in the map is kept.
                    if (pd.access.isUnconditional() || !index.hasValue(j2)) {
                        index.putValue(j2, Device.readWord(array, 2 * j));
                    }
                }
                // Skips the ids just filled so the loop resumes at the next parameter; the loop's
                // own increment supplies the final 1.
                i += width - 1;
            } else {
                // Only store the value if it is unconditional or not yet present.
                if (pd.access.isUnconditional() || !index.hasValue(pid)) {
                    index.putValue(pid, value);
                }
            }
        }
    }

    /** Clear this FunctionBlock's variables from <code>index</code>. */
    public void clearValues(IntDoubleMap index) {
        // Removes every id this block owns, including the inner words of multi-word parameters,
        // whether or not a value was present.
        int count = blockType.paramCount;
        for (int i = 0; i < count; i++) {
            index.removeValue(this.index + i);
        }
    }

    /** Return <code>false</code> for protected parameters. */
    protected boolean canBeModified(Parameter parameter) {
        // The parameter's own isAllowed check comes first. System-type blocks also need
        // page.supportsParameter; any other block is modifiable once isAllowed passes.
        if (!parameter.info.isAllowed(parameter)) {
            return false;
        }
        return isSystemType() ? page.supportsParameter(parameter) : true;
    }

    /**
     * Copy this block to the project of <code>target</code> at the indicated
     * placement.  If <code>local</code> is true, the block index is reused;
     * otherwise a new index is allocated.
     */
    public void copyTo(Device target, Placement placement, boolean local) {
        // True when the target is this block's own device; the value is passed on to linkItems and
        // copyParamsTo.
        boolean interWindow = target.equals(getDevice());
        Project page2 = target.getProject();
        UserData source2 = getUserData();
        // With local set, the new block shares this block's index; otherwise the target project
        // allocates a fresh run of paramCount ids.
        int index2 = local ? index : page2.allocateIndex(blockType.paramCount);
        ProgramBlock target2 = new ProgramBlock(page2, blockType, index2);
        
        // The new block is added to its page before the items are linked, and the parameters are
        // copied last, once target2 is in place.
        page2.addBlock(target2);
        source2.linkItems(this, target2, placement, interWindow);
        // Copy all parameters.
        copyParamsTo(target2, source2, interWindow);
    }

    public void copyParamsTo(ProgramBlock target, UserData source2, boolean local) {
        // Offsets pair up one to one, so the target needs at least paramCount parameters; copyTo
        // ensures this by giving it the same blockType. Every pair is linked in UserData whether
        // or not bytes were copied.
        for (int i = 0; i < blockType.paramCount; i++) {
            Parameter param1 = getParameter(index + i);
            Parameter param2 = target.getParameter(target.index + i);
            // Copy the current value only for unconditional numeric parameters.
            if (param1.info.access.isUnconditional() &&
                param1.info.range.isNumeric() && param2.isDraggable()) {
                param2.writeBytes(param1.readBytes());
            }
            source2.linkParameters(param1, param2, null, local);
        }
    }

    /**
     * Get the parameter in <code>target</code> at the same offset as
     * <code>act</code> in this block.
     */
    public Parameter findCounterpart(Parameter act, ProgramBlock target) {
        Parameter result = null;

        if (act != null && act.isDeviceResident() && target != null) {
            // Maps by offset: with this block at 4096, the target at 8192 and act.id 4099, the
            // result is parameter 8195. The result is null unless act is device resident and
            // target is non-null.
            result = target.getParameter(target.index - index + act.id);
        }
        return result;        
    }

    /**
     * Apply the passed mapping to the block's menu parameter, if any.
     */
    public void applyMapping(HashMap mapping) {
        // A menuParamIndex of -1 means the type has no menu parameter; otherwise that parameter's
        // range remaps it with the passed mapping.
        if (blockType.menuParamIndex != -1) {
            Parameter p = getParameter(index + blockType.menuParamIndex);
            if (p != null) {
                p.info.range.remap(p, mapping);
            }
        }
    }

    /** Local implementation of the mouse motion event. */
    @Override
    public void onMouseDrag(Point2D location, MouseEvent e, Painter painter) {
        // getRegion runs before createHoverShape, so the menu-button test uses the button from the
        // previous update; status text, selection shape and cursor all come from this one region
        // number.
        int result = getRegion(location, e);

        painter.setText(getRegionText(result));
        painter.setSelection(createHoverShape(result, painter));
        painter.setCursor(getCursorForRegion(result));
    }

    /** Local implementation of the loss-of-focus event. */
    @Override
    public void onSelect(Painter painter) {
        // Clears the status text, cursor and selection that onMouseDrag set.
        painter.setText("");
        painter.setCursor((Cursor)null);
        painter.setSelection((com.briririx.savvy.canvas.Selection)null);
    }

    /** Local implementation of the mouse release event. */
    @Override
    public void onMouseRelease(Point2D location, MouseEvent e, Painter painter) {
        // Region numbers: 1 is a plain press, 2 a popup trigger, 3 a popup trigger over a
        // parameter, and 16 is added when the pointer is over the menu button.
        int result = getRegion(location, e);

        switch (result) {
        case (1):
            do {
                showEditor(e);
            } while (false);
            break;

        case (2):
            // Shift held with a popup trigger extends the selection instead of opening the menu.
            if (DeviceListView.isPopupTrigger(e) && e.isShiftDown()) {
                DeviceOps.extendSelection(painter);
                break;
            }
            do {
                showEditor(e);
            } while (false);
            break;

        case (3):
            // A 1 by 1 rectangle at the parameter's port, shifted by the painter offset, becomes
            // the drag area handed to the parameter together with its rotation.
            Rectangle2D shape = new Rectangle2D.Double(getLocalX(clickedParam) +
                                                       painter.getOffsetX(),
                                                       getLocalY(clickedParam) +
                                                       painter.getOffsetY(), 1, 1);
            clickedParam.startDrag(e, painter, new Area(shape), clickedParam.info.rotation);
            break;
            
        case (17):
        case (18):
        case (19):
            // A click on the menu button builds the same popup as a right-click, through
            // onMouseClick.
            onMouseClick(location, e);
            break;
            
        default:
            throw new RuntimeException("invalid region in FunctionBlock.mouseClicked()");
        }
    }

    public void showEditor(MouseEvent e) {
        ViewUtils.showMenu(e, getHandle());
    }

    /** Local implementation of the click event. */
    @Override
    public void onMouseClick(Point2D location, MouseEvent e) {
        JPopupMenu popup = null;

        // getRegion here also refreshes clickedParam, which cases 3 and 19 rely on.
        switch (getRegion(location, e)) {
        case (1):
        case (2):
        case (17):
        case (18):
            // The info and copy items always appear; every other item is added only when
            // Capabilities.isDebugEnabled is true.
            popup = new ContextMenu();

            popup.add(new BlockInfoMenuItem(this));
            popup.add(new CopyBlockMenuItem(this));
            if (Capabilities.isDebugEnabled()) {
                // Every item below takes its enabled state from page.isEditable.
                boolean writable = page.isEditable();

                popup.addSeparator();
                popup.add(new ChangeFeedbackNameMenuItem(this, ViewUtils.getFrame((ComponentEvent)e), writable));
                // The color, note, lock and device items appear only when the device passes
                // isDeviceAllowed.
                if (Capabilities.isDeviceAllowed(page.getDevice())) {
                    popup.add(new ColorBlockMenuItem(this, e.getComponent(), writable));
                    popup.add(new BlockNoteMenuItem(this, this, e.getComponent(), writable));
                    popup.add(new BlockLockMenuItem(this, writable));
                    DeviceOps.addDeviceItems(e, popup, this, (MainWindow)ViewUtils.getFrame((ComponentEvent)e), writable);
                }
                addExtraMenuItems(popup, location, e, writable);
                if (blockType.protection.isProtected()) {
                    // Deletion is offered only for protected types, and it is enabled only when
                    // the page is writable and the block is not inside a macro.
                    boolean deletable = writable && !isNested();
                    popup.addSeparator();
                    popup.add(new DeleteFeedbackMenuItem(this, deletable));
                }

                // Only the system-type block gets the project settings, project tab and device
                // settings items.
                if (isSystemType()) {
                    popup.addSeparator();
                    popup.add(new ProjectSettingsMenuItem(page,
                                                          ViewUtils.getFrame((ComponentEvent)e), writable));
                    popup.add(new ProjectTabMenuItem(null, page, writable));
                    popup.add(new DeviceSettingsMenuItem(getDevice(), ViewUtils.getFrame((ComponentEvent)e), false,
                                                         writable));
                }

                // Each optional range item is added only when the range returns one, and the
                // action item gets its own separator.
                if (blockType.menuParamIndex != -1) {
                    Parameter param = getParameter(index + blockType.menuParamIndex);

                    if (param != null) {
                        popup.addSeparator();
                        popup.add(new ParameterInfoMenuItem(param, e, writable));

                        JMenuItem dataFormatArray = param.info.range.createMenuItem(param, e, writable);
                        if (dataFormatArray != null) {
                            popup.add(dataFormatArray);
                        }
                        JMenuItem item1 = param.info.range.createExtraItem(param, e, writable);
                        if (item1 != null) {
                            popup.add(item1);
                        }
                        JMenuItem item2 = param.info.range.createDetailItem(param, e, writable);
                        if (item2 != null) {
                            popup.add(item2);
                        }
                        JMenuItem item = param.info.range.createToolItem(param, e, writable);
                        if (item != null) {
                            popup.add(item);
                        }
                        JMenuItem console = param.info.range.createActionItem(param);
                        // Add actions as a separate menu section.
                        if (console != null) {
                            popup.addSeparator();
                            popup.add(console);
                        }
                    }
                }
                // Favorite FB items
                if (Toolbox.prefs.getBoolean("show-favorite-fbs", true)) {
                    popup.addSeparator();
                    // Shows Unfavorite when the type id is already in favoriteIds; the whole
                    // section appears unless the show-favorite-fbs preference is false.
                    if (isFavorite(blockType)) {
                        popup.add(new UnfavoriteBlockMenuItem(blockType));
                    } else {
                        popup.add(new FavoriteBlockMenuItem(blockType));
                    }
                }
            }
            break;

        case (3):
        case (19):
            // For cases 3 and 19 the clicked parameter builds the whole menu.
            popup = clickedParam.buildContextMenu(location, e);
            break;
        
        default:
            throw new RuntimeException("invalid region in FunctionBlock.popupTriggered()");
        }
        ViewUtils.showPopup(popup, e);
    }

    /** Override to add menu items specific to some function blocks. */
    protected void addExtraMenuItems(JPopupMenu menu, Point2D location, MouseEvent e, boolean enabled) {
    }

    public int getRegion(Point2D p, MouseEvent e) {
        // Example: a right-click over a parameter inside the menu button gives 2, then 3, then 3 +
        // 16 = 19, while a plain press outside gives 1. Parameters are searched only on popup
        // triggers, so 3 and 19 follow only popup triggers.
        int result = 0;

        if (DeviceListView.isPopupTrigger(e)) {
            result = 2;
            clickedParam = findParameterAt(p);
        } else {
            result = 1;
            clickedParam = null;
        }

        if (clickedParam != null) {
            result = 3;
        }
        // Over the menu button.
        if (hoverShape != null && p != null && hoverShape.getShape().contains(p)) {
            // Adding 16 sets bit 0x10, which createHoverShape tests to draw the button as a ring.
            result += 16;
        }

        return result;
    }

    /** Get the outline path to use when highlighting this block. */
    private com.briririx.savvy.canvas.Selection createHoverShape(int region, Painter painter) {
        ArrayList hoverShapes = new ArrayList();
        Rectangle regionBounds = null;
        Shape bounds = null;
        // tx and ty pull the menu button inside the bottom-right corner of the region bounds.
        double tx = -15;
        double ty = -15;

        switch (region) {
        case (1):
        case (17):
            // Region 1 uses the shared DEFAULT_REGION shape, not this block's outline.
            bounds = PathShape.DEFAULT_REGION.getShape();
            regionBounds = bounds.getBounds();
            hoverShapes.add(PathShape.DEFAULT_REGION);
            break;
            
        case (2):
        case (18):
            // Region 2 outlines the whole block, with the label height depending on the painter
            // content's zoom.
            bounds = createOutline(painter.getContent());
            regionBounds = bounds.getBounds();
            // Fill the outline slightly.
            hoverShapes.add(new com.briririx.savvy.canvas.PathShape(bounds, com.briririx.savvy.canvas.PlotStyle.HOVER_FILL));
            break;
            
        case (3):
        case (19):
            // A smaller inset is used around the small parameter dot.
            tx = -11.5;
            ty = -11.5;
            // Highlight the clicked Parameter.
            PathShape shape = buildShape(clickedParam, dotShape);
            regionBounds = shape.getShape().getBounds();
            hoverShapes.add(shape);
            break;
        
        default:
            throw new RuntimeException("invalid region in FunctionBlock.getHoverShape()");
        }
        if (regionBounds != null) {
            // Example: bounds with x -10, y -30, width 120 and height 80 put the button at (95,
            // 35) with the -15 inset.
            double x = regionBounds.x + regionBounds.width + tx;
            double y = regionBounds.y + regionBounds.height + ty;

            // Create the menu button.
            hoverShape = new com.briririx.savvy.canvas.PathShape("O 0 0 10",
                                                     ((region & 0x10) != 0) ?
                                                        com.briririx.savvy.canvas.PlotStyle.HOVER_RING :
                                                        com.briririx.savvy.canvas.PlotStyle.HOVER_OUTLINE,
                                                     x, y);
            hoverShapes.add(hoverShape);
            // Add downward facing arrow in corner.
            hoverShapes.add(new com.briririx.savvy.canvas.PathShape("M 2.5 3.5 L 7.5 3.5 L 5 7.5 Z",
                                                        com.briririx.savvy.canvas.PlotStyle.HOVER_ARROW, x, y));
        }
        // The selection is a Painter at (0, 0) that wraps all the collected shapes.
        return new com.briririx.savvy.canvas.Painter(0, 0, new com.briririx.savvy.canvas.BackgroundPreview(hoverShapes),
                                           com.briririx.savvy.canvas.ContentStyle.DEFAULT);
    }

    /**
     * Regions 1 and 2 show the move cursor, 3 shows none, and the menu-button regions show the
     * finger; any other value throws.
     */
    private Cursor getCursorForRegion(int region) {
        switch (region) {
        case (1):
        case (2):
            return ViewUtils.CURSOR_MOVE;
            
        case (3):
            return null;
            
        case (17):
        case (18):
        case (19):
            return ViewUtils.FINGER_CURSOR;
        
        default:
            throw new RuntimeException("invalid region in FunctionBlock.getHoverCursor()");
        }
    }

    public String getHoverText() {
        // Always returns the block label, as for region 1.
        return getRegionText(1);
    }

    /** Returns text to display in the status bar. */
    private String getRegionText(int region) {
        switch (region) {
        case (1):
        case (2):
            return describe();

        case (3):
            // Region 3 text needs clickedParam from a preceding getRegion or acceptDrag.
            return clickedParam.getQualifiedName();

        case (17):
        case (18):
        case (19):
            return Toolbox.getString("LABEL_MENU");
        
        default:
            throw new RuntimeException("invalid region in FunctionBlock.getHoverString()");
        }
    }

    /** Check either this block or a point port. */
    @Override
    public com.briririx.savvy.canvas.Item findAt(double x, double y) {
        // The parameter stored here is what getDropHighlight later compares with the dragged
        // source.
        hoverParam = findParameterNear(x, y);
        if (hoverParam == null) {
            return this;
        } else {
            return hoverParam;
        }
    }

    @Override
    public int getIndex() {
        // No drag action while offline.
        return getDevice().isOffline() ? 0 : 2;
    }

    @Override
    public Transferable createTransferable() {
        // The block is its own Transferable, so a drag carries the live object under blockFlavor.
        return this;
    }

    @Override
    public void onDragSourceDrag(DragSourceDragEvent e, Painter painter) {
        // The painter may be null; when present it gets the current drag highlight, which may
        // itself be null.
        if (painter != null) {
            painter.setShape(getDropHighlight());
        }
    }

    @Override
    public void onDragSource(DragSourceEvent e, Painter painter) {
        if (painter != null) {
            painter.setShape(getDropHighlight());
        }
    }

    @Override
    public void onDragSourceDrop(DragSourceDropEvent e, Painter painter) {
        if (painter != null) {
            painter.setShape(getDropHighlight());
        }
    }

    /** Return the parameter port at the point, or null. */
    @Override
    public com.briririx.savvy.canvas.Item findDropTarget(double x, double y) {
        Parameter res = findParameterNear(x, y);
        if (res == null) {
            return null;
        } else {
            return res;
        }
    }

    @Override
    public boolean acceptDrag(double x, double y, DropTargetDragEvent dtde, Painter painter) {
        boolean result = false;

        // Reset first, so a drag of anything other than a parameter leaves no stale parameter for
        // the region 3 text.
        clickedParam = null;
        // See if the dragged object is a parameter connection.
        if (DragActions.getDragged() instanceof Parameter) {
            clickedParam = findParameterNear(x, y);
            // See if the target has changed, using == to compare references.
            if (clickedParam != dropTargetParam) {
                // The drop target is pushed to DragActions only when the reference changes, and
                // that includes a change to null.
                DragActions.setDropTarget(clickedParam);
                dropTargetParam = clickedParam;
            }
            if (clickedParam != null) {
                // The parameter is given NaN coordinates and no painter, so it decides from the
                // event alone.
                result = clickedParam.acceptDrag(Double.NaN, Double.NaN, dtde, null);
            }
        }
        if (painter != null) {
            painter.setShape(getDropHighlight());
            // The text is the region 3 text, which is the parameter's qualified name.
            painter.setText(clickedParam == null ? "" : getRegionText(3));
        }
        return result;
    }

	@Override
	public void onDropTargetExit(DropTargetEvent dte, Painter painter) {
		// Rebuilds the highlight without touching dropTargetParam, so the last target can still be
		// drawn.
		if (painter != null) {
			painter.setShape(getDropHighlight());
			painter.setText("");
		}
	}
    /**
     * If the drop point is over a Parameter, ask whether that object is prepared
     * to accept the drop.
     */
    @Override
    public boolean acceptDrop(double x, double y, DropTargetDropEvent dtde) {
        boolean result = false;

        // Unlike acceptDrag, this does not check what kind of object is dragged; the parameter
        // under the point decides.
        clickedParam = findParameterNear(x, y);
        if (clickedParam != null) {
            result = clickedParam.acceptDrop(Double.NaN, Double.NaN, dtde);
        }
        return result;
    }

    /** Get the shape to paint over a block during a drag operation. */
    private com.briririx.savvy.canvas.PathShape getDropHighlight() {
        // Get the source as a Parameter, if it is one.
        Parameter dragSource = null;
        // hoverParam and dropTargetParam come from findAt and acceptDrag, and the comparisons
        // below are by reference, not by equals.
        Object dragged = DragActions.getDragged();
        if (dragged instanceof Parameter) {
            dragSource = (Parameter)dragged;
        }
        // Test whether we are over the Parameter.
        boolean overSrc = dragSource != null && dragSource == hoverParam;
        // Get the target as a Parameter, if it is one.
        Parameter dragTarget = null;
        Object dropObj = DragActions.getDropTarget();
        if (dropObj instanceof Parameter) {
            dragTarget = (Parameter)dropObj;
        }
        // Test whether we are over the Parameter.
        boolean overTgt = dragTarget != null && dragTarget == dropTargetParam;
        boolean valid = Parameter.isDropValid();

        // If the source is hovered and the drop is invalid, a dot is drawn. A valid drop gives a
        // right arrow on the source alone, a left arrow on the target alone, or both arrows in one
        // path; any other case gives null.
        if (overSrc && !valid) {
            // Invalid drop source.
            return buildShape(dragSource, dotShape);
            
        } else if (overSrc && !overTgt && valid) {
            // Source-only highlight.
            return buildShape(dragSource, rightArrowShape);
            
        } else if (!overSrc && overTgt && valid) {
            // Target-only highlight.
            return buildShape(dragTarget, leftArrowShape);
            
        } else if (overSrc && overTgt && valid) {
            // Both-box highlight.
            return buildCombinedShape(dragSource, rightArrowShape, dragTarget,
                                      leftArrowShape);
        }
        return null;
    }

    /** Return a transform that orients a port shape to the parameter's side of the block. */
    private static AffineTransform getOrientationTransform(Parameter param) {
        // Example with the right arrow tip at (10, 0) and y growing downward as in Java2D:
        // identity keeps (10, 0), rotate180 gives (-10, 0), flipDiagonal gives (0, -10) and
        // flipAntiDiagonal gives (0, 10). Outputs therefore point away from their side and inputs
        // point into the block; an unknown rotation uses identity.
        if (param.info.rotation == Parameter.RIGHT) {
            if (param.info.direction == Parameter.DIR_INPUT) {
                return rotate180Transform;
            } else {
                return identityTransform;
            }
        } else if (param.info.rotation == Parameter.UP) {
            if (param.info.direction == Parameter.DIR_INPUT) {
                return flipAntiDiagonalTransform;
            } else {
                return flipDiagonalTransform;
            }
        } else if (param.info.rotation == Parameter.LEFT) {
            if (param.info.direction == Parameter.DIR_INPUT) {
                return identityTransform;
            } else {
                return rotate180Transform;
            }
        } else if (param.info.rotation == Parameter.DOWN) {
            if (param.info.direction == Parameter.DIR_INPUT) {
                return flipDiagonalTransform;
            } else {
                return flipAntiDiagonalTransform;
            }
        } else {
            return identityTransform;
        }
    }

    /**
     * Copying leaves the shared template unchanged. Rotation must come before translation: the
     * templates are built around the origin, and rotating after the move would swing the shape
     * around the block origin.
     */
    private GeneralPath buildPath(Parameter param, GeneralPath path) {
        // Create a copy of the template arrow and modify it.
        GeneralPath box2 = new GeneralPath(path);
        // Rotate the box into the correct orientation.
        box2.transform(getOrientationTransform(param));
        // Move the box to the correct position.
        box2.transform(AffineTransform.getTranslateInstance(getLocalX(param),
                                                                getLocalY(param)));
        return box2;
    }

    /** Make a shape from <code>template</code> at the port of <code>param</code>. */
    private com.briririx.savvy.canvas.PathShape buildShape(Parameter param, GeneralPath template) {

        return new com.briririx.savvy.canvas.PathShape(buildPath(param, template), com.briririx.savvy.canvas.PlotStyle.HOVER_FILL);
    }

    /** Make one shape from templates at the ports of two parameters. */
    private com.briririx.savvy.canvas.PathShape buildCombinedShape(Parameter param1, GeneralPath template1,
                                              Parameter param2, GeneralPath template2) {
        GeneralPath path1 = buildPath(param1, template1);
        GeneralPath path2 = buildPath(param2, template2);

        // Passing false keeps the two arrows as separate subpaths within one PathShape.
        path1.append(path2, false);
        return new com.briririx.savvy.canvas.PathShape(path1, com.briririx.savvy.canvas.PlotStyle.HOVER_FILL);
    }

    @Override
    public int getPriority() {
        return 300;
    }

    @Override
    public boolean addListener(ConnectionListener listener) {
        return eventHelper.addListener(listener);
    }

    @Override
    public boolean removeListener(ConnectionListener listener) {
        return eventHelper.removeListener(listener);
    }

    @Override
    public void setHandler(ModelEvent evt) {
        eventHelper.setHandler(evt);
    }

    @Override
    public void clearState() {
    }

    @Override
    public com.briririx.savvy.canvas.BackgroundPreview createView(com.briririx.savvy.canvas.DiagramContent host) {
        // Preview hosts get a scaled thumbnail; every other host gets the full block.
        if (host instanceof com.briririx.savvy.canvas.PreviewContext) {
            return renderPreview(host);
        } else {
            return renderBlock(host);
        }
    }

    private com.briririx.savvy.canvas.BackgroundPreview renderPreview(com.briririx.savvy.canvas.DiagramContent host) {
        ArrayList items = new ArrayList();

        // Include preview background color.
        items.add(com.briririx.savvy.canvas.Painter.BACKGROUND);
        // Put the block label in the preview.
        items.add(new com.briririx.savvy.canvas.LabelItem(host, 158, 10, 130, com.briririx.savvy.canvas.TextStyle.GRAY_ITALIC_9, 2,
                               getLabelOrId()));

        // Scale the block, positioned at the origin, to fit in the host box.
        double externalWidth = 141.8;
        double externalHeight = 80;
        // Calculate the scale factor required to fit the width.
        double scaleW = externalWidth / blockType.getBounds().getWidth();
        // calculate the scale factor required to fit the height.
        double scaleH = externalHeight / blockType.getBounds().getHeight();
        // Use the narrower scale.
        double scale = Math.min(scaleW, scaleH);
        // dx and dy place the scaled bounds origin at (10, 10), and the slack axis is then
        // centred. Example: bounds of 200 by 80 give scaleW 0.709 and scaleH 1.0, so the scale is
        // 0.709; the block is about 56.7 tall and dy grows by (80 - 56.7) / 2, about 11.6.
        double dx = 10 - scale * blockType.getBounds().getX();
        double dy = 10 - scale * blockType.getBounds().getY();
        // Move the block to the center of the view.
        if (scaleW > scaleH) {
            dx += (externalWidth - scale * blockType.getBounds().getWidth()) / 2;
        } else {
            dy += (externalHeight - scale * blockType.getBounds().getHeight()) / 2;
        }
        // The content is scaled through the ContentStyle transform, while the system-type side
        // labels are added unscaled at the same offset.
        items.add(new com.briririx.savvy.canvas.Painter(dx, dy, renderContent(host),
                                  new com.briririx.savvy.canvas.ContentStyle(AffineTransform.getScaleInstance(scale, scale), null,
                                                         AlphaComposite.SrcOver)));
        if (isSystemType()) {
            items.add(new com.briririx.savvy.canvas.Painter(dx, dy, renderSideLabels(host), com.briririx.savvy.canvas.ContentStyle.DEFAULT));
        }
        return new com.briririx.savvy.canvas.BackgroundPreview(items);
    }

    private com.briririx.savvy.canvas.BackgroundPreview renderBlock(com.briririx.savvy.canvas.DiagramContent host) {
        ArrayList blockItems = new ArrayList();

        // Device blocks get a shadow shape that is added before the outline, label and content.
        if (DeviceOps.isDeviceBlock(this)) {
            com.briririx.savvy.canvas.BackgroundPreview shadow = new com.briririx.savvy.canvas.BackgroundPreview(new com.briririx.savvy.canvas.PathShape(createHighlightOutline(host), com.briririx.savvy.canvas.PlotStyle.SHADOW));
            blockItems.add(new com.briririx.savvy.canvas.Painter(0f, 0f, shadow, com.briririx.savvy.canvas.ContentStyle.DEFAULT));
        }
        com.briririx.savvy.canvas.BackgroundPreview outline = new com.briririx.savvy.canvas.BackgroundPreview(new com.briririx.savvy.canvas.PathShape(createOutline(host), getBorderStyle()));

        blockItems.add(new com.briririx.savvy.canvas.Painter(0f, 0f, outline, com.briririx.savvy.canvas.ContentStyle.DEFAULT));

        // Suppress the label for locked blocks.
        if (!isLocked()) {
            blockItems.add(new com.briririx.savvy.canvas.LabelItem(host, 0f, getLabelY(host), (float)blockType.getBounds().getWidth(),
                                        createLabelStyle(host), 0, describe()));
        }
        // The content is shifted by minus the bounds origin, so the type's drawing starts at (0,
        // 0) inside the outline, which begins at x -10.
        blockItems.add(new com.briririx.savvy.canvas.Painter(-blockType.getBounds().getX(),
                                  -blockType.getBounds().getY(), renderContent(host),
                                  com.briririx.savvy.canvas.ContentStyle.DEFAULT));
        if (isSystemType()) {
            blockItems.add(new com.briririx.savvy.canvas.Painter(0f, 0f, renderSideLabels(host), com.briririx.savvy.canvas.ContentStyle.DEFAULT));
        }
        return new com.briririx.savvy.canvas.BackgroundPreview(blockItems);
    }

    protected com.briririx.savvy.canvas.PlotStyle getBorderStyle() {
        return hasUnsetParam() ? com.briririx.savvy.canvas.PlotStyle.BORDER_SOLID :
                                 com.briririx.savvy.canvas.PlotStyle.BORDER_DASHED;
    }

    private com.briririx.savvy.canvas.TextStyle createLabelStyle(com.briririx.savvy.canvas.DiagramContent host) {
        // Example: zoom 1.5 gives round(18.0), an 18 point bold font; hosts without zoom get 12.
        int fontSize = Math.round(12 * getScale(host));
        return new com.briririx.savvy.canvas.TextStyle(getTextColor(), new Font("sansserif", Font.BOLD, fontSize));
    }

    /** Get the color of the block label. */
    protected Color getTextColor() {
        return ViewUtils.BLOCK_TEXT_COLOR;
    }

    /** Create the block's visible outline. */
    private Shape createOutline(com.briririx.savvy.canvas.DiagramContent host) {
        Shape shape = null;

        // Locked blocks have no label, so the rectangle extends 5 above and below instead of 10
        // plus the label height.
        if (isLocked()) {
            // Locked blocks have no label.
            shape = new RoundRectangle2D.Double(-10, -5,
                                                blockType.getBounds().getWidth() + 20,
                                                blockType.getBounds().getHeight() + 10,
                                                10, 10);
            
        } else {
            // Account for label size.
            double labelHeight = 20 * getScale(host);
            // Example: zoom 1.5 gives labelHeight 30, so the outline starts at y -40 and is the
            // bounds height + 50 tall; the width is always the bounds width + 20.
            shape = new RoundRectangle2D.Double(-10, -10 - labelHeight,
                                                blockType.getBounds().getWidth() + 20,
                                                blockType.getBounds().getHeight() + 20 + labelHeight,
                                                10, 10);
        }
        return shape;
    }

    /** Get the display bounds, taking locked blocks into account. */
    public Rectangle2D getBoundsRect(com.briririx.savvy.canvas.DiagramContent host) {
        // These are the same rectangles as in createOutline without the rounded corners, so the
        // two methods must change together.
        Rectangle2D bounds = null;

        if (isLocked()) {
            bounds = new Rectangle2D.Double(-10, -5,
                                            blockType.getBounds().getWidth() + 20,
                                            blockType.getBounds().getHeight() + 10);
            
        } else {
            // Account for label size.
            double labelHeight = 20 * getScale(host);
            bounds = new Rectangle2D.Double(-10, -10 - labelHeight,
                                            blockType.getBounds().getWidth() + 20,
                                            blockType.getBounds().getHeight() + 20 + labelHeight);
        }
        return bounds;
    }

    /**
     * Offset of the block's inner rectangle from the upper left corner of its bounds.
     */
    public Point2D getLabelAnchor(com.briririx.savvy.canvas.DiagramContent host) {
        // These values are the negated bounds origin from getBoundsRect, for example (10, 40) at
        // zoom 1.5.
        if (isLocked()) {
            return new Point2D.Double(10, 5);
        } else {
            // Account for label size.
            double labelHeight = 20 * getScale(host);
            return new Point2D.Double(10, 10 + labelHeight);
        }
    }

    private Shape createHighlightOutline(com.briririx.savvy.canvas.DiagramContent host) {
        Shape shape = null;

        // Five units larger on every side than createOutline, in both the locked and the unlocked
        // state.
        if (isLocked()) {
            shape = new RoundRectangle2D.Double(-15, -10,
                                        blockType.getBounds().getWidth() + 30,
                                        blockType.getBounds().getHeight() + 20,
                                        15, 10);
            
        } else {
            // Account for label size.
            double labelHeight = 20 * getScale(host);
            shape = new RoundRectangle2D.Double(-15, -15 - labelHeight,
                                        blockType.getBounds().getWidth() + 30,
                                        blockType.getBounds().getHeight() + 30 + labelHeight,
                                        15, 15);
        }
        return shape;
    }

    private float getLabelY(com.briririx.savvy.canvas.DiagramContent host) {
        // Example: zoom 1.0 gives -14 and zoom 2.0 gives -18, both above the block content.
        return (float)(-10.0 - 4.0f * getScale(host));
    }

    public com.briririx.savvy.canvas.BackgroundPreview renderContent(com.briririx.savvy.canvas.DiagramContent host) {
        // The content comes from the block type, evaluated against a BlockContext for this block.
        return com.briririx.savvy.canvas.BackgroundPreview.render(blockType.getContent(new com.briririx.savvy.canvas.BlockContext(this)), host, this);
    }

    private com.briririx.savvy.canvas.BackgroundPreview renderSideLabels(com.briririx.savvy.canvas.DiagramContent host) {
        // getParameter below requires ids 0x1001, 0x1004 and 0x1005 to fall inside this block's id
        // range.
        assert (isSystemType());
        ArrayList labels = new ArrayList();

        Parameter param = getParameter(0x1001);
        labels.add(new com.briririx.savvy.canvas.LabelItem(host, 65, 43, 0, com.briririx.savvy.canvas.TextStyle.ITALIC_BLACK_10,
                                    0, param, param.getValueText()));

        param = getParameter(0x1005);
        labels.add(new com.briririx.savvy.canvas.LabelItem(host, 65, 55, 75, com.briririx.savvy.canvas.TextStyle.ITALIC_BLACK_10,
                                    0, param, param.getValueText()));

        param = getParameter(0x1004);
        labels.add(new com.briririx.savvy.canvas.LabelItem(host, 65, 67, 0, com.briririx.savvy.canvas.TextStyle.ITALIC_BLACK_10,
                                    0, param, param.getValueText()));

        return new com.briririx.savvy.canvas.BackgroundPreview(labels);
    }

    /** Create the block outline drawn in the outline style. */
    public com.briririx.savvy.canvas.BackgroundPreview renderOutline(com.briririx.savvy.canvas.DiagramContent host) {
        return new com.briririx.savvy.canvas.BackgroundPreview(new com.briririx.savvy.canvas.PathShape(createOutline(host), com.briririx.savvy.canvas.PlotStyle.OUTLINE));
    }

    private float getScale(com.briririx.savvy.canvas.DiagramContent host) {
        float scale = 1.0f;
        // Only DeviceListView hosts scale by their zoom; any other host uses 1.
        if (host instanceof DeviceListView) {
            scale = ((DeviceListView)host).getZoom();
        }
        return scale;
    }

    @Override
    public Placement getPosition() {
        UserData ud = getUserData();

        // Null when there is no UserData; getCount turns that case into 0.
        return ud != null ? ud.getRangeOf(this) : null;
    }

    public boolean isPinned() {
        // Unlike getPosition and getLayout, this does not check UserData for null.
        return getUserData().isLocked(this);
    }

    @Override
    public AnnotationType getLayout() {
        UserData ud = getUserData();

        return ud != null ? ud.getStateOf(this) : null;
    }

    @Override
    public void updatePlacement(Placement place, AnnotationType layout) {
        try {
            UserData ud = getUserData();

            if (ud != null) {
                // The current pin state is kept and reset runs after configure. Missing UserData
                // becomes an exception that sneakyThrow rethrows unchecked.
                ud.configure(this, place, isPinned(), layout);
                ud.reset();
            } else {
                throw new Exception("UserData not available");
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public void setPinned(boolean flag) {
        try {
            UserData ud = getUserData();

            if (ud != null) {
                // Position and layout are read back and written again with the new pin flag,
                // followed by reset.
                ud.configure(this, getPosition(), flag, getLayout());
                ud.reset();
            } else {
                throw new Exception("UserData not available");
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @Override
    public int getCount() {
        // Return 0 if there is no placement.
        Placement place = getPosition();
        return place == null ? 0 : place.turns;
    }

    //###################################################################
    // Transferable interface
    //###################################################################

    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public final boolean isDataFlavorSupported(DataFlavor f) {
        // The flavors are compared with DataFlavor.equals, not by identity.
        if (f.equals(blockFlavor)) {
            return true;
        } else if (f.equals(DataFlavor.stringFlavor)) {
            return true;
        } else if (f.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
        // blockFlavor hands out this object itself, so the receiver shares the live block.
        if (f.equals(blockFlavor)) {
            // Return the FunctionBlock itself for local transfers.
            return this;
        } else if (f.equals(DataFlavor.stringFlavor)) {
            return toClipboardText();
        } else if (f.equals(DataFlavor.getTextPlainUnicodeFlavor())) {
            try {
                // The "Unicode" charset writes UTF-16 with a byte-order mark; any encoding failure
                // is logged and reported as an unsupported flavor.
                return new ByteArrayInputStream(toClipboardText().getBytes("Unicode"));
            } catch (Exception ex) {
                Toolbox.logException(ex);
                throw new UnsupportedFlavorException(f);
            }
        } else {
            throw new UnsupportedFlavorException(f);
        }
    }

    //###################################################################
    // ClipboardOwner interface
    //###################################################################

    @Override
    public void lostOwnership(Clipboard c, Transferable t) {
    }

    /**
     * Return <code>true</code> if <code>offset</code> is a valid offset
     * in a block of the indicated <code>blockType</code> with reference in
     * <code>page</code>.
     */
    public static boolean isValidPinIndex(int blockType, int offset, Project page) {
        // An unknown type falls back to catalog record 0, and the offset is then checked against
        // that record's paramCount; a negative offset always fails.
        FbeRecord fb = findType(blockType, page);

        if (fb == null) {
            fb = library.getRecord(0);
        }
        return offset >= 0 && offset < fb.paramCount;
    }

    public static FbeRecord findType(int type, Project page) {
        // Type 1 is the alias that getKind reports for the system block, so it is turned back into
        // the page code before the lookup.
        if (type == 1) {
            type = getPageCode(page);
        }
        return library.getRecord(type);
    }

    /**
     * Render the named symbol.
     */
    public static com.briririx.savvy.canvas.BackgroundPreview renderSymbol(String symbol, com.briririx.savvy.canvas.DiagramContent host,
                                               com.briririx.savvy.canvas.BlockContext evt) {
        try {
            if (symbol != null) {
                // "system" resolves through the device's Action code and draws that type's default
                // content. Any other symbol is matched against record keys in catalog order, and
                // the first match wins.
                if (symbol.equals("system")) {
                    int typeId = getDeviceCode(evt);
                    FbeRecord fb = library.getRecord(typeId);
                    return com.briririx.savvy.canvas.BackgroundPreview.render(fb.getDefaultContent(), host, evt);
                } else {
                    for (FbeRecord fb : (Collection<FbeRecord>)library.getRecords()) {
                        if (symbol.equals(fb.key)) {
                            com.briririx.savvy.canvas.BackgroundPreview content = com.briririx.savvy.canvas.BackgroundPreview.render(fb.getContent(evt), host, evt);
                            return content;
                        }
                    }
                }
            }
            // Reached for a null symbol or when no key matches; the message ends with the symbol.
            throw new Exception(Toolbox.getString("ERR_FB_SYM_NOT_FOUND") + symbol);
            
        } catch (Throwable ex) {
            // Rethrows checked and unchecked exceptions alike, without wrapping them.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Return the code for the device to which <code>evt</code> belongs.
     */
    public static int getDeviceCode(com.briririx.savvy.canvas.BlockContext evt) {
        // A null event, null device or null action all give -4.
        if (evt != null) {
            Device device = evt.getDevice();
            if (device != null) {
                return getSheetCode(device.getAction());
            }                
        }
        return -4;
    }

    /**
     * Return the code for the project <code>page</code>.
     */
    public static int getPageCode(Project page) {
        if (page != null) {
            return getSheetCode(page.getAction());
        }
        return -4;
    }

    /**
     * Return the code matching the given <code>action</code> type.
     */
    public static int getSheetCode(Action action) {
        if (action != null) {
            return action.getCode();
        }
        return -4;
    }

    /**
     * Return an alphabetical CategoryList of the function block types supported
     * by <code>page</code> (all types if <code>page</code> is null).  If
     * <code>all</code> is <code>true</code>, an "all" category is included.
     */
    public static CategoryList buildCategories(Project page, boolean all) {
        CategoryList categories = new CategoryList();
        BlockList allList = null;

        // The all list collects every supported type; the final order of the categories comes from
        // Category.NAME_ORDER.
        if (all) {
            allList = new BlockList();
            // Put the "all" category first.
            categories.add(new Category(Toolbox.getString("FB_CATEGORY_ALL"), allList));
        }

        // Add the block to the "all" list and the list matching its category.
        for (Iterator i = library.getRecords().iterator(); i.hasNext(); ) {
            FbeRecord fb = (FbeRecord)i.next();
            // A null page accepts every type; otherwise supportsBlock decides, with the
            // filter-legacy-fbs preference defaulting to true.
            if (page == null || page.supportsBlock(fb, Toolbox.prefs.getBoolean("filter-legacy-fbs", true))) {
                if (all) {
                    allList.add(fb);
                }
                // Categories are found by a linear search on their names, so the first block with
                // a new category name creates the category and later blocks join it.
                boolean found = false;
                // Match current category, if any.
                for (Iterator j = categories.iterator(); j.hasNext(); ) {
                    Category category = (Category)j.next();

                    if (category.name.equals(fb.category)) {
                        category.blocks.add(fb);
                        found = true;
                        break;
                    }
                }
                // If we didn't find the category, create a new one.
                if (!found) {
                    BlockList values = new BlockList();
                    values.add(fb);
                    categories.add(new Category(fb.category, values));
                }
            }
        }

        // Sort the block lists and chop the slop.
        for (Iterator i = categories.iterator(); i.hasNext(); ) {
            Category category = (Category)i.next();
            // Blocks within each category are sorted by FbeRecord.ORDER, and then the spare
            // capacity is trimmed.
            Collections.sort(category.blocks, FbeRecord.ORDER);
            category.blocks.trimToSize();
        }
        Collections.sort(categories, Category.NAME_ORDER);
        categories.trimToSize();
        return categories;
    }

    /** Group a list of block types into categories. */
    public static CategoryList groupByCategory(ArrayList blocks) {
        // Groups the same way as buildCategories, but with no support filtering, no all category
        // and no trimming.
        CategoryList categories = new CategoryList();

        // Add each block to the list matching its category.
        for (Iterator i = blocks.iterator(); i.hasNext(); ) {
            FbeRecord fb = (FbeRecord)i.next();
            
            boolean found = false;
            // Match current category, if any.
            for (Iterator j = categories.iterator(); j.hasNext(); ) {
                Category category = (Category)j.next();

                if (category.name.equals(fb.category)) {
                    category.blocks.add(fb);
                    found = true;
                    break;
                }
            }
            // If we didn't find the category, create a new one.
            if (!found) {
                BlockList values = new BlockList();
                values.add(fb);
                categories.add(new Category(fb.category, values));
            }
        }
        // Sort the block lists.
        for (Iterator i = categories.iterator(); i.hasNext(); ) {
            Category category = (Category)i.next();
            Collections.sort(category.blocks, FbeRecord.ORDER);
        }
        Collections.sort(categories, Category.NAME_ORDER);
        return categories;
    }

    private static ArrayList loadIdList(String key) {
        ArrayList ids = new ArrayList(30);
        // A missing key gives an empty list.
        byte[] array = Toolbox.prefs.getByteArray(key, new byte[0]);

        for (int i = 0; i < array.length;) {
            // Ids are read as little-endian byte pairs, so bytes 0x2F and 0x01 give 0x012F, which
            // is 303; an odd trailing byte becomes an id from that low byte alone.
            int id = array[i++] & 0xff;
            if (i < array.length) {
                id |= (array[i++] & 0xff) << 8;
            }
            ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    private static void saveIdList(String key, ArrayList ids) {
        // Each id is written as two bytes, low byte first, to match loadIdList; only the low 16
        // bits of each id are kept.
        byte[] array = new byte[ids.size() * 2];

        int i = 0;
        for (Iterator j = ids.iterator(); j.hasNext(); ) {
            int id = ((Integer)j.next()).intValue();
            array[i++] = (byte)id;
            array[i++] = (byte)(id >>> 8);
        }
        Toolbox.prefs.putByteArray(key, array);
    }

    /**
     * Build a menu that inserts blocks from <code>rc</code> at <code>target</code>.
     */
    public static JMenu buildMenu(ArrayList rc, String title, Project page,
                                  Placement target) {
        JMenu menu = new LabeledMenu(title);

        for (Iterator i = rc.iterator(); i.hasNext(); ) {
            int id = ((Integer)i.next()).intValue();
            FbeRecord fb = findType(id, page);
            if (fb != null) {
                // Both supportsBlock overloads must accept the type; the entry text joins the
                // category and the label prefix.
                if (page.supportsBlock(fb, true) && page.supportsBlock(fb)) {
                    String category = fb.category + " / " + fb.labelPrefix;
                    menu.add(new BlockMenuItem(category, fb, page, target));
                }
            }
        }
        // Returns null when no type qualifies, so callers can leave the menu out.
        return menu.getItemCount() == 0 ? null : menu;
    }

    public static JMenu buildRecentMenu(Project page, Placement target) {
        return buildMenu(recentIds, Toolbox.getString("MENU_TITLE_RECENTS"), page, target);
    }

    public static JMenu buildFavoritesMenu(Project page, Placement target) {
        return buildMenu(favoriteIds, Toolbox.getString("MENU_TITLE_FAVORITES"), page, target);
    }

    public static void addToRecent(FbeRecord fb) {
        int id = fb.id;

        // Nothing to do if it is already the most recent.
        if (recentIds.isEmpty() || id != ((Integer)recentIds.get(0)).intValue()) {
            // indexOf autoboxes the int to Integer, so any old position is found and removed
            // before the id is reinserted at the front.
            int oldIndex = recentIds.indexOf(id);
            if (oldIndex != -1) {
                recentIds.remove(oldIndex);
            }
            recentIds.add(0, Integer.valueOf(id));
            // When the list reaches 30 after an insertion, element 29 is dropped, so at most 29
            // ids are kept and persisted.
            if (recentIds.size() >= 30) {
                recentIds.remove(29);
            }
            saveIdList("recent-fbs", recentIds);
        }
    }

    /**
     * Returns true if the block was actually added; false if it was already there
     * or the list is full.
     */
    public static boolean addToFavorites(FbeRecord fb) {
        // The limit is 30. Duplicates are rejected, new ids go at the end, and the list is saved
        // at once.
        if (favoriteIds.size() >= 30) {
            return false;
        }
        int id = fb.id;
        if (favoriteIds.indexOf(Integer.valueOf(id)) != -1) {
            return false;
        }
        favoriteIds.add(Integer.valueOf(id));
        saveIdList("favorite-fbs", favoriteIds);
        return true;
    }

    public static boolean removeFromFavorites(FbeRecord fb) {
        int id = fb.id;

        // remove is given the int position here rather than the value, which is why the index is
        // looked up first.
        int oldIndex = favoriteIds.indexOf(id);
        if (oldIndex == -1) {
            return false;
        }
        favoriteIds.remove(oldIndex);
        saveIdList("favorite-fbs", favoriteIds);
        return true;
    }

    public static boolean isFavorite(FbeRecord fb) {
        return favoriteIds.indexOf(Integer.valueOf(fb.id)) != -1;
    }

    /** Rethrow any exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable propagates unchanged. The
        // declared RuntimeException return type only lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }

}
