/*
 * Models a type02 drive. A static factory reads the software-version and model registers through a
 * Device$Factory and builds the matching versioned subclass, or an Unknown one. The class also
 * holds the model table, the version constants and the path that builds off-line phantom drives.
 * Instances keep their model and version, report fixed port, rate and register values, and cache
 * images and icons whose files getImageIndex picks from the model code. The menu depends on the
 * AppSettings mode, and describeCode turns drive error codes into localised text.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.AppSettings;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * Drive of type02, with its known models and software versions.
 */
public abstract class DeviceE extends Device {
	
    /**
     * getImportantIds returns this array as it is, so every caller shares the same array.
     */
    private static final int[] registerIds = new int[] {
			0x9C49,
			0x9C42,
			0x9C43,
			0x9C44,
			0x9D27 };
    
    /**
     * Each entry pairs a code with its label. detectModel searches this list in order, and
     * getImageIndex has its own case for each code, so a new model needs an entry in both places
     * or it falls to image index 2.
     */
    private static final Device$Model[] models = {	
    	new DriveModelBase(  1, "ME-2.5 2.5A 400V" ),
    	new DriveModelBase(  2, "ME-46 46A 400V" ),
		new DriveModelBase(  5, "UE-55D 55A 500V" ),
		new DriveModelBase(  6, "UE-68D 68A 500V" ),
		new DriveModelBase(  7, "UE-80D 80A 500V" ),
		new DriveModelBase(  8, "UE-110D 110A 500V" ),
		new DriveModelBase(  9, "UE-130D 130A 500V" ),
		new DriveModelBase( 10, "UE-190D 190A 500V" ),
		new DriveModelBase( 11, "UE-240D 240A 500V" ),
		new DriveModelBase( 12, "UE-290D 290A 500V" ),
		new DriveModelBase( 13, "UE-430 430A 400V (ID)" ),
		new DriveModelBase( 15, "UE-520D 520A 500V" ),
		new DriveModelBase( 16, "UE-600D 600A 500V" ),
		new DriveModelBase( 17, "ME-2.5D 2.5A 500V" ),
		new DriveModelBase( 18, "ME-6D 6A 500V" ),
		new DriveModelBase( 19, "ME-9D 9A 500V" ),
		new DriveModelBase( 20, "ME-11D 11A 500V" ),
		new DriveModelBase( 21, "ME-16D 16A 500V" ),
		new DriveModelBase( 22, "ME-21D 21A 500V" ),
		new DriveModelBase( 23, "ME-30D 30A 500V" ),
		new DriveModelBase( 24, "ME-35D 35A 500V" ),
		new DriveModelBase( 25, "ME-41D 41A 500V" ),
		new DriveModelBase( 26, "UE-325D 325A 500V" ),
		new DriveModelBase( 27, "UE-160D 160A 500V" ),
		new DriveModelBase( 28, "UE-420D 420A 500V" ),
		new DriveModelBase( 29, "UE-475 475A 400V (DP)" ),
		new DriveModelBase( 30, "UE-530 530A 400V (ID)" ),
		new DriveModelBase( 31, "UE-580 580A 400V (DP)" ),
    	new DriveModelBase( 32, "UE-170 170A 400V" ),
    	new DriveModelBase( 33, "ME-6.5 6.5A 400V" ),
    	new DriveModelBase( 34, "ME-31 31A 400V" ),
    	new DriveModelBase( 35, "UE-60 60A 400V" ),
    	new DriveModelBase( 36, "UE-115 115A 400V" ),
    	new DriveModelBase( 37, "UE-305 305A 400V" ),
    	new DriveModelBase( 38, "UE-480 480A 400V" ),
    	new DriveModelBase( 39, "UE-660 660A 400V" ),
    	new DriveModelBase( 40, "UE-575 575A 400V" ),
    	new DriveModelBase( 41, "UE-420 420A 400V" ),
    	new DriveModelBase( 42, "ME-28 28A 400V" ),
    	new DriveModelBase( 43, "UE-590 590A 400V (ID)" ),
    	new DriveModelBase( 44, "UE-640 640A 400V (DP)" ),
    	new DriveModelBase( 45, "UE-730 730A 400V (ID)" ),
    	new DriveModelBase( 46, "UE-800 800A 400V (DP)" ),
    	new DriveModelBase( 47, "UE-830 830A 400V (ID)" ),
    	new DriveModelBase( 48, "UE-910 910A 400V (DP)" ),
    	new DriveModelBase( 49, "UE-1000 1000A 400V (ID)" ),
    	new DriveModelBase( 50, "UE-1090 1090A 400V (DP)" ),
    	new DriveModelBase( 51, "UE-1140 1140A 400V (ID)" ),
    	new DriveModelBase( 52, "UE-1250 1250A 400V (DP)" ),
    	new DriveModelBase( 53, "UE-430D 430A 500V (ID)" ),
    	new DriveModelBase( 54, "UE-480D 480A 500V (DP)" ),
    	new DriveModelBase( 55, "UE-530D 530A 500V (ID)" ),
    	new DriveModelBase( 56, "UE-580D 580A 500V (DP)" ),
    	new DriveModelBase( 59, "UE-760D 760A 500V (ID)" ),
    	new DriveModelBase( 60, "UE-840D 840A 500V (DP)" ),
    	new DriveModelBase( 61, "UE-930D 930A 500V (ID)" ),
    	new DriveModelBase( 62, "UE-1025D 1025A 500V (DP)" ),
    	new DriveModelBase( 63, "UE-1070D 1070A 500V (ID)" ),
    	new DriveModelBase( 64, "ME-18 18A 400V" ),
    	new DriveModelBase( 65, "ME-10.5 10.5A 400V" ),
    	new DriveModelBase( 66, "ME-38 38A 400V" ),
    	new DriveModelBase( 67, "UE-75 75A 400V" ),
    	new DriveModelBase( 68, "UE-140 140A 400V" ),
    	new DriveModelBase( 69, "UE-210 210A 400V" ),
    	new DriveModelBase( 70, "UE-1180D 1180A 500V (DP)" ),
    	new DriveModelBase( 71, "UE-1200D 1200A 500V (ID)" ),
    	new DriveModelBase( 72, "UE-340 340A 400V" ),
    	new DriveModelBase( 73, "UE-1300D 1300A 500V (DP)" ),
    	new DriveModelBase( 74, "UE-60D 60A 500V" ),
    	new DriveModelBase( 75, "UE-75D 75A 500V" ),
    	new DriveModelBase( 76, "UE-90D 90A 500V" ),
    	new DriveModelBase( 77, "UE-115D 115A 500V" ),
    	new DriveModelBase( 78, "UE-140D 140A 500V" ),
    	new DriveModelBase( 79, "UE-170D 170A 500V" ),
    	new DriveModelBase( 80, "UE-205D 205A 500V" ),
    	new DriveModelBase( 81, "UE-250D 250A 500V" ),
    	new DriveModelBase( 82, "UE-305D 305A 500V" ),
    	new DriveModelBase( 83, "UE-370D 370A 500V" ),
    	new DriveModelBase( 84, "UE-440D 440A 500V" ),
    	new DriveModelBase( 85, "UE-540D 540A 500V" ),
    	new DriveModelBase( 86, "UE-620D 620A 500V" ),
    	new DriveModelBase( 87, "UE-700D 700A 500V" ),
    	new DriveModelBase( 96, "ME-16 16A 400V" ),
    	new DriveModelBase( 97, "ME-12 12A 400V" ),
    	new DriveModelBase( 98, "UE-250 250A 400V" ),
    	new DriveModelBase( 128, "ME-22.5 22.5A 400V" ),
    	new DriveModelBase( 129, "UE-90 90A 400V" ) };

    /**
     * Each code is the raw value that create compares with the version register. For example 0x28
     * is 40, the same number getSoftwareVersionForValue derives from 4.0.
     */
    static final Device$SoftwareVersion version04 = new Device$SoftwareVersion( 0x04, "0.4 (based on 4.4)" );
    static final Device$SoftwareVersion version40 = new Device$SoftwareVersion( 0x28, "4.0" );
    static final Device$SoftwareVersion version41 = new Device$SoftwareVersion( 0x29, "4.1" );
    static final Device$SoftwareVersion version42 = new Device$SoftwareVersion( 0x2A, "4.2" );
    static final Device$SoftwareVersion version43 = new Device$SoftwareVersion( 0x2B, "4.3" );
    static final Device$SoftwareVersion version44 = new Device$SoftwareVersion( 0x2C, "4.4" );
    static final Device$SoftwareVersion version47 = new Device$SoftwareVersion( 0x2F, "4.7" );
    
    /**
     * Used by getSoftwareVersionForValue when no version matches.
     */
    public static final Device$SoftwareVersion defaultVersion = version47;
    
    /**
     * The versions offered for off-line drives; version04 is not among them.
     */
    public static final Device$SoftwareVersion[] phantomVersions = {
    	version40, version41, version42, version43, version44, version47
    };
    
	// parameter ordering for the type02 data table:
	static final Comparator parameterOrder = Parameter.DEFAULT_ORDER;
	
	/**
	 * Only the low byte of the register counts: a raw 0x105 is masked to 5 and matches UE-55D. A
	 * code that is not in models leaves the UNIDENTIFIED placeholder, not null.
	 */
	private static Device$Model detectModel( Device device ) throws IOException {
		
		Device$Model result = Device$Model.UNIDENTIFIED;
		
		// read the drive's model code:
		int nativeModel = (int)device.readValue( 0x9EA5, Parameter.DEFAULT_FORMAT ) & 0xff;
		// A linear search that stops at the first entry with an equal code.
		for( int i = 0; i < models.length; i++ ) {
			if( nativeModel == models[i].getCode() ) {
				result = models[i];
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the internal array, so a caller that writes into it changes the table for every
	 * drive.
	 */
	public static Device$Model[] getModels() {
		return models;
	}
	
	/**
	 * The same list is returned for any channel.
	 */
	public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms( int portChannel ) {
		return phantomVersions;
	}
	
	public static int getSoftwareVersionParameterId() {
		return 0x9CCC;
	}

	/**
	 * The value is scaled by ten and truncated toward zero: 4.0 gives 40 and version40, 0.4 gives
	 * 4 and version04, and an unmatched 5.0 gives 50 and falls back to defaultVersion.
	 */
	public static Device$SoftwareVersion getSoftwareVersionForValue( double value ) {
		int asInt = (int)( value*10 );
		Device$SoftwareVersion result = null;
		switch( asInt ) {
			case 4: result = version04; break;
			case 40: result = version40; break;
			case 41: result = version41; break;
			case 42: result = version42; break;
			case 43: result = version43; break;
			case 44: result = version44; break;
			case 47: result = version47; break;
			default: result = defaultVersion; break;
		}
		return result;
	}
	
	/**
	 * Reads the software version and model of the drive and returns the matching
	 * device; an unrecognised version gives an Unknown device.
	 */
	public static DeviceE create( Device$Factory factory )	throws IOException {
		DeviceE result = null;
		
		// find out version number of device:
		int v = (int)factory.readValue( getSoftwareVersionParameterId(), Parameter.DEFAULT_FORMAT );
		
		Device$Model model = detectModel( factory );
		
		switch( v ) {
			// Each versioned constructor installs the parameter table its class loaded in advance.
			case 0x04: result = new DeviceE$V04( factory.getDeviceAddress(), factory.getPortChannel(), model ); break;
			case 0x28: result = new DeviceE$V40( factory.getDeviceAddress(), factory.getPortChannel(), model ); break;
			case 0x29: result = new DeviceE$V41( factory.getDeviceAddress(), factory.getPortChannel(), model ); break;
			case 0x2A: result = new DeviceE$V42( factory.getDeviceAddress(), factory.getPortChannel(), model ); break;
			case 0x2B: result = new DeviceE$V43( factory.getDeviceAddress(), factory.getPortChannel(), model ); break;
			case 0x2C: result = new DeviceE$V44( factory.getDeviceAddress(), factory.getPortChannel(), model ); break;
			case 0x2F: result = new DeviceE$V47( factory.getDeviceAddress(), factory.getPortChannel(), model ); break;
			// The detected model is dropped here; Unknown drives are always built with a null
			// model.
			default: result = new DeviceE$Unknown( factory.getDeviceAddress(), factory.getPortChannel() ); break;
		}
		
		return result;
	}
    
    /**
     * Creates a device that is dormant (off-line) but still has some meaning for the program.
     */
    public static DeviceE createPhantom(
    	DeviceAddress address,
    	Device$Model model,
    	Device$SoftwareVersion softwareVersion,
    	int portChannel
    ) {
    	// No hardware is read. The caller supplies the model and version, and each call loads the
    	// parameter table again.
    	return new DeviceE$Phantom( address, model, softwareVersion, portChannel );
    }
    
	////
	// members
	////
	
	private Device$Model model;
	private Device$SoftwareVersion softwareVersion;
    
    /**
     * A per-instance cache that getHoverRegion fills. phantomImageCache is set by the Phantom
     * subclass's own getHoverRegion.
     */
    protected com.briririx.savvy.connections.Drawable imageCache = null;
    protected com.briririx.savvy.connections.Drawable phantomImageCache = null;

	////
	// methods
	////
	
	public DeviceE( DeviceAddress address, Device$Model model, Device$SoftwareVersion softwareVersion ) {
		// model may be null, as it is for Unknown drives; getImageIndex checks for that case.
		super( address, DeviceType.DRIVE_E );
		this.model = model;
		this.softwareVersion = softwareVersion;
	}
    
    @Override
    public Device$Model getModel()	{  return model;    }
 
    @Override
    public Device$SoftwareVersion getSoftwareVersion()	{  return softwareVersion;  }
    
    @Override
    protected Parameter getDefaultParam() {
    	return getParameter( 0x9C99 );
    }
    
    @Override
    public int getPhysicalPort() {
    	// These port values are fixed for every type02 drive, whatever the model or version.
    	return 0x20;
    }
    
    @Override
    public int getLogicalPort() { 
    	return 0x10;
    }
    
    @Override
    public double getRate()	{  return 4.0;  }

    @Override
    public int[] getImportantIds() { 
        return registerIds;
    }
    
    @Override
    public void getPollPeriod( int periodTenthsSecs ) throws IOException {
    	// Sends periodTenthsSecs to the drive register through writeValue; nothing is read back.
    	writeValue( 0x9FB5, Parameter.DEFAULT_FORMAT, periodTenthsSecs );
    }
    
	@Override
	public String getMenuKey() {
		// Engineer and service modes both get the engineer menu; view mode and any other mode get
		// the view menu.
		if( com.briririx.savvy.AppSettings.isEngineerMode() )
			return "type02/engineer.dvg";
		else if( com.briririx.savvy.AppSettings.isServiceMode() )
			return "type02/engineer.dvg";
		else if( com.briririx.savvy.AppSettings.isViewMode() )
			return "type02/view.dvg";
		else
			return "type02/view.dvg";
	}
    
	////
	// icon methods
	////
	
	private static final String[] imagePaths = {
		"type02/e-1.jpg",
		"type02/e-3.jpg",
		"type02/e-4.jpg",
		"type02/e-5.jpg",
	};
	
	private static final String[] iconPaths = {
		"type02/e-1.gif",
		"type02/e-3.gif",
		"type02/e-4.gif",
		"type02/e-5.gif",
	};

	final static String[] phantomImagePaths = {
		"type02/e-1-phantom.jpg",
		"type02/e-3-phantom.jpg",
		"type02/e-4-phantom.jpg",
		"type02/e-5-phantom.jpg",
	};
    

    /**
     * Static, so one unknown-drive image is shared by all drives.
     */
    static com.briririx.savvy.connections.Drawable unknownImage = null;
	
	@Override
	protected com.briririx.savvy.connections.Drawable getHoverRegion() {
		// When loading fails, the parent's region is returned without being cached, so the next
		// call tries the load again.
		if( this.imageCache == null ) {
			try {
				this.imageCache = new com.briririx.savvy.connections.ImageShape( 0, 0, 1.0,
					Toolbox.loadImage( imagePaths[this.getImageIndex()] )
				);
			} catch( Exception ex ) {
				return super.getHoverRegion();
			}
		}
		return this.imageCache;
	}
    
    protected int getImageIndex() {	
    	// Returns only 0, 1 or 2. A null model gives 0, and any code without a case keeps the
    	// default 2. For example, code 23 gives 1, which selects type02/e-3.jpg and
    	// type02/e-3.gif.
    	int result = 2;
    	
    	if( this.model == null )
    		return 0;
    	
    	switch( this.model.getCode() ) {
    	case    1: result = 0; break;
    	case    2: result = 1; break;
    	case    5: result = 2; break;
    	case    6: result = 2; break;
    	case    7: result = 2; break;
    	case    8: result = 2; break;
    	case    9: result = 2; break;
    	case   10: result = 2; break;
    	case   11: result = 2; break;
    	case   12: result = 2; break;
    	case   13: result = 2; break;
    	case   15: result = 2; break;
    	case   16: result = 2; break;
    	case   17: result = 0; break;
    	case   18: result = 0; break;
    	case   19: result = 0; break;
    	case   20: result = 0; break;
    	case   21: result = 0; break;
    	case   22: result = 0; break;
    	case   23: result = 1; break;
    	case   24: result = 1; break;
    	case   25: result = 1; break;
    	case   26: result = 2; break;
    	case   27: result = 2; break;
    	case   28: result = 2; break;
    	case   29: result = 2; break;
    	case   30: result = 2; break;
    	case   31: result = 2; break;
    	case   32: result = 2; break;
    	case   33: result = 0; break;
    	case   34: result = 1; break;
    	case   35: result = 2; break;
    	case   36: result = 2; break;
    	case   37: result = 2; break;
    	case   38: result = 2; break;
    	case   39: result = 2; break;
    	case   40: result = 2; break;
    	case   41: result = 2; break;
    	case   42: result = 0; break;
    	case   43: result = 2; break;
    	case   44: result = 2; break;
    	case   45: result = 2; break;
    	case   46: result = 2; break;
    	case   47: result = 2; break;
    	case   48: result = 2; break;
    	case   49: result = 2; break;
    	case   50: result = 2; break;
    	case   51: result = 2; break;
    	case   52: result = 2; break;
    	case   53: result = 2; break;
    	case   54: result = 2; break;
    	case   55: result = 2; break;
    	case   56: result = 2; break;
    	case   59: result = 2; break;
    	case   60: result = 2; break;
    	case   61: result = 2; break;
    	case   62: result = 2; break;
    	case   63: result = 2; break;
    	case   64: result = 0; break;
    	case   65: result = 0; break;
    	case   66: result = 1; break;
    	case   67: result = 2; break;
    	case   68: result = 2; break;
    	case   69: result = 2; break;
    	case   70: result = 2; break;
    	case   71: result = 2; break;
    	case   72: result = 2; break;
    	case   73: result = 2; break;
    	case   74: result = 2; break;
    	case   75: result = 2; break;
    	case   76: result = 2; break;
    	case   77: result = 2; break;
    	case   78: result = 2; break;
    	case   79: result = 2; break;
    	case   80: result = 2; break;
    	case   81: result = 2; break;
    	case   82: result = 2; break;
    	case   83: result = 2; break;
    	case   84: result = 2; break;
    	case   85: result = 2; break;
    	case   86: result = 2; break;
    	case   87: result = 2; break;
    	case   96: result = 0; break;
    	case   97: result = 0; break;
    	case   98: result = 2; break;
    	case  128: result = 0; break;
    	case  129: result = 2; break;
    	}

    	return result;
    }
    
    protected Icon icon = null;
    
    @Override
    public Icon getIcon()	{
		// Loaded once per instance from the icon path for the model's image index.
		if( this.icon == null ) {
			this.icon = Toolbox.loadIcon( iconPaths[this.getImageIndex()] );
		}
		return this.icon;
    }
    
    @Override
    protected void addExtraMenuItems( JPopupMenu menu, MouseEvent evt ) {
    	// The model menu, which lists the full models table, is added only in factory mode.
    	if( AppSettings.isFactoryMode() ) {
    		menu.add( new com.briririx.savvy.ui.ModelMenu( this, DeviceE.getModels() ) );
    		menu.addSeparator();
    	}
    }
    
    @Override
    public String describeCode( int code ) {
    	
    	// Codes 1 to 3, 6, 7 and 10 to 17 have their own keys; any other code, such as 4, gives
    	// the unknown-code text followed by the number.
    	switch( code ) {
    		case 1: return Toolbox.getString( "TYPE02_ERRCODE_01" );
    		case 2: return Toolbox.getString( "TYPE02_ERRCODE_02" );
    		case 3: return Toolbox.getString( "TYPE02_ERRCODE_03" );
    		case 6: return Toolbox.getString( "TYPE02_ERRCODE_06" );
    		case 7: return Toolbox.getString( "TYPE02_ERRCODE_07" );
    		case 10: return Toolbox.getString( "TYPE02_ERRCODE_10" );
    		case 11: return Toolbox.getString( "TYPE02_ERRCODE_11" );
    		case 12: return Toolbox.getString( "TYPE02_ERRCODE_12" );
    		case 13: return Toolbox.getString( "TYPE02_ERRCODE_13" );
    		case 14: return Toolbox.getString( "TYPE02_ERRCODE_14" );
    		case 15: return Toolbox.getString( "TYPE02_ERRCODE_15" );  		
    		case 16: return Toolbox.getString( "TYPE02_ERRCODE_16" );
    		case 17: return Toolbox.getString( "TYPE02_ERRCODE_17" );    		    		
    		default: return Toolbox.getString( "ERRCODE_UNKNOWN" )+code;
    	}
    	
    }
	
}
