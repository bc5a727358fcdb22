package com.briririx.savvy.model;

/**
 * Copies the owner's four cached block version bytes into a buffer.
 */
class FirmwareStateCopy implements Runnable
{

  final byte[] target;
  final Firmware2000Device owner;

  FirmwareStateCopy(Firmware2000Device owner, byte[] target)
  {
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void run()
  {
    // Exactly four bytes are copied, so both arrays need at least length 4.
    target[0] = owner.checksums[0];
    target[1] = owner.checksums[1];
    target[2] = owner.checksums[2];
    target[3] = owner.checksums[3];
  }

}
