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
import com.briririx.savvy.model.ParameterRegistry;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Protection;
import com.briririx.savvy.model.ProtectionLevel;
import com.briririx.savvy.model.Rotation;
import com.briririx.savvy.model.ValueEntry;
import com.briririx.savvy.model.ValueTable;
import com.briririx.savvy.model.CalibrationOptions;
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
                    if (version == Device$SoftwareVersion.UNSPECIFIED
                            || version == Device$SoftwareVersion.ANY
                            || version.pdSignature >= info.pdSignature)
                        tempMap.put(info.blockInstance, info);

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

        // Give each FunctionBlockDevInfo the ParameterInfo's that belong to its block.

        Collection paramInfos = dev.getDeviceDefinition().getParameterSet().getParameterInfos();
        for (Iterator j=paramInfos.iterator(); j.hasNext(); ) // for each parameter...
        {
            ParameterInfo paramInfo = (ParameterInfo)j.next();
            FunctionBlockDevInfo blockInfo = (FunctionBlockDevInfo)tempMap.get(paramInfo.blockInstance);
            if (blockInfo != null)
                blockInfo.addParameterInfo(paramInfo);
        }

        // Copy the FunctionBlockDevInfo's from the temporary TreeMap to a fixed Array.
        FunctionBlockDevInfo[] fbis = new FunctionBlockDevInfo[((Integer)tempMap.lastKey()).intValue() + 1];
        for (Iterator k = tempMap.values().iterator(); k.hasNext(); )
        {
            FunctionBlockDevInfo fbi = (FunctionBlockDevInfo)(k.next());
            assert fbis[fbi.blockInstance] == null;
            fbis[fbi.blockInstance] = fbi;
        }
        return fbis;
    }

    private static FunctionBlockDevInfo parseTableRow(String line) throws Exception
    {
        FieldTokenizer st = new FieldTokenizer(line, "\t");
        String thisField = null;

        int blockInstance = Integer.parseInt(st.nextField());

        String cloudParameterGroup = st.nextField();

        // Find the index of the best-matching locale
        thisField = st.nextField();
        int localeOffset = findLocaleIndex(thisField);

        String blockTag = pickLocaleField(st.nextField(),localeOffset, "\u001d");

        String defaultBlockTag = pickLocaleField(st.nextField(),localeOffset, "\u001d");

        int mustExport = Integer.parseInt(st.nextField());
        String blockType = st.nextField();
        String serverHandle = st.nextField();

        double maxParams = Double.parseDouble(st.nextField());
        double  summaryLinesPerAsset = Double.parseDouble(st.nextField());
        double  exportedParamFactor = Double.parseDouble(st.nextField());
        double firstExportedParamIndex = Double.parseDouble(st.nextField());

        int pdSignature = Integer.parseInt(st.nextField());
        int picID = Integer.parseInt(st.nextField());
        String pdDocURL = st.nextField();
        if (pdDocURL.equals("")) pdDocURL = null;
        int minRefreshTime = Integer.parseInt(st.nextField());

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

        blockInstance = Integer.parseInt(st.nextField());       // field 0, blockInstance
        blockType = st.nextField();                     // field 1, blockType

        // Find the index of the best-matching locale
        thisField = st.nextField();
        int localeOffset = findLocaleIndex(thisField);          // field 2, locale 
        blockTag = pickLocaleField(st.nextField(),localeOffset, "\u001d");           // field 3, blockTag            
        defBlockTag = pickLocaleField(st.nextField(),localeOffset, "\u001d");
        encodingName = removeChar(pickLocaleField(st.nextField(),localeOffset, "\u001d"), '\u000b');     // field 5, encodingName        
        thisField = st.nextField();                     // field 6, protection info

        if (thisField.equals("Normal")) 
            protection = FunctionBlock.normalStyle;
        else if (thisField.equals("System")) 
            protection = FunctionBlock.compactStyle;
        else
            throw new Exception("Unknown protection "+thisField);

        mustExport = Integer.parseInt(st.nextField());  // field 7, mustExport        
        decodingName = st.nextField();                  // field 8, decodingName
        cloudParameterGroup = st.nextField();
        vertexOffset = new Rectangle2D.Double(          // fields 10 to 13, vertexOffset
                Double.parseDouble(st.nextField()), 
                Double.parseDouble(st.nextField()), 
                Double.parseDouble(st.nextField()), 
                Double.parseDouble(st.nextField())); 

        // fields 14 to 16 are not used
        st.nextField();
        st.nextField();
        st.nextField();

        String[] fbCaps = splitFields(st.nextField(), "\u000b");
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

        minPDSignature = Integer.parseInt(st.nextField());
        minRefreshTime = Integer.decode(st.nextField());

        thisField = st.nextField();
        if (thisField.equals(""))
            thisField = null;
        ioTypeTag = thisField; 

        thisField = st.nextField();
        boolean hasDwm4 = thisField.contains("dwM4");
        boolean hasDwm5 = thisField.contains("dwM5");
        boolean hasDwm7 = thisField.contains("dwM7");

        thisField = st.nextField();
        if (thisField.equals("Singleton")) isSingleton = true;
        // fill the fbResources list
        FbCapabilities.addDwM4Resources(fbResources, splitFields(st.nextField(), "\u000b"));
        FbCapabilities.addDwM5Resources(fbResources, splitFields(st.nextField(), "\u000b"));
        FbCapabilities.addDwM57Resources(fbResources, splitFields(st.nextField(), "\u000b"));
        FbCapabilities.addDwM7Resources(fbResources, splitFields(st.nextField(), "\u000b"));

        int maxBlocks = Integer.parseInt(st.nextField());
        int maxResourcesInMaxBlocks = Integer.decode(st.nextField());

        thisField = st.nextField();
        if (thisField.equals("Compact Graphics")) isCompactGraphics = true;

        int[] disabledSystemBlockTypes = parseIntList(st.nextField(), "\u000b");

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
     *  Load the contents of a parameter file into a ParameterRegistry, and sort
     *  it according to the given Comparator.
     */
    public static ParameterRegistry loadParameterFileSorted(
            String fileName, 
            Device$SoftwareVersion pdSignature,
            Comparator comparator )
    {
        return loadParameterFile(fileName, pdSignature, comparator, false);
    }

    /**
     *  Load the contents of a parameter file into a ParameterRegistry without
     *  a Comparator; includeChannel selects how each ParameterInfo is added.
     */
    public static ParameterRegistry loadParameterFileFlagged(
            String fileName, 
            Device$SoftwareVersion pdSignature,
            boolean includeChannel)
    {
        return loadParameterFile(fileName, pdSignature, null, includeChannel);
    }

    public static ParameterRegistry loadParameterFile(
            String fileName, 
            Device$SoftwareVersion pdSignature,
            Comparator comparator,
            boolean includeChannel)
    {
        ParameterRegistry reg = new ParameterRegistry();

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
                 *    o  register it in the ParameterRegistry
                 */

                String thisLine = null;
                while ((thisLine = lin.readLine()) != null)
                {
                    pi = parseIncludedParameter(
                            thisLine, 
                            pdSignature.pdSignature,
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
        CalibrationOptions transfer = null;
        boolean isWritable = false, isSerialWritable = false, transientInController = false;
        boolean mayConnectInput = false, mayConnectOutput = false, hardReset = false;
        Rotation graphicsOrientation = null; 
        ProtectionLevel protection = null; 
        int[][] labelPosition = null;
        int modbusAddress = 0;
        LabelKey symbolType = null;

        FieldTokenizer st = new FieldTokenizer(line, "\t");
        String thisField = st.nextField();
        if (!thisField.equals("include")) return null;


        /*
         *  Get normal parameter descriptors...
         *
         */

        String includeField = st.nextField();       // field 1, code

        // A code written as <code>v<minVersion> is only included from that version on
        int dividerPos = includeField.indexOf('v');
        if (dividerPos != -1)
        {
            int minVersion = Integer.parseInt(includeField.substring(dividerPos+1));
            if (minVersion > dwsim || minVersion <= 0) return null;
            includeField = includeField.substring(0, dividerPos);
        }

        code = Integer.parseInt(includeField);

        String typeField = st.nextField();          // field 2, type

        if      (typeField.equals("Boolean")) type = ParamType.BOOLEAN;
        else if (typeField.equals("Enumerated")) type = ParamType.ENUMERATED;
        else if (typeField.equals("Combo")) type = ParamType.ENUM;
        else if (typeField.equals("ResettableEnum")) type = ParamType.RESETTABLE_ENUM;
        else if (typeField.equals("Analog")) type = ParamType.ANALOG;
        else if (typeField.equals("Color")) type = ParamType.COLOR;
        else if (typeField.equals("ResettableAnalog")) type = ParamType.RESETTABLE_ANALOG;
        else if (typeField.equals("TimeOrRate")) type = ParamType.TIME_OR_RATE;
        else if (typeField.equals("MinsPlusSecs")) type = ParamType.MINS_PLUS_SECS;
        else if (typeField.equals("FrequencyInputType")) type = ParamType.FREQUENCY_INPUT_TYPE;
        else if (typeField.equals("Hexadecimal")) type = ParamType.HEXADECIMAL;
        else if (typeField.equals("Hexadecimal4")) type = ParamType.HEXADECIMAL4;
        else if (typeField.equals("Binary")) type = ParamType.BINARY;
        else if (typeField.equals("IPaddress")) type = ParamType.IP_ADDRESS;
        else if (typeField.equals("IPv4address")) type = ParamType.IPV4_ADDRESS;
        else if (typeField.equals("SerialNumberAddress")) type = ParamType.SERIAL_NUMBER_ADDRESS;
        else if (typeField.equals("E40002")) type = ParamType.E40002;
        else if (typeField.equals("E40003")) type = ParamType.E40003;
        else if (typeField.equals("E40004")) type = ParamType.E40004;
        else if (typeField.equals("E40009")) type = ParamType.E40009;
        else if (typeField.equals("E40231")) type = ParamType.E40231;
        else if (typeField.equals("PLBitField8")) type = ParamType.PL_BIT_FIELD_8;
        else if (typeField.equals("PLBitField16")) type = ParamType.PL_BIT_FIELD_16;
        else if (typeField.equals("PLgoto")) type = ParamType.PL_GOTO;
        else if (typeField.equals("PLgetfrom")) type = ParamType.PL_GETFROM;
        else if (typeField.equals("PLarmatureCurrent")) type = ParamType.PL_ARMATURE_CURRENT;
        else if (typeField.equals("PLfieldCurrent")) type = ParamType.PL_FIELD_CURRENT;
        else if (typeField.equals("Momentary")) type = ParamType.MOMENTARY;
        else if (typeField.equals("AutoResetMomentary")) type = ParamType.AUTO_RESET_MOMENTARY;
        else if (typeField.equals("Association")) type = ParamType.ASSOCIATION;
        else if (typeField.equals("OptionalAssociation")) type = ParamType.OPTIONAL_ASSOCIATION;
        else if (typeField.equals("AsciiString")) type = ParamType.ASCII_STRING;
        else if (typeField.equals("EMailAddress")) type = ParamType.EMAIL_ADDRESS;
        else if (typeField.equals("MooreMachineProg16")) type = ParamType.MOORE_MACHINE_PROG16;
        else if (typeField.equals("MooreMachineProg8")) type = ParamType.MOORE_MACHINE_PROG8;
        else if (typeField.equals("CalculatorProgram")) type = ParamType.CALCULATOR_PROGRAM;
        else if (typeField.equals("ComboLogicProgram")) type = ParamType.COMBO_LOGIC_PROGRAM;
        else if (typeField.equals("SetpointProgProgram")) type = ParamType.SETPOINT_PROG_PROGRAM;
        else if (typeField.equals("RecipeProgram")) type = ParamType.RECIPE_PROGRAM;
        else if (typeField.equals("SequenceListProgram")) type = ParamType.SEQUENCE_LIST_PROGRAM;
        else if (typeField.equals("CamPwlProgram")) type = ParamType.CAM_PWL_PROGRAM;
        else if (typeField.equals("CanMasterProgram")) type = ParamType.CAN_MASTER_PROGRAM;
        else if (typeField.equals("ModbusTcpMasterProgram")) type = ParamType.MODBUS_TCP_MASTER_PROGRAM;
        else if (typeField.equals("GeneralProgProgram")) type = ParamType.GENERAL_PROG_PROGRAM;
        else if (typeField.equals("PositionPointProgram")) type = ParamType.POSITION_POINT_PROGRAM;
        else if (typeField.equals("FpCalculatorProgram")) type = ParamType.FP_CALCULATOR_PROGRAM;
        else if (typeField.equals("Dummy")) type = ParamType.DUMMY;
        else if (typeField.equals("BooleanWriteOnly")) type = ParamType.BOOLEAN_WRITE_ONLY;
        else if (typeField.equals("EnumeratedWriteOnly")) type = ParamType.BOOLEAN_TOGGLE;
        else if (typeField.equals("AnalogWriteOnly")) type = ParamType.ANALOG_WRITE_ONLY;
        else if (typeField.equals("AnalogSpecialZero")) type = ParamType.ANALOG_SPECIAL_ZERO;
        else if (typeField.equals("ODPspeed")) type = ParamType.ODP_SPEED;
        else if (typeField.equals("ODPrating")) type = ParamType.ODP_RATING;
        else if (typeField.equals("ODPmomentary")) type = ParamType.ODP_MOMENTARY;
        else if (typeField.equals("ODPswFreq")) type = ParamType.ODP_SW_FREQ;
        else if (typeField.equals("ODP2ramp")) type = ParamType.ODP2_RAMP;
        else if (typeField.equals("ODP2speed")) type = ParamType.ODP2_SPEED;
        else if (typeField.equals("BitField4")) type = ParamType.BITFIELD_4;
        else if (typeField.equals("RevBitField4")) type = ParamType.REV_BITFIELD_4;
        else if (typeField.equals("BitField5")) type = ParamType.BITFIELD_5;
        else if (typeField.equals("BitField8")) type = ParamType.BITFIELD_8;
        else if (typeField.equals("BitField16")) type = ParamType.BITFIELD_16;
        else if (typeField.equals("YaskawaA102")) type = ParamType.YASKAWA_A102;  
        else if (typeField.equals("YaskawaA102E")) type = ParamType.YASKAWA_A102E; 
        else if (typeField.equals("YaskawaA102O204")) type = ParamType.YASKAWA_A102_O204;
        else if (typeField.equals("YaskawaC110")) type = ParamType.YASKAWA_C110;  
        else if (typeField.equals("YaskawaC110E")) type = ParamType.YASKAWA_C110E; 
        else if (typeField.equals("YaskawaC601")) type = ParamType.YASKAWA_C601;  
        else if (typeField.equals("YaskawaC601C602")) type = ParamType.YASKAWA_C601_C602;
        else if (typeField.equals("YaskawaC601C602E")) type = ParamType.YASKAWA_C601_C602E;
        else if (typeField.equals("YaskawaE301")) type = ParamType.YASKAWA_E301;    
        else if (typeField.equals("YaskawaO103S")) type = ParamType.YASKAWA_O103S; 
        else if (typeField.equals("YaskawaO103O209S")) type = ParamType.YASKAWA_O103_O209S;
        else if (typeField.equals("YaskawaO204")) type = ParamType.YASKAWA_O204;  
        else if (typeField.equals("YaskawaO204E")) type = ParamType.YASKAWA_O204E; 
        else if (typeField.equals("YaskawaO204C601E")) type = ParamType.YASKAWA_O204_C601E;
        else if (typeField.equals("YaskawaO204O209")) type = ParamType.YASKAWA_O204_O209;
        else if (typeField.equals("YaskawaO204O209A102")) type = ParamType.YASKAWA_O204_O209_A102;  
        else if (typeField.equals("YaskawaO204O209E301")) type = ParamType.YASKAWA_O204_O209_E301;  
        else if (typeField.equals("YaskawaO209")) type = ParamType.YASKAWA_O209;  
        else if (typeField.equals("YaskawaO209E")) type = ParamType.YASKAWA_O209E; 
        else if (typeField.equals("YaskawaA102B")) type = ParamType.YASKAWA_A102B; 
        else if (typeField.equals("YaskawaC601B")) type = ParamType.YASKAWA_C601B; 
        else if (typeField.equals("YaskawaO204O209E103A102")) type = ParamType.YASKAWA_O204_O209_E103_A102;   
        else if (typeField.equals("YaskawaO204O209E103A102C601")) type = ParamType.YASKAWA_O204_O209_E103_A102_C601;
        else if (typeField.equals("YaskawaO209B")) type = ParamType.YASKAWA_O209B; 
        else if (typeField.equals("YaskawaSpecialU103")) type = ParamType.YASKAWA_SPECIAL_U103; 
        else if (typeField.equals("MbmSpeed")) type = ParamType.MBM_SPEED;
        else if (typeField.equals("MbmConfig")) type = ParamType.MBM_CONFIG;
        else if (typeField.equals("MbmTimeout")) type = ParamType.MBM_TIMEOUT;
        else if (typeField.equals("MbmSilence")) type = ParamType.MBM_SILENCE;
        else if (typeField.equals("XioStatus")) type = ParamType.XIO_STATUS;

        else if (typeField.equals("CloudToken")) type = ParamType.CLOUD_TOKEN;

        else if (typeField.equals("Dummy")) type = ParamType.DUMMY;
        else
            throw new Exception("Unknown type "+typeField);

        // find the index of the best-matching locale
        String thisLang = st.nextField();
        int localeOffset = findLocaleIndex(thisLang);      // field 3, locales

        enums = parseEnumeration(st.nextField(), localeOffset);    // field 4, enums. Needs locale offset.

        // now a repeating field.
        units = parseDoubleList(st.nextField(),"\u000b");

        // now a repeating field.
        formats = parseDecimalFormats(st.nextField(),"\u000b");

        // now a repeating field.
        unitTags = splitFields(pickLocaleField(st.nextField(),localeOffset, "\u001d"), "\u000b");

        if (unitTags.length == 0)
            unitTags = new String[] {""};

        name = pickLocaleField(st.nextField(),localeOffset, "\u001d");       // field 8
        prefix = removeChar(pickLocaleField(st.nextField(),localeOffset, "\u001d"), (char)11);        // field 9

        minDisplay = st.nextField();                 // field 10
        maxDisplay = st.nextField();                 // field 11

        thisField = st.nextField();                 // field 12
        double quickMin = Double.parseDouble(thisField);           

        thisField = st.nextField();                 // field 13
        if (thisField.equals("auto"))
            werid = -1;
        else
            werid = Double.parseDouble(thisField);          

        thisField = st.nextField();                 // field 14, protection level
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

        double[] boolVals = parseDoubleList(st.nextField(),"\u000b");
        double[] secondValueList = parseDoubleList(st.nextField(),"\u000b");
        double[] thirdValueList = parseDoubleList(st.nextField(),"\u000b");

        String xferType = st.nextField();
        if      (xferType.equals("UINT16")) transfer = CalibrationOptions.UINT16_TYPE;
        else if (xferType.equals("UINT32")) transfer = CalibrationOptions.UINT32_TYPE;
        else if (xferType.equals("INT16")) transfer = CalibrationOptions.INT16_TYPE;
        else if (xferType.equals("INT32")) transfer = CalibrationOptions.INT32_TYPE;
        else if (xferType.equals("INT64")) transfer = CalibrationOptions.INT64_TYPE;
        else if (xferType.equals("FLOAT")) transfer = CalibrationOptions.FLOAT_TYPE;
        else if (xferType.equals("DOUBLE")) transfer = CalibrationOptions.DOUBLE_TYPE;
        else if (xferType.equals("COUNT")) transfer = CalibrationOptions.COUNT_TYPE;
        else if (xferType.equals("EVENT")) transfer = CalibrationOptions.EVENT_TYPE;
        else if (xferType.equals("TRIGGER")) transfer = CalibrationOptions.TRIGGER_TYPE;
        else if (xferType.equals("GROUP")) transfer = CalibrationOptions.GROUP_TYPE;
        else if (xferType.equals("UINT16B")) transfer = CalibrationOptions.UINT16B_TYPE;
        else if (xferType.equals("HIGH_BYTE")) transfer = CalibrationOptions.HIGH_BYTE_TYPE;
        else if (xferType.equals("LOW_BYTE")) transfer = CalibrationOptions.LOW_BYTE_TYPE;
        else if (xferType.equals("NYBBLE_0")) transfer = CalibrationOptions.FIXED_POINT_0;
        else if (xferType.equals("NYBBLE_1")) transfer = CalibrationOptions.FIXED_POINT_1;
        else if (xferType.equals("NYBBLE_2")) transfer = CalibrationOptions.FIXED_POINT_2;
        else if (xferType.equals("NYBBLE_3")) transfer = CalibrationOptions.FIXED_POINT_3;
        else if (xferType.equals("ASCII_STRING")) transfer = new AsciiStringType2();
        else if (xferType.equals("BYTE_ARRAY")) transfer = new ByteArrayType();
        else if (xferType.equals("DUMMY")) transfer = CalibrationOptions.DUMMY_TYPE;
        else
            throw new Exception("Unknown transfer type "+xferType);

        String storedString = st.nextField();
        isWritable = (storedString.equals("Writable"));

        storedString = st.nextField();
        isSerialWritable = (storedString.equals("Serial Writable"));

        storedString = st.nextField();
        transientInController = (storedString.equals("Transient"));

        storedString = st.nextField();
        mayConnectInput = (storedString.equals("Incoming Connection Allowed"));

        storedString = st.nextField();
        mayConnectOutput = (storedString.equals("Outgoing Connections Allowed"));

        storedString = st.nextField();
        hardReset = (storedString.equals("Default on Hard Initialization"));


        st.nextField();// not used

        modbusAddress = Integer.parseInt(st.nextField());

        String labelField = st.nextField();
        if (labelField.equals("Input")) symbolType = Parameter.INPUT;
        else if (labelField.equals("Output")) symbolType = Parameter.OUTPUT;
        else if (labelField.equals("Internal")) symbolType = Parameter.INTERNAL;
        else
            throw new Exception("Unknown parameter direction "+labelField);


        String iconAnchor = st.nextField();
        if (iconAnchor.equals("Left")) graphicsOrientation = Parameter.LEFT;
        else if (iconAnchor.equals("Right")) graphicsOrientation = Parameter.RIGHT;
        else if (iconAnchor.equals("Top")) graphicsOrientation = Parameter.TOP;
        else if (iconAnchor.equals("Bottom")) graphicsOrientation = Parameter.BOTTOM;
        else
            throw new Exception("Unknown graphics orientation type "+iconAnchor);

        double iconXOffset = Double.parseDouble(st.nextField());
        double iconYOffset = Double.parseDouble(st.nextField());

        if (st.hasMoreFields()) // the label position field is optional
        {
            storedString = st.nextField();
            if (storedString.equals("") || storedString.equals(" "))
                labelPosition = null;
            else
                labelPosition = parseIntMatrix(storedString, "\u000b");// a table of label coordinates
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
        int langCount = languageOptions.countFields();
        if (langCount == 0)
            throw new Exception("no locales defined");

        for (int j=0; j<langCount; j++)
        {
            String langString = languageOptions.nextField();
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
        int langCount = languageOptions.countFields();
        if (offset > langCount) return thisField;

        for (j=0; j<=offset; j++)
            thisString = languageOptions.nextField();

        return thisString;
    }

    private static String[] splitFields(String thisField, String LT)
    {
        FieldTokenizer st = new FieldTokenizer(thisField, LT);
        int fieldCount = st.countFields();
        String[] retVal = new String[fieldCount];
        for (int i=0; i<fieldCount; i++)
            retVal[i] = st.nextField();
        return retVal;
    }

    private static double[] parseDoubleList(String thisField,String LT)
    {
        String thisString;

        FieldTokenizer st = new FieldTokenizer(thisField, LT);
        int fieldCount = st.countFields();
        double[] retVal = new double[fieldCount];
        for (int i=0; i<fieldCount; i++)
        {
            thisString = st.nextField();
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
            int fieldCount = st.countFields();
            retVal = new int[fieldCount];
            for (int i=0; i<fieldCount; i++)
            {
                retVal[i] = Integer.parseInt(st.nextField());
            }
        }
        return retVal;
    }

    private static DecimalFormat[] parseDecimalFormats(String thisField, String LT)
    {
        String thisString;

        FieldTokenizer st = new FieldTokenizer(thisField, LT);
        int fieldCount = st.countFields();
        DecimalFormat[] retVal = new DecimalFormat[fieldCount];
        for (int i=0; i<fieldCount; i++)
        {
            thisString = st.nextField();        
            retVal[i] = new DecimalFormat(thisString);
        }
        return retVal;
    }

    private static int[][] parseIntMatrix(String thisField, String XT)
    {
        int[][] retVal;

        String thisString, internalString;

        FieldTokenizer st = new FieldTokenizer(thisField, XT);      // divide into rows...
        int fieldCount = st.countFields(); 
        retVal = new int[fieldCount][];
        for (int i=0; i<fieldCount; i++)  
        {
            thisString = st.nextField();        
            // space-separated numbers, "*" standing for Integer.MIN_VALUE
            FieldTokenizer internalSt = new FieldTokenizer(thisString, " ");
            int internalCount = internalSt.countFields();
            int[] coords = new int[internalCount];

            for (int j=0; j<internalCount; j++)
            {
                internalString = internalSt.nextField();        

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
        int enumCount = enumTags.countFields();
        savedEntries = new ValueEntry[enumCount];
        for (int i=0; i<savedEntries.length; i++)
        {
            thisString = enumTags.nextField();      // a series of value = label pairs
            FieldTokenizer enumFields = new FieldTokenizer(thisString, "=");
            if (enumFields.countFields() != 2)
                throw new Exception("bad enumeration entry ["+thisString+"] at index "+i+" in ("+inString+")");
            enumValue = Double.parseDouble(enumFields.nextField());
            enumLabel = enumFields.nextField();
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
                    StringTokenizer st = new StringTokenizer(thisLine, "\t");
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
