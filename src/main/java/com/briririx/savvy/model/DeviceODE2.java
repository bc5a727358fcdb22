/*
 * Models the ODE2 drive family and the static services around it. create probes a drive through
 * Device$Factory, reads parameter 15 as the software version, and picks a versioned, unknown or
 * unresolved subclass, while findModel maps the product id and type readings onto the fixed model
 * table. Each instance takes one of six preloaded parameter tables, chosen by version and by
 * whether the model name ends in "-01". Badge, icon and phantom images are indexed by the
 * firmware's aux-icon row and the model's flags, and the submenu switches that row. Four fixed
 * source/target parameter pairs are published as connections.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;

public abstract class DeviceODE2 extends DeviceFactoryTestable {
	/**
	 * Returned by getPollIds as the regular poll list; the Unresolved subclass replaces it with
	 * null.
	 */
	private static final int specialParameterIds[] = { 11, 140, 143, 153, 146 };
	private static final int readParameterIds[] = { 137, 135, 129 };
	/**
	 * getDefaultIds returns this array, which starts with the same three ids as readParameterIds
	 * and then adds seven more.
	 */
	private static final int writeParameterIds[] = { 137, 135, 129, 12, 13, 14, 17, 136, 139, 145 };

	/**
	 * Third SeriesCModel argument: entries 41 to 48, whose names end in "-01", pass this value
	 * plus one, and every other entry passes it unchanged.
	 */
	private static final int PRODUCT_BYTE_01 = 0;

	/**
	 * findModel scans this array in order and returns the first hit in each pass, so entry order
	 * decides between equal entries. kModels and hModels refer to entries by position, so
	 * inserting an entry anywhere but the end shifts their references.
	 */
	private static final SeriesCModel MODELS[] = {

		new SeriesCModel(  0, "ODE-2-11005-1Hx1x", PRODUCT_BYTE_01, 4432),	// 0
		new SeriesCModel(  1, "ODE-2-11010-1Hx1x", PRODUCT_BYTE_01, 4433),	// 1
		new SeriesCModel(  2, "ODE-2-21015-1Hx4x", PRODUCT_BYTE_01, 8528),	// 2
		new SeriesCModel(  3, "ODE-2-12005-xHx1x", PRODUCT_BYTE_01, 4690),	// 3
		new SeriesCModel(  4, "ODE-2-12010-xHx1x", PRODUCT_BYTE_01, 4691),	// 4
		new SeriesCModel(  5, "ODE-2-12020-xHx1x", PRODUCT_BYTE_01, 4692),	// 5
		new SeriesCModel(  6, "ODE-2-22020-1Hx4x", PRODUCT_BYTE_01, 8786),	// 6
		new SeriesCModel(  7, "ODE-2-22030-1Hx4x", PRODUCT_BYTE_01, 8787),	// 7
		new SeriesCModel(  8, "ODE-2-12037-xKx1x", PRODUCT_BYTE_01, 4674),	// 8
		new SeriesCModel(  9, "ODE-2-12075-xKx1x", PRODUCT_BYTE_01, 4675),	// 9
		new SeriesCModel( 10, "ODE-2-12150-xKx1x", PRODUCT_BYTE_01, 4676),	// 10
		new SeriesCModel( 11, "ODE-2-22150-1Kx4x", PRODUCT_BYTE_01, 8770),	// 11
		new SeriesCModel( 12, "ODE-2-22220-1Kx4x", PRODUCT_BYTE_01, 8771),	// 12
		new SeriesCModel( 13, "ODE-2-12005-3Hx1x", PRODUCT_BYTE_01, 4690),	// 13
		new SeriesCModel( 14, "ODE-2-12010-3Hx1x", PRODUCT_BYTE_01, 4691),	// 14
		new SeriesCModel( 15, "ODE-2-12020-3Hx1x", PRODUCT_BYTE_01, 4692),	// 15
		new SeriesCModel( 16, "ODE-2-22020-3Hx4x", PRODUCT_BYTE_01, 8722),	// 16
		new SeriesCModel( 17, "ODE-2-22030-3Hx4x", PRODUCT_BYTE_01, 8723),	// 17
		new SeriesCModel( 18, "ODE-2-32050-3Hx4x", PRODUCT_BYTE_01, 12816),	// 18
		new SeriesCModel( 19, "ODE-2-12037-3Kx1x", PRODUCT_BYTE_01, 4674),	// 19
		new SeriesCModel( 20, "ODE-2-12075-3Kx1x", PRODUCT_BYTE_01, 4675),	// 20
		new SeriesCModel( 21, "ODE-2-12150-3Kx1x", PRODUCT_BYTE_01, 4676),	// 21
		new SeriesCModel( 22, "ODE-2-22150-3Kx4x", PRODUCT_BYTE_01, 8706),	// 22
		new SeriesCModel( 23, "ODE-2-22220-3Kx4x", PRODUCT_BYTE_01, 8707),	// 23
		new SeriesCModel( 24, "ODE-2-32040-3Kx4x", PRODUCT_BYTE_01, 12800),	// 24
		new SeriesCModel( 25, "ODE-2-14010-3Hx1x", PRODUCT_BYTE_01, 5141),	// 25
		new SeriesCModel( 26, "ODE-2-14020-3Hx1x", PRODUCT_BYTE_01, 5142),	// 26
		new SeriesCModel( 27, "ODE-2-24020-3Hx4x", PRODUCT_BYTE_01, 9237),	// 27
		new SeriesCModel( 28, "ODE-2-24030-3Hx4x", PRODUCT_BYTE_01, 9238),	// 28
		new SeriesCModel( 29, "ODE-2-24050-3Hx4x", PRODUCT_BYTE_01, 9239),	// 29
		new SeriesCModel( 30, "ODE-2-34075-3Hx4x", PRODUCT_BYTE_01, 13329),	// 30
		new SeriesCModel( 31, "ODE-2-34100-3Hx4x", PRODUCT_BYTE_01, 13330),	// 31
		new SeriesCModel( 32, "ODE-2-34150-3Hx4x", PRODUCT_BYTE_01, 13331),	// 32
		new SeriesCModel( 33, "ODE-2-14075-3Kx1x", PRODUCT_BYTE_01, 4869),	// 33
		new SeriesCModel( 34, "ODE-2-14150-3Kx1x", PRODUCT_BYTE_01, 4870),	// 34
		new SeriesCModel( 35, "ODE-2-24150-3Kx4x", PRODUCT_BYTE_01, 8965),	// 35
		new SeriesCModel( 36, "ODE-2-24220-3Kx4x", PRODUCT_BYTE_01, 8966),	// 36
		new SeriesCModel( 37, "ODE-2-24400-3Kx4x", PRODUCT_BYTE_01, 8967),	// 37
		new SeriesCModel( 38, "ODE-2-34055-3Kx4x", PRODUCT_BYTE_01, 13057),	// 38
		new SeriesCModel( 39, "ODE-2-34075-3Kx4x", PRODUCT_BYTE_01, 13058),	// 39
		new SeriesCModel( 40, "ODE-2-34110-3Kx4x", PRODUCT_BYTE_01, 13059),	// 40

		new SeriesCModel( 41, "ODE-2-11005-1Hx1x-01", PRODUCT_BYTE_01 + 1, 4176),	// 41
		new SeriesCModel( 42, "ODE-2-21007-1Hx4x-01", PRODUCT_BYTE_01 + 1, 8272),	// 42
		new SeriesCModel( 43, "ODE-2-12005-1Hx1x-01", PRODUCT_BYTE_01 + 1, 4689),	// 43
		new SeriesCModel( 44, "ODE-2-12010-1Hx1x-01", PRODUCT_BYTE_01 + 1, 4690),	// 44
		new SeriesCModel( 45, "ODE-2-22015-1Hx4x-01", PRODUCT_BYTE_01 + 1, 8785),	// 45
		new SeriesCModel( 46, "ODE-2-12037-1Kx1x-01", PRODUCT_BYTE_01 + 1, 4673),	// 46
		new SeriesCModel( 47, "ODE-2-12075-1Kx1x-01", PRODUCT_BYTE_01 + 1, 4674),	// 47
		new SeriesCModel( 48, "ODE-2-22110-1Kx4x-01", PRODUCT_BYTE_01 + 1, 8769),	// 48
		new SeriesCModel( 49, "ODE-2-32040-1Kx4x",    PRODUCT_BYTE_01, 12864),		// 49
		new SeriesCModel( 50, "ODE-2-32050-1Hx4x",    PRODUCT_BYTE_01, 12880),		// 50
		};

	/**
	 * Entries whose name suffix carries a K, returned by getInternationalModels. Entry 49 sits
	 * between 12 and 19, so the order is not by index. Together with hModels it covers every
	 * MODELS entry exactly once: 23 entries here and 28 there, 51 in all.
	 */
	private static final SeriesCModel kModels[] = {
		MODELS[8],
		MODELS[9],
		MODELS[10],
		MODELS[11],
		MODELS[12],
		MODELS[49],
		MODELS[19],
		MODELS[20],
		MODELS[21],
		MODELS[22],
		MODELS[23],
		MODELS[24],
		MODELS[33],
		MODELS[34],
		MODELS[35],
		MODELS[36],
		MODELS[37],
		MODELS[38],
		MODELS[39],
		MODELS[40],
		MODELS[46],
		MODELS[47],
		MODELS[48]
		};

	/**
	 * Entries whose name suffix carries an H, returned by getHModels; entry 50 sits between 7 and
	 * 13.
	 */
	private static final SeriesCModel hModels[] = {
		MODELS[0],
		MODELS[1],
		MODELS[2],
		MODELS[3],
		MODELS[4],
		MODELS[5],
		MODELS[6],
		MODELS[7],
		MODELS[50],
		MODELS[13],
		MODELS[14],
		MODELS[15],
		MODELS[16],
		MODELS[17],
		MODELS[18],
		MODELS[25],
		MODELS[26],
		MODELS[27],
		MODELS[28],
		MODELS[29],
		MODELS[30],
		MODELS[31],
		MODELS[32],
		MODELS[41],
		MODELS[42],
		MODELS[43],
		MODELS[44],
		MODELS[45]
		};

	/**
	 * selectDataFile compares versions by reference (==), and the subclasses pass these exact
	 * instances. A separately built Device$SoftwareVersion with value 110 therefore would not
	 * match V110 and would get the 1.20 tables.
	 */
	static final Device$SoftwareVersion V103 = new Device$SoftwareVersion(103, "1.03");
	static final Device$SoftwareVersion V110 = new Device$SoftwareVersion(110, "1.10");
	static final Device$SoftwareVersion V120 = new Device$SoftwareVersion(120, "1.20");

	/**
	 * Used when selectDataFile gets a null version, and when getSoftwareVersionForValue meets a
	 * value it does not list.
	 */
	public static final Device$SoftwareVersion DEFAULT_VERSION = V120;

	public static final Device$SoftwareVersion VERSIONS[] = { V103, V110, V120 };

	private static final Comparator COMPARATOR = Parameter.COMPARATOR;
	/**
	 * Six tables are loaded when the class initialises, each file once per version: type0D.txt
	 * serves regular models and type0D-sp.txt serves models whose names end in "-01".
	 */
	private static ParameterTable data103 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0D.txt", V103, COMPARATOR);
	private static ParameterTable data110 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0D.txt", V110, COMPARATOR);
	private static ParameterTable data120 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0D.txt", V120, COMPARATOR);
	private static ParameterTable phantomData103 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0D-sp.txt", V103, COMPARATOR);
	private static ParameterTable phantomData110 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0D-sp.txt", V110, COMPARATOR);
	private static ParameterTable phantomData120 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0D-sp.txt", V120, COMPARATOR);

	/** Whether the model is an ODE2 drive (its part number starts "ODE-2"). */
	public static boolean isODE2Model(Device$Model model) {
		return model.name != null && model.name.startsWith("ODE-2");
	}

	public static boolean is01Model(Device$Model model) {
		// Unlike isODE2Model, this does not check for a null name; a model with a null name throws
		// NullPointerException here.
		return model.name.endsWith("-01");
	}

	//--- Static services ------------------------------------------------------------------

	public static SeriesCModel[] getHModels() {
		return hModels;
	}

	public static SeriesCModel[] getInternationalModels() {
		return kModels;
	}

	/**
	 * Probes parameter 6 as UINT16. Any exception, a communication failure included, counts as
	 * unreadable and sends create to the Unresolved subclass.
	 */
	private static boolean isReadable(Device$Factory factory) {
		try {
			factory.readValue(6, TransferType.UINT16_TYPE);
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}

	public static Device$Model findModel(Device device) {
		// Both readings are UINT16 values cast to int, so they range from 0 to 65535.
		int productId = (int)device.readValue(12, TransferType.UINT16_TYPE);
		int type = (int)device.readValue(17, TransferType.UINT16_TYPE);

		// exact match first, then the model's own matching rule
		for (int k = 0; k < MODELS.length; k++)
			if (MODELS[k].enclosureSize == productId && MODELS[k].frameSize == type)
				return MODELS[k];
		// The second pass, which applies each model's own matchesCode, runs only when no entry
		// matches both fields exactly.
		for (int k = 0; k < MODELS.length; k++)
			if (MODELS[k].matchesCode(productId, type))
				return MODELS[k];
			
		// When both passes fail, the user sees the id in hex and the type in decimal, and UNKNOWN
		// is returned rather than null. For example, productId 4690 is shown as "0x1252".
		Toolbox.showMessage("Unable to find ODE2 model for: id = 0x"
				+ Integer.toHexString(productId) + ", type = " + type);
		return Device$Model.UNKNOWN;
	}

	/**
	 * For example, V110 with a name ending "-01" gives phantomData110. Any version other than V103
	 * or V110, including an unlisted instance, gets one of the 1.20 tables.
	 */
	public static ParameterTable selectDataFile(Device$Model model, Device$SoftwareVersion version) {
		if (version == null) version = DEFAULT_VERSION;

		if (version == V103)
			return is01Model(model) ? phantomData103 : data103;
		else if (version == V110)
			return is01Model(model) ? phantomData110: data110;
		else
			return is01Model(model) ? phantomData120 : data120;
	}

	/**
	 * The deviceClass argument is ignored; every call offers the same three versions.
	 */
	public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int deviceClass) {
		return VERSIONS;
	}

	public static int getSoftwareVersionParameterId() {
		return 15;
	}

	/**
	 * Scales by 100 and truncates, so 1.2 becomes 120 and maps to V120. An unlisted value such as
	 * 2.0 (200) returns DEFAULT_VERSION, never null.
	 */
	public static Device$SoftwareVersion getSoftwareVersionForValue(double value) {
		switch ((int)(value * 100)) {
			case 103:  return V103;
			case 110:  return V110;
			case 120:  return V120;
		}
		return DEFAULT_VERSION;
	}

	/**
	 * Drives that fail the probe become Unresolved, which later starts a fresh probe itself.
	 * Readable drives report the version in hundredths as a raw integer, such as 110 for 1.10.
	 * findModel runs only in the three known-version branches, so an unrecognised version yields
	 * Unknown without a model lookup.
	 */
	public static DeviceODE2 create(Device$Factory factory) {
		if (isReadable(factory)) {
			int version = (int)factory.readValue(15, TransferType.UINT16_TYPE);
			switch (version) {
				case 103: return new DeviceODE2$V103(factory.getAddress(), factory.getRevisionCode(), findModel(factory));
				case 110: return new DeviceODE2$V110(factory.getAddress(), factory.getRevisionCode(), findModel(factory));
				case 120:  return new DeviceODE2$V120(factory.getAddress(), factory.getRevisionCode(), findModel(factory));
				default:
					if (Capabilities.isDebugEnabled())
						System.out.println("E2 unknown version " + version);
					return new DeviceODE2$Unknown(factory.getAddress(), factory.getRevisionCode());

				}
			}
		else
			return new DeviceODE2$Unresolved(factory);
		}

	public static DeviceODE2 createPhantom(DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmwareVersion) {
		return new DeviceODE2$Phantom(address, model, version, firmwareVersion);
		}

	/**
	 * The parameter table is chosen here from the arguments; the subclass constructors then bind
	 * firmware, which getImageIndex needs.
	 */
	DeviceODE2(DeviceAddress address, Device$Model model, Device$SoftwareVersion version) {
		super(address, DeviceType.ODE2);
		this.model = model;
		this.softwareVersion = version;
		initParameterTable(selectDataFile(model, version));
		}

	private Device$Model model;
	private Device$SoftwareVersion softwareVersion;

	// --- Device methods ------------------------------------------------------------------

	@Override
	public Device$Model getModel() {
		return model;
	}

	@Override
	public void setModel(Device$Model model, ProgressListener listener) {
		// Phantoms change the model locally, apply its capability defaults and fire event 39 to
		// notify listeners; devices that are not phantoms defer to the superclass.
		if (isPhantom()) {
			this.model = model;
			applyModelDefaults(model.getCapabilities(), listener);
			fireEvent(new DeviceEvent(this, 39));
			}
		else
			super.setModel(model, listener);
		}

	@Override
	public Device$SoftwareVersion getSoftwareVersion() {
		return softwareVersion;
		}

	@Override
	public int getFamilyCode() {
		return 0x20;
		}

	@Override
	public int getRevision() {
		return 0x20;
		}

	@Override
	public double getDefaultScale() {
		return 5.0;
	}

	@Override
	public int[] getExtraParameterIds() {
		return readParameterIds;
		}

	@Override
	public int[] getDefaultIds() {
		return writeParameterIds;
		}

	@Override
	protected int[] getPollIds() {
		return specialParameterIds;
		}

	@Override
	protected Parameter getFallbackParam() {
		// This is the same parameter 6 that isReadable probes; Unresolved polls it as its priority
		// parameter.
		return getParameter(6);
		}

	/**
	 * Property 15 holds the version as text. For example, "1.10" parses to 1.1 and truncates to
	 * 110, and an absent entry gives 0. The lookup key is the boxed Integer 15, so the map must be
	 * keyed by Integer, and text that is not numeric throws NumberFormatException.
	 */
	@Override
	protected int mapBase(HashMap deviceProperties) {
		int version = 0;
		String s = (String)deviceProperties.get(15);
		if (s != null)
			version = (int)(Double.parseDouble(s) * 100);

		return version;
		}

	@Override
	public boolean supportsMarshaledPoll() {
		return false;
		}

	@Override
	public boolean isRemovable() {
		// Removal is allowed only while the device holds user data.
		return hasUserData();
		}

	@Override
	public URL getTemplateUrl() throws MalformedURLException, URISyntaxException {
		return Toolbox.graphicsUrl("type0D/default-graphics.dw-system");
		}

	@Override
	protected boolean isRetryable(int errorCode) {
		// Only error code 6 is retried; describeDeviceError maps it to MBUS_ERRCODE_06.
		return errorCode == 6;
		}

	@Override
	public String describeDeviceError(int errorCode) {
		// Codes 1 to 8, 0xfa and 0xfb map to message keys. Any other code gets the unknown-code
		// text followed by the code in decimal, so 9 yields that text plus "9".
		switch (errorCode) {
			case 0x01: return Toolbox.getString("MBUS_ERRCODE_01");
			case 0x02: return Toolbox.getString("MBUS_ERRCODE_02");
			case 0x03: return Toolbox.getString("MBUS_ERRCODE_03");
			case 0x04: return Toolbox.getString("MBUS_ERRCODE_04");
			case 0x05: return Toolbox.getString("MBUS_ERRCODE_05");
			case 0x06: return Toolbox.getString("MBUS_ERRCODE_06");
			case 0x07: return Toolbox.getString("MBUS_ERRCODE_07");
			case 0x08: return Toolbox.getString("MBUS_ERRCODE_08");
			case 0xfa: return Toolbox.getString("DEV_ERRCODE_FA");
			case 0xfb: return Toolbox.getString("DEV_ERRCODE_FB");
			default:   return Toolbox.getString("ERRCODE_UNKNOWN") + errorCode;
			}
		}

	@Override
	public String getCommandName() {
		return "type0D/ode2.dvg";
		}

	// --- Per-device images ---------------------------------------------------------------

	private static final String PHOTO_PATHS[] = {
		"type0D/ip20/ode2-1.jpg", "type0D/ip20/ode2-2.jpg", "type0D/ip20/ode2-3.jpg",
		"type0D/ip55/ode2-1.jpg", "type0D/ip55/ode2-2.jpg", "type0D/ip55/ode2-3.jpg",
		"type0D/ip66/ode2-1.jpg", "type0D/ip66/ode2-2.jpg", "type0D/ip66/ode2-3.jpg",
		};

	/**
	 * Like PHOTO_PATHS, this array has three rows of three, one row per entry of IP_RATINGS, so an
	 * index is row * 3 + variant.
	 */
	private static final String GRAPHIC_PATHS[] = {
		 "type0D/ip20/ode2-1.gif",  "type0D/ip20/ode2-2.gif",  "type0D/ip20/ode2-3.gif",
		 "type0D/ip55/ode2-1.gif",  "type0D/ip55/ode2-2.gif",  "type0D/ip55/ode2-3.gif",
		 "type0D/ip66/ode2-1.gif",  "type0D/ip66/ode2-2.gif",  "type0D/ip66/ode2-3.gif",
		};

	/**
	 * Package-visible because the Phantom subclass picks its badge from this array with the same
	 * getImageIndex layout.
	 */
	static final String PHANTOM_PHOTO_PATHS[] = {
		 "type0D/ip20/ode2-1-phantom.jpg",  "type0D/ip20/ode2-2-phantom.jpg",  "type0D/ip20/ode2-3-phantom.jpg",
		 "type0D/ip55/ode2-1-phantom.jpg",  "type0D/ip55/ode2-2-phantom.jpg",  "type0D/ip55/ode2-3-phantom.jpg",
		 "type0D/ip66/ode2-1-phantom.jpg",  "type0D/ip66/ode2-2-phantom.jpg",  "type0D/ip66/ode2-3-phantom.jpg",
		};
	
	/**
	 * Its length, 3, is both the row width in getImageIndex and the number of submenu items, so it
	 * must match the rows in the path arrays.
	 */
	private static final String[] IP_RATINGS = new String[] { "IP20", "IP55", "IP66" };

	@Override
	protected com.briririx.savvy.connections.Shape2 getDefaultBadge() {
		try {
			// An index outside the array throws ArrayIndexOutOfBoundsException, which is caught
			// here so the parent's badge is used instead.
			return new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(PHOTO_PATHS[getImageIndex()]));
			}
		catch (Exception ex) {
			return super.getDefaultBadge();
			}
		}

	@Override
	public Icon getExecuteIcon() {
		try {
			return Toolbox.getIcon(GRAPHIC_PATHS[getImageIndex()]);
			}
		catch (Exception ex) {
			return super.getExecuteIcon();
			}
		}

	/**
	 * For example, aux icon 1 with a matching model whose getFlags() returns 2 gives 1 * 3 + (2 -
	 * 1) = 4, which is "type0D/ip55/ode2-2.jpg". Models are matched by id, not by reference. With
	 * no firmware the row is 0, and with no matching model the column is 0.
	 */
	protected int getImageIndex() {

		int versionIndex = 0;
		Firmware firmware = getFirmware2();
		if (firmware != null)
			versionIndex = firmware.getAuxIcon();

		int deviceIndex = 0;
		if (model != null) {
			for (int k = 0; k < MODELS.length; k++)
				if (MODELS[k].getId() == model.getId()) {
					 deviceIndex = MODELS[k].getFlags() - 1;
					 break;
					}
			}

		return (versionIndex * IP_RATINGS.length) + deviceIndex;
		}

	// --- Menu and connection methods -----------------------------------------------------

	@Override
	public boolean hasSubMenu() {
		return true;
		}

	@Override
	public JMenu buildSubMenu(boolean isSelected) {
		// Offers one item per IP rating and checks the current aux icon; without firmware the menu
		// is empty.
		JMenu submenu = new JMenu(Toolbox.getString("TITLE_SWITCH_DEVICE_IMAGE"));
	
		Firmware firmware = getFirmware2();
		if (firmware != null) {
			int n = firmware.getAuxIcon();
			for (int k = 0; k < IP_RATINGS.length; k++)
				submenu.add(new DeviceItemMenuItem(this, k, IP_RATINGS[k], k == n));
			}

		submenu.setEnabled(isSelected);
		return submenu;
		}

	@Override
	public void onSelected(int actionIndex) {
		 Firmware firmware = getFirmware2();
		 // Writes the aux icon only when it changes, and getImageIndex uses the new row on its
		 // next call.
		 if (firmware != null && firmware.getAuxIcon() != actionIndex)
			 firmware.setAuxIcon(actionIndex);
		 }

	/**
	 * Each pair is source then target parameter id.
	 */
	private static final int CONNECTION_PAIRS[][] = new int[][] {
			{ 1024, 1025 }, { 1026, 1027 }, { 1028, 1029 },	{ 1030, 1031 }
		};

	/**
	 * All three connection methods read the pairs through this accessor, so they always see the
	 * same table.
	 */
	private int[][] getConnectionPairs() {
		return CONNECTION_PAIRS;
		}

	@Override
	public void addExtraItems(List connections) {
		int connectionPairs[][] = getConnectionPairs();
		for (int k = 0; k < connectionPairs.length; k++)
			connections.add(new ConnectionPair(getParameter(connectionPairs[k][0]), getParameter(connectionPairs[k][1])));
	}

	/**
	 * Adds each pair whose target id equals id. For example, id 1025 adds the pair (1024, 1025),
	 * while getRelatedItems adds that same pair for id 1024, the source.
	 */
	@Override
	public List getParameterItems(int id) {
		int connectionPairs[][] = getConnectionPairs();
		List connections = super.getParameterItems(id);

		for (int k = 0; k < connectionPairs.length; k++)
			if (id == connectionPairs[k][1])
				connections.add(new ConnectionPair(getParameter(connectionPairs[k][0]), getParameter(connectionPairs[k][1])));

		return connections;
	}

	@Override
	public List getRelatedItems(int id) {
		int connectionPairs[][] = getConnectionPairs();
		List connections = super.getRelatedItems(id);

		for (int k = 0; k < connectionPairs.length; k++)
			if (id == connectionPairs[k][0])
				connections.add(new ConnectionPair(getParameter(connectionPairs[k][0]), getParameter(connectionPairs[k][1])));

		return connections;
		}

	// --- Data views ----------------------------------------------------------------------

	@Override
	public boolean supportsDataViews() {
		return true;
		}

	@Override
	public String getDataViewPath() {
		return "com/briririx/savvy/data/type0Dfb.txt";
		}

	// --- Testability ---------------------------------------------------------------------

	@Override
	public boolean isTestable() {
		return false;
	}

	@Override
	public boolean canCalibrate() {
		return true;
		}
	}
