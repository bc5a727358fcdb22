/*
 * Stands in for a drive that create could not read. It uses the UNKNOWN model, the UNRESOLVED
 * version and the shared V121 default table, and reports itself unreachable as soon as it is
 * built. Raw reads and writes reach the drive only for function-block addresses, polling and focus
 * accept only resolved parameters, and the priority poll targets the fallback parameter. When a
 * response to an unresolved parameter arrives with bit 0x20 of byte 5 clear, the device stops
 * polling, leaves the history and starts detection again with a new factory.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.WindowManager;

/**
 * To be used when the application is unable to determine the model of this drive.
 */
public class DeviceLTPB$Unresolved extends DeviceLTPB {

  DeviceLTPB$Unresolved (Device$Factory factory) {
    // Dummy Model and SW Version used here
    super (factory.getAddress(),
           Device$Model.UNKNOWN,
           Device$SoftwareVersion.UNRESOLVED);
    initParameterTable(getDefaultParameters());
    bindFirmware (Firmware.createForVersion (this, factory.getRevisionCode(), Device$Model.UNKNOWN));
    resetDevice();
    fireReachableChanged(false, null);
  }

  @Override
  protected Shape2 getDefaultBadge() {
    try {
      return new GraphicImage (
        0d, 0d, 1d,
        Toolbox.getImage("type14/ltpb-unknown.jpg") // unknown model picture
      );
    }
    catch (Exception any) {
      return super.getDefaultBadge();
    }
  }

  @Override
  public byte[] readRaw(int address, TransferType tType) {
    // Any other address reads as null without going to the drive.
    if (FbeParameters.isFunctionBlockAddress(address)) {
      return super.readRaw (address, tType);
    }
    else {
      return null;
    }
  }

  @Override
  public void writeRaw (int address, TransferType tType, byte[] value) throws InterruptedException {
    if (FbeParameters.isFunctionBlockAddress(address)) {
      super.writeRaw (address, tType, value);
    }
    else {
      // Surfaces the localized message as a checked Exception even though writeRaw declares only
      // InterruptedException.
      throw sneakyThrow(new Exception(Toolbox.getString("UNRESOLVED_DEVICE")));
    }
  }

  @Override
  public boolean supportsMarshaledPoll() {
    return false;
  }

  @Override
  public void registerPoll (Parameter param) {
    if (param.isResolved()) super.registerPoll (param);
  }

  @Override
  public void setFocus (Parameter focusParam) {
    if (focusParam == null || !focusParam.isResolved()) { // must be a register
      super.setFocus((Parameter) null);
    }
    else {
      super.setFocus(focusParam);
    }
  }

  @Override
  protected int[] getPollIds() {
    // Returns null, where the base class returns an empty array.
    return null;
  }

  @Override
  protected boolean hasPriorityPoll() {
    return true;
  }

  @Override
  protected Parameter getPriorityParam() {
    return getFallbackParam();
  }

  @Override
  protected void handleAsyncResponse(Parameter param, byte[] rawValue) {
    if (!param.isResolved()) {
      // rawValue needs at least six bytes, because index 5 is read outside the try block.
      if ((rawValue[5] & 0x20) == 0) {
        try {
          stopPollerAndCheck();
          WindowManager.get().updateHistoryDelete (this);
          // The new factory is not kept; an exception anywhere in this retry path is logged and
          // not rethrown.
          new Device$Factory(address); // try again
        }
        catch (Exception e) {
          Toolbox.logException(e);
        }
      }
    }
    else { // handle as normal
      super.handleAsyncResponse(param, rawValue);
    }
  }

  // throws a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
