/*
 * Holds byte arrays keyed by int for a simulated device, refusing a put that would exceed a fixed
 * entry count or total byte size, and reports how much of each limit is in use.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keyed byte-array storage limited by entry count and total byte size.
 */
class ObjectStore {
  
  private final int maxCount, maxBytes;
  private HashMap entries;
  final AbstractDevice owner;
  
  ObjectStore(AbstractDevice phantom, int maxElements, int maxByteCount) {
    owner = phantom;
    entries = new HashMap();
    maxCount = maxElements;
    maxBytes = maxByteCount;
  }
  
  
  final void put(int key, byte[] value) {
    try {
      Integer k = Integer.valueOf(key);
      byte[] old = (byte[]) entries.get(k);
      // Only a new key counts against the entry limit, and a replacement counts only its size
      // difference. With 1900 bytes stored, swapping a 100-byte entry for 150 bytes gives 1950,
      // which 1968 allows.
      if (old == null && count() >= maxCount)
        throw new Exception(Toolbox.getString("FBE_ERRCODE_7"));
      int oldLen = (old == null) ? 0 : old.length;
      if ((totalBytes() - oldLen + value.length) > maxBytes)
        throw new Exception(Toolbox.getString("FBE_ERRCODE_8"));
      entries.put(k, value);
    }
    catch (Throwable ex) { throw sneakyThrow(ex); }
  }
  
  
  final byte[] get(int key) {
    return (byte[]) entries.get(Integer.valueOf(key));
  }
  
  
  private int count() {
    return entries.size();
  }


  /**
   * Lengths are summed on each call, so every put walks all entries.
   */
  private int totalBytes() {
    Collection col = entries.values();
    Iterator iter = col.iterator();
    int size = 0;
    while (iter.hasNext())
      size += ((byte[]) iter.next()).length;
    return size;
  }
  
  
  final double getCountUsage() {
    return 1d * count() / maxCount;
  }
  
  
  final double getSizeUsage() {
    return 1d * totalBytes() / maxBytes;
  }


  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  
}
