/*
 * Models one device family. create reads a version parameter (id 15) through a Device$Factory and
 * picks a per-version subclass, or an unknown or unresolved one, while findModel matches
 * parameters 12 and 17 against the models table. Each instance loads a sorted parameter table
 * chosen by model and version. Its frame size, looked up by model id, and an IP rating column kept
 * in the firmware together select the badge, the icon and the image submenu entries. Phantom
 * devices take model, version and firmware from the caller instead of reading them.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.ui.DeviceItemMenuItem;
import com.briririx.savvy.ui.ProgressListener;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;

public abstract class DeviceODE3 extends DeviceFactoryTestable {
	
	/**
	 * Ids returned by getPollIds for live devices; the unresolved subclass overrides getPollIds to
	 * return null instead.
	 */
	private static final int[] hiddenParameterIds = new int[] {
		11, 29, 48, 140, 143, 146, 153, 172, 174
	};

	/**
	 * Returned by getExtraParameterIds; all three ids also appear in phantomParameterIds.
	 */
	private static final int[] ratedParameterIds = new int[] {
		137, 135, 129
	};
	
	/**
	 * Returned by getDefaultIds; it includes 12 and 17, the ids findModel reads, and 15, the
	 * version id read by create and mapBase.
	 */
	private static final int[] phantomParameterIds = new int[] {
		12, 17, 15, 16, 77, 78, 137, 135, 129, 136, 139, 145
	};

	private static final ModelSpec[] modelSpecs = new ModelSpec[] {
		new ModelSpec(0, 1, 37, 50, 115),
		new ModelSpec(1, 1, 75, 100, 115),
		new ModelSpec(2, 1, 37, 50, 230),
		new ModelSpec(3, 1, 75, 100, 230),
		new ModelSpec(4, 1, 150, 200, 230),
		new ModelSpec(5, 1, 75, 100, 460),
		new ModelSpec(6, 1, 150, 200, 460),
		new ModelSpec(8, 1, 110, 150, 460),
		new ModelSpec(9, 1, 110, 150, 230),

		new ModelSpec(0, 2, 110, 150, 115),
		new ModelSpec(1, 2, 75, 100, 230),
		new ModelSpec(2, 2, 150, 200, 230),
		new ModelSpec(3, 2, 220, 300, 230),
		new ModelSpec(4, 2, 75, 100, 460),
		new ModelSpec(5, 2, 150, 200, 460),
		new ModelSpec(6, 2, 220, 300, 460),
		new ModelSpec(7, 2, 400, 500, 460),
		new ModelSpec(8, 2, 300, 400, 460),

		new ModelSpec(0, 3, 400, 500, 230, 3, 3),
		new ModelSpec(1, 3, 550, 750, 460),
		new ModelSpec(2, 3, 750,1000, 460),
		new ModelSpec(3, 3,1100,1500, 460),
		new ModelSpec(4, 3, 400, 500, 230, 3, 1),
		new ModelSpec(5, 3, 300, 400, 230),
		new ModelSpec(6, 3, 550, 750, 230),

		new ModelSpec(0, 4, 550, 750, 230),
		new ModelSpec(1, 4, 750,1000, 230),
		new ModelSpec(2, 4,1100,1500, 230),
		new ModelSpec(3, 4,1100,1500, 460),
		new ModelSpec(4, 4,1500,2000, 460),
		new ModelSpec(5, 4,1850,2500, 460),
		new ModelSpec(6, 4,2200,3000, 460),

		new ModelSpec(0, 5,1500,2000, 230),
		new ModelSpec(1, 5,1800,2500, 230),
		new ModelSpec(2, 5,3000,4000, 460),
		new ModelSpec(3, 5,3700,5000, 460),

		new ModelSpec(0, 1, 37, 50, 115, 1),
		new ModelSpec(1, 1, 37, 50, 230, 1),
		new ModelSpec(2, 1, 75, 100, 230, 1),
		new ModelSpec(0, 2, 55, 75, 115, 1),
		new ModelSpec(1, 2, 110, 150, 230, 1),
	};

	/**
	 * Searched two ways: findModel matches deviceId and type, getFrameSize matches getId, and in
	 * both the first match in array order wins, so a later entry repeating an earlier key is never
	 * returned by that search. ReservedModelEntry slots fill unused ids and are dropped by
	 * getModelEntries. Names ending in -01 choose the alternate parameter file through is01Model.
	 */
	private static final ModelEntry[] models = new ModelEntry[] {
		new ModelEntry(0, "E3-110023-101x", 0,	4432, 0.37, 0.50, 1),
		new ModelEntry(1, "E3-110043-101x", 0,	4433, 0.75, 1.00, 1),
		new ModelEntry(2, "E3-210058-104x", 0,	8528, 1.10, 1.50, 1),
		new ModelEntry(3, "E3-120023-1x1x", 0,	4690, 0.37, 0.50, 1),
		new ModelEntry(4, "E3-120043-1x1x", 0,	4691, 0.75, 1.00, 1),
		new ModelEntry(5, "E3-120070-1x1x", 0,	4692, 1.50, 2.00, 1),
		new ModelEntry(6, "E3-220070-1x4x", 0,	8786, 1.50, 2.00, 1),
		new ModelEntry(7, "E3-220105-1x4x", 0,	8787, 2.20, 3.00, 1),
		new ModelEntry(8, "E3-320153-104x", 0,	12884,4.00, 5.00, 1),
		
		new ReservedModelEntry(9 ),
		new ReservedModelEntry(10),
		new ReservedModelEntry(11),
		new ReservedModelEntry(12),

		new ModelEntry(13, "E3-120023-301x", 0,	4626, 0.37, 0.50, 1),
		new ModelEntry(14, "E3-120043-301x", 0,	4627, 0.75, 1.00, 1),
		new ModelEntry(15, "E3-120070-301x", 0,	4628, 1.50, 2.00, 1),
		new ModelEntry(16, "E3-220070-3x4x", 0,	8722, 1.50, 2.00, 1),
		new ModelEntry(17, "E3-220105-3x4x", 0,	8723, 2.20, 3.00, 1),
		new ModelEntry(18, "E3-320180-3x4x", 0,  12816, 4.00, 5.00, 1),
		new ModelEntry(19, "E3-320240-3x4x", 0,  12822, 5.50, 7.50, 1),
		new ModelEntry(20, "E3-420300-3x4x", 0, 16913, 7.50,10.00, 1),
		new ModelEntry(21, "E3-420460-3x4x", 0, 16914,11.00,15.00, 1),
		new ModelEntry(22, "E3-520610-3x4x", 0, 21008,15.00,20.00, 1),
		new ModelEntry(23, "E3-520720-3x4x", 0, 21009,18.00,25.00, 1),
		
		new ReservedModelEntry(24),
		
		new ModelEntry(25, "E3-140022-3x1x", 0,   5141, 0.75, 1.00, 1),
		new ModelEntry(26, "E3-140041-3x1x", 0,   5142, 1.50, 2.00, 1),
		new ModelEntry(27, "E3-240041-3x4x", 0,   9237, 1.50, 2.00, 1),
		new ModelEntry(28, "E3-240058-3x4x", 0,   9238, 2.20, 3.00, 1),
		new ModelEntry(29, "E3-240095-3x4x", 0,   9239, 4.00, 5.00, 1),
		new ModelEntry(30, "E3-340140-3x4x", 0,  13329, 5.50, 7.50, 1),
		new ModelEntry(31, "E3-340180-3x4x", 0,  13330, 7.50,10.00, 1),
		new ModelEntry(32, "E3-340240-3x4x", 0,  13331,11.00,15.00, 1),
		new ModelEntry(33, "E3-440300-3x4x", 0,  17428,15.00,20.00, 1),
		new ModelEntry(34, "E3-440390-3x4x", 0,  17429,18.50,25.00, 1),
		new ModelEntry(35, "E3-440460-3x4x", 0,  17430,22.00,30.00, 1),
		new ModelEntry(36, "E3-540610-3x4x", 0,  21522,30.00,40.00, 1),
		new ModelEntry(37, "E3-540720-3x4x", 0,  21523,37.00,50.00, 1),
		
		new ReservedModelEntry(38),
		new ReservedModelEntry(39),
		new ReservedModelEntry(40),

		new ModelEntry(41, "E3-110070-101x-01", 1, 4176, 0.37, 0.50, 1),
		new ModelEntry(42, "E3-210105-104x-01", 1, 8272, 0.55, 0.75, 1),
		new ModelEntry(43, "E3-120043-1x1x-01", 1, 4689, 0.37, 0.50, 1),
		new ModelEntry(44, "E3-120070-1x1x-01", 1, 4690, 0.75, 1.00, 1),
		new ModelEntry(45, "E3-220105-1x4x-01", 1, 8785, 1.10, 1.50, 1),

		new ModelEntry(46, "E3-120061-1x1x",    0, 4697, 1.10, 1.50, 1),
		new ModelEntry(47, "E3-220043-1x4x",    0, 8785, 0.75, 1.00, 1),
		
		new ModelEntry(48, "E3-420240-1x4x",    0, 16976,5.50, 7.50, 1),
		new ModelEntry(49, "E3-420300-1x4x",    0, 16977,7.50, 10.00, 1),

		new ModelEntry(50, "E3-120061-3x0x",    0, 4633, 1.10, 1.50, 1),

		new ModelEntry(51, "E3-220043-3x4x",    0, 8721, 0.75, 1.00, 1),
		new ModelEntry(52, "E3-320140-3x4x",    0,12821, 3.00, 4.00, 1),
		new ModelEntry(53, "E3-420240-3x4x",    0,16912, 5.50, 7.50, 1),

		new ModelEntry(54, "E3-240022-3x4x",    0, 9236, 0.75, 1.00, 1),
		new ModelEntry(55, "E3-240077-3x4x",    0, 9240, 3.00, 4.00, 1),
		new ModelEntry(56, "E3-440240-3x4x",    0,17427, 11.00,15.00, 1),

		new ReservedModelEntry(57),
		new ReservedModelEntry(58),
		new ReservedModelEntry(59),
		new ReservedModelEntry(60),
		new ReservedModelEntry(61),
		new ReservedModelEntry(62),
		new ReservedModelEntry(63),
		new ReservedModelEntry(64),
		new ReservedModelEntry(65),
		new ReservedModelEntry(66),
		new ReservedModelEntry(67),
		new ReservedModelEntry(68),
		new ReservedModelEntry(69),
		new ReservedModelEntry(70),
		new ReservedModelEntry(71),
		new ReservedModelEntry(72),
		new ReservedModelEntry(73),
		new ReservedModelEntry(74),
		new ReservedModelEntry(75),

		new ModelEntry(76, "E3-110023-101x", 0,	4416, 0.37, 0.50,0),
		new ModelEntry(77, "E3-110043-101x", 0,	4417, 0.75, 1.00,0),
		new ModelEntry(78, "E3-210058-104x", 0,	8512, 1.10, 1.50,0),
		new ModelEntry(79, "E3-120023-1x1x", 0,	4674, 0.37, 0.50,0),
		new ModelEntry(80, "E3-120043-1x1x", 0,	4675, 0.75, 1.00,0),
		new ModelEntry(81, "E3-120070-1x1x", 0,	4676, 1.50, 2.00,0),
		new ModelEntry(82, "E3-220070-1x4x", 0,	8770, 1.50, 2.00,0),
		new ModelEntry(83, "E3-220105-1x4x", 0,	8771, 2.20, 3.00,0),
		new ModelEntry(84, "E3-320153-104x", 0,	12868,4.00, 5.00,0),
		
		new ReservedModelEntry(85 ),
		new ReservedModelEntry(86),
		new ReservedModelEntry(87),
		new ReservedModelEntry(88),
		
		new ModelEntry(89, "E3-120023-301x", 0, 4610, 0.37, 0.50,0),
		new ModelEntry(90, "E3-120043-301x", 0, 4611, 0.75, 1.00,0),
		new ModelEntry(91, "E3-120070-301x", 0, 4612, 1.50, 2.00,0),
		new ModelEntry(92, "E3-220070-3x4x", 0, 8706, 1.50, 2.00,0),
		new ModelEntry(93, "E3-220105-3x4x", 0, 8707, 2.20, 3.00,0),
		new ModelEntry(94, "E3-320180-3x4x", 0, 12800, 4.00, 5.00,0),
		new ModelEntry(95, "E3-320240-3x4x", 0, 12806, 5.50, 7.50,0),
		new ModelEntry(96, "E3-420300-3x4x", 0, 16897, 7.50,10.00,0),
		new ModelEntry(97, "E3-420460-3x4x", 0, 16898,11.00,15.00,0),
		new ModelEntry(98, "E3-520610-3x4x", 0, 20992,15.00,20.00,0),
		new ModelEntry(99, "E3-520720-3x4x", 0, 20993,18.00,25.00,0),
		
		new ReservedModelEntry(100),
		
		new ModelEntry(101, "E3-140022-3x1x", 0,   5125, 0.75, 1.00,0),
		new ModelEntry(102, "E3-140041-3x1x", 0,   5126, 1.50, 2.00,0),
		new ModelEntry(103, "E3-240041-3x4x", 0,   9221, 1.50, 2.00,0),
		new ModelEntry(104, "E3-240058-3x4x", 0,   9222, 2.20, 3.00,0),
		new ModelEntry(105, "E3-240095-3x4x", 0,   9223, 4.00, 5.00,0),
		new ModelEntry(106, "E3-340140-3x4x", 0,  13313, 5.50, 7.50,0),
		new ModelEntry(107, "E3-340180-3x4x", 0,  13314, 7.50,10.00,0),
		new ModelEntry(108, "E3-340240-3x4x", 0,  13315,11.00,15.00,0),
		new ModelEntry(109, "E3-440300-3x4x", 0,  17412,15.00,20.00,0),
		new ModelEntry(110, "E3-440390-3x4x", 0,  17413,18.50,25.00,0),
		new ModelEntry(111, "E3-440460-3x4x", 0,  17414,22.00,30.00,0),
		new ModelEntry(112, "E3-540610-3x4x", 0,  21506,30.00,40.00,0),
		new ModelEntry(113, "E3-540720-3x4x", 0,  21507,37.00,50.00,0),
		
		new ReservedModelEntry(114),
		new ReservedModelEntry(115),
		new ReservedModelEntry(116),

		new ModelEntry(117, "E3-110070-101x-01", 1, 4160, 0.37, 0.50,0),
		new ModelEntry(118, "E3-210105-104x-01", 1, 8256, 0.55, 0.75,0),
		new ModelEntry(119, "E3-120043-1x1x-01", 1, 4673, 0.37, 0.50,0),
		new ModelEntry(120, "E3-120070-1x1x-01", 1, 4674, 0.75, 1.00,0),
		new ModelEntry(121, "E3-220105-1x4x-01", 1, 8769, 1.10, 1.50,0),

		new ModelEntry(122, "E3-120061-1x1x", 0, 4681, 1.10, 1.50,0),
		new ModelEntry(123, "E3-220043-1x4x", 0, 8769, 0.75, 1.00,0),
		
		new ModelEntry(124, "E3-420240-1x4x", 0, 16960, 5.5, 7.5,0),
		new ModelEntry(125, "E3-420300-1x4x", 0, 16961, 7.5, 10.0,0),

		new ModelEntry(126, "E3-120061-3x0x", 0, 4617, 1.1, 1.5,0),

		new ModelEntry(127, "E3-220043-3x4x", 0, 8705, 0.75, 1.00,0),
		new ReservedModelEntry(128),
		new ModelEntry(129, "E3-420240-3x4x", 0, 16896, 5.50, 7.50,0),

		new ReservedModelEntry(130),
		new ReservedModelEntry(131),
		new ModelEntry(132, "E3-440240-3x4x", 0, 17411, 11.00, 15.00,0),

	};

	/**
	 * Each number is 100 times its label, the scale used by create's switch, mapBase and
	 * getSoftwareVersionForValue. These must be declared before the version arrays below, since
	 * static fields initialize in textual order and the arrays would otherwise capture nulls.
	 */
	static final Device$SoftwareVersion
		VERSION_3_00 = new Device$SoftwareVersion(300, "3.00"),
		VERSION_3_01 = new Device$SoftwareVersion(301, "3.01"),
		VERSION_3_02 = new Device$SoftwareVersion(302, "3.02"),
		VERSION_3_03 = new Device$SoftwareVersion(303, "3.03"),
		VERSION_3_04 = new Device$SoftwareVersion(304, "3.04"),
		VERSION_3_05 = new Device$SoftwareVersion(305, "3.05"),
		VERSION_3_06 = new Device$SoftwareVersion(306, "3.06"),
		VERSION_3_07 = new Device$SoftwareVersion(307, "3.07"),
		VERSION_3_08 = new Device$SoftwareVersion(308, "3.08"),
		VERSION_3_09 = new Device$SoftwareVersion(309, "3.09"),
		VERSION_3_10 = new Device$SoftwareVersion(310, "3.10"),
		VERSION_3_11 = new Device$SoftwareVersion(311, "3.11"), 
		VERSION_3_12 = new Device$SoftwareVersion(312, "3.12");
	
	/**
	 * Ordered oldest to newest; LATEST_VERSION takes the last element, so a version appended here
	 * also becomes the default in getSoftwareVersionForValue.
	 */
	public static final Device$SoftwareVersion[] PHANTOM_VERSIONS = new Device$SoftwareVersion[] {
		VERSION_3_00, VERSION_3_01, VERSION_3_02, VERSION_3_03, VERSION_3_04, VERSION_3_05, VERSION_3_06, VERSION_3_07, VERSION_3_08, VERSION_3_09, VERSION_3_10, VERSION_3_11, VERSION_3_12
	};
	public static final Device$SoftwareVersion LATEST_VERSION = PHANTOM_VERSIONS[PHANTOM_VERSIONS.length - 1];
	/**
	 * A separate array from PHANTOM_VERSIONS with the same contents; getSupportedVersions returns
	 * this one, so the two lists can differ.
	 */
	public static final Device$SoftwareVersion[] SELECTABLE_VERSIONS = new Device$SoftwareVersion[] {
		VERSION_3_00, VERSION_3_01, VERSION_3_02, VERSION_3_03, VERSION_3_04, VERSION_3_05, VERSION_3_06, VERSION_3_07, VERSION_3_08, VERSION_3_09, VERSION_3_10, VERSION_3_11, VERSION_3_12
	};

	/**
	 * Passed to ParameterFileLoader so both parameter files come back sorted the same way.
	 */
	private static final Comparator parameterComparator = Parameter.COMPARATOR;

	/**
	 * Replaced by setModel only for phantoms; getFrameSize, and so every image lookup, follows
	 * this field.
	 */
	private Device$Model model;
	/**
	 * Set once in the constructor; nothing in this class changes it.
	 */
	private Device$SoftwareVersion softwareVersion;

	/**
	 * Its length, three, is the row width of the three image tables and the number of items in the
	 * image submenu; a rating's index is its column.
	 */
	private static final String[] IP_RATINGS = new String[] { "IP20", "IP66 / NEMA 4X switched", "IP66 / NEMA 4X unswitched" };

	/**
	 * Rows are frame sizes 1 to 5 and columns follow IP_RATINGS, indexed by getImageIndex; the
	 * frame size 5 row fills only its first column, the only one getImageIndex picks for that
	 * size.
	 */
	private static final String[] IMAGE_PATHS_JPG = new String[] {
		"type11/IP20/1.jpg",	"type11/IP66sw/1.jpg",	"type11/IP66/1.jpg",
		"type11/IP20/2.jpg",	"type11/IP66sw/2.jpg",	"type11/IP66/2.jpg",
		"type11/IP20/3.jpg",	"type11/IP66sw/3.jpg",	"type11/IP66/3.jpg",
		"type11/IP20/4.jpg",	"type11/IP66sw/4.jpg",	"type11/IP66/4.jpg",
		"type11/IP20/5.jpg",	null,					null
	};

	/**
	 * Same layout as IMAGE_PATHS_JPG, read by getExecuteIcon.
	 */
	private static final String[] IMAGE_PATHS_GIF = new String[] {
		"type11/IP20/1.gif",	"type11/IP66sw/1.gif",	"type11/IP66/1.gif",
		"type11/IP20/2.gif",	"type11/IP66sw/2.gif",	"type11/IP66/1.gif",
		"type11/IP20/3.gif",	"type11/IP66sw/3.gif",	"type11/IP66/1.gif",
		"type11/IP20/4.gif",	"type11/IP66sw/4.gif",	"type11/IP66/1.gif",
		"type11/IP20/5.gif",	null,					null
	};

	/**
	 * Same layout as IMAGE_PATHS_JPG; package-visible so the phantom subclass can index it with
	 * getImageIndex.
	 */
	static final String[] PHANTOM_IMAGE_PATHS = new String[] {
		"type11/IP20/1p.jpg",	"type11/IP66sw/1p.jpg",	"type11/IP66/1p.jpg",
		"type11/IP20/2p.jpg",	"type11/IP66sw/2p.jpg",	"type11/IP66/2p.jpg",
		"type11/IP20/3p.jpg",	"type11/IP66sw/3p.jpg",	"type11/IP66/3p.jpg",
		"type11/IP20/4p.jpg",	"type11/IP66sw/4p.jpg",	"type11/IP66/4p.jpg",
		"type11/IP20/5p.jpg",	null,					null
	};

	/**
	 * Each row is {first id, second id}; addExtraItems adds every pair, getParameterItems adds a
	 * pair when asked for its second id and getRelatedItems when asked for its first, so each pair
	 * is reachable from both ends.
	 */
	private static final int[][] CONNECTION_PAIRS = {
			{ 1024, 1025 },
			{ 1026, 1027 },
			{ 1028, 1029 },
			{ 1030, 1031 },
	};

	/**
	 * True only for names ending in -01; loadParameterSet uses this to choose the alternate
	 * parameter file.
	 */
	public static boolean is01Model(Device$Model model) {
		return model.name.endsWith("-01");
	}
	
	/**
	 * Returns the real models in table order, dropping ReservedModelEntry placeholders.
	 */
	public static ModelEntry[] getModelEntries() {
		ArrayList<ModelEntry> list = new ArrayList<ModelEntry>();
		for (ModelEntry nextModelEntry: models)
			if (!(nextModelEntry instanceof ReservedModelEntry))
				list.add(nextModelEntry);
		return list.toArray(new ModelEntry[list.size()]);
	}
	
	/**
	 * Probes by reading parameter 6 as UINT16 and discards the value; any exception counts as
	 * unreadable, which makes create build the unresolved subclass instead of reading the version.
	 */
	private static boolean isReadable(Device$Factory df) {
		try {
			df.readValue(6, TransferType.UINT16_TYPE);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads parameter 12 as the device id and 17 as the type, then scans models for the first
	 * entry with both equal. With no match it shows a message giving the id in hex, e.g. 4432
	 * prints as 0x1150, and returns Device$Model.UNKNOWN rather than null.
	 */
	public static Device$Model findModel(Device d) {
		int did = (int) d.readValue(12, TransferType.UINT16_TYPE);
		int ty = (int) d.readValue(17, TransferType.UINT16_TYPE);
		for (int i = 0; i < models.length; i++)
			if (models[i].deviceId == did && models[i].type == ty)
				return models[i];
		Toolbox.showMessage("Unable to find ODE3 model for: id = 0x" + Integer.toHexString(did) + ", type = " + ty);
		return Device$Model.UNKNOWN;
	}
	
	/**
	 * Models ending in -01 load type11-sp.txt and all others type11.txt; both are sorted with
	 * Parameter.COMPARATOR and loaded for the given version.
	 */
	public static ParameterTable loadParameterSet(Device$Model model, Device$SoftwareVersion version) {
		if (is01Model(model))
			return ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type11-sp.txt", version, parameterComparator);
		else
			return ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type11.txt", version, parameterComparator);
	}
		
	// For the DevicePhantomFactory...
	
	public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int modelIndex) {
		return PHANTOM_VERSIONS;
	}
	
	/**
	 * Must stay in step with the parameter that create and mapBase read the version from.
	 */
	public static int getSoftwareVersionParameterId() {
		return 15;
	}

	/**
	 * Scales by 100 and truncates to int, e.g. 3.10 gives 310 and VERSION_3_10; any value that
	 * does not land on 300 to 312 returns LATEST_VERSION rather than failing.
	 */
	public static Device$SoftwareVersion getSoftwareVersionForValue(double value) {
		switch ((int) (100 * value)) {
		case 300: return VERSION_3_00;
		case 301: return VERSION_3_01;
		case 302: return VERSION_3_02;
		case 303: return VERSION_3_03;
		case 304: return VERSION_3_04;
		case 305: return VERSION_3_05;
		case 306: return VERSION_3_06;
		case 307: return VERSION_3_07;
		case 308: return VERSION_3_08;
		case 309: return VERSION_3_09;
		case 310: return VERSION_3_10;
		case 311: return VERSION_3_11;
		case 312: return VERSION_3_12;
		default: return LATEST_VERSION;
		}
	}

    /**
     * Reads the version only after isReadable succeeds. Each known value from 300 to 312 builds
     * its version subclass with the revision code as firmware number and findModel's result as
     * model, so that path also reads parameters 12 and 17. An unknown value builds the V312 class
     * when debugging is enabled and the Unknown class otherwise; an unreadable device builds the
     * Unresolved class from the factory itself.
     */
    public static DeviceODE3 create(Device$Factory df) {
    	if (isReadable(df)) {
    		// Read as a raw integer such as 310, whereas mapBase parses a decimal string such as
    		// "3.10" and scales it.
    		int ver = (int) df.readValue(15, TransferType.UINT16_TYPE);
    		switch(ver) {
    		case 300:
    			return new DeviceODE3$V300(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 301:
    			return new DeviceODE3$V301(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 302:
    			return new DeviceODE3$V302(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 303:
    			return new DeviceODE3$V303(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 304:
    			return new DeviceODE3$V304(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 305:
    			return new DeviceODE3$V305(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 306:
    			return new DeviceODE3$V306(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 307:
    			return new DeviceODE3$V307(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 308:
    			return new DeviceODE3$V308(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 309:
    			return new DeviceODE3$V309(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 310:
    			return new DeviceODE3$V310(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 311:
    			return new DeviceODE3$V311(df.getAddress(), df.getRevisionCode(), findModel(df));
    		case 312:
    			return new DeviceODE3$V312(df.getAddress(), df.getRevisionCode(), findModel(df));
    			
    		default:
    			if (Capabilities.isDebugEnabled()) {
    				System.out.println("E3 unknown version " + ver + "; using \"latest\" version for debugging");
    				return new DeviceODE3$V312(df.getAddress(), df.getRevisionCode(), findModel(df));
    			} else
    				return new DeviceODE3$Unknown(df.getAddress(), df.getRevisionCode());
    		}
    	} else
    		return new DeviceODE3$Unresolved(df);
    }

	/**
	 * No device reads happen here; the caller supplies model, version and firmware number.
	 */
	public static DeviceODE3 createPhantom(DeviceAddress addr, Device$Model model, Device$SoftwareVersion version, int firmwareVersion) {
		return new DeviceODE3$Phantom(addr, model, version, firmwareVersion);
	}

	/**
	 * The parameter table is chosen from the model and version passed in; each subclass binds
	 * firmware only after this constructor returns.
	 */
	DeviceODE3(DeviceAddress addr, Device$Model model, Device$SoftwareVersion version) {
		super(addr, DeviceType.ODE3);
		this.model = model;
		this.softwareVersion = version;
		initParameterTable(loadParameterSet(model, version));
	}

	@Override
	public Device$Model getModel() {
		return model;
	}

	/**
	 * Only phantoms change model in place: the field is replaced, the new model's capability
	 * defaults are applied with progress reported to the listener, and a DeviceEvent with code 39
	 * is fired; live devices defer to the base class.
	 */
	@Override
	public void setModel(Device$Model model, ProgressListener listener) {
		if (isPhantom()) {
			this.model = model;
			applyModelDefaults(model.getCapabilities(), listener);
			fireEvent(new DeviceEvent(this, 39));
		} else {
			super.setModel(model, listener);
		}
	}
	
	@Override
	public Device$SoftwareVersion getSoftwareVersion() {
		return softwareVersion;
	}

	@Override
	public Device$SoftwareVersion[] getSupportedVersions() {
		return SELECTABLE_VERSIONS;
	}
	
	@Override
	public int getFamilyCode() {
		return 32;
	}

	@Override
	public int getRevision() {
		return 32;
	}

	@Override
	public double getDefaultScale() {
		return 5;
	}

	@Override
	public int[] getExtraParameterIds() {
		return ratedParameterIds;
	}
	
	@Override
	public int[] getDefaultIds() {
	    return phantomParameterIds;
    }

	@Override
	protected int[] getPollIds() {
		return hiddenParameterIds;
	}

	/**
	 * Parameter 6, the same id isReadable probes; the unresolved subclass returns this as its
	 * priority poll parameter.
	 */
	@Override
	protected Parameter getFallbackParam() {
		return getParameter(6);
	}
	
	/**
	 * Looks up key 15, the version id create reads, and scales the parsed string by 100, e.g.
	 * "3.10" gives 310; a missing entry returns 0. The literal 15 is boxed to an Integer key, so
	 * the map must be keyed by Integer, and a non-numeric string makes parseDouble throw
	 * NumberFormatException.
	 */
	@Override
	protected int mapBase(HashMap tmpRaw) {
		int templateCode = 0;
		String raw = (String) tmpRaw.get(15);
		if (raw != null) {
			double swVers = Double.parseDouble(raw);
			templateCode = (int)(swVers * 100);
		}
		return templateCode;
	}

	@Override
	public boolean supportsMarshaledPoll() {
		return true;
	}

    @Override
    public boolean isRemovable() {
        return hasUserData();
    }

    @Override
    public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
		return Toolbox.graphicsUrl("type11/default-graphics.dw-system");
	}
	
	/**
	 * Only 249 to 251 (0xF9 to 0xFB) have their own strings; any other number is appended to the
	 * generic unknown-code text, e.g. 17 gives that text followed by 17.
	 */
	@Override
	public String describeDeviceError(int errorNumber) {
		switch (errorNumber) {
		case 249:
			return Toolbox.getString("DEV_ERRCODE_F9");
		case 250:
			return Toolbox.getString("DEV_ERRCODE_FA");
		case 251:
			return Toolbox.getString("DEV_ERRCODE_FB");
		}
		return Toolbox.getString("ERRCODE_UNKNOWN") + errorNumber;
	}

	@Override
	public String getCommandName() {
		return "type11/ode3.dvg";
	}

	/**
	 * Any exception falls back to the base badge, including the out-of-range index from a model
	 * whose frame size is 0.
	 */
	@Override
	protected com.briririx.savvy.connections.Shape2 getDefaultBadge() {
		try {
			return new GraphicImage(0, 0, 1.0, Toolbox.getImage(IMAGE_PATHS_JPG[getImageIndex()]));
		} catch (Exception e) {
			return super.getDefaultBadge();
		}
	}
	
	/**
	 * Same index and fallback as getDefaultBadge, using the GIF table.
	 */
	@Override
	public Icon getExecuteIcon() {
		try {
			return Toolbox.getIcon(IMAGE_PATHS_GIF[getImageIndex()]);
		} catch (Exception e) {
			return super.getExecuteIcon();
		}
	}
	
	// Index into the image tables: one row of IP ratings per frame size.
    protected int getImageIndex() {
		// The rating column comes from the firmware only when hasSubMenu is true, that is, frame
		// sizes 1 to 4; frame size 5 stays at column 0, the only filled slot in its row.
		int proto = 0;
		if (hasSubMenu()) {
			Firmware firmware = getFirmware2();
			if (firmware != null)
				proto = firmware.getAuxIcon();
		}
		int frameSize = getFrameSize();
		// E.g. frame size 3 with rating 2 gives 3*(3-1)+2 = 8, the IP66 image in row 3; frame size
		// 0 gives -3, out of range, which the callers catch.
		return (IP_RATINGS.length * (frameSize - 1)) + proto;
	}
   
	// Frame size of the current model, or 0 if it is not in the table.
	private int getFrameSize() {
		int frameSize = 0;
		if (model != null) {
			// Matches by getId, not by deviceId and type as findModel does; the first entry with
			// the same id supplies the frame size, and a null model gives 0.
			for (int i = 0; i < models.length; i++)
				if (models[i].getId() == model.getId())
					return models[i].frameSize;
		}
		return frameSize;
	}
	
    /**
     * Frame sizes 1 to 4 have three image variants to choose from; sizes 5 and 0 have none.
     */
    @Override
    public boolean hasSubMenu() {
    	switch (getFrameSize()) {
    	case 1: case 2: case 3: case 4:
    		return true;
    	default:
    		return false;
    	}
    }
    
    /**
     * Adds one item per IP rating, selecting the one whose index equals the firmware's stored
     * rating; with no firmware the menu is returned empty. Each item carries its index i, the
     * value onSelected compares.
     */
    @Override
    public JMenu buildSubMenu(boolean enabled) {
    	JMenu submenu = new JMenu(Toolbox.getString("TITLE_SWITCH_DEVICE_IMAGE"));
		Firmware firmware = getFirmware2();
		if (firmware != null) {
			int ratingIndex = firmware.getAuxIcon();
			for (int i = 0; i < IP_RATINGS.length; i++) {
				submenu.add(new DeviceItemMenuItem(this, i, IP_RATINGS[i], i == ratingIndex));
		    }
		}
        submenu.setEnabled(enabled);
		return submenu;
    }
    
	/**
	 * Stores the chosen rating in the firmware only when it differs, so choosing the current entry
	 * does nothing; getImageIndex reads it on the next image lookup.
	 */
	@Override
	public void onSelected(int choice) {
		Firmware firmware = getFirmware2();
		if (firmware != null)
			if (firmware.getAuxIcon() != choice)
				firmware.setAuxIcon(choice);
	}

	private int[][] getConnectionPairs() {
		return CONNECTION_PAIRS;
	}

	@Override
	public void addExtraItems(List output) {
		int[][] CONNECTION_PAIRS = getConnectionPairs();
		for (int i = 0; i < CONNECTION_PAIRS.length; i++)
			output.add(new ConnectionPair(getParameter(CONNECTION_PAIRS[i][0]), getParameter(CONNECTION_PAIRS[i][1])));
	}
	
	/**
	 * Adds a pair to the base list when paramId is its second id, e.g. 1025 adds the 1024/1025
	 * pair.
	 */
	@Override
	public List getParameterItems(int paramId) {
		int[][] CONNECTION_PAIRS = getConnectionPairs(); 
		List output = super.getParameterItems(paramId);
		for (int i = 0; i < CONNECTION_PAIRS.length; i++)
			if (paramId == CONNECTION_PAIRS[i][1])
				output.add(new ConnectionPair(getParameter(CONNECTION_PAIRS[i][0]), getParameter(CONNECTION_PAIRS[i][1])));
		return output;
	}
	
	/**
	 * Mirror of getParameterItems keyed on the first id, e.g. 1024 adds the same pair.
	 */
	@Override
	public List getRelatedItems(int paramId) {
		int[][] CONNECTION_PAIRS = getConnectionPairs(); 
		List output = super.getRelatedItems(paramId);
		for (int i = 0; i < CONNECTION_PAIRS.length; i++)
			if (paramId == CONNECTION_PAIRS[i][0])
				output.add(new ConnectionPair(getParameter(CONNECTION_PAIRS[i][0]), getParameter(CONNECTION_PAIRS[i][1])));
		return output;
	}

	@Override
	public boolean supportsDataViews() {
		return true;
	}
	
	@Override
	public String getDataViewPath() {
		return "com/briririx/savvy/data/type11fb.txt";
	}

	@Override
	public boolean isTestable() {
		return false;
	}
	
	@Override
	public boolean canCalibrate() {
		return this.hasRemoteAccess(); 
	}
	
}
