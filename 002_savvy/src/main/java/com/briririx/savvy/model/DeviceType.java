package com.briririx.savvy.model;

import com.briririx.savvy.DeviceTypeExtra;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.JLModelSelector;
import com.briririx.savvy.ui.ODE2ModelSelector;
import com.briririx.savvy.ui.ODP2ModelSelector;
import com.briririx.savvy.ui.ODPModelSelector;
import com.briririx.savvy.ui.ODV2ModelSelector;
import com.briririx.savvy.ui.PLModelSelector;
import com.briririx.savvy.ui.YF7ModelSelector;
import com.briririx.savvy.ui.ModelSelector;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;

/**
   Defines the set of device types we can deal with.
*/

public class DeviceType implements Comparable {

  // Parameter types of the static methods looked up by reflection
  private static final Class[] noArgTypes = new Class[0];
  /**
   * Must match the static create(Device.Factory) method on each device class in allTypes.
   */
  private static final Class[] factoryArgTypes = { Device.Factory.class };
  private static final Class[] doubleArgTypes = { double.class };
  /**
   * Must match the static createPhantom signature, with the last parameter a primitive int, not
   * Integer.
   */
  private static final Class[] phantomArgTypes = { DeviceAddress.class, Device.Model.class, Device.SoftwareVersion.class, int.class };
  private static final Class[] intArgTypes = { int.class };
  private static final Class[] dialogArgTypes = { JDialog.class };

  /** "Unknown device" device type.
      @see UnknownDevice */
  public static final DeviceType UNKNOWN = new DeviceType(-2, UnknownDevice.class, Toolbox.getString("UNKNOWN"));

  /** "Factory device" device type.
      @see Device.Factory */
  public static final DeviceType FACTORY = new DeviceType(-1, Device.Factory.class, Toolbox.getString("TYPE_FACTORY"));

  /** "Experimental" device type. No implementation. */
  public static final DeviceType EXPERIMENTAL = new DeviceType(0, null, Toolbox.getString("TYPE_EXPERIMENTAL"));
  /** "Server" device type. No implementation. */
  public static final DeviceType SERVER = new DeviceType(1, null, Toolbox.getString("TYPE_SERVER"));

  /** @see DeviceE */
  public static final DeviceType DRIVE_E =  new DeviceType(2, DeviceE.class, Toolbox.getString("TYPE_DRIVE_E"), Toolbox.getString("TYPE_SHORT_DRIVE_E") );
  /** @see DevicePL
      @see PLModelSelector */
  public static final DeviceType DRIVE_PL = new DeviceType(3, DevicePL.class, Toolbox.getString("TYPE_DRIVE_PL"), Toolbox.getString("TYPE_SHORT_DRIVE_PL"),
				   "PLX", new com.briririx.savvy.PLTypeExtra(), PLModelSelector.class );
  
  /** General-purpose I/O device type. Handled by UnknownDevice. */
  public static final DeviceType GPIO = new DeviceType(4, UnknownDevice.class, Toolbox.getString("TYPE_GPIO") );
  /** Handled by UnknownDevice. */
  public static final DeviceType OPTIDRIVE = new DeviceType(5, UnknownDevice.class, Toolbox.getString("TYPE_OPTIDRIVE"), Toolbox.getString("TYPE_SHORT_OPTIDRIVE") );

  /** @see DeviceM4S */
  public static final DeviceType M4S =      new DeviceType(6, DeviceM4S.class, Toolbox.getString("TYPE_M4S") );
  /** @see DeviceODP
      @see ODPModelSelector */
  public static final DeviceType ODP =      new DeviceType(7, DeviceODP.class, Toolbox.getString("TYPE_ODP"), Toolbox.getString("TYPE_SHORT_ODP"),
				   ODPModelSelector.class );

  /** @see DeviceYaskawaF7
      @see YF7ModelSelector */
  public static final DeviceType YASKAWA_F7 = new DeviceType(8, DeviceYaskawaF7.class, Toolbox.getString("TYPE_YASKAWA_F7"),
								 Toolbox.getString("TYPE_SHORT_YASKAWA_F7"), YF7ModelSelector.class );
  
  /** Handled by UnknownDevice. */
  public static final DeviceType YASKAWA_V1000 = new DeviceType(9, UnknownDevice.class, Toolbox.getString("TYPE_YASKAWA_V1000"),
								Toolbox.getString("TYPE_SHORT_YASKAWA_V1000") );

  /** @see DeviceM5S */
  public static final DeviceType M5S = new DeviceType(10, DeviceM5S.class, Toolbox.getString("TYPE_M5S") );
  /** @see DeviceM5m */
  public static final DeviceType M5M = new DeviceType(11, DeviceM5m.class, Toolbox.getString("TYPE_M5M") );

  /** @see DeviceODP2
      @see ODP2ModelSelector */
  public static final DeviceType ODP2 = new DeviceType(12, DeviceODP2.class, Toolbox.getString("TYPE_ODP2"), Toolbox.getString("TYPE_SHORT_ODP2"), ODP2ModelSelector.class );

  /** @see DeviceODE2
      @see ODE2ModelSelector */
  public static final DeviceType ODE2 = new DeviceType(13, DeviceODE2.class, Toolbox.getString("TYPE_ODE2"), Toolbox.getString("TYPE_SHORT_ODE2"), ODE2ModelSelector.class );

  /** @see DeviceODV2
      @see ODV2ModelSelector */
  public static final DeviceType ODV2 = new DeviceType(14, DeviceODV2.class, Toolbox.getString("TYPE_ODV2"), Toolbox.getString("TYPE_SHORT_ODV2"), ODV2ModelSelector.class );

  /** @see DeviceJL
      @see JLModelSelector */
  public static final DeviceType DRIVE_JL =  new DeviceType(15, DeviceJL.class, Toolbox.getString("TYPE_DRIVE_JLX"), Toolbox.getString("TYPE_SHORT_DRIVE_JLX"), JLModelSelector.class );

  /** @see DeviceOpStn */
  public static final DeviceType OPSTN =    new DeviceType(16, DeviceOpStn.class, Toolbox.getString("TYPE_OPSTN"), Toolbox.getString("TYPE_SHORT_OPSTN") );

  /** The types that {@link #fromCode(int)} and device creation can resolve.  For other codes, see
      {@link DeviceType#UNKNOWN}. */
  public static final DeviceType allTypes[] = {
    DeviceType.DRIVE_E, DeviceType.DRIVE_PL, DeviceType.DRIVE_JL,
    DeviceType.M4S,
    DeviceType.ODP, DeviceType.ODP2, DeviceType.ODE2, DeviceType.ODV2,
    DeviceType.YASKAWA_F7,
    DeviceType.M5S, DeviceType.M5M,
    DeviceType.OPSTN
  };

  /** All of {@link #allTypes} except OPSTN; see {@link #isInMainList()}. */
  public static final DeviceType[] typesWithoutOpstn = {
    DeviceType.DRIVE_E, DeviceType.DRIVE_PL, DeviceType.DRIVE_JL,
    DeviceType.M4S,
    DeviceType.ODP, DeviceType.ODP2, DeviceType.ODE2, DeviceType.ODV2,
    DeviceType.YASKAWA_F7,
    DeviceType.M5S, DeviceType.M5M
  };

  /**
   * Device types that can be created as phantoms through createPhantom; each listed class must
   * declare a static createPhantom method.
   */
  public static final DeviceType[] phantomTypes = { DeviceType.DRIVE_E, DeviceType.DRIVE_PL,
						    DeviceType.DRIVE_JL, DeviceType.ODP, DeviceType.ODP2,
						    DeviceType.ODE2, DeviceType.ODV2, DeviceType.YASKAWA_F7 };

  /**
   * Device types offered in model selection; every type here except DRIVE_E was constructed with a
   * selector class.
   */
  public static final DeviceType[] selectorTypes = { DeviceType.DRIVE_E, DeviceType.DRIVE_PL, DeviceType.DRIVE_JL,
						     DeviceType.ODP, DeviceType.ODP2, DeviceType.ODE2,
						     DeviceType.ODV2, DeviceType.YASKAWA_F7 };

  /**
   * The subset of selectorTypes that is treated as having two selectors.
   */
  public static final DeviceType[] dualSelectorTypes = { DeviceType.DRIVE_PL, DeviceType.DRIVE_JL };

  /** Get the device type for this code.  If the code is unknown, returns
      {@link DeviceType#UNKNOWN}. */
  public static DeviceType fromCode(int c) {
    // Linear search of allTypes only, so codes such as GPIO, OPTIDRIVE and SERVER resolve to
    // UNKNOWN.
    int i;
    for( i=0; i<allTypes.length; i++) {
      if( allTypes[i].code==c ) return allTypes[i];
    }
    return DeviceType.UNKNOWN;
  }

  private final int code;
  private final Class deviceClass;
  private final String name, shortName;
  private final String key;
  private final DeviceTypeExtra extra;
  private final Class selectorClass;

  /**
      * @param c The device type code
      * @param deviceClass The implementation class (can be null)
      * @param n The type's long name, also used as the short name.
  */
  private DeviceType(int c, Class deviceClass, String n) {
    // The long name is used as the short name, with no key, extra or selector.
    this( c, deviceClass, n, n, null );
  }

  private DeviceType(int c, Class deviceClass, String n, String sn) {
    this( c, deviceClass, n, sn, null );
  }

  private DeviceType(int c, Class deviceClass, String n, String sn, Class selectorClass) {
    this( c, deviceClass, n, sn, null, null, selectorClass );
  }
  
  /**
   * Every shorter constructor ends here; key, extra and selectorClass may all be null.
   */
  private DeviceType(int c, Class deviceClass, String n, String sn, String k, DeviceTypeExtra ex, Class selectorClass) {
    this.code = c;
    this.deviceClass = deviceClass;
    this.name = n;
    this.shortName = sn;
    this.key = k;
    this.extra = ex;
    this.selectorClass = selectorClass;
  }

  /** Returns the type code for this DeviceType. */
  public int getCode() { return code; }
  
  /** Returns the long name of this DeviceType. */
  public String getName() { return name; }

  /** Returns the short name of this DeviceType. */
  public String getShortName() { return shortName; }
  
  /** Returns the key of this DeviceType, or null if it has none. */
  public String getKey() { return key; }

  /** Returns the extra information attached to this DeviceType, or null if it has none. */
  public DeviceTypeExtra getExtra() { return extra; }

  
  /** Returns the long name of this DeviceType. */
  public String toString() { return this.getName(); }
  
  /** Returns true if this DeviceType is one of {@link #typesWithoutOpstn}. */
  public boolean isInMainList() {
    // Compares by identity, which works because DeviceType instances exist only as the constants
    // above.
    for( int i=0; i<typesWithoutOpstn.length; i++ ) {
      if( this==typesWithoutOpstn[i] ) return true;
    }
    return false;
  }  

  /** Returns the result of the static <tt>getModels()</tt> method of this type's device class. */
  public Device.Model[] getModels() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // Reflective call of a static no-argument method; a null deviceClass, as for EXPERIMENTAL or
    // SERVER, throws NullPointerException.
    return (Device.Model[]) deviceClass.getDeclaredMethod( "getModels", noArgTypes ).invoke( null );
  }

  /** Returns the software versions installed on the given phantom type */
  public Device.SoftwareVersion[] getSoftwareVersions( int phantomCode ) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // The int argument is boxed for invoke; the target method must take a primitive int.
    return (Device.SoftwareVersion[])
      deviceClass.getDeclaredMethod( "getSoftwareVersionsForPhantoms", intArgTypes ).invoke( null, new Integer(phantomCode) );
}

  /** Returns the parameter code that holds this device type's software version.
      See also getSoftwareVersionForValue().
      */
  public int getSoftwareVersionParameterId() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // The static method must return an int (boxed by invoke), or the cast fails.
    return ((Integer) deviceClass.getDeclaredMethod( "getSoftwareVersionParameterId", noArgTypes ).invoke( null )).intValue();
  }

  /** Returns the software version object that describes a device with the given value. */

  public Device.SoftwareVersion getSoftwareVersionForValue( double v ) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return (Device.SoftwareVersion)
      deviceClass.getDeclaredMethod( "getSoftwareVersionForValue", doubleArgTypes ).invoke( null, new Double(v) );
  }

  /** Creates a new Device instance of the given device type from the given factory.

      <p>If the given type does not correspond to a known device, we return an <tt>UnknownDevice</tt>
      instance for the factory's address.
  */
  static Device createDevice( int code, Device.Factory f) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // Codes not in allTypes fall back to an UnknownDevice at the factory's address.
    Device newGuy = null;
    for(int i=0; i<allTypes.length; i++ ) {
      if( allTypes[i].code==code ) {
	// Reflective failures propagate to the caller rather than falling back to UnknownDevice.
	newGuy = (Device) allTypes[i].deviceClass.getDeclaredMethod( "create", factoryArgTypes ).invoke( null, f );
	break;
      }
    }
    if (newGuy==null) newGuy = new UnknownDevice( f.getAddress() );
    return newGuy;
  }

  /** Creates a phantom device of the given device type. */
  static Device createPhantom( DeviceType type, DeviceAddress netAddr, Device.Model model, Device.SoftwareVersion version, int param12 )
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // No null check on deviceClass, so only types with an implementation, such as those in
    // phantomTypes, are expected here.
    return (Device) type.deviceClass.getDeclaredMethod( "createPhantom", phantomArgTypes )
      .invoke( null, netAddr, model, version, new Integer(param12) );
  }

  public boolean hasModelSelector() {
    return selectorClass != null;
  }
  
  public ModelSelector createModelSelector(JDialog parent) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    // Types built without a selector class yield null instead of throwing.
    if( selectorClass==null ) return null;
    // The selector class needs a public constructor taking a single JDialog.
    return (ModelSelector) selectorClass.getConstructor(dialogArgTypes).newInstance(parent);
  }
  
  /**
   * Orders by numeric code, so UNKNOWN (-2) sorts first.
   */
  public int compareTo(Object o) {
    DeviceType otherType = (DeviceType) o;
    if( this.code < otherType.code )
      return -1;
    if( otherType.code < this.code )
      return 1;
    return 0;
  }

  /**
   * Equality and hashCode both depend only on code, which keeps them consistent.
   */
  public boolean equals(Object o) {
    if( !(o instanceof DeviceType) ) return false;
    DeviceType otherType = (DeviceType) o;
    if( this.code != otherType.code ) return false;
    return true;
  }

  public int hashCode() {
    return code;
  }
  
}
