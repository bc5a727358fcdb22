/*
 * Decodes one 32-byte entry of a firmware section table and programs that section over the owner's
 * radio link. The constructor reads the address, length and name, then keeps only those entries of
 * the shared page map whose 512-byte page overlaps the section's byte range. program sends one
 * erase and address request, then each kept page in ascending page order, updating progress and
 * checking for cancellation between steps.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

public class FirmwareSection {
    public int index;
    public String name;
    public int address;
    public int length;
    public TreeMap pages;
    final Dwm7Device owner;

    public FirmwareSection(Dwm7Device owner, int index, byte[] table, TreeMap allPages) {
        this.owner = owner;
        this.pages = new TreeMap();
        this.index = index;
        // 32-byte header: little-endian address, little-endian length, 24-byte name
        int offset = index * 32;
        this.address = table[offset++] & 255;
        this.address |= (table[offset++] & 255) << 8;
        this.address |= (table[offset++] & 255) << 16;
        this.address |= (table[offset++] & 255) << 24;
        this.length = table[offset++] & 255;
        this.length |= (table[offset++] & 255) << 8;
        this.length |= (table[offset++] & 255) << 16;
        this.length |= (table[offset++] & 255) << 24;
        this.name = new String(table, offset, 24);
        Iterator iterator = allPages.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            int page = ((Integer)entry.getKey()).intValue();
            // The range is inclusive. A zero-length section on a page boundary gets an end page
            // one below its start page: address 0x1200 gives start 9 and end 8, so no pages are
            // kept.
            if(page >= this.getStartPage() && page <= this.getEndPage()) {
                this.pages.put(Integer.valueOf(page), (byte[])entry.getValue());
            }
        }

    }

    public String toString() {
        return this.name + " @ 0x" + Integer.toHexString(this.address).toUpperCase() + " (length = " + this.length + ")";
    }

    public int getStartPage() {
        // Integer division rounds down, so an unaligned address such as 0x1300 still starts at
        // page 9.
        return this.address / 512;
    }

    public int getEndPage() {
        // The page holding the end byte; address 0x1200, length 0x400 gives end page
        // 10, so pages 9 to 10 are kept.
        return (this.address + this.length - 1) / 512;
    }

    public int program(ProgressListener listener, int step, int totalSteps) {
        try {
            listener.setStatus("Erasing (section " + this.index + ")...");
            if(listener.isCancelled()) {
                throw new Exception("terminated by user");
            } else {
                this.owner.setRadioAddress(this.address, this.pages.size(), 512, this.length);
                ++step;
                listener.updateProgress(step, totalSteps);
                listener.setStatus("Programming (section " + this.index + ")...");
                // pageIndex counts sends from 0 and does not depend on the page numbers used as
                // keys in the map.
                int pageIndex = 0;
                Iterator iterator = this.pages.entrySet().iterator();

                while(iterator.hasNext()) {
                    Entry entry = (Entry)iterator.next();
                    if(listener.isCancelled()) {
                        throw new Exception("terminated by user");
                    }

                    byte[] data = (byte[])entry.getValue();
                    this.owner.sendRadioPayload(pageIndex++, 512, data, 0);
                    ++step;
                    listener.updateProgress(step, totalSteps);
                }

                // Returns the advanced counter so the caller can chain sections. Each call uses 1
                // + pages.size() steps: two pages with step 5 on entry returns 8.
                return step;
            }
        } catch (Throwable thrown) {
            // Any failure, including the cancellation exceptions above, is rethrown as the same
            // object, even though the method declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
