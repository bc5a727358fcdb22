package com.briririx.savvy;

import com.briririx.savvy.model.Macro;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A macro licence token: its type, id and key, sealed with the master key into a base-36 code.
 * Types 34/35 are issued tokens, 18/19 tokens derived for one macro block; the odd type of each
 * pair is active. An active issued token is locked to the savvy ID it carries as its key.
 */
public class Token
{
  public final int type;
  public final int id;
  public final int key;

  public Token(int type, int id, int key) {
    if (type != 34 && type != 35 && type != 18 && type != 19)
      throw new IllegalArgumentException("invalid macro token type");
    this.type = type;
    this.id = id;
    this.key = key;
  }

  /**
   * Opens a stored code; a code that does not open with the master key, or whose SHA-256 check
   * fails, is refused.
   */
  public Token(String code) {
    this(open(code));
  }

  private Token(ByteBuffer b) {
    this(b.get() & 0xff, b.getInt(), b.getInt());
  }

  private static ByteBuffer open(String code) {
    try {
      byte[] number = new BigInteger(code, 36).toByteArray();
      byte[] plain = Capabilities.decryptWithMasterKey(Arrays.copyOfRange(number, 1, number.length));
      if (plain.length != 17 || !Arrays.equals(check(plain), Arrays.copyOfRange(plain, 9, 17)))
        throw new IllegalArgumentException("corrupted token");
      return ByteBuffer.wrap(plain, 0, 9);
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalArgumentException("invalid macro token: " + e.getMessage(), e);
    }
  }

  // The first 8 bytes of the SHA-256 digest of the 9 field bytes
  private static byte[] check(byte[] plain) throws Exception {
    MessageDigest sha = MessageDigest.getInstance("SHA-256");
    sha.update(plain, 0, 9);
    return Arrays.copyOf(sha.digest(), 8);
  }

  public boolean isActive() {
    return (type & 1) != 0;
  }

  /** Active, and an issued token only on the installation whose savvy ID it carries. */
  public boolean isValid() {
    return isActive() && (type != 35 || key == Capabilities.getSavvyId());
  }

  public boolean sameAs(Token other) {
    return other != null && other.id == id && other.key == key;
  }

  /**
   * The sealed code; sealing needs the master key, so this fails where the key is missing.
   */
  public String getCode() {
    try {
      byte[] plain = ByteBuffer.allocate(17).put((byte) type).putInt(id).putInt(key).array();
      System.arraycopy(check(plain), 0, plain, 9, 8);
      // A leading 1 byte keeps the number positive and the sealed bytes whole
      byte[] sealed = Capabilities.encryptWithMasterKey(plain);
      byte[] positive = new byte[sealed.length + 1];
      positive[0] = 1;
      System.arraycopy(sealed, 0, positive, 1, sealed.length);
      return new BigInteger(positive).toString(36);
    } catch (Exception e) {
      throw new IllegalStateException("cannot seal macro token: " + e.getMessage(), e);
    }
  }

  /** The code of the daughter token that binds this token to one macro block. */
  public String tokenFor(Macro macro) {
    return new Token(isActive() ? 19 : 18, id, macro.getBaseId()).getCode();
  }

  @Override
  public String toString() {
    return String.format("%08X", id) + (isValid() ? "" : " (inactive)");
  }
}
