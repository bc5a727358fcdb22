package com.briririx.savvy.model;

/**
 * One user attribute of a device: its slot index in the user data, its name and its text value.
 */
public class UserAttribute {

    public final int index;
    private final String name;
    private String value;

    public UserAttribute(int index, String name, String value) {
        this.index = index;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
