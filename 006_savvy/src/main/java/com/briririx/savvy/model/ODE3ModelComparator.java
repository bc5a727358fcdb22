package com.briririx.savvy.model;

import java.util.Comparator;

/**
 * Orders ODE3 models for the model dialog: by supply voltage, then by frame size, then by kW
 * rating.
 */
public class ODE3ModelComparator implements Comparator<ModelEntry> {

    @Override
    public int compare(ModelEntry a, ModelEntry b) {
        int c = Character.compare(a.name.charAt(4), b.name.charAt(4));
        if (c == 0) c = Integer.compare(a.frameSize, b.frameSize);
        if (c == 0) c = Double.compare(a.kw, b.kw);
        return c;
    }
}
