package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.NetworkConfig;

/**
   Byte Spinner Device$Model for unsigned byte code value and a string legend
*/
class ByteCodeSpinnerModel extends ByteSpinnerModel {

  /**
   * The value is kept as a signed byte; the full 0..255 range is allowed.
   */
  protected ByteCodeSpinnerModel(byte value) {
    super(value, 0, 255);
  }

  @Override
  protected Object toDisplayValue(byte value) {
    return NetworkConfig.ptpPriorityName(value);
  }
  
  @Override
  protected int lookupCode(String str) {
    // A negative "not found" result from parsePtpPriority becomes 0..255 after the mask, so
    // setValue never sees a negative code from this lookup.
    return NetworkConfig.parsePtpPriority(str)&0xff;
  }

}
