/*
 * Copies byte 256 of the first three pages and of the first routing page into out, adding the
 * first extra page's byte when the version is 0x1010 or later, so out then needs five bytes.
 */
package com.briririx.savvy.model;

class TableSnapshot implements Runnable {

  final Firmware1000 source;
  final byte[] out;

  TableSnapshot(Firmware1000 source, byte[] out) {
    this.source = source;
    this.out = out;
  }

  @Override
  public void run() {
    out[0] = source.pages[0][256];
    out[1] = source.pages[1][256];
    out[2] = source.pages[2][256];
    out[3] = source.routingPages[0][256];

    if (source.version >= 0x1010)
      out[4] = source.extraPages[0][256];
  }

}
