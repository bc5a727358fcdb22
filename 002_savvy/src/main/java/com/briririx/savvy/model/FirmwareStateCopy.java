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
    target[0] = owner.blockVersions[0];
    target[1] = owner.blockVersions[1];
    target[2] = owner.blockVersions[2];
    target[3] = owner.blockVersions[3];
  }

}
