/*
 * Holds a named integer value with a level. The string constructor decodes the level and leaves
 * the value 0, while the int constructor sets the value with level 4. Text goes through
 * Integer.decode, so "0x10", "020" and "16" all give 16, and bad text throws
 * NumberFormatException. Output uses DebugMonitor.formatHex.
 */
package com.briririx.savvy.ui;

class Setting {

        String name;
        int value;
        private int level;


        Setting(String n, String vs) {
            this.name = n;
            this.level = Integer.decode(vs).intValue();
        }


        Setting(String n, int vi) {
            this.name = n;
            this.value = vi;
            this.level = 4;
        }
        
        
        final void setValue(String vs) {
            this.value = Integer.decode(vs).intValue();
        }


        final String getValueText() {
            return DebugMonitor.formatHex(this.value);
        }


        public String toString() {
            StringBuffer buff = new StringBuffer();
            buff.append(this.name);
            buff.append(" = ");
            buff.append(DebugMonitor.formatHex(this.value));
            buff.append(" (");
            buff.append(this.level);
            buff.append(")");
            return buff.toString();
        }

    }
