/*
 * Applies the results of one poll to the owner device. The four captured block arrays go to the
 * owner's apply methods in order A to D. Next, a changed level is stored in owner.auxState and
 * event 31 is fired. Last, each parameter entry in pollIds is written to the matching device
 * parameter as a raw value. Any exception is logged, not passed on.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

/**
 * Applies polled memory blocks, the aux state and polled parameter values to the owner's device.
 */
class PollResultUpdater implements Runnable
{

  final byte[] stateA;
  final byte[] stateB;
  final byte[] stateC;
  final byte[] stateD;
  final int level;
  final byte[] pollIds;
  final Firmware2000Device owner;

  PollResultUpdater(Firmware2000Device owner, byte[] stateA, byte[] stateB, byte[] stateC, byte[] stateD, int level, byte[] pollIds)
  {
    this.owner = owner;
    this.stateA = stateA;
    this.stateB = stateB;
    this.stateC = stateC;
    this.stateD = stateD;
    this.level = level;
    this.pollIds = pollIds;
  }

  @Override
  public void run()
  {
    try
    {
      owner.applyBlockA(stateA);
      owner.applyBlockB(stateB);
      owner.applyBlockC(stateC);
      owner.applyBlockD(stateD);
      // The event fires only when the level differs, so repeated polls with the same level stay
      // silent.
      if (level != owner.auxState)
      {
        owner.auxState = level;
        owner.device.fireEvent(new DeviceEvent(this, 31));
      }

      if (pollIds != null)
      {
        // The entry count comes from readByte13 of pollIds. Null entries and unknown codes are
        // skipped, with a message only when debug output is on.
        int expectedSize = owner.readByte13(pollIds);
        for (int i = 0; i < expectedSize; i++)
        {
          Frame2 poll = owner.parseParameterEntry(pollIds, i);
          if (poll != null)
          {
            Parameter p = owner.device.getParameter(poll.code);
            if (p != null) p.setRawValue(poll.payload);
            else if (Capabilities.isDebugEnabled())
              System.out.println(owner.device.address + " marshaled poll parameter update unable to find parameter with id " + poll.code);
          }
          else if (Capabilities.isDebugEnabled())
            System.out.println(owner.device.address + " marshaled poll result was null for index " + i + " in " + Device.hexDump(pollIds));
        }
      }
    }
    catch (Exception x)
    {
      // A failure at any step abandons every later step, including the remaining blocks and
      // parameter updates.
      Toolbox.logException(x);
    }
  }

}
