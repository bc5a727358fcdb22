/*
 * Describes one drive family and picks the concrete class for a device. create reads the version
 * code in parameter 789 and derives the model from parameters 679 and 680. It then builds the
 * matching per-version subclass, a 6.42 or unknown fallback, or an unresolved device when 789
 * cannot be read. Static id lists decide which parameters a device polls, caches and treats as
 * connection endpoints, where 400 or 0 means unassigned. Connection items are rebuilt from current
 * values, canLink sets new values and raises updatePending through sendParameter, and beforeSave
 * clears the flag. onPollSetChanged rebuilds cycleParams from relevantIds for the round-robin in
 * getPriorityParam.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DisplayAction;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.ProgressListener;
import com.briririx.savvy.ui.SaveParametersMenuItem;
import com.briririx.savvy.ui.TestModelsMenuItem;

import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

public abstract class DevicePL extends DeviceFactoryTestable {
    /**
     * Returns the shared MODELS array itself, so any change a caller makes to it is seen by every
     * later caller.
     */
    public static Device$Model[] getModels() { return MODELS; }

    // PIN679 selects the family, PIN680 the rating
    private static Device$Model resolveModel(Device device) {
        // Both reads go through readValue as 16-bit unsigned values and are truncated to int.
        // Exceptions from them are not caught here, so create passes them on to its own caller.
        int rating = (int)device.readValue(680,TransferType.UINT16_TYPE);
        // Keeping the low four bits and setting bit 2 always gives 4-7 or 12-15; for example 0x1
        // gives 5 and 0x9 gives 13. Cases 4-7 return PL constants and 12-15 return PLX constants,
        // each picked by rating bands.
        int family = ((int)device.readValue(679,TransferType.UINT16_TYPE) & 0xf)|4;
        switch (family) {
        case 4:
            // Bands are tested in rising order and each bound is exclusive, so a rating of 186
            // skips PL_980 and lands on PL_900, while 297 or more gives PL_520.
            if (rating < 95)
                return PLD_30kA;
            else if (rating < 186)
                return PL_980;
            else if (rating < 205)
                return PL_900;
            else if (rating < 229)
                return PL_800;
            else if (rating < 258)
                return PL_700;
            else if (rating < 297)
                return PL_600;
            else
                return PL_520;
        case 5:
            // Example: a rating of 450 fails the 220, 400 and 446 tests and stops at the 502
            // bound, giving PL_360.
            if (rating < 220)
                return PLD_3kA;
            else if (rating < 400)
                return PL_440;
            else if (rating < 446)
                return PL_400;
            else if (rating < 502)
                return PL_360;
            else if (rating < 574)
                return PL_315;
            else if (rating < 624)
                return PL_275;
            else if (rating < 694)
                return PL_265;
            else if (rating < 842)
                return PL_225;
            else
                return PL_185;
        case 6:
            if (rating < 673)
                return PL_145;
            else if (rating < 857)
                return PL_115;
            else if (rating < 1132)
                return PL_85;
            else
                return PL_65;
        case 7:
            // A rating of 5000 passes 4738 and stops at the 6944 bound, giving PL_15; 12499 or
            // more gives PL_5.
            if (rating < 1823)
                return PL_50;
            else if (rating < 2398)
                return PL_40;
            else if (rating < 3349)
                return PL_30;
            else if (rating < 4738)
                return PL_20;
            else if (rating < 6944)
                return PL_15;
            else if (rating < 12499)
                return PL_10;
            else
                return PL_5;
        case 12:
            if (rating < 95)
                return PLXD_30kA;
            else if (rating < 186)
                return PLX_980;
            else if (rating < 205)
                return PLX_900;
            else if (rating < 229)
                return PLX_800;
            else if (rating < 258)
                return PLX_700;
            else if (rating < 297)
                return PLX_600;
            else
                return PLX_520;
        case 13:
            // Unlike case 5 there is no 265 band here, so every rating from 574 to 683 gives
            // PLX_275.
            if (rating < 220)
                return PLXD_3kA;
            else if (rating < 400)
                return PLX_440;
            else if (rating < 446)
                return PLX_400;
            else if (rating < 502)
                return PLX_360;
            else if (rating < 574)
                return PLX_315;
            else if (rating < 684)
                return PLX_275;
            else if (rating < 842)
                return PLX_225;
            else
                return PLX_185;
        case 14:
            if (rating < 673)
                return PLX_145;
            else if (rating < 857)
                return PLX_115;
            else if (rating < 1132)
                return PLX_85;
            else
                return PLX_65;
        case 15:
            if (rating < 1823)
                return PLX_50;
            else if (rating < 2398)
                return PLX_40;
            else if (rating < 3349)
                return PLX_30;
            else if (rating < 4738)
                return PLX_20;
            else if (rating < 6944)
                return PLX_15;
            else if (rating < 12499)
                return PLX_10;
            else
                return PLX_5;
        }
        System.out.println("Unknown PL/X model for PIN679 = 0x"+Integer.toHexString(family)+" and PIN680 = "+rating);
        return Device$Model.UNKNOWN;
    }

    /**
     * Reading this static field initializes DevicePL$V642 if it has not been initialized, which
     * loads the 6.42 table the first time. Later calls return the same shared table object.
     */
    public static ParameterTable getBaseTemplate() {
        return DevicePL$V642.FIRMWARE_TABLE_642;
    }

    /**
     * True for codes 606 to 616 and for 641 upward. For example 613 gives true, 623 gives false
     * and 642 gives true, and every 5.x code gives false.
     */
    public boolean hasHiddenTab() {
        if (version.code < 606) return false;
        if (version.code > 616 && version.code < 641)
            return false;
        return true;
    }

    @Override
    public int getLatestSoftwareCode() {
        // Matches the 642 image that openLatestSoftware streams and the string that
        // getFirmwareVersionString builds.
        return 642;
    }

    public static String getFirmwareVersionString() {
        // Inserting '.' after the first digit turns "642" into "6.42"; the insert position assumes
        // a three-digit code.
        StringBuffer b = new StringBuffer();
        b.append(642);
        b.insert(1,'.');
        return b.toString();
    }

    @Override
    public InputStream openLatestSoftware() {
        return Toolbox.dataResourceStream("firmware/642.plx-firmware");
    }

    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int code) {
        // Only bits 8-15 select the list: 0x0100 gives every phantom version, 0x1000 family A and
        // 0x2000 family B. The low byte is ignored, so 0x1005 still gives family A, and any other
        // high byte, such as 0x0300, throws.
        switch (0xff00 & code) {
        case 256:
            return PHANTOM_VERSIONS_ALL;
        case 4096:
            return PHANTOM_VERSIONS_FAMILY_A;
        case 8192:
            return PHANTOM_VERSIONS_FAMILY_B;
        default:
            throw new RuntimeException("unsupported firmware version: 0x"+Integer.toHexString(code));
        }
    }

    public static int getSoftwareVersionParameterId() {
        // The same id that create, hasSoftwareVersion, mapBase and resolveBase treat as
        // the version.
        return 789;
    }

    public static Device$SoftwareVersion getSoftwareVersionForValue(double d) {
        // The value is multiplied by 100 and truncated toward zero, so 6.42 selects VERSION_6_42
        // through its code 642. A code with no case, such as 6.20, gives DEFAULT_VERSION instead
        // of an error.
        switch ((int)(d*100.0)) {
        case 500: return VERSION_500;
        case 511: return VERSION_511;
        case 512: return VERSION_5_12;
        case 514: return VERSION_5_14;
        case 515: return VERSION_5_15;
        case 516: return VERSION_5_16;
        case 517: return VERSION_5_17;
        case 521: return VERSION_5_21;
        case 522: return VERSION_5_22;
        case 523: return VERSION_5_23;
        case 600: return VERSION_6_00;
        case 601: return VERSION_6_01;
        case 602: return VERSION_6_02;
        case 603: return VERSION_6_03;
        case 604: return VERSION_6_04;
        case 605: return VERSION_6_05;
        case 606: return VERSION_6_06;
        case 607: return VERSION_6_07;
        case 608: return VERSION_6_08;
        case 609: return VERSION_6_09;
        case 610: return VERSION_6_10;
        case 611: return VERSION_6_11;
        case 612: return VERSION_6_12;
        case 613: return VERSION_6_13;
        case 623: return VERSION_6_23;
        case 624: return VERSION_6_24;
        case 641: return VERSION_6_41;
        case 642: return VERSION_6_42;
        case 643: return VERSION_6_43;
        default: return DEFAULT_VERSION;
        }
    }

    public static DevicePL create(Device$Factory factory) {
        // hasSoftwareVersion reads 789 only to see whether the read throws, and the value is read
        // again below for the switch.
        if (hasSoftwareVersion(factory)) {
            int code = (int)factory.readValue(789,TransferType.UINT16_TYPE);
            // The model is resolved before the version switch, so it is computed even when the
            // unknown-version branch then ignores it.
            Device$Model model = resolveModel(factory);
            switch (code) {
            case 500: return new DevicePL$V500(factory.getAddress(),factory.getRevisionCode(),model);
            case 511: return new DevicePL$V511(factory.getAddress(),factory.getRevisionCode(),model);
            case 512: return new DevicePL$V512(factory.getAddress(),factory.getRevisionCode(),model);
            case 514: return new DevicePL$V514(factory.getAddress(),factory.getRevisionCode(),model);
            case 515: return new DevicePL$V515(factory.getAddress(),factory.getRevisionCode(),model);
            case 516: return new DevicePL$V516(factory.getAddress(),factory.getRevisionCode(),model);
            case 517: return new DevicePL$V517(factory.getAddress(),factory.getRevisionCode(),model);
            case 521: return new DevicePL$V521(factory.getAddress(),factory.getRevisionCode(),model);
            case 522: return new DevicePL$V522(factory.getAddress(),factory.getRevisionCode(),model);
            case 523: return new DevicePL$V523(factory.getAddress(),factory.getRevisionCode(),model);
            case 600: return new DevicePL$V600(factory.getAddress(),factory.getRevisionCode(),model);
            case 601: return new DevicePL$V601(factory.getAddress(),factory.getRevisionCode(),model);
            case 602: return new DevicePL$V602(factory.getAddress(),factory.getRevisionCode(),model);
            case 603: return new DevicePL$V603(factory.getAddress(),factory.getRevisionCode(),model);
            case 604: return new DevicePL$V604(factory.getAddress(),factory.getRevisionCode(),model);
            case 605: return new DevicePL$V605(factory.getAddress(),factory.getRevisionCode(),model);
            case 606: return new DevicePL$V606(factory.getAddress(),factory.getRevisionCode(),model);
            case 607: return new DevicePL$V607(factory.getAddress(),factory.getRevisionCode(),model);
            case 608: return new DevicePL$V608(factory.getAddress(),factory.getRevisionCode(),model);
            case 609: return new DevicePL$V609(factory.getAddress(),factory.getRevisionCode(),model);
            case 610: return new DevicePL$V610(factory.getAddress(),factory.getRevisionCode(),model);
            case 611: return new DevicePL$V611(factory.getAddress(),factory.getRevisionCode(),model);
            case 612: return new DevicePL$V612(factory.getAddress(),factory.getRevisionCode(),model);
            case 613: return new DevicePL$V613(factory.getAddress(),factory.getRevisionCode(),model);
            case 623: return new DevicePL$V623(factory.getAddress(),factory.getRevisionCode(),model);
            case 624: return new DevicePL$V624(factory.getAddress(),factory.getRevisionCode(),model);
            case 641: return new DevicePL$V641(factory.getAddress(),factory.getRevisionCode(),model);
            case 642: return new DevicePL$V642(factory.getAddress(),factory.getRevisionCode(),model);
            case 643: return new DevicePL$V643(factory.getAddress(),factory.getRevisionCode(),model);
            default:
                // An unlisted code, such as 630, is printed only under debug. The unknown-version
                // preference then chooses between an Unknown device and a 6.42 device carrying the
                // resolved model. In create, only a failed read of 789 leads to
                // DevicePL$Unresolved.
                if (Capabilities.isDebugEnabled())
                    System.out.println("PL/X unknown version "+code);
                if (Toolbox.getPreferences().isUnknownVersionShown())
                    return new DevicePL$Unknown(factory.getAddress(),factory.getRevisionCode());
                return new DevicePL$V642(factory.getAddress(),factory.getRevisionCode(),model);
            }
        }
        return new DevicePL$Unresolved(factory);
    }

    /**
     * The read counts as successful only if no Exception is thrown. The value itself is discarded,
     * and an Error is not caught.
     */
    protected static boolean hasSoftwareVersion(Device$Factory factory) {
        try {
            factory.readValue(789,TransferType.UINT16_TYPE);
            return true;
        } catch (Exception x) {
            return false;
        }
    }

    public static DevicePL createPhantom(DeviceAddress addr, Device$Model model,
                                         Device$SoftwareVersion version, int firmwareVersion) {
        // Nothing is read from a device here: model, version and firmware number all come from the
        // caller.
        return new DevicePL$Phantom(addr,model,version,firmwareVersion);
    }

    /**
     * getExtraParameterIds returns this array; 856 is also in the display order list.
     */
    private static final int[] extraParamIds = {
        856
    };

    // Display order of parameters in parameter view
    private static final int[] paramIds = {
        679,680,
        2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,
        69,70,71,72,73,74,75,76,77,78,79,
        81,82,83,84,85,86,87,88,89,90,91,92,93,94,95,96,97,
        99,100,101,102,103,104,105,106,107,108,109,110,111,112,113,114,
        201,771,775,784,791,
        801,802,803,804,805,806,807,808,809,810,811,812,813,814,815,816,817,818,819,820,
        821,822,823,824,825,826,827,828,829,830,831,832,833,834,835,836,837,838,839,840,
        841,842,843,844,845,846,847,848,849,850,
        856,857,858,859,860,861,862,863,864,865,866,867,868,869,870,871,872,873,874,875,
        876,877,878,879,880,881,882,883,884,885,886,887,888,889,890,891,892,893,894,895,
        922
    };

    /**
     * The first argument is the id that getImageIndex switches on. PLX ids run 0-12, 32-39 and
     * 48-50, so ids are not contiguous. Entries from id 32 up take a leading null and one more
     * size string.
     */
    static private final PLModel PLX_5 = new PLModel(0,"PLX 5","3","5","7.5",true,true),
        PLX_10 = new PLModel(1,"PLX 10","7.5","10","15",true,true),
        PLX_15 = new PLModel(2,"PLX 15","10","15","20",true,true),
        PLX_20 = new PLModel(3,"PLX 20","10","20","30",true,true),
        PLX_30 = new PLModel(4,"PLX 30","20","30","40",true,true),
        PLX_40 = new PLModel(5,"PLX 40","25","40","60",true,true),
        PLX_50 = new PLModel(6,"PLX 50","35","50","75",true,true),
        PLX_65 = new PLModel(7,"PLX 65","50","65","100",true,true),
        PLX_85 = new PLModel(8,"PLX 85","60","85","125",true,true),
        PLX_115 = new PLModel(9,"PLX 115","75","115","150",true,true),
        PLX_145 = new PLModel(10,"PLX 145","100","145","200",true,true),
        PLX_185 = new PLModel(11,"PLX 185","125","185","250",true,true),
        PLX_225 = new PLModel(12,"PLX 225","150","225","300",true,true),
        PLX_275 = new PLModel(32,"PLX 275",null,"275","400","600",true,true),
        PLX_315 = new PLModel(33,"PLX 315",null,"315","460","690",true,true),
        PLX_360 = new PLModel(34,"PLX 360",null,"360","520","780",true,true),
        PLX_400 = new PLModel(35,"PLX 400",null,"400","580","875",true,true),
        PLX_440 = new PLModel(36,"PLX 440",null,"440","640","970",true,true),
        PLX_520 = new PLModel(37,"PLX 520",null,"520","760","1140",true,true),
        PLX_600 = new PLModel(38,"PLX 600",null,"600","880","1320",true,true),
        PLX_700 = new PLModel(39,"PLX 700",null,"700","1020","1530",true,true),
        PLX_800 = new PLModel(48,"PLX 800",null,"800","1170","1760",true,true),
        PLX_900 = new PLModel(49,"PLX 900",null,"900","1300","1950",true,true),
        PLX_980 = new PLModel(50,"PLX 980",null,"980","1430","2145",true,true);

    /**
     * The D-series entries pass null for every size string and take one more boolean than the
     * other entries.
     */
    static private final PLModel PLXD_3kA = new PLModel(13,"PLXD 3kA",null,null,null,null,true,true,true),
        PLXD_30kA = new PLModel(14,"PLXD 30kA",null,null,null,null,true,true,true);

    static private final PLModel PL_5 = new PLModel(15,"PL 5","3","5","7.5",false,true),
        PL_10 = new PLModel(16,"PL 10","7.5","10","15",false,true),
        PL_15 = new PLModel(17,"PL 15","10","15","20",false,true),
        PL_20 = new PLModel(18,"PL 20","10","20","30",false,true),
        PL_30 = new PLModel(19,"PL 30","20","30","40",false,true),
        PL_40 = new PLModel(20,"PL 40","25","40","60",false,true),
        PL_50 = new PLModel(21,"PL 50","35","50","75",false,true),
        PL_65 = new PLModel(22,"PL 65","50","65","100",false,true),
        PL_85 = new PLModel(23,"PL 85","60","85","125",false,true),
        PL_115 = new PLModel(24,"PL 115","75","115","150",false,true),
        PL_145 = new PLModel(25,"PL 145","100","145","200",false,true),
        PL_185 = new PLModel(26,"PL 185","125","185","250",false,true),
        PL_225 = new PLModel(27,"PL 225","150","225","300",false,true),
        PL_265 = new PLModel(28,"PL 265","200","265","400",false,true),
        PL_275 = new PLModel(40,"PL 275",null,"275","400","600",false,true),
        PL_315 = new PLModel(41,"PL 315",null,"315","460","690",false,true),
        PL_360 = new PLModel(42,"PL 360",null,"360","520","780",false,true),
        PL_400 = new PLModel(43,"PL 400",null,"400","580","875",false,true),
        PL_440 = new PLModel(44,"PL 440",null,"440","640","970",false,true),
        PL_520 = new PLModel(45,"PL 520",null,"520","760","1140",false,true),
        PL_600 = new PLModel(46,"PL 600",null,"600","880","1320",false,true),
        PL_700 = new PLModel(47,"PL 700",null,"700","1020","1530",false,true),
        PL_800 = new PLModel(51,"PL 800",null,"800","1170","1760",false,true),
        PL_900 = new PLModel(52,"PL 900",null,"900","1300","1950",false,true),
        PL_980 = new PLModel(53,"PL 980",null,"980","1430","2145",false,true);

    static private final PLModel PLD_3kA = new PLModel(29,"PLD 3kA",null,null,null,null,false,true,true),
        PLD_30kA = new PLModel(30,"PLD 30kA",null,null,null,null,false,true,true);

    /**
     * Holds all 53 model constants: PLX first, then PL, then the four D-series ones. getModels and
     * the test-models menu item receive this order.
     */
    static private final PLModel[] MODELS = {
        PLX_5,PLX_10,PLX_15,PLX_20,PLX_30,PLX_40,PLX_50,PLX_65,PLX_85,PLX_115,PLX_145,PLX_185,PLX_225,PLX_275,PLX_315,PLX_360,PLX_400,PLX_440,PLX_520,PLX_600,PLX_700,PLX_800,PLX_900,PLX_980,PL_5,PL_10,PL_15,PL_20,PL_30,PL_40,PL_50,PL_65,PL_85,PL_115,PL_145,PL_185,PL_225,PL_265,PL_275,PL_315,PL_360,PL_400,PL_440,PL_520,PL_600,PL_700,PL_800,PL_900,PL_980,PLXD_3kA,PLXD_30kA,PLD_3kA,PLD_30kA
    };

    /**
     * Each version pairs its integer code with its display string. The code is what create,
     * getSoftwareVersionForValue and the version.code comparisons below use.
     */
    static final Device$SoftwareVersion VERSION_500 = new Device$SoftwareVersion(500,"5.00");
    static final Device$SoftwareVersion VERSION_511 = new Device$SoftwareVersion(511,"5.11");
    static final Device$SoftwareVersion VERSION_5_12 = new Device$SoftwareVersion(512,"5.12");
    static final Device$SoftwareVersion VERSION_5_14 = new Device$SoftwareVersion(514,"5.14");
    static final Device$SoftwareVersion VERSION_5_15 = new Device$SoftwareVersion(515,"5.15");
    static final Device$SoftwareVersion VERSION_5_16 = new Device$SoftwareVersion(516,"5.16");
    static final Device$SoftwareVersion VERSION_5_17 = new Device$SoftwareVersion(517,"5.17");
    static final Device$SoftwareVersion VERSION_5_21 = new Device$SoftwareVersion(521,"5.21");
    static final Device$SoftwareVersion VERSION_5_22 = new Device$SoftwareVersion(522,"5.22");
    static final Device$SoftwareVersion VERSION_5_23 = new Device$SoftwareVersion(523,"5.23");

    static final Device$SoftwareVersion VERSION_6_00 = new Device$SoftwareVersion(600,"6.00");
    static final Device$SoftwareVersion VERSION_6_01 = new Device$SoftwareVersion(601,"6.01");
    static final Device$SoftwareVersion VERSION_6_02 = new Device$SoftwareVersion(602,"6.02");
    static final Device$SoftwareVersion VERSION_6_03 = new Device$SoftwareVersion(603,"6.03");
    static final Device$SoftwareVersion VERSION_6_04 = new Device$SoftwareVersion(604,"6.04");
    static final Device$SoftwareVersion VERSION_6_05 = new Device$SoftwareVersion(605,"6.05");
    static final Device$SoftwareVersion VERSION_6_06 = new Device$SoftwareVersion(606,"6.06");
    static final Device$SoftwareVersion VERSION_6_07 = new Device$SoftwareVersion(607,"6.07");
    static final Device$SoftwareVersion VERSION_6_08 = new Device$SoftwareVersion(608,"6.08");
    static final Device$SoftwareVersion VERSION_6_09 = new Device$SoftwareVersion(609,"6.09");
    static final Device$SoftwareVersion VERSION_6_10 = new Device$SoftwareVersion(610,"6.10");
    static final Device$SoftwareVersion VERSION_6_11 = new Device$SoftwareVersion(611,"6.11");
    static final Device$SoftwareVersion VERSION_6_12 = new Device$SoftwareVersion(612,"6.12");
    static final Device$SoftwareVersion VERSION_6_13 = new Device$SoftwareVersion(613,"6.13");
    static final Device$SoftwareVersion VERSION_6_23 = new Device$SoftwareVersion(623,"6.23");
    static final Device$SoftwareVersion VERSION_6_24 = new Device$SoftwareVersion(624,"6.24");
    static final Device$SoftwareVersion VERSION_6_41 = new Device$SoftwareVersion(641,"6.41");
    static final Device$SoftwareVersion VERSION_6_42 = new Device$SoftwareVersion(642,"6.42");
    static final Device$SoftwareVersion VERSION_6_43 = new Device$SoftwareVersion(643,"6.43");

    /**
     * getSupportedVersions returns this array. It holds family A and family B plus 516 and 517,
     * and leaves out 5.00, 6.00-6.06, 6.23, 6.24, 6.41 and 6.43, even though create builds those
     * classes.
     */
    private static final Device$SoftwareVersion[] SUPPORTED_VERSIONS = {
        VERSION_511,VERSION_5_12,VERSION_5_14,VERSION_5_15,VERSION_5_16,VERSION_5_17,VERSION_5_21,VERSION_5_22,VERSION_5_23,VERSION_6_07,VERSION_6_08,VERSION_6_09,VERSION_6_10,VERSION_6_11,VERSION_6_12,VERSION_6_13,VERSION_6_42
    };

    /**
     * getSoftwareVersionForValue returns this for any value without its own case.
     */
    public static final Device$SoftwareVersion DEFAULT_VERSION = VERSION_6_42;


    private static final Device$SoftwareVersion[] PHANTOM_VERSIONS_FAMILY_A = {
        VERSION_511,VERSION_5_12,VERSION_5_14,VERSION_5_15,
        VERSION_5_21,VERSION_5_22,VERSION_5_23
    };

    private static final Device$SoftwareVersion[] PHANTOM_VERSIONS_FAMILY_B = {
        VERSION_6_07,VERSION_6_08,VERSION_6_09,VERSION_6_10,VERSION_6_11,VERSION_6_12,VERSION_6_13,VERSION_6_42
    };

    private static final Device$SoftwareVersion[] PHANTOM_VERSIONS_ALL;
    static {
        // This block must stay after FAMILY_A and FAMILY_B, because static initializers run in
        // textual order and reading a null array's length would fail. The result is the seven
        // family A versions followed by the eight family B ones.
        ArrayList l = new ArrayList();
        for (int i = 0; i < PHANTOM_VERSIONS_FAMILY_A.length; i++)
            l.add(PHANTOM_VERSIONS_FAMILY_A[i]);
        for (int i = 0; i < PHANTOM_VERSIONS_FAMILY_B.length; i++)
            l.add(PHANTOM_VERSIONS_FAMILY_B[i]);
        PHANTOM_VERSIONS_ALL = (Device$SoftwareVersion[])l.toArray(new Device$SoftwareVersion[l.size()]);
    }

    // Parameters polled regularly
    private static final int[] hiddenParamIds = {
        9,35,42,73,79,84,88,97,99,103,111,162,163,164,168,
        181,182,196,260,271,277,283,289,
        440,442,450,463,465,473,490,
        511,516,518,519,524,525,526,
        544,545,546,547,548,549,550,551,552,553,
        554,555,556,557,558,559,
        561,563,564,604,607,610,613,689,704,714
    };

    /**
     * The value of each of these parameters names a target parameter id. Assigned values become
     * GotoConnection items in addExtraItems and getParameterItems, and onDisconnect resets them
     * all to 400.
     */
    private static final int[] basicParamIds = {
        727,728,729,730,731,732,733,734,
        753,754,755,756,757,758,759,760,
        901,902,903,904,905,906,907,908,909,910,911,912,913,914,915,916,917,918,919,920,921,922,923,924,925,926,
        969,970,971,972,973,974,975,976,
        996,997,998,999,1000,1001,1002,1003,
        1004,1005,1006,1007,1008,1009,1010,1011,1012,1013
    };

    /**
     * Same role as basicParamIds, but the values are reported as GetFromConnection items and
     * searched by getRelatedItems.
     */
    private static final int[] extendedParamIds = {
        726,735,736,788,
        927,928,929,930,931,932,933,934,935,936,
        977,978,979,980,981,982,983,984,
        985,986,987,988,989,990,991,992,
        993,994,995
    };

    /**
     * GOTO-style ids that the item methods and onDisconnect include only on serial addresses;
     * engineerIdSet also contains them.
     */
    private static final int[] engineerParamIds = {
        776,777,778,779,780,781,782,783,
        792,793,794,795,796,797,798,799
    };

    /**
     * GETFROM-style partners of engineerParamIds, which the item and disconnect code also uses
     * only on serial addresses.
     */
    private static final int[] engineerExtraParamIds = {
        737,738,739,740,741,742,743,744,
        745,746,747,748,749,750,751,752
    };

    // Selector pairs as {input, output}
    private static final int[][] pairedParamIds = {
        {953,937},{954,938},{955,939},{956,940},{957,941},{958,942},
        {959,943},{960,944},{961,945},{962,946},{963,947},{964,948},
        {965,949},{966,950},{967,951},{968,952}
    };

    // Fixed parameter pairs reported as connections
    private static final int[][] linkedParamIds = {
        {1024,1025},
        {1026,1027},{1028,1029},{1028,1043},{1030,1031},
        {1032,1033},{1032,1034},{1032,1041},{1035,1046},
        {1036,1047},{1053,1037},{1044,1038},{1052,1039},
        {1055,1040},{1058,1042},{1045,1059},{1060,1048},
        {1062,1049},{1054,1061},{1057,1056}
    };

    /**
     * Holds the basic and extended ids and both sides of every paired entry, boxed as Integer; the
     * capacity is only their total count. The set is static, so every device with an unencrypted
     * address holds this same object as relevantIds.
     */
    private static HashSet basicIdSet =
        new HashSet(basicParamIds.length+extendedParamIds.length+2*pairedParamIds.length);
    static {
        for (int i = 0; i < basicParamIds.length; i++)
            basicIdSet.add(basicParamIds[i]);
        for (int i = 0; i < extendedParamIds.length; i++)
            basicIdSet.add(extendedParamIds[i]);
        for (int i = 0; i < pairedParamIds.length; i++) {
            basicIdSet.add(pairedParamIds[i][0]);
            basicIdSet.add(pairedParamIds[i][1]);
        }
    }

    /**
     * Must be declared after basicIdSet, whose contents its static block copies before adding both
     * engineer lists. Every device with an encrypted address holds this same set as relevantIds.
     */
    private static HashSet engineerIdSet =
        new HashSet(basicParamIds.length+engineerParamIds.length+
                    extendedParamIds.length+engineerExtraParamIds.length+
                    2*pairedParamIds.length);
    static {
        engineerIdSet.addAll(basicIdSet);
        for (int i = 0; i < engineerParamIds.length; i++)
            engineerIdSet.add(engineerParamIds[i]);
        for (int i = 0; i < engineerExtraParamIds.length; i++)
            engineerIdSet.add(engineerExtraParamIds[i]);
    }

    /**
     * getDocumentUrls resolves these in this order into the matching slots of diagramUrls.
     */
    private static final String[] diagramFiles = {
        "type03/block-getfrom.dvg",
        "type03/block-goto.dvg",
        "type03/block-op-mon.dvg",
        "type03/jumpers.dvg",
        "type03/staging-posts.dvg"
    };

    /**
     * Filled on first use and then shared by every instance; an entry whose URL failed to resolve
     * stays null.
     */
    private static URL[] diagramUrls = null;

    /**
     * The per-version classes pass this to loadParameterFileSorted. DevicePL is initialized before
     * any subclass, so the field is set when their static blocks run.
     */
    static final Comparator PARAM_COMPARATOR = Parameter.COMPARATOR;

    /**
     * Indexed by getImageIndex, which returns 0-4, so this array, iconFiles and
     * PHANTOM_GRAPHIC_PATHS each need five entries in the same size order.
     */
    private static final String[] sizeImageFiles = {
        "type03/PLX-Size1-savvy-normal.jpg",
        "type03/PLX-Size2-savvy-normal.jpg",
        "type03/PLX-Size3-savvy-normal.jpg",
        "type03/PLX-Size4-savvy-normal.jpg",
        "type03/PLX-Size5-savvy-normal.jpg"
    };

    private static final String[] iconFiles = {
        "type03/PLX-Size1-savvy-icon.gif",
        "type03/PLX-Size2-savvy-icon.gif",
        "type03/PLX-Size3-savvy-icon.gif",
        "type03/PLX-Size4-savvy-icon.gif",
        "type03/PLX-Size5-savvy-icon.gif",
    };

    static final String[] PHANTOM_GRAPHIC_PATHS = {
        "type03/PLX-Size1-savvy-phantom.jpg",
        "type03/PLX-Size2-savvy-phantom.jpg",
        "type03/PLX-Size3-savvy-phantom.jpg",
        "type03/PLX-Size4-savvy-phantom.jpg",
        "type03/PLX-Size5-savvy-phantom.jpg"
    };

    /**
     * Maps a model id to one of five size groups. A null model and any unlisted id give 0, for
     * example the PLX ids 0-6, the PL ids 15-21 and the D-series ids 13, 14, 29 and 30. PLX_85
     * with id 8 gives 1, and PL_400 with id 43 gives 3.
     */
    protected int getImageIndex() {
        if (model == null) return 0;
        switch (model.getId()) {
        case 0:
        default:
            return 0;
        case 7:
        case 8:
        case 9:
        case 10:
        case 22:
        case 23:
        case 24:
        case 25:
            return 1;
        case 11:
        case 12:
        case 26:
        case 27:
        case 28:
            return 2;
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
            return 3;
        case 37:
        case 38:
        case 39:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
            return 4;
        }
    }


    /**
     * hasHiddenTab, getTemplateList through getSoftwareVersion, and supportsMarshaledPoll all
     * branch on its code.
     */
    protected Device$SoftwareVersion version;
    /**
     * Rebuilt by onPollSetChanged and walked round-robin by getPriorityParam; it is null until the
     * first rebuild.
     */
    private Parameter[] cycleParams;
    /**
     * Starts at -1 so that the first increment in getPriorityParam selects index 0.
     */
    private int cycleIndex = -1;

    protected Device$Model model;

    /**
     * Per-instance image caches that resetGraphics clears when a phantom changes model;
     * unknownGraphic is not among the fields cleared there.
     */
    protected Shape2 graphic = null;
    protected Shape2 phantomGraphic = null;
    protected Shape2 unknownGraphic = null;
    protected Icon icon = null;

    /**
     * Points at the shared basicIdSet or engineerIdSet, never a copy. It decides which parameters
     * enter the poll cycle, get their raw value cached in writeRaw and receive events in
     * setParamDefault.
     */
    private HashSet relevantIds;
    /**
     * Raised by sendParameter and cleared by beforeSave; hasPendingChanges reports it together
     * with the base class state.
     */
    private boolean updatePending = false;

    DevicePL(DeviceAddress addr, Device$Model model,Device$SoftwareVersion version) {
        super(addr,DeviceType.DRIVE_PL);
        // Encrypted addresses get the larger engineer set and all others get the basic set.
        relevantIds = addr.isEncrypted()?engineerIdSet:basicIdSet;
        this.model = model;
        this.version = version;
    }

    protected DevicePL(DeviceAddress addr, DeviceType type) {
        // Leaves model and version null; getImageIndex handles a null model.
        super(addr,type);
        relevantIds = addr.isEncrypted()?engineerIdSet:basicIdSet;
    }

    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return version;
    }

    @Override
    public Device$SoftwareVersion[] getSupportedVersions() {
        return SUPPORTED_VERSIONS;
    }

    // The software version parameter maps to 0
    @Override
    protected int resolveBase(int i, int j, int paramId) {
        if (paramId == 789)
            return 0;
        return paramId;
    }

    @Override
    public Device$Model getModel() {
        return model;
    }

    @Override
    public void setModel(Device$Model m, ProgressListener l) {
        // A phantom only changes its local model, applies that model's defaults and clears its
        // image caches. Any other device goes through the base class.
        if (isPhantom()) {
            this.model = m;
            applyModelDefaults(m.getCapabilities(),l);
            resetGraphics();
        }
        else
            super.setModel(m,l);
    }

    /**
     * Clearing the caches makes the next getDefaultBadge or getExecuteIcon call reload the image
     * for the new size index. Event 39 is fired after the clearing, so listeners that query again
     * see the new images.
     */
    private void resetGraphics() {
        graphic = null;
        phantomGraphic = null;
        icon = null;
        fireEvent(new DeviceEvent(this,39));
    }

    @Override
    public String getModelDescription() {
        return Toolbox.getString("PL_MODEL_NOTES");
    }

    @Override
    public String getQuickStartPath() {
        return "type03/qs/pl_qs01_warning.dvg";
    }

    @Override
    public int getFamilyCode() {
        // Both the family code and the revision are fixed at 0x20 for every model and version.
        return 0x20;
    }

    @Override
    public int getRevision() {
        return 0x20;
    }

    @Override
    public double getDefaultScale() {
        return 5;
    }

    @Override
    public int[] getExtraParameterIds() {
        return extraParamIds;
    }

    @Override
    public int[] getDefaultIds() {
        return paramIds;
    }

    @Override
    public String getCommandName() {
        // Admins and engineers get the engineer diagram, and operators and everyone else get the
        // view diagram, so the last two branches return the same path.
        if (Capabilities.isAdmin())
            return "type03/engineer.dvg";
        if (Capabilities.isEngineerOrAbove())
            return "type03/engineer.dvg";
        if (Capabilities.isOperatorOrAbove())
            return "type03/view.dvg";
        return "type03/view.dvg";
    }

    @Override
    public URL[] getDocumentUrls() {
        // The first call builds the cache. A failed resolution is logged and leaves that slot
        // null, and the remaining files are still resolved.
        if (diagramUrls == null) {
            diagramUrls = new URL[diagramFiles.length];
            for (int i = 0; i < diagramUrls.length; i++) {
                try {
                    diagramUrls[i] = Toolbox.graphicsUrl(diagramFiles[i]);
                } catch (Exception x) { Toolbox.logException(x); } }
        }
        return diagramUrls;
    }



    private static final ScriptSource[] MENU_TEMPLATES_V5 = {
        new ScriptSource("|en|PLX Menu List",
                             "com/briririx/savvy/templates/plxMenuListV5.txt")
    };

    private static final ScriptSource[] MENU_TEMPLATES_V6 = {
        new ScriptSource("|en|PLX Menu List",
                             "com/briririx/savvy/templates/plxMenuListV6.txt")
    };

    @Override
    public List getTemplateList() {
        // Appends to the list returned by the base class, so that list must accept additions.
        // Codes below 600, such as 523, get the V5 menu list, and codes from 600 up get the V6
        // list.
        List l = super.getTemplateList();
        ScriptSource[] a;
        if (getSoftwareVersion().code < 600)
            a = MENU_TEMPLATES_V5;
        else
            a = MENU_TEMPLATES_V6;
        for (int i = 0; i < a.length; i++)
            l.add(a[i]);
        return l;
    }



    @Override
    protected Shape2 getDefaultBadge() {
        // A failed load returns the base badge without caching it, so the next call tries the
        // image again. The phantom, unknown and unresolved subclasses cache their fallback
        // instead.
        if (graphic == null)
            try {
                graphic = new GraphicImage(0.0,0.0,1.0,
                                           Toolbox.getImage(sizeImageFiles[getImageIndex()]));
            }
            catch (Exception x) {
                return super.getDefaultBadge();
            }
        return graphic;
    }

    @Override
    public Icon getExecuteIcon() {
        // Cached per instance for the current size index; resetGraphics clears it.
        if (icon == null)
            icon = Toolbox.getIcon(iconFiles[getImageIndex()]);
        return icon;
    }


    @Override
    public DisplayAction[] getActions() {
        return SfdEditor.allFilters;
    }

    private boolean isNewFirmware() {
        // Serial addresses always count as old firmware. Otherwise the bound firmware's major
        // version must reach 8458, and missing firmware counts as old. The result decides
        // isExpandable and which default-graphics file getTemplateUrl returns.
        if (isSerialAddress()) return false;
        Firmware f = getFirmware2();
        if (f != null && f.getMajorVersion() >= 8458)
            return true;
        else
            return false;
    }

    @Override
    public boolean isExpandable() {
        return isNewFirmware();
    }

    @Override
    public boolean isRemovable() {
        return hasUserData();
    }

    @Override
    public URL getTemplateUrl() throws MalformedURLException,URISyntaxException {
        return Toolbox.graphicsUrl(isNewFirmware()?
                           "type03/default-graphics.dw-system":
                           "type03/default-graphics-legacy.dw-system");
    }

    @Override
    public void sendParameter(int paramId) {
        // Nothing is sent here and paramId is ignored. The first call raises updatePending and
        // fires event 17, and later calls stay silent until beforeSave clears the flag.
        if (!updatePending) {
            updatePending = true;
            fireEvent(new DeviceEvent(this,17));
        }
    }

    @Override
    public boolean isParameterVisible(Parameter p) {
        // On non-serial addresses every parameter is visible; on serial ones only parameters with
        // a non-empty name are.
        return !isSerialAddress() ||
            !p.info.name.equals("");
    }

    @Override
    protected int mapBase(HashMap h) {
        // The key 789 is boxed as an Integer, so the map must use Integer keys. The stored string
        // is scaled as in getSoftwareVersionForValue, so "6.42" gives 642; with no entry the
        // result is -1.
        int c = -1;
        String v = (String)h.get(789);
        if (v != null)
            c = (int)(Double.parseDouble(v)*100);
        return c;
    }

    @Override
    public boolean hasPendingChanges() {
        return updatePending || super.hasPendingChanges();
    }

    @Override
    public boolean isSaveable() { return true; }

    @Override
    public void beforeSave() throws InterruptedException {
        // Writes 1 to parameter 775 before clearing the flag. If that write throws, updatePending
        // stays set and no event fires.
        writeValue(775,TransferType.UINT16_TYPE,1.0);
        if (updatePending) {
            updatePending = false;
            fireEvent(new DeviceEvent(this,17));
        }
    }

    @Override
    protected void addExtraMenuItems(JPopupMenu m, MouseEvent e) {
        // The save item needs operator rights and a non-phantom device, and receives !isLocked()
        // as its flag. The model test item appears only when debugging is enabled.
        if (Capabilities.isOperatorOrAbove() && !isPhantom()) {
            m.add(new SaveParametersMenuItem(this,!isLocked()));
            m.addSeparator();
        }
        if (Capabilities.isDebugEnabled()) {
            m.add(new TestModelsMenuItem(this,getModels()));
            m.addSeparator();
        }
    }

    @Override
    public String describeDeviceError(int errcode) {
        // Codes 1-9 have device-specific strings and 249-251 shared ones. Any other code, such as
        // 10, gives the ERRCODE_UNKNOWN text with the number appended.
        switch(errcode) {
        case 1:
            return Toolbox.getString("TYPE03_ERRCODE_1");
        case 2:
            return Toolbox.getString("TYPE03_ERRCODE_2");
        case 3:
            return Toolbox.getString("TYPE03_ERRCODE_3");
        case 4:
            return Toolbox.getString("TYPE03_ERRCODE_4");
        case 5:
            return Toolbox.getString("TYPE03_ERRCODE_5");
        case 6:
            return Toolbox.getString("TYPE03_ERRCODE_6");
        case 7:
            return Toolbox.getString("TYPE03_ERRCODE_7");
        case 8:
            return Toolbox.getString("TYPE03_ERRCODE_8");
        case 9:
            return Toolbox.getString("TYPE03_ERRCODE_9");
        case 249:
            return Toolbox.getString("DEV_ERRCODE_F9");
        case 250:
            return Toolbox.getString("DEV_ERRCODE_FA");
        case 251:
            return Toolbox.getString("DEV_ERRCODE_FB");
        default:
            return Toolbox.getString("ERRCODE_UNKNOWN")+errcode;
        }
    }

    @Override
    protected void onPollSetChanged() throws InterruptedException {
        // Ids and parameters follow the HashSet's iteration order, not the order of the id lists,
        // and an id the table lacks leaves a null slot. cycleIndex is not reset, so
        // getPriorityParam resumes where it was and wraps to 0 if that is now past the end.
        int[] a = new int[relevantIds.size()];
        cycleParams = new Parameter[a.length];
        int i = 0;
        for (Iterator j = relevantIds.iterator(); j.hasNext(); ) {
            a[i] = ((Integer)j.next()).intValue();
            cycleParams[i] = getParameter(a[i]);
            i++;
        }
        refreshParams(a);
    }

    @Override
    protected int[] getPollIds() {
        return hiddenParamIds;
    }

    @Override
    protected boolean hasPriorityPoll() {
        return true;
    }

    @Override
    protected Parameter getPriorityParam() {
        // Returns null until onPollSetChanged has run. With three parameters, successive calls
        // return indices 0, 1 and 2, then 0 again.
        if (cycleParams == null) return null;
        if (++cycleIndex >= cycleParams.length)
            cycleIndex = 0;
        return cycleParams[cycleIndex];
    }

    @Override
    public boolean supportsMarshaledPoll() {
        // No 5.x code uses marshaled polling; 6.00 and later codes do.
        return version.code >= 600;
    }

    @Override
    public void onPrepareSave() {
        // Saving is refused while running or in configuration, and each check reads a parameter
        // from the device. Running is checked first, so its message wins when both hold. The
        // exception is rethrown unchecked through sneakyThrow.
        try {
            if (isRunning())
                throw new Exception
                    (Toolbox.getString("MSG_UNABLE_DUE_TO_DEV_STATE_RUN"));
            if (isInConfig())
                throw new Exception
                    (Toolbox.getString("MSG_UNABLE_DUE_TO_DEV_STATE_CONFIG"));
        }
        catch (Throwable x) { throw sneakyThrow(x); }
    }

    /**
     * Each check reads a live value, and only exactly 1.0 counts.
     */
    private boolean isRunning() { return readValue(167,TransferType.UINT16_TYPE)==1.0; }
    private boolean isInConfig() { return readValue(722,TransferType.UINT16_TYPE)==1.0; }

    @Override
    public boolean supportsDataViews() {
        return true;
    }

    @Override
    public String getDataViewPath() {
        return "com/briririx/savvy/data/type03fb.txt";
    }

    private boolean isRelevantParam(int paramAddr) {
        return relevantIds.contains(paramAddr);
    }

    // A value of 400 or 0 means "not assigned".
    private static boolean isAssigned(int i) {
        return i != 400 && i != 0;
    }

    /**
     * Truncates first, so 400.7 counts as unassigned like 400, and 0.5 like 0.
     */
    private boolean isAssignedDouble(double d) {
        return isAssigned((int)d);
    }

    /**
     * Searches the inputs and looks up the partner on the input's own device, not on this one.
     * Returns null when the id is not an input in pairedParamIds or the partner is missing.
     */
    private Parameter findPairedOutput(Parameter input) {
        Parameter output = null;
        for (int i = 0; i < pairedParamIds.length; i++)
            if (input.id == pairedParamIds[i][0]) {
                output = input.device.getParameter(pairedParamIds[i][1]);
                break; }
        return output; }

    /**
     * Same lookup in reverse: matches on the output side and returns the input from the output's
     * own device, or null.
     */
    private Parameter findPairedInput(Parameter output) {
        Parameter input = null;
        for (int i = 0; i < pairedParamIds.length; i++)
            if (output.id == pairedParamIds[i][1]) {
                input = output.device.getParameter(pairedParamIds[i][0]);
                break; }
        return input; }

    @Override
    protected void setParamDefault(Parameter p, byte[] raw) {
        // A parameter outside relevantIds gets no events at all.
        if (!isRelevantParam(p.id)) return;
        p.fireEvent(new DeviceEvent(this,21));
        // Notify the parameters referred to by the new and the previous value.
        int tmp = (int)(raw==null?400.0:p.info.range.decodeValue(raw));
        // getValue supplies the previous value. A null raw value above counts as 400, so no new
        // target is notified.
        int mtmp = (int)p.getValue();
        Parameter C = getParameter(tmp);
        if (isAssigned(tmp) && C != null)
            C.fireEvent(new DeviceEvent(this,21));
        // A missing previous target is only logged. The null check comes before isAssigned, so the
        // log line appears even when that value is 400 or 0.
        Parameter D = getParameter(mtmp);
        if (D == null)
            Toolbox.logFine("DevicePL.updateParameter() could not find parameter id = "+mtmp+" referred to by "+p);
        else if (isAssigned(mtmp))
            D.fireEvent(new DeviceEvent(this,21));
        // Event 3 goes out twice: once to the listeners and once as a posted device event.
        fireEvent(new DeviceEvent(this,3));
        Connection.fireEvent(new DeviceEvent(this,3));
    }

    @Override
    public void writeRaw(int paramId, TransferType tt, byte[] buf) throws InterruptedException {
        // The local copy changes only after the device write returns, and only for relevant ids,
        // so a failed write leaves the cached value as it was.
        super.writeRaw(paramId,tt,buf);
        if (isRelevantParam(paramId))
            getParameter(paramId).setRawValue(buf);
    }

    public static boolean isLinkCompatible(Parameter a, Parameter b) {
        // The GOTO rule on a takes precedence: when a is GOTO, b is not checked for GET_FROM. Any
        // pair that matches neither rule is compatible.
        boolean ok = true;
        // GOTO and GETFROM links stay on the same device
        if (a.info.kind == ParamType.GOTO)
            ok = a.device == b.device && !b.isResolved();
        else if (b.info.kind == ParamType.GET_FROM)
            ok = a.device == b.device && !a.isResolved();
        return ok;
    }

    private ConnectionPair buildPairEntry(int i) {
        // Returns null when either side is missing from this device's table, and callers then skip
        // that pair.
        Parameter a = getParameter(linkedParamIds[i][0]);
        Parameter b = getParameter(linkedParamIds[i][1]);
        ConnectionPair cp;
        if (a == null || b == null)
            cp = null;
        else
            cp = new ConnectionPair(a,b);
        return cp;
    }

    @Override
    public void addExtraItems(List l) {
        // GOTO and GETFROM items appear only for assigned values, while a jumper item needs just
        // one assigned side and may receive a null partner. Linked pairs are listed whenever both
        // parameters exist, whatever their values.
        for (int i = 0; i < basicParamIds.length; i++) {
            Parameter p = getParameter(basicParamIds[i]);
            if (p != null && isAssignedDouble(p.getDoubleValue(false)))
                l.add(new GotoConnection(p)); }
        for (int i = 0; i < extendedParamIds.length; i++) {
            Parameter p = getParameter(extendedParamIds[i]);
            if (p != null && isAssignedDouble(p.getDoubleValue(false)))
                l.add(new GetFromConnection(p)); }
        for (int i = 0; i < pairedParamIds.length; i++) {
            Parameter p1 = getParameter(pairedParamIds[i][0]);
            Parameter p2 = getParameter(pairedParamIds[i][1]);
            if ((p1 != null && isAssignedDouble(p1.getDoubleValue(false))) ||
                (p2 != null && isAssignedDouble(p2.getDoubleValue(false))))
                l.add(new ConnectorJumperCommand(p1,p2)); }
        for (int i = 0; i < linkedParamIds.length; i++) {
            ConnectionPair cp = buildPairEntry(i);
            if (cp != null) l.add(cp); }
        // Engineer lists are reported only for serial addresses, regardless of which set
        // relevantIds holds.
        if (isSerialAddress()) {
            for (int i = 0; i < engineerParamIds.length; i++) {
                Parameter p = getParameter(engineerParamIds[i]);
                if (p != null && isAssignedDouble(p.getDoubleValue(false)))
                    l.add(new GotoConnection(p)); }
            for (int i = 0; i < engineerExtraParamIds.length; i++) {
                Parameter p = getParameter(engineerExtraParamIds[i]);
                if (p != null && isAssignedDouble(p.getDoubleValue(false)))
                    l.add(new GetFromConnection(p)); } }
    }

    @Override
    public List getParameterItems(int paramId) {
        // Collects the items whose value points at paramId. For example, if 727 holds 850, then
        // getParameterItems(850) adds a GotoConnection for 727.
        List l = super.getParameterItems(paramId);
        Parameter a = getParameter(paramId);
        if (a == null) return l;
        // A GETFROM parameter reports only its own assignment.
        if (a.info.kind == ParamType.GET_FROM) {
            if (isAssignedDouble(a.getDoubleValue(false)))
                l.add(new GetFromConnection(a)); }
        else {
            for (int i = 0; i < basicParamIds.length; i++) {
                Parameter C = getParameter(basicParamIds[i]);
                if (C == null) continue;
                int value = (int)C.getDoubleValue(false);
                if (a.id == value)
                    l.add(new GotoConnection(C));
            }
            if (isSerialAddress()) {
                for (int i = 0; i < engineerParamIds.length; i++) {
                    Parameter C = getParameter(engineerParamIds[i]);
                    if (C == null) continue;
                    int value = (int)C.getDoubleValue(false);
                    if (a.id == value)
                        l.add(new GotoConnection(C));
                }
            }
            // Only the output side of each pair is matched against paramId, and its input is found
            // again through findPairedInput.
            for (int i = 0; i < pairedParamIds.length; i++) {
                Parameter C = getParameter(pairedParamIds[i][1]);
                if (C == null) continue;
                int value = (int)C.getDoubleValue(false);
                if (a.id == value)
                    l.add(new ConnectorJumperCommand(findPairedInput(C),C));
            }
            // Linked pairs match on id rather than value, here with paramId as the second member.
            for (int i = 0; i < linkedParamIds.length; i++)
                if (paramId == linkedParamIds[i][1]) {
                    ConnectionPair cp = buildPairEntry(i);
                    if (cp != null) l.add(cp); }
        }
        return l;
    }

    @Override
    public List getRelatedItems(int paramId) {
        // Mirrors getParameterItems from the other side. A GOTO parameter reports only its own
        // assignment. Otherwise, extended and serial engineer-extra values equal to paramId,
        // paired inputs holding paramId, and linked pairs starting at paramId are collected.
        List l = super.getRelatedItems(paramId);
        Parameter a = getParameter(paramId);
        if (a == null) return l;
        if (a.info.kind == ParamType.GOTO) {
            if (isAssignedDouble(a.getDoubleValue(false)))
                l.add(new GotoConnection(a)); }
        else {
            for (int i = 0; i < extendedParamIds.length; i++) {
                Parameter C = getParameter(extendedParamIds[i]);
                if (C == null) continue;
                int value = (int)C.getDoubleValue(false);
                if (a.id == value)
                    l.add(new GetFromConnection(C));
            }
            if (isSerialAddress()) {
                for (int i = 0; i < engineerExtraParamIds.length; i++) {
                    Parameter C = getParameter(engineerExtraParamIds[i]);
                    if (C == null) continue;
                    int value = (int)C.getDoubleValue(false);
                    if (a.id == value)
                        l.add(new GetFromConnection(C));
                }
            }
            for (int i = 0; i < pairedParamIds.length; i++) {
                Parameter C = getParameter(pairedParamIds[i][0]);
                if (C == null) continue;
                int value = (int)C.getDoubleValue(false);
                if (a.id == value)
                    l.add(new ConnectorJumperCommand(C,findPairedOutput(C)));
            }
            // 1028 begins two linked pairs and 1032 three, so either id yields several
            // ConnectionPair items.
            for (int i = 0; i < linkedParamIds.length; i++)
                if (paramId == linkedParamIds[i][0]) {
                    ConnectionPair cp = buildPairEntry(i);
                    if (cp != null) l.add(cp); }
        }
        return l;
    }

    /**
     * Three cases: a GOTO source takes b's id, a GETFROM target takes a's id, and any other pair
     * claims the first free selector pair. Returns false only when no pair is free; rule
     * violations throw unchecked through sneakyThrow.
     */
    @Override
    protected boolean canLink(Parameter a, Parameter b) {
        try {
            if (a.info.kind == ParamType.GOTO) {
                if (b.info.kind == ParamType.GET_FROM)
                    throw new Exception(Toolbox.getString("ERR_CONN_SRC_GOTO_DST_GETFROM"));
                if (!b.info.mayConnectInput)
                    throw new Exception(Toolbox.getString("ERR_DST_P_NOT_CONN"));
                // Only a value of exactly 400 counts as free here, so 0, which isAssigned treats
                // as unassigned, is rejected as connected.
                if (a.getValue() != 400)
                    throw new Exception(Toolbox.getString("ERR_GOTO_CONNECTED"));
                // No device write happens in this method: the value is set locally, and
                // sendParameter only raises updatePending.
                a.setValue((double)b.id);
                sendParameter(a.id); }
            else if (b.info.kind == ParamType.GET_FROM) {
                if (!a.info.mayConnectOutput)
                    throw new Exception(Toolbox.getString("ERR_SRC_P_NOT_CONN"));
                if (b.getValue() != 400)
                    throw new Exception(Toolbox.getString("ERR_GETFROM_CONNECTED"));
                b.setValue((double)a.id);
                sendParameter(b.id); }
            else {
                if (!a.info.mayConnectOutput)
                    throw new Exception(Toolbox.getString("ERR_SRC_P_NOT_CONN"));
                if (!b.info.mayConnectInput)
                    throw new Exception(Toolbox.getString("ERR_DST_P_NOT_CONN"));
                // find an unused source/sink parameter pair and connect them
                boolean done = false;
                for (int i = 0; i < pairedParamIds.length; i++) {
                    Parameter C = a.device.getParameter(pairedParamIds[i][0]);
                    Parameter D = a.device.getParameter(pairedParamIds[i][1]);
                    // A pair is free only when both sides hold exactly 400, and the first free
                    // pair in table order is used. If {953,937} is taken, {954,938} comes next.
                    if (C != null && D != null && C.getValue()==400&&D.getValue()==400) {
                        C.setValue((double)a.id);
                        sendParameter(C.id);
                        D.setValue((double)b.id);
                        sendParameter(D.id);
                        done = true;
                        break; } }
                // When no pair is free, nothing has been changed, and false is returned instead of
                // an exception.
                if (!done)
                    return false; }
        } catch (Throwable x) { throw sneakyThrow(x); }
        return true;
    }

    @Override
    public void onDisconnect() {
        // disconnect all connectible parameters
        for (int i = 0; i < basicParamIds.length; i++) {
            // Each write has its own try, so a failing id is logged and the rest are still
            // cleared. Writes go straight to the device through writeValue, not through setValue
            // and sendParameter.
            try {
                if (getParameter(basicParamIds[i]) != null)
                    writeValue(basicParamIds[i],TransferType.UINT16_TYPE,400.0); }
            catch (Exception x) { Toolbox.logException(x); } }
        for (int i = 0; i < extendedParamIds.length; i++) {
            try {
                if (getParameter(extendedParamIds[i]) != null)
                    writeValue(extendedParamIds[i],TransferType.UINT16_TYPE,400.0); }
            catch (Exception x) { Toolbox.logException(x); } }
        if (isSerialAddress()) {
            for (int i = 0; i < engineerParamIds.length; i++) {
                try {
                    if (getParameter(engineerParamIds[i]) != null)
                        writeValue(engineerParamIds[i],TransferType.UINT16_TYPE,400.0); }
                catch (Exception x) { Toolbox.logException(x); } }
            for (int i = 0; i < engineerExtraParamIds.length; i++) {
                try {
                    if (getParameter(engineerExtraParamIds[i]) != null)
                        writeValue(engineerExtraParamIds[i],TransferType.UINT16_TYPE,400.0); }
                catch (Exception x) { Toolbox.logException(x); } } }

        for (int i = 0; i < pairedParamIds.length; i++) {
            // Both sides of a pair share one try, so if the input write fails, the output of the
            // same pair is skipped.
            try {
                if (getParameter(pairedParamIds[i][0]) != null)
                    writeValue(pairedParamIds[i][0],TransferType.UINT16_TYPE,400.0);
                if (getParameter(pairedParamIds[i][1]) != null)
                    writeValue(pairedParamIds[i][1],TransferType.UINT16_TYPE,400.0); }
            catch (Exception x) { Toolbox.logException(x); } }
    }

    @Override
    public boolean isTestable() { return false; }


    @Override
    public boolean canCalibrate() { return hasRemoteAccess(); }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(x).
        throw (T) thrown;
    }
}
