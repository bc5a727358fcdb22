/*
 * TimestampedValue subtype that adds nothing; construction records the value and the current time.
 */
package com.briririx.savvy.model;

class FirstTimestampedValue extends TimestampedValue {

  FirstTimestampedValue( int value ) {
    super( value );
  }

}
