package com.briririx.savvy;

import com.briririx.savvy.model.Device$SoftwareVersion;
import com.briririx.savvy.model.AsciiStringTransferType;
import com.briririx.savvy.model.AvailabilityEntry;
import com.briririx.savvy.model.ByteArrayTransfer;
import com.briririx.savvy.model.Capabilities;
import com.briririx.savvy.model.ConnectionState;
import com.briririx.savvy.model.DataRow;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceLayout;
import com.briririx.savvy.model.EnumEntry;
import com.briririx.savvy.model.EnumerationTable;
import com.briririx.savvy.model.ExtendedAvailabilityEntry;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlock2;
import com.briririx.savvy.model.Orientation;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamDirection;
import com.briririx.savvy.model.ParameterCatalog;
import com.briririx.savvy.model.ParameterDef;
import com.briririx.savvy.model.ProtectionLevel;
import com.briririx.savvy.model.ProtectionSetting;
import com.briririx.savvy.model.TransferType;
import com.briririx.savvy.model.ValueRange;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;

public abstract class ResourceLoader {

    private static int loadCount = 0;

    public static DataRow[] loadDataTable(String name, Device device)  {
        TreeMap map = new TreeMap();
        String line = null;
        try {
            BufferedReader stream = null;
            try {
                stream = new BufferedReader(
                        new InputStreamReader(
                                ResourceLoader.class
                                .getClassLoader()
                                .getResourceAsStream(name),
                        "UTF-8"));

                while ((line = stream.readLine()) != null) {
                    DataRow dataRow = parseDataRow(line);
                    Device$SoftwareVersion swv = device.getSoftwareVersion();
                    if (swv == Device$SoftwareVersion.UNKNOWN
                            || swv == Device$SoftwareVersion.UNRESOLVED
                            || swv.getCode() >= dataRow.minVersion) {
                        map.put(dataRow.number, dataRow);
                    }
                }
            }
            finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        catch (Exception e) {
            System.err.println("Exception while processing " + line);
            Toolbox.showErrorDialog(e);
        }

        Collection catalog = device.getDescriptor().getLayout().getParameters();
        for (Iterator i = catalog.iterator(); i.hasNext(); ) {
            ParameterDef def = (ParameterDef)i.next();
            DataRow dataRow = (DataRow)(map.get(def.number));
            if (dataRow != null) {
                dataRow.setParameter(def);
            }
        }

        DataRow[] result = new DataRow[map.isEmpty() ? 0 : ((Integer)map.lastKey()).intValue() + 1];
        for (Iterator i = map.values().iterator(); i.hasNext(); ) {
            DataRow dataRow = (DataRow)i.next();
            assert result[dataRow.number] == null;
            result[dataRow.number] = dataRow;
        }

        return result;
    }

    private static DataRow parseDataRow(String s) throws Exception {
        FieldReader p = new FieldReader(s, "\t");
        String buf = null;

        int eNum = Integer.parseInt(p.nextField());
        String xml = p.nextField();

        int index = findLocaleIndex(p.nextField());

        buf = p.nextField();
        String string = pickLocalizedField(buf, index, "\u001d");
        buf = p.nextField();
        String htmlName = pickLocalizedField(buf, index, "\u001d");

        int units = Integer.parseInt(p.nextField());
        String label = p.nextField();
        String format = p.nextField();

        Rectangle2D.Double graphics = new Rectangle2D.Double(
                Double.parseDouble(p.nextField()),
                Double.parseDouble(p.nextField()),
                Double.parseDouble(p.nextField()),
                Double.parseDouble(p.nextField()));

        int enumIndex = Integer.parseInt(p.nextField());
        int max = Integer.parseInt(p.nextField());
        String bits = p.nextField();
        if (bits.equals("")) {
            bits = null;
        }
        int min = Integer.parseInt(p.nextField());

        return new DataRow(eNum, xml, string, htmlName, units, label, format,
                graphics, enumIndex, max, bits, min);
    }

    public static ParameterCatalog loadParameterCatalog(String name) {
        ParameterCatalog catalog = new ParameterCatalog();
        FunctionBlock2 fb;

        try {
            BufferedReader stream = null;
            try {
                stream = new BufferedReader(
                        new InputStreamReader(
                                ResourceLoader.class
                                .getClassLoader()
                                .getResourceAsStream(name),
                        "UTF-8"));

                String line;
                while ((line = stream.readLine()) != null) {
                    fb = parseParameterRecord(line);
                    catalog.add(fb);
                }
            }
            finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        catch (Exception e) {
            Toolbox.showErrorDialog(e);
        }

        return catalog;
    }

    private static FunctionBlock2 parseParameterRecord(String s) throws Exception {
        String string = null;
        String helpString = null;
        String units = null;
        ProtectionSetting protection;
        int valueType = 0;
        String format = "";
        String graphics = null;
        Rectangle2D.Double graphicsBounds = null;
        int fbCapabilityMask = 0;
        int fbVersion = 0;
        String category = null;
        boolean singleton = false;
        ArrayList rList = new ArrayList();
        boolean hasM4 = false;
        boolean hasM5 = false;
        boolean hasM7 = false;
        int addr1 = 0;
        int twiceAddr = 0;
        int addr2 = 0;
        boolean compactGraphics = false;

        FieldReader p = new FieldReader(s, "\t");
        String buf;

        int addr = Integer.parseInt(p.nextField());
        String name = p.nextField();

        int index = findLocaleIndex(p.nextField());
        buf = p.nextField();
        string = pickLocalizedField(buf, index, "\u001d");
        buf = p.nextField();
        helpString = pickLocalizedField(buf, index, "\u001d");
        buf = p.nextField();
        buf = pickLocalizedField(buf, index, "\u001d");
        units = removeChar(buf, '\u000b');

        String value;
        value = p.nextField();
        if (value.equals("Normal")) {
            protection = FunctionBlock.PROTECTION_NORMAL;
        }
        else if (value.equals("System")) {
            protection = FunctionBlock.PROTECTION_SYSTEM;
        }
        else {
            throw new Exception("Unknown protection " + value);
        }

        valueType = Integer.parseInt(p.nextField());

        format = p.nextField();

        graphics = p.nextField();

        graphicsBounds = new Rectangle2D.Double(
                Double.parseDouble(p.nextField()),
                Double.parseDouble(p.nextField()),
                Double.parseDouble(p.nextField()),
                Double.parseDouble(p.nextField()));

        // three fields that are skipped
        buf = p.nextField();
        buf = p.nextField();
        buf = p.nextField();

        // each listed capability number n sets bit n of the mask
        String[] array = splitFields(p.nextField(), "\u000b");
        for (int i = 0; i < array.length; i++) {
            value = array[i];
            if (value.equals("0")) {
                fbCapabilityMask += 1;
            }
            else if (value.equals("1")) {
                fbCapabilityMask += 2;
            }
            else if (value.equals("2")) {
                fbCapabilityMask += 4;
            }
            else if (value.equals("3")) {
                fbCapabilityMask += 8;
            }
            else if (value.equals("4")) {
                fbCapabilityMask += 16;
            }
            else if (value.equals("5")) {
                fbCapabilityMask += 32;
            }
            else if (value.equals("6")) {
                fbCapabilityMask += 64;
            }
            else if (value.equals("7")) {
                fbCapabilityMask += 128;
            }
            else if (value.equals("8")) {
                fbCapabilityMask += 256;
            }
            else if (value.equals("9")) {
                fbCapabilityMask += 512;
            }
            else if (value.equals("10")) {
                fbCapabilityMask += 1024;
            }
            else if (value.equals("11")) {
                fbCapabilityMask += 2048;
            }
            else if (value.equals("12")) {
                fbCapabilityMask += 4096;
            }
            else if (value.equals("13")) {
                fbCapabilityMask += 8192;
            }
            else if (value.equals("14")) {
                fbCapabilityMask += 16384;
            }
            else {
                throw new Exception("Unknown fbCapability " + value);
            }
        }

        fbVersion = Integer.parseInt(p.nextField());
        addr1 = Integer.decode(p.nextField());
        category = p.nextField();
        if (category.equals("")) {
            category = null;
        }

        String platforms = p.nextField();
        hasM4 = platforms.contains("dwM4");
        hasM5 = platforms.contains("dwM5");
        hasM7 = platforms.contains("dwM7");

        value = p.nextField();
        if (value.equals("Singleton")) {
            singleton = true;
        }

        Capabilities.addDwM4Resources(rList, splitFields(p.nextField(), "\u000b"));
        Capabilities.addDwM5Resources(rList, splitFields(p.nextField(), "\u000b"));
        Capabilities.addDwM57Resources(rList, splitFields(p.nextField(), "\u000b"));
        Capabilities.addDwM7Resources(rList, splitFields(p.nextField(), "\u000b"));

        twiceAddr = Integer.parseInt(p.nextField());
        addr2 = Integer.decode(p.nextField());

        value = p.nextField();
        if (value.equals("Compact Graphics")) {
            compactGraphics = true;
        }
        int[] cId = parseIntList(p.nextField(), "\u000b");

        return new FunctionBlock2(addr, name, string, helpString, units,
                protection, valueType, format, graphics, graphicsBounds,
                fbCapabilityMask, fbVersion, addr1, category, singleton, rList,
                hasM4, hasM5, hasM7, twiceAddr, addr2, compactGraphics, cId
        );
    }

    public static DeviceLayout loadParameters(String s, Device$SoftwareVersion sv, Comparator c) {
        return loadParameters(s, sv, c, false);
    }

    public static DeviceLayout loadParameters(String s, Device$SoftwareVersion sv, boolean alt) {
        return loadParameters(s, sv, null, alt);
    }

    public static DeviceLayout loadParameters(String s, Device$SoftwareVersion sv, Comparator c, boolean altSequence) {
        DeviceLayout result = new DeviceLayout();
        ParameterDef p = null;

        loadCount = 0;

        try {
            BufferedReader stream = null;
            try {
                stream = new BufferedReader(
                        new InputStreamReader(
                                ResourceLoader.class
                                .getClassLoader()
                                .getResourceAsStream(s),
                        "UTF-8"));

                String line;
                while ((line = stream.readLine()) != null) {
                    p = parseParameterDef(line, sv.getCode(), s);
                    if (altSequence) {
                        result.addAlternate(p);
                    } else {
                        result.add(p);
                    }
                }
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception e) {
            Toolbox.showErrorDialog(e);
        }

        result.sort(c);
        return result;
    }

    private static ParameterDef parseParameterDef(String s, int swCode, String uri) throws Exception {
        ParameterDef result;

        HashMap ranges = null;
        String falseName = "0";
        String trueName = "1";
        int minVersion = 0;

        ConnectionState sourceType;
        String units;
        ProtectionLevel protection;
        EnumerationTable enumeration;
        double[] rate;
        DecimalFormat[] formats;
        String[] format;
        String name;
        String helpString;
        String status;
        double increment;
        double resolution;
        double[] min;
        double[] max;
        double[] frequency;
        TransferType sourceTypes;
        int[][] eSet;
        boolean readable;

        FieldReader p = new FieldReader(s, "\t");
        String value;
        String[] array;

        value = p.nextField();
        if (!value.equals("include")) {
            // ignore this parameter
            return null;
        }

        value = p.nextField();
        int p1 = value.indexOf(118);
        if (p1 != -1) {
            // address with a firmware version suffix
            int v = Integer.parseInt(value.substring(p1 + 1));
            if (v > swCode || v <= minVersion) {
                return null;
            }
            value = value.substring(0, p1);
        }
        int addr = Integer.parseInt(value);

        value = p.nextField();
        if (value.equals("Boolean")) {
            sourceType = ConnectionState.BOOLEAN;
        }
        else if (value.equals("Enumerated")) {
            sourceType = ConnectionState.ENUMERATED;
        }
        else if (value.equals("Combo")) {
            sourceType = ConnectionState.COMBO;
        }
        else if (value.equals("ResettableEnum")) {
            sourceType = ConnectionState.RESETTABLE_ENUM;
        }
        else if (value.equals("Analog")) {
            sourceType = ConnectionState.ANALOG;
        }
        else if (value.equals("Color")) {
            sourceType = ConnectionState.COLOR;
        }
        else if (value.equals("ResettableAnalog")) {
            sourceType = ConnectionState.RESETTABLE_ANALOG;
        }
        else if (value.equals("TimeOrRate")) {
            sourceType = ConnectionState.TIME_OR_RATE;
        }
        else if (value.equals("MinsPlusSecs")) {
            sourceType = ConnectionState.MINS_PLUS_SECS;
        }
        else if (value.equals("FrequencyInputType")) {
            sourceType = ConnectionState.FREQUENCY_INPUT;
        }
        else if (value.equals("Hexadecimal")) {
            sourceType = ConnectionState.HEXADECIMAL;
        }
        else if (value.equals("Hexadecimal4")) {
            sourceType = ConnectionState.HEXADECIMAL4;
        }
        else if (value.equals("Binary")) {
            sourceType = ConnectionState.BINARY;
        }
        else if (value.equals("IPaddress")) {
            sourceType = ConnectionState.IP_ADDRESS;
        }
        else if (value.equals("IPv4address")) {
            sourceType = ConnectionState.IPV4_ADDRESS;
        }
        else if (value.equals("SerialNumberAddress")) {
            sourceType = ConnectionState.SERIAL_NUMBER_ADDRESS;
        }
        else if (value.equals("E40002")) {
            sourceType = ConnectionState.E40002;
        }
        else if (value.equals("E40003")) {
            sourceType = ConnectionState.E40003;
        }
        else if (value.equals("E40004")) {
            sourceType = ConnectionState.E40004;
        }
        else if (value.equals("E40009")) {
            sourceType = ConnectionState.E40009;
        }
        else if (value.equals("E40231")) {
            sourceType = ConnectionState.E40231;
        }
        else if (value.equals("PLBitField8")) {
            sourceType = ConnectionState.PL_BIT_FIELD8;
        }
        else if (value.equals("PLBitField16")) {
            sourceType = ConnectionState.PL_BIT_FIELD16;
        }
        else if (value.equals("PLgoto")) {
            sourceType = ConnectionState.PL_GOTO;
        }
        else if (value.equals("PLgetfrom")) {
            sourceType = ConnectionState.PL_GET_FROM;
        }
        else if (value.equals("PLarmatureCurrent")) {
            sourceType = ConnectionState.PL_ARMATURE_CURRENT;
        }
        else if (value.equals("PLfieldCurrent")) {
            sourceType = ConnectionState.PL_FIELD_CURRENT;
        }
        else if (value.equals("Momentary")) {
            sourceType = ConnectionState.MOMENTARY;
        }
        else if (value.equals("AutoResetMomentary")) {
            sourceType = ConnectionState.AUTO_RESET_MOMENTARY;
        }
        else if (value.equals("Association")) {
            sourceType = ConnectionState.ASSOCIATION;
        }
        else if (value.equals("OptionalAssociation")) {
            sourceType = ConnectionState.OPTIONAL_ASSOCIATION;
        }
        else if (value.equals("AsciiString")) {
            sourceType = ConnectionState.ASCII_STRING;
        }
        else if (value.equals("EMailAddress")) {
            sourceType = ConnectionState.EMAIL_ADDRESS;
        }
        else if (value.equals("MooreMachineProg16")) {
            sourceType = ConnectionState.MOORE_MACHINE_PROG16;
        }
        else if (value.equals("MooreMachineProg8")) {
            sourceType = ConnectionState.MOORE_MACHINE_PROG8;
        }
        else if (value.equals("CalculatorProgram")) {
            sourceType = ConnectionState.CALCULATOR_PROGRAM;
        }
        else if (value.equals("ComboLogicProgram")) {
            sourceType = ConnectionState.COMBO_LOGIC_PROGRAM;
        }
        else if (value.equals("SetpointProgProgram")) {
            sourceType = ConnectionState.SETPOINT_PROG_PROGRAM;
        }
        else if (value.equals("RecipeProgram")) {
            sourceType = ConnectionState.RECIPE_PROGRAM;
        }
        else if (value.equals("SequenceListProgram")) {
            sourceType = ConnectionState.SEQUENCE_LIST_PROGRAM;
        }
        else if (value.equals("CamPwlProgram")) {
            sourceType = ConnectionState.CAM_PWL_PROGRAM;
        }
        else if (value.equals("CanMasterProgram")) {
            sourceType = ConnectionState.CAN_MASTER_PROGRAM;
        }
        else if (value.equals("ModbusTcpMasterProgram")) {
            sourceType = ConnectionState.MODBUS_TCP_MASTER_PROGRAM;
        }
        else if (value.equals("GeneralProgProgram")) {
            sourceType = ConnectionState.GENERAL_PROG_PROGRAM;
        }
        else if (value.equals("PositionPointProgram")) {
            sourceType = ConnectionState.POSITION_POINT_PROGRAM;
        }
        else if (value.equals("FpCalculatorProgram")) {
            sourceType = ConnectionState.FP_CALCULATOR_PROGRAM;
        }
        else if (value.equals("Dummy")) {
            sourceType = ConnectionState.DUMMY;
        }
        else if (value.equals("BooleanWriteOnly")) {
            sourceType = ConnectionState.BOOLEAN_WRITE_ONLY;
        }
        else if (value.equals("EnumeratedWriteOnly")) {
            sourceType = ConnectionState.ENUMERATED_WRITE_ONLY;
        }
        else if (value.equals("AnalogWriteOnly")) {
            sourceType = ConnectionState.ANALOG_WRITE_ONLY;
        }
        else if (value.equals("AnalogSpecialZero")) {
            sourceType = ConnectionState.ANALOG_SPECIAL_ZERO;
        }
        else if (value.equals("ODPspeed")) {
            sourceType = ConnectionState.ODP_SPEED;
        }
        else if (value.equals("ODPrating")) {
            sourceType = ConnectionState.ODP_RATING;
        }
        else if (value.equals("ODPmomentary")) {
            sourceType = ConnectionState.ODP_MOMENTARY;
        }
        else if (value.equals("ODPswFreq")) {
            sourceType = ConnectionState.ODP_SW_FREQ;
        }
        else if (value.equals("ODP2ramp")) {
            sourceType = ConnectionState.ODP2_RAMP;
        }
        else if (value.equals("ODP2speed")) {
            sourceType = ConnectionState.ODP2_SPEED;
        }
        else if (value.equals("BitField4")) {
            sourceType = ConnectionState.BIT_FIELD4;
        }
        else if (value.equals("RevBitField4")) {
            sourceType = ConnectionState.REV_BIT_FIELD4;
        }
        else if (value.equals("BitField5")) {
            sourceType = ConnectionState.BIT_FIELD5;
        }
        else if (value.equals("BitField8")) {
            sourceType = ConnectionState.BIT_FIELD8;
        }
        else if (value.equals("BitField16")) {
            sourceType = ConnectionState.BIT_FIELD16;
        }
        else if (value.equals("AlarmBitField8")) {
            sourceType = ConnectionState.ALARM_BIT_FIELD8;
        }
        else if (value.equals("YaskawaA102")) {
            sourceType = ConnectionState.YASKAWA_A102;
        }
        else if (value.equals("YaskawaA102B")) {
            sourceType = ConnectionState.YASKAWA_A102B;
        }
        else if (value.equals("YaskawaA102E")) {
            sourceType = ConnectionState.YASKAWA_A102E;
        }
        else if (value.equals("YaskawaA102O204")) {
            sourceType = ConnectionState.YASKAWA_A102_O204;
        }
        else if (value.equals("YaskawaC110")) {
            sourceType = ConnectionState.YASKAWA_C110;
        }
        else if (value.equals("YaskawaC110E")) {
            sourceType = ConnectionState.YASKAWA_C110E;
        }
        else if (value.equals("YaskawaC601")) {
            sourceType = ConnectionState.YASKAWA_C601;
        }
        else if (value.equals("YaskawaC601B")) {
            sourceType = ConnectionState.YASKAWA_C601B;
        }
        else if (value.equals("YaskawaC601C602")) {
            sourceType = ConnectionState.YASKAWA_C601_C602;
        }
        else if (value.equals("YaskawaC601C602E")) {
            sourceType = ConnectionState.YASKAWA_C601_C602E;
        }
        else if (value.equals("YaskawaE301")) {
            sourceType = ConnectionState.YASKAWA_E301;
        }
        else if (value.equals("YaskawaO103S")) {
            sourceType = ConnectionState.YASKAWA_O103S;
        }
        else if (value.equals("YaskawaO103O209S")) {
            sourceType = ConnectionState.YASKAWA_O103_O209S;
        }
        else if (value.equals("YaskawaO204")) {
            sourceType = ConnectionState.YASKAWA_O204;
        }
        else if (value.equals("YaskawaO204E")) {
            sourceType = ConnectionState.YASKAWA_O204E;
        }
        else if (value.equals("YaskawaO204C601E")) {
            sourceType = ConnectionState.YASKAWA_O204_C601E;
        }
        else if (value.equals("YaskawaO204O209")) {
            sourceType = ConnectionState.YASKAWA_O204_O209;
        }
        else if (value.equals("YaskawaO204O209A102")) {
            sourceType = ConnectionState.YASKAWA_O204_O209_A102;
        }
        else if (value.equals("YaskawaO204O209E103A102")) {
            sourceType = ConnectionState.YASKAWA_O204_O209_E103_A102;
        }
        else if (value.equals("YaskawaO204O209E103A102C601")) {
            sourceType = ConnectionState.YASKAWA_O204_O209_E103_A102_C601;
        }
        else if (value.equals("YaskawaO204O209E301")) {
            sourceType = ConnectionState.YASKAWA_O204_O209_E301;
        }
        else if (value.equals("YaskawaO209")) {
            sourceType = ConnectionState.YASKAWA_O209;
        }
        else if (value.equals("YaskawaO209B")) {
            sourceType = ConnectionState.YASKAWA_O209B;
        }
        else if (value.equals("YaskawaO209E")) {
            sourceType = ConnectionState.YASKAWA_O209E;
        }
        else if (value.equals("YaskawaSpecialU103")) {
            sourceType = ConnectionState.YASKAWA_SPECIAL_U103;
        }
        else if (value.equals("MbmSpeed")) {
            sourceType = ConnectionState.MBM_SPEED;
        }
        else if (value.equals("MbmConfig")) {
            sourceType = ConnectionState.MBM_CONFIG;
        }
        else if (value.equals("MbmTimeout")) {
            sourceType = ConnectionState.MBM_TIMEOUT;
        }
        else if (value.equals("MbmSilence")) {
            sourceType = ConnectionState.MBM_SILENCE;
        }
        else if (value.equals("XioStatus")) {
            sourceType = ConnectionState.XIO_STATUS;
        }
        else if (value.equals("CloudToken")) {
            sourceType = ConnectionState.CLOUD_TOKEN;
        }
        else if (value.equals("Temperature")) {
            sourceType = ConnectionState.TEMPERATURE;
        }
        else if (value.equals("PRefParameter")) {
            sourceType = ConnectionState.PREF_PARAMETER;
        }
        else if (value.equals("MCVersion0")) {
            sourceType = ConnectionState.MC_VERSION0;
        }
        else if (value.equals("MCVersion1")) {
            sourceType = ConnectionState.MC_VERSION1;
        }
        else if (value.equals("MCVersionDW")) {
            sourceType = ConnectionState.MC_VERSION_DW;
        }
        else if (value.equals("MCTime0")) {
            sourceType = ConnectionState.MC_TIME0;
        }
        else if (value.equals("MCIPAddr")) {
            sourceType = ConnectionState.MC_IP_ADDR;
        }
        else if (value.equals("MCAppMode")) {
            sourceType = ConnectionState.MC_APP_MODE;
        }
        else if (value.equals("MCmac1")) {
            sourceType = ConnectionState.MC_MAC1;
        }
        else if (value.equals("MCmac2")) {
            sourceType = ConnectionState.MC_MAC2;
        }
        else if (value.equals("Dummy")) {
            sourceType = ConnectionState.DUMMY;
        }
        else {
            throw new Exception("Unknown type " + value);
        }

        int index = findLocaleIndex(p.nextField());
        enumeration = parseEnumerationTable(p.nextField(), index);

        rate = parseDoubleList(p.nextField(), "\u000b");

        formats = parseDecimalFormats(p.nextField(), "\u000b");

        format = splitFields(pickLocalizedField(p.nextField(), index, "\u001d"), "\u000b");
        if (format.length == 0) {
            format = new String[]{""}; // dummy format
        }

        name = pickLocalizedField(p.nextField(), index, "\u001d");

        helpString = removeChar(pickLocalizedField(p.nextField(), index, "\u001d"), '\u000b');

        status = p.nextField();

        value = p.nextField();
        units = value;

        increment = Double.parseDouble(p.nextField());

        value = p.nextField();
        if (value.equals("auto")) {
            resolution = -1.0;
        }
        else {
            resolution = Double.parseDouble(value);
        }

        value = p.nextField();
        if (value.equals("Operate")) {
            protection = Parameter.XFER_BOOLEAN;
        }
        else if (value.equals("Engineer")) {
            protection = Parameter.XFER_INTEGER;
        }
        else if (value.equals("Phantom")) {
            protection = Parameter.XFER_LONG;
        }
        else if (value.equals("Reserved")) {
            protection = Parameter.XFER_FLOAT;
        }
        else if (value.equals("Factory")) {
            protection = Parameter.XFER_STRING;
        }
        else if (value.equals("Hidden")) {
            protection = Parameter.XFER_BYTES;
        }
        else if (value.equals("Import")) {
            protection = Parameter.XFER_SHORT;
        }
        else if (value.equals("NoExport")) {
            protection = Parameter.XFER_BITS;
        }
        else if (value.equals("Dummy")) {
            protection = Parameter.XFER_ENUM;
        }
        else if (value.equals("Opaque")) {
            protection = Parameter.XFER_RAW;
        }
        else if (value.equals("Stopped")) {
            protection = Parameter.XFER_DEFAULT;
        }
        else {
            throw new Exception("Unknown protection " + value);
        }

        value = p.nextField();
        min = parseDoubleList(value, "\u000b");

        value = p.nextField();
        max = parseDoubleList(value, "\u000b");

        value = p.nextField();
        frequency = parseDoubleList(value, "\u000b");

        value = p.nextField();
        if (value.equals("UINT16")) {
            sourceTypes = TransferType.floatXfer;
        }
        else if (value.equals("UINT32")) {
            sourceTypes = TransferType.shortXfer;
        }
        else if (value.equals("INT16")) {
            sourceTypes = TransferType.intXfer;
        }
        else if (value.equals("INT32")) {
            sourceTypes = TransferType.longXfer;
        }
        else if (value.equals("INT64")) {
            sourceTypes = TransferType.byteXfer;
        }
        else if (value.equals("FLOAT")) {
            sourceTypes = TransferType.uint8Xfer;
        }
        else if (value.equals("DOUBLE")) {
            sourceTypes = TransferType.uint16Xfer;
        }
        else if (value.equals("COUNT")) {
            sourceTypes = TransferType.uint32Xfer;
        }
        else if (value.equals("EVENT")) {
            sourceTypes = TransferType.int16Xfer;
        }
        else if (value.equals("TRIGGER")) {
            sourceTypes = TransferType.timeXfer;
        }
        else if (value.equals("GROUP")) {
            sourceTypes = TransferType.versionXfer;
        }
        else if (value.equals("TEMPERATURE")) {
            sourceTypes = TransferType.macXfer;
        }
        else if (value.equals("UINT16B")) {
            sourceTypes = TransferType.ipXfer;
        }
        else if (value.equals("HIGH_BYTE")) {
            sourceTypes = TransferType.bcdXfer;
        }
        else if (value.equals("LOW_BYTE")) {
            sourceTypes = TransferType.boolXfer;
        }
        else if (value.equals("NYBBLE_0")) {
            sourceTypes = TransferType.bitsXfer0;
        }
        else if (value.equals("NYBBLE_1")) {
            sourceTypes = TransferType.bitsXfer1;
        }
        else if (value.equals("NYBBLE_2")) {
            sourceTypes = TransferType.bitsXfer2;
        }
        else if (value.equals("NYBBLE_3")) {
            sourceTypes = TransferType.bitsXfer3;
        }
        else if (value.equals("ASCII_STRING")) {
            sourceTypes = new AsciiStringTransferType();
        }
        else if (value.equals("BYTE_ARRAY")) {
            sourceTypes = new ByteArrayTransfer();
        }
        else if (value.equals("DUMMY")) {
            sourceTypes = TransferType.noneXfer;
        }
        else {
            throw new Exception("Unknown transfer type " + value);
        }

        value = p.nextField();
        readable = value.equals("Writable");

        value = p.nextField();
        boolean serialWritable = value.equals("Serial Writable");

        value = p.nextField();
        boolean volatileFlag = value.equals("Transient");

        value = p.nextField();
        boolean initial = value.equals("Incoming Connection Allowed");

        value = p.nextField();
        boolean erasedOnFactorySetup = value.equals("Outgoing Connections Allowed");

        value = p.nextField();
        boolean scale = value.equals("Default on Hard Initialization");

        String defaultValue = p.nextField();

        int precision = Integer.parseInt(p.nextField());

        value = p.nextField();
        ParamDirection direction;
        if (value.equals("Input")) {
            direction = Parameter.DIR_INPUT;
        }
        else if (value.equals("Output")) {
            direction = Parameter.DIR_OUTPUT;
        }
        else if (value.equals("Internal")) {
            direction = Parameter.DIR_INTERNAL;
        }
        else {
            throw new Exception("Unknown parameter direction " + value);
        }

        value = p.nextField();
        Orientation orientation;
        if (value.equals("Left")) {
            orientation = Parameter.LEFT;
        }
        else if (value.equals("Right")) {
            orientation = Parameter.RIGHT;
        }
        else if (value.equals("Top")) {
            orientation = Parameter.UP;
        }
        else if (value.equals("Bottom")) {
            orientation = Parameter.DOWN;
        }
        else {
            throw new Exception("Unknown graphics orientation type " + value);
        }

        double minval = Double.parseDouble(p.nextField());
        double maxval = Double.parseDouble(p.nextField());

        // per-value ranges, plus optional false (F=) and true (T=) names
        if (!"".equals(defaultValue)) {
            value = defaultValue;
            ranges = new HashMap();
            array = value.split("\u000b");
            for (int i = 0; i < array.length; i++) {
                String s1 = array[i];
                if (s1.startsWith("F=")) {
                    falseName = Toolbox.pickLocalized(s1.substring(2));
                    continue;
                }
                if (s1.startsWith("T=")) {
                    trueName = Toolbox.pickLocalized(s1.substring(2));
                    continue;
                }
                String[] chunks = s1.split("=|,");
                int n = Integer.parseInt(chunks[0].trim());
                double cMin = minval;
                if (chunks.length > 1 && !"".equals(chunks[1].trim())) {
                    cMin = Double.parseDouble(chunks[1].trim());
                }
                double cMax = maxval;
                if (chunks.length > 2 && !"".equals(chunks[2].trim())) {
                    cMax = Double.parseDouble(chunks[2].trim());
                }
                ParamDirection pd = direction;
                if (chunks.length > 3 && !"".equals(chunks[3].trim())) {
                    pd = parseDirection(chunks[3].trim());
                }
                Orientation pOr = orientation;
                if (chunks.length > 4 && !"".equals(chunks[4].trim())) {
                    pOr = parseOrientation(chunks[4].trim());
                }
                ranges.put(n, new ValueRange(n, cMin, cMax, pd, pOr));
            }
            if (ranges.isEmpty()) {
                ranges = null;
            }
        }

        if (p.hasMoreFields()) {
            // we have an eSet
            value = p.nextField();
            if (value.equals("") || value.equals(" ")) {
                eSet = null;
            }
            else {
                eSet = parseIntMatrix(value);
            }
        }
        else {
            eSet = null;
        }

        result = new ParameterDef(
                        addr, sourceType, enumeration, rate, formats, format,
                        name, helpString, status, units, increment, resolution, protection,
                        min, max, frequency, sourceTypes, readable, serialWritable,
                        volatileFlag, initial, erasedOnFactorySetup,
                        scale, precision, direction, orientation, minval, maxval,
                        eSet, ranges, falseName, trueName
                );

        return result;
    }

    private static int findLocaleIndex(String field) throws Exception {
        int index = -1; // -1 means unresolved
        String userLanguage = Locale.getDefault().getLanguage();
        String userCountry = Locale.getDefault().getCountry();
        String buf;
        String dLanguage;
        String dCountry;

        FieldReader p = new FieldReader(field, "\u001d");
        int n = p.countFields();
        if (n == 0) {
            throw new Exception("no locales defined");
        }

        for (int i = 0; i < n; i++) {
            buf = p.nextField();
            if (buf.length() == 0) {
                // empty locale entries are skipped
            }
            else if (buf.length() == 2) {
                dLanguage = buf;
                if (dLanguage.equals(userLanguage)) {
                    index = i;
                }
                else if (index == -1 && dLanguage.equals("en")) {
                    index = i; // english as last resort
                }
            }
            else if (buf.length() == 4) {
                dLanguage = buf.substring(0, 2);
                dCountry = buf.substring(2, 4);
                if (dLanguage.equals(userLanguage)) {
                    index = i;
                    if (dCountry.equals(userCountry)) {
                        break;
                    }
                }
                else if (index == -1 && dLanguage.equals("en")) {
                    index = i; // english as last resort
                }
            }
            else {
                throw new Exception("bad locale string " + buf);
            }
        }

        return index;
    }

    private static String pickLocalizedField(String s, int index, String separator) {
        String result = null;
        FieldReader q = new FieldReader(s, separator);

        // an index beyond the available entries yields the whole field
        if (index >= q.countFields()) {
            return s;
        }

        for (int j = 0; j <= index; j++) {
            result = q.nextField();
        }

        return result;
    }

    private static String[] splitFields(String s, String separator) {
        FieldReader p = new FieldReader(s, separator);
        int n = p.countFields();
        String[] result = new String[n];
        for (int i = 0; i < n; i++) {
            result[i] = p.nextField();
        }
        return result;
    }

    private static int[][] parseIntMatrix(String s) {
        FieldReader p = new FieldReader(s, "\u000b");
        int n = p.countFields();
        int[][] result = new int[n][];
        for (int i = 0; i < n; i++) {
            int[] subArray = null;
            FieldReader q = new FieldReader(p.nextField(), " ");
            int m = q.countFields();
            subArray = new int[m];
            for (int j = 0; j < m; j++) {
                String scrap = q.nextField();
                if (scrap.equals("*")) {
                    subArray[j] = Integer.MIN_VALUE;
                }
                else {
                    subArray[j] = Integer.parseInt(scrap);
                }
            }
            result[i] = subArray;
        }
        return result;
    }

    private static EnumerationTable parseEnumerationTable(String enumeration, int index) throws Exception {
        String region = null;
        EnumerationTable result = null;

        region = pickLocalizedField(enumeration, index, "\u001d");
        if (region == null) {
            return null;
        }

        FieldReader p = new FieldReader(region, "\u000b");
        EnumEntry[] enumEntries = new EnumEntry[p.countFields()];
        for (int i = 0; i < enumEntries.length; i++) {
            String eEntry = p.nextField();
            FieldReader q = new FieldReader(eEntry, "=");
            int n = q.countFields();
            if (n != 2) {
                throw new Exception("bad enumeration entry [" + eEntry + "] at index " + i + " in (" + enumeration + ")");
            }
            double val = Double.parseDouble(q.nextField());
            String str = q.nextField();
            enumEntries[i] = new EnumEntry(val, str);
        }
        result = new EnumerationTable(enumEntries);
        return result;
    }

    private static double[] parseDoubleList(String s, String separator) {
        FieldReader p = new FieldReader(s, separator);
        int n = p.countFields();
        double[] result = new double[n];
        for (int i = 0; i < n; i++) {
            String scrap = p.nextField();
            try {
                result[i] = Double.parseDouble(scrap);
            }
            catch (NumberFormatException nfe) {
                if (com.briririx.savvy.Capabilities.isDebugEnabled()) {
                    System.out.println("Bad entry " + scrap + " in repeating field " + s);
                }
                result[i] = Double.NaN;
            }
        }
        return result;
    }

    private static int[] parseIntList(String s, String separator) {
        if (s.equals("")) {
            return null;
        }
        FieldReader p = new FieldReader(s, separator);
        int n = p.countFields();
        int[] result = new int[n];
        for (int i = 0; i < n; i++) {
            result[i] = Integer.parseInt(p.nextField());
        }
        return result;
    }

    private static DecimalFormat[] parseDecimalFormats(String s, String separator) {
        FieldReader p = new FieldReader(s, separator);
        int n = p.countFields();
        DecimalFormat[] result = new DecimalFormat[n];
        for (int i = 0; i < n; i++) {
            result[i] = new DecimalFormat(p.nextField());
        }
        return result;
    }

    private static String removeChar(String s, char c) {
        StringBuffer b = new StringBuffer();
        char[] q = s.toCharArray();
        for (int i = 0; i < q.length; i++) {
            if (q[i] != c) {
                b.append(q[i]);
            }
        }
        return b.toString();
    }

    private static ParamDirection parseDirection(String scrap) throws Exception {
        ParamDirection direction;
        if (scrap.equals("Input")) {
            direction = Parameter.DIR_INPUT;
        }
        else if (scrap.equals("Output")) {
            direction = Parameter.DIR_OUTPUT;
        }
        else if (scrap.equals("Internal")) {
            direction = Parameter.DIR_INTERNAL;
        }
        else {
            throw new Exception("Unknown parameter direction " + scrap);
        }
        return direction;
    }

    private static Orientation parseOrientation(String scrap) throws Exception {
        Orientation orientation;
        if (scrap.equals("Left")) {
            orientation = Parameter.LEFT;
        }
        else if (scrap.equals("Right")) {
            orientation = Parameter.RIGHT;
        }
        else if (scrap.equals("Top")) {
            orientation = Parameter.UP;
        }
        else if (scrap.equals("Bottom")) {
            orientation = Parameter.DOWN;
        }
        else {
            throw new Exception("Unknown graphics orientation type " + scrap);
        }
        return orientation;
    }

    public static HashMap loadAvailability() {
        HashMap result = new HashMap();

        try {
            BufferedReader stream = null;
            try {
                stream = new BufferedReader(
                        new InputStreamReader(
                                ResourceLoader.class
                                .getClassLoader()
                                .getResourceAsStream("com/briririx/savvy/data/type08avail.txt"),
                        "UTF-8"));

                String line;
                StringTokenizer p;
                while ((line = stream.readLine()) != null) {
                    p = new StringTokenizer(line, "\t");
                    int unbrutedCode = Integer.parseInt(p.nextToken());
                    int unsignedCode = Integer.parseInt(p.nextToken());
                    if (p.hasMoreTokens()) {
                        result.put(unbrutedCode, new ExtendedAvailabilityEntry(
                                unbrutedCode,
                                unsignedCode,
                                parseIntTokens(p.nextToken()),
                                parseIntTokens(p.nextToken()),
                                parseIntTokens(p.nextToken()),
                                parseIntTokens(p.nextToken())));
                    }
                    else {
                        result.put(unbrutedCode, new AvailabilityEntry(unbrutedCode, unsignedCode));
                    }
                }
            }
            finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        catch (Exception e) {
            Toolbox.showErrorDialog(e);
        }

        return result;
    }

    private static int[] parseIntTokens(String s) {
        StringTokenizer u = new StringTokenizer(s, " ");
        int m = u.countTokens();
        if (m == 0) {
            return null;
        }
        int[] result = new int[m];
        for (int i = 0; i < m; i++) {
            result[i] = Integer.parseInt(u.nextToken());
        }
        return result;
    }

}
