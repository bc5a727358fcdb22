/*
 * Provides the base panel for device dialogs along with static helpers those dialogs share.
 * Subclasses override isInputValid or isInputValidFor, and verifyDevice. Callers go through
 * checkDevice, which turns any exception from verifyDevice into an error dialog and a false
 * result. addDevice refuses duplicate addresses and rethrows failures unchecked through
 * sneakyThrow. A static scan address shared by every panel backs nextFreeIp and
 * setScanStartAddress, and static tables map each DeviceType to option lists and integer settings.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$Factory;
import com.briririx.savvy.model.Device$SoftwareVersion;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.IpDeviceAddress;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Superclass of all panels that can be used in device creation/editing dialogs.
 */
public class OptionsPanel extends JPanel
{
    /**
     * Holds the last address handed out or set as the scan start. nextFreeIp increments before
     * testing, so its first proposal is one above this value.
     */
    private static int scanAddress = 0xC0A80101; // 192.168.1.1

    /**
     * Each option pairs a label from Toolbox with two integers that are passed unchanged to
     * ConfigOption.
     */
    static final ConfigOption optionRtuSerial = new ConfigOption(Toolbox.getString("OPTION_15"), 67108864, 67108864);
    static final ConfigOption optionIoPort    = new ConfigOption(Toolbox.getString("OPTION_16"), 134217728, 67108864);

    private static final ConfigOption optionMbusTcp = new ConfigOption(Toolbox.getString("OPTION_17"), 33554432, 16777216);

    static final ConfigOption optionLib1 = new ConfigOption(Toolbox.getString("OPTION_18"), 134348800, 67174400);
    private static final ConfigOption optionLib2 = new ConfigOption(Toolbox.getString("OPTION_19"), 33619968, 16908288);
    private static final ConfigOption optionLib3 = new ConfigOption(Toolbox.getString("OPTION_20"), 16777216, 33554432);
    private static final ConfigOption optionLib4 = new ConfigOption(Toolbox.getString("OPTION_21"), 33554432, 33554432);

    static final ConfigOption optionEnc1 = new ConfigOption(Toolbox.getString("OPTION_22"), 134283264, 67239936);
    static final ConfigOption optionEnc2 = new ConfigOption(Toolbox.getString("OPTION_23"), 134348800, 67239936);

    private static final ConfigOption optionRtc = new ConfigOption(Toolbox.getString("OPTION_24"), 268435456, 134217728);

    private static final ConfigOption optionMbgIso = new ConfigOption(Toolbox.getString("OPTION_27"), 268435456, 50331648);
    private static final ConfigOption optionMbgUniso = new ConfigOption(Toolbox.getString("OPTION_28"), 268435456, 83886080);

    private static final ConfigOption optionAddress = new ConfigOption(Toolbox.getString("OPTION_37"), 2097152, 0);
    static final ConfigOption optionFirmware = new ConfigOption(Toolbox.getString("OPTION_38"), 136314880, 67108864);

    /**
     * Holds 14 options in total; defaultOptions and fullOptions refer to this same array.
     */
    private static final ConfigOption[] allOptions =
    {
        optionRtuSerial, optionIoPort, optionMbusTcp,
        optionLib1, optionLib2, optionLib3, optionLib4,
        optionEnc1, optionEnc2, optionRtc, optionMbgIso, optionMbgUniso,
        optionAddress, optionFirmware
    };

    /**
     * Holds six options, leaving out the four library options, both encoder options, the address
     * option and the firmware option. Four of the aliases below share this array.
     */
    private static final ConfigOption[] basicOptions =
    {
        optionRtuSerial, optionIoPort, optionMbusTcp,
        optionRtc, optionMbgIso, optionMbgUniso
    };

    private static final ConfigOption[] defaultOptions = allOptions;

    /**
     * Holds eight options: the basic set plus lib3 and lib4.
     */
    private static final ConfigOption[] fieldOptions =
    {
        optionRtuSerial, optionIoPort, optionMbusTcp,
        optionLib3, optionLib4, optionRtc, optionMbgIso, optionMbgUniso
    };

    /**
     * These are aliases, not copies, so changing an element of basicOptions also changes what the
     * serial, TCP, LAN and wireless entries return.
     */
    private static final ConfigOption[] serialOptions = basicOptions;
    private static final ConfigOption[] tcpOptions = basicOptions;
    private static final ConfigOption[] fullOptions = allOptions;
    private static final ConfigOption[] lanOptions = basicOptions;
    private static final ConfigOption[] wirelessOptions = basicOptions;

    static final ConfigOption dw24xBasic   = new ConfigOption(Toolbox.getString("DW24X_1"), 2676, 0);
    static final ConfigOption dw24xNetwork = new ConfigOption(Toolbox.getString("DW24X_2"), 131700, 0);
    private static final ConfigOption dw24xSerial = new ConfigOption(Toolbox.getString("DW24X_3"), 132468, 0);
    static final ConfigOption dw24xIo = new ConfigOption(Toolbox.getString("DW24X_4"), 131444, 0);
    private static final ConfigOption dw24xAlarm = new ConfigOption(Toolbox.getString("DW24X_5"), 133492, 0);
    private static final ConfigOption dw24xExtra = new ConfigOption(Toolbox.getString("DW24X_6"), 132212, 0);
    private static final ConfigOption[] dw24xAllOptions = {dw24xBasic, dw24xNetwork, dw24xSerial, dw24xIo, dw24xAlarm, dw24xExtra};
    /**
     * The partial list is the full dw24x list without dw24xBasic.
     */
    private static final ConfigOption[] dw24xPartialOptions = {dw24xNetwork, dw24xSerial, dw24xIo, dw24xAlarm, dw24xExtra};

	public OptionsPanel()
    {
        super();
        // Every panel gets the shared etched border from DeviceDialog.
        setBorder(DeviceDialog.etchedPanelBorder);
    }

    /** Subclasses can override to perform further validation of the input fields.*/
    public boolean isInputValid() {
      // With the base isInputValidFor this is always false, so a subclass must override one of the
      // two for the dialog to accept input.
      return isInputValidFor(null);
    }

    /** Can be overridden by subclasses to verify current dialog values.
    */
    public boolean isInputValidFor(Device device)
    {
        return false; //not supported by default
    }

    /**
    * Public interface for callers. Runs verifyDevice and reports any
    * exception it throws.
    */
    public final boolean checkDevice(Device d)
    {
        // The catch below also covers checked exceptions that addDevice rethrows through
        // sneakyThrow, such as the duplicate-address one. Errors are not Exceptions, so they
        // propagate instead of showing a dialog.
        try {
            return verifyDevice(d);
        } catch (Exception e) {
            Toolbox.showErrorDialog(e, this); }
        return false;
    }

    /**
     * Derived classes may perform validation of the dialog data and add devices
     * to the Directory by calling addDevice using the specific panel's data.
     *
     * @return true by default.
     */
    protected boolean verifyDevice(Device d) throws IOException, IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException
    {
        // By default input is accepted without adding any device.
        return true;
    }

    /**
     * Register a new device in the device list.
     * Fails if a device with the same address already exists.
     *
     * @param type units of this type
     * @param address units will connect using this address
     * @param model settings and flags
     * @param firmware
     * @param timeout
     */
    protected void addDevice(DeviceType type, DeviceAddress address, Device$Model model,
                               Device$SoftwareVersion firmware, int timeout)
    {
        // The caught Throwable includes the duplicate exception and anything the factory throws.
        // sneakyThrow rethrows it unchanged, so callers see the original checked type even though
        // no throws clause declares it.
        try
        {
            // The duplicate check runs before the factory, so an existing address is never passed
            // to Device$Factory.addDevice.
            if (Directory.contains(address))
              throw new Exception(address+" already exists");

            Device$Factory.addDevice(type, address, model, firmware, timeout);
        }
        catch (Throwable e) { throw sneakyThrow(e); }
    }

    public static String nextFreeIp()
    {
        // Any exception during the scan is logged, and an empty string is returned.
        try {
            // found works as a boolean: it becomes 1 once the candidate is neither in Directory
            // nor a local address.
            int found = 0;
            InetAddress addr;
            while (found == 0) {
                // The increment happens before the test, so an address handed out earlier is not
                // offered again unless setScanStartAddress moves the scan back.
                scanAddress++;
                addr = Device.intToInet(scanAddress);
                found = Directory.getDevice(new IpDeviceAddress(addr)) == null &&
                        !Device.isLocalAddress(addr) ? 1 : 0;
            }
            return  Integer.toString(scanAddress >>> 24 & 0xFF) + "." +
                Integer.toString(scanAddress >>> 16 & 0xFF) + "." +
                Integer.toString(scanAddress >>> 8 & 0xFF) + "." +
                Integer.toString(scanAddress & 0xFF);
            }
        catch (Exception e) { Toolbox.logException(e); return ""; }
    }

    public static void setScanStartAddress(DeviceAddress addr)
   {
       // A null InetAddress leaves the scan position unchanged, and so does a conversion failure,
       // which is logged. The next nextFreeIp call starts one above the new value.
       InetAddress inetAddr = addr.getInetAddress();
       if (inetAddr != null) try { scanAddress = Device.toIntAddress(inetAddr); } catch (Exception e) { Toolbox.logException(e); }
   }


    public static boolean isValidAddress(String addr)
    {
        if (addr==null)
            return false;
        // b holds four octets plus the range end. The end defaults to "0" when there is no dash,
        // so the loop checks five values either way.
        String[] b = new String[5];
        int i = 0;
        // Exactly three dots must come before the last octet. Fewer dots return false, and an
        // extra dot leaves text like "4.5" in b[3], which fails to parse.
        for (int j = 0; j < 3; j++)
        {
            int k = addr.indexOf(".", i);
            if (k == -1)
                return false;
            b[j] = addr.substring(i, k);
            i = k + 1;
        }
        int k = addr.indexOf("-", i);
        if (k == -1)
        {
            b[3] = addr.substring(i);
            b[4] = "0";
        }
        else
        {
            b[3] = addr.substring(i, k);
            b[4] = addr.substring(k + 1);
        }

        try {
            for (int j = 0; j < 5; j++)
            {
                int z = Integer.parseInt(b[j]);
                if (z < 0 || z > 255)
                     return false;
            }
        }
        catch (NumberFormatException e) { return false; }
        return true;
    }

   /**
     * Utility method to return a copy of the combo box selection as Device.Model.
     * @param modelComboBox
     */
    public static Device$Model selectedModel(JComboBox modelComboBox)
    {
        // The cast throws ClassCastException if the combo box holds an item that is not a
        // Device$Model.
        return new Device$Model((Device$Model)modelComboBox.getSelectedItem());
    }

    private static int getSettingFlags(DeviceType type)
    {
        // Types not listed here return 0.
        if (type == DeviceType.DRIVE_PL)
            return 262144;
        else if (type == DeviceType.DRIVE_JLX)
            return 1048576;
        else if (type == DeviceType.ODP)
            return 65536;
        else if (type == DeviceType.ODP2)
            return 524288;
        else if (type == DeviceType.ODE2)
            return 65536;
        else if (type == DeviceType.ODV2)
            return 65536;
        else if (type == DeviceType.YASKAWA_F7)
            return 65536;
        else if (type == DeviceType.M5M)
            return 65536;
        else
            return 0;

    }


    static int getSettingMask(DeviceType type)
    {
        // Lists the same types as getSettingFlags. For each one, the mask is the matching flags
        // value plus 32768; for example, ODP gives 65536 + 32768 = 98304. Unlisted types return 0.
        if (type == DeviceType.DRIVE_PL)
            return 294912;
        else if (type == DeviceType.DRIVE_JLX)
            return 1081344;
        else if (type == DeviceType.ODP)
            return 98304;
        else if (type == DeviceType.ODP2)
            return 557056;
        else if (type == DeviceType.ODE2)
            return 98304;
        else if (type == DeviceType.ODV2)
            return 98304;
        else if (type == DeviceType.YASKAWA_F7)
            return 98304;
        else if (type == DeviceType.M5M)
            return 98304;
        else
            return 0;
    }

    static int getSettingCode(DeviceType type)
    {
        // Several types share a code: DRIVE_PL and DRIVE_JLX give 16497; ODP2, ODE3, LTPB and
        // CAN_MASTER give 16499; ODE2, M5M and M7M give 16498. Other types, ODP among them, give
        // 0.
        if (type == DeviceType.MC)
            return 16503;
        else if (type == DeviceType.DRIVE_PL)
            return 16497;
        else if (type == DeviceType.DRIVE_JLX)
            return 16497;
        else if (type == DeviceType.ODP2)
            return 16499;
        else if (type == DeviceType.ODE2)
            return 16498;
        else if (type == DeviceType.ODE3)
            return 16499;
        else if (type == DeviceType.LTPB)
            return 16499;
        else if (type == DeviceType.CAN_MASTER)
            return 16499;
        else if ((type == DeviceType.M5M) || (type == DeviceType.M7M))
            return 16498;
        else
            return 0;
    }

    public static int getFeatureFlags(DeviceType type)
    {
        // MC, DRIVE_PL and DRIVE_JLX return 0 explicitly, the same as unlisted types; M5M and M7M
        // share 131072.
        if (type == DeviceType.MC)
            return 0;
        else if (type == DeviceType.DRIVE_PL)
            return 0;
        else if (type == DeviceType.DRIVE_JLX)
            return 0;
        else if (type == DeviceType.ODP)
            return 262144;
        else if (type == DeviceType.ODP2)
            return 1048576;
        else if (type == DeviceType.ODE2)
            return 196608;
        else if (type == DeviceType.ODE3)
            return 2097152;
        else if (type == DeviceType.ODV2)
            return 327680;
        else if (type == DeviceType.YASKAWA_F7)
            return 524288;
        else if ((type == DeviceType.M5M) || (type == DeviceType.M7M))
            return 131072;
        else
            return 0;
    }

    public static int getExtraFlags(DeviceType type)
    {
        // ODP2, ODE3 and M7M return the same values here as in getFeatureFlags; M5M gets 131072
        // there but 0 here.
        if (type == DeviceType.MC)
            return 0;
        else if (type == DeviceType.DRIVE_PL)
            return 0;
        else if (type == DeviceType.DRIVE_JLX)
            return 268435456;
        else if (type == DeviceType.ODP2)
            return 1048576;
        else if (type == DeviceType.ODE3)
            return 2097152;
        else if (type == DeviceType.LTPB)
            return 3145728;
        else if (type == DeviceType.CAN_MASTER)
            return 4194304;
        else if (type == DeviceType.M7M)
            return 131072;
        else
            return 0;
    }


    static ConfigOption[] getOptionsFor(DeviceType cls)
    {
        // Unlisted types, including M4S and M7S, throw an Exception whose message names the type,
        // and sneakyThrow passes it on unchecked. The arrays returned are the shared static ones.
        try {
            if (cls == DeviceType.M5S)
                return defaultOptions;
            else if (cls == DeviceType.DRIVE_PL)
                return fieldOptions;
            else if (cls == DeviceType.ODE2)
                return serialOptions;
            else if (cls == DeviceType.ODP)
                return tcpOptions;
            else if (cls == DeviceType.ODP2)
                return fullOptions;
            else if (cls == DeviceType.YASKAWA_F7)
                return lanOptions;
            else if (cls == DeviceType.ODV2)
                return wirelessOptions;
            else if (cls == DeviceType.DRIVE_JLX)
                return fieldOptions;
            else
                throw new Exception("Unknown type "+cls+" (dwM5)");
        }
        catch (Throwable e) { throw sneakyThrow(e); }
    }

    static ConfigOption[] getOptionsForUnit(DeviceType cls)
    {
      // Only M7S gets all six dw24x options; every other type, null included, gets the five
      // without dw24xBasic.
      if (cls == DeviceType.M7S)
          return dw24xAllOptions;
      else
         return dw24xPartialOptions;
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. At
        // each call site T is inferred as RuntimeException, so the compiler demands no throws
        // clause. The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
