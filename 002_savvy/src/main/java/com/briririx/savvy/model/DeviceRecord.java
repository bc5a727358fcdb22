/*
 * Holds the fixed description of one component type: id, display texts, port and input, output and
 * state counts, flags, requirement list and drawing bounds, all final except the drawing loaded on
 * first use. equals, hashCode and compareTo look only at id, so two records with the same id count
 * as one whatever else differs. createIcon frames the cached drawing under the title, and
 * createIterator hands out a fresh ParameterSource over the ports.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class DeviceRecord implements Comparable {
    /**
     * Short form, where argument names differ from the fields they fill: caption becomes title,
     * titleArg description, appUrl code, gifUrl iconPath, infoUrl tooltip and jarUrl unit. The
     * rest get defaults: no subtitle or conditions, kind FunctionBlock.defaultLevel, zero counts,
     * enabled, hasLimit and repeatable true, rank -1, order 0.
     */
    protected DeviceRecord(int componentId,
                           String appUrl,
                           String caption,
                           String titleArg,
                           int channelPorts,
                           String gifUrl,
                           String infoUrl,
                           Rectangle2D bounds,
                           String jarUrl) {
        id = componentId;
        code = appUrl;
        subtitle = null;
        title = caption;
        description = titleArg;
        kind = FunctionBlock.defaultLevel;
        portCount = channelPorts;
        iconPath = gifUrl;
        tooltip = infoUrl;
        this.bounds = bounds;
        stateCount = inputCount = outputCount = 0;
        unit = jarUrl;
        enabled = true;
        conditions = null;
        hasLimit = true;
        repeatable = true;
        rank = -1;
        order = 0;
    }


    /**
     * Full form; caption, titleArg and the url arguments map to fields as in the short form, and
     * every other value is stored as given.
     */
    public DeviceRecord(int componentId,
                        String appUrl,
                        String subtitleArg,
                        String caption,
                        String titleArg,
                        ProtectionLevel entry,
                        int channelPorts,
                        String gifUrl,
                        String infoUrl,
                        Rectangle2D bounds,
                        int inputCount,
                        int outputCount,
                        int stateCount,
                        String jarUrl,
                        boolean enabled,
                        ArrayList conditions,
                        boolean hasLimit,
                        boolean repeatable,
                        int rank,
                        int order) {
        id = componentId;
        code = appUrl;
        subtitle = subtitleArg;
        title = caption;
        description = titleArg;
        kind = entry;
        portCount = channelPorts;
        iconPath = gifUrl;
        tooltip = infoUrl;
        this.bounds = bounds;
        this.inputCount = inputCount;
        this.outputCount = outputCount;
        this.stateCount = stateCount;
        unit = jarUrl;
        this.enabled = enabled;
        this.conditions = conditions;
        this.hasLimit = hasLimit;
        this.repeatable = repeatable;
        this.rank = rank;
        this.order = order;
    }

    /**
     * Unique numeric identifier; used for ordering and equality.
     */
    public final int id;

    public final String code;

    public final String subtitle;
    /**
     * Name shown for the record and above its icon
     */
    public final String title;

    public final String description;

    public final ProtectionLevel kind;
    /**
     * Number of ports
     */
    public final int portCount;
    /**
     * Path of the drawing to load
     */
    private final String iconPath;

    public final String tooltip;
    /**
     * Bounds of the drawing; the icon is shifted by their origin.
     */
    public final Rectangle2D bounds;

    public final int inputCount;

    public final int outputCount;

    public final int stateCount;

    public final String unit;

    public final boolean enabled;
    /**
     * List of requirements
     */
    public final ArrayList conditions;

    public final boolean hasLimit;

    public final boolean repeatable;

    public final int rank;

    public final int order;

    /**
     * Cached drawing
     */
    private Symbol drawing = null;

    @Override
    public String toString() {
        return title;
    }

    /**
     * Returns a source iterating over the component's ports.
     */
    public ParameterSource createIterator() {
        // Each call gives a new iterator starting at port 0, so several walks can run
        // independently.
        return new ComponentIterator(this);
    }

    /**
     * Shapes that represent the unit, loaded on first use.
     */
    public Symbol getDrawing() {
        // Loaded through Toolbox.loadDvg on the first call and reused afterwards; a null result is
        // not cached, so the load is tried again on the next call.
        if (drawing == null)
            drawing = Toolbox.loadDvg(iconPath, null);
        return drawing;
    }

    /**
     * The drawing inside a rounded frame, with the title above it.
     */
    public Symbol createIcon() {
        // The frame starts at (-10, -30) and adds 20 to the width and 40 to the height, leaving
        // room for the title line; e.g. bounds of 100 by 60 give a 120 by 100 frame from x -10 to
        // 110 and y -30 to 70, with 10 by 10 rounded corners.
        RoundRectangle2D.Double s =
                new RoundRectangle2D.Double(-10,
                        -30,
                        bounds.getWidth() + 20,
                        bounds.getHeight() + 20 + 20,
                        10,
                        10);
        ArrayList w = new ArrayList();
        w.add(new DObject(0.0,
                0.0,
                new Symbol
                        (new DShape(s, PaintStyle.frameFill)),
                RenderRule.plain));
        // Title text sits at y -14, inside the frame's top margin, limited to the drawing's width.
        w.add(new DString(0,
                -14,
                (float) bounds.getWidth(),
                new FontStyle(ViewUtils.COLOR_TEXT_DARK,
                        new Font("sansserif",
                                Font.BOLD,
                                12)),
                0, title));
        // Shifting by minus the bounds origin puts the drawing's top-left corner at (0, 0), below
        // the title; e.g. bounds starting at (5, 8) shift it by (-5, -8).
        w.add(new DObject(-(bounds.getX()),
                -(bounds.getY()),
                getDrawing(),
                RenderRule.plain));
        return new Symbol(w);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasConditions() {
        // False for both a null and an empty list.
        return (conditions != null) && (!(conditions.isEmpty()));
    }

    public String joinConditionLabels() {
        // conditions must not be null, so check hasConditions first; each element is cast to
        // ResourceRequirement and the localized LABEL_OR text goes between entries, e.g. A, B and
        // C become A, separator, B, separator, C.
        StringBuffer a = new StringBuffer();
        String b = Toolbox.getString("LABEL_OR");
        boolean first = true;
        for (Iterator i = conditions.iterator(); i.hasNext(); ) {
            if (!first)
                a.append(b);
            a.append(((ResourceRequirement) i.next()).toString());
            first = false;
        }
        return a.toString();
    }


    @Override
    public int compareTo(Object o) {
        DeviceRecord b = (DeviceRecord) o;
        // Compares instead of subtracting ids, so extreme values such as Integer.MIN_VALUE and 1
        // cannot overflow into the wrong sign; a non-DeviceRecord argument throws
        // ClassCastException.
        if (id < b.id) return -1;
        else if (b.id < id) return 1;
        return 0;
    }


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceRecord)) return false;
        DeviceRecord b = (DeviceRecord) o;
        if (id != b.id) return false;
        return true;
    }


    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, which also looks at id only.
        return id;
    }


    public String getSortName() {
        // Titles like "T5 pump" become "T05 pump" so a one-digit number sorts before "T12 pump";
        // only a T, one digit and a space at index 2 qualify, so "T12 pump" stays as it is.
        if (title.startsWith("T")
                && (title.length() > 2)
                && Character.isDigit(title.charAt(1))
                && (title.charAt(2) == ' '))
            return "T0" + title.substring(1);
        return title;
    }

    /**
     * Despite its name, this sorts by getSortName under the default Collator, not by id.
     */
    public static final Comparator ORDER_BY_ID =
            new SortNameComparator();
}
