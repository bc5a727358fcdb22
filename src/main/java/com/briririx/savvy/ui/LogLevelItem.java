/*
 * Immutable combo entry pairing a shown name with the key stored as log-level, plus a flag for the
 * debug icon. Equality and hash use name and key only, so separately built entries match during
 * combo selection.
 */
package com.briririx.savvy.ui;

class LogLevelItem {
    
    public final String name;
    public final String levelKey;
    public final boolean debugOnly;
    
    public LogLevelItem(String name, String levelKey) {
        this(name, levelKey, false);
    }
    
    public LogLevelItem(String name, String levelKey, boolean debugOnly) {
        this.name = name;
        this.levelKey = levelKey;
        this.debugOnly = debugOnly;
    }
    
    public boolean equals(Object o) {
        if (!(o instanceof LogLevelItem))
            return false;
        LogLevelItem other = (LogLevelItem)o;
        return name.equals(other.name) && levelKey.equals(other.levelKey);
    }
    
    public int hashCode() {
        return name.hashCode() + 37 * (629 + levelKey.hashCode());
    }
    
}
