/*
 * A base record whose type value is the given channel number.
 */
package com.briririx.savvy.model;

class ChannelRecord extends BaseRecord {

  ChannelRecord(int channel) {
    super(channel);
  }

}
