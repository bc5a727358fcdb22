package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import javax.swing.AbstractSpinnerModel;

/**
   Abstract base class for Byte Spinner Device$Model supports unsigned
   byte value in the range 0 through 255 and an optional string legend.
*/
abstract class ByteSpinnerModel extends AbstractSpinnerModel {
  protected int minimum, maximum;
  protected byte value;
  
  /**
   * Bounds are compared against the unsigned value (value&0xff), so they should lie within 0..255.
   */
  protected ByteSpinnerModel(byte value, int minimum, int maximum) {
    this.value = value;
    this.minimum = minimum;
    this.maximum = maximum;
  }

  public byte getByteValue() {
    return value;
  }

  @Override
  public Object getValue() {
    return toDisplayValue(value);
  }

  /**
     Returns a displayable value for the encoded value
  */
  protected abstract Object toDisplayValue(byte value);

  /**
     Called when client sets a string that is not a number, returns the
     encoded value for a displayable string, negative if there is none
  */
  protected abstract int lookupCode(String str);

  @Override
  public void setValue(Object newValue) {
    int raw;
    if (newValue==null) {
      throw new IllegalArgumentException("illegal null value");
    } else if (newValue instanceof Number) {
      // Numbers are truncated to their low byte before the range check, so 256 becomes 0 and -1
      // becomes 255.
      raw = ((Number) newValue).byteValue()&0xff;
    } else if (newValue instanceof String) {
      try {
	// Decimal text is checked against the bounds without truncation, so "256" is rejected.
	raw = Integer.parseInt((String) newValue);
      } catch (NumberFormatException exc) {
	// Only text that is not a number is looked up as a legend.
	raw = lookupCode((String) newValue);
	if (raw<0) 
	  throw new IllegalArgumentException("illegal value");
      }
    } else {
      throw new IllegalArgumentException("illegal value");
    }
    if (raw<minimum) {
      throw new IllegalArgumentException("minimum is "+minimum);
    } else if (raw>maximum) {
      throw new IllegalArgumentException("maximum is "+maximum);
    }
    // Listeners are notified only when the stored value actually changes; setting the same value
    // again fires nothing.
    if (raw!=(value&0xff)) {
      value = (byte) raw;
      fireStateChanged();
    }
  }

  @Override
  public Object getNextValue() {
    // Mask to 0..255 so a stored byte such as (byte)200 steps as 200, not -56.
    int raw = value&0xff;
    if (raw<maximum) {
      // Returns an Integer; the spinner passes it back through setValue, which accepts a Number.
      return raw+1;
    } else {
      // A null result tells JSpinner there is no next value, so the arrow does nothing at the
      // limit.
      return null;
    }
  }

  @Override
  public Object getPreviousValue() {
    int raw = value&0xff;
    if (raw>minimum) {
      return raw-1;
    } else {
      return null;
    }
  }

}
