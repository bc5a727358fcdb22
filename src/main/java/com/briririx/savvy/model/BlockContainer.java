package com.briririx.savvy.model;

import com.briririx.savvy.ui.MacroSymbolEditor;
import com.briririx.savvy.ui.ProgressListener;

import java.awt.Component;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Element;

public interface BlockContainer extends EventSource
{
    static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("##0.0%");
    /** Plain sizes such as program kilobytes (ParameterEditorDialog: "Program too big: 4.5"). */
    static final DecimalFormat numberFormat = new DecimalFormat("#,##0.0");

    Firmware getSettings();
    Device getDevice();
    UserData getUserData();

    int[] getSelectedIndices();

    List getParameterList();

    boolean hasChanges();

    Parameter getParameter(int index);
    double getScale();
    String getName();
    boolean isConnected();

    int getCount(); 

    int getMinIndex();
    int getMaxIndex();
    int getSize();

    boolean isEditable();

    NamedValue[] getEntries();
    boolean applyChange(FunctionBlockInfo b, boolean showError);
    boolean addItem(FunctionBlockInfo b);
    ComboBoxListModel createSnapshot(boolean programOnly);
    ProgramStep getMacro(int index);
    FbCapabilities getTree();
    boolean setEnabled(boolean b);
    void loadItems(Collection l);

    void attachTo(Component c);

    String getLabel(int index);
    String formatRange(int start, int dest);
    void swapEntries(int a, int b);
    void moveEntry(int source, int dest);
    boolean containsParameter(Parameter p);

    FunctionBlock getNodeAt(int row, int col);
    int getDepth(int selectedIndex);
    int findFree(int stop, boolean[] b);
    void markRange(int start, int stop, boolean[] b);
    boolean[] getFlags();

    ArrayList getSelection();
    void shiftRange(int source, int dest);
    void clearSelection();
    void select(FunctionBlock b);
    void deselect(FunctionBlock b);
    void replaceNode(FunctionBlock existing, FunctionBlock replacement);
    void removeAt(int rowInModel);
    FunctionBlock getNode(int i);

    int getIndexOf(int col);
    int computeOffset(int height, int destIndex);
    DestinationConnection getSlot(int row);
    IpSourceConnection findOutgoingConnection(InetAddress a, int index);

    void collectOutgoingMatching(InetAddress a, int index, List l);
    void linkParameters(Parameter src, Parameter dest);
    void setRange(int source, int dest);
    void stopAt(int i);
    void startAt(int i);
    void setValueAt(int i, double val);

    void sendItems(List selected, ArrayList items, InetAddress a);
    void loadSelection(List selected, ArrayList blocks);

    void setParameterValue(Parameter p, double val);
    void writeValue(Parameter p, double val, int i, InetAddress a);
    void removeParameter(Parameter p);

    void writeTo(PrintWriter pw)
      throws InvalidKeyException, NoSuchAlgorithmException,
             BadPaddingException, IllegalBlockSizeException,
             NoSuchPaddingException;
    void readFrom(Element e, ProgressListener l) throws Exception;

    List getAllItems(); 

    String getNameAt(int i);

    void copyFrom(BlockContainer p);
    void mergeFrom(BlockContainer p);
    HashMap diffAgainst(ArrayList softIds, BlockContainer ref, 
                        boolean describeAll, StringBuffer sb);
    void appendDescription(StringBuffer sb);
    ArrayList getConnections(Parameter p);

    boolean isDirty();

    void setTree(FbCapabilities n);

    String resolveName(String key);

    ArrayList filterByIds(ArrayList ids);
    boolean accept(MacroSymbolEditor e);
    void setWrapper(Macro m);
    ArrayList findBlocks(double[] values);
    /** The period at which the program runs, in seconds (PID sample period). */
    double getSamplePeriod();
    /** The next free index for a new block of the given block number. */
    int nextIndex(int blockNumber);
    /** Reserves a typed index for a new block of the given number; throws where it is taken. */
    void reserveId(int index, int blockNumber);
    /** Adds a new block to the program. */
    void addBlock(FunctionBlock block);
    /** Whether one more block of this type fits in the program. */
    boolean canAdd(FunctionBlockInfo block);
    /** The page filter (a macro's base id) still valid after a reload, else 0. */
    int refreshFilter(int filter);
    /**
     * Copies the blocks of the entries into the destination program; returns the map from each
     * old block to its copy; problems are appended to the buffer (SelectionManager.transferSelection).
     */
    HashMap copySymbols(ArrayList entries, BlockContainer destination, boolean snap, StringBuffer errors);
    /** Moves a block of the program in front of another one (null: to the end); EntryListPanel drops. */
    void insertBlock(FunctionBlock block, FunctionBlock before);
    /** Removes from the set the parameters that the program leaves unused (text export loops). */
    void filter(java.util.SortedSet parameters);
    void setItems(List l);
    void appendItems(List nl);
    void insertItems(int index, List l);
    void replaceItems(int index, List l);

    Macro findWrapper(FunctionBlock b);
    /** A new macro block in this program, a copy of the given one (MacroManager.runMacro) */
    Macro duplicate(Macro m);

    // The device's calls on its program (Device)
    void load(Element program, ProgressListener listener);
    void writeProgram(PrintWriter out);
    List getFunctionBlocks();
    void removeBlock(FunctionBlock block);
    boolean isParameterEditable(Parameter p);
    boolean supportsType(FunctionBlockInfo type, boolean filterLegacy);
    void clear();
    boolean isEmpty();
    boolean applyCapabilities(boolean showError);
    void applyModelDefaults(FbCapabilities modelDefaults);
    void collectConnections(List list);
    void collectAllConnections(List list);

    /** The program's steps; the firmware rewrites the program's connections from them. */
    List getProgramSteps();
    /** Re-binds the steps' connections to the local ports still routed to the given address. */
    void allocateConnections(List steps, ArrayList localPorts, InetAddress address);
    /** Drops the steps' connections to ports that are no longer routed. */
    void applyConnections(List steps, ArrayList localPorts);
    void collectParameterItems(int id, List list);
    void collectRelatedItems(int id, List list);
    int addDestination(int slot, int paramId);
    void pull(int id);
    void push(int id);
    int[] getPollIds();
    /** Adds option and extra capability bits and writes them to the device (coupons, options). */
    void setCapabilities(int opts, int extra);
    /** Why the option bits can't be added (dependency rules), else null. */
    String getParamName(int opbits);
    /** Why the special (port, slot) option can't be added, else null: no part gives its rule, so always refused. */
    default String checkSpecialOption(int port, int slot) {
        return "special option " + port + "/" + slot + " is not available: no device rule for it";
    }
    default void enableSpecialOption(int port, int slot) {
        throw new UnsupportedOperationException("special option " + port + "/" + slot + " is not available: no device rule for it");
    }
    /** Blocks in the program, and how many the firmware takes (Macro copies). */
    int getBlockCount();
    int getMaxBlockCount();
    int getOwnerId();
    /** The capability dialog; true where the capabilities were changed. */
    boolean editCapabilities(boolean readOnly);
    /** The device's upgrade (shopping cart) dialog. */
    void showUpgradeDialog(Component parent);
    /** The block of this type at this base id (ProgramStep's data block). */
    FunctionBlock getBlock(int type, int baseId);

    /** The function block at this base id, or null (an association parameter's value). */
    default FunctionBlock itemAt(int baseId) {
        for (Object b : getFunctionBlocks())
            if (((FunctionBlock) b).getBaseId() == baseId)
                return (FunctionBlock) b;
        return null;
    }

    /** The function blocks among the selected items, in program order (MacroSymbolEditor). */
    default ArrayList collectItems(ArrayList items) {
        ArrayList blocks = new ArrayList();
        for (Object b : getFunctionBlocks())
            if (items.contains(b))
                blocks.add(b);
        return blocks;
    }

    /** Sets the program's timebase, the system block's parameter 4097 (SetTimebaseMenuItem). */
    default void setTimebase(int timebase) { getParameter(4097).setValue(timebase); }

    /** The program's steps on a page (0: all) as text, one step a line (ShowProgramMenuItem). */
    default String getListing(int pageFilter) {
        StringBuffer sb = new StringBuffer();
        for (Object step : getSettings().getStepsOnPage(pageFilter))
            sb.append(((ProgramStep) step).describe(this)).append('\n');
        return sb.toString();
    }

    /** The blocks this program's model can't run, one a line (Device$Factory.replace, after a merge). */
    default void appendWarnings(StringBuffer sb) {
        for (Object o : getFunctionBlocks()) {
            FunctionBlock b = (FunctionBlock) o;
            if (!b.isSpecial() && !supportsType(b.blockType, false))
                sb.append(com.briririx.savvy.Toolbox.getString("ERR_FB_NOT_AVAILABLE")).append(b.blockType.label).append('\n');
        }
    }

    /**
     * Returns ExecuteFlags.NONE, never null, when no flag matches; the first match in all() order
     * wins.
     */
    public static ExecuteFlags findByName(String name)
    {
        for (ExecuteFlags f : ExecuteFlags.all())
        {
            if (f.matchesName(name))
            {
                return f;
            }
        }
        return ExecuteFlags.NONE;
    }

    /**
     * Same rule as findByName: first match or ExecuteFlags.NONE.
     */
    public static ExecuteFlags findByCode(int code)
    {
        for (ExecuteFlags f : ExecuteFlags.all())
        {
            if (f.matchesCode(code))
            {
                return f;
            }
        }
        return ExecuteFlags.NONE;
    }

    /**
     * Returns BindingType.NONE, never null, when no kind matches the name.
     */
    public static BindingType findKindByName(String name)
    {
        for (BindingType k : BindingType.all())
        {
            if (k.matchesName(name))
            {
                return k;
            }
        }
        return BindingType.NONE;
    }

    /**
     * Returns BindingType.NONE when no kind matches the code.
     */
    public static BindingType findKindByCode(int code)
    {
        for (BindingType k : BindingType.all())
        {
            if (k.matchesCode(code))
            {
                return k;
            }
        }
        return BindingType.NONE;
    }
    
    /**
     * Each entry is followed by ";", e.g. two entries give "1,A,5;2,B,7;". Order follows the map's
     * iteration order.
     */
    public static String serializeMap(Map m)
    {
        StringBuffer buff = new StringBuffer();
        Iterator i = m.values().iterator();
        while (i.hasNext())
        {
            MacroEntry me = (MacroEntry)i.next();
            buff.append(me.toString());
            buff.append(";");
        }
        return buff.toString();
    }

    /**
     * String.split drops the trailing empty token left by serializeMap's final ";". An empty input
     * (an empty map) gives an empty map. Entries that share an index keep only the last one.
     */
    public static Map parseMap(String str)
    {
        Map m = new HashMap();
        if (str.length() == 0) return m;
        String[] tokens = str.split(";");
        for (String t : tokens)
        {
            MacroEntry me = new MacroEntry(t);
            m.put(me.index, me);
        }
        return m;
    }
}
