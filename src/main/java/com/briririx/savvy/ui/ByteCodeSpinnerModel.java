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
    // parsePtpPriority gives 0xff both for "Disabled" and for text it does not know; only the
    // latter is returned as -1, so setValue rejects it.
    int code = NetworkConfig.parsePtpPriority(str)&0xff;
    return code == 0xff && !"disabled".equalsIgnoreCase(str) ? -1 : code;
  }

}
