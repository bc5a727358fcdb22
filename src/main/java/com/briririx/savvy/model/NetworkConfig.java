/*
 * Holds a device's network settings in public fields, checked by validate, which throws on the
 * first inconsistency it finds. describeTo writes one labelled line for each address that is set,
 * and adds the PTP and radio lines depending on the device. Static helpers turn the PTP and radio
 * byte codes into text and parse some of that text back.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.net.InetAddress;

public class NetworkConfig {

  public InetAddress ipAddress = null;
  public InetAddress subnetMask = null;
  public InetAddress router = null;
  public InetAddress[] dnsServers = null;

  public InetAddress sntpServer = null;

  public InetAddress backupRouter = null;

  // PTP domain
  public byte ptpDomain = 0;

  // PTP priority
  public byte ptpPriority = 0;

  // Radio mode
  public byte radioMode = 0;


  public void validate() {
    try {
      // Unset addresses count as 0, that is 0.0.0.0.
      int ip = (this.ipAddress == null) ? 0 : Device.toIntAddress(this.ipAddress);
      int subnetMask = (this.subnetMask == null) ? 0 : Device.toIntAddress(this.subnetMask);
      int router = (this.router == null) ? 0 : Device.toIntAddress(this.router);

      // Special case
      if ((router == 0) & (subnetMask != 0))
        throw new Exception("Subnet mask must be 0.0.0.0 when router address is 0.0.0.0");

      // gateway outside network space unless undefined
      if (!((subnetMask == 0) && (router == 0))) {
        if ((router & ~subnetMask) == 0)
          throw new Exception("Cannot use network space for router address");
      }

      // ok if IP is undefined
      if (this.ipAddress == null)
        return;

      // IP outside of network space
      if ((ip & ~subnetMask) == 0)
        throw new Exception("Cannot use network space for IP address");

      // IP not on subnet
      if ((ip & subnetMask) != (router & subnetMask))
        throw new Exception("router must be on subnet");

      // disallow localhost
      if (this.ipAddress.isLoopbackAddress())
        throw new Exception("Cannot use loopback address (127.0.0.1)");

      // sanity check
      try {
        // Any exception raised in this check, including the one thrown just above, is replaced by
        // the same "Invalid Subnet Mask" message.
        if (!Device.isContiguousMask(Device.toIntAddress(this.subnetMask)))
          throw new Exception("Invalid Subnet Mask");
      }
      catch (Exception e) {
        throw new Exception("Invalid Subnet Mask");
      }

      // Loopback is refused for the router, each DNS server and the SNTP server as well; these
      // checks run only when an IP address is set.
      if (this.router.isLoopbackAddress())
        throw new Exception("Cannot use loopback address (127.0.0.1)");

      if (this.dnsServers != null) {
        for (int d = 0; d < this.dnsServers.length; d++) {
          if (this.dnsServers[d].isLoopbackAddress())
            throw new Exception("Cannot use loopback address (127.0.0.1)");
        }
      }

      if (this.sntpServer != null && this.sntpServer.isLoopbackAddress())
        throw new Exception("Cannot use loopback address (127.0.0.1)");
    } catch (Throwable throwable) {
      // Rethrows the caught exception unchanged as if unchecked, so callers receive the original
      // message.
      throw rethrow(throwable);
    }
  }


  public void describe(StringBuffer target) {
    this.describeTo(target, null);
  }

  /**
   * A null device prints every line; otherwise the PTP lines need a battery gauge and the radio
   * line needs advanced diagnostics.
   */
  public void describeTo(StringBuffer target, Device d) {
    if (this.ipAddress != null)
      target.append(Toolbox.getString("INFO_LABEL_IP_ADDR_STORED") + this.ipAddress.getHostAddress() + "\n");

    if (this.subnetMask != null)
      target.append(Toolbox.getString("INFO_LABEL_SUBNET") + this.subnetMask.getHostAddress() + "\n");

    if (this.router != null)
      target.append(Toolbox.getString("INFO_LABEL_ROUTER") + this.router.getHostAddress() + "\n");

    if (this.dnsServers != null) {
      target.append(Toolbox.getString("INFO_LABEL_DNS"));
      for (int i = 0; i < this.dnsServers.length; i++)
        target.append(this.dnsServers[i].getHostAddress() + " ");
      target.append("\n");
    }

    if (this.sntpServer != null)
      target.append(Toolbox.getString("INFO_LABEL_SNTP") + this.sntpServer.getHostAddress() + "\n");

    if ((d == null) || d.hasBatteryGauge()) {
      target.append(Toolbox.getString("INFO_LABEL_PTP_DOMAIN")
          + ptpDomainName(this.ptpDomain)
          + "\n");

      target.append(Toolbox.getString("INFO_LABEL_PTP_PRIORITY")
          + ptpPriorityName(this.ptpPriority)
          + "\n");
    }

    if ((d == null) || d.hasAdvancedDiag()) {
      target.append(Toolbox.getString("INFO_LABEL_RADIO_MODE") + radioModeName(this.radioMode) + "\n");
    }
  }


  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();
    describe(result);
    return result.toString();
  }

  /**
   * Turns a PTP setting into a string.
   */

  public static String ptpDomainName(byte byteValue) {
    // 0 and 0xbd have names; any other byte is shown unsigned, e.g. -56 becomes "200".
    if (byteValue == 0)
      return "Default";

    if (byteValue == (byte) 0xbd)
      return "Standard (189)";

    int intValue = 0xff & byteValue;
    return Integer.toString(intValue);
  }

  /**
   * Turns a string into the PTP domain setting.
   */

  public static byte parsePtpDomain(String input) {

    // Only the two names are recognised, ignoring case; any other text, numbers included, gives
    // -1, which ptpDomainName shows as "255".
    if ("default".equalsIgnoreCase(input))
      return 0;

    if ("standard (189)".equalsIgnoreCase(input))
      return (byte) 0xbd;

    return (byte) -1;
  }

  /**
   * 0, -1 and -2 have names; any other byte is shown unsigned, e.g. 5 becomes "5".
   */
  public static String ptpPriorityName(byte t) {
    if (t == 0)
      return "Default";

    if (t == -1)
      return "Disabled";

    if (t == -2)
      return "Lowest";

    int i = t & 0xff;
    return Integer.toString(i);
  }

  /**
   * Converts a string into a PTP master priority setting.
   */

  public static byte parsePtpPriority(String input) {
    // Unrecognised text gives -1, the same value as "Disabled".
    if ("default".equalsIgnoreCase(input))
      return 0;

    if ("disabled".equalsIgnoreCase(input))
      return (byte) -1;

    if ("lowest".equalsIgnoreCase(input))
      return (byte) -2;

    return (byte) -1;
  }

  /**
   * Only 0 and 1 have names; other bytes are shown as their unsigned number.
   */
  public static String radioModeName(byte t) {
    if (t == 0)
      return "off";

    if (t == 1)
      return "Bluetooth LE";

    int i = t & 0xff;
    return Integer.toString(i);
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
