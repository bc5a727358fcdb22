/*
 * Immutable description of one parameter kind: its id, names, group, protection, array size,
 * graphic, layout slots, options and access flags. The full constructor serves ordinary
 * parameters. A short protected constructor, used by function block descriptions, fixes the block
 * protection and sets every access flag to true. Equality, ordering and hashing rest on id alone,
 * so two descriptions with the same id are interchangeable in maps and sorts. It also builds a
 * framed symbol around the parameter's graphic and turns the three access flags into codes for
 * manual text.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.plot.Graphic;
import com.briririx.savvy.plot.GraphicContext;
import com.briririx.savvy.plot.GraphicPlacement;
import com.briririx.savvy.plot.PaintMode;
import com.briririx.savvy.plot.PlotSeries;
import com.briririx.savvy.plot.PlotStyle;
import com.briririx.savvy.plot.TextFont;
import com.briririx.savvy.plot.TextGraphic;
import com.briririx.savvy.ui.UiTheme;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Comparator;

public class ParameterInfo implements Comparable {

    public final int id;
    public final String name;

    public final String group;
    public final String label;
    public final String description;
    public final Protection protection;
    public final int elementCount;

    /**
     * Key passed to Toolbox.loadGraphic each time a graphic is made; it is not exposed directly.
     */
    private final String graphicKey;
    public final String annotationKey;
    public final Rectangle2D bounds;
    public final int slotCount;
    public final int slotIndex;
    public final int slotSize;
    public final String manualPage;
    public final boolean enabled;

    /**
     * Options of this parameter as SubItem objects; this may be null, which hasSubItems treats as
     * no options.
     */
    public final ArrayList subItems;

    public final boolean readable;
    public final boolean writable;
    public final boolean exportable;

    public final int defaultIndex;

    public final int flags;

    public final boolean specialShape;

    public final int[] extraValues;

    /**
     * Shared comparator that orders by the name field with the default Collator (see
     * LabelComparator).
     */
    public static final Comparator BY_LABEL = new LabelComparator();

    public ParameterInfo(int id, String name, String group, String label, String description, Protection protection,
            int elementCount, String graphicKey, String annotationKey, Rectangle2D bounds, int slotCount,
            int slotIndex, int slotSize, String manualPage, boolean enabled, ArrayList subItems, boolean readable,
            boolean writable, boolean exportable, int defaultIndex, int flags, boolean specialShape, int[] extraValues)
    {
        this.id = id;
        this.name = name;
        this.group = group;
        this.label = label;
        this.description = description;
        this.protection = protection;

        this.elementCount = elementCount;

        this.graphicKey = graphicKey;
        this.annotationKey = annotationKey;
        this.bounds = bounds;
        this.slotCount = slotCount;
        this.slotIndex = slotIndex;
        this.slotSize = slotSize;
        this.manualPage = manualPage;
        this.enabled = enabled;
        this.subItems = subItems;
        this.readable = readable;
        this.writable = writable;
        this.exportable = exportable;
        this.defaultIndex = defaultIndex;
        this.flags = flags;
        this.specialShape = specialShape;
        this.extraValues = extraValues;
    }

    protected ParameterInfo(int id, String name, String label, String description, int elementCount,
            String graphicKey, String annotationKey, Rectangle2D bounds, String manualPage)
    {
        this.id = id;
        this.name = name;
        // Block descriptions have no group, take the shared block protection, and use no slots,
        // options or extra values. They are fully readable, writable and exportable, so
        // getAvailabilityCode returns null for them.
        group = null;
        this.label = label;
        this.description = description;
        protection = FunctionBlock.BLOCK_PROTECTION;

        this.elementCount = elementCount;

        this.graphicKey = graphicKey;
        this.annotationKey = annotationKey;
        this.bounds = bounds;
        this.slotCount = 0;
        this.slotIndex = 0;
        this.slotSize = 0;
        this.manualPage = manualPage;
        enabled = true;
        subItems = null;
        readable = true;
        writable = true;
        exportable = true;
        defaultIndex = -1;
        flags = 0;
        specialShape = false;
        extraValues = null;
    }

    @Override
    public String toString() {
        return label;
    }

    public Graphic createGraphic() {
        // A null context is passed on to Toolbox.loadGraphic.
        return createGraphicFor(null);
    }
    
    public Graphic createGraphicFor(GraphicContext context) {
        return Toolbox.loadGraphic(graphicKey, context);
    }

    public Graphic createSymbol() {

        // Special shapes get a tight frame and no title, while others get a taller frame with the
        // label drawn above the graphic.
        if (specialShape) {

            // The frame starts 10 left of and 5 above the origin and is 20 wider and 10 taller
            // than the bounds, with corners rounded by 10. For bounds of 100 by 40 it is 120 by
            // 50.
            RoundRectangle2D.Double frame = new RoundRectangle2D.Double(
                    -10, -5, bounds.getWidth() + 20, bounds.getHeight() + 10, 10, 10);

            ArrayList t = new ArrayList();
            t.add(new GraphicPlacement(
                    0, 0, new Graphic(new PlotSeries(frame, PlotStyle.FRAME)), PaintMode.STANDARD));
            // Shifting by minus the bounds origin moves the bounds' top-left corner to 0,0 inside
            // the frame; bounds at 30,20 are drawn shifted by -30,-20.
            t.add(new GraphicPlacement(
                    -(bounds.getX()), -(bounds.getY()), createGraphic(), PaintMode.STANDARD));

            return new Graphic(t);
        }
        else {

            // This frame reaches 30 above the origin to leave room for the label line at y -14.
            // For bounds of 100 by 40 it is 120 by 80.
            RoundRectangle2D.Double frame = new RoundRectangle2D.Double(
                    -10, -30, bounds.getWidth() + 20, bounds.getHeight() + 20 + 20, 10, 10);

            ArrayList t = new ArrayList();
            t.add(new GraphicPlacement(
                    0, 0, new Graphic(new PlotSeries(frame, PlotStyle.FRAME)), PaintMode.STANDARD));
            // The label is set in bold 12-point sans serif in the theme label colour, with the
            // bounds width passed as its width.
            t.add(new TextGraphic(
                    0, -14, (float)bounds.getWidth(), new TextFont(UiTheme.labelColor, new Font("sansserif", Font.BOLD, 12)),
                    0, label));
            t.add(new GraphicPlacement(
                    -(bounds.getX()), -(bounds.getY()), createGraphic(), PaintMode.STANDARD));

            return new Graphic(t);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasSubItems() {
        // A null list and an empty list both count as no options.
        return (subItems != null && !subItems.isEmpty());
    }

    public String describeOptions() {
        StringBuffer result = new StringBuffer();
        String separator = Toolbox.getString("LABEL_OR");
        boolean first = true;
        // Joins the options' text with the localized LABEL_OR separator only between items, so A,
        // B, C give A, sep, B, sep, C. Unlike hasSubItems, this needs subItems to be non-null.
        for (SubItem subItem : (ArrayList<SubItem>)subItems) {
            if (!first) {
                result.append(separator);
            }
            result.append(subItem.toString());
            first = false;
        }
        return result.toString();
    }

    @Override
    public int compareTo(Object other) {
        ParameterInfo that = (ParameterInfo)other;
        if (this.id < that.id) {
            return -1;
        }
        if (that.id < this.id) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ParameterInfo)) {
            return false;
        }
        ParameterInfo that = (ParameterInfo)obj;
        if (this.id != that.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The id serves as the hash, consistent with equals comparing ids only.
        return id;
    }

    public String getDisplayName() {
        // labels like "T5 ..." get a leading zero so they sort before "T10 ..."
        if (label.length() > 2 && label.startsWith("T") && Character.isDigit(label.charAt(1)) && label.charAt(2) == ' ') {
            // Only a single digit after T followed by a space matches: "T5 Gain" becomes "T05
            // Gain", while "T10 Gain" stays as it is.
            return "T0" + label.substring(1);
        }
        else {
            return label;
        }
    }

    public ParameterIterator createIterator() {
        // By default this walks the elementCount array elements; FunctionBlockDevice overrides it
        // to walk its own parameter values.
        return new ParameterIteratorImpl(this);
    }

    /**
     * Packs the three access flags into bits: readable is 1, writable 2, exportable 4. For
     * example, readable and exportable only gives 5.
     */
    private int computeAvailabilityFlags() {
        int result = 0;
        if (readable) {
            result += (1 << 0);  // bit 0x0001
        }
        if (writable) {
            result += (1 << 1);  // bit 0x0002
        }
        if (exportable) {
            result += (1 << 2);  // bit 0x0004
        }
        return result;
    }

    public String getAvailabilityCode() {
        int actual = computeAvailabilityFlags();
        String result = null;
        // No access (0) and full access (7) get no code and return null. Any other mix, such as
        // read-only 1, looks up the key LABEL_MANUAL_AVAILABILITY_CODE_1.
        if (actual != 0 && actual != (1 + 2 + 4)) {
            result = Toolbox.getString("LABEL_MANUAL_AVAILABILITY_CODE_" + actual);
        }
        return result;
    }


    public String getAvailabilityAnnotation() {
        int actual = computeAvailabilityFlags();
        String result = null;
        // Same rule as getAvailabilityCode, but with the ANNOTATION keys; writable and exportable
        // give 6 and the key ending in _6.
        if (actual != 0 && actual != (1 + 2 + 4)) {
            result = Toolbox.getString("LABEL_MANUAL_AVAILABILITY_ANNOTATION_" + actual);
        }
        return result;
    }

}
