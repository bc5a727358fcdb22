/*
 * Joins two device parameters into one counter value and shows it with thousands separators. The
 * constructor registers as a listener on both parameters, and events arriving in handleEvent
 * recompute through the base class. After that, the displayed text is refreshed if a symbol has
 * been built.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;

import java.text.DecimalFormat;
import java.util.ArrayList;

/** An object for aggregating the output of the Extended Counter Value function.
 */
public class ExtendedCounterData extends SyntheticData {
    private static final DecimalFormat COUNT_FORMAT = new DecimalFormat("#,##0");

    private Parameter lowWord = null;
    private Parameter highWord = null;
    private DString display = null;

    ExtendedCounterData(Device dev, int x, int y) {
        super();
        lowWord = dev.getParameter(x);
        highWord = dev.getParameter(y);
        lowWord.addListener(this);
        highWord.addListener(this);
    }

    @Override
    protected void detach() {
        if (lowWord != null) lowWord.removeListener(this);
        if (highWord != null) highWord.removeListener(this);
    }

    @Override
    protected double computeValue() {
        // The high word counts ten-thousands: high 3 and low 512 give 30512.
        return (highWord.getValue() * 10000.0) + lowWord.getValue();
    }

    @Override
    public String toString() {
        return "Extended Counter Value Synthetic Data Object";
    }


    @Override
    public Symbol buildSymbol(RenderContext c) {
        // Kept in a field so handleEvent can change its text in place instead of rebuilding the
        // symbol.
        display = new DString(c, 60f, 14f, 90f, FontStyle.boldTeal12, 1, COUNT_FORMAT.format(getValue()));
        ArrayList items = new ArrayList<>();
        items.add(new DShape("S 0 0 120 20 7 7", PaintStyle.VALUE_BOX));
        items.add(display);
        return new Symbol(items);
    }

    @Override
    public boolean handleEvent(DeviceEvent e) {
        boolean out = super.handleEvent(e);
        // Null until buildSymbol has run, so events before that only update the cached value.
        if (display != null) display.setText(COUNT_FORMAT.format(getValue()));
        return out;
    }
}

// end of ExtendedCounterData.java
