/*
 * TimestampedValue subtype that adds nothing; construction records the value and the current time.
 */
package com.briririx.savvy.model;

class SecondTimestampedValue extends TimestampedValue {

  SecondTimestampedValue( int Value ) {
    super( Value );
  }

}
