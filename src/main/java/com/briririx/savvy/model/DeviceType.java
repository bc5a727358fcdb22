/*
 * Catalogs the kinds of device the program knows as fixed instances. Each instance ties a numeric
 * id to a generation, a device class and display names, and some also carry a firmware file code,
 * a file filter and a model selector class. Lookups by id (fromId, create) scan ALL_TYPES, so only
 * types listed there are found, and anything else yields UNKNOWN or an UnknownDevice. Per-type
 * behavior such as models, software versions and device creation is reached by looking up static
 * methods by name on the device class and invoking them through reflection with no receiver.
 * Equality, hashing and ordering all go by id alone.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ExtensionFileFilter;
import com.briririx.savvy.JlxFirmwareFileFilter;
import com.briririx.savvy.PlxFirmwareFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.JLModelSelector;
import com.briririx.savvy.ui.LTPBModelSelector;
import com.briririx.savvy.ui.MCModelSelector;
import com.briririx.savvy.ui.ModelSelector;
import com.briririx.savvy.ui.ODE2ModelSelector;
import com.briririx.savvy.ui.ODE3ModelSelector;
import com.briririx.savvy.ui.ODP2ModelSelector;
import com.briririx.savvy.ui.ODPModelSelector;
import com.briririx.savvy.ui.ODV2ModelSelector;
import com.briririx.savvy.ui.PLModelSelector;
import com.briririx.savvy.ui.YF7ModelSelector;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;

/**
 * 
 * <p>Describes a type of Device: its id, generation, device class, names,
 * firmware file code and file filter, and model selector.
 * The device class is accessed through its static methods by reflection.
 */
public class DeviceType
  implements Comparable
{
  /**
   * Parameter type lists for the reflective method and constructor lookups below; each must match
   * the looked-up signature exactly, with Integer.TYPE and Double.TYPE standing for primitive int
   * and double parameters.
   */
  private static final Class[] NO_ARGS = new Class[] {};
  private static final Class[] FACTORY_ARGS = new Class[] { Device$Factory.class };
  private static final Class[] DOUBLE_ARGS = new Class[] { Double.TYPE };
  /**
   * Matches createPhantom(DeviceAddress, Device$Model, Device$SoftwareVersion, int) on the device
   * class.
   */
  private static final Class[] PHANTOM_ARGS = new Class[] { DeviceAddress.class, Device$Model.class, Device$SoftwareVersion.class, Integer.TYPE };
  private static final Class[] INT_ARGS = new Class[] { Integer.TYPE };
  private static final Class[] DIALOG_ARGS = new Class[] { JDialog.class };

  /**
   * Linear search of ALL_TYPES by id; types outside that array, such as FACTORY, EXPERIMENTAL or
   * SERVER, are never returned, and an unmatched id such as 999 gives UNKNOWN.
   */
  public static DeviceType fromId(int id)
  {
    for(int i=0; i < ALL_TYPES.length; ++i)
      if(ALL_TYPES[i].id == id)
        return ALL_TYPES[i];
    return UNKNOWN;
  }

  /**
   * Arguments run in this order: id, generation (returned by getGeneration and getFirmwareFamily),
   * the device class whose static methods the reflective calls use, and the display name. Optional
   * arguments follow: short name, file code with filter, and model selector class. Without a short
   * name the display name serves as both.
   */
  public static final DeviceType UNKNOWN               = new DeviceType(-2, 0, UnknownDevice.class,        Toolbox.getString("UNKNOWN"));
  public static final DeviceType FACTORY               = new DeviceType(-1, 0, Device$Factory.class,       Toolbox.getString("TYPE_FACTORY"));
  /**
   * EXPERIMENTAL and SERVER have no device class and appear in none of the arrays below.
   */
  public static final DeviceType EXPERIMENTAL          = new DeviceType( 0, 0, null, Toolbox.getString("TYPE_EXPERIMENTAL"));
  public static final DeviceType SERVER                = new DeviceType( 1, 0, null, Toolbox.getString("TYPE_SERVER"));
  public static final DeviceType DRIVE_E               = new DeviceType( 2, 4, DeviceE.class,              Toolbox.getString("TYPE_DRIVE_E"),
                                                                                                    Toolbox.getString("TYPE_SHORT_DRIVE_E"));
  /**
   * DRIVE_PL and DRIVE_JLX are the only types given a file code and firmware file filter, so
   * getCode and getHelper return null for every other type; PLX_JLX_TYPES groups these two.
   */
  public static final DeviceType DRIVE_PL              = new DeviceType( 3, 57, DevicePL.class,              Toolbox.getString("TYPE_DRIVE_PL"),
                                                                                                    Toolbox.getString("TYPE_SHORT_DRIVE_PL"),
                                                                                                    "PLX", (new PlxFirmwareFileFilter()),
                                                                                                    PLModelSelector.class );
  /**
   * GPIO, OPTIDRIVE and YASKAWA_V1000 use UnknownDevice as their device class and are left out of
   * ALL_TYPES, so fromId and create do not match their ids.
   */
  public static final DeviceType GPIO                  = new DeviceType( 4, 4, UnknownDevice.class,        Toolbox.getString("TYPE_GPIO"));
  public static final DeviceType OPTIDRIVE             = new DeviceType( 5, 4, UnknownDevice.class,        Toolbox.getString("TYPE_OPTIDRIVE"),
                                                                                                    Toolbox.getString("TYPE_SHORT_OPTIDRIVE"));
  public static final DeviceType M4S                   = new DeviceType( 6, 4, DeviceM4S.class,            Toolbox.getString("TYPE_M4S"));

  public static final DeviceType ODP                   = new DeviceType( 7, 5, DeviceODP.class,            Toolbox.getString("TYPE_ODP"),Toolbox.getString("TYPE_SHORT_ODP"),
                                                                                                           ODPModelSelector.class);
  public static final DeviceType YASKAWA_F7            = new DeviceType( 8, 4, DeviceYaskawaF7.class,      Toolbox.getString("TYPE_YASKAWA_F7"),
                                                                                                    Toolbox.getString("TYPE_SHORT_YASKAWA_F7"),
                                                                                                    YF7ModelSelector.class);
  public static final DeviceType YASKAWA_V1000         = new DeviceType( 9, 4, UnknownDevice.class,        Toolbox.getString("TYPE_YASKAWA_V1000"),
                                                                                                    Toolbox.getString("TYPE_SHORT_YASKAWA_V1000"));
  public static final DeviceType M5S                   = new DeviceType(10, 5, DeviceM5S.class, Toolbox.getString("TYPE_M5S"));
  public static final DeviceType M5M                   = new DeviceType(11, 57, DeviceM5m.class, Toolbox.getString("TYPE_M5M"));
  public static final DeviceType ODP2                  = new DeviceType(12, 57, DeviceODP2.class, Toolbox.getString("TYPE_ODP2"), Toolbox.getString("TYPE_SHORT_ODP2"),
                                                                                                    ODP2ModelSelector.class);
  public static final DeviceType ODE2                  = new DeviceType(13, 57, DeviceODE2.class, Toolbox.getString("TYPE_ODE2"), Toolbox.getString("TYPE_SHORT_ODE2"),
                                                                        ODE2ModelSelector.class);
  public static final DeviceType ODV2                  = new DeviceType(14, 57, DeviceODV2.class, Toolbox.getString("TYPE_ODV2"), Toolbox.getString("TYPE_SHORT_ODV2"),
                                                                        ODV2ModelSelector.class);
  public static final DeviceType DRIVE_JLX             = new DeviceType( 15, 57, DeviceJL.class,              Toolbox.getString("TYPE_DRIVE_JLX"),
                                                                                                    Toolbox.getString("TYPE_SHORT_DRIVE_JLX"),
                                                                                                    "JLX", (new JlxFirmwareFileFilter()),
                                                                                                    JLModelSelector.class );
  public static final DeviceType OPSTN                 = new DeviceType( 16, 0, DeviceOpStn.class,         Toolbox.getString("TYPE_OPSTN"), Toolbox.getString("TYPE_SHORT_OPSTN"));
  public static final DeviceType ODE3                  = new DeviceType( 17, 7, DeviceODE3.class,          Toolbox.getString("TYPE_ODE3"), Toolbox.getString("TYPE_SHORT_ODE3"),
                                                                                                    ODE3ModelSelector.class);
  public static final DeviceType M7S                   = new DeviceType( 18, 7, DeviceM7S.class,           Toolbox.getString("TYPE_M7S"));
  public static final DeviceType M7M                   = new DeviceType( 19, 7, DeviceM7m.class,           Toolbox.getString("TYPE_M7M"));
  public static final DeviceType LTPB                  = new DeviceType( 20, 7, DeviceLTPB.class,          Toolbox.getString("TYPE_LTPB"),Toolbox.getString("TYPE_SHORT_LTPB"),LTPBModelSelector.class);
  public static final DeviceType CAN_MASTER            = new DeviceType( 21, 7, DeviceCanMaster.class,     Toolbox.getString("TYPE_CAN_MASTER"));
  public static final DeviceType MC                    = new DeviceType( 22, 7, DeviceMC.class,            Toolbox.getString("TYPE_MC"),
                                                                                                    Toolbox.getString("TYPE_SHORT_MC"),
                                                                                                    MCModelSelector.class);

  /**
   * BOOT_M7 uses a literal name instead of a resource string; it is in ALL_TYPES, so fromId and
   * create find it, but not in SUPPORTED_TYPES, so isSupported returns false for it.
   */
  public static final DeviceType BOOT_M7               = new DeviceType(187,7, Device$BootM7.class   ,    "dwM7 (boot)");

  /**
   * Static fields initialize in text order, so these arrays must stay below the constants they
   * list or they would hold nulls; ALL_TYPES drives fromId and create, SUPPORTED_TYPES drives
   * isSupported.
   */
  public static final DeviceType[] ALL_TYPES = {DRIVE_E, DRIVE_PL, DRIVE_JLX, M4S, ODP, ODP2,  ODE2, ODE3, ODV2,
                                                YASKAWA_F7, M5S, M5M, OPSTN, ODE3, M7S, M7M, LTPB, CAN_MASTER, MC, BOOT_M7 };
  public static final DeviceType[] SUPPORTED_TYPES = {DRIVE_E, DRIVE_PL, DRIVE_JLX, M4S, ODP, ODP2, ODE2, ODE3, ODV2,
                                                      YASKAWA_F7, M5S, M5M, OPSTN, ODE3, M7S, M7M, LTPB, CAN_MASTER, MC };
  public static final DeviceType[] PHANTOM_TYPES = {DRIVE_E, DRIVE_PL, DRIVE_JLX,
                                                    ODP, ODP2, ODE2, ODE3, ODV2,
                                                    YASKAWA_F7, ODE3, LTPB, MC };
  public static final DeviceType[] PLX_JLX_TYPES = {DRIVE_PL, DRIVE_JLX };

  //--------------------------------------------------------------------------------------------

  private final int id;
  private final int generation;
  private final Class deviceClass;
  private final String name;
  private final String shortName;
  private final String code; // used for file names, e.g. "PLX"
  private final ExtensionFileFilter helper;
  /**
   * Class of a ModelSelector with a public constructor taking a JDialog; null when the type has no
   * selector.
   */
  private final Class modelSelectorClass;

  /**
   * The shorter constructors chain to the full one, defaulting the short name to the name and the
   * code, file filter and selector class to null.
   */
  private DeviceType(int id, int generation, Class deviceClass, String name)
  {
    this(id, generation, deviceClass, name, name, null);
  }
  
  private DeviceType(int id, int generation, Class deviceClass, String name, String shortName)
  {
    this(id, generation, deviceClass, name, shortName, null);
  }
  
  private DeviceType(int id, int generation, Class deviceClass, String name, String shortName, Class modelSelectorClass)
  {
    this( id, generation, deviceClass, name, shortName, null, null, modelSelectorClass );
  }
  
  private DeviceType(int id, int generation, Class deviceClass, String name, String shortName, String code, ExtensionFileFilter helper, Class modelSelectorClass)
  {
    this.id = id;
    this.generation = generation;
    this.deviceClass = deviceClass;
    this.name = name;
    this.shortName = shortName;
    this.code = code;
    this.helper = helper;
    this.modelSelectorClass = modelSelectorClass;
  }

  public int getId()
  {
    return id;
  }

  /** The firmware family (generation) whose firmware ids Firmware.getIdList offers. */
  public int getFirmwareFamily()
  {
    return generation;
  }

  public String getName()
  {
    return name;
  }

  public String getShortName()
  {
    return shortName;
  }

  /**
   * 
   * @return The short identifier string for constructing applicable file names
   * (e.g., "PLX", "JLX", etc.); returns null in all other cases
   */
  public String getCode()
  {
    return code;
  }

  /**
   * 
   * @return The file filter for this type's firmware files; null if there is none
   */
  public ExtensionFileFilter getHelper()
  {
    return helper;
  }

  public String toString()
  {
    return name;
  }

  /** Whether a device of this type may be cloned to another address (no type offers it). */
  public boolean isCloneable()
  {
    return false;
  }

  /** Whether a phantom of this type offers an upgrade (no type offers it). */
  public boolean canUpgradePhantom()
  {
    return false;
  }

  /**
   * Compares by identity against SUPPORTED_TYPES, which works because the private constructors let
   * only the constants above exist.
   */
  public boolean isSupported()
  {
    for(int i=0; i < SUPPORTED_TYPES.length; ++i)
      if(this == SUPPORTED_TYPES[i])
        return true;
    return false;
  }

  public Device$Model[] getModels()
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    // getDeclaredMethod finds only a method declared in deviceClass itself, not an inherited one;
    // invoke gets a null receiver, so the method must be static, and any exception it throws
    // arrives wrapped in InvocationTargetException.
    return (Device$Model[])deviceClass.getDeclaredMethod( "getModels", NO_ARGS ).invoke( null );
  }

  public Device$SoftwareVersion[] getPhantomSoftwareVersions(int modelIndex)
  {
    try
    {
      // The int modelIndex is boxed for invoke. Catching Throwable and rethrowing through
      // sneakyThrow lets the checked reflection exceptions leave undeclared; an exception from
      // getSoftwareVersionsForPhantoms itself still arrives wrapped in InvocationTargetException.
      return (Device$SoftwareVersion[])deviceClass.getDeclaredMethod( "getSoftwareVersionsForPhantoms", INT_ARGS ).invoke( null, modelIndex );
    }
    catch(Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public int getSoftwareVersionParameterId()
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    // The static method's int result comes back boxed from invoke and is unboxed here.
    return ((Integer)deviceClass.getDeclaredMethod( "getSoftwareVersionParameterId", NO_ARGS ).invoke( null )).intValue();
  }

  public Device$SoftwareVersion getSoftwareVersionForValue( double value )
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    // The double is boxed for invoke, which unboxes it again to match the primitive parameter in
    // DOUBLE_ARGS.
    return (Device$SoftwareVersion)deviceClass.getDeclaredMethod( "getSoftwareVersionForValue", DOUBLE_ARGS ).invoke( null, new Double( value ) );
  }

  /**
   * 
   * @param deviceTypeCode The integer device-type code
   * @return A device created by the matching type's device class; an UnknownDevice
   * if the device type code is not recognized
   */
  static Device create(int deviceTypeCode, Device$Factory factory)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Device p = null;
    // The first ALL_TYPES entry with the code wins; for example, code 3 calls
    // DevicePL.create(factory). If no entry matches, or the matched create returns null, an
    // UnknownDevice at the factory's address is made instead.
    for(int i=0; i < ALL_TYPES.length; ++i)
    {
      if(ALL_TYPES[i].id == deviceTypeCode)
      {
        p = ((Device)ALL_TYPES[i].deviceClass.getDeclaredMethod( "create", FACTORY_ARGS ).invoke( null, factory ));
        break;
      }
    }
    if(p == null)
      p = new UnknownDevice(factory.getAddress());
    return p;
  }

  /**
   * The firmware version is boxed to an Integer for the reflective call to createPhantom.
   */
  static Device createPhantom(DeviceType type, DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmwareVersion)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    // Unlike create, this has no fallback: the given type's device class must declare a static
    // createPhantom with exactly the PHANTOM_ARGS parameter types.
    return (Device)type.deviceClass.getDeclaredMethod( "createPhantom", PHANTOM_ARGS ).invoke( null, address, model, version, new Integer( firmwareVersion ) );
  }

  /** whether this device type provides a model selector dialog.
   * example: ODP2
   */
  public boolean hasModelSelector()
  {
    return this.modelSelectorClass != null;
  }

  /** creates the model selector of this device type.
   * @param owner of the model selector
   * @return newly created model selector; null if this type has none.
   */
  public ModelSelector createModelSelector( JDialog owner )
  {
    try
    {
      // Returns null before any reflection for types without a selector; getConstructor finds only
      // a public constructor taking exactly a JDialog, and lookup or construction failures are
      // rethrown undeclared.
      if(this.modelSelectorClass == null) return null;
      return (ModelSelector) modelSelectorClass.getConstructor(DIALOG_ARGS).newInstance(owner);
    }
    catch(Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same value as getFirmwareFamily.
   */
  public int getGeneration()
  {
    return generation;
  }

  /**
   * Orders by id using comparisons instead of subtraction; for example, DRIVE_E (2) against MC
   * (22) gives -1, and a non-DeviceType argument throws ClassCastException.
   */
  public int compareTo(Object o) {
    DeviceType other = (DeviceType) o;
    if(id < other.id) return -1;
    if(other.id < id) return 1;
    return 0;
  }

  /**
   * Two types are equal when their ids match, consistent with hashCode and compareTo; a null
   * argument fails the instanceof test and gives false.
   */
  public boolean equals( Object obj ) {
    if(!(obj instanceof DeviceType)) return false;
    DeviceType other = (DeviceType) obj;
    if(this.id != other.id) return false;
    return true;
  }

  public int hashCode() {
    return this.id;
  }

  /** rethrows the given throwable unchanged, without declaring it */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // Type erasure makes this cast unchecked, so the original throwable propagates unchanged while
    // the compiler treats it as unchecked; callers write throw sneakyThrow(e) so the compiler sees
    // the statement end there.
    throw (T) thrown;
  }
}
