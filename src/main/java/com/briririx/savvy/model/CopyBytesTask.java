package com.briririx.savvy.model;

/**
 * Copies the owner's four checksum bytes into the given array.
 */
class CopyBytesTask
    implements Runnable
{

    final byte[] bytes;
    final Firmware2000Device owner;

    CopyBytesTask(Firmware2000Device owner, byte b[])
    {
        this.owner = owner;
        bytes = b;
    }

    public void run()
    {
        // The four bytes are copied on whichever thread runs this task; the array must hold at
        // least four bytes.
        bytes[0] = owner.checksums[0];
        bytes[1] = owner.checksums[1];
        bytes[2] = owner.checksums[2];
        bytes[3] = owner.checksums[3];
    }
}
