/*
 * A base record built from the caller's type value and the current time.
 */
package com.briririx.savvy.model;

class SessionRecord extends BaseRecord {

  SessionRecord(int type) {
    super(type);
  }

}
