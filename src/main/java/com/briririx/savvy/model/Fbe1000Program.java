package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.MacroSymbolEditor;
import com.briririx.savvy.ui.ProgressListener;

import java.awt.Component;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The function-block program of an FBE device: its blocks (keyed by base id), the program steps
 * that run them, and the device's sheet parameters. The FBE2000/2100 programs extend it.
 */
public class Fbe1000Program implements BlockContainer {

  /** First id of the block parameter space; a block owns [baseId, baseId + number). */
  static final int BLOCK_BASE = 0x1000;
  /** ProgramStep's base of the connection indexes in its operands. */
  private static final int CONNECTION_BASE = 32;

  protected Firmware firmware;
  protected ValueMap valueMap;
  protected ListenerRegistry listeners;

  private final TreeMap blocks = new TreeMap();      // base id -> FunctionBlock
  private final TreeMap reserved = new TreeMap();    // base id -> parameter count
  private final ArrayList selection = new ArrayList();
  private FbCapabilities tree;
  private Macro wrapper;
  private boolean dirty;
  private boolean editable = true;

  public Fbe1000Program() {}

  public Fbe1000Program(Firmware f) {
    firmware = f;
    valueMap = new ValueMap();
    listeners = new ListenerRegistry(this);
  }

  public Fbe1000Program(Firmware f, FbCapabilities cap, ValueMap values) {
    firmware = f;
    valueMap = values;
    listeners = new ListenerRegistry(this);
    applyCapabilities(cap);
    syncProgram();
  }

  @Override
  public String toString() { return "FBE1000 " + firmware.device; }

  // ---- hooks of the FBE2000/2100 programs

  /** The step that closes the program. */
  protected ProgramStep getEndBlock() { return ProgramStep.END; }

  public void applyCapabilities(FbCapabilities cap) { tree = cap; }

  public FbCapabilities getCapabilities() { return tree; }

  protected int getCapabilityBits() { return tree == null ? 0 : tree.getFbeCapability(); }
  public int getOwnerId() { return tree == null ? 0 : tree.getFbOwner(); }
  protected int getOptionBits() { return tree == null ? 0 : tree.getHardwareCapability(); }
  protected int getExtraBits() { return tree == null ? 0 : tree.getFirmwareCapability(); }

  public int getFirmwareVersion() { return firmware.version; }

  /** Blocks the program may hold: one step each, so the firmware's program size. */
  public int getMaxBlockCount() { return firmware.getProgramSize(); }
  /** Parameter ids the blocks may take above BLOCK_BASE. */
  public int getMaxParamSpace() { return 0x1000; }
  public boolean hasNewFirmware() { return false; }

  public int getBlockCount() { return blocks.size(); }

  public int getUsedParamSpace() {
    int n = 0;
    for (Iterator i = blocks.values().iterator(); i.hasNext(); )
      n += ((FunctionBlock) i.next()).blockType.number;
    return n;
  }

  public boolean isBlockAvailable(FunctionBlockInfo info, boolean legacyChecked) {
    return info.id != 0 && info.protection == FunctionBlock.normalStyle;
  }

  public boolean canAddBlock(FunctionBlockInfo info) {
    return getBlockCount() < getMaxBlockCount()
        && getUsedParamSpace() + info.number < getMaxParamSpace();
  }

  public void removeUnsupported(Collection paramSet) {}
  public boolean isParameterAllowed(Parameter param) { return true; }

  /** The blocks that refer to the parameter (program editors' blocks). */
  public ArrayList getConnectedBlocks(Parameter param) { return new ArrayList(); }

  public void setCapabilities(int opts, int extra) {
    FbCapabilities c = getCapabilities();
    applyCapabilities(new FbCapabilities(c.getFbeCapability() | opts, c.getFbOwner(),
        c.getHardwareCapability(), c.getFirmwareCapability() | extra));
  }

  public void setFirmwareCapabilities(int fmask, int fval) {
    FbCapabilities c = getCapabilities();
    applyCapabilities(new FbCapabilities(c.getFbeCapability(), c.getFbOwner(),
        c.getHardwareCapability(), c.getFirmwareCapability() & fmask | fval));
  }

  /** The FBE1000 has no capability editor; the FBE2000/2100 programs open theirs. */
  public boolean editCapabilities(boolean readOnly) { return false; }

  /** An error text where the option bits can't be added, else null. */
  public String getParamName(int opbits) { return null; }
  public String getEnumLabel(int offset, int val) { return null; }
  public void showUpgradeDialog(Component parent) {}

  /** A dwM3/dwM4 upgrade coupon is made with the master key, which the program does not hold. */
  public static String generateUpgradeCoupon()
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    throw new InvalidKeyException("no master key");
  }

  /** Reads the program element's steps. */
  protected ArrayList parseBlocks(Element e, ProgressListener progress) throws Exception {
    ArrayList steps = new ArrayList();
    NodeList children = e.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE)
        steps.add(new ProgramStep((Element) n));
    }
    return steps;
  }

  /** The device's sheet parameter with this id, created on first use. */
  public Parameter getOrCreateParameter(int blockType, int id) {
    FunctionBlock b = getBlock(blockType, BLOCK_BASE);
    return b.getParameterById(id);
  }

  /** Rebuilds the block list from the firmware's program steps. */
  public void syncProgram() {
    rebuildBlocks();
    notifyChanged();
  }

  /** The block map follows the steps; the sheet block stays. */
  private void rebuildBlocks() {
    TreeMap old = new TreeMap(blocks);
    blocks.clear();
    for (Iterator i = old.values().iterator(); i.hasNext(); ) {
      FunctionBlock b = (FunctionBlock) i.next();
      if (b.isSpecial()) blocks.put(b.baseId, b);    // the device's own sheet block
    }
    for (Iterator i = getProgramSteps().iterator(); i.hasNext(); ) {
      ProgramStep s = (ProgramStep) i.next();
      FunctionBlock b = null;
      try {
        b = s.getDataBlock(this);
      }
      catch (RuntimeException ex) { Toolbox.logException(ex); }
      if (b != null) {
        FunctionBlock prior = (FunctionBlock) old.get(b.baseId);
        blocks.put(b.baseId, (prior != null && prior.equals(b)) ? prior : b);
      }
    }
  }

  /** The block of this type at this base id; a new one where the id holds another type. */
  public FunctionBlock getBlock(int type, int baseId) {
    FunctionBlock b = (FunctionBlock) blocks.get(baseId);
    FunctionBlockInfo info = FunctionBlock.getBlockType(type, this);
    if (b == null || b.blockType != info) {
      if (info == null) return null;
      b = new FunctionBlock(this, info, baseId);
      blocks.put(baseId, b);
    }
    return b;
  }

  // ---- BlockContainer

  public Firmware getSettings() { return firmware; }
  public Device getDevice() { return firmware.device; }
  public UserData getUserData() { return getDevice().getUserData(); }

  public int[] getSelectedIndices() {
    int[] r = new int[selection.size()];
    for (int i = 0; i < r.length; i++)
      r[i] = ((FunctionBlock) selection.get(i)).baseId;
    return r;
  }

  public List getParameterList() {
    ArrayList l = new ArrayList();
    for (Iterator i = blocks.values().iterator(); i.hasNext(); )
      for (Object p : ((FunctionBlock) i.next()).getParameters()) l.add(p);
    return l;
  }

  public boolean hasChanges() { return dirty; }
  public boolean isDirty() { return dirty; }

  public Parameter getParameter(int index) {
    FunctionBlock b = findBlock(index);
    return b == null ? null : b.getParameterById(index);
  }

  /** The block whose parameter range holds this id, or null. */
  private FunctionBlock findBlock(int id) {
    java.util.Map.Entry e = blocks.floorEntry(id);
    if (e == null) return null;
    FunctionBlock b = (FunctionBlock) e.getValue();
    return id < b.baseId + b.blockType.number ? b : null;
  }

  public double getScale() { return getDevice().getDefaultScale(); }
  public double getSamplePeriod() { return getScale(); }
  public String getName() { return getDevice().getDisplayName(); }
  public boolean isConnected() { return getDevice().isReachable(); }
  public int getCount() { return blocks.size(); }
  public int getMinIndex() { return BLOCK_BASE; }
  public int getMaxIndex() { return BLOCK_BASE + getMaxParamSpace() - 1; }
  public int getSize() { return getUsedParamSpace(); }
  public boolean isEditable() { return editable; }

  public boolean setEnabled(boolean b) {
    boolean was = editable;
    editable = b;
    return was;
  }

  /** Block counts per category. */
  public NamedValue[] getEntries() {
    TreeMap counts = new TreeMap();
    for (Iterator i = blocks.values().iterator(); i.hasNext(); ) {
      String c = ((FunctionBlock) i.next()).blockType.category;
      Integer n = (Integer) counts.get(c);
      counts.put(c, n == null ? 1 : n + 1);
    }
    NamedValue[] r = new NamedValue[counts.size()];
    int k = 0;
    for (Iterator i = counts.entrySet().iterator(); i.hasNext(); k++) {
      java.util.Map.Entry e = (java.util.Map.Entry) i.next();
      r[k] = new NamedValue((String) e.getKey(), ((Integer) e.getValue()).doubleValue());
    }
    return r;
  }

  public boolean applyChange(FunctionBlockInfo b, boolean showError) {
    if (canAdd(b)) return true;
    if (showError) Toolbox.showError(Toolbox.getString("ERR_PROGRAM_FULL"));
    return false;
  }

  public boolean addItem(FunctionBlockInfo b) {
    if (!canAdd(b)) return false;
    int base = nextIndex(b.number);
    if (base < 0) return false;
    addBlock(new FunctionBlock(this, b, base));
    return true;
  }

  public ComboBoxListModel createSnapshot(boolean programOnly) {
    return FunctionBlock.buildCategories(this, !programOnly);
  }

  public ProgramStep getMacro(int index) { return firmware.getProgramStep(index); }
  public FbCapabilities getTree() { return getCapabilities(); }
  public void setTree(FbCapabilities n) { applyCapabilities(n); }

  public void loadItems(Collection l) {
    ArrayList steps = new ArrayList(l);
    writeSteps(steps);
  }

  public void attachTo(Component c) {}

  public String getLabel(int index) {
    FunctionBlock b = findBlock(index);
    return b == null ? Integer.toString(index) : b.blockType.label;
  }

  /** Label of a name key; subclasses map the hardware option names. */
  public String resolveName(String key) { return null; }

  public String formatRange(int start, int dest) { return start + ".." + dest; }

  public void swapEntries(int a, int b) {
    List steps = getProgramSteps();
    Object t = steps.get(a);
    steps.set(a, steps.get(b));
    steps.set(b, t);
    writeSteps(steps);
  }

  public void moveEntry(int source, int dest) {
    List steps = getProgramSteps();
    steps.add(dest, steps.remove(source));
    writeSteps(steps);
  }

  public void shiftRange(int source, int dest) { moveEntry(source, dest); }

  public boolean containsParameter(Parameter p) { return p.group != null && p.group.sheet == this; }

  public FunctionBlock getNodeAt(int row, int col) { return getNode(row); }

  /** Macro nesting depth of the step at this index. */
  public int getDepth(int selectedIndex) {
    int depth = 0;
    int left = 0;
    List steps = getProgramSteps();
    for (int i = 0; i < selectedIndex && i < steps.size(); i++) {
      if (left > 0 && --left == 0) depth--;
      ProgramStep s = (ProgramStep) steps.get(i);
      if (s.isMacro()) { depth++; left = s.getExecuteSize(); }
    }
    return depth;
  }

  public int findFree(int stop, boolean[] b) {
    for (int i = 0; i < stop && i < b.length; i++)
      if (!b[i]) return i;
    return -1;
  }

  public void markRange(int start, int stop, boolean[] b) {
    for (int i = Math.max(start, 0); i < stop && i < b.length; i++) b[i] = true;
  }

  /** Used flags of the parameter space, one per id above BLOCK_BASE. */
  public boolean[] getFlags() {
    boolean[] used = new boolean[getMaxParamSpace()];
    for (Iterator i = blocks.values().iterator(); i.hasNext(); ) {
      FunctionBlock b = (FunctionBlock) i.next();
      markRange(b.baseId - BLOCK_BASE, b.baseId - BLOCK_BASE + b.blockType.number, used);
    }
    for (Iterator i = reserved.entrySet().iterator(); i.hasNext(); ) {
      java.util.Map.Entry e = (java.util.Map.Entry) i.next();
      int base = ((Integer) e.getKey()) - BLOCK_BASE;
      markRange(base, base + ((Integer) e.getValue()), used);
    }
    return used;
  }

  public ArrayList getSelection() { return selection; }
  public void clearSelection() { selection.clear(); }
  public void select(FunctionBlock b) { if (!selection.contains(b)) selection.add(b); }
  public void deselect(FunctionBlock b) { selection.remove(b); }

  public void replaceNode(FunctionBlock existing, FunctionBlock replacement) {
    blocks.remove(existing.baseId);
    blocks.put(replacement.baseId, replacement);
    List steps = getProgramSteps();
    for (int i = 0; i < steps.size(); i++)
      if (existing.equals(((ProgramStep) steps.get(i)).getDataBlock(this)))
        steps.set(i, new ProgramStep(replacement));
    writeSteps(steps);
  }

  public void removeAt(int rowInModel) {
    List steps = getProgramSteps();
    steps.remove(rowInModel);
    writeSteps(steps);
  }

  public FunctionBlock getNode(int i) {
    List steps = getProgramSteps();
    return i >= 0 && i < steps.size() ? ((ProgramStep) steps.get(i)).getDataBlock(this) : null;
  }

  /** The step row that runs the block at this base id, or -1. */
  public int getIndexOf(int col) {
    List steps = getProgramSteps();
    for (int i = 0; i < steps.size(); i++) {
      FunctionBlock b = ((ProgramStep) steps.get(i)).getDataBlock(this);
      if (b != null && b.baseId == col) return i;
    }
    return -1;
  }

  public int computeOffset(int height, int destIndex) { return height * destIndex; }

  public DestinationConnection getSlot(int row) { return null; }
  public IpSourceConnection findOutgoingConnection(InetAddress a, int index) { return null; }
  public void collectOutgoingMatching(InetAddress a, int index, List l) {}

  public void linkParameters(Parameter src, Parameter dest) { src.link(dest); }

  public void setRange(int source, int dest) { moveEntry(source, dest); }
  public void stopAt(int i) { removeAt(i); }
  public void startAt(int i) {}

  public void setValueAt(int i, double val) { valueMap.setValue(i, val); }
  public void setParameterValue(Parameter p, double val) { valueMap.setValue(p.id, val); }
  public void writeValue(Parameter p, double val, int i, InetAddress a) { setParameterValue(p, val); }

  public void removeParameter(Parameter p) { valueMap.removeValue(p.id); }

  public void sendItems(List selected, ArrayList items, InetAddress a) {}

  public void loadSelection(List selected, ArrayList blocks) {
    selection.clear();
    selection.addAll(selected);
    blocks.addAll(selected);
  }

  public void writeTo(PrintWriter pw)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException {
    pw.print("\t\t<program>\r\n");
    for (Iterator i = getProgramSteps().iterator(); i.hasNext(); ) {
      ((ProgramStep) i.next()).writeXml(pw, this);
      pw.print("\r\n");
    }
    pw.print("\t\t</program>\r\n");
  }

  public void readFrom(Element e, ProgressListener l) throws Exception {
    writeSteps(parseBlocks(e, l));
  }

  public void load(Element program, ProgressListener listener) {
    try {
      readFrom(program, listener);
    }
    catch (Exception ex) {
      if (listener != null) listener.reportError(ex);
      Toolbox.logException(ex);
    }
  }

  public void writeProgram(PrintWriter out) {
    try {
      writeTo(out);
    }
    catch (Exception ex) { Toolbox.logException(ex); }
  }

  public List getAllItems() { return getProgramSteps(); }

  public String getNameAt(int i) {
    FunctionBlock b = getNode(i);
    return b == null ? "" : b.blockType.label;
  }

  public void copyFrom(BlockContainer p) { writeSteps(new ArrayList(p.getProgramSteps())); }

  public void mergeFrom(BlockContainer p) { appendItems(p.getProgramSteps()); }

  /** Blocks of ref missing here (by type id), listed into sb; the map holds them by base id. */
  public HashMap diffAgainst(ArrayList softIds, BlockContainer ref, boolean describeAll,
      StringBuffer sb) {
    HashMap missing = new HashMap();
    for (Iterator i = ref.getFunctionBlocks().iterator(); i.hasNext(); ) {
      FunctionBlock b = (FunctionBlock) i.next();
      FunctionBlock mine = (FunctionBlock) blocks.get(b.baseId);
      if (mine == null || mine.blockType.id != b.blockType.id) {
        if (softIds != null && softIds.contains(b.blockType.id)) continue;
        missing.put(b.baseId, b);
        if (sb != null) sb.append(b.blockType.label).append(" @").append(b.baseId).append('\n');
      }
      else if (describeAll && sb != null) {
        sb.append(b.blockType.label).append(" @").append(b.baseId).append(" ok\n");
      }
    }
    return missing;
  }

  /** The program's use of its space, as in the device info report. */
  public void appendDescription(StringBuffer sb) {
    sb.append("-- Program -----------------------------------------------\n");
    sb.append("Blocks .................. " + getBlockCount() + " / " + getMaxBlockCount() + " ("
        + PERCENT_FORMAT.format(getBlockCount() / (double) Math.max(1, getMaxBlockCount())) + ")\n");
    sb.append("Parameter space ......... " + getUsedParamSpace() + " / " + getMaxParamSpace() + " ("
        + PERCENT_FORMAT.format(getUsedParamSpace() / (double) getMaxParamSpace()) + ")\n");
  }

  public ArrayList getConnections(Parameter p) { return new ArrayList(p.getConnections()); }

  public ArrayList filterByIds(ArrayList ids) {
    ArrayList r = new ArrayList();
    for (Iterator i = blocks.values().iterator(); i.hasNext(); ) {
      FunctionBlock b = (FunctionBlock) i.next();
      if (ids.contains(b.baseId)) r.add(b);
    }
    return r;
  }

  public boolean accept(MacroSymbolEditor e) { return wrapper != null; }
  public void setWrapper(Macro m) { wrapper = m; }

  /** Blocks whose type ids (blockType.id) are among the values, in base id order. */
  public ArrayList findBlocks(double[] values) {
    ArrayList r = new ArrayList();
    for (Iterator i = blocks.values().iterator(); i.hasNext(); ) {
      FunctionBlock b = (FunctionBlock) i.next();
      for (double v : values)
        if (b.blockType.id == v) { r.add(b); break; }
    }
    return r;
  }

  /** The lowest base id where a block of this many parameters fits, or -1. */
  public int nextIndex(int blockNumber) {
    int i = firstFreeRange(getFlags(), blockNumber);
    return i < 0 ? -1 : BLOCK_BASE + i;
  }

  /** The first offset of count unused flags in a row, or -1. */
  static int firstFreeRange(boolean[] used, int count) {
    for (int i = 0; i + count <= used.length; i++) {
      int j = 0;
      while (j < count && !used[i + j]) j++;
      if (j == count) return i;
      i += j;
    }
    return -1;
  }

  public void reserveId(int index, int blockNumber) {
    boolean[] used = getFlags();
    for (int i = index - BLOCK_BASE; i < index - BLOCK_BASE + blockNumber; i++)
      if (i < 0 || i >= used.length || used[i])
        throw new IllegalStateException(Toolbox.getString("ERR_FB_ID_TAKEN") + index);
    reserved.put(index, blockNumber);
  }

  public void addBlock(FunctionBlock block) {
    // nextIndex gives -1 when no free range is long enough; such a block is refused.
    if (block.baseId < 0)
      throw new IllegalStateException(Toolbox.getString("ERR_FB_NOT_AVAILABLE") + block.blockType.label);
    reserved.remove(block.baseId);
    blocks.put(block.baseId, block);
    List steps = getProgramSteps();
    steps.add(new ProgramStep(block));
    writeSteps(steps);
  }

  public boolean canAdd(FunctionBlockInfo block) {
    return isEditable() && isBlockAvailable(block, true) && canAddBlock(block);
  }

  public boolean supportsType(FunctionBlockInfo type, boolean filterLegacy) {
    return isBlockAvailable(type, filterLegacy);
  }

  public int refreshFilter(int filter) {
    return filter != 0 && blocks.get(filter) instanceof Macro ? filter : 0;
  }

  public void filter(SortedSet parameters) {
    for (Iterator i = parameters.iterator(); i.hasNext(); ) {
      Parameter p = (Parameter) i.next();
      if (p.group != null && p.group.sheet == this && !isParameterAllowed(p)) i.remove();
    }
  }

  public void setItems(List l) { writeSteps(new ArrayList(l)); }

  public void appendItems(List nl) {
    List steps = getProgramSteps();
    steps.addAll(nl);
    writeSteps(steps);
  }

  public void insertItems(int index, List l) {
    List steps = getProgramSteps();
    steps.addAll(index, l);
    writeSteps(steps);
  }

  public void replaceItems(int index, List l) {
    List steps = getProgramSteps();
    for (int i = 0; i < l.size(); i++) steps.set(index + i, l.get(i));
    writeSteps(steps);
  }

  public void insertBlock(FunctionBlock block, FunctionBlock before) {
    List steps = getProgramSteps();
    ProgramStep moved = null;
    for (Iterator i = steps.iterator(); i.hasNext(); ) {
      ProgramStep s = (ProgramStep) i.next();
      if (block.equals(s.getDataBlock(this))) { moved = s; i.remove(); }
    }
    if (moved == null) moved = new ProgramStep(block);
    int at = before == null ? -1 : indexOfBlock(steps, before);
    steps.add(at < 0 ? steps.size() : at, moved);
    writeSteps(steps);
  }

  private int indexOfBlock(List steps, FunctionBlock b) {
    for (int i = 0; i < steps.size(); i++)
      if (b.equals(((ProgramStep) steps.get(i)).getDataBlock(this))) return i;
    return -1;
  }

  public Macro findWrapper(FunctionBlock b) {
    for (Iterator i = blocks.values().iterator(); i.hasNext(); ) {
      Object o = i.next();
      if (o instanceof Macro && ((Macro) o).getSubBlocks().contains(b)) return (Macro) o;
    }
    return null;
  }

  public Macro duplicate(Macro m) {
    Macro copy = Macro.create(this, nextIndex(m.blockType.number));
    addBlock(copy);
    return copy;
  }

  /** Copies the entries' blocks (steps or blocks) into the destination; old block -> copy. */
  public HashMap copySymbols(ArrayList entries, BlockContainer destination, boolean snap,
      StringBuffer errors) {
    HashMap map = new HashMap();
    for (Iterator i = entries.iterator(); i.hasNext(); ) {
      Object o = i.next();
      FunctionBlock old = o instanceof ProgramStep ? ((ProgramStep) o).getDataBlock(this)
          : o instanceof FunctionBlock ? (FunctionBlock) o : null;
      if (old == null || old.isSpecial() || map.containsKey(old)) continue;
      if (!destination.canAdd(old.blockType)) {
        errors.append(old.blockType.label + ": no room in " + destination.getName() + "\n");
        continue;
      }
      FunctionBlock copy;
      if (old instanceof Macro) {
        copy = destination.duplicate((Macro) old);
      }
      else {
        copy = new FunctionBlock(destination, old.blockType, destination.nextIndex(old.blockType.number));
        destination.addBlock(copy);
      }
      map.put(old, copy);
    }
    return map;
  }

  public List getFunctionBlocks() { return new ArrayList(blocks.values()); }

  public void removeBlock(FunctionBlock block) {
    blocks.remove(block.baseId);
    selection.remove(block);
    List steps = getProgramSteps();
    for (Iterator i = steps.iterator(); i.hasNext(); )
      if (block.equals(((ProgramStep) i.next()).getDataBlock(this))) i.remove();
    getDevice().removeParameterGroup(block);
    writeSteps(steps);
  }

  public boolean isParameterEditable(Parameter p) { return isEditable() && isParameterAllowed(p); }

  public void clear() {
    blocks.clear();
    reserved.clear();
    selection.clear();
    writeSteps(new ArrayList());
  }

  public boolean isEmpty() { return blocks.isEmpty(); }

  public boolean applyCapabilities(boolean showError) {
    for (Iterator i = blocks.values().iterator(); i.hasNext(); ) {
      FunctionBlock b = (FunctionBlock) i.next();
      if (!b.isSpecial() && !isBlockAvailable(b.blockType, false)) {
        if (showError) Toolbox.showError(Toolbox.getString("ERR_FB_NOT_AVAILABLE") + b.blockType.label);
        return false;
      }
    }
    return true;
  }

  public void applyModelDefaults(FbCapabilities modelDefaults) {
    if (modelDefaults != null) applyCapabilities(modelDefaults);
  }

  public void collectConnections(List list) {
    for (Iterator i = getParameterList().iterator(); i.hasNext(); )
      list.addAll(((Parameter) i.next()).getOutputConnections());
  }

  public void collectAllConnections(List list) {
    for (Iterator i = getParameterList().iterator(); i.hasNext(); )
      list.addAll(((Parameter) i.next()).getConnections());
  }

  /** The program's steps, as the firmware holds them. */
  public List getProgramSteps() {
    ArrayList steps = new ArrayList();
    if (firmware != null)
      for (Object s : firmware.iterateProgram()) steps.add(s);
    // the closing step that writeSteps adds is not one of the program's own
    int last = steps.size() - 1;
    if (last >= 0 && ((ProgramStep) steps.get(last)).encode() == getEndBlock().encode())
      steps.remove(last);
    return steps;
  }

  /** Keeps the setup-incoming steps of the slots still routed (localPorts: slot numbers). */
  public void allocateConnections(List steps, ArrayList localPorts, InetAddress address) {
    for (Iterator i = steps.iterator(); i.hasNext(); ) {
      ProgramStep s = (ProgramStep) i.next();
      if (s.isSetupIncoming()
          && !localPorts.contains(s.getSetupIndex() - CONNECTION_BASE))
        i.remove();
    }
  }

  /** Drops the outgoing steps whose connection index is no longer routed. */
  public void applyConnections(List steps, ArrayList localPorts) {
    for (Iterator i = steps.iterator(); i.hasNext(); ) {
      ProgramStep s = (ProgramStep) i.next();
      if (s.isOutgoing()
          && !localPorts.contains(s.getOutgoingIndex() - CONNECTION_BASE))
        i.remove();
    }
  }

  public void collectParameterItems(int id, List list) {
    Parameter p = getParameter(id);
    if (p != null) list.addAll(p.getOutputConnections());
  }

  public void collectRelatedItems(int id, List list) {
    Parameter p = getParameter(id);
    if (p != null) list.addAll(p.getInputConnections());
  }

  public int addDestination(int slot, int paramId) {
    valueMap.setValue(slot, paramId);
    return slot;
  }

  public void pull(int id) { firmware.pull(id); }
  public void push(int id) { firmware.push(id); }

  public int[] getPollIds() {
    List l = getParameterList();
    int[] ids = new int[l.size()];
    for (int i = 0; i < ids.length; i++) ids[i] = ((Parameter) l.get(i)).id;
    return ids;
  }

  /** Writes the steps back to the firmware, closed by the end step, and rebuilds the blocks. */
  protected void writeSteps(List steps) {
    ArrayList l = new ArrayList(steps);
    l.add(getEndBlock());
    firmware.writeProgram(l);
    dirty = true;
    syncProgram();
  }

  // ---- EventSource

  public boolean addListener(Listener l) { return listeners.addListener(l); }
  public boolean removeListener(Listener l) { return listeners.removeListener(l); }
  /** Event 7 (program changed, posted by the firmware after a read) also rebuilds the blocks. */
  public void fireEvent(DeviceEvent e) {
    if (e.getType() == 7 && e.getSource() != this) rebuildBlocks();
    listeners.fireEvent(e);
  }
  public void notifyChanged() { listeners.fireEvent(new DeviceEvent(this, 7)); }
}
