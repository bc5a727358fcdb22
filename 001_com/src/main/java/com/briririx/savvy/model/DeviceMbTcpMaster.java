/*
 * Models a ModbusTCP master device for the surrounding device framework. Static factory methods
 * build either a live V1 from a factory's address and revision code, or a Phantom from an address,
 * model and phantom index. Each subclass constructor loads a parameter template, adds custom
 * parameters, then calls finishSetup. The shared base fixes the counts, scan period and resource
 * paths, and reports the unused software version. It picks image folders from the connection's
 * board configuration and polls status registers in waitForRestart until a status bit clears or
 * about three seconds pass.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterTemplates;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.image.ModelImage;
import com.briririx.savvy.ui.StatusSink;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

public abstract class DeviceMbTcpMaster extends Device {

    static final Device$Model unusedModel = new UnusedModel(0, Toolbox.getString("LABEL_UNUSED"));
    static public final Device$SoftwareVersion unusedVersion = new Device$SoftwareVersion(0, Toolbox.getString("LABEL_UNUSED"));
    static public final Device$SoftwareVersion[] softwareVersions = new Device$SoftwareVersion[] {unusedVersion };

    /**
     * The same comparator is handed to both template loads, in Phantom and in V1, so the two
     * subclasses build templates with identical ordering rules.
     */
    static final Comparator paramComparator = Parameter.COMPARATOR;

    ///////////////////////////////////////////////////////////
    // general interface

    public static Device$Model[] getModels() {
        return new Device$Model[] { unusedModel };
    }

    /**
     * The device type is ignored, and every call returns the shared one-element array holding only
     * the unused version.
     */
    public static Device$SoftwareVersion[] getSoftwareVersionsForPhantoms(int deviceType) {
        return softwareVersions;
    }

    public static int getSoftwareVersionParameterId() {
        // Callers get -1 here instead of a real parameter id, because this type has no fixed
        // version parameter.
        return -1;
    }

    public static Device$SoftwareVersion getSoftwareVersionForValue(double value) {
        return unusedVersion;
    }

    public static DeviceMbTcpMaster create(Device$Factory factory) {
        // The factory's revision code is passed as V1's second constructor argument, and V1
        // forwards it to CustomParameterFactory.
        return new V1(factory.getAddress(), factory.getRevisionCode());
    }

    public static DeviceMbTcpMaster createPhantom(DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int phantomIndex) {
        return new Phantom(address, model, phantomIndex);
    }

    ///////////////////////////////////////////////////////////
    // object interface

    DeviceMbTcpMaster(DeviceAddress address, Device$Model model)  {
        super(address, DeviceConstants.MB_TCP_MASTER_TYPE);
        this.model = model;
    }

    @Override
    public Device$Model getModel() {
        return model;
    }

    private Device$Model model;

    @Override
    public Device$SoftwareVersion getSoftwareVersion() {
        return unusedVersion;
    }

    @Override
    protected Parameter getStatusParameter() {
        // The status parameter is looked up by the fixed id 4096 in this device's parameter set.
        return getParameter(4096);
    }

    @Override
    public int getInputCount() {
        return 32;
    }

    @Override
    public int getOutputCount() {
        return 32;
    }

    @Override
    public double getScanPeriod() {
        return 5.;
    }

    @Override
    public int findVersionParameterId() {
        int id = -1;
        ParameterSet pset = getParameterSet();
        if (pset != null) {
            // The version parameter is found by its value, not its id: the first parameter whose
            // value equals 493 supplies the id. A missing parameter set or no match leaves -1.
            List vparams = pset.findWithValues(new double[] { 493 });
            if (!vparams.isEmpty()) {
                id = ((RegisterValue) vparams.get(0)).getId();
            }
        }
        return id;
    }

    @Override
    protected int[] getDataOffsets() {
        int viid = findVersionParameterId();
        // Data offsets sit two to six places past the version parameter, so an id of 100 yields
        // {102, 103, 104, 105, 106}. An id of -1 or 0 yields null.
        if (viid > 0) {
            return new int[] { viid + 2, viid + 3, viid + 4, viid + 5, viid + 6 };
        } else {
            return null;
        }
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean acceptsParameter(RegisterValue p) {
        return true;
    }

    @Override
    public void waitForRestart(StatusSink statusSink)  {
        if (!isPhantom()) {
            String msg = "Waiting for ModbusTCP Master program to restart ...";
            statusSink.setStatus(msg);
            boolean recovered = true;
            long t0 = System.currentTimeMillis();
            // The loop keeps polling while the flag stays true. For example, a fifth word of
            // 0x0008 keeps it waiting, while 0x0010 ends it.
            while (recovered) {
                try {
                    Thread.sleep(10);
                    // Five registers are read, so index 4 is the last word returned.
                    short[] status = getConnection().readRegisters(5);
                    // keep waiting while bit 3 of the fifth status word is set
                    recovered = (status[4] & (0x01<<3)) != 0;
                } catch ( Exception ex ) {
                    statusSink.reportException(ex);
                    // Any read failure is reported and ends the wait at once, without retrying.
                    recovered = false;
                }
                long t = System.currentTimeMillis();
                // The elapsed time is checked after each poll, so the wait can run slightly past
                // 3000 ms by one sleep and one read.
                if ( t - t0 > 3000 ) {
                    // give up
                    statusSink.reportError("Device comms did not recover");
                    recovered = false;
                }
            }
            // The status text is cleared however the loop ended: normal exit, exception or
            // timeout.
            statusSink.setStatus("");
        }
    }

    @Override
    public String getDeviceFileName() {
        return "type16/MbusTcpMaster.dvg";
    }

    protected String getImageFolder() {
        // Board configuration values not matched below keep the default dw260 folder.
        int bcConfig = getConnection().getBoardConfig();
        String folder = "type16/dw260/";
        switch ( bcConfig ) {
            case 328308:
                folder = "type16/dw250-C2/";
                break;
            case 329076:
                folder = "type16/dw250-C3/";
                break;
            case 328052:
                folder = "type16/dw250-C4/";
                break;
            case 330100:
                folder = "type16/dw250-C5/";
                break;
        }
        return folder;
    }

    @Override
    protected ModelImage getModelImage() {
        ModelImage img = null;
        try {
            img = new com.briririx.savvy.image.BitmapModelImage(0.0, 0.0, 1.0,   Toolbox.loadImage(getImageFolder() + "normal.jpg") ) ;
        } catch ( Exception ex ) {
            // If normal.jpg fails to load, the superclass image is used. Nothing is cached here,
            // so each call loads the image again.
            img = super.getModelImage();
        }
        return img;
    }

    @Override
    public Icon getIcon() {
        // The icon comes from the same board-dependent folder, so icon and image always match.
        return Toolbox.loadIcon(getImageFolder() + "icon.gif");
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public URL getDefaultsUrl() throws MalformedURLException, URISyntaxException {
        return Toolbox.getResourceUrl("type16/defaults.dw-system") ;
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    public boolean hasDefaults() {
        return true;
    }

    @Override
    protected String getFallbackDataPath() {
        return "com/briririx/savvy/data/type16fb.txt";
    }

    ///////////////////////////////////////////////////////////////////////////
    // Phantom

    static public class Phantom extends DeviceMbTcpMaster {

        public Phantom(DeviceAddress address, Device$Model model, int phantomIndex) {
            super(address, model);
            // Phantom loads its template on each construction, unlike V1, which shares one static
            // template.
            setParameterTemplate(ParameterTemplates.load("com/briririx/savvy/data/type16.txt", unusedVersion, paramComparator));
            addCustomParameters(CustomParameterFactory.createForPhantom(this, phantomIndex, model));
            finishSetup();
        }

        private ModelImage modelImage = null;

        @Override
        protected ModelImage getModelImage() {
            // The image is built on the first call and reused afterwards. A load failure caches
            // the superclass image instead.
            if (modelImage == null) {
                try {
                    modelImage = new com.briririx.savvy.image.BitmapModelImage(0.0, 0.0, 1.0,   Toolbox.loadImage(getImageFolder() + "phantom.jpg") ) ;
                } catch ( Exception ex ) {
                    modelImage = super.getModelImage();
                }
            }
            return modelImage;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Unknown

    public static class Unknown extends DeviceMbTcpMaster {
        Unknown(DeviceAddress address, Device$Model model) {
            super(address, model);
        }

        @Override
        public boolean isRecognized() {
            // Reporting false marks this device as not recognized, while the shared base behaviour
            // otherwise stays the same.
            return false;
        }

        private ModelImage unknownImage;

        @Override
        protected ModelImage getModelImage() {
            if ( unknownImage == null ) {
                try {
                    // This uses a fixed path instead of getImageFolder, so building the image does
                    // not query the connection's board configuration.
                    unknownImage = new com.briririx.savvy.image.BitmapModelImage(0.0, 0.0, 1.0,   Toolbox.loadImage("type16/dw2XM-unknown.jpg") ) ;
                } catch ( Exception ex ) {
                    unknownImage = super.getModelImage();
                }
            }
            return unknownImage;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // V1

    static public class V1 extends DeviceMbTcpMaster {

        /**
         * This template is loaded once, when the class initialises, and shared by every V1
         * instance.
         */
        private static ParameterTemplate parameterTemplate=
                ParameterTemplates.load("com/briririx/savvy/data/type16.txt", unusedVersion, paramComparator);

        V1(DeviceAddress address, int phantomIndex) {
            super(address, unusedModel);
            setParameterTemplate(parameterTemplate);
            // The second constructor argument is forwarded as the phantomIndex of createForDevice.
            // The model is always the unused placeholder.
            addCustomParameters(CustomParameterFactory.createForDevice(this, phantomIndex, unusedModel));
            finishSetup();
        }
    }

}
