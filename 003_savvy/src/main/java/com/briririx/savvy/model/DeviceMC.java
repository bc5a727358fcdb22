/*
 * Base model for one family of drives. It picks a concrete subclass from the version register,
 * links parameters through the drive's internal connection slots and polls those slots cyclically.
 * Three data files, read once at class load, give type-to-code pairs, an index list of parameter
 * ids and the slot port pairs. Connection methods turn parameter ids into internal ids through
 * these tables, write them to free slots inside configuration mode, and rebuild McConnection
 * objects by reading slot values back. Ids 0x4000–0x7FFF are virtual bit endpoints resolved
 * through the index list, and a ramp-mode parameter, listened to after initialize, hides some
 * parameters.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageBackground;
import com.briririx.savvy.canvas.Selection;
import com.briririx.savvy.ui.DeviceToggleItem;
import com.briririx.savvy.ui.WindowManager;

import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

import lombok.SneakyThrows;

public abstract class DeviceMC extends DeviceFactoryTestable implements ConnectionListener {
    /**
     * detectModel compares each item's index and scale fields with values read from the drive.
     */
    private static final PrecisionItem MODEL_18= new PrecisionItem(0, "GNX\u200a0018\u200aD\u200a5", 0, 18.0);
    private static final PrecisionItem MODEL_26= new PrecisionItem(1, "GNX\u200a0026\u200aD\u200a5", 0, 26.0);
    private static final PrecisionItem MODEL_35= new PrecisionItem(2, "GNX\u200a0035\u200aD\u200a5", 0, 35.0);
    private static final PrecisionItem MODEL_44= new PrecisionItem(3, "GNX\u200a0044\u200aD\u200a5", 0, 44.5);
    private static final PrecisionItem MODEL_52= new PrecisionItem(4, "GNX\u200a0052\u200aD\u200a5", 0, 52.0);
        
    private static final PrecisionItem[] MODELS= new PrecisionItem[] {
            MODEL_18,
            MODEL_26,
            MODEL_35,
            MODEL_44,
            MODEL_52
    };
        
    /**
     * Returns the internal array itself, not a copy.
     */
    public static PrecisionItem[] getModels() {
        return MODELS;
    }
        
    /**
     * The first three registers are truncated to int. A match needs type and series both 0 plus an
     * item with equal index and exactly equal scale. Any other reading prints the raw values and
     * yields Device$Model.UNKNOWN.
     */
    private static Device$Model detectModel(final Device dev) {
        final int type= (int)dev.readValue(2528, TransferType.floatXfer);
        final int series=  (int)dev.readValue(2530, TransferType.floatXfer);
        final int index=  (int)dev.readValue(2532, TransferType.floatXfer);
        final double scale= dev.readValue(2538, TransferType.floatXfer);
            
        if (type == 0 && series == 0) {
            for (final PrecisionItem pi : MODELS) {
                if (pi.index == index && pi.scale == scale) {
                    return pi;
                }
            }
        }
            
        System.out.println("Unknown GNX model for 8000)Drive Type = " + type + ", 8001)Drive Series = " + series
                + ", 8002)Frame Size = " + index + ", and 8005)Rated Output Current = " + scale + "Arms");
        return Device$Model.UNKNOWN;                
    }

    /**
     * The top byte is a hotfix character, followed by major, minor and point bytes; with a zero
     * major the major is left out, so 0x0105 gives v1.5 and 0x31000106 gives v1.61, its top byte
     * being the character '1'.
     */
    public static String formatVersion(final int version) {
        final char hotfix= (char)((version >> 24) & 0xFF);
        int majorBN = (version >> 16) & 0xFF;
        int minorBN = (version >> 8) & 0xFF;
        int pointBN = version & 0xFF;
            
        if (majorBN != 0) {
            return String.format("v%d.%d.%d%c",majorBN,minorBN,pointBN,hotfix);
        }
        else if (hotfix != 0) {
            return String.format("v%d.%d%c",minorBN,pointBN,hotfix);
        }
        else {
            return String.format("v%d.%d",minorBN,pointBN);
        }
    }
        
    // moves the hotfix byte to the low end so that versions compare numerically
    private static int reverseBytes(final int v) {
        return (((v >> 16) & 0xFF) << 24) | (((v >> 8) & 0xFF) << 16) | ((v & 0xFF) << 8) | ((v >> 24) & 0xFF);
    }
        
    @Override
    public int versionDelta(final int fromVersion) {
        // toVersion is 0x33000106, the same code as VERSION_V1P63, and a positive result means
        // fromVersion is older: for 0x0105 it is 0x010633 - 0x010500 = 0x133 = 307.
        final int toVersion =855638278;
        return reverseBytes(toVersion) - reverseBytes(fromVersion);
    }

    /**
     * Packs the fields into a decimal number. With a zero major it is minor*100 + point*10 +
     * hotfix digit, so 0x31000106 gives 161 and 0x0106 gives 160. A hotfix byte outside '1'..'9'
     * counts as 0.
     */
    static int versionToNumber(final int version) {
        final char hotfix= (char)((version >> 24) & 0xFF);
        int majorBN = (version >> 16) & 0xFF;
        int minorBN = (version >> 8) & 0xFF;
        int pointBN = version & 0xFF;
            
        if (majorBN != 0) {
            return majorBN*100 + minorBN*10 + pointBN;
        }
        else if (hotfix != 0) {
            int hotFixInt= 0;
            if (hotfix >= '1' && hotfix <= '9') {
                hotFixInt= hotfix - '0';
            }
            return minorBN*100 + pointBN*10 + hotFixInt;
        }
        else {
            return minorBN*100 + pointBN*10;
        }
    }
        
    /**
     * Reads DeviceMC$V1P63's static field, which initializes that class and so loads its table on
     * first use.
     */
    public static ParameterTable getDefaultParameters() {
        return DeviceMC$V1P63.parameters;
    }
    
    /**
     * The cc argument is ignored; every caller gets the same shared array of all four versions.
     */
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(final int cc) {
    	return PHANTOM_VERSIONS;
    }
        
    /**
     * The same register id that create and isResolvable read to tell the versions apart.
     */
    public static int getSoftwareVersionParameterId() {
        return 2560;
    }
                
    static final Device$SoftwareVersion VERSION_V1P5= new McSoftwareVersion(0x0105);
    static final Device$SoftwareVersion VERSION_V1P6= new McSoftwareVersion(0x0106);
    /**
     * The top byte of these two codes is a hotfix character that formatVersion prints after minor
     * and point.
     */
    static final Device$SoftwareVersion VERSION_V1P61= new McSoftwareVersion(0x31000106);
    static final Device$SoftwareVersion VERSION_V1P63= new McSoftwareVersion(0x33000106);

    private static final Device$SoftwareVersion[] VERSIONS= { VERSION_V1P5, VERSION_V1P6, VERSION_V1P61, VERSION_V1P63};
    public static final Device$SoftwareVersion LATEST_VERSION= VERSION_V1P63;
    private static final Device$SoftwareVersion[] PHANTOM_VERSIONS= { VERSION_V1P5, VERSION_V1P6, VERSION_V1P61, VERSION_V1P63};
                
    /**
     * Truncates the value to int and matches codes exactly. An unmatched code is logged in debug
     * mode only and falls back to LATEST_VERSION rather than null.
     */
    public static Device$SoftwareVersion getSoftwareVersionForValue(final double value) {
        final int base16Value= ((int)value);
            
        for (final Device$SoftwareVersion v : VERSIONS) {
            if (v.getCode() == base16Value) {
                return v;
            }
        }            
        if (Environment.isDebugMode()) {
            System.out.println("GNX unknown version 0x" + Integer.toHexString(base16Value)
                    + " (" + formatVersion(base16Value) + ")");
        }
        return LATEST_VERSION;
    }
            
    /**
     * Splits seconds into days, hours, minutes and seconds with the day count padded to five
     * characters; 90061 gives 1d 01h 01m 01s.
     */
    public static String formatUptime(final int totalSeconds) {
        final int days = totalSeconds /86400;
        final int h1 = totalSeconds - days *86400;
        final int h = h1 /3600;
        final int m1 = h1 - h*3600;
        final int m = m1 /60;
        final int s = m1 - m*60;

        return String.format("%5dd %02dh %02dm %02ds",days,h,m,s);
    }
        
    public static String formatAddress(final long value) {
        return Device.formatValue(value);
    }
        
    /**
     * The version register is read twice, the first time only to test that it can be read. Known
     * codes pick the matching subclass. Any other code yields DeviceMC$Unknown in debug builds and
     * the newest variant with the detected model otherwise. An unreadable register gives
     * DeviceMC$Unresolved.
     */
    public static DeviceMC create(final Device$Factory f) {
        if (isResolvable(f)) {
                
            final int version= (int)f.readValue(2560, TransferType.shortXfer);
            final Device$Model model= detectModel(f);
                
                
            switch (version) {
                case 0x105:
                    return new DeviceMC$V1P5(f.getAddress(), f.getType2(), model);
                case 0x106:
                    return new DeviceMC$V1P6(f.getAddress(), f.getType2(), model);
                case 0x31000106:
                    return new DeviceMC$V1P61(f.getAddress(), f.getType2(), model);
                case 0x33000106:
                    return new DeviceMC$V1P63(f.getAddress(), f.getType2(), model);
                default: {
                    if (Environment.isDebugMode()) {
                        System.out.println("GNX unknown version 0x" + Integer.toHexString(version) + " ("+formatVersion(version)+")");
                    }
                    if (Toolbox.getBuildInfo().isDebugBuild()) {
                        return new DeviceMC$Unknown(f.getAddress(), f.getType2());
                    }
                    else { //do the best we can for user builds
                        return new DeviceMC$V1P63(f.getAddress(), f.getType2(), model);
                    }
                }
            }
        }
        return new DeviceMC$Unresolved(f);             
    }

    /**
     * Any exception from the read counts as unresolvable, and the value read is discarded.
     */
    protected static boolean isResolvable(final Device$Factory f) {
        try {
            f.readValue(2560, TransferType.shortXfer);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static DeviceMC createPhantom(final DeviceAddress addr, final Device$Model model, final Device$SoftwareVersion version, final int cc) {
        return new DeviceMC$Phantom(addr, model, version, cc);
    }
        
    @Override
    public Comparator getComparator() {
        return Parameter.indexComparator;
    }
	
    /**
     * Left null here; DeviceMC$Unresolved caches its picture in it, while createBackground below
     * builds a new one on each call.
     */
    protected Selection background= null;
    protected Device$Model model;
    protected Device$SoftwareVersion softwareVersion;

    /**
     * Creates a new instance of DeviceMC
     */
    DeviceMC(final DeviceAddress addr, final Device$Model model, final Device$SoftwareVersion softwareVersion) {
        super(addr, com.briririx.savvy.model.DeviceKind.STANDARD);
        this.model= model;
        this.softwareVersion= softwareVersion;
    }
        
    @Override
    public Device$Model getModel() { return model; }
        
    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }
        
    @Override
    public Device$SoftwareVersion[] getSoftwareVersions() {
        return VERSIONS;
    }
        
    @Override
    public String getWarningDvg() {                
        return "type16/qs/gnx_qs01_warning.dvg";
    }

    @Override
    public int getColumnCount() {
        return 32;
    }

    @Override
    public int getRowCount() {
        return 32;
    }

    @Override
    public double getDefaultZoom() {
        return 10.0;
    }

    @Override
    public boolean hasPanel() {
        return true;
    }
        
    @Override
    public String getDefaultDvg() {
        // Advanced and service modes share the engineer layout; every other mode gets the view
        // layout.
        if (Environment.isAdvancedMode() || Environment.isServiceMode()) {
            return "type16/qs/engineer.dvg";
        }
        else {
            return "type16/qs/view.dvg";
        }
    }
	
    protected String getResourcePrefix() {
        return "type16/";
    }

    /**
     * Not cached: each call loads the image again, and any exception falls back to the superclass
     * background.
     */
    @Override
    protected Selection createBackground() {
        try {
            return new ImageBackground(0, 0, 1, Toolbox.getImage(getResourcePrefix() + "normal.jpg"));
        }
        catch (Exception e) {
            return super.createBackground();
        }
    }
        
    @Override
    public Icon getIcon() {
        return Toolbox.getIcon(getResourcePrefix() + "icon.gif");
    }
        
    @Override
    public boolean isFbeCapable() {
        return true;
    }

    @Override
    public boolean isPrintable() {
        return true;
    }

    @Override
    public URL getDefaultsUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.getGraphicUrl("type16/defaults.dw-system");
    }

    @Override
    public boolean supportsLayers() { 
        return true;
    }
        
    @Override
    public boolean isLocalModel() {
        return false;
    }
                        
    /**
     * Running means parameter 60 reads nonzero; parameter 60 must exist in the table, or the call
     * on null throws NullPointerException.
     */
    private boolean isRunning() {
        return getParameter(60).getValue() != 0.0;
    }
        
    @SneakyThrows
    final void enterConfigMode() {
        if (!this.isConnected()) {
            getParameter(2674).setValue(1.0);
            for (int i= 0; i < 4; i++) {
                Thread.sleep(5);
                if (isInConfigMode()) {
                    return;
                }
            }
            throw new Exception(this + "failed to enter configuration mode");
        }
    }
        
    private boolean isInConfigMode() {
        return getParameter(2672).getValue() == 1.0;
    }
        
    /**
     * Writes 2.0 to parameter 2674, again only while not connected, and does not wait for the mode
     * to change.
     */
    final void exitConfigMode() {
        if (!this.isConnected()) {
            getParameter(2674).setValue(2.0);
        }
    }

    /**
     * Base-class write sequences are wrapped in entering and leaving configuration mode.
     */
    @Override
    protected void onBeginWrite() {
        enterConfigMode();
    }

    @Override
    protected void onEndWrite() {
        exitConfigMode();
    }
        
    @Override
    public boolean supportsFirmware() {
        return true;
    }
        
    @Override
    public boolean supportsConfig() {
        return true;
    }

    @Override
    protected String getFbeDataPath() {
        return "com/briririx/savvy/data/type16fb.txt";
    }
        
    @Override
    public boolean supportsSettings() {
        return true;
    }        

    /**
     * Non-composite blocks are always allowed. A composite block is allowed as soon as one of its
     * parameters has an McConnection among its incoming or outgoing links. The assert is checked
     * only when assertions are enabled.
     */
    @Override
    public boolean isFunctionBlockAllowed(final FunctionBlock fb) {
        assert(fb instanceof DeviceCategory);
            
        if (fb.isComposite()) {
            for (final Parameter parameter : (Iterable<Parameter>) fb.getParameters()) {
                for (final Iterator cit= parameter.getIncoming().iterator(); cit.hasNext(); ) {
                    if (cit.next() instanceof McConnection) {
                        return true;
                    }
                }
                for (final Iterator cit= parameter.getOutgoing().iterator(); cit.hasNext(); ) {
                    if (cit.next() instanceof McConnection) {
                        return true;
                    }
                }
            }
            return false;
        }
        else {
            return true;
        }            
    }

    @Override
    public boolean supportsDownload() {
        return true;
    }
        
    @Override
    public boolean supportsUpload() {
        return true;
    }

    @Override
    public boolean supportsRestart() {
        return false;
    }
                
    /**
     * Running is checked first, so a running drive reports the run message even if it is also in
     * configuration mode.
     */
    @Override
    @SneakyThrows
    public void checkNotBusy() {
        if (isRunning()) {
            throw new Exception(Toolbox.getString("MSG_UNABLE_DUE_TO_DEV_STATE_RUN"));
        }
        else if (isInConfigMode()) {
            throw new Exception(Toolbox.getString("MSG_UNABLE_DUE_TO_DEV_STATE_CONFIG"));
        }
    }

    @Override
    public int getVersionFlags() {
        return 272;
    }
        
    /**
     * Formats the same code that versionDelta targets, then inserts a '.' after the first
     * character.
     */
    public static String getFirmwareVersionString() {
        final StringBuffer sb= new StringBuffer();
        sb.append(formatVersion(855638278));
        sb.insert(1, '.');
        return sb.toString();
    }
        
    /**
     * Opens the bundled firmware image of the latest version
     */
    @Override
    public InputStream openFirmwareStream() {
        // 855638278 formats as v1.63, so the stream opened is firmware/v1.63.gnx-firmware.
        return Toolbox.getDataStream("firmware/" + formatVersion(855638278) + ".gnx-firmware");
    }
        
    /**
     * codeByType and typeByCode are inverse maps filled from type16m.txt; a repeated type or code
     * keeps the pairing from the last such line.
     */
    final private static HashMap codeByType= new HashMap();
    final private static HashMap typeByCode= new HashMap();
    /**
     * valueByIndex maps a line's zero-based position in type16bm.txt to the integer in its first
     * comma field, and indexByValue maps back; a repeated value keeps its last index.
     */
    final private static HashMap valueByIndex;
    final private static HashMap indexByValue;
    /**
     * Port pairs of the drive's connection slots, in file order; findFreeConnection and the
     * polling setup walk them in this order.
     */
    final private static ArrayList connections;
        
    static {
        // Each file is read on its own. A parse error or unreadable stream is logged and leaves
        // that table with the lines read so far, so later lookups return 0 or -1. Each line needs
        // two tab-separated integers.
        try (BufferedReader input= new BufferedReader(new InputStreamReader(Toolbox.getDataStream("type16m.txt"), "UTF-8"))) {
            String line= null;
            while ((line= input.readLine()) != null) {
                final String[] fields= line.split("\t");
                    
                final int type= Integer.parseInt(fields[0]);
                final int code= Integer.parseInt(fields[1]);
                    
                codeByType.put(type, code);
                typeByCode.put(code, type);
            }
        }
        catch (Exception e) {
            Toolbox.logException(e);
        }
            
        valueByIndex= new HashMap();
        indexByValue= new HashMap();
        try (BufferedReader input= new BufferedReader(new InputStreamReader(Toolbox.getDataStream("type16bm.txt"), "UTF-8"))) {
            String line= null;
            int index= 0;
            while ((line= input.readLine()) != null) {
                // If the third line starts with 512, index 2 maps to 512 and 512 maps back to
                // index 2.
                final String valueStr= line.split(",")[0].trim();
                final int value= Integer.parseInt(valueStr);
                valueByIndex.put(index, value);
                indexByValue.put(value, index);
                ++index;
            }
        }
        catch (Exception e) {
            Toolbox.logException(e);
        }

        connections= new ArrayList();
        try (BufferedReader input= new BufferedReader(new InputStreamReader(Toolbox.getDataStream("type16c.txt"), "UTF-8"))) {
            String line= null;
            while ((line= input.readLine()) != null) {
                final String[] fields= line.split("\t");
                    
                final PortPair pair= new PortPair(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
                connections.add(pair);
            }
        }
        catch (Exception e) {
            Toolbox.logException(e);
        }
    }
        
    /**
     * Unknown types, and below unknown codes, map to 0, never null.
     */
    public static int getCodeForType(final int type) {
        final Integer code= (Integer)codeByType.get(type);
        if (code != null) {
            return code;
        }
        else {
            return 0;
        }
    }
        
    public static int getTypeForCode(final int code) {
        final Integer type= (Integer)typeByCode.get(code);
        if (type != null) {
            return type;
        }
        else {
            return 0;
        }
    }
        
    /**
     * Only the low 16 bits of the truncated value are used as the type, so a bit number in bits 16
     * and up is dropped; 0x30007 looks up type 7.
     */
    public static int codeFromValue(final double value) {
        return getCodeForType((int)value & 0xffff);
    }
        
    public static int getValueForIndex(final int index) {
        final Integer value= (Integer)valueByIndex.get(index);
        if (value != null) {
            return value;
        }
        else {
            return 0;
        }
    }
        
    /**
     * Returns -1 for an unlisted parameter id, unlike the other lookups, which return 0.
     */
    public static int getIndexForValue(final int value) {
        final Integer index= (Integer)indexByValue.get(value);
        if (index != null) {
            return index;
        }
        else {
            return -1;
        }
    }

    /**
     * Linear scan matching either port; if an id appears in two slots, the first in file order
     * wins.
     */
    private static PortPair findConnection(final int portId) {
        for (final Iterator it= connections.iterator(); it.hasNext(); ) {
            final PortPair pp= (PortPair)it.next();
            if (pp.source == portId || pp.target == portId) {
                return pp;
            }
        }
        return null;
    }

    /**
     * Only parameters that are a port of a connection slot react. The port's previous raw bytes
     * decode to an internal id, with null bytes as 0, and its default value is resolved the same
     * way. The port and each resolved endpoint get event 21, then the device and ConnectionState
     * get event 46.
     */
    @Override
    protected void onParameterBytes(final Parameter p, final byte[] bytes) {
        final PortPair port= findConnection(p.id);
        if (port != null) {
                
            p.fireEvent(new ModelEvent(this, 21));
            final int oldInternalParamId= (bytes == null) ? 0 : (int)p.definition.transfer.decodeValue(bytes);
            final int oldDefaultValue= (int)p.getDefaultValue();
                
            final Parameter oldParameter= resolveInternalParameter(oldInternalParamId);
            if (oldInternalParamId != 0 && oldParameter != null) {
                oldParameter.fireEvent(new ModelEvent(this, 21));
            }
                
            final Parameter newParameter= resolveInternalParameter(oldDefaultValue);
            if (oldDefaultValue != 0 && newParameter != null) {
                newParameter.fireEvent(new ModelEvent(this, 21));
            }
                
            this.fireEvent(new ModelEvent(this, 46));                
            ConnectionState.fire(new ModelEvent(this, 46));                
        }
    }

    /**
     * Internal ids keep the type in the low 16 bits and the bit number plus one in bits 16–19,
     * with 0 meaning the whole parameter. 0x00030005 gives bit 2 of the parameter whose id is
     * getCodeForType(5). Id 0 or an unknown parameter yields null, the latter with a console
     * message.
     */
    private Parameter resolveInternalParameter(final int internalId) {
        if (internalId != 0) {
            final int bit= (internalId & 0x000F0000) >> 16;
            final Parameter master= getParameter(getCodeForType(internalId & 0xffff));
            if (master != null) {
                if (bit == 0) {
                    return master;
                }
                else {
                    return master.getBit(bit - 1);
                }
            }
            else {
                System.out.println("null parameter for getParameterFromInternalConnection id = 0x" + Integer.toHexString(internalId));
            }
        }
        return null;
    }       

    /************************************************************
     *  Virtual instance endpoints (16 bit phantom parameters)
     ************************************************************/
        
    @Override
    public boolean matchesValue(int id, int value) {
        // Phantom ids compare only the mapped parameter id; the bit number in bits 8–11 is
        // ignored.
        if (isPhantomId(id)) {
            return getValueForIndex(id & 0x00ff) == value;
        }
        else {
            return super.matchesValue(id, value);
        }
    }

    @Override
    public int getInstanceNumber(int id) {
        // Returns the phantom bit field plus one, so id 0x4312 is instance 4.
        if (isPhantomId(id)) {
            return ((id & 0x00000F00) >> 8) + 1;
        }
        else {
            return super.getInstanceNumber(id);
        }
    }

    /* busy handling */
        
    private boolean busy= false;

    /**
     * who is ignored, and event 17 fires only on the change to busy; repeated calls do nothing.
     */
    @Override
    public void beginBusy(int who) {
        if (!this.busy) {
            this.busy= true;
            fireEvent(new ModelEvent(this, 17));
        }
    }        
    /**
     * Busy if either this device's own flag or the superclass reports busy.
     */
    @Override
    public boolean isBusy() {
        return this.busy || super.isBusy();
    }
    @Override
    public boolean supportsBusy() {
        return true;
    }
    /**
     * Writes 16.0 to parameter 2674 on every call, even when not busy, before clearing the flag;
     * if the write throws, the flag stays set and no event fires.
     */
    @Override
    public void endBusy() throws InterruptedException {
        writeValue(2674, TransferType.floatXfer, 16.0);
        if (this.busy) {
            this.busy= false;
            fireEvent(new ModelEvent(this, 17));
        }
    }        
        
    /**
     * Context menu extensions
     */
        
    @Override
    protected void addPopupItems(final JPopupMenu menu, final MouseEvent e) {
        // The activation toggle is offered only in developer mode and while not connected.
        if (Environment.isDeveloperMode() && !this.isConnected()) {
            menu.add(new DeviceToggleItem(this, !isActive()));
            menu.addSeparator();
        }
    }

    /**
     * Automatically inserted percent scaling
     */
        
    @Override
    public double getScaleFactor(final Parameter src, final Parameter dst) {
        // Source parameters whose units are exactly % are scaled by 100 and all others by 1; the
        // destination is not consulted.
        final String units= src.definition.table.getUnits(src);
        if (units.equals("%")) {
            return 100;
        }
        else {
            return 1.0;
        }
    }        
        
        
    /**
     * Fixed internal links as {source, target} parameter ids. One source can feed two targets, as
     * 33010 feeds 33011 and 33012.
     */
    private static final int[][] PARAM_PAIRS= new int[][] {
        {33010, 33011},
        {33010, 33012},
        {33020, 33021},
        {33030, 33031},
        {33040, 33041},
        {33040, 33042},
        {33050, 33051},
        {33060, 33061},
        {33070, 33071},
        {33080, 33081},
        {33090, 33091},
        {33100, 33101},
        {33100, 33102},
        {33110, 33111},
        {33120, 33121},
        {33130, 33131},
        {33140, 33141},
        {33150, 33151},
        {33160, 33161},
        {33170, 33171},
        {33180, 33181},
        {33190, 33191},
        {33200, 33201},
        {33210, 33211},
        {33220, 33221},
        {33230, 33231},
        {33240, 33241},
        {33250, 33251},
        {33260, 33261}
    };
        
    /**
     * Returns null unless both parameters of the pair exist in the current table, so pairs the
     * table lacks are skipped by callers.
     */
    private FixedConnection getParameterPair(final int index) {
        final Parameter source= getParameter(PARAM_PAIRS[index][0]);
        final Parameter target= getParameter(PARAM_PAIRS[index][1]);
        if (source != null && target != null) {
            return new FixedConnection(source, target);
        }
        return null;
    }
        

    /**
     * A slot counts as used only when both port parameters read nonzero, and its McConnection
     * joins the two port parameters themselves. Every fixed pair that resolves is appended
     * afterwards.
     */
    @Override
    public void collectConnections(final List results) {
        for (final Iterator it= connections.iterator(); it.hasNext(); ) {
                
            final PortPair pair= (PortPair)it.next();
                
            final Parameter source= getParameter(pair.source);
            final Parameter target= getParameter(pair.target);
                
            if (source != null && source.getValueFrom(false) != 0.0
                    && target != null && target.getValueFrom(false) != 0.0) {
                results.add(new McConnection(source, target));
            }                
        }
            
        for (int i= 0; i < PARAM_PAIRS.length; ++i) {                
            final FixedConnection cxn= getParameterPair(i);
            if (cxn != null) {
                results.add(cxn);
            }                
        }
    }
        
    @Override
    public List getOutgoing(final int param) {
        // Adds to the superclass list in place. For each slot, the target port's value goes
        // through codeFromValue; when the result equals param, a link from the slot's source port
        // to that target port is added. Fixed pairs are added when param is their second element.
        final List matches= super.getOutgoing(param);
        final Parameter src= getParameter(param);
            
        if (src != null) {
            for (final Iterator it= connections.iterator(); it.hasNext(); ) {
                final PortPair pair= (PortPair)it.next();
                final Parameter dst= getParameter(pair.target);
                    
                if (dst != null) {
                    final double internalParameterId= dst.getValueFrom(false);
                    final int parameterId= codeFromValue(internalParameterId);
                    if (src.id == parameterId) {
                        matches.add(new McConnection(getParameter(pair.source), dst));
                    }
                }
            }
                
            for (int i= 0; i < PARAM_PAIRS.length; ++i) {
                if (param == PARAM_PAIRS[i][1]) {
                    final FixedConnection cxn= getParameterPair(i);
                    if (cxn != null) {
                        matches.add(cxn);
                    }
                }
            }
        }
        return matches;
    }
        
    @Override
    public List getIncoming(final int param) {
        // Mirror of getOutgoing: each slot's source port value is compared with param, and fixed
        // pairs match when param is their first element.
        final List matches= super.getIncoming(param);
        final Parameter dst= getParameter(param);
            
        if (dst != null) {
            for (final Iterator it= connections.iterator(); it.hasNext(); ) {
                final PortPair pair= (PortPair)it.next();
                final Parameter src= getParameter(pair.source);
                    
                if (src != null) {
                    final double internalParameterId= src.getValueFrom(false);
                    final int parameterId= codeFromValue(internalParameterId);
                    if (dst.id == parameterId) {
                        matches.add(new McConnection(src, getParameter(pair.target)));
                    }
                }
            }
                
            for (int i= 0; i < PARAM_PAIRS.length; ++i) {
                if (param == PARAM_PAIRS[i][0]) {
                    final FixedConnection cxn= getParameterPair(i);
                    if (cxn != null) {
                        matches.add(cxn);
                    }
                }
            }
        }
        return matches;            
    }
       
    @Override
    @SneakyThrows
    protected boolean tryConnect(final Parameter src, final Parameter dst) {
        // Endpoints not marked connectable raise an Exception through @SneakyThrows. With a free
        // slot, both internal ids are written inside configuration mode; if a write throws,
        // exitConfigMode is not reached. Returns false when every slot is taken.
        if (!src.definition.sourceConnectable) {
            throw new Exception(Toolbox.getString("ERR_SRC_P_NOT_CONN"));
        }                
        else if (!dst.definition.targetConnectable) {
            throw new Exception(Toolbox.getString("ERR_DST_P_NOT_CONN"));
        }
        else {
            final PortPair freePort= findFreeConnection();
            if (freePort != null) {
                enterConfigMode();
                writeValue(freePort.source, TransferType.shortXfer, getInternalConnectionId(src));
                writeValue(freePort.target, TransferType.shortXfer, getInternalConnectionId(dst));
                exitConfigMode();
                return true;
            }
        }
        return false;            
    }        
        
    /**
     * The type16bm.txt index, and for bit parameters bitIndex plus one in bits 16 and up: index 7
     * with bit 2 gives 0x30007.
     */
    private int getInternalConnectionId(final Parameter parameter) {
        int value= getIndexForValue(parameter.id);
        if (parameter instanceof BitParameter) {
            final BitParameter bp= (BitParameter)parameter;
            value |= ((bp.bitIndex + 1) << 16);
        }
        return value;
    }
           
    /**
     * Reads both ports of each slot from the device in order and returns the first with both zero,
     * which costs up to two reads per slot.
     */
    private PortPair findFreeConnection() {
        for (final Iterator it= connections.iterator(); it.hasNext(); ) {
            final PortPair pair= (PortPair)it.next();
            if (readValue(pair.source, TransferType.shortXfer) == 0.0 && readValue(pair.target, TransferType.shortXfer) == 0.0) {
                return pair;
            }
        }
        return null;            
    }
        
    /**
     * Zeroes both ports of every slot, without entering configuration mode.
     */
    @Override
    protected void clearConnections() throws InterruptedException {
        for (final Iterator it= connections.iterator(); it.hasNext(); ) {
            final PortPair pair= (PortPair)it.next();
            writeValue(pair.source, TransferType.shortXfer, 0.0);
            writeValue(pair.target, TransferType.shortXfer, 0.0);
        }
    }
            
    /**
     * Ids 0x4000 through 0x7FFF are virtual bit endpoints; all others are ordinary parameter ids.
     */
    private boolean isPhantomId(final int id) {
        return (id >= 0x4000 && id < 0x8000);
    }
        
    @Override
    public Parameter getParameter(final int id) {
        // A phantom id's low byte indexes type16bm.txt, and bits 8–11 give the bit passed
        // unchanged to getBit; 0x4312 gives bit 3 of the parameter listed at index 0x12.
        if (isPhantomId(id)) {
            final int bit= (id & 0x00000f00) >> 8;                
            final Parameter master= super.getParameter(getValueForIndex(id & 0x00ff));
            if (master != null) {
                return master.getBit(bit);
            }
            else {
                System.out.println("null parameter for id = 0x" + Integer.toHexString(id));
            }
        }
        else {
            return super.getParameter(id);
        }
        return null;            
    }
    
        
    @Override
    public int buildInternalId(final Parameter parameter, final int bit) {
        // Inverse of the phantom decoding in getParameter; it round-trips only for an index below
        // 0x100 and a bit below 16.
        int id= 0x4000 | (bit << 8) | getIndexForValue(parameter.id);
        return id;
    }
        
    /**
     * Parameters using the DEFAULT value table are accepted even when that table reports them
     * unsupported.
     */
    @Override
    public boolean isSupportedParameter(final Parameter parameter) {
        return parameter.definition.table.isSupported(parameter) 
                || parameter.definition.table == ValueTable.DEFAULT;
    }
        
    /**
     * Writes a connection between two endpoints into a free connection slot
     */        
    @SneakyThrows
    public void connectParameters(final Parameter source, final int sourceBit, final Parameter target, final int targetBit) {
        // Unlike tryConnect, the bit numbers are written as given, not plus one, and
        // connectability is not checked. While an FBE program is active, the new link is also
        // recorded in user data and saved. Throws ERR_OUT_OF_LOCAL_CONNS when no slot is free.
        final PortPair freePort= findFreeConnection();
        if (freePort != null) {
            final int src= getIndexForValue(source.id) | (sourceBit << 16);
            final int dst= getIndexForValue(target.id) | (targetBit << 16);
            enterConfigMode();
            writeValue(freePort.source, TransferType.shortXfer, src);
            writeValue(freePort.target, TransferType.shortXfer, dst);
            exitConfigMode();
                
            if (this.isFbeProgramActive()) {
                final UserData data= getUserData();
                data.addEntry(data.createEntry(new McConnection(getParameter(freePort.source), getParameter(freePort.target))));
                data.save();
            }
        }
        else {
            throw new Exception(Toolbox.getString("ERR_OUT_OF_LOCAL_CONNS"));
        }        
    }
        
    /**
     * An empty array, where DeviceMC$Unresolved returns null.
     */
    private static final int[] EMPTY_IDS= new int[] {  } ;
        
    @Override
    protected int[] getEmptyIds() {
        return EMPTY_IDS;
    }
        
    @Override
    protected void initPollParameters() {
        // Each slot contributes four read ids, each port and the id after it, and two cyclic
        // parameters, one per port, source first.
        final int[] readIds= new int[4*connections.size()];
            
        cyclicParams= new Parameter[2*connections.size()];
        int index=0;
        for (final Iterator it= connections.iterator(); it.hasNext(); ) {
            final PortPair ports= (PortPair)it.next();
            readIds[2*index]= ports.source;
            readIds[2*index+1]= ports.source + 1;
            cyclicParams[index]= getParameter(ports.source);
            ++index;
            readIds[2*index]= ports.target;
            readIds[2*index+1]= ports.target + 1;
            cyclicParams[index]= getParameter(ports.target);
            ++index;
        }                
            
        // 40 ids fit one chunk of up to 42; 400 ids give two chunks, of 202 and 198.
        final int chunks= 1 + readIds.length/0xff;
        int chunkSize= 1 + readIds.length/chunks;
        // Odd sizes are bumped by one so a chunk never ends between a port and the id after it.
        if (chunkSize%2 == 1) {
            ++chunkSize;
        }
        for (int i= 0; i < readIds.length;) {
            final int end= i + chunkSize;
            final int limit= end > readIds.length ? readIds.length : end;
            this.writeIds(Arrays.copyOfRange(readIds, i, limit));
            // The next chunk begins at limit.
            i= limit;
        }
    }
        
    @Override
    protected boolean usesCyclicPolling() {
        return true;
    }

    /**
     * Filled by initPollParameters with each slot's source port and then its target port; an entry
     * is null when a port id has no parameter.
     */
    private Parameter[] cyclicParams;
    /**
     * Starts at -1 so the first call returns entry 0, and wraps back to 0 after the last entry.
     */
    private int cursor= -1;
        
    @Override
    protected Parameter nextCyclicParameter() {
        // Returns null until initPollParameters has run.
        if (cyclicParams == null) {
            return null;                
        }
        else {                
            cursor++;
            if (cursor >= cyclicParams.length) {
                cursor= 0;
            }
            return cyclicParams[cursor];
        }            
    }

    /**
     * Parameter ids refused by isParameterAllowed in ramp modes 0 and 1; mode 2 refuses none.
     */
    private static final int[] RAMP_MODE0_IDS= new int[] { 4, 6, 8 };
    private static final int[] RAMP_MODE1_IDS= new int[] { 6, 8 };
        
    /**
     * Parameter 10, set in initialize and cleared in release, with this device registered on it as
     * a ConnectionListener.
     */
    private Parameter rampParameter= null;
        
    @Override
    protected void initialize() {
        super.initialize();
        // getParameter(10) needs the parameter table, which the constructors set before calling
        // initialize.
        rampParameter= getParameter(10);
        if (rampParameter != null) {
            rampParameter.addListener((ConnectionListener) this);
        }
    }
        
    @Override
    public void release() {
        // The listener is removed and the field cleared before the superclass release, so a second
        // call skips this step.
        if (rampParameter != null) {
            rampParameter.removeListener((ConnectionListener) this);
            rampParameter= null;                
        }
        super.release();
    }
        
    @Override
    public boolean onEvent(final ModelEvent e) {
        // Event 20 becomes a window-manager notification of type 29 and is reported handled; every
        // other type is left unhandled.
        switch (e.getType()) {
            case 20:
                WindowManager.get().notifyListeners(new ModelEvent(this, 29));
                return true;
            default:
                return false;
        }
    }

    @Override
    public EventType getSubscribedEvents() {
        return ModelEvent.SUBSCRIPTIONS;
    }
        
    @Override
    public boolean isParameterAllowed(final Parameter parameter) {
        // The mode is the ramp parameter's default value truncated to int, and any mode outside
        // 0–2 throws. Without a ramp parameter, only null is refused. In mode 1, parameter 6 is
        // refused and 4 allowed.
        boolean allowed= (parameter != null);
        if (rampParameter != null) {
            final int mode= (int)rampParameter.getDefaultValue();
            switch (mode) {
                case 0:
                    allowed= !contains(parameter.id, RAMP_MODE0_IDS);
                    break;
                case 1:
                    allowed= !contains(parameter.id, RAMP_MODE1_IDS);
                    break;
                case 2:
                    allowed= true;
                    break;
                default:
                    throw new RuntimeException("Unknown GNX ramp mode " + mode);
            }
        }
        return allowed;
    }
        
    @Override
    public boolean isParameterAllowedBase(final Parameter parameter) {
        // Skips the ramp-mode filter and asks the superclass directly.
        return super.isParameterAllowed(parameter);
    }
        
    private static boolean contains(final int id, final int[] options) {
        // Linear scan; true on the first equal entry.
        for (int i= 0; i < options.length; ++i) {
            if (options[i] == id) {
                return true;
            }
        }
        return false;
    }
        
    @Override
    public boolean supportsSave() {
        return false;
    }
        
    @Override
    public boolean supportsDrag() {
        return false;
    }
}
