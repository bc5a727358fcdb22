/*
 * Describes one section of a firmware image, decoded from a 32-byte table entry, together with the
 * 512-byte data blocks that fall in its address range. program erases the section through its
 * FirmwareFile and then writes those blocks. It reports one progress step for the erase and one
 * per block, and returns the advanced step number.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
  * Represents a section within the FirmwareFile.
  */
 public class FlashSection {
  public int index;
  public String name;
  public int address;
  public int length;
  public TreeMap blocks;
  final FirmwareFile file;

  public FlashSection(FirmwareFile file, int index, byte[] buf, TreeMap blockSet) {
   Objects.requireNonNull(file);
   this.file = file;
   this.blocks = new TreeMap();
   this.index = index;
   // Entry layout: a little-endian 32-bit address, a little-endian 32-bit length, then a 24-byte
   // name decoded with the platform charset. Trailing bytes of that field stay in the name.
   int ptr = index * 32;
   address = buf[ptr++] & 0xFF;
   address |= (buf[ptr++] & 0xFF) << 8;
   address |= (buf[ptr++] & 0xFF) << 16;
   address |= (buf[ptr++] & 0xFF) << 24;
   length = buf[ptr++] & 0xFF;
   length |= (buf[ptr++] & 0xFF) << 8;
   length |= (buf[ptr++] & 0xFF) << 16;
   length |= (buf[ptr++] & 0xFF) << 24;
   name = new String(buf, ptr, 24);

   Iterator i = blockSet.entrySet().iterator();
   while (i.hasNext()) {
    Map.Entry e = (Map.Entry)i.next();
    int blockNumber = (Integer)e.getKey();
    // Block range example: address 1024 and length 1000 give start 2 and end 1 + 2024/512 = 4, so
    // blocks 2 to 4 inclusive are kept.
    if (blockNumber >= startBlock() && blockNumber <= endBlock()) {
     blocks.put(blockNumber, (byte[])e.getValue());
    }
   }
  }

  public String toString() {
   return name + " @ 0x" + Integer.toHexString(address).toUpperCase() +
   " (length = " + length  + ")";
  }

  public int startBlock() {
   return address / 512;
  }

  public int endBlock() {
   return 1 + (address + length) / 512;
  }

  /**
   * Delete/program this section.
   * @return the step number after the operations that were performed
   */
  public int program(ProgressListener log, int stepNumber, int numSteps) {
   int currentBlockNumber;

   try {
    log.setStatus("Erasing (section " + index + ")...");
    if (log.isCancelled()) throw new Exception("terminated by user");
    file.erase(address, blocks.size(), 512, length);
    stepNumber++;
    log.updateProgress(stepNumber, numSteps);
    log.setStatus("Programming (section " + index + ")...");
    currentBlockNumber = 0;

    Iterator i = blocks.entrySet().iterator();
    while (i.hasNext()) {
     if (log.isCancelled()) throw new Exception("terminated by user");
     Map.Entry e = (Map.Entry)i.next();
     byte[] buf = (byte[])e.getValue();
     // Blocks are written with running indexes 0, 1, 2 and so on in key order, not with their map
     // keys. Cancellation is checked before the erase and before each block.
     file.writeBlock(currentBlockNumber++, 512, buf, 0);
     stepNumber++;
     log.updateProgress(stepNumber, numSteps);
    }
    return stepNumber;
   }

   catch (Throwable t) {
    throw sneakyThrow(t);
   }
  }

  // Rethrows the original throwable unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
   throw (T) t;
  }


 }
