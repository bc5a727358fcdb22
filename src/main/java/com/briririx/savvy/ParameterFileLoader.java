package com.briririx.savvy;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Device$SoftwareVersion;
import com.briririx.savvy.model.ExtendedParameterFilter;
import com.briririx.savvy.model.FbCapabilities;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockDevInfo;
import com.briririx.savvy.model.FunctionBlockInfo;
import com.briririx.savvy.model.FunctionBlockInfoMap;
import com.briririx.savvy.model.LabelKey;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterFilter;
import com.briririx.savvy.model.ParameterInfo;
import com.briririx.savvy.model.ParameterTable;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Protection;
import com.briririx.savvy.model.ProtectionLevel;
import com.briririx.savvy.model.Orientation;
import com.briririx.savvy.model.ValueEntry;
import com.briririx.savvy.model.ValueTable;
import com.briririx.savvy.model.TransferType;
import com.briririx.savvy.model.AsciiStringType2;
import com.briririx.savvy.model.ByteArrayType;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 *  Defines static methods for reading parameter files.
 *
 */
public abstract class ParameterFileLoader {

   // reset at the start of each parameter file load
   private static int loadCount = 0;

   // --- device table file management ----------------------------------------


    public static FunctionBlockDevInfo[] loadParameterTable(String fileName, Device dev)
    {
        // Read the parameter device management info.
        TreeMap tempMap = new TreeMap();    // holds device management objects temporarily

        // Read the file. 

        String thisLine = null;
        try
        {
            BufferedReader lin = null;
            try
            {
                lin = new BufferedReader(new InputStreamReader(ParameterFileLoader.class.getClassLoader().getResourceAsStream(fileName), "UTF-8"));

                /*
                 * For each line...
                 * 
                 *    o  Create a FunctionBlockDevInfo that stores the info
                 *       about a single block.
                 *       
                 *    o  Save it in a temporary TreeMap
                 *       
                 */

                while ((thisLine = lin.readLine()) != null)
                {
                    FunctionBlockDevInfo info = parseTableRow(thisLine);

                    // Is this block valid for the current software version?
                    Device$SoftwareVersion version = dev.getSoftwareVersion();
                    if (version == Device$SoftwareVersion.UNKNOWN
                            || version == Device$SoftwareVersion.ANY
                            || version.getCode() >= info.weight)
                        tempMap.put(info.id, info);

                }   // end while more lines
            }
            finally 
            {
                if (lin != null) lin.close();
            }
        }   // end try
        catch(Exception e)
        {
            System.err.println("Exception while processing "+thisLine);
            Toolbox.handleException(e);
        }

        // Give each FunctionBlockDevInfo the ParameterInfo's that belong to its block: the row's
        // channel column (the block id that FbeParameters keys function block parameters by).

        Collection paramInfos = dev.getParameterMap().getTable().getInfos();
        for (Iterator j=paramInfos.iterator(); j.hasNext(); ) // for each parameter...
        {
            ParameterInfo paramInfo = (ParameterInfo)j.next();
            FunctionBlockDevInfo blockInfo = (FunctionBlockDevInfo)tempMap.get(paramInfo.modbusAddress);
            if (blockInfo != null)
                blockInfo.addParameter(paramInfo);
        }

        // Copy the FunctionBlockDevInfo's from the temporary TreeMap to a fixed Array.
        FunctionBlockDevInfo[] fbis = new FunctionBlockDevInfo[tempMap.isEmpty() ? 0 : ((Integer)tempMap.lastKey()).intValue() + 1];
        for (Iterator k = tempMap.values().iterator(); k.hasNext(); )
        {
            FunctionBlockDevInfo fbi = (FunctionBlockDevInfo)(k.next());
            assert fbis[fbi.id] == null;
            fbis[fbi.id] = fbi;
        }
        return fbis;
    }

    private static FunctionBlockDevInfo parseTableRow(String line) throws Exception
    {
        FieldTokenizer st = new FieldTokenizer(line, "\t");
        String thisField = null;

        int blockInstance = Integer.parseInt(st.nextToken());

        String cloudParameterGroup = st.nextToken();

        // Find the index of the best-matching locale
        thisField = st.nextToken();
        int localeOffset = findLocaleIndex(thisField);

        String blockTag = pickLocaleField(st.nextToken(),localeOffset, "\u001d");

        String defaultBlockTag = pickLocaleField(st.nextToken(),localeOffset, "\u001d");

        int mustExport = Integer.parseInt(st.nextToken());
        String blockType = st.nextToken();
        String serverHandle = st.nextToken();

        double maxParams = Double.parseDouble(st.nextToken());
        double  summaryLinesPerAsset = Double.parseDouble(st.nextToken());
        double  exportedParamFactor = Double.parseDouble(st.nextToken());
        double firstExportedParamIndex = Double.parseDouble(st.nextToken());

        int pdSignature = Integer.parseInt(st.nextToken());
        int picID = Integer.parseInt(st.nextToken());
        String pdDocURL = st.nextToken();
        if (pdDocURL.equals("")) pdDocURL = null;
        int minRefreshTime = Integer.parseInt(st.nextToken());

        FunctionBlockDevInfo fbi = new FunctionBlockDevInfo(
                blockInstance, cloudParameterGroup, blockTag, defaultBlockTag, mustExport, blockType, serverHandle,
                new Rectangle2D.Double(maxParams, summaryLinesPerAsset, exportedParamFactor, firstExportedParamIndex),
                pdSignature, picID, pdDocURL, minRefreshTime);

        return fbi;
    }

    // --- parameter list file management --------------------------------------

   /**
    *    Load the contents of the parameter list data file into a
    *    FunctionBlockInfoMap. This is a collection of FunctionBlockInfo objects,
    *    each of which describes a different block type.
    */

    public static FunctionBlockInfoMap loadParameterList(String fileName)
    {
        FunctionBlockInfoMap map = new FunctionBlockInfoMap();
        try
        {
            BufferedReader lin = null;
            try
            {
                lin = new BufferedReader(new InputStreamReader(ParameterFileLoader.class.getClassLoader().getResourceAsStream(fileName), "UTF-8"));

                // For each line...
                //
                //    o  Create a FunctionBlockInfo that stores the info about a single block type.
                //    o  Save it in the FunctionBlockInfoMap.
                //
                String thisLine = null;
                while ((thisLine = lin.readLine()) != null)
                {
                    map.add(parseParameterListRow(thisLine));
                }
            }
            finally 
            {
                if (lin != null) lin.close();
            }
        }
        catch(Exception e)
        {
            Toolbox.handleException(e);
        }
        return map;
    }

    private static FunctionBlockInfo parseParameterListRow(String line) throws Exception {

        int blockInstance = 0;
        String blockType = null;
        String blockTag = null, defBlockTag = null;
        int mustExport = 0;
        Protection protection = null;
        String encodingName, decodingName;
        Rectangle2D.Double vertexOffset = null;
        int fbCapabilities = 0;
        String ioTypeTag = null;
        boolean isCompactGraphics = false;

        int minPDSignature = 0;
        int minRefreshTime = 0;

        String cloudParameterGroup = null;
        boolean isSingleton = false;

        ArrayList fbResources = new ArrayList();

        FieldTokenizer st = new FieldTokenizer(line, "\t");
        String thisField = null;

        blockInstance = Integer.parseInt(st.nextToken());       // field 0, blockInstance
        blockType = st.nextToken();                     // field 1, blockType

        // Find the index of the best-matching locale
        thisField = st.nextToken();
        int localeOffset = findLocaleIndex(thisField);          // field 2, locale 
        blockTag = pickLocaleField(st.nextToken(),localeOffset, "\u001d");           // field 3, blockTag            
        defBlockTag = pickLocaleField(st.nextToken(),localeOffset, "\u001d");
        encodingName = removeChar(pickLocaleField(st.nextToken(),localeOffset, "\u001d"), '\u000b');     // field 5, encodingName        
        thisField = st.nextToken();                     // field 6, protection info

        if (thisField.equals("Normal")) 
            protection = FunctionBlock.normalStyle;
        else if (thisField.equals("System")) 
            protection = FunctionBlock.compactStyle;
        else
            throw new Exception("Unknown protection "+thisField);

        mustExport = Integer.parseInt(st.nextToken());  // field 7, mustExport        
        decodingName = st.nextToken();                  // field 8, decodingName
        cloudParameterGroup = st.nextToken();
        vertexOffset = new Rectangle2D.Double(          // fields 10 to 13, vertexOffset
                Double.parseDouble(st.nextToken()), 
                Double.parseDouble(st.nextToken()), 
                Double.parseDouble(st.nextToken()), 
                Double.parseDouble(st.nextToken())); 

        // fields 14 to 16 are not used
        st.nextToken();
        st.nextToken();
        st.nextToken();

        String[] fbCaps = splitFields(st.nextToken(), "\u000b");
        for (int i = 0; i < fbCaps.length; i++)
        {
            String cap = fbCaps[i];
            if (cap.equals("0"))
                fbCapabilities += 1;                
            else if (cap.equals("1")) 
                fbCapabilities += 2;
            else if (cap.equals("2")) 
                fbCapabilities += 4;
            else if (cap.equals("3")) 
                fbCapabilities += 8;
            else if (cap.equals("4")) 
                fbCapabilities += 16;
            else if (cap.equals("5")) 
                fbCapabilities += 32;
            else if (cap.equals("6")) 
                fbCapabilities += 64;
            else if (cap.equals("7")) 
                fbCapabilities += 128;
            else if (cap.equals("8")) 
                fbCapabilities += 256;
            else if (cap.equals("9")) 
                fbCapabilities += 512;
            else if (cap.equals("10")) 
                fbCapabilities += 1024;
            else if (cap.equals("11")) 
                fbCapabilities += 2048;
            else if (cap.equals("12")) 
                fbCapabilities += 4096;
            else if (cap.equals("13")) 
                fbCapabilities += 8192; 
            else if (cap.equals("14")) 
                fbCapabilities += 16384;
            else
                throw new Exception("Unknown fbCapability "+cap);
        }

        minPDSignature = Integer.parseInt(st.nextToken());
        minRefreshTime = Integer.decode(st.nextToken());

        thisField = st.nextToken();
        if (thisField.equals(""))
            thisField = null;
        ioTypeTag = thisField; 

        thisField = st.nextToken();
        boolean hasDwm4 = thisField.contains("dwM4");
        boolean hasDwm5 = thisField.contains("dwM5");
        boolean hasDwm7 = thisField.contains("dwM7");

        thisField = st.nextToken();
        if (thisField.equals("Singleton")) isSingleton = true;
        // fill the fbResources list
        FbCapabilities.addDwM4Resources(fbResources, splitFields(st.nextToken(), "\u000b"));
        FbCapabilities.addDwM5Resources(fbResources, splitFields(st.nextToken(), "\u000b"));
        FbCapabilities.addDwM57Resources(fbResources, splitFields(st.nextToken(), "\u000b"));
        FbCapabilities.addDwM7Resources(fbResources, splitFields(st.nextToken(), "\u000b"));

        int maxBlocks = Integer.parseInt(st.nextToken());
        int maxResourcesInMaxBlocks = Integer.decode(st.nextToken());

        thisField = st.nextToken();
        if (thisField.equals("Compact Graphics")) isCompactGraphics = true;

        int[] disabledSystemBlockTypes = parseIntList(st.nextToken(), "\u000b");

        return new FunctionBlockInfo(
                blockInstance, // blockInstance
                blockType, // blockType, 
                blockTag,  // blockTag
                defBlockTag,
                encodingName,   // encoding name
                protection,// protection
                mustExport,// mustExport
                decodingName,// decoding name
                cloudParameterGroup,
                vertexOffset,      // vertexOffset
                fbCapabilities,  // fbCapabilities
                minPDSignature,
                minRefreshTime,
                ioTypeTag,
                isSingleton,
                fbResources,
                hasDwm4,
                hasDwm5,
                hasDwm7,
                maxBlocks,
                maxResourcesInMaxBlocks,
                isCompactGraphics,
                disabledSystemBlockTypes);
    }   // end parseParameterListRow()


    // --- ParameterInfo management --------------------------------------------

    /**
     *  Load the contents of a parameter file into a ParameterTable, and sort
     *  it according to the given Comparator.
     */
    public static ParameterTable loadParameterFileSorted(
            String fileName, 
            Device$SoftwareVersion pdSignature,
            Comparator comparator )
    {
        return loadParameterFile(fileName, pdSignature, comparator, false);
    }

    /**
     *  Load the contents of a parameter file into a ParameterTable without
     *  a Comparator; includeChannel selects how each ParameterInfo is added.
     */
    public static ParameterTable loadParameterFileFlagged(
            String fileName, 
            Device$SoftwareVersion pdSignature,
            boolean includeChannel)
    {
        return loadParameterFile(fileName, pdSignature, null, includeChannel);
    }

    public static ParameterTable loadParameterFile(
            String fileName, 
            Device$SoftwareVersion pdSignature,
            Comparator comparator,
            boolean includeChannel)
    {
        ParameterTable reg = new ParameterTable();

        // Read the file. 

        ParameterInfo pi = null;
        loadCount = 0;

        try
        {
            BufferedReader lin = null;
            try
            {
                lin =  new BufferedReader(new InputStreamReader(ParameterFileLoader.class.getClassLoader().getResourceAsStream(fileName), "UTF-8"));

                /*
                 * For each line...
                 * 
                 *    o  Create a ParameterInfo that stores what we know about a 
                 *       single parameter type (null if the line is not included).
                 *       
                 *    o  register it in the ParameterTable
                 */

                String thisLine = null;
                while ((thisLine = lin.readLine()) != null)
                {
                    pi = parseIncludedParameter(
                            thisLine, 
                            pdSignature.getCode(),
                            fileName);

                    if (includeChannel)
                        reg.addWithChannel(pi);
                    else
                        reg.add(pi);

                }   // end while
            }
            finally
            {
                if (lin != null) lin.close();
            }
        }

        catch(Exception e)
        {
            Toolbox.handleException(e);
        }

        reg.setComparator(comparator);

        return reg;
    }

    private static ParameterInfo parseIncludedParameter(String line, int dwsim, String fileName) throws Exception
    {
        int code = 0;
        ParamType type = null;
        ValueTable enums = null;
        double[] units = null;
        DecimalFormat[] formats = null;
        String[] unitTags = null;
        String name = null, prefix = null;
        String minDisplay = null, maxDisplay = null;
        double werid;
        TransferType transfer = null;
        boolean isWritable = false, isSerialWritable = false, transientInController = false;
        boolean mayConnectInput = false, mayConnectOutput = false, hardReset = false;
        Orientation graphicsOrientation = null; 
        ProtectionLevel protection = null; 
        int[][] labelPosition = null;
        int modbusAddress = 0;
        LabelKey symbolType = null;

        FieldTokenizer st = new FieldTokenizer(line, "\t");
        String thisField = st.nextToken();
        if (!thisField.equals("include")) return null;


        /*
         *  Get normal parameter descriptors...
         *
         */

        String includeField = st.nextToken();       // field 1, code

        // A code written as <code>v<minVersion> is only included from that version on
        int dividerPos = includeField.indexOf('v');
        if (dividerPos != -1)
        {
            int minVersion = Integer.parseInt(includeField.substring(dividerPos+1));
            if (minVersion > dwsim || minVersion <= 0) return null;
            includeField = includeField.substring(0, dividerPos);
        }

        code = Integer.parseInt(includeField);

        String typeField = st.nextToken();          // field 2, type

        if      (typeField.equals("Boolean")) type = ParamType.BOOLEAN;
        else if (typeField.equals("Enumerated")) type = ParamType.FLOAT;
        else if (typeField.equals("Combo")) type = ParamType.ENUM;
        else if (typeField.equals("ResettableEnum")) type = ParamType.LIST_EDITOR;
        else if (typeField.equals("Analog")) type = ParamType.ANALOG;
        else if (typeField.equals("Color")) type = ParamType.COLOR;
        else if (typeField.equals("ResettableAnalog")) type = ParamType.PARAM_EDITOR;
        else if (typeField.equals("TimeOrRate")) type = ParamType.TIME_OR_RATE;
        else if (typeField.equals("MinsPlusSecs")) type = ParamType.MINUTES_SECONDS;
        else if (typeField.equals("FrequencyInputType")) type = ParamType.SPECIAL_VALUE_ENUMERATED;
        else if (typeField.equals("Hexadecimal")) type = ParamType.HEXADECIMAL;
        else if (typeField.equals("Hexadecimal4")) type = ParamType.PADDED_HEXADECIMAL;
        else if (typeField.equals("Binary")) type = ParamType.BINARY;
        else if (typeField.equals("IPaddress")) type = ParamType.INACTIVABLE_IP_ADDRESS;
        else if (typeField.equals("IPv4address")) type = ParamType.IP_ADDRESS_OCTET;
        else if (typeField.equals("SerialNumberAddress")) type = ParamType.SN_ADDRESS;
        else if (typeField.equals("E40002")) type = ParamType.SCALED_DEPENDENCY_40002;
        else if (typeField.equals("E40003")) type = ParamType.SCALED_DEPENDENCY_40003;
        else if (typeField.equals("E40004")) type = ParamType.SCALED_DEPENDENCY_40004;
        else if (typeField.equals("E40009")) type = ParamType.SCALED_DEPENDENCY_40009;
        else if (typeField.equals("E40231")) type = ParamType.SCALED_DEPENDENCY_40231;
        else if (typeField.equals("PLBitField8")) type = ParamType.BITFIELD2_8;
        else if (typeField.equals("PLBitField16")) type = ParamType.BITFIELD2_16;
        else if (typeField.equals("PLgoto")) type = ParamType.GOTO;
        else if (typeField.equals("PLgetfrom")) type = ParamType.GET_FROM;
        else if (typeField.equals("PLarmatureCurrent")) type = ParamType.ARMATURE_CURRENT;
        else if (typeField.equals("PLfieldCurrent")) type = ParamType.FIELD_CURRENT;
        else if (typeField.equals("Momentary")) type = ParamType.MOMENTARY;
        else if (typeField.equals("AutoResetMomentary")) type = ParamType.AUTO_RESET_MOMENTARY;
        else if (typeField.equals("Association")) type = ParamType.ASSOCIATION;
        else if (typeField.equals("OptionalAssociation")) type = ParamType.OPTIONAL_ASSOCIATION;
        else if (typeField.equals("AsciiString")) type = ParamType.ASCII_STRING;
        else if (typeField.equals("EMailAddress")) type = ParamType.EMAIL_ADDRESS;
        else if (typeField.equals("MooreMachineProg16")) type = ParamType.MOORE_MACHINE_16;
        else if (typeField.equals("MooreMachineProg8")) type = ParamType.MOORE_MACHINE_8;
        else if (typeField.equals("CalculatorProgram")) type = ParamType.CALCULATOR_PROGRAM;
        else if (typeField.equals("ComboLogicProgram")) type = ParamType.COMBO_LOGIC_PROGRAM;
        else if (typeField.equals("SetpointProgProgram")) type = ParamType.SETPOINT_PROGRAM;
        else if (typeField.equals("RecipeProgram")) type = ParamType.RECIPE_PROGRAM;
        else if (typeField.equals("SequenceListProgram")) type = ParamType.SEQ_LIST_PROGRAM;
        else if (typeField.equals("CamPwlProgram")) type = ParamType.CAM_PWL_PROGRAM;
        else if (typeField.equals("CanMasterProgram")) type = ParamType.CAN_MASTER_PROGRAM;
        else if (typeField.equals("ModbusTcpMasterProgram")) type = ParamType.MBUS_TCP_MASTER_PROGRAM;
        else if (typeField.equals("GeneralProgProgram")) type = ParamType.GENERAL_PROG_PROGRAM;
        else if (typeField.equals("PositionPointProgram")) type = ParamType.POINT_PROGRAM;
        else if (typeField.equals("FpCalculatorProgram")) type = ParamType.FP_CALCULATOR_PROGRAM;
        else if (typeField.equals("Dummy")) type = ParamType.DUMMY;
        else if (typeField.equals("BooleanWriteOnly")) type = ParamType.BOOLEAN_WRITE_ONLY;
        else if (typeField.equals("EnumeratedWriteOnly")) type = ParamType.BOOLEAN_TOGGLE;
        else if (typeField.equals("AnalogWriteOnly")) type = ParamType.ANALOG_WRITE_ONLY;
        else if (typeField.equals("AnalogSpecialZero")) type = ParamType.ANALOG_DEFAULT;
        else if (typeField.equals("ODPspeed")) type = ParamType.ODP_SPEED;
        else if (typeField.equals("ODPrating")) type = ParamType.ODP_POWER_RATING;
        else if (typeField.equals("ODPmomentary")) type = ParamType.AUTO_RESET_MOMENTARY_ALT;
        else if (typeField.equals("ODPswFreq")) type = ParamType.SCALED_ENUMERATED;
        else if (typeField.equals("ODP2ramp")) type = ParamType.ODP_RAMP;
        else if (typeField.equals("ODP2speed")) type = ParamType.ODP2_SPEED;
        else if (typeField.equals("BitField4")) type = ParamType.BITFIELD_4;
        else if (typeField.equals("RevBitField4")) type = ParamType.BITFIELD2_4;
        else if (typeField.equals("BitField5")) type = ParamType.BITFIELD_5;
        else if (typeField.equals("BitField8")) type = ParamType.BITFIELD_8;
        else if (typeField.equals("BitField16")) type = ParamType.BITFIELD_16;
        else if (typeField.equals("YaskawaA102")) type = ParamType.YASKAWA_258_0;  
        else if (typeField.equals("YaskawaA102E")) type = ParamType.YASKAWA_258_2; 
        else if (typeField.equals("YaskawaA102O204")) type = ParamType.YASKAWA_258_1288_0;
        else if (typeField.equals("YaskawaC110")) type = ParamType.YASKAWA_521_0;  
        else if (typeField.equals("YaskawaC110E")) type = ParamType.YASKAWA_521_2; 
        else if (typeField.equals("YaskawaC601")) type = ParamType.YASKAWA_547_0;  
        else if (typeField.equals("YaskawaC601C602")) type = ParamType.YASKAWA_547_548_0;
        else if (typeField.equals("YaskawaC601C602E")) type = ParamType.YASKAWA_547_548_2;
        else if (typeField.equals("YaskawaE301")) type = ParamType.YASKAWA_793_0;    
        else if (typeField.equals("YaskawaO103S")) type = ParamType.YASKAWA_SPEED; 
        else if (typeField.equals("YaskawaO103O209S")) type = ParamType.YASKAWA_SPEED_ALT;
        else if (typeField.equals("YaskawaO204")) type = ParamType.YASKAWA_1288_0;  
        else if (typeField.equals("YaskawaO204E")) type = ParamType.YASKAWA_1288_2; 
        else if (typeField.equals("YaskawaO204C601E")) type = ParamType.YASKAWA_1288_547_2;
        else if (typeField.equals("YaskawaO204O209")) type = ParamType.YASKAWA_1288_1293_0;
        else if (typeField.equals("YaskawaO204O209A102")) type = ParamType.YASKAWA_1288_1293_258_0;  
        else if (typeField.equals("YaskawaO204O209E301")) type = ParamType.YASKAWA_1288_1293_793_0;  
        else if (typeField.equals("YaskawaO209")) type = ParamType.YASKAWA_1293_0;  
        else if (typeField.equals("YaskawaO209E")) type = ParamType.YASKAWA_1293_2; 
        else if (typeField.equals("YaskawaA102B")) type = ParamType.YASKAWA_258_1; 
        else if (typeField.equals("YaskawaC601B")) type = ParamType.YASKAWA_547_1; 
        else if (typeField.equals("YaskawaO204O209E103A102")) type = ParamType.YASKAWA_1288_1293_770_258_0;   
        else if (typeField.equals("YaskawaO204O209E103A102C601")) type = ParamType.YASKAWA_1288_1293_770_258_547_0;
        else if (typeField.equals("YaskawaO209B")) type = ParamType.YASKAWA_1293_1; 
        else if (typeField.equals("YaskawaSpecialU103")) type = ParamType.YASKAWA_U103; 
        else if (typeField.equals("MbmSpeed")) type = ParamType.MODEL_WINDOW;
        else if (typeField.equals("MbmConfig")) type = ParamType.MODEL_ZERO_LIMIT;
        else if (typeField.equals("MbmTimeout")) type = ParamType.MODEL_SEVEN;
        else if (typeField.equals("MbmSilence")) type = ParamType.MODEL_ZERO_MAX;
        else if (typeField.equals("XioStatus")) type = ParamType.XIO_STATUS;

        else if (typeField.equals("CloudToken")) type = ParamType.CLOUD_TOKEN;

        else if (typeField.equals("Dummy")) type = ParamType.DUMMY;
        else
            throw new Exception("Unknown type "+typeField);

        // find the index of the best-matching locale
        String thisLang = st.nextToken();
        int localeOffset = findLocaleIndex(thisLang);      // field 3, locales

        enums = parseEnumeration(st.nextToken(), localeOffset);    // field 4, enums. Needs locale offset.

        // now a repeating field.
        units = parseDoubleList(st.nextToken(),"\u000b");

        // now a repeating field.
        formats = parseDecimalFormats(st.nextToken(),"\u000b");

        // now a repeating field.
        unitTags = splitFields(pickLocaleField(st.nextToken(),localeOffset, "\u001d"), "\u000b");

        if (unitTags.length == 0)
            unitTags = new String[] {""};

        name = pickLocaleField(st.nextToken(),localeOffset, "\u001d");       // field 8
        prefix = removeChar(pickLocaleField(st.nextToken(),localeOffset, "\u001d"), (char)11);        // field 9

        minDisplay = st.nextToken();                 // field 10
        maxDisplay = st.nextToken();                 // field 11

        thisField = st.nextToken();                 // field 12
        double quickMin = Double.parseDouble(thisField);           

        thisField = st.nextToken();                 // field 13
        if (thisField.equals("auto"))
            werid = -1;
        else
            werid = Double.parseDouble(thisField);          

        thisField = st.nextToken();                 // field 14, protection level
        if      (thisField.equals("Operate")) protection = Parameter.OPERATE;
        else if (thisField.equals("Engineer")) protection = Parameter.ENGINEER;
        else if (thisField.equals("Phantom")) protection = Parameter.PHANTOM;
        else if (thisField.equals("Reserved")) protection = Parameter.RESERVED;
        else if (thisField.equals("Factory")) protection = Parameter.FACTORY;
        else if (thisField.equals("Hidden")) protection = Parameter.HIDDEN;
        else if (thisField.equals("Import")) protection = Parameter.IMPORT;
        else if (thisField.equals("NoExport")) protection = Parameter.NO_EXPORT;
        else if (thisField.equals("Dummy")) protection = Parameter.DUMMY;
        else if (thisField.equals("Opaque")) protection = Parameter.OPAQUE;
        else
            throw new Exception("Unknown protection "+thisField);

        double[] boolVals = parseDoubleList(st.nextToken(),"\u000b");
        double[] secondValueList = parseDoubleList(st.nextToken(),"\u000b");
        double[] thirdValueList = parseDoubleList(st.nextToken(),"\u000b");

        String xferType = st.nextToken();
        if      (xferType.equals("UINT16")) transfer = TransferType.UINT16_TYPE;
        else if (xferType.equals("UINT32")) transfer = TransferType.UINT32_TYPE;
        else if (xferType.equals("INT16")) transfer = TransferType.INT16_TYPE;
        else if (xferType.equals("INT32")) transfer = TransferType.INT32_TYPE;
        else if (xferType.equals("INT64")) transfer = TransferType.INT64_TYPE;
        else if (xferType.equals("FLOAT")) transfer = TransferType.FLOAT_TYPE;
        else if (xferType.equals("DOUBLE")) transfer = TransferType.DOUBLE_TYPE;
        else if (xferType.equals("COUNT")) transfer = TransferType.COUNT_TYPE;
        else if (xferType.equals("EVENT")) transfer = TransferType.EVENT_TYPE;
        else if (xferType.equals("TRIGGER")) transfer = TransferType.TRIGGER_TYPE;
        else if (xferType.equals("GROUP")) transfer = TransferType.GROUP_TYPE;
        else if (xferType.equals("UINT16B")) transfer = TransferType.BOOL_UINT16_TYPE;
        else if (xferType.equals("HIGH_BYTE")) transfer = TransferType.HIGH_BYTE_TYPE;
        else if (xferType.equals("LOW_BYTE")) transfer = TransferType.LOW_BYTE_TYPE;
        else if (xferType.equals("NYBBLE_0")) transfer = TransferType.FIXED_POINT_0;
        else if (xferType.equals("NYBBLE_1")) transfer = TransferType.FIXED_POINT_1;
        else if (xferType.equals("NYBBLE_2")) transfer = TransferType.FIXED_POINT_2;
        else if (xferType.equals("NYBBLE_3")) transfer = TransferType.FIXED_POINT_3;
        else if (xferType.equals("ASCII_STRING")) transfer = new AsciiStringType2();
        else if (xferType.equals("BYTE_ARRAY")) transfer = new ByteArrayType();
        else if (xferType.equals("DUMMY")) transfer = TransferType.DUMMY_TYPE;
        else
            throw new Exception("Unknown transfer type "+xferType);

        String storedString = st.nextToken();
        isWritable = (storedString.equals("Writable"));

        storedString = st.nextToken();
        isSerialWritable = (storedString.equals("Serial Writable"));

        storedString = st.nextToken();
        transientInController = (storedString.equals("Transient"));

        storedString = st.nextToken();
        mayConnectInput = (storedString.equals("Incoming Connection Allowed"));

        storedString = st.nextToken();
        mayConnectOutput = (storedString.equals("Outgoing Connections Allowed"));

        storedString = st.nextToken();
        hardReset = (storedString.equals("Default on Hard Initialization"));


        st.nextToken();// not used

        modbusAddress = Integer.parseInt(st.nextToken());

        String labelField = st.nextToken();
        if (labelField.equals("Input")) symbolType = Parameter.DIR_INPUT;
        else if (labelField.equals("Output")) symbolType = Parameter.DIR_OUTPUT;
        else if (labelField.equals("Internal")) symbolType = Parameter.DIR_INTERNAL;
        else
            throw new Exception("Unknown parameter direction "+labelField);


        String iconAnchor = st.nextToken();
        if (iconAnchor.equals("Left")) graphicsOrientation = Parameter.LEFT;
        else if (iconAnchor.equals("Right")) graphicsOrientation = Parameter.RIGHT;
        else if (iconAnchor.equals("Top")) graphicsOrientation = Parameter.UP;
        else if (iconAnchor.equals("Bottom")) graphicsOrientation = Parameter.DOWN;
        else
            throw new Exception("Unknown graphics orientation type "+iconAnchor);

        double iconXOffset = Double.parseDouble(st.nextToken());
        double iconYOffset = Double.parseDouble(st.nextToken());

        if (st.hasMoreTokens()) // the dependency map field is optional
        {
            storedString = st.nextToken();
            if (storedString.equals("") || storedString.equals(" "))
                labelPosition = null;
            else
                labelPosition = parseIntMatrix(storedString, "\u000b");// the dependency map of dependent types
        }

        return new ParameterInfo(
                code,
                type,
                enums,
                units,
                formats,
                unitTags,
                name, 
                prefix,
                minDisplay,
                maxDisplay,
                quickMin, 
                werid,
                protection,
                boolVals,
                secondValueList,
                thirdValueList,
                transfer,
                isWritable,
                isSerialWritable,
                transientInController,
                mayConnectInput,
                mayConnectOutput,
                hardReset,
                modbusAddress,
                symbolType,
                graphicsOrientation, 
                iconXOffset, 
                iconYOffset,
                labelPosition);
    }

    private static int findLocaleIndex(String thisField) throws Exception
    {
        int offset = -1;

        String myLanguage = java.util.Locale.getDefault().getLanguage();
        String myCountry = java.util.Locale.getDefault().getCountry();

        FieldTokenizer languageOptions = new FieldTokenizer(thisField, "\u001d");
        int langCount = languageOptions.countTokens();
        if (langCount == 0)
            throw new Exception("no locales defined");

        for (int j=0; j<langCount; j++)
        {
            String langString = languageOptions.nextToken();
            if (langString.length() == 0) continue;
            if (langString.length() == 2)   // language-only: "en"...
            {
                if (langString.equals(myLanguage))// right language but don't know country...
                    offset = j;
                else if (offset == -1 && langString.equals("en"))
                    offset = j;
            }
            else if (langString.length() == 4)   // language+country: "enUS"...
            {
                String language = langString.substring(0, 2);
                String country = langString.substring(2, 4);
                if (language.equals(myLanguage))    // right language and maybe right country...
                {
                    offset = j;
                    if (country.equals(myCountry))  // perfect -- this language and country
                        break;
                }
                else if (offset == -1 && language.equals("en"))
                    offset = j;
            }
            else
                throw new Exception("bad locale string "+langString);
        }   // end for each available language...

        return offset;
    }

    private static String pickLocaleField(String thisField, int offset, String LT)
    {
        int j;
        String thisString = null;

        FieldTokenizer languageOptions = new FieldTokenizer(thisField, LT);
        int langCount = languageOptions.countTokens();
        if (offset >= langCount) return thisField;

        for (j=0; j<=offset; j++)
            thisString = languageOptions.nextToken();

        return thisString;
    }

    private static String[] splitFields(String thisField, String LT)
    {
        FieldTokenizer st = new FieldTokenizer(thisField, LT);
        int fieldCount = st.countTokens();
        String[] retVal = new String[fieldCount];
        for (int i=0; i<fieldCount; i++)
            retVal[i] = st.nextToken();
        return retVal;
    }

    private static double[] parseDoubleList(String thisField,String LT)
    {
        String thisString;

        FieldTokenizer st = new FieldTokenizer(thisField, LT);
        int fieldCount = st.countTokens();
        double[] retVal = new double[fieldCount];
        for (int i=0; i<fieldCount; i++)
        {
            thisString = st.nextToken();
            try
            {
                retVal[i] = Double.parseDouble(thisString);
            }
            catch (NumberFormatException e)
            {
                if (Capabilities.isDebugEnabled())
                    System.out.println("Bad entry "+thisString+" in repeating field "+thisField);
                retVal[i] = Double.NaN;
            }
        }
        return retVal;
    }

    private static int[] parseIntList(String thisField, String LT)
    {
        int[] retVal;

        if (thisField.equals("")) 
        {
            retVal = null;      // no members in list
        }
        else
        {
            FieldTokenizer st = new FieldTokenizer(thisField, LT);
            int fieldCount = st.countTokens();
            retVal = new int[fieldCount];
            for (int i=0; i<fieldCount; i++)
            {
                retVal[i] = Integer.parseInt(st.nextToken());
            }
        }
        return retVal;
    }

    private static DecimalFormat[] parseDecimalFormats(String thisField, String LT)
    {
        String thisString;

        FieldTokenizer st = new FieldTokenizer(thisField, LT);
        int fieldCount = st.countTokens();
        DecimalFormat[] retVal = new DecimalFormat[fieldCount];
        for (int i=0; i<fieldCount; i++)
        {
            thisString = st.nextToken();        
            retVal[i] = new DecimalFormat(thisString);
        }
        return retVal;
    }

    private static int[][] parseIntMatrix(String thisField, String XT)
    {
        int[][] retVal;

        String thisString, internalString;

        FieldTokenizer st = new FieldTokenizer(thisField, XT);      // divide into rows...
        int fieldCount = st.countTokens(); 
        retVal = new int[fieldCount][];
        for (int i=0; i<fieldCount; i++)  
        {
            thisString = st.nextToken();        
            // space-separated numbers, "*" standing for Integer.MIN_VALUE
            FieldTokenizer internalSt = new FieldTokenizer(thisString, " ");
            int internalCount = internalSt.countTokens();
            int[] coords = new int[internalCount];

            for (int j=0; j<internalCount; j++)
            {
                internalString = internalSt.nextToken();        

                if (internalString.equals("*"))
                {
                    coords[j] = java.lang.Integer.MIN_VALUE;
                }
                else
                {
                    coords[j] = Integer.parseInt(internalString);
                }
            }

            retVal[i] = coords;     // a short row [internalCount] long
        }
        return retVal;
    }


    private static ValueTable parseEnumeration(String inString, int offset ) throws Exception
    {

        String enumLabel;
        double enumValue;
        ValueEntry[] savedEntries = null;

        String thisString = pickLocaleField(inString, offset, "\u001d");
        if (thisString == null)// no entry for the chosen locale
            return null;
        FieldTokenizer enumTags = new FieldTokenizer(thisString, "\u000b");
        int enumCount = enumTags.countTokens();
        savedEntries = new ValueEntry[enumCount];
        for (int i=0; i<savedEntries.length; i++)
        {
            thisString = enumTags.nextToken();      // a series of value = label pairs
            FieldTokenizer enumFields = new FieldTokenizer(thisString, "=");
            if (enumFields.countTokens() != 2)
                throw new Exception("bad enumeration entry ["+thisString+"] at index "+i+" in ("+inString+")");
            enumValue = Double.parseDouble(enumFields.nextToken());
            enumLabel = enumFields.nextToken();
            savedEntries[i] = new ValueEntry(enumValue, enumLabel);
        }

        return new ValueTable(savedEntries);
    }

    private static String removeChar(String s, char c) {
        StringBuffer r = new StringBuffer() ;
        for (char x : s.toCharArray()) { if (x != c) r.append(x) ; }
        return r.toString() ;
    }

    // --- type08 availability list --------------------------------------------

    public static HashMap loadTypeAvailability()    
    {
        HashMap retVal = new HashMap();
        Object pitc = null;

        try
        {
            BufferedReader lin = null;

            try
            {
                lin = new BufferedReader(new InputStreamReader(ParameterFileLoader.class.getClassLoader().getResourceAsStream("com/briririx/savvy/data/type08avail.txt"),
                        "UTF-8"));

                String thisLine = null;
                
                while ((thisLine = lin.readLine()) != null)
                {
                    FieldTokenizer st = new FieldTokenizer(thisLine, "\t");
                    int productNumber = Integer.parseInt(st.nextToken());
                    int pdSignature = Integer.parseInt(st.nextToken());
                    int[] dwm3Type08TypeList = null;
                    int[] dwm4Type08TypeList = null;
                    int[] dwm4Type10TypeList = null;
                    int[] dwm4FbSessionTypes = null;
                    
                    if (st.hasMoreTokens())
                    {
                        // MUST BE LOADED IN THIS ORDER!!!
                        dwm3Type08TypeList = parseIntTokens(st.nextToken());
                        dwm4Type08TypeList = parseIntTokens(st.nextToken());
                        dwm4Type10TypeList = parseIntTokens(st.nextToken());
                        dwm4FbSessionTypes = parseIntTokens(st.nextToken());
                        pitc = new ExtendedParameterFilter(
                                productNumber, pdSignature, 
                                dwm3Type08TypeList, dwm4Type08TypeList, dwm4Type10TypeList,
                                dwm4FbSessionTypes);
                    }
                    else pitc = new ParameterFilter(productNumber, pdSignature);

                    retVal.put(productNumber, pitc);
                }

            }
            finally 
            {
                if (lin != null) lin.close();
            }
        }
        catch(Exception e)
        {
            Toolbox.handleException(e);
        }
            return retVal;
    }

    private static int[] parseIntTokens(String thisField)
    {
        int i;
        StringTokenizer st = new StringTokenizer(thisField, " ");
        int fieldCount = st.countTokens();
        if (fieldCount == 0) return null;
        int[] retVal = new int[fieldCount];
        for (i=0; i<fieldCount; i++)
            retVal[i] = Integer.parseInt(st.nextToken());

        return retVal;
    }
}
