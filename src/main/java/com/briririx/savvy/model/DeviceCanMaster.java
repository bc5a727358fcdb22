/*
 * Models a CANopen master device. Static factories build a V1 instance for a connected device or a
 * Phantom for an offline one. The first program block of type 414 supplies the base parameter ID
 * from which poll IDs and change checks are derived. Images and icons come from a resource folder
 * chosen by the hardware code. After a firmware default is applied to a live device, the code
 * polls a status register until a bit clears or three seconds pass.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.ProgressListener;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

/**
 * CANopen Master device model.
 */
public abstract class DeviceCanMaster extends DeviceFactoryTestable
{
	/**
	 * Placeholder model and version; getModels and every software-version lookup below offer only
	 * these single entries.
	 */
	static final Device$Model unusedModel = new LabelledModel( 0, Toolbox.getString( "LABEL_UNUSED" ) );
	public static final Device$SoftwareVersion unusedSoftwareVersion = new Device$SoftwareVersion( 0, Toolbox.getString( "LABEL_UNUSED" ) );
	public static final Device$SoftwareVersion [] softwareVersions = { unusedSoftwareVersion };
	
	static final Comparator parameterComparator = Parameter.COMPARATOR;

	public static Device$Model [] getModels()
	{
		return new Device$Model[] { unusedModel };
	}
	
	public static Device$SoftwareVersion [] getSoftwareVersionsForPhantoms( int family )
	{
		return softwareVersions;
	}
	
	public static int getSoftwareVersionParameterId()
	{ return -1; }

	public static Device$SoftwareVersion getSoftwareVersionForValue( double val )
	{
		return unusedSoftwareVersion;
	}

	/**
	 * The factory's firmware version (getRevisionCode) is passed as V1's firmwareVersion argument.
	 */
	public static DeviceCanMaster create( Device$Factory factory )
	{
		return new DeviceCanMaster$V1( factory.getAddress(), factory.getRevisionCode() );
	}

	public static DeviceCanMaster createPhantom( 
		DeviceAddress address, Device$Model model, Device$SoftwareVersion rev, int firmwareVersion )
	{
		return new DeviceCanMaster$Phantom( address, model, firmwareVersion );
	}

	private Device$Model model;
	
	DeviceCanMaster( DeviceAddress address, Device$Model model )
	{
		super( address, DeviceType.CAN_MASTER );
		this.model = model;
	}

	@Override
	public Device$Model getModel()
	{
		return model;
	}

	@Override
	public Device$SoftwareVersion getSoftwareVersion()
	{
		return unusedSoftwareVersion;
	}
	
	@Override
	protected Parameter getFallbackParam()
	{ return getParameter( 4096 ); }
	
	@Override
	public int getFamilyCode()
	{ return 32; }
	
	@Override
	public int getRevision()
	{ return 0x20; }
	
	@Override
	public double getDefaultScale()
	{ return 5d; }

	/**
	 * Base parameter ID of the first block of type 414 in the device program,
	 * or -1 if there is no program or no such block.
	 */
	@Override
	public int getPrimaryParamId()
	{
		int paramId = -1;
		BlockContainer program = getProgram();
		if ( program != null ) {
			// Only the first matching block counts, so with several type-414 blocks the one
			// findBlocks lists first decides the ID.
			List fbs = program.findBlocks( new double [] { 414 } );
			if ( !fbs.isEmpty() )
				paramId = ((FunctionBlock) fbs.get( 0 )).getBaseId();
		}
		return paramId;
	}

	/**
	 * IDs polled from the master function block, or null if there is none.
	 */
	@Override
	protected int [] getPollIds()
	{
		int primary = getPrimaryParamId();
		// The five IDs follow the base directly: a base of 100 polls 102 to 106, while a base of 0
		// or -1 gives null.
		return ( primary > 0 )
				? new int [] { primary+2, primary+3, primary+4, primary+5, primary+6 }
				: null;
	}
	
	@Override
	public boolean needsReboot()
	{ return true; }

	/**
	 * Lets the type of the master block's parameter vet the given function block.
	 */
	@Override
	public boolean acceptsChange( FunctionBlock fb )
	{
		// Defaults to accepting; only a master parameter typed CanMasterProgramType, checking a
		// DeviceFunctionBlock, can refuse, so other block classes always pass.
		boolean acceptable = true;
		int primary = getPrimaryParamId();
		if ( primary > 0 ) {
			Parameter p = getParameter( primary );
			if ( p != null && p.info.kind instanceof CanMasterProgramType ) {
				CanMasterProgramType type = (CanMasterProgramType) p.info.kind;
				if ( fb instanceof DeviceFunctionBlock )
					acceptable = type.checkAccess( p, (DeviceFunctionBlock) fb );
			}
		}
		return acceptable;
	}
	
	@Override
	public void applyFirmwareDefault( ProgressListener looker )
	{
		if ( !isPhantom() ) {
			looker.setStatus( "Waiting for CANopen Master program to restart ..." );
			// Holds the start time; the loop sleeps 10 ms per pass and gives up once more than
			// 3000 ms have passed since then.
			long deadline = System.currentTimeMillis();
			boolean waiting = true;
			while ( waiting ) {
				try {
					Thread.sleep( 10 );
					// Reads five registers and tests bit 0x08 of the fifth; the wait lasts while
					// that bit stays set, and any read error is reported and ends it.
					int stat = getFirmware2().readRegisters( 5 )[4];
					waiting = ( stat & 0x08 ) != 0;
				} catch ( Exception e ) {
					looker.reportError( e );
					waiting = false;
				}
				if ( System.currentTimeMillis() - deadline > 3000 ) {
					looker.appendLog( "Device comms did not recover" );
					waiting = false;
				}
			}
			// Clears the status text whether the wait ended by the bit, an error or the timeout.
			looker.setStatus( "" );
		}
	}
	
	@Override
	public String getCommandName()
	{ return "type15/CanMaster.dvg"; }

	protected String getResourceFolder()
	{
		String ret;
		// Each group of codes maps to one folder; for example 0x00020274 yields type15/dw249-C2/,
		// and any code not listed falls to type15/dw229/.
		switch ( getHardwareCode() ) {
			case 0x00010174:
			case 0x00020174:
			case 0x00050174:
				ret = "type15/dw249-C4/";
				break;
			case 0x00010274:
			case 0x00020274:
			case 0x00050274:
				ret = "type15/dw249-C2/";
				break;
			case 0x00010474:
			case 0x00020474:
			case 0x00050474:
				ret = "type12/dw240-C6/";
				break;
			case 0x00010574:
			case 0x00020574:
			case 0x00050574:
				ret = "type15/dw249-C3/";
				break;
			case 0x00010974:
			case 0x00020974:
			case 0x00050974:
				ret = "type15/dw249-C5/";
				break;
			case 0x000A0A74:
			case 0x010A0A74:
				ret = "type12/dw250/";
				break;
			case 0x001A0A74:
			case 0x011A0A74:
				ret = "type12/dw250XD/";
				break;
			case 0x002A0A74:
			case 0x012A0A74:
				ret = "type12/dw250CL/";
				break;
			case 0x003A0A74:
			case 0x013A0A74:
				ret = "type12/dw250HV/";
				break;
			case 0x005A0A74:
			case 0x015A0A74:
				ret = "type12/dw250XD/";
				break;
			case 0x007A0A74:
			case 0x017A0A74:
				ret = "type12/dw250XD/";
				break;
			default:
				ret = "type15/dw229/";
		}
		return ret;
	}
	
	@Override
	protected Shape2 getDefaultBadge()
	{
		// Unlike the subclasses, this builds a new image on every call and falls back to the
		// inherited badge if loading throws.
		try {
			return new com.briririx.savvy.connections.GraphicImage(
				0, 0, 1, Toolbox.getImage( getResourceFolder() + "normal.jpg" ) );
		} catch ( Exception e ) {
			return super.getDefaultBadge();
		}
	}

	/**
	 * Uses the same hardware-based folder as the badge.
	 */
	@Override
	public Icon getExecuteIcon()
	{ return Toolbox.getIcon( getResourceFolder() + "icon.gif" ); }

	@Override
	public boolean isExpandable()
	{ return true; }
	@Override
	public boolean isRemovable()
	{ return true; }

	@Override
	public URL getTemplateUrl() throws MalformedURLException, URISyntaxException
	{ return Toolbox.graphicsUrl( "type15/defaults.dw-system" ); }

	@Override
	public boolean supportsMarshaledPoll()
	{ return true; }

	@Override
	public boolean supportsDataViews()
	{ return true; }
	
	@Override
	public String getDataViewPath()
	{ return "com/briririx/savvy/data/type15fb.txt"; }

	@Override
	public boolean isTestable()
	{ return false; }
	
	@Override
	public boolean canCalibrate()
	{ return true; }
}
