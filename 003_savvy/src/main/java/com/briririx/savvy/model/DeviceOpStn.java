package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageSelection;
import com.briririx.savvy.canvas.Selection;
import com.briririx.savvy.model.DeviceContextMenu;
import com.briririx.savvy.ui.Theme;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Base class of the operator station devices (dw230 and dw260 models).
 */
public abstract class DeviceOpStn extends Device
{

// Class implementation .................................................................................................

    /* Known operator station models.
     */
    public static final Device$Model[] models = new Device$Model[]
    {
        new DeviceModelEntry(0, "dw230-070"),
        new DeviceModelEntry(1, "dw230-050"),
        new DeviceModelEntry(2, "dw230-097"),
        new DeviceModelEntry(3, "dw260"),
        new DeviceModelEntry(4, "dw230-101")
    };

    /* The single software version used by operator stations.
     */
    public static final Device$SoftwareVersion unusedSoftwareVersion = new Device$SoftwareVersion(0, Toolbox.getString("LABEL_UNUSED"));
    /**
     * The one-element array is what is offered for phantoms, whatever the model.
     */
    public static final Device$SoftwareVersion[] softwareVersions =
            new Device$SoftwareVersion[] {unusedSoftwareVersion};

    /* Image resource for each model, indexed by model code.
     */
    private static final String[] modelImageNames = new String[]
        {
        	"type10/dw230-070.jpg",
        	"type10/dw230-050.jpg",
        	"type10/dw230-097.jpg",
        	"type10/dw260.jpg",
        	"type10/dw230-097.jpg"
        };

    /* phantom images.
     */
    static final String[] phantomImageNames = new String[]
        {
        	"type10/dw230-070-phantom.jpg",
        	"type10/dw230-050-phantom.jpg",
        	"type10/dw230-097-phantom.jpg",
        	"type10/dw260-phantom.jpg",
        	"type10/dw230-097-phantom.jpg"
        };

    /**
     * Return the list of known product models for this kind of device.
     */
    public static Device$Model[] getModels() { return models; }

    /**
     * Return the software versions offered for phantoms; the model is not used.
     */
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int model) { return softwareVersions; }

    /**
     * Operator stations have no software version parameter.
     */
    public static int getSoftwareVersionParameterId() { return -1; }

    /**
     * Every value maps to the unused software version.
     *
     * @param value the raw version value from the device
     * @return the unused software version
     */
    public static Device$SoftwareVersion getSoftwareVersionForValue(double value) { return unusedSoftwareVersion; }

    /**
     * Factory method. Creates a V1 operator station from the factory's data.
     */
    public static DeviceOpStn create(Device$Factory factory)
    {
        // Always a V1 station, since op stations have no version to tell models apart.
        return new DeviceOpStn$V1(factory.type(), factory.getType2());
    }

    /**
     * Factory method. Creates a phantom operator station of the given model; the software
     * version is not used.
     */
    public static DeviceOpStn createPhantom(DeviceAddress id, Device$Model model, Device$SoftwareVersion swVersion, int detectedAddress) throws IOException
    {
        // The software version argument is ignored; the phantom is keyed by model alone.
        return new DeviceOpStn$Phantom(id, model, detectedAddress);
    }


// Instance implementation ..............................................................................................

    DeviceOpStn(DeviceAddress id)
    {
        super(id, DeviceKind.OP_STATION);
    }

    /**
     * @return the unused software version.
     */
    @Override
    public Device$SoftwareVersion getSoftwareVersion() { return unusedSoftwareVersion; }

    /**
     * @return the model named by the "system.model" setting, or the first model if none matches.
     */
    @Override
    public Device$Model getModel()
    {
        // Falls back to the first model when the setting names no known model.
        Device$Model ret = models[0];
        Properties p = getSettings().getProperties();
        String entry = p.getProperty("system.model");
        for (int i=0; i<models.length; ++i)
        {
            // The properties may have no "system.model" entry, in which case nothing matches.
            if (models[i].getName().equals(entry))
            {
                ret = models[i];
                break;
            }
        }
        return ret;
    }

    public boolean isDw26Model()
    {
    	// Matches by name prefix, so dw260 and any later dw26x name count.
    	return getModel().getName().startsWith("dw26");
    }

    @Override
    protected Selection createSelection()
    {
        // Overrides superclass to substitute an image appropriate for this product model.
        if (image == null)
        {
            // The model code indexes modelImageNames, so codes must stay 0 to 4 in step with
            // models; code 4 reuses the -097 image.
            try { image = new ImageSelection(0.0, 0.0, 1.0, Toolbox.getImage(modelImageNames[getModel().getCode()])); }
            catch (Exception e) { image = super.createSelection(); }
        }
        return image;
    }
    private Selection image = null;

    @Override public boolean isDiscoverable() { return false; }
    @Override public boolean hasNetwork() { return true; }
    @Override public boolean isPhantomCapable() { return false; }

    @Override
    public void showContextMenu(MouseEvent e)
    {
        boolean flag = true;
        // The menu opens only when the device is idle and editable, and only in edit mode;
        // otherwise it beeps.
        if (isBusy() || !canEdit()) flag = false;

        if (flag) { if (Environment.isEditMode()) new DeviceContextMenu(this, Theme.pointOf(e)); }
        else Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Applies the contents of the given properties and settings file to this op station.
     */
    public void applyProperties(Properties simpleProps, File settingsFile) throws IOException
    {
        // The file is loaded before the simple properties, so the properties override it.
        if (settingsFile != null) getSettings().loadBytes(readFileBytes(settingsFile));
        getSettings().load(simpleProps, true);
    }

    private static byte[] readFileBytes(File file) throws IOException
    {
        byte[] settingsBytes = null;
        if (file != null)
        {
            int length = (int)file.length();
            // An empty file yields null bytes rather than an empty array.
            if (length > 0)
            {
                FileInputStream fis = new FileInputStream(file);
                settingsBytes = new byte[length];
                int ofs = 0;
                // read may return fewer bytes than asked, so this loops until the buffer is full
                // or the stream ends.
                for (int n; ofs<length && ((n = fis.read(settingsBytes, ofs, length-ofs)) != -1); ofs+=n);
                // The stream stays open if read throws, since no finally block closes it.
                fis.close();
            }
        }
        return settingsBytes;
    }

    @Override
    public String setupForShipping(boolean clear, boolean testDrive)
    {
        FactoryLogger f = new FactoryLogger(this, "Shipping");
        try
        {
        	f.println("Starting 'Setup For Shipping'");
        	f.println("  Note: Clearing not yet implemented; must be done manually");

        	f.println("  Changing IP address ...");
        	applyNetworkDefaults();
        	AddressHolder newAddress = new AddressHolder();
        	int stnDevNo = getSettings().getDeviceNumber();
            // The address is 10.189.high.low from the device number's low 16 bits; device 300
            // gives 10.189.1.44.
            newAddress.address = ipv4((byte)10, (byte)189, (byte)(stnDevNo >> 8), (byte)stnDevNo);
            Action.applyAddress(stnDevNo, newAddress);
        	f.println("  IP address set to " + newAddress.address.getHostAddress());
            f.println("  Note: Rediscovery must currently be done manually");
        }
        finally
        {
            // The null check never fails, as f is assigned before the try.
            if (f != null) f.close();
        }
        // The log text is returned after close, so getContents must still work once closed.
        return f.getContents();
    }

    @Override public DeviceAddress getDefaultAddress() throws UnknownHostException
    {
    	// A fixed default address, the same for every station.
    	return new InetAddressDeviceAddress(InetAddress.getByName("10.189.189.190"));
    }
}
