/*
 * Stores an integer type and the creation time in milliseconds.
 */
package com.briririx.savvy.model;

class BaseRecord {
          private int type;
          long timestamp; 
          
          BaseRecord(int type) {
            this.type = type;
            timestamp = System.currentTimeMillis();
          }
        }
