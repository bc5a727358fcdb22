package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.CartItem;
import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import lombok.SneakyThrows;

public class LicenseCoupon extends CartItem implements ModelListener {

    private final int serialNumber;
    private final int fbLibFlags;
    private final int protocolFlags;

    LicenseCoupon(String label, double price, int serialNumber,
                  int fbLibFlags, int protocolFlags) {
        super(label, price);
        this.serialNumber = serialNumber;
        this.fbLibFlags = fbLibFlags;
        this.protocolFlags = protocolFlags;
    }

    public String toString() {
        return label + " [" + Device.formatMac(serialNumber) + "]";
    }

    protected String serialize() {
        // delimiter is the pipe (|)
        return label       + "|" + price    + "|" + 
               serialNumber + "|" + fbLibFlags + "|" + protocolFlags;
    }

    public static LicenseCoupon parse(String s) {
        // StringTokenizer skips empty fields, and a label containing '|' shifts every later field.
        // Either case makes the number parsing fail or throws NoSuchElementException.
        StringTokenizer t = new StringTokenizer(s, "|");
        return new LicenseCoupon(t.nextToken(),
                                 Double.parseDouble(t.nextToken()),
                                 Integer.parseInt(t.nextToken()),
                                 Integer.parseInt(t.nextToken()),
                                 Integer.parseInt(t.nextToken()));
    }

    protected void onPrepare() {
        Device d = Directory.getDeviceById(serialNumber);
        if (d == null) {
            // Without a matching device the coupon cannot be selected.
            checkBox.setEnabled(false);
        } else {
            // The listener keeps the checkbox in step with the device's lock state until apply
            // removes it.
            d.addListener(this);
            checkBox.setEnabled(!d.isLocked());
        }
    }
    
    protected boolean apply() throws IOException {
        Device d = Directory.getDeviceById(serialNumber);
        // No device means nothing is applied, and the listener stays registered.
        if (d == null) {
            return false;
        }

        FieldBusEngine fbe = d.getProgram();
        fbe.applyLicense(fbLibFlags, protocolFlags);
        // Polling is reset and rediscovery scheduled after the license change, so the device is
        // re-read.
        d.reconnect();
        Discoverer.discoverDelayed(d.getAddress(), 3);
        d.removeListener(this);
        return true;
    }

    public boolean handleEvent(DeviceEvent e) {
        switch (e.getType()) {
            case 12:
            case 13:
                Device d = (Device) e.getSource();
                checkBox.setEnabled(!d.isLocked());
                return true;
        }
        return false;
    }

    /*
     * ModelListener implementation
     */
    public EventFilter getFilter() {
        return DeviceEvent.acceptAll;
    }

    public byte[] toBytes() {
        // The layout is 8 bytes: the type tag 'D', then 3 serial bytes, 2 fbLibFlags bytes and 2
        // protocolFlags bytes. fromTypedBytes reads this same layout back.
        byte[] bytes = new byte[8];
        bytes[0] = 'D';
        // The serial is packed big-endian into three bytes, so only its low 24 bits survive. For
        // example, 0x123456 becomes 0x12, 0x34, 0x56, and a serial above 0xFFFFFF would come back
        // truncated from fromTypedBytes.
        bytes[1] = (byte) (serialNumber >> 16);
        bytes[2] = (byte) (serialNumber >>  8);
        bytes[3] = (byte) (serialNumber      );

        // Each flag field is kept as two big-endian bytes, so only the low 16 bits round-trip.
        bytes[4] = (byte) (fbLibFlags >> 8);
        bytes[5] = (byte) (fbLibFlags     );

        bytes[6] = (byte) (protocolFlags >> 8);
        bytes[7] = (byte) (protocolFlags     );

        return bytes;
    }

    @SneakyThrows
    public static CartItem fromTypedBytes(byte[] bytes) {
        // The tag is checked before any field is decoded, so input of another type fails with
        // ERR_COUPON_WRONG_TYPE. An empty array throws ArrayIndexOutOfBoundsException instead.
        if (bytes[0] != 'D') {
            throw new Exception(Toolbox.getString("ERR_COUPON_WRONG_TYPE"));
        }
        int serialNumber = 
            ((bytes[1] & 0xFF) << 16) | 
            ((bytes[2] & 0xFF) <<  8) | 
            ((bytes[3] & 0xFF)      );

        int fbLibFlags   = 
            ((bytes[4] & 0xFF) << 8) |
            (bytes[5] & 0xFF);

        int protocolFlags = 
            ((bytes[6] & 0xFF) << 8) |
            (bytes[7] & 0xFF);

        // The label is rebuilt from the flags because the byte form carries no label or price.
        return new LicenseCoupon(describeFeatures(fbLibFlags, protocolFlags),
                99999.0, serialNumber, fbLibFlags, protocolFlags);
    }

    public String encode() throws InvalidKeyException, NoSuchAlgorithmException,
                                  BadPaddingException, IllegalBlockSizeException,
                                  NoSuchPaddingException {
        return Capabilities.encodeCoupon(55,
                serialNumber, fbLibFlags, protocolFlags);
    }

    /**
     * This uses the same layout as toBytes but without the leading type tag, so it needs at least
     * 7 bytes. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static CartItem fromBytes(byte[] bytes) {
        int serialNumber = 
            ((bytes[0] & 0xFF) << 16) | 
            ((bytes[1] & 0xFF) <<  8) | 
            ((bytes[2] & 0xFF)      );

        int fbLibFlags   = 
            ((bytes[3] & 0xFF) << 8) |
            (bytes[4] & 0xFF);

        int protocolFlags = 
            ((bytes[5] & 0xFF) << 8) |
            (bytes[6] & 0xFF);

        return new LicenseCoupon(describeFeatures(fbLibFlags, protocolFlags),
                99999.0, serialNumber, fbLibFlags, protocolFlags);
    }

    private static String describeFeatures(int fbLibFlags, int protocolFlags) {
        StringBuffer s = new StringBuffer();
        if (fbLibFlags != 0) {
            s.append(Toolbox.getString("LABEL_FB_LIB"));
            // Only bits 0 to 15 are listed, matching the 16 bits kept by the byte form.
            for (int i = 0; i < 16; i++) {
                if ((fbLibFlags & (1 << i)) != 0) {
                    s.append(i);
                    s.append(", ");
                }
            }
        }
        if (protocolFlags != 0) {
            // Only these two protocol bits get a label. Any other set bits add no text.
            if ((protocolFlags & 0x2000) != 0) {
                s.append(Toolbox.getString("LABEL_OP_PANEL"));
                s.append(", ");
            }
            if ((protocolFlags & 2) != 0) {
                s.append(Toolbox.getString("LABEL_MBUS_TCP"));
                s.append(", ");
            }
        }
        // drop the trailing separator, if any
        if (s.lastIndexOf(", ") >= 0) {
            s.deleteCharAt(s.length() - 2);
        }
        return s.toString();
    }

    public CartItem merge(CartItem other) {
        LicenseCoupon o = (LicenseCoupon) other;
        // Coupons for different devices must never be merged.
        if (o.serialNumber != this.serialNumber) {
            throw new RuntimeException("serial number mismatch");
        }
        // The two coupons' features are combined by OR-ing their flags. For example, fbLibFlags
        // 0x0001 and 0x0004 give 0x0005.
        int fbLibFlags = o.fbLibFlags | this.fbLibFlags;
        int protocolFlags = o.protocolFlags | this.protocolFlags;

        LicenseCoupon result = new LicenseCoupon(
                describeFeatures(fbLibFlags, protocolFlags),
                99999.0,
                this.serialNumber,
                fbLibFlags,
                protocolFlags
        );
        return result;
    }

    public boolean equals(Object other) {
        if (!(other instanceof LicenseCoupon)) {
            return false;
        }
        LicenseCoupon o = (LicenseCoupon) other;
        // Equality compares all three fields and ignores label and price, matching hashCode and
        // compareTo.
        if (this.serialNumber != o.serialNumber) {
            return false;
        }
        if (this.fbLibFlags != o.fbLibFlags) {
            return false;
        }
        if (this.protocolFlags != o.protocolFlags) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return 37 * (629 + (37 * (629 + serialNumber) + fbLibFlags)) + protocolFlags;
    }

    public int compareTo(Object o) {
        CartItem other = (CartItem)o;
        if (other instanceof LicenseCoupon) {
            LicenseCoupon c = (LicenseCoupon)other;
            if (this.serialNumber < c.serialNumber) {
                return -1;
            } else if (this.serialNumber > c.serialNumber) {
                return 1;
            } else {
                if (this.fbLibFlags < c.fbLibFlags) {
                    return -1;
                } else if (this.fbLibFlags > c.fbLibFlags) {
                    return 1;
                } else {
                    if (this.protocolFlags < c.protocolFlags) {
                        return -1;
                    } else if (this.protocolFlags > c.protocolFlags) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        } else {
            return compareByType(this, other);
        }
    }

    /**
     * This compares only the serial, unlike equals, so coupons with different features for one
     * device count as the same id.
     */
    public boolean sameIdAs(CartItem other) {
        if (!(other instanceof LicenseCoupon)) {
            return false;
        } else {
            LicenseCoupon o = (LicenseCoupon) other;
            return this.serialNumber == o.serialNumber;
        }
    }
}
