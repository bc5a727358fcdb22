package com.briririx.savvy.model;

/**
 * Name paired with a numeric code; instances are looked up in SerialPortChannel.CODED_NAMES.
 */
public class CodedName {
    private final String name;
    final int code;

    static CodedName findByCode(int code) {
        for (int i=0; i<SerialPortChannel.CODED_NAMES.length; ++i) {
            // First match wins; null when no entry has the code.
            if (SerialPortChannel.CODED_NAMES[i].code == code)
                return SerialPortChannel.CODED_NAMES[i];
        }
        return null;
    }

    CodedName(String name, int code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public String toString() {
        return name;
    }

}

// end of CodedName.java
