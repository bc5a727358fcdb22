/*
 * Pairs an int tag with the wall-clock time in milliseconds taken at construction.
 */
package com.briririx.savvy.model;

class TimestampedValue {

  private int tag;

  long timestamp;

  TimestampedValue( int value ) {
    tag = value;
    timestamp = System.currentTimeMillis( );
  }

}
