package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * LabelKey keys do nothing but encapsulate message keys that can be
 * used, via a toString(), to render the corresponding String.
 */
public class LabelKey {

    /**
     * A message key, resolved on every toString call, so the text follows the current locale.
     */
    private final String key;

    LabelKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Toolbox.getString(key);
    }
}
