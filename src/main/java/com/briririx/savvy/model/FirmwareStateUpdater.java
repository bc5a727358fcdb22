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

  /**
   * Rereads the blocks whose version bytes changed and applies them: Firmware2000Device's
   * syncWithDevice does exactly this (4 version bytes; base 256, connections 320, program sectors,
   * user-area pages whose first page gives the count), reading the current versions from the
   * device rather than taking them from the status packet. The packet's state byte and write
   * reply (flag, extra) are kept for getUpdaterStatus-style inspection only.
   */
  @Override
  public void run()
  {
    try
    {
      owner.syncWithDevice();
    }
    catch (Exception e)
    {
      Toolbox.logException(e);
    }
  }

}
