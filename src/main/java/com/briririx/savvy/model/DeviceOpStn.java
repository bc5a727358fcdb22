package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.DeviceOpStnDialog;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Operator station device; the model is read from the "system.model" property.
 */
public abstract class DeviceOpStn extends Device {

	/**
	 * Each id must equal its index in IMAGES and PHANTOM_IMAGES, because badges are looked up by
	 * getId().
	 */
	public static final Device$Model[] MODELS = new Device$Model[] {
		new LabelledModel(0, "dw230-070"),
		new LabelledModel(1, "dw230-050"),
		new LabelledModel(2, "dw230-097"),
        new LabelledModel(3, "dw260"),
    };

	/**
	 * The only software version of this device type.
	 */
    public static final Device$SoftwareVersion DEFAULT_VERSION = new Device$SoftwareVersion(
		0,
		Toolbox.getString("LABEL_UNUSED")
	);    

	public static final Device$SoftwareVersion[] VERSIONS = {
		DEFAULT_VERSION
    };
    
	/**
	 * Each model has its own badge ...
	 */
	private static final String[] IMAGES = {
        "type10/dw230-070.jpg",
        "type10/dw230-050.jpg",
        "type10/dw230-097.jpg",
        "type10/dw260.jpg",
	};

	/**
	 * Badges for phantom devices.
	 */
	static final String[] PHANTOM_IMAGES = {
		"type10/dw230-070-phantom.jpg",
		"type10/dw230-050-phantom.jpg",
		"type10/dw230-097-phantom.jpg",
        "type10/dw260-phantom.jpg",
	};


	public static Device$Model[] getModels() {
		return MODELS;
	}

	/**
	 * @return Regardless of model, a shared array of all of the devices releases.
	 */
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(final int dummy) {
        return VERSIONS;
    }
    
    /**
     * @return The id for the software version parameter, if one exists, otherwise <tt>-1</tt>.
     */
    public static int getSoftwareVersionParameterId() {
        // There is no version parameter, so no version is ever read from the device.
        return -1;
    }
    
	/**
	 * Any value maps to {@link #DEFAULT_VERSION}.
	 */
	public static Device$SoftwareVersion getSoftwareVersionForValue(final double value) {
	    return DEFAULT_VERSION;
	}
    
    /**
     * Creates a <code>V1</code> device for the address of the given factory.
     */
    public static DeviceOpStn create(final Device$Factory factory) {
        DeviceOpStn candidate = null;
        // Every operator station becomes V1, whatever version it reports.
        candidate = new DeviceOpStn$V1(factory.getAddress(), factory.getRevisionCode());
        return candidate;
    }

    /**
     * Creates a phantom device of the given model; the version is not used.
     */
    public static DeviceOpStn createPhantom(DeviceAddress address, Device$Model model,
            Device$SoftwareVersion version, int versionNumber) throws IOException {
        // The version is ignored because there is only DEFAULT_VERSION.
        return new DeviceOpStn$Phantom(address, model, versionNumber);
    }
	
	DeviceOpStn(final DeviceAddress address) {
		super(address, DeviceType.OPSTN);
	}
    
	
    /**
	 * @return The model named by the "system.model" property, or the first model.
	 */
	@Override
	public Device$Model getModel() {
		Device$Model model = MODELS[0];
			// A missing property (null modeLine) or a value that
			// matches no name falls back to MODELS[0].
			String modeLine = getFirmware2().getProperties().getProperty("system.model");	
			for ( int i = 0; i < MODELS.length; i++ ) {
				if (MODELS[i].getName().equals(modeLine)) {
					model = MODELS[i];
					break;
				}
			}
		return model;
	}

	/**
	 * @return The built-in constant.
	 */
	@Override
	public Device$SoftwareVersion getSoftwareVersion() {
		return DEFAULT_VERSION;
	}
	
	public boolean isDw260Family() {
	    // Both "dw260" and any later "dw26" name count as this family.
	    return  getModel().getName().startsWith("dw26");
	}
	
	/**
	 * Cached device image for the current model.
	 */
	private Shape2 badge = null;
	@Override
	protected Shape2 getDefaultBadge() {
		if (badge == null) {
			try {
				// The badge is cached on first use, so a later change of model keeps the old
				// image.
				badge = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(IMAGES[getModel().getId()]));
			} catch (final Exception e) {
				badge = super.getDefaultBadge();
			}
		}
		return badge;
	}

	@Override
	public boolean supportsBackingStore() {
		return false;
	}

	@Override
	public boolean supportsExport() {
		return true;
	}

	@Override
	public boolean supportsMonitoring() {
		return false;
	}

	@Override
	public void handleClick(final MouseEvent event) {
		// A locked or offline device only beeps; below engineer level a click does nothing.
		if (isLocked() || !isAvailable()) {
			Toolkit.getDefaultToolkit().beep();
		} else if (Capabilities.isEngineerOrAbove()) {
			new DeviceOpStnDialog(this, ViewUtils.getFrame((ComponentEvent) event));
		}
	}

	/**
	 * Loads the program from the given file, if any, then applies the properties.
	 * @param config The device configuration.
	 * @param objectFile The program file, or <tt>null</tt>.
	 * @throws IOException if the file could not be read
	 * @see #readFileBytes(File)
	 */
	public void loadConfig(final Properties config, final File objectFile) throws IOException {
		final boolean hasContents = objectFile != null;
		if (hasContents) {
			// The program is loaded before the properties are applied; with no file only the
			// properties change.
			getFirmware2().writeImage(readFileBytes(objectFile));
		}

		getFirmware2().writeProperties(config, true);
	}


    /**
     * Load the contents of a file into a byte array.
     * @param file The file.
     * @return A byte array containing the file contents, or <tt>null</tt>.
     * @throws IOException If the file could not be located or read.
    */
    private static byte[] readFileBytes(final File file) throws IOException {
        byte[] contents = null;
        if (file != null) {
            // Cast to int, so files over 2 GB overflow; an empty file gives null.
            final int fileLen = (int) file.length();
            if (fileLen > 0) {
                int pos = 0;
                int lenRead = 0;
                final FileInputStream contentStream = new FileInputStream(file);
                contents = new byte[fileLen];
                // The loop is needed because read can return fewer bytes than asked; it ends early
                // at end of stream, leaving the rest zero.
                while (pos < fileLen && (lenRead = contentStream.read(contents, pos, fileLen - pos)) != -1) {
                    pos += lenRead;
                }
                contentStream.close();
            }
        }
        return contents;
    }  
		
	/**
	 * Prepares the device for shipping by changing its IP address.
	 * @return The log of the operation.
	 */
	@Override
	public String shipDevice() {
	    FactoryLogger clog = new FactoryLogger(this, "Shipping");
	    try {
	        clog.println("Starting 'Setup For Shipping'");
	        clog.println("  Note: Clearing not yet implemented; must be done manually");
	        
	        clog.println("  Changing IP address ...");
	        // The device is reconnected before its id is read for the new address.
	        reconnect();
	        NetworkConfig info = new NetworkConfig();
	        int netId = getFirmware2().getDeviceId();
	        // The address is 10.189 followed by the two low bytes of the id; for example, id
	        // 0x0102 gives 10.189.1.2.
	        info.ipAddress = bytesToInet((byte)10,(byte)189,(byte)(netId >> 8),(byte)(netId));
	        Firmware.setInfo(netId, info);
	        clog.println("  IP address set to " + info.ipAddress.getHostAddress());
	        clog.println("  Note: Rediscovery must currently be done manually");
	        
	    } finally {
	        // clog is never null at this point, so the close always runs and the contents are
	        // still read afterwards.
	        if (clog != null) {
	        	clog.close();
	        }
	    }
	    return clog.getContents();
	}
	
	@Override
	public DeviceAddress getDefaultIpAddress() throws UnknownHostException {
		// This fixed address matches the 10.189 range that shipDevice assigns.
		return new IpDeviceAddress(InetAddress.getByName("10.189.189.190"));
	}

}
