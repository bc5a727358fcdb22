/*
 * Identifies and represents one family of drives. The static side probes a drive through a
 * Device$Factory, reads its software version code and model ID, and builds the matching subclass,
 * or builds a phantom from caller-supplied values. The instance side keeps the model and software
 * version and answers the generic Device queries with fixed IDs, paths and flags. For images,
 * getModelGroup maps the current model to its table entry's group, hasSubMenu allows a housing
 * choice for groups 2 and 3, and getImageIndex combines the group with the firmware's aux icon to
 * index three parallel path arrays, falling back to the parent's image when that fails.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.DeviceItemMenuItem;
import com.briririx.savvy.ui.ProgressListener;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JMenu;

/**
 * Built only through subclasses; the package-private constructor keeps every subclass inside this
 * package.
 */
public abstract class DeviceLTPB extends Device {

  /**
   * Default parameter IDs returned by getDefaultIds; 109, the first entry, is also the probe read
   * by canReadDrive and the parameter returned by getFallbackParam.
   */
  private static final int[] paramIds = { 109, 101, 102, 105, 107, 108, 110, 111, 209, 210, 224, 301, 302, 303, 401, 403, 404, 405, 407, 408, 409, 410, 411, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 615, 616, 617, 618, 619, 620, 621, 622, 623, 624, 625, 626, 627, 628, 629, 630, 701, 702, 703, 704, 705, 706, 707, 708, 709, 710, 711, 712, 713, 714, 715, 716, 717 };
  /**
   * Extra IDs returned by getExtraParameterIds; both also appear in paramIds.
   */
  private static final int[] phantomParamIds = { 109, 401 };
  /**
   * Empty poll list shared by every instance that does not override getPollIds.
   */
  private static final int[] noIds = {};


  /**
   * Every known model, searched linearly by identifyModel (matching driveId) and by getModelGroup
   * (matching id and reading group). Entries come in pairs, with the (60Hz) variant at the odd
   * position after its partner; standardModels and modelsFor60Hz split the pairs apart, so a new
   * pair must be added here and to both lists at the same position. Display names repeat across
   * entries, for example positions 14 and 24, so a name does not identify a model.
   */
  private static final DeviceModel[] models = {
      new DeviceModel(0 , "MC LTP-B-0008-2B1-4",        "ODP-2-22075-1KF42", 0x2240),
      new DeviceModel(1 , "MC LTP-B-0008-2B1-4 (60Hz)", "ODP-2-22010-1HF42", 0x2250),
      new DeviceModel(2 , "MC LTP-B-0015-2B1-4",        "ODP-2-22150-1KF42", 0x2241),
      new DeviceModel(3 , "MC LTP-B-0015-2B1-4 (60Hz)", "ODP-2-22020-1HF42", 0x2251),
      new DeviceModel(4 , "MC LTP-B-0022-2B1-4",        "ODP-2-22220-1KF42", 0x2242),
      new DeviceModel(5 , "MC LTP-B-0022-2B1-4 (60Hz)", "ODP-2-22030-1HF42", 0x2252),
      new DeviceModel(6 , "MC LTP-B-0008-2A3-4",        "ODP-2-22075-3KF42", 0x2200),
      new DeviceModel(7 , "MC LTP-B-0008-2A3-4 (60Hz)", "ODP-2-22010-3HF42", 0x2210),
      new DeviceModel(8 , "MC LTP-B-0015-2A3-4",        "ODP-2-22150-3KF42", 0x2201),
      new DeviceModel(9 , "MC LTP-B-0015-2A3-4 (60Hz)", "ODP-2-22020-3HF42", 0x2211),
      new DeviceModel(10, "MC LTP-B-0022-2A3-4",        "ODP-2-22220-3KF42", 0x2202),
      new DeviceModel(11, "MC LTP-B-0022-2A3-4 (60Hz)", "ODP-2-22030-3HF42", 0x2212),
      new DeviceModel(12, "MC LTP-B-0004-2A3-4",        "ODP-2-32040-3KF42", 0x3201),
      new DeviceModel(13, "MC LTP-B-0004-2A3-4 (60Hz)", "ODP-2-32050-3HF42", 0x3211),
      new DeviceModel(14, "MC LTP-B-0008-5A3-4",        "ODP-2-24075-3KF42", 0x2403),
      new DeviceModel(15, "MC LTP-B-0008-5A3-4 (60Hz)", "ODP-2-24010-3HF42", 0x2413),
      new DeviceModel(16, "MC LTP-B-0015-5A3-4",        "ODP-2-24150-3KF42", 0x2404),
      new DeviceModel(17, "MC LTP-B-0015-5A3-4 (60Hz)", "ODP-2-24020-3HF42", 0x2414),
      new DeviceModel(18, "MC LTP-B-0022-5A3-4",        "ODP-2-24220-3KF42", 0x2405),
      new DeviceModel(19, "MC LTP-B-0022-5A3-4 (60Hz)", "ODP-2-24030-3HF42", 0x2415),
      new DeviceModel(20, "MC LTP-B-0040-5A3-4",        "ODP-2-24400-3KF42", 0x2406),
      new DeviceModel(21, "MC LTP-B-0040-5A3-4 (60Hz)", "ODP-2-24050-3HF42", 0x2416),
      new DeviceModel(22, "MC LTP-B-0005-5A3-4",        "ODP-2-34055-3KF42", 0x3403),
      new DeviceModel(23, "MC LTP-B-0005-5A3-4 (60Hz)", "ODP-2-34075-3HF42", 0x3413),
      new DeviceModel(24, "MC LTP-B-0008-5A3-4",        "ODP-2-34075-3KF42", 0x3404),
      new DeviceModel(25, "MC LTP-B-0008-5A3-4 (60Hz)", "ODP-2-34100-3HF42", 0x3414),
      new DeviceModel(26, "MC LTP-B-0011-5A3-4",        "ODP-2-34110-3KF42", 0x3405),
      new DeviceModel(27, "MC LTP-B-0011-5A3-4 (60Hz)", "ODP-2-34150-3HF42", 0x3415),
      new DeviceModel(28, "MC LTP-B-0055-2A3-4",        "ODP-2-42055-3KF4N", 0x4206),
      new DeviceModel(29, "MC LTP-B-0055-2A3-4 (60Hz)", "ODP-2-42075-3HF4N", 0x4216),
      new DeviceModel(30, "MC LTP-B-0075-2A3-4",        "ODP-2-42075-3KF4N", 0x4200),
      new DeviceModel(31, "MC LTP-B-0075-2A3-4 (60Hz)", "ODP-2-42100-3HF4N", 0x4210),
      new DeviceModel(32, "MC LTP-B-0110-2A3-4",        "ODP-2-42110-3KF4N", 0x4201),
      new DeviceModel(33, "MC LTP-B-0110-2A3-4 (60Hz)", "ODP-2-42150-3HF4N", 0x4211),
      new DeviceModel(34, "MC LTP-B-0150-2A3-4",        "ODP-2-52150-3KF4N", 0x5200),
      new DeviceModel(35, "MC LTP-B-0150-2A3-4 (60Hz)", "ODP-2-52020-3HF4N", 0x5210),
      new DeviceModel(36, "MC LTP-B-0185-2A3-4",        "ODP-2-52185-3KF4N", 0x5201),
      new DeviceModel(37, "MC LTP-B-0185-2A3-4 (60Hz)", "ODP-2-52025-3HF4N", 0x5211),
      new DeviceModel(38, "MC LTP-B-0022-2A3-4",        "ODP-2-62022-3KF4N", 0x6200),
      new DeviceModel(39, "MC LTP-B-0022-2A3-4 (60Hz)", "ODP-2-62030-3HF4N", 0x6210),
      new DeviceModel(40, "MC LTP-B-0030-2A3-4",        "ODP-2-62030-3KF4N", 0x6201),
      new DeviceModel(41, "MC LTP-B-0030-2A3-4 (60Hz)", "ODP-2-62040-3HF4N", 0x6211),
      new DeviceModel(42, "MC LTP-B-0037-2A3-4",        "ODP-2-62037-3KF4N", 0x6202),
      new DeviceModel(43, "MC LTP-B-0037-2A3-4 (60Hz)", "ODP-2-62050-3HF4N", 0x6212),
      new DeviceModel(44, "MC LTP-B-0045-2A3-4",        "ODP-2-62045-3KF4N", 0x6203),
      new DeviceModel(45, "MC LTP-B-0045-2A3-4 (60Hz)", "ODP-2-62060-3HF4N", 0x6213),
      new DeviceModel(46, "MC LTP-B-0055-2A3-4",        "ODP-2-72055-3KF4N", 0x7200),
      new DeviceModel(47, "MC LTP-B-0055-2A3-4 (60Hz)", "ODP-2-72075-3HF4N", 0x7210),
      new DeviceModel(48, "MC LTP-B-0075-2A3-4",        "ODP-2-72075-3KF4N", 0x7201),
      new DeviceModel(49, "MC LTP-B-0075-2A3-4 (60Hz)", "ODP-2-72100-3HF4N", 0x7211),
      new DeviceModel(50, "MC LTP-B-0005-2A3-4",        "ODP-2-32055-3KF42", 0x3202),
      new DeviceModel(51, "MC LTP-B-0005-2A3-4 (60Hz)", "ODP-2-32075-3HF42", 0x3212),
      new DeviceModel(52, "MC LTP-B-0110-5A3-4",        "ODP-2-44110-3KF4N", 0x4405),
      new DeviceModel(53, "MC LTP-B-0110-5A3-4 (60Hz)", "ODP-2-44150-3HF4N", 0x4415),
      new DeviceModel(54, "MC LTP-B-0150-5A3-4",        "ODP-2-44150-3KF4N", 0x4402),
      new DeviceModel(55, "MC LTP-B-0150-5A3-4 (60Hz)", "ODP-2-44200-3HF4N", 0x4412),
      new DeviceModel(56, "MC LTP-B-0185-5A3-4",        "ODP-2-44185-3KF4N", 0x4403),
      new DeviceModel(57, "MC LTP-B-0185-5A3-4 (60Hz)", "ODP-2-44250-3HF4N", 0x4413),
      new DeviceModel(58, "MC LTP-B-0220-5A3-4",        "ODP-2-44220-3KF4N", 0x4404),
      new DeviceModel(59, "MC LTP-B-0220-5A3-4 (60Hz)", "ODP-2-44300-3HF4N", 0x4414),
      new DeviceModel(60, "MC LTP-B-0300-5A3-4",        "ODP-2-54300-3KF4N", 0x5403),
      new DeviceModel(61, "MC LTP-B-0300-5A3-4 (60Hz)", "ODP-2-54040-3HF4N", 0x5413),
      new DeviceModel(62, "MC LTP-B-0370-5A3-4",        "ODP-2-54370-3KF4N", 0x5404),
      new DeviceModel(63, "MC LTP-B-0370-5A3-4 (60Hz)", "ODP-2-54050-3HF4N", 0x5414),
      new DeviceModel(64, "MC LTP-B-0045-5A3-4",        "ODP-2-64045-3KF4N", 0x6404),
      new DeviceModel(65, "MC LTP-B-0045-5A3-4 (60Hz)", "ODP-2-64060-3HF4N", 0x6414),
      new DeviceModel(66, "MC LTP-B-0055-5A3-4",        "ODP-2-64055-3KF4N", 0x6405),
      new DeviceModel(67, "MC LTP-B-0055-5A3-4 (60Hz)", "ODP-2-64075-3HF4N", 0x6415),
      new DeviceModel(68, "MC LTP-B-0075-5A3-4",        "ODP-2-64075-3KF4N", 0x6406),
      new DeviceModel(69, "MC LTP-B-0075-5A3-4 (60Hz)", "ODP-2-64120-3HF4N", 0x6416),
      new DeviceModel(70, "MC LTP-B-0090-5A3-4",        "ODP-2-64090-3KF4N", 0x6407),
      new DeviceModel(71, "MC LTP-B-0090-5A3-4 (60Hz)", "ODP-2-64150-3HF4N", 0x6417),
      new DeviceModel(72, "MC LTP-B-0110-5A3-4",        "ODP-2-74110-3KF4N", 0x7403),
      new DeviceModel(73, "MC LTP-B-0110-5A3-4 (60Hz)", "ODP-2-74160-3HF4N", 0x7413),
      new DeviceModel(74, "MC LTP-B-0132-5A3-4",        "ODP-2-74132-3KF4N", 0x7404),
      new DeviceModel(75, "MC LTP-B-0132-5A3-4 (60Hz)", "ODP-2-74200-3HF4N", 0x7414),
      new DeviceModel(76, "MC LTP-B-0160-5A3-4",        "ODP-2-74160-3KF4N", 0x7405),
      new DeviceModel(77, "MC LTP-B-0160-5A3-4 (60Hz)", "ODP-2-74250-3HF4N", 0x7415),

      new DeviceModel(78, "MC LTP-B-0008-603-4", "ODP-2-26075-3KF42", 0x2607),
      new DeviceModel(79, "MC LTP-B-0008-603-4 (60Hz)", "ODP-2-26010-3HF42", 0x2617),
      new DeviceModel(80, "MC LTP-B-0001-603-4", "ODP-2-26015-3KF42", 0x2608),
      new DeviceModel(81, "MC LTP-B-0001-603-4 (60Hz)", "ODP-2-26020-3HF42", 0x2618),
      new DeviceModel(82, "MC LTP-B-0002-603-4", "ODP-2-26022-3KF42", 0x2609),
      new DeviceModel(83, "MC LTP-B-0002-603-4 (60Hz)", "ODP-2-26030-3HF42", 0x2619),
      new DeviceModel(84, "MC LTP-B-0004-603-4", "ODP-2-26040-3KF42", 0x260A),
      new DeviceModel(85, "MC LTP-B-0004-603-4 (60Hz)", "ODP-2-26050-3HF42", 0x261A),
      new DeviceModel(86, "MC LTP-B-0005-603-4", "ODP-2-26055-3KF42", 0x260B),
      new DeviceModel(87, "MC LTP-B-0005-603-4 (60Hz)", "ODP-2-26075-3HF42", 0x261B),
      new DeviceModel(88, "MC LTP-B-0008-603-4", "ODP-2-36075-3KF42", 0x3606),
      new DeviceModel(89, "MC LTP-B-0008-603-4 (60Hz)", "ODP-2-36100-3HF42", 0x3616),
      new DeviceModel(90, "MC LTP-B-0011-603-4", "ODP-2-36110-3KF42", 0x3607),
      new DeviceModel(91, "MC LTP-B-0011-603-4 (60Hz)", "ODP-2-36150-3HF42", 0x3617),
      new DeviceModel(92, "MC LTP-B-0015-603-4", "ODP-2-36150-3KF42", 0x3608),
      new DeviceModel(93, "MC LTP-B-0015-603-4 (60Hz)", "ODP-2-36200-3HF42", 0x3618),
      new DeviceModel(94, "MC LTP-B-0150-603-4", "ODP-2-46150-3KF4N", 0x4607),
      new DeviceModel(95, "MC LTP-B-0150-603-4 (60Hz)", "ODP-2-46200-3HF4N", 0x4617),
      new DeviceModel(96, "MC LTP-B-0185-603-4", "ODP-2-46185-3KF4N", 0x4608),
      new DeviceModel(97, "MC LTP-B-0185-603-4 (60Hz)", "ODP-2-46250-3HF4N", 0x4618),
      new DeviceModel(98, "MC LTP-B-0220-603-4", "ODP-2-46220-3KF4N", 0x4609),
      new DeviceModel(99, "MC LTP-B-0220-603-4 (60Hz)", "ODP-2-46300-3HF4N", 0x4619),
      new DeviceModel(100, "MC LTP-B-0300-603-4", "ODP-2-46300-3KF4N", 0x460A),
      new DeviceModel(101, "MC LTP-B-0300-603-4 (60Hz)", "ODP-2-46400-3HF4N", 0x461A),
      new DeviceModel(102, "MC LTP-B-0037-603-4", "ODP-2-56037-3KF4N", 0x5606),
      new DeviceModel(103, "MC LTP-B-0037-603-4 (60Hz)", "ODP-2-56050-3HF4N", 0x5616),
      new DeviceModel(104, "MC LTP-B-0045-603-4", "ODP-2-56045-3KF4N", 0x5607),
      new DeviceModel(105, "MC LTP-B-0045-603-4 (60Hz)", "ODP-2-56060-3HF4N", 0x5617),
      new DeviceModel(106, "MC LTP-B-0055-603-4", "ODP-2-56055-3KF4N", 0x5608),
      new DeviceModel(107, "MC LTP-B-0055-603-4 (60Hz)", "ODP-2-56075-3HF4N", 0x5618),
      new DeviceModel(108, "MC LTP-B-0055-603-4", "ODP-2-66055-3KF4N", 0x6609),
      new DeviceModel(109, "MC LTP-B-0055-603-4 (60Hz)", "ODP-2-66075-3HF4N", 0x6619),
      new DeviceModel(110, "MC LTP-B-0075-603-4", "ODP-2-66075-3KF4N", 0x660A),
      new DeviceModel(111, "MC LTP-B-0075-603-4 (60Hz)", "ODP-2-66100-3HF4N", 0x661A),
      new DeviceModel(112, "MC LTP-B-0090-603-4", "ODP-2-66090-3KF4N", 0x660B),
      new DeviceModel(113, "MC LTP-B-0090-603-4 (60Hz)", "ODP-2-66125-3HF4N", 0x661B),
      new DeviceModel(114, "MC LTP-B-0110-603-4", "ODP-2-66110-3KF4N", 0x660C),
      new DeviceModel(115, "MC LTP-B-0110-603-4 (60Hz)", "ODP-2-66150-3HF4N", 0x661C),
      new DeviceModel(116, "MC LTP-B-0132-603-4", "ODP-2-75132-3KF4N", 0x7506),
      new DeviceModel(117, "MC LTP-B-0132-603-4 (60Hz)", "ODP-2-75175-3HF4N", 0x7516),
      new DeviceModel(118, "MC LTP-B-0150-603-4", "ODP-2-75150-3KF4N", 0x7507),
      new DeviceModel(119, "MC LTP-B-0150-603-4 (60Hz)", "ODP-2-75200-3HF4N", 0x7517),
      new DeviceModel(120, "MC LTP-B-0185-603-4", "ODP-2-75185-3KF4N", 0x7508),
      new DeviceModel(121, "MC LTP-B-0185-603-4 (60Hz)", "ODP-2-75250-3HF4N", 0x7518),
      new DeviceModel(122, "MC LTP-B-0200-603-4", "ODP-2-75200-3KF4N", 0x7509),
      new DeviceModel(123, "MC LTP-B-0200-603-4 (60Hz)", "ODP-2-75270-3HF4N", 0x7519),
      new DeviceModel(124, "MC LTP-B-0200-5A3-4", "ODP-2-84200-3KF42", 0x8400),
      new DeviceModel(125, "MC LTP-B-0200-5A3-4 (60Hz)", "ODP-2-84300-3HF42", 0x8410),
      new DeviceModel(126, "MC LTP-B-0250-5A3-4", "ODP-2-84250-3KF42", 0x8401),
      new DeviceModel(127, "MC LTP-B-0250-5A3-4 (60Hz)", "ODP-2-84350-3HF42", 0x8411)
  };

  // the models without the 60Hz variants
  private static final DeviceModel[] standardModels = {
      models[0],  models[2],   models[4],   models[6],   models[8],
      models[10], models[12],  models[50],  models[14],  models[16],
      models[18], models[20],  models[22],  models[24],  models[26],
      models[28], models[30],  models[32],  models[34],  models[36],
      models[38], models[40],  models[42],  models[44],  models[46],
      models[48], models[52],  models[54],  models[56],  models[58],
      models[60], models[62],  models[64],  models[66],  models[68],
      models[70], models[72],  models[74],  models[76],  models[78],
      models[80], models[82],  models[84],  models[86],  models[88],
      models[90], models[92],  models[94],  models[96],  models[98],
      models[100], models[102], models[104], models[106], models[108],
      models[110], models[112], models[114], models[116], models[118],
      models[120], models[122], models[124], models[126]
  };

  /**
   * Holds the odd-position partners of standardModels in the same order, placing the 50/51 pair
   * after 12/13 in both lists, so position k in each list holds the two variants of one pair: 64
   * entries each, 128 in all.
   */
  private static final DeviceModel[] modelsFor60Hz = {
      models[1],   models[3],  models[5],    models[7],   models[9],
      models[11],  models[13], models[51],   models[15],  models[17],
      models[19],  models[21], models[23],   models[25],  models[27],
      models[29],  models[31], models[33],   models[35],  models[37],
      models[39],  models[41], models[43],   models[45],  models[47],
      models[49],  models[53], models[55],   models[57],  models[59],
      models[61],  models[63], models[65],   models[67],  models[69],
      models[71],  models[73], models[75],   models[77],  models[79],
      models[81],  models[83], models[85],   models[87],  models[89],
      models[91],  models[93], models[95],   models[97],  models[99],
      models[101], models[103], models[105], models[107], models[109],
      models[111], models[113], models[115], models[117], models[119],
      models[121], models[123], models[125], models[127]
  };

  /**
   * Like getStandardModels, returns the shared array itself rather than a copy, so any change a
   * caller makes is seen by every later caller.
   */
  public static DeviceModel[] get60HzModels() {
    return modelsFor60Hz;
  }

  public static DeviceModel[] getStandardModels() {
    return standardModels;
  }

  /**
   * The integer code matches what create reads from parameter 94 and what
   * getSoftwareVersionForValue and mapBase derive by multiplying the decimal version by 100.
   */
  static final Device$SoftwareVersion softwareV115 = new Device$SoftwareVersion(115, "1.15");
  static final Device$SoftwareVersion softwareV121 = new Device$SoftwareVersion(121, "1.21");
  /**
   * Answer for any version code that getSoftwareVersionForValue does not recognize.
   */
  public static final Device$SoftwareVersion latestSoftwareVersion = softwareV121;
  public static final Device$SoftwareVersion[] softwareVersions = {
      softwareV115, softwareV121
  };

  /**
   * Shared sort order for every parameter table the subclasses load, passed to
   * loadParameterFileSorted.
   */
  static final Comparator parameterOrder = Parameter.COMPARATOR;

  /**
   * Probe read of parameter 109 whose value is discarded; any exception, checked or unchecked,
   * marks the drive unreadable and makes create build an Unresolved device.
   */
  private static boolean canReadDrive(Device$Factory factory) {
    try {
      factory.readValue(109, TransferType.UINT16_TYPE);
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Reads the drive type first and reads the ID only when the type equals 0x1200. An ID that
   * matches no table entry shows a message and yields UNKNOWN, so the device is still built; any
   * other drive type throws an undeclared checked Exception, which propagates out of create.
   */
  public static Device$Model identifyModel(Device device) {
    int driveType = (int) device.readValue (96, TransferType.UINT16_TYPE); // Drive Type
    if (driveType == 0x1200) {
      int id = (int) device.readValue (91, TransferType.UINT16_TYPE); // Drive ID
      for (int i=0; i<models.length; i++) {
        // The first entry whose driveId matches wins.
        if (models[i].driveId == id) return models[i];
      }
      Toolbox.showMessage((Object) ("Unable to find LTP-B model for: id = 0x" + Integer.toHexString(id)));
      return Device$Model.UNKNOWN;
    }
    else {
      // sneakyThrow never returns; the throw keyword only lets this branch compile without a
      // return statement.
      throw sneakyThrow(new Exception("Drive is not a LTP-B, Drive Type is 0x" + Integer.toHexString(driveType)));
    }
  }

  /**
   * Returns the V121 table; the first read of this field initializes DeviceLTPB$V121, which loads
   * the file, and Unknown and Unresolved share that table afterwards.
   */
  public static ParameterTable getDefaultParameters() {
    return DeviceLTPB$V121.dataV121;
  }

  /**
   * The family code is ignored, so every caller gets both known versions.
   */
  public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int familyCode) {
    return softwareVersions;
  }

  /**
   * Same ID that create reads and that mapBase looks up.
   */
  public static int getSoftwareVersionParameterId() {
    return 94;
  }

  public static Device$SoftwareVersion getSoftwareVersionForValue(double value) {
    // Scales the decimal version to the integer code, e.g. 1.21 * 100 = 121. The product is
    // rounded to the nearest integer, so a value stored as 1.2099999 still becomes 121.
    switch ((int) Math.round(value * 100.0)) {
      case 115 : return softwareV115;
      case 121 : return softwareV121;
      // Any other code falls back to the latest version rather than failing; for example 1.30
      // becomes 130 and returns 1.21.
      default  : return latestSoftwareVersion;
    }
  }

  /**
   * Unreadable drives become Unresolved; readable ones are split on the version read from
   * parameter 94, truncated to int. Only the 115 and 121 branches call identifyModel, so only they
   * can throw for a wrong drive type, and they throw before any device is built; any other code
   * skips model identification and becomes Unknown.
   */
  public static DeviceLTPB create(Device$Factory factory) {
    if (canReadDrive(factory)) {
      int swVer = (int) factory.readValue(94, TransferType.UINT16_TYPE);
      switch (swVer) {
        case  115 : return new DeviceLTPB$V115 (factory.getAddress(),
                                                factory.getRevisionCode(),
                                                identifyModel(factory));
        case  121 : return new DeviceLTPB$V121 (factory.getAddress(),
                                                factory.getRevisionCode(),
                                                identifyModel(factory));
        default : {
            // A debug trace only; the unrecognized code is not kept, because Unknown receives just
            // the address and revision code.
            if (Capabilities.isDebugEnabled()) System.out.println("LTP-B unknown version " + swVer);
            return new DeviceLTPB$Unknown (factory.getAddress(),
                                           factory.getRevisionCode());
          }
      }
    }
    else {
      return new DeviceLTPB$Unresolved (factory);
    }
  }

  /**
   * No probing happens: the caller supplies model, version and phantom version directly.
   */
  public static DeviceLTPB createPhantom(DeviceAddress addr,
                                         Device$Model model,
                                         Device$SoftwareVersion swVersion,
                                         int phantomVersion) {
    return new DeviceLTPB$Phantom (addr, model, swVersion, phantomVersion);
  }


  //////////////////////
  // Instance Members //
  //////////////////////

  private Device$Model model;
  /**
   * Both fields come from the constructor; model is replaced afterwards only by setModel on a
   * phantom, and softwareVersion is never reassigned in this class.
   */
  private Device$SoftwareVersion softwareVersion;

  DeviceLTPB(DeviceAddress addr, Device$Model model, Device$SoftwareVersion swVersion) {
    super(addr, DeviceType.LTPB);
    this.model = model;
    this.softwareVersion = swVersion;
  }

  @Override
  public Device$Model getModel() {
    return model;
  }

  @Override
  public void setModel(Device$Model model, ProgressListener listener) {
    // For a phantom the field is set before the event fires, so a listener that calls getModel
    // sees the new model. For a live device the call goes to Device.setModel and this class's
    // field is left unchanged on that path.
    if (isPhantom()) {
      this.model = model;
      applyModelDefaults(model.getCapabilities(), listener);
      fireEvent(new DeviceEvent(this, 39));
    }
    else {
      super.setModel(model, listener);
    }
  }

  @Override
  public Device$SoftwareVersion getSoftwareVersion() {
    return softwareVersion;
  }

  @Override
  public int getFamilyCode() {
    // Fixed for every instance, whatever its model or version.
    return 0x20;
  }

  @Override
  public int getRevision() {
    return 32;
  }

  @Override
  public double getDefaultScale() {
    return 5d;
  }

  @Override
  public int[] getExtraParameterIds() {
    return phantomParamIds;
  }

  @Override
  public int[] getDefaultIds() {
    return paramIds;
  }

  @Override
  protected int[] getPollIds() {
    return noIds;
  }

  @Override
  protected Parameter getFallbackParam() {
    // Parameter 109, the same one canReadDrive probes; Unresolved also polls it with priority
    // through getPriorityParam.
    return getParameter(109);
  }

  @Override
  protected int mapBase(final HashMap opts) {
    // The raw HashMap is looked up with the autoboxed Integer 94. The value is a decimal string
    // such as "1.21", which becomes 121; a missing entry gives 0, and a non-numeric string makes
    // parseDouble throw NumberFormatException out of this method.
    String sv = (String) opts.get(94);
    return (sv != null) ?  (int) Math.round(Double.parseDouble(sv) * 100.0)
                        : 0;
  }

  /**
   * Unresolved overrides this to return false.
   */
  @Override
  public boolean supportsMarshaledPoll() {
    return true;
  }

  @Override
  public String getCommandName() { return "type14/ltpb.dvg"; }


  /**
   * The array position is the housing type stored in the firmware, and the length (2) is the
   * stride used by getImageIndex.
   */
  private static final String[] housingTypes = {"IP20", "IP66"};

  // indexes correspond to getImageIndex values
  private static final String[] imagePaths = {
        null,
        null,
        "type14/ltpb-2.jpg",
        "type14/ip66/ltpb-2.jpg",
        "type14/ltpb-3.jpg",
        "type14/ip66/ltpb-3.jpg",
        "type14/ltpb-4.jpg",
        null,
        "type14/ltpb-5.jpg",
        null,
        "type14/ltpb-6.jpg",
        null,
        "type14/ltpb-7.jpg",
        null,
        "type14/ltpb-8.jpg",
        null
    };

  /**
   * Same slot layout as imagePaths, used by getExecuteIcon.
   */
  private static final String[] gifPaths = {
    null,
    null,
    "type14/ltpb-2.gif",
    "type14/ip66/ltpb-2.gif",
    "type14/ltpb-3.gif",
    "type14/ip66/ltpb-3.gif",
    "type14/ltpb-4.gif",
    null,
    "type14/ltpb-5.gif",
    null,
    "type14/ltpb-6.gif",
    null,
    "type14/ltpb-7.gif",
    null,
    "type14/ltpb-8.gif",
    null
  };

  /**
   * Same slot layout again, read by DeviceLTPB$Phantom for its badge; package scope lets that
   * subclass reach it.
   */
  static final String[] phantomImagePaths = { 
    null,
    null,
    "type14/ltpb-2-phantom.jpg",
    "type14/ip66/ltpb-2-phantom.jpg",
    "type14/ltpb-3-phantom.jpg",
    "type14/ip66/ltpb-3-phantom.jpg",
    "type14/ltpb-4-phantom.jpg",
    null,
    "type14/ltpb-5-phantom.jpg",
    null,
    "type14/ltpb-6-phantom.jpg",
    null,
    "type14/ltpb-7-phantom.jpg",
    null,
    "type14/ltpb-8-phantom.jpg",
    null
  };

  /**
   * A model outside the table has group 0, so getImageIndex gives 2 * (0 - 1) + 0 = -2; the
   * resulting ArrayIndexOutOfBoundsException, like any other exception here, falls back to the
   * parent's badge.
   */
  @Override
  protected Shape2 getDefaultBadge() {
    try {
      return new GraphicImage (
        0d, 0d, 1d,
        Toolbox.getImage(imagePaths[getImageIndex()])
      );
    }
    catch (Exception any) {
      return super.getDefaultBadge();
    }
  }

  @Override
  public Icon getExecuteIcon() {
    try {
      // Same index and fallback as getDefaultBadge, applied to the .gif paths.
      return Toolbox.getIcon(gifPaths[getImageIndex()]);
    }
    catch (Exception any) {
      return super.getExecuteIcon();
    }
  }

  /**
   * Each group owns two consecutive slots: index = 2 * (group - 1) + aux icon. For example, group
   * 3 with aux icon 1 gives 2 * 2 + 1 = 5, the ip66 image for group 3, and with aux icon 0 it
   * gives 4.
   */
  protected int getImageIndex() {
    int fwBase = 0;
    // The firmware's aux icon counts only for groups 2 and 3; every other group stays on its even
    // slot even if the firmware holds a nonzero setting, and a missing firmware also leaves the
    // offset at 0.
    if (hasSubMenu()) {
      Firmware firmware = getFirmware2();
      if (firmware != null) {
        fwBase = firmware.getAuxIcon();
      }
    }
    int detailedModel = getModelGroup();
    return (housingTypes.length * (detailedModel - 1)) + fwBase;
  }

  // result classifies the model for image selection (0 when the model is not in the table)
  private int getModelGroup() {
    // Stays 0 when model is null or its id matches no entry; matching is by id, so a different
    // model object with the same id still finds its group.
    int bucket = 0;
    if (model != null) {
      for (int i=0; i<models.length; i++) {
        if (models[i].getId() == model.getId()) {
          bucket = models[i].group;
          break;
        }
      }
    }
    return bucket;
  }

  @Override
  public boolean hasSubMenu() {
    // Groups 2 and 3 are the only ones whose odd slots in the path arrays hold images, so only
    // they offer a housing choice.
    switch (getModelGroup()) {
      case 2:
      case 3:
        return true;

      default :
        return false;
    }
  }

  @Override
  public JMenu buildSubMenu(boolean onLine) {
    // Adds one checkable item per housingTypes entry and checks the one at the firmware's current
    // aux icon; without firmware the menu stays empty. When offline the menu is disabled rather
    // than left out.
    JMenu typeMenu = new JMenu(Toolbox.getString("TITLE_SWITCH_DEVICE_IMAGE"));
    Firmware firmware = getFirmware2();
    if (firmware != null) {
      int currentSetting = firmware.getAuxIcon();
      for (int i=0; i<housingTypes.length; i++) {
        typeMenu.add(new DeviceItemMenuItem (this, i, housingTypes[i], i == currentSetting));
      }
    }
    typeMenu.setEnabled(onLine);
    return typeMenu;
  }

  @Override
  public void onSelected(int selectedDeviceOption) {
    Firmware firmware = getFirmware2();
    // Writes only when the option differs from the current aux icon, so choosing the current
    // housing again changes nothing; the stored value becomes the odd or even offset in
    // getImageIndex.
    if (firmware != null && firmware.getAuxIcon() != selectedDeviceOption) {
      firmware.setAuxIcon(selectedDeviceOption);
    }
  }

  @Override
  public String describeDeviceError(int code) {
    // Codes 249 to 251 have their own texts; any other code gets the generic text with the number
    // appended, so 7 gives the generic text followed by 7.
    switch (code) {
      case 249 : return Toolbox.getString("DEV_ERRCODE_F9");

      case 250 : return Toolbox.getString("DEV_ERRCODE_FA");

      case 251 : return Toolbox.getString("DEV_ERRCODE_FB");

      default  : return Toolbox.getString("ERRCODE_UNKNOWN") + code;
    }
  }

  @Override
  public boolean supportsDataViews() {
    return true;
  }

  @Override
  public String getDataViewPath() {
    // A different file from type14.txt, which the subclasses load for their parameter tables.
    return "com/briririx/savvy/data/type14fb.txt";
  }

  @Override
  public boolean isExpandable() {
    return true;
  }

  @Override
  public boolean isRemovable() {
    // Removable only while the device holds user data.
    return hasUserData();
  }

  @Override
  public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
    return Toolbox.graphicsUrl("type14/defaults.dw-system");
  }

  // throws a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, so the compiler asks for no throws
    // clause, and the erased cast leaves the checked exception unchanged as it propagates. The
    // RuntimeException return type never yields a value; it only lets callers write throw
    // sneakyThrow(...).
    throw (T) thrown;
  }

}
