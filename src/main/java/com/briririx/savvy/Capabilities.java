package com.briririx.savvy;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.ListenerRegistry;
import com.briririx.savvy.ui.PasswordDialog;

import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.util.Random;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * What this copy of the program may do: the access level of the session (view, operate,
 * engineer, admin, each closed by its own password), the demo restriction, the kiosk and panel
 * modes, and the licence, factory and debug gates.
 *
 * No licence, master key or factory data ships with the program, so the licensed, factory and
 * debug gates answer no and whatever needs the master key fails.
 */
public final class Capabilities {

    // Access levels, lowest first.
    public static final int LEVEL_VIEW = 0;
    public static final int LEVEL_OPERATE = 1;
    public static final int LEVEL_ENGINEER = 2;
    public static final int LEVEL_ADMIN = 3;

    private static final String[] LEVEL_NAMES = {"View", "Operate", "Engineer", "Admin"};

    // Demo restriction levels (the demo menu: Off, Standard, SFD).
    public static final int DEMO_OFF = 0;
    public static final int DEMO_STANDARD = 1;
    public static final int DEMO_SFD = 2;

    /** Fired to the listeners when the level or the demo mode changes. */
    private static final int CAPABILITIES_CHANGE = 36;

    private static final ListenerRegistry listeners = new ListenerRegistry(Capabilities.class);

    private static int level = openLevel();
    private static int restrictionLevel = DEMO_OFF;

    private Capabilities() {
    }

    // ------------------------------------------------------------ levels and passwords

    private static String passwordKey(int lvl) {
        return "capability-password-" + lvl;
    }

    /** The password of a level, or null where none is set. */
    private static String getPassword(int lvl) {
        String stored = Toolbox.prefs.get(passwordKey(lvl), null);
        return stored == null ? null : decodePassword(stored);
    }

    private static boolean needsPassword(int lvl) {
        String pw = getPassword(lvl);
        return lvl > LEVEL_VIEW && pw != null && pw.length() > 0;
    }

    /** The highest level that no password closes; the session starts there. */
    private static int openLevel() {
        for (int lvl = LEVEL_ADMIN; lvl > LEVEL_VIEW; lvl--) {
            if (!needsPassword(lvl)) {
                return lvl;
            }
        }
        return LEVEL_VIEW;
    }

    public static int getLevel() {
        return level;
    }

    public static String capabilityNameFor(int lvl) {
        return lvl >= 0 && lvl < LEVEL_NAMES.length ? LEVEL_NAMES[lvl] : String.valueOf(lvl);
    }

    public static String getCapabilityName() {
        return capabilityNameFor(level);
    }

    /**
     * Moves the session to the given level. Going down, or to a level without a password, needs
     * nothing; else the user must enter that level's password. Returns whether the level changed.
     */
    public static boolean requestLevelChange(int lvl, Component owner) {
        if (lvl < LEVEL_VIEW || lvl > LEVEL_ADMIN) {
            return false;
        }
        if (lvl > level && needsPassword(lvl)) {
            String entered = PasswordDialog.promptPassword(owner);
            if (entered == null) {
                return false;
            }
            if (!entered.equals(getPassword(lvl))) {
                Toolbox.showMessage((Object) Toolbox.getString("PASSWORD_INCORRECT"), owner);
                return false;
            }
        }
        setLevel(lvl);
        return true;
    }

    private static void setLevel(int lvl) {
        if (lvl != level) {
            level = lvl;
            fireChange();
        }
    }

    /** Stores the password of a level; an empty one leaves the level open. */
    public static void setPasswordForLevel(int lvl, String password) {
        Toolbox.prefs.put(passwordKey(lvl), encodePassword(password));
    }

    public static void setPasswords(String admin, String engineer, String operate, String view) {
        setPasswordForLevel(LEVEL_ADMIN, admin);
        setPasswordForLevel(LEVEL_ENGINEER, engineer);
        setPasswordForLevel(LEVEL_OPERATE, operate);
        setPasswordForLevel(LEVEL_VIEW, view);
        setLevel(openLevel()); // the session goes on at the level these passwords leave open
    }

    /** Whether the first-run setup is done: setPasswords has stored an admin-level entry. */
    public static boolean isSetUp() {
        return Toolbox.prefs.get(passwordKey(LEVEL_ADMIN), null) != null;
    }

    public static boolean hasPasswordSupport() {
        return true;
    }

    public static boolean isAdmin() {
        return level >= LEVEL_ADMIN;
    }

    public static boolean canAdminister() {
        return isAdmin();
    }

    public static boolean isEngineerOrAbove() {
        return level >= LEVEL_ENGINEER;
    }

    public static boolean isOperatorOrAbove() {
        return level >= LEVEL_OPERATE;
    }

    /** Full access: engineer or above, outside kiosk mode. */
    public static boolean isFullAccess() {
        return isEngineerOrAbove() && !isKioskMode();
    }

    public static boolean hasFullAccess() {
        return isFullAccess();
    }

    /** Device settings may be changed from operate level up. */
    public static boolean canConfigure() {
        return isOperatorOrAbove();
    }

    public static boolean canEditDocks() {
        return isEngineerOrAbove();
    }

    public static boolean hasNavigation() {
        return !isKioskMode();
    }

    // ------------------------------------------------------------ licence and licensed features

    /** No licence data ships with the program. */
    public static boolean isLicensed() {
        return false;
    }

    /** Editing a device's signal flow diagram needs the licence. */
    public static boolean isDeviceAllowed(Device d) {
        return isLicensed();
    }

    public static boolean canEditFbe(Device d) {
        return isDeviceAllowed(d) && isEngineerOrAbove();
    }

    public static boolean canEditDiagrams(Device d) {
        return isLicensed() && isEngineerOrAbove();
    }

    public static boolean isPanelAllowed() {
        return true;
    }

    public static boolean isPanelEnabled() {
        return isPanelAllowed();
    }

    public static boolean hasPanelSupport() {
        return isPanelAllowed();
    }

    public static boolean canUseECommerce() {
        return isLicensed();
    }

    public static boolean hasEcommerceCapability() {
        return canUseECommerce();
    }

    public static boolean hasPersonalization() {
        return personalCode != 0;
    }

    /** The vendor personalization of this copy; 0 is none. */
    public static int getPersonalizationCode() {
        return personalCode;
    }

    private static int personalCode;

    /**
     * Applies a personal code the user typed (decimal or 0x-hex): only a code of a known vendor
     * is taken; anything else leaves the personalization unchanged. Returns whether it was taken.
     */
    public static boolean applyPersonalCode(String text) {
        try {
            int code = Integer.decode(text.trim());
            if (getVendor(code) == null) {
                return false;
            }
            personalCode = code;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ------------------------------------------------------------ vendors

    /** The program's own vendor; no other vendor's data ships with the program. */
    private static final PaymentOptions DEFAULT_VENDOR = new PaymentOptions(0, "Savvy",
        "logo.gif", Toolbox.getString("CONTACT_INFO"), true, true);

    public static PaymentOptions getDefaultVendor() {
        return DEFAULT_VENDOR;
    }

    /** The vendor this copy is personalized for. */
    public static PaymentOptions getCurrentVendor() {
        return getVendor(getPersonalizationCode());
    }

    /** The vendor of a personalization code, or null where it is unknown. */
    public static PaymentOptions getVendor(int code) {
        return code == DEFAULT_VENDOR.id ? DEFAULT_VENDOR : null;
    }

    public static String getContactInfo() {
        return getCurrentVendor().contact;
    }

    /** The current vendor's logo and name. */
    public static JPanel createVendorInfoPanel() {
        PaymentOptions vendor = getCurrentVendor();
        JPanel panel = new JPanel();
        panel.add(new JLabel(vendor.name, Toolbox.getIcon(vendor.logoIconPath), JLabel.LEFT));
        return panel;
    }

    // ------------------------------------------------------------ factory and debug

    public static boolean canUseFactory() {
        return false;
    }

    public static boolean isFactoryMode() {
        return canUseFactory();
    }

    public static boolean isFactoryAdmin() {
        return canUseFactory();
    }

    public static boolean canGenerateSpecialCoupons() {
        return canUseFactory();
    }

    public static boolean canViewSerialLog() {
        return canUseFactory();
    }

    public static boolean isProductionMode() {
        return canUseFactory();
    }

    public static boolean canSelectDemoMode() {
        return canUseFactory();
    }

    public static boolean canEditDvg() {
        return canUseFactory();
    }

    /** Macros come from the vendor's macro cloud; its calls fail where the server can't be reached. */
    public static boolean isCloudEnabled() {
        return true;
    }

    public static boolean canEditMacros() {
        return canUseFactory();
    }

    public static boolean canDebug() {
        return false;
    }

    public static boolean isDebugEnabled() {
        return canDebug();
    }

    public static boolean reportsRtcTransactions() {
        return canDebug();
    }

    // ------------------------------------------------------------ demo, kiosk and panel modes

    public static int getRestrictionLevel() {
        return restrictionLevel;
    }

    public static void setRestrictionLevel(int demo) {
        if (demo != restrictionLevel) {
            restrictionLevel = demo;
            fireChange();
        }
    }

    public static boolean isDemoMode() {
        return restrictionLevel != DEMO_OFF;
    }

    public static void setDemoMode(boolean on) {
        setRestrictionLevel(on ? DEMO_SFD : DEMO_OFF);
    }

    public static boolean isDemo() {
        return isDemoMode();
    }

    public static boolean isDemoModeActive() {
        return isDemoMode();
    }

    /** The vendor's demo (factory) capability, not the demo mode that File > Demo switches. */
    public static boolean hasDemoCapability() {
        return canUseFactory();
    }

    /**
     * Limited to the operator panel (the "limit-to-panel" preference of the preferences dialog):
     * the program shows only the panel, in kiosk fashion, with no menu bar.
     */
    public static boolean isLimitedToPanel() {
        return Toolbox.prefs.getBoolean("limit-to-panel", false);
    }

    public static boolean isKioskMode() {
        return isLimitedToPanel();
    }

    public static boolean isPanelOnly() {
        return isLimitedToPanel();
    }

    public static boolean isMenuBarHidden() {
        return isLimitedToPanel();
    }

    public static boolean isTouchMode() {
        return isLimitedToPanel();
    }

    // ------------------------------------------------------------ listeners

    public static boolean addListener(Listener l) {
        return listeners.addListener(l);
    }

    public static boolean removeListener(Listener l) {
        return listeners.removeListener(l);
    }

    private static void fireChange() {
        listeners.fireEvent(new DeviceEvent(Capabilities.class, CAPABILITIES_CHANGE));
    }

    // ------------------------------------------------------------ ids, passwords and keys

    /** The id of this installation, made once and kept in the preferences. */
    public static int getSavvyId() {
        int id = Toolbox.prefs.getInt("savvy-id", 0);
        if (id == 0) {
            id = new Random().nextInt() | 1;
            Toolbox.prefs.putInt("savvy-id", id);
        }
        return id;
    }

    public static String getSavvyIdHex() {
        return Integer.toHexString(getSavvyId()).toUpperCase();
    }

    /**
     * Encodes a password that the program stores (preferences, exported attributes): each UTF-8
     * byte, mixed with its position, as two hex digits. decodePassword reverses it.
     */
    public static String encodePassword(String plain) {
        byte[] b = plain.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            int v = (b[i] ^ mask(i)) & 0xff;
            sb.append(Character.forDigit(v >> 4, 16)).append(Character.forDigit(v & 15, 16));
        }
        return sb.toString();
    }

    /** Reverses encodePassword; text that it did not write is refused. */
    public static String decodePassword(String encoded) {
        if (encoded.length() % 2 != 0) {
            throw new IllegalArgumentException("not an encoded password");
        }
        byte[] b = new byte[encoded.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int hi = Character.digit(encoded.charAt(2 * i), 16);
            int lo = Character.digit(encoded.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not an encoded password");
            }
            b[i] = (byte) (((hi << 4) | lo) ^ mask(i));
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    private static int mask(int i) {
        return 0x5c + 29 * i;
    }

    /** Deflates data (macro step codes); decompress reverses it. */
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[512];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IllegalArgumentException("truncated compressed data");
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("not compressed data", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static InvalidKeyException noMasterKey() {
        return new InvalidKeyException("no master key");
    }

    /** Needs the master key, which does not ship with the program. */
    public static byte[] encryptWithMasterKey(byte[] data) throws InvalidKeyException {
        throw noMasterKey();
    }

    public static byte[] decryptWithMasterKey(byte[] data) throws InvalidKeyException {
        throw noMasterKey();
    }

    /** Coupons are sealed with the master key. */
    public static String encodeCoupon(int kind, long serial, int libraries, int options)
        throws InvalidKeyException {
        throw noMasterKey();
    }

    public static String encodeCouponLegacy(int kind, long serial, int libraries, int options)
        throws InvalidKeyException {
        throw noMasterKey();
    }

    public static String generateUpgradeCoupon() throws InvalidKeyException {
        throw noMasterKey();
    }

    public static String generateSpecialCoupon() throws InvalidKeyException {
        throw noMasterKey();
    }

    public static String generateRequestCode() throws InvalidKeyException {
        throw noMasterKey();
    }

    /** The password reset code of a Savvy id is made with the master key. */
    public static int scrambleInt(int savvyId) {
        throw new IllegalStateException("no master key");
    }
}
