package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidKeyException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The gates of Capabilities stay closed without licence data, and the password encoding
 * round-trips what the program writes.
 */
class CapabilitiesTest {

    private final String[] saved = new String[4];
    private int level;

    @BeforeEach
    void savePasswords() {
        level = Capabilities.getLevel();
        for (int i = 0; i < saved.length; i++) {
            saved[i] = Toolbox.prefs.get("capability-password-" + i, null);
        }
    }

    @AfterEach
    void restorePasswords() {
        for (int i = 0; i < saved.length; i++) {
            if (saved[i] == null) {
                Toolbox.prefs.remove("capability-password-" + i);
            } else {
                Toolbox.prefs.put("capability-password-" + i, saved[i]);
            }
        }
        Capabilities.requestLevelChange(level, null);
    }

    @Test
    void passwordEncodingRoundTrips() {
        for (String s : new String[] {"", "secret", "Pass word 42!", "\u00e9t\u00e9 \u20ac"}) {
            String encoded = Capabilities.encodePassword(s);
            assertEquals(s, Capabilities.decodePassword(encoded));
        }
        assertNotEquals("secret", Capabilities.encodePassword("secret"));
    }

    @Test
    void decodingRefusesTextItDidNotWrite() {
        assertThrows(IllegalArgumentException.class, () -> Capabilities.decodePassword("abc"));
        assertThrows(IllegalArgumentException.class, () -> Capabilities.decodePassword("zz"));
    }

    @Test
    void licenceFactoryAndDebugGatesAnswerNo() {
        assertFalse(Capabilities.isLicensed());
        assertFalse(Capabilities.isDeviceAllowed(null));
        assertFalse(Capabilities.canUseFactory());
        assertFalse(Capabilities.isFactoryMode());
        assertFalse(Capabilities.canGenerateSpecialCoupons());
        assertFalse(Capabilities.canSelectDemoMode());
        assertFalse(Capabilities.canEditDvg());
        assertFalse(Capabilities.canEditMacros());
        assertFalse(Capabilities.canUseECommerce());
        assertFalse(Capabilities.canDebug());
        assertFalse(Capabilities.isDebugEnabled());
        assertFalse(Capabilities.hasPersonalization());
    }

    @Test
    void masterKeyWorkFailsWithoutTheKey() {
        assertThrows(InvalidKeyException.class, () -> Capabilities.encryptWithMasterKey(new byte[4]));
        assertThrows(InvalidKeyException.class, () -> Capabilities.decryptWithMasterKey(new byte[4]));
        assertThrows(InvalidKeyException.class, () -> Capabilities.encodeCoupon(55, 1234, 1, 2));
        assertThrows(InvalidKeyException.class, () -> Capabilities.generateUpgradeCoupon());
        assertThrows(IllegalStateException.class, () -> Capabilities.scrambleInt(0x1234));
    }

    @Test
    void levelsWithoutPasswordOpenAndGoingDownIsFree() {
        Capabilities.setPasswordForLevel(Capabilities.LEVEL_OPERATE, "");
        assertTrue(Capabilities.requestLevelChange(Capabilities.LEVEL_VIEW, null));
        assertEquals(Capabilities.LEVEL_VIEW, Capabilities.getLevel());
        assertFalse(Capabilities.canConfigure());
        assertTrue(Capabilities.requestLevelChange(Capabilities.LEVEL_OPERATE, null));
        assertTrue(Capabilities.isOperatorOrAbove());
        assertFalse(Capabilities.isEngineerOrAbove() && Capabilities.getLevel() == Capabilities.LEVEL_OPERATE);
        assertFalse(Capabilities.requestLevelChange(99, null));
    }

    @Test
    void passwordsAreStoredEncoded() {
        Capabilities.setPasswords("a1", "e2", "o3", "v4");
        String stored = Toolbox.prefs.get("capability-password-" + Capabilities.LEVEL_ADMIN, null);
        assertNotEquals("a1", stored);
        assertEquals("a1", Capabilities.decodePassword(stored));
    }
}
