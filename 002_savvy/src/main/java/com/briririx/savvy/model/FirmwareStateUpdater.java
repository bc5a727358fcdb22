package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Daemon thread that re-reads the memory blocks whose version bytes differ and applies them
 * to the owner.
 */
class FirmwareStateUpdater extends Thread
{

  private byte[] oldState;
  private int flag;
  private byte[] extra;
  final Firmware2000Device owner;

  FirmwareStateUpdater(Firmware2000Device owner, byte[] oldState, int flag, byte[] extra)
  {
    this.owner = owner;
    this.oldState = oldState;
    this.flag = flag;
    this.extra = extra;
    setName(owner.device.address + " firmware state updater");
    setPriority(3);
    setDaemon(true);
    // The thread starts from the constructor, so all fields must be set before this point. Daemon
    // status means it does not keep the JVM alive.
    start();
  }

  @Override
  public void run()
  {
    try
    {
      byte[] newState = owner.readMemoryBlock();
      byte[] update256 = null;
      // Each of the four version bytes controls one block, which is reread only if its version
      // changed; unchanged blocks are passed as null.
      if (oldState[0] != newState[0])
      {
        update256 = new byte[256];
        owner.readBlock256(update256);
      }

      byte[] update320 = null;
      if (oldState[1] != newState[1])
      {
        update320 = new byte[320];
        owner.readBlock320(update320);
      }

      byte[] update2048 = null;
      if (oldState[2] != newState[2])
      {
        update2048 = new byte[2048];
        // The same buffer is passed for sectors 0-3 with a 5 ms pause between reads.
        for (int s = 0; s < 4; s++)
        {
          owner.readSectorWithStatus(s, update2048);
          Thread.sleep(5);
        }
      }

      byte[] update8192 = null;
      if (oldState[3] != newState[3])
      {
        update8192 = new byte[8192];
        owner.readPageWithStatus(0, update8192);
        // the first page tells how many pages there are to read
        int pages = owner.readPageCount(update8192);
        // Page 0 is already read, so the loop starts at 1; a count of 1 or less means no more
        // reads.
        for (int p = 1; p < pages; p++)
        {
          Thread.sleep(5);
          owner.readPageWithStatus(p, update8192);
        }
      }

      owner.applyBlocks(update256, update320, update2048, update8192, flag, extra);
      // Stores oldState, not newState, as the cached versions once the blocks are applied. An
      // exception anywhere before this leaves the versions unchanged.
      owner.blockVersions = oldState;
    }
    catch (Exception e)
    {
      Toolbox.logException(e);
    }
  }

}
