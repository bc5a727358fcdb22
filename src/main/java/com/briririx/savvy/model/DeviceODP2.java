/*
 * Models one drive family. Static factories read a probed drive to pick a per-version subclass, or
 * an unknown or unresolved variant, and match its model id against a fixed catalogue of models.
 * Each instance keeps its model and software version. The catalogue's frame size drives the badge,
 * the icon and the enclosure menu through a table laid out as frame size by enclosure. After
 * resetDevice the instance listens to control-mode parameter 401, whose value decides which
 * parameters isValidParameter hides, while writes are checked only by the base rules.
 * Commissioning writes a fixed table of parameter values through writeSetupParameters.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.AbstractCheckMenuItem;
import com.briririx.savvy.ui.DeviceItemMenuItem;
import com.briririx.savvy.ui.ProgressListener;
import com.briririx.savvy.ui.WindowManager;

import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

/**
 * Device class for ODP2 drives.
 */
abstract public class DeviceODP2 extends DeviceFactoryTestable implements Listener {

    /**
     * An empty, non-null poll list returned by getPollIds; the unresolved subclass overrides that
     * method to return null instead.
     */
    static private final int[] emptyIds = {};

    /**
     * Returned by getExtraParameterIds; it holds fallback parameter 109, control-mode parameter
     * 401 (watched after resetDevice) and 605.
     */
    static private final int[] fixedParamIds = {109, 401, 605};

    /**
     * Returned by getDefaultIds; 109 comes first and the other ids follow in ascending order.
     */
    static private final int[] paramIds = { 109, 101, 102, 105, 107, 108, 110, 111, 209, 210, 224, 301, 302, 303, 401, 403, 404,
            405, 407, 408, 409, 410, 411, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 615,
            616, 617, 618, 619, 620, 621, 622, 623, 624, 625, 626, 627, 628, 629, 630, 701, 702, 703, 704, 705, 706,
            707, 708, 709, 710, 711, 712, 713, 714, 715, 716, 717
    };

    // known models: index, part number and the model id read from the drive
    static private final ODP2Model[] models = {
            new ODP2Model(0,"P2-22075-1KF42", 8768), new ODP2Model(1,"P2-22010-1HF42", 8784), new ODP2Model(2,"P2-22150-1KF42", 8769),
            new ODP2Model(3,"P2-22020-1HF42", 8785), new ODP2Model(4,"P2-22220-1KF42", 8770), new ODP2Model(5,"P2-22030-1HF42", 8786),
            new ODP2Model(6,"P2-22075-3KF42", 8704), new ODP2Model(7,"P2-22010-3HF42", 8720), new ODP2Model(8,"P2-22150-3KF42", 8705),
            new ODP2Model(9,"P2-22020-3HF42", 8721), new ODP2Model(10,"P2-22220-3KF42", 8706), new ODP2Model(11,"P2-22030-3HF42", 8722),
            new ODP2Model(12,"P2-32040-3KF42", 12801), new ODP2Model(13,"P2-32050-3HF42", 12817), new ODP2Model(14,"P2-24075-3KF42", 9219),
            new ODP2Model(15,"P2-24010-3HF42", 9235), new ODP2Model(16,"P2-24150-3KF42", 9220), new ODP2Model(17,"P2-24020-3HF42", 9236),
            new ODP2Model(18,"P2-24220-3KF42", 9221), new ODP2Model(19,"P2-24030-3HF42", 9237), new ODP2Model(20,"P2-24400-3KF42", 9222),
            new ODP2Model(21,"P2-24050-3HF42", 9238), new ODP2Model(22,"P2-34055-3KF42", 13315), new ODP2Model(23,"P2-34075-3HF42", 13331),
            new ODP2Model(24,"P2-34075-3KF42", 13316), new ODP2Model(25,"P2-34100-3HF42", 13332), new ODP2Model(26,"P2-34110-3KF42", 13317),
            new ODP2Model(27,"P2-34150-3HF42", 13333),

            new ODP2Model(28,"P2-42055-3KF4N", 16902), new ODP2Model(29,"P2-42075-3HF4N", 16918), new ODP2Model(30,"P2-42075-3KF4N", 16896),
            new ODP2Model(31,"P2-42100-3HF4N", 16912), new ODP2Model(32,"P2-42110-3KF4N", 16897), new ODP2Model(33,"P2-42150-3HF4N", 16913),

            new ODP2Model(34,"P2-52150-3KF4N", 20992), new ODP2Model(35,"P2-52020-3HF4N", 21008), new ODP2Model(36,"P2-52185-3KF4N", 20993),
            new ODP2Model(37,"P2-52025-3HF4N", 21009),

            new ODP2Model(38,"P2-62022-3KF4N", 25088), new ODP2Model(39,"P2-62030-3HF4N", 25104), new ODP2Model(40,"P2-62030-3KF4N", 25089),
            new ODP2Model(41,"P2-62040-3HF4N", 25105), new ODP2Model(42,"P2-62037-3KF4N", 25090), new ODP2Model(43,"P2-62050-3HF4N", 25106),
            new ODP2Model(44,"P2-62045-3KF4N", 25091), new ODP2Model(45,"P2-62060-3HF4N", 25107),

            new ODP2Model(46,"P2-72055-3KF4N", 29184), new ODP2Model(47,"P2-72075-3HF4N", 29200), new ODP2Model(48,"P2-72075-3KF4N", 29185),
            new ODP2Model(49,"P2-72100-3HF4N", 29201),

            new ODP2Model(50,"P2-32055-3KF42", 12802), new ODP2Model(51,"P2-32075-3HF42", 12818),

            new ODP2Model(52,"P2-44110-3KF4N", 17413), new ODP2Model(53,"P2-44150-3HF4N", 17429), new ODP2Model(54,"P2-44150-3KF4N", 17410),
            new ODP2Model(55,"P2-44200-3HF4N", 17426), new ODP2Model(56,"P2-44185-3KF4N", 17411), new ODP2Model(57,"P2-44250-3HF4N", 17427),
            new ODP2Model(58,"P2-44220-3KF4N", 17412), new ODP2Model(59,"P2-44300-3HF4N", 17428),

            new ODP2Model(60,"P2-54300-3KF4N", 21507), new ODP2Model(61,"P2-54040-3HF4N", 21523), new ODP2Model(62,"P2-54370-3KF4N", 21508),
            new ODP2Model(63,"P2-54050-3HF4N", 21524),

            new ODP2Model(64,"P2-64045-3KF4N", 25604), new ODP2Model(65,"P2-64060-3HF4N", 25620), new ODP2Model(66,"P2-64055-3KF4N", 25605),
            new ODP2Model(67,"P2-64075-3HF4N", 25621), new ODP2Model(68,"P2-64075-3KF4N", 25606), new ODP2Model(69,"P2-64120-3HF4N", 25622),
            new ODP2Model(70,"P2-64090-3KF4N", 25607), new ODP2Model(71,"P2-64150-3HF4N", 25623),

            new ODP2Model(72,"P2-74110-3KF4N", 29699), new ODP2Model(73,"P2-74175-3HF4N", 29715), new ODP2Model(74,"P2-74132-3KF4N", 29700),
            new ODP2Model(75,"P2-74200-3HF4N", 29716), new ODP2Model(76,"P2-74160-3KF4N", 29701), new ODP2Model(77,"P2-74250-3HF4N", 29717),

            new ODP2Model(78,"P2-26075-3K042", 9735), new ODP2Model(79,"P2-26010-3H042", 9751), new ODP2Model(80,"P2-26150-3K042", 9736),
            new ODP2Model(81,"P2-26020-3H042", 9752), new ODP2Model(82,"P2-26220-3K042", 9737), new ODP2Model(83,"P2-26030-3H042", 9753),
            new ODP2Model(84,"P2-26400-3K042", 9738), new ODP2Model(85,"P2-26050-3H042", 9754), new ODP2Model(86,"P2-26550-3K042", 9739),
            new ODP2Model(87,"P2-26075-3H042", 9755), new ODP2Model(88,"P2-36075-3K042", 13830), new ODP2Model(89,"P2-36100-3H042", 13846),
            new ODP2Model(90,"P2-36110-3K042", 13831), new ODP2Model(91,"P2-36150-3H042", 13847), new ODP2Model(92,"P2-36150-3K042", 13832),
            new ODP2Model(93,"P2-36200-3H042", 13848),

            new ODP2Model(94,"P2-46150-3K04N", 17927), new ODP2Model(95,"P2-46200-3H04N", 17943), new ODP2Model(96,"P2-46185-3K04N", 17928),
            new ODP2Model(97,"P2-46250-3H04N", 17944), new ODP2Model(98,"P2-46220-3K04N", 17929), new ODP2Model(99,"P2-46300-3H04N", 17945),
            new ODP2Model(100,"P2-46300-3K04N", 17930), new ODP2Model(101,"P2-46400-3H04N", 17946),

            new ODP2Model(102,"P2-56370-3K04N", 22022), new ODP2Model(103,"P2-56050-3H04N", 22038), new ODP2Model(104,"P2-56450-3K04N", 22023),
            new ODP2Model(105,"P2-56060-3H04N", 22039), new ODP2Model(106,"P2-56550-3K04N", 22024), new ODP2Model(107,"P2-56075-3H04N", 22040),

            new ODP2Model(108,"P2-66055-3K04N", 26121), new ODP2Model(109,"P2-66075-3H04N", 26137), new ODP2Model(110,"P2-66075-3K04N", 26122),
            new ODP2Model(111,"P2-66100-3H04N", 26138), new ODP2Model(112,"P2-66090-3K04N", 26123), new ODP2Model(113,"P2-66125-3H04N", 26139),
            new ODP2Model(114,"P2-66110-3K04N", 26124), new ODP2Model(115,"P2-66150-3H04N", 26140),

            new ODP2Model(116,"P2-75132-3KF4N", 29958), new ODP2Model(117,"P2-75175-3HF4N", 29974), new ODP2Model(118,"P2-75150-3KF4N", 29959),
            new ODP2Model(119,"P2-75200-3HF4N", 29975), new ODP2Model(120,"P2-75185-3KF4N", 29960), new ODP2Model(121,"P2-75250-3HF4N", 29976),
            new ODP2Model(122,"P2-75200-3KF4N", 29961), new ODP2Model(123,"P2-75270-3HF4N", 29977),

            new ODP2Model(124,"P2-84200-3KF42", 33792), new ODP2Model(125,"P2-84350-3HF42", 33808), new ODP2Model(126,"P2-84250-3KF42", 33793),
            new ODP2Model(127,"P2-84400-3HF42", 33809),

            new ODP2Model(128,"P2-42075-3KF42", 16896), new ODP2Model(129,"P2-42100-3HF42", 16912), new ODP2Model(130,"P2-42110-3KF42", 16897),
            new ODP2Model(131,"P2-42150-3HF42", 16913), new ODP2Model(132,"P2-52150-3KF42", 20992), new ODP2Model(133,"P2-52020-3HF42", 21008),
            new ODP2Model(134,"P2-52185-3KF42", 20993), new ODP2Model(135,"P2-52025-3HF42", 21009), new ODP2Model(136,"P2-62022-3KF42", 25088),
            new ODP2Model(137,"P2-62030-3HF42", 25104), new ODP2Model(138,"P2-62030-3KF42", 25089), new ODP2Model(139,"P2-62040-3HF42", 25105),
            new ODP2Model(140,"P2-62037-3KF42", 25090), new ODP2Model(141,"P2-62050-3HF42", 25106), new ODP2Model(142,"P2-62045-3KF42", 25091),
            new ODP2Model(143,"P2-62060-3HF42", 25107),

            new ODP2Model(144,"P2-44150-3KF42", 17410), new ODP2Model(145,"P2-44200-3HF42", 17426), new ODP2Model(146,"P2-44185-3KF42", 17411),
            new ODP2Model(147,"P2-44250-3HF42", 17427), new ODP2Model(148,"P2-44220-3KF42", 17412), new ODP2Model(149,"P2-44300-3HF42", 17428),

            new ODP2Model(150,"P2-54300-3KF42", 21507), new ODP2Model(151,"P2-54040-3HF42", 21523), new ODP2Model(152,"P2-54370-3KF42", 21508),
            new ODP2Model(153,"P2-54050-3HF42", 21524),

            new ODP2Model(154,"P2-64045-3KF42", 25604), new ODP2Model(155,"P2-64060-3HF42", 25620), new ODP2Model(156,"P2-64055-3KF42", 25605),
            new ODP2Model(157,"P2-64075-3HF42", 25621), new ODP2Model(158,"P2-64075-3KF42", 25606), new ODP2Model(159,"P2-64120-3HF42", 25622),
            new ODP2Model(160,"P2-64090-3KF42", 25607), new ODP2Model(161,"P2-64150-3HF42", 25623),

            new ODP2Model(162,"P2-64110-3KF42", 25608), new ODP2Model(163,"P2-64175-3HF42", 25624)

    };

    /**
     * Holds even-indexed catalogue entries grouped in rows. Position k lines up with oddModels,
     * which holds the next odd entry at the same place: for example, position 8 holds models[50]
     * here and models[51] there. Both arrays have null at the same positions, so anyone walking
     * them meets null entries between the groups.
     */
    static private final ODP2Model evenModels[] = {
            models[0], models[2], models[4], null,
            models[6], models[8], models[10], models[12],
            models[50], models[128], models[130], models[132], models[134], models[136], models[138], models[140], models[142],
            null, models[28], models[30], models[32], models[34], models[36], models[38], models[40], models[42],
            models[44], models[46], models[48],
            null, models[14], models[16], models[18], models[20], models[22], models[24], models[26], models[144],
            models[146], models[148], models[150], models[152], models[154], models[156], models[158],
            models[160], models[162], models[124], models[126], null, models[52], models[54], models[56],
            models[58], models[60], models[62], models[64], models[66], models[68], models[70], models[72], models[74], models[76],
            null, models[116], models[118], models[120], models[122], null,
            models[78], models[80], models[82], models[84], models[86], models[88], models[90], models[92], null,
            models[94], models[96], models[98], models[100], models[102], models[104], models[106], models[108], models[110], models[112], models[114]
    };

    /**
     * Returned by getUsModels: the odd-indexed partner of each evenModels entry, so position 0
     * holds models[1] where evenModels holds models[0].
     */
    static private final ODP2Model oddModels[] = {
            models[1], models[3], models[5], null,
            models[7], models[9], models[11], models[13],
            models[51], models[129], models[131], models[133], models[135], models[137], models[139], models[141], models[143],
            null, models[29], models[31], models[33], models[35], models[37], models[39], models[41], models[43],
            models[45], models[47], models[49],
            null, models[15], models[17], models[19], models[21], models[23], models[25], models[27], models[145],
            models[147], models[149], models[151], models[153], models[155], models[157], models[159],
            models[161], models[163], models[125], models[127], null, models[53], models[55], models[57],
            models[59], models[61], models[63], models[65], models[67], models[69], models[71], models[73], models[75], models[77],
            null, models[117], models[119], models[121], models[123], null,

            models[79], models[81], models[83], models[85], models[87], models[89], models[91], models[93], null,
            models[95], models[97], models[99], models[101], models[103], models[105], models[107], models[109], models[111], models[113], models[115]
    };

    /**
     * Both getters return the shared static array itself, not a copy, so a caller that writes into
     * it changes it for every later caller.
     */
    static public ODP2Model[] getUsModels() {
        return oddModels;
    }

    static public ODP2Model[] getInternationalModels() {
        return evenModels;
    }

    /**
     * The drive counts as resolvable only if parameter 109 reads as UINT16 without throwing; any
     * exception gives false, and create then builds an unresolved device.
     */
    static private boolean isResolvable(Device$Factory factory) {
        try {
            factory.readValue(109,TransferType.UINT16_TYPE);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    static public Device$Model resolveModel(Device dev) {
        // Parameter 0x60 must read 0x1000 for the model lookup to run; any other value ends in a
        // thrown Exception that carries the value in hex.
        int drive_type = (int)dev.readValue(0x60,TransferType.UINT16_TYPE);
        if (drive_type == 0x1000) {
            int model_id = (int) dev.readValue(91,TransferType.UINT16_TYPE);
            // A linear search that returns the first catalogue entry with a matching id. Ids
            // repeat: 16896 sits at index 30 and again at 128, so it always resolves to
            // models[30].
            for (int i=0;i<models.length;i++) {
                if (models[i].modelId == model_id) {
                    return models[i];
                }
            }
            // An unmatched id is logged in hex, so 4660 prints as 0x1234, and the drive gets the
            // UNKNOWN model instead of failing.
            Toolbox.log((Object) ("Unable to find ODP2 model for: id = 0x" + Integer.toHexString(model_id)));
            return Device$Model.UNKNOWN;
        } else {
            // thrown as a checked exception without declaring it
            throw DeviceODP2.<RuntimeException>rethrowUnchecked(
                    new Exception("Drive is not an ODP2 3GV, Drive Type is 0x" + Integer.toHexString(drive_type)));
        }
    }

    /**
     * Reading this static field makes DeviceODP2$V251 initialize and load its table on the first
     * call, if it has not done so already.
     */
    static public ParameterTable getFallbackParameterTable() {
        return DeviceODP2$V251.parameterTable11;
    }

    /**
     * Returns PHANTOM_VERSIONS for any family code passed.
     */
    static public Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int family_code) {
        return PHANTOM_VERSIONS;
    }

    /**
     * Parameter 94 is the one that create reads as a UINT16 code and that mapBase reads from a
     * header.
     */
    static public int getSoftwareVersionParameterId() {
        return 94;
    }

    /**
     * Converts a version number into a code by scaling by 100 and rounding, so 2.51 is expected
     * to give 251. Any code without a case falls back to LATEST_VERSION and never to an unknown
     * version.
     */
    static public Device$SoftwareVersion getSoftwareVersionForValue(double val) {
        // Rounding keeps floating-point error from lowering the code; 2.51 may come out as
        // 250.99 and still become 251.
        switch((int)Math.round(val*100)) {
            case 100:
                return VERSION_1_00;
            case 110:
                return VERSION_1_10;
            case 120:
                return VERSION_1_20;
            case 130:
                return VERSION_1_30;
            case 200:
                return VERSION_2_00;
            case 230:
                return VERSION_2_30;
            case 240:
                return VERSION_2_40;
            case 245:
                return VERSION_2_45;
            case 250:
                return VERSION_2_50;
            case 251:
                return VERSION_2_51;
            // For example, 2.6 scales to 260, which has no case, so it maps to version 2.51; 0
            // does the same.
            default:
                return LATEST_VERSION;
        }
    }

    static public DeviceODP2 create(Device$Factory factory) {
        if (isResolvable(factory)) {
            // Parameter 94, read as UINT16, picks the class: 245 builds DeviceODP2$V245, and 251
            // builds DeviceODP2$V251.
            int template_code = (int)factory.readValue(94,TransferType.UINT16_TYPE);
            switch(template_code) {
                case 100:
                    // Each versioned branch calls resolveModel, so a drive type other than 0x1000
                    // throws out of create instead of producing a device.
                    return new DeviceODP2$V100(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                case 110:
                    return new DeviceODP2$V110(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                case 120:
                    return new DeviceODP2$V120(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                case 130:
                    return new DeviceODP2$V130(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                case 200:
                    return new DeviceODP2$V200(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                case 230:
                    return new DeviceODP2$V230(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                case 240:
                    return new DeviceODP2$V240(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                case 245:
                    return new DeviceODP2$V245(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                case 250:
                    return new DeviceODP2$V250(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                case 251:
                    return new DeviceODP2$V251(factory.getAddress(), factory.getRevisionCode(), resolveModel(factory));
                default:
                    // The unmatched code is printed only when debugging is enabled.
                    if (Capabilities.isDebugEnabled()) System.out.println("P2 unknown version " + template_code);
                    // This branch skips resolveModel, so neither the drive-type check nor the
                    // model lookup runs, and the device gets the UNKNOWN model and the fallback
                    // table.
                    return new DeviceODP2$Unknown(factory.getAddress(), factory.getRevisionCode());
            }
        } else {
            return new DeviceODP2$Unresolved(factory);
        }
    }

    static public DeviceODP2 createPhantom(DeviceAddress address, Device$Model a_model, Device$SoftwareVersion a_version, int firmwareVersion) {
        // Builds a phantom at the given address with the caller's model and version; nothing is
        // read from a drive.
        return new DeviceODP2$Phantom(address,a_model,a_version,firmwareVersion);
    }

    /**
     * Each version's code is its number times 100, matching the values that create and
     * getSoftwareVersionForValue switch on and that mapBase returns.
     */
    static final Device$SoftwareVersion VERSION_1_00 = new Device$SoftwareVersion(100,"1.00");
    static final Device$SoftwareVersion VERSION_1_10 = new Device$SoftwareVersion(110,"1.10");
    static final Device$SoftwareVersion VERSION_1_20 = new Device$SoftwareVersion(120,"1.20");
    static final Device$SoftwareVersion VERSION_1_30 = new Device$SoftwareVersion(130,"1.30");
    static final Device$SoftwareVersion VERSION_2_00 = new Device$SoftwareVersion(200,"2.00");
    static final Device$SoftwareVersion VERSION_2_30 = new Device$SoftwareVersion(230,"2.30");
    static final Device$SoftwareVersion VERSION_2_40 = new Device$SoftwareVersion(240,"2.40");
    static final Device$SoftwareVersion VERSION_2_45 = new Device$SoftwareVersion(245,"2.45");
    static final Device$SoftwareVersion VERSION_2_50 = new Device$SoftwareVersion(250,"2.50");
    static final Device$SoftwareVersion VERSION_2_51 = new Device$SoftwareVersion(251,"2.51");

    /**
     * Ordered from oldest to newest; LATEST_VERSION takes the last entry, so a newer version has
     * to be appended at the end.
     */
    static public final Device$SoftwareVersion ALL_VERSIONS[] = {
            VERSION_1_00, VERSION_1_10, VERSION_1_20, VERSION_1_30,
            VERSION_2_00, VERSION_2_30, VERSION_2_40, VERSION_2_45, VERSION_2_50, VERSION_2_51
    };

    static public final Device$SoftwareVersion LATEST_VERSION = ALL_VERSIONS[ALL_VERSIONS.length-1];

    /**
     * Holds the same ten versions as ALL_VERSIONS in a separate array, and
     * getSoftwareVersionsForPhantoms returns this one.
     */
    static public final Device$SoftwareVersion PHANTOM_VERSIONS[] = {
            VERSION_1_00, VERSION_1_10, VERSION_1_20, VERSION_1_30,
            VERSION_2_00, VERSION_2_30, VERSION_2_40, VERSION_2_45, VERSION_2_50, VERSION_2_51
    };

    /**
     * The sort order for every table the subclasses load; their static initializers read it, and
     * they run only after this class has initialized.
     */
    static final Comparator paramComparator = Parameter.COMPARATOR;

    /**
     * Only setModel's phantom branch replaces it after construction; getFrameSize matches it
     * against the catalogue by id.
     */
    private Device$Model model;
    private Device$SoftwareVersion softwareVersion;

    /**
     * The position in this array is the enclosure index used by getImageIndex, buildSubMenu and
     * onSelected, so the order must stay the same.
     */
    static final private String ipRatings[] = {
            "IP20","IP55 / NEMA 12","IP66 / NEMA 4X"
    };

    // one row per frame size, one column per entry of ipRatings
    static final private String imagePaths[] = {
            null, null, null,
            "type0C/IP20/2.jpg", null, "type0C/IP66/2.jpg",
            "type0C/IP20/3.jpg", null, "type0C/IP66/3.jpg",
            "type0C/IP20/4.jpg", "type0C/IP55/4.jpg", "type0C/IP66/4.jpg",
            "type0C/IP20/5.jpg", "type0C/IP55/5.jpg", null,
            "type0C/IP20/6.jpg", "type0C/IP55/6.jpg", null,
            "type0C/IP55/7.jpg", null, null,
            "type0C/IP20/8.jpg", "type0C/IP55/8.jpg",null,
    };

    /**
     * Uses the same frame-by-enclosure layout as imagePaths, where row r is frame size r+1, so
     * frame 4 with IP55 is index 10. getExecuteIcon indexes it through getImageIndex, which checks
     * only imagePaths for null, so the null cells of the two arrays have to match.
     */
    static final private String iconPaths[] = {
            null, null, null,
            "type0C/IP20/2.gif", null, "type0C/IP66/2.gif",
            "type0C/IP20/3.gif", null, "type0C/IP66/3.gif",
            "type0C/IP20/4.gif", "type0C/IP55/4.gif", "type0C/IP66/4.gif",
            "type0C/IP20/5.gif", "type0C/IP55/5.gif", null,
            "type0C/IP20/6.gif", "type0C/IP55/6.gif", null,
            "type0C/IP55/7.gif", null, null,
            "type0C/IP20/8.gif", "type0C/IP55/8.gif", null };

    /**
     * Follows the imagePaths layout exactly, because DeviceODP2$Phantom indexes it with
     * getImageIndex.
     */
    static final String phantomImagePaths[] = {
            null, null, null,
            "type0C/IP20/2p.jpg", null, "type0C/IP66/2p.jpg",
            "type0C/IP20/3p.jpg", null, "type0C/IP66/3p.jpg",
            "type0C/IP20/4p.jpg", "type0C/IP55/4p.jpg", "type0C/IP66/4p.jpg",
            "type0C/IP20/5p.jpg", "type0C/IP55/5p.jpg", null,
            "type0C/IP20/6p.jpg", "type0C/IP55/6p.jpg", null,
            "type0C/IP55/7p.jpg", null, null,
            "type0C/IP20/8p.jpg", "type0C/IP55/8p.jpg",null,
    };

    // parameter id and value pairs applied by writeSetupParameters()
    static final private int[][] defaultParamValues = {
            {112, 6}, {113, 0}, {236, 1}, {406, 3}, {507, 0}, {610, 0}, {626, 1000}, {627, 0},
            {901, 0}, {902, 0}, {903, 0}, {904, 0}, {905, 0}, {906, 0}, {907, 0}, {908, 17}, {909, 0}, {910, 6},
            {911, 6}, {912, 6}, {913, 6}, {914, 6}, {915, 6}, {916, 6}, {917, 6}, {918, 0}, {919, 0}, {920, 0},
            {921, 0}, {922, 0}, {923, 0}, {924, 0}, {925, 0}, {926, 0}, {927, 0}, {928, 0}, {929, 0}, {930, 0},
            {931, 0}, {932, 0}, {933, 2}, {934, 2}, {935, 1}, {936, 1}, {937, 0}, {938, 0}, {939, 0}, {940, 0},
            {941, 0}, {4125, 10000}
    };

    // parameters hidden in each control mode
    static private final int mode0Ids[] = {
            106, 111, 410, 411
    };

    /**
     * Control mode 1 hides the same four ids as mode 0.
     */
    static private final int mode1Ids[] = {
            106, 111, 410, 411
    };

    /**
     * Control mode 2 hides these eight ids; 609 is hidden, for example, while 106 stays visible.
     */
    static private final int mode2Ids[] = {
            403, 404, 406, 408, 409, 609, 709, 713
    };

    /**
     * Modes 3 to 6 hide nothing, because contains2 returns false at once on an empty array.
     */
    static private final int mode3Ids[] = {
    };

    static private final int mode4Ids[] = {
    };

    static private final int mode5Ids[] = {
    };

    static private final int mode6Ids[] = {
    };

    /**
     * resetDevice sets this to parameter 401 and reconnect clears it; while it is null,
     * isValidParameter skips the control-mode filter.
     */
    private Parameter controlModeParam = null;

    /**
     * Drive ratings per frame size.
     */
    public static final DriveRating[][] driveRatings = {
            {},

            {},

            {
                    new DriveRating(0x0, FrameSize.SZ_2, PowerRatingPair.KW_0_75_HP_1, Voltage.V230),
                    new DriveRating(0x1, FrameSize.SZ_2, PowerRatingPair.KW_1_5_HP_2, Voltage.V230),
                    new DriveRating(0x2, FrameSize.SZ_2, PowerRatingPair.KW_2_2_HP_3, Voltage.V230),
                    new DriveRating(0x3, FrameSize.SZ_2, PowerRatingPair.KW_0_75_HP_1, Voltage.V400),
                    new DriveRating(0x4, FrameSize.SZ_2, PowerRatingPair.KW_1_5_HP_2, Voltage.V400),
                    new DriveRating(0x5, FrameSize.SZ_2, PowerRatingPair.KW_2_2_HP_3, Voltage.V400),
                    new DriveRating(0x6, FrameSize.SZ_2, PowerRatingPair.KW_4_HP_5, Voltage.V400),
                    new DriveRating(0x7, FrameSize.SZ_2, PowerRatingPair.KW_0_75_HP_1, Voltage.V600),
                    new DriveRating(0x8, FrameSize.SZ_2, PowerRatingPair.KW_1_5_HP_2, Voltage.V600),
                    new DriveRating(0x9, FrameSize.SZ_2, PowerRatingPair.KW_2_2_HP_3, Voltage.V600),
                    new DriveRating(0xa, FrameSize.SZ_2, PowerRatingPair.KW_4_HP_5, Voltage.V600),
                    new DriveRating(0xb, FrameSize.SZ_2, PowerRatingPair.KW_5_5_HP_7_5, Voltage.V600),
                    new DriveRating(0xc, FrameSize.SZ_2, PowerRatingPair.KW_3_HP_4, Voltage.V230),
                    new DriveRating(0xd, FrameSize.SZ_2, PowerRatingPair.KW_4_HP_5, Voltage.V230),
                    new DriveRating(0xe, FrameSize.SZ_2, PowerRatingPair.KW_5_5_HP_7_5, Voltage.V400),
                    new DriveRating(0xf, FrameSize.SZ_2, PowerRatingPair.KW_7_5_HP_10, Voltage.V400)
            },

            {
                    new DriveRating(0x0, FrameSize.SZ_3, PowerRatingPair.KW_3_HP_4, Voltage.V230),
                    new DriveRating(0x1, FrameSize.SZ_3, PowerRatingPair.KW_4_HP_5, Voltage.V230),
                    new DriveRating(0x2, FrameSize.SZ_3, PowerRatingPair.KW_5_5_HP_7_5, Voltage.V230),
                    new DriveRating(0x3, FrameSize.SZ_3, PowerRatingPair.KW_5_5_HP_7_5, Voltage.V400),
                    new DriveRating(0x4, FrameSize.SZ_3, PowerRatingPair.KW_7_5_HP_10, Voltage.V400),
                    new DriveRating(0x5, FrameSize.SZ_3, PowerRatingPair.KW_11_HP_15, Voltage.V400),
                    new DriveRating(0x6, FrameSize.SZ_3, PowerRatingPair.KW_7_5_HP_10, Voltage.V600),
                    new DriveRating(0x7, FrameSize.SZ_3, PowerRatingPair.KW_11_HP_15, Voltage.V600),
                    new DriveRating(0x8, FrameSize.SZ_3, PowerRatingPair.KW_15_HP_20, Voltage.V600),
                    new DriveRating(0x9, FrameSize.SZ_3, PowerRatingPair.KW_7_5_HP_10, Voltage.V230),
                    new DriveRating(0xa, FrameSize.SZ_3, PowerRatingPair.KW_15_HP_20, Voltage.V400)
            },

            {
                    new DriveRating(0x0, FrameSize.SZ_4, PowerRatingPair.KW_7_5_HP_10, Voltage.V230),
                    new DriveRating(0x1, FrameSize.SZ_4, PowerRatingPair.KW_11_HP_15, Voltage.V230),
                    new DriveRating(0x2, FrameSize.SZ_4, PowerRatingPair.KW_15_HP_20, Voltage.V400),
                    new DriveRating(0x3, FrameSize.SZ_4, PowerRatingPair.KW_18_5_HP_25, Voltage.V400),
                    new DriveRating(0x4, FrameSize.SZ_4, PowerRatingPair.KW_22_HP_30, Voltage.V400),
                    new DriveRating(0x5, FrameSize.SZ_4, PowerRatingPair.KW_11_HP_15, Voltage.V400),
                    new DriveRating(0x6, FrameSize.SZ_4, PowerRatingPair.KW_5_5_HP_7_5, Voltage.V230),
                    new DriveRating(0x7, FrameSize.SZ_4, PowerRatingPair.KW_15_HP_20, Voltage.V600),
                    new DriveRating(0x8, FrameSize.SZ_4, PowerRatingPair.KW_18_5_HP_25, Voltage.V600),
                    new DriveRating(0x9, FrameSize.SZ_4, PowerRatingPair.KW_22_HP_30, Voltage.V600),
                    new DriveRating(0xa, FrameSize.SZ_4, PowerRatingPair.KW_30_HP_40, Voltage.V600),
                    new DriveRating(0xb, FrameSize.SZ_4, PowerRatingPair.KW_15_HP_20, Voltage.V230),
                    new DriveRating(0xc, FrameSize.SZ_4, PowerRatingPair.KW_30_HP_40, Voltage.V400)
            },

            {
                    new DriveRating(0x0, FrameSize.SZ_5, PowerRatingPair.KW_15_HP_20, Voltage.V230),
                    new DriveRating(0x1, FrameSize.SZ_5, PowerRatingPair.KW_18_5_HP_25, Voltage.V230),
                    new DriveRating(0x2, FrameSize.SZ_5, PowerRatingPair.KW_22_HP_30, Voltage.V230),
                    new DriveRating(0x3, FrameSize.SZ_5, PowerRatingPair.KW_30_HP_40, Voltage.V400),
                    new DriveRating(0x4, FrameSize.SZ_5, PowerRatingPair.KW_37_HP_50, Voltage.V400),
                    new DriveRating(0x5, FrameSize.SZ_5, PowerRatingPair.KW_45_HP_60, Voltage.V400),
                    new DriveRating(0x6, FrameSize.SZ_5, PowerRatingPair.KW_37_HP_50, Voltage.V600),
                    new DriveRating(0x7, FrameSize.SZ_5, PowerRatingPair.KW_45_HP_60, Voltage.V600),
                    new DriveRating(0x8, FrameSize.SZ_5, PowerRatingPair.KW_55_HP_75, Voltage.V600),
            },

            {
                    new DriveRating(0x00, FrameSize.SZ_6, PowerRatingPair.KW_22_HP_30, Voltage.V230),
                    new DriveRating(0x01, FrameSize.SZ_6, PowerRatingPair.KW_30_HP_40, Voltage.V230),
                    new DriveRating(0x02, FrameSize.SZ_6, PowerRatingPair.KW_37_HP_50, Voltage.V230),
                    new DriveRating(0x03, FrameSize.SZ_6, PowerRatingPair.KW_45_HP_60, Voltage.V230),
                    new DriveRating(0x04, FrameSize.SZ_6, PowerRatingPair.KW_45_HP_60, Voltage.V400),
                    new DriveRating(0x05, FrameSize.SZ_6, PowerRatingPair.KW_55_HP_75, Voltage.V400),
                    new DriveRating(0x06, FrameSize.SZ_6, PowerRatingPair.KW_75_HP_120, Voltage.V400),
                    new DriveRating(0x07, FrameSize.SZ_6, PowerRatingPair.KW_90_HP_150, Voltage.V400),
                    new DriveRating(0x08, FrameSize.SZ_6, PowerRatingPair.KW_110_HP_175, Voltage.V400),
                    new DriveRating(0x09, FrameSize.SZ_6, PowerRatingPair.KW_55_HP_75, Voltage.V600),
                    new DriveRating(0x0a, FrameSize.SZ_6, PowerRatingPair.KW_75_HP_100, Voltage.V600),
                    new DriveRating(0x0b, FrameSize.SZ_6, PowerRatingPair.KW_90_HP_125, Voltage.V600),
                    new DriveRating(0x0c, FrameSize.SZ_6, PowerRatingPair.KW_110_HP_150, Voltage.V600)
            },

            {
                    new DriveRating(0x0, FrameSize.SZ_7, PowerRatingPair.KW_55_HP_75, Voltage.V230),
                    new DriveRating(0x1, FrameSize.SZ_7, PowerRatingPair.KW_75_HP_100, Voltage.V230),
                    new DriveRating(0x2, FrameSize.SZ_7, PowerRatingPair.KW_90_HP_125, Voltage.V230),
                    new DriveRating(0x3, FrameSize.SZ_7, PowerRatingPair.KW_110_HP_175, Voltage.V400),
                    new DriveRating(0x4, FrameSize.SZ_7, PowerRatingPair.KW_132_HP_200, Voltage.V400),
                    new DriveRating(0x5, FrameSize.SZ_7, PowerRatingPair.KW_160_HP_250, Voltage.V400),
                    new DriveRating(0x6, FrameSize.SZ_7, PowerRatingPair.KW_132_HP_175, Voltage.V525),
                    new DriveRating(0x7, FrameSize.SZ_7, PowerRatingPair.KW_150_HP_200, Voltage.V525),
                    new DriveRating(0x8, FrameSize.SZ_7, PowerRatingPair.KW_185_HP_250, Voltage.V525),
                    new DriveRating(0x9, FrameSize.SZ_7, PowerRatingPair.KW_200_HP_270, Voltage.V525),
                    new DriveRating(0xa, FrameSize.SZ_7, PowerRatingPair.KW_220_HP_300, Voltage.V525)
            },

            {
                    new DriveRating(0x0, FrameSize.SZ_8, PowerRatingPair.KW_200_HP_250, Voltage.V400),
                    new DriveRating(0x1, FrameSize.SZ_8, PowerRatingPair.KW_250_HP_400, Voltage.V400)
            }
    };

    /**
     * Constructor.
     * @param addr an address
     * @param model a model
     * @param version a software version
     */
    DeviceODP2(DeviceAddress addr, Device$Model model, Device$SoftwareVersion version) {
        // The model may be UNKNOWN_MODEL, which getFrameSize maps to frame size 0.
        super(addr, DeviceType.ODP2);
        // Only the model and version are stored here. The concrete constructors then set the
        // parameter table and bind firmware, and all except DeviceODP2$Unknown call resetDevice,
        // which looks up parameter 401 in that table.
        this.model = model;
        softwareVersion = version;
    }

    /**
     * Returns the model of this device.
     * @return a model
     */
    @Override
    public Device$Model getModel() {
        return model;
    }

    /**
     * Sets the model; only phantoms change their model here.
     *
     * @param model The model we're setting to.
     */
    @Override
    public void setModel(Device$Model model, ProgressListener progress) {
        // A phantom swaps its model in place, applies defaults from the new model's capabilities
        // with progress reports, then fires an event of type 39; a real drive goes through the
        // base implementation.
        if (isPhantom()) {
            this.model = model;
            applyModelDefaults(model.getCapabilities(), progress);
            fireEvent( new DeviceEvent(this, 39));
        } else {
            super.setModel(model, progress);
        }
    }

    /**
     * Returns the Device$SoftwareVersion for this device.
     * @return a Device$SoftwareVersion
     */
    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Returns a list of supported versions for this device type.
     *
     * @return a Device$SoftwareVersion array.
     */
    @Override
    public Device$SoftwareVersion[] getSupportedVersions() {
        // Returns the shared ALL_VERSIONS array, the same object on every call.
        return ALL_VERSIONS;
    }

    /**
     * Returns the device family code
     * @return a code
     */
    @Override
    public int getFamilyCode() {
        // The family code and the revision are both the constant 0x20, whatever the model or
        // version.
        return 0x20;
    }

    /**
     * Returns the device revision code
     * @return a revision code
     */
    @Override
    public int getRevision() {
        return 0x20;
    }

    /**
     * Returns the scale factor for this device type.
     * @return a scaler
     */
    @Override
    public double getDefaultScale() {
        return 5.0;
    }

    //-----------------------------------------------------------------------------------------------
    //  Device Database
    //------------------------------------------------------------------------------------------------

    /**
     * Returns the extra parameter ids of this device.
     * @return an array of ids
     */
    @Override
    public int[] getExtraParameterIds() {
        return fixedParamIds;
    }

    /**
     * Returns a list of Ids for this device.
     * @return a list of parameter Ids
     */
    @Override
    public int[] getDefaultIds() {
        return paramIds;
    }

    /**
     * Returns the ids of params to poll.
     * @return an empty array
     */
    @Override
    protected int[] getPollIds() {
        return emptyIds;
    }

    /**
     * Returns the fallback parameter.
     * @return a parameter
     */
    @Override
    protected Parameter getFallbackParam() {
        // Parameter 109 is the one isResolvable reads, and the unresolved subclass also uses it as
        // its priority poll parameter.
        return getParameter(109);
    }

    /**
     * Returns the software version read from the header, as a code.
     *
     * @param header parameter values by id.
     * @return the version times 100, or 0 if absent
     */
    @Override
    protected int mapBase(HashMap header) {
        int template_code = 0;
        // The header maps Integer ids to String values. A missing entry leaves the code at 0, and
        // a string that is not a number makes parseDouble throw NumberFormatException out of this
        // method.
        String revision = (String) header.get(94);
        if (revision != null) {
            // Rounding after scaling keeps 2.51 at 251, in the same way as in
            // getSoftwareVersionForValue.
            template_code = (int) Math.round(Double.parseDouble(revision) * 100);
        }
        return template_code;
    }

    /**
     * @return a boolean
     */
    @Override
    public boolean supportsMarshaledPoll() {
        // Every subclass except DeviceODP2$Unresolved inherits true here.
        return true;
    }

    /**
     * Returns path of the device DVG file.
     * @return a path
     */
    @Override
    public String getCommandName() {
        // Both DVG paths are relative names under type0C, like the image and icon paths.
        return "type0C/odp2.dvg";
    }

    /**
     * Returns path of the qs DVG file.
     * @return a path
     */
    @Override
    public String getQuickStartPath() {
        return "type0C/qs/qs.dvg";
    }

    /**
     * Returns an image of the actual device
     * @return a shape
     */
    @Override
    protected Shape2 getDefaultBadge() {
        try {
            // For an unknown model getFrameSize is 0, so getImageIndex computes -3, the array
            // lookup throws, and the catch returns the base badge.
            return new GraphicImage(0,0,1,Toolbox.getImage(imagePaths[getImageIndex()]));
        } catch (Exception ex) {
            return super.getDefaultBadge();
        }
    }

    /**
     * Returns a plain icon of actual device
     * @return an icon
     */
    @Override
    public Icon getExecuteIcon() {
        try {
            // Uses the same index as the badge, so the icon follows the same frame and enclosure;
            // any failure falls back to the base icon.
            return Toolbox.getIcon(iconPaths[getImageIndex()]);
        } catch (Exception ex) {
            return super.getExecuteIcon();
        }
    }

    /**
     *  Returns the index of the image for the frame size and enclosure.
     */
    protected int getImageIndex() {
        // The enclosure column starts at 0, the IP20 column. It is read from the second firmware's
        // aux icon only for frame sizes that have an enclosure menu, and stays 0 when that
        // firmware is missing.
        int enclosure = 0;
        if (hasSubMenu()) {
            Firmware fw2 = this.getFirmware2();
            if (fw2 != null)
                enclosure = fw2.getAuxIcon();
        }
        int frameSize = getFrameSize();
        // A row starts at 3 times (frameSize - 1); frame 4 with enclosure 1 gives 3*3+1 = 10, the
        // IP55 image for frame 4.
        int model_index = (ipRatings.length * (frameSize-1))+enclosure;
        // An enclosure with no image for this frame falls back to column 0: frame 5 with enclosure
        // 2 gives 14, which is null, so 12 is used.
        if (imagePaths[model_index] == null)
            model_index = (ipRatings.length * (frameSize-1));
        return model_index;
    }

    /**
     *  Returns the frame size of the current model, or 0 if it is not known.
     */
    int getFrameSize() {
        int index = 0;
        if (model != null) {
            // Matches catalogue entries by getId rather than by reference and returns the frame
            // size of the first hit; a null model or no match gives 0.
            for (int i=0;i<models.length;i++) {
                if (models[i].getId() == model.getId()) {
                    return models[i].frameSize;
                }
            }
        }
        return index;
    }

    @Override
    public boolean hasSubMenu() {
        // Frame sizes 2 to 6 and 8 get the enclosure menu. Frame 7 and an unknown model (0) do
        // not, so their images always use column 0.
        switch(getFrameSize()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
                return true;
            default: return false;
        }
    }

    @Override
    public JMenu buildSubMenu(boolean enabled) {
        JMenu menu = new JMenu(Toolbox.getString("TITLE_SWITCH_DEVICE_IMAGE"));
        Firmware fw2 = this.getFirmware2();
        // Without second firmware the menu is returned with no items, though it is still enabled
        // or disabled by the argument.
        if (fw2 != null) {
            int l =  fw2.getAuxIcon();
            for (int i=0;i<ipRatings.length;i++) {
                // Each enclosure becomes a check item, ticked when its index equals the current
                // aux icon; the next lines disable it when this frame has no image for it, as with
                // IP55 on frame 2.
                AbstractCheckMenuItem mi = new DeviceItemMenuItem(this,i,ipRatings[i],i==l);
                // Uses the same row formula as getImageIndex, so it must be called only when
                // hasSubMenu is true, or the index becomes negative.
                int model_index = (ipRatings.length * (getFrameSize()-1))+i;
                mi.setEnabled(imagePaths[model_index] != null);
                menu.add(mi);
            }
        }
        menu.setEnabled(enabled);
        return menu;
    }

    @Override
    public void onSelected(int index) {
        Firmware fw2 = this.getFirmware2();
        if (fw2 != null) {
            // The aux icon is written only when the choice changes, so choosing the ticked item
            // again does nothing; getImageIndex reads the new value on its next call. Without
            // second firmware the choice is ignored.
            if (fw2.getAuxIcon() != index) {
                fw2.setAuxIcon(index);
            }
        }
    }

    @Override
    protected boolean isRetryable(int err_code) {
        // Only error code 6 counts as retryable.
        return (err_code == 6);
    }

    /**
     * Returns a textual description of the error code.
     * @param err_code the error code
     * @return a String
     */
    @Override
    public String describeDeviceError(int err_code) {
        switch(err_code) {

            case 0xF9:
                return Toolbox.getString("DEV_ERRCODE_F9");

            case 0xFA:
                return Toolbox.getString ("DEV_ERRCODE_FA");

            case 0xFB:
                return Toolbox.getString("DEV_ERRCODE_FB");
        };
        // Codes other than 0xF9, 0xFA and 0xFB get the generic text with the code appended in
        // decimal, so 0x10 appears as 16.
        return Toolbox.getString("ERRCODE_UNKNOWN") + err_code;
    }

    /**
     * @return a boolean
     */
    @Override
    public boolean supportsDataViews() {
        return true;
    }

    /**
     * Returns the path of the data view file.
     */
    @Override
    public String getDataViewPath() {
        return "com/briririx/savvy/data/type0Cfb.txt";
    }

    /**
     * @return a boolean
     */
    @Override
    public boolean isOffline() {
        // Reported as true for every instance, real or phantom.
        return true;
    }

    //----------------------------------------------------------------------------------------------
    //    Model Info
    //----------------------------------------------------------------------------------------------

    /**
     * @return a boolean
     */
    @Override
    public boolean isExpandable() {
        return true;
    }

    /**
     * The device is only considered user-removable if it holds user data.
     * @return a boolean
     */
    @Override
    public boolean isRemovable() {
        return hasUserData();
    }


    //---------------------------------------------------------------------------------------------------
    //   Commissioning
    //---------------------------------------------------------------------------------------------------

    /**
     * Sets the default parameter values.
     */
    @Override
    public void writeSetupParameters() {
        // Writes each id and value pair in table order, converting the int value to double;
        // getParameter's result is used directly, so each id from 112 to 4125 needs a parameter in
        // this device's table.
        for (int i=0;i<defaultParamValues.length;i++) {
            int id = defaultParamValues[i][0];
            int val = defaultParamValues[i][1];
            getParameter(id).setValue((double) val);
        }
    }

    /**
     * Returns true if the setup warning is accepted.
     * @param owner a frame
     * @return a boolean
     */
    @Override
    public boolean confirmSetup(Frame owner) {
        String[] choices = {Toolbox.getString("BUTTON_PROCEED"),Toolbox.getString("BUTTON_CANCEL")};

        // Returns true only for Proceed at index 0. Cancel is the initial choice, and closing the
        // dialog yields CLOSED_OPTION (-1), so both count as refusal. The three warning strings
        // show as separate message lines.
        return 0 == JOptionPane.showOptionDialog(owner, new String[]{
              Toolbox.getString("WARN_ODP_SETUP_0"),
              Toolbox.getString("WARN_ODP_SETUP_1"),
              Toolbox.getString("WARN_ODP_SETUP_2") },
          Toolbox.getString("WARNING"),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE,Toolbox.getIcon("wrenchWarn.jpg"),choices,choices[1]);
    }

    /**
     * Returns the URL of the default system file.
     * @return a Url
     */
    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.graphicsUrl("type0C/defaults.dw-system");
    }


    //---------------------------------------------------------------------------------------------------
    //   Control Mode Changes
    //---------------------------------------------------------------------------------------------------

    @Override
    protected void resetDevice() {
        super.resetDevice();

        // Looked up after the base reset runs, so the listener attaches to the parameter 401 that
        // the reset leaves in place; a table without 401 leaves the field null and turns mode
        // filtering off.
        controlModeParam = getParameter(401);
        if (controlModeParam != null) {
            // monitor control mode param for changes
            controlModeParam.addListener((Listener) this);
        }
    }

    @Override
    public void reconnect() {
        // Detaching before the base reconnect stops the old parameter from notifying this device,
        // and clearing the field turns off mode filtering until resetDevice sets it again.
        if (controlModeParam != null) {
            controlModeParam.removeListener((Listener) this);
            controlModeParam = null;
        }
        super.reconnect();
    }

	/**
	 * Responds to events from the control mode parameter.
     *
     *  @param e The event passed from the parameter being listened onto
	 */
    @Override
    public boolean handleEvent(DeviceEvent e) {

        switch(e.getType()) {
            // Only event type 20 is handled: a type-29 event for this device goes out through the
            // window manager, and true is returned; any other type returns false.
            case 20:
                WindowManager.get().notifyListeners(new DeviceEvent(this,29));
                return true;
            default:
                return false;
        }
    }

    @Override
    public EventType2 getEventType() {
        return DeviceEvent.dispatcher;
    }

    @Override
    public boolean isValidParameter(Parameter param) {
        boolean valid = param != null;
        // Parameter 66 is valid only when second firmware exists with version 8218 or higher; 8217
        // or missing firmware hides it.
        if (valid && param.id == 66) {
            Firmware fw2 = getFirmware2();
            valid = fw2 != null && (fw2.getVersion() >= 8218);
        }
        // The control-mode filter applies only after resetDevice has found parameter 401.
        if (valid && controlModeParam != null) {
            // The mode value is truncated to int, so 2.9 counts as mode 2; in that mode parameter
            // 609 is invalid while 106 stays valid.
            int mode = (int)controlModeParam.getValue();
            switch(mode) {
                case 0:
                    valid = !contains2(param.id,mode0Ids);
                    break;
                case 1:
                    valid = !contains2(param.id,mode1Ids);
                    break;
                case 2:
                    valid = !contains2(param.id,mode2Ids);
                    break;
                case 3:
                    valid = !contains2(param.id,mode3Ids);
                    break;
                case 4:
                    valid = !contains2(param.id,mode4Ids);
                    break;
                case 5:
                    valid = !contains2(param.id,mode5Ids);
                    break;
                case 6:
                    valid = !contains2(param.id,mode6Ids);
                    break;
                default:
                    // A mode outside 0 to 6 throws instead of returning false, so any caller of
                    // isValidParameter can receive this RuntimeException.
                    throw new RuntimeException("Unknown ODP2 control mode " + mode);
            }
        }

        return valid;
    }

    @Override
    public boolean isValidForWrite(Parameter param) {
        // Calls the base isValidParameter and skips this class's mode and parameter-66 checks, so
        // a parameter hidden in the current mode can still pass the write check.
        return super.isValidParameter(param);
    }

    static private boolean contains2(int param_id, int ids[]) {
        // A linear scan that returns on the first match; an empty array returns false.
        for (int i=0;i<ids.length;i++) {
            if (ids[i] == param_id) {
                return true;
            }
        }
        return false;
    }

    public boolean requiresSetup() {
        return false;
    }

    public boolean supportsSetup() {
        // Setup is offered only while the drive is reachable, and requiresSetup never demands it.
        return isReachable();
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // resolveModel names RuntimeException as T, so its checked Exception passes out unchanged
        // without a throws clause.
        throw (T) thrown;
    }
}
