/*
 * Describes one function block type: its identity, texts, protection, size, availability in auto,
 * manual and remote use, and how to draw it. Identity is the id alone, and equals, hashCode and
 * compareTo all use it, so two descriptions with the same id are interchangeable in maps and
 * sorted collections. Besides the full constructor there is a protected one for device types that
 * fills in defaults, and a protected no-argument one for a generic macro. The graphic is loaded
 * from a dvg resource, and buildGraphic can wrap it in a rounded frame with a label.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.ui.Palette;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.SwingConstants;

public class FunctionBlockInfo implements Comparable {

    public final int id;
    public final String name;
    public final String category;
    public final String label;
    public final String description;
    public final Protection protection;
    /**
     * Filled from the constructor's count argument; device blocks report it as their parameter
     * count, and ParameterIterator stops at it.
     */
    public final int number;
    private final String resourceKey;
    public final String note;
    private final Rectangle2D bounds;
    public final int inputCount;
    public final int outputCount;
    public final int eventCount;
    public final String manualPage;
    public final boolean enabled;
    /**
     * May be null, as both protected constructors leave it; hasParameters guards against that.
     */
    public final ArrayList parameters;
    public final boolean autoAvailable;
    public final boolean manualAvailable;
    public final boolean remoteAvailable;
    public final int instanceLimit;
    public final int extraSize;
    public final boolean compact;
    public final int[] connections;

    public FunctionBlockInfo(int id,
                             String name,
                             String cat,
                             String label,
                             String description,
                             Protection protection,
                             int count,
                             String resourceKey,
                             String note,
                             Rectangle2D bounds,
                             int inputCount,
                             int outputCount,
                             int eventCount,
                             String manualPage,
                             boolean enabled,
                             ArrayList parameters,
                             boolean autoAvail,
                             boolean manAvail,
                             boolean remoteAvail,
                             int instanceLimit,
                             int extraSize,
                             boolean compact,
                             int[] connections) {
        this.id = id;
        this.name = name;
        this.category = cat;
        this.label = label;
        this.description = description;
        this.protection = protection;
        this.number = count;
        this.resourceKey = resourceKey;
        this.note = note;
        this.bounds = bounds;
        this.inputCount = inputCount;
        this.outputCount = outputCount;
        this.eventCount = eventCount;
        this.manualPage = manualPage;
        this.enabled = enabled;
        this.parameters = parameters;
        this.autoAvailable = autoAvail;
        this.manualAvailable = manAvail;
        this.remoteAvailable = remoteAvail;
        this.instanceLimit = instanceLimit;
        this.extraSize = extraSize;
        this.compact = compact;
        this.connections = connections;
    }

    /**
     * Used for device types: category and parameters stay null, protection is
     * FunctionBlock.fancyStyle, there are no inputs, outputs or events, and the type is available
     * in every mode.
     */
    protected FunctionBlockInfo(int id,
                                String name,
                                String label,
                                String description,
                                int count,
                                String resourceKey,
                                String note,
                                Rectangle2D bounds,
                                String manualPage) {
        this.id = id;
        this.name = name;
        this.category = null;
        this.label = label;
        this.description = description;
        this.protection = FunctionBlock.fancyStyle;
        this.number = count;
        this.resourceKey = resourceKey;
        this.note = note;
        this.bounds = bounds;
        this.inputCount = 0;
        this.outputCount = 0;
        this.eventCount = 0;
        this.manualPage = manualPage;
        this.enabled = true;
        this.parameters = null;
        this.autoAvailable = true;
        this.manualAvailable = true;
        this.remoteAvailable = true;
        this.instanceLimit = -1;
        this.extraSize = 0;
        this.compact = false;
        this.connections = null;
    }

    /*Generic macro block*/
    protected FunctionBlockInfo() {
        // The macro type has id 0, normal protection and null bounds, so buildGraphic, which reads
        // the bounds, needs a type built by one of the other constructors.
        this.id = 0;
        this.name = "macro";
        this.category = null;
        this.label = "macro";
        this.description = "macro";
        this.protection = FunctionBlock.normalStyle;
        this.number = 0;
        this.resourceKey = "";
        this.note = "";
        this.bounds = null;
        this.inputCount = 0;
        this.outputCount = 0;
        this.eventCount = 0;
        this.manualPage = null;
        this.enabled = true;
        this.parameters = null;
        this.autoAvailable = true;
        this.manualAvailable = true;
        this.remoteAvailable = true;
        this.instanceLimit = -1;
        this.extraSize = 0;
        this.compact = false;
        this.connections = null;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public static final Comparator NAME_COMPARATOR = new NameComparator3();

    public Rectangle2D getBounds() {
        return bounds;
    }

    /** The name of the type's dvg file (in the graphics location). */
    public String getResourceKey() {
        return resourceKey;
    }

    public Symbol getDefaultGraphic() {
        return getGraphic(null);
    }

    public Symbol getGraphic(DeviceContext context) {
        // Each call asks Toolbox for the graphic; getDefaultGraphic makes the same request with a
        // null context.
        return Toolbox.loadDvg(resourceKey, context);
    }

    /**
     * Frames the type's graphic in a rounded box sized from the bounds, placing the graphic so
     * that its bounds' top-left corner sits at the origin. The non-compact form also leaves room
     * for a bold, centered label above it. The bounds must be non-null.
     */
    public Symbol buildGraphic() {
        final int margin = 10;
        if (this.compact) {
            // For bounds of 100 by 50, the compact frame starts at (-10, -5) and measures 120 by
            // 60: a 10-unit margin at the sides and 5 above and below, since margin / 2 is integer
            // division.
            RoundRectangle2D.Double r = new RoundRectangle2D.Double(
                -margin,
                -margin / 2,
                bounds.getWidth() + margin * 2,
                bounds.getHeight() + margin,
                margin,
                margin);
            ArrayList list = new ArrayList();
            list.add(new DObject(0,
                                 0,
                                 new Symbol(new DShape(r, PaintStyle.ROUNDED_BOX_50_ALT)),
                                 RenderRule.identityRule));
            // Shifting by minus the bounds origin moves the graphic so its bounds start at (0, 0),
            // inside the frame.
            list.add(new DObject(-bounds.getX(),
                                 -bounds.getY(),
                                 getDefaultGraphic(),
                                 RenderRule.identityRule));
            return new Symbol(list);
        } else {
            // extra room above the box for the label
            RoundRectangle2D.Double r = new RoundRectangle2D.Double(
                -margin,
                -30,
                bounds.getWidth() + margin * 2,
                bounds.getHeight() + 20 + 20,
                margin,
                margin);
            ArrayList list = new ArrayList();
            list.add(new DObject(0,
                                 0,
                                 new Symbol(new DShape(r, PaintStyle.ROUNDED_BOX_50_ALT)),
                                 RenderRule.identityRule));
            // For the same 100 by 50 bounds, the frame runs from y = -30 to y = 60. The label at y
            // = -14, spanning the graphic's width and centered, falls in the 30 units above the
            // graphic.
            list.add(new DString(0f, -14f, (float) bounds.getWidth(),
                                 new FontStyle(Palette.DARK_SLATE, new Font("sansserif", Font.BOLD, 12)),
                                 SwingConstants.CENTER,
                                 label));
            list.add(new DObject(-bounds.getX(),
                                 -bounds.getY(),
                                 getDefaultGraphic(),
                                 RenderRule.identityRule));
            return new Symbol(list);
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean hasParameters() {
        // A null list and an empty list both count as having no parameters.
        return this.parameters != null && !this.parameters.isEmpty();
    }

    /**
     * Joins the parameters' strings with the localized LABEL_OR text, giving a, separator, b for
     * two entries. An empty list gives an empty string and a null list throws, so check
     * hasParameters first.
     */
    public String getParameterList() {
        StringBuffer buf = new StringBuffer();
        boolean hasPrevious = false;
        String separator = Toolbox.getString("LABEL_OR");
        for (Iterator i = this.parameters.iterator(); i.hasNext(); ) {
            // The separator goes before every entry except the first.
            if (hasPrevious) {
                buf.append(separator);
            }
            buf.append(i.next().toString());
            hasPrevious = true;
        }
        return buf.toString();
    }

    @Override
    public int compareTo(Object o) {
        // Compares ids explicitly rather than subtracting them, so very large or very negative ids
        // cannot overflow.
        FunctionBlockInfo other = (FunctionBlockInfo) o;
        if (this.id < other.id) {
            return -1;
        } else if (other.id < this.id) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FunctionBlockInfo)) {
            return false;
        }
        FunctionBlockInfo other = (FunctionBlockInfo) o;
        if (this.id != other.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    public String getSortName() {
        // A label of the form T, one digit, space gets a zero inserted, so T5 Mix sorts as T05 Mix
        // and lands before T12 Mix instead of after it. Longer numbers and all other labels are
        // returned unchanged.
        if (this.label.length() > 2 &&
            this.label.startsWith("T") &&
            Character.isDigit(this.label.charAt(1)) &&
            this.label.charAt(2) == ' ') {
            return "T0" + this.label.substring(1);
        }
        return this.label;
    }

    /**
     * Packs availability into bits: auto is 1, manual 2 and remote 4, so a type available in auto
     * and remote gives 5.
     */
    private int getAvailabilityFlags() {
        int showAny = 0;
        if (this.autoAvailable) {
            showAny += 0x1;
        }
        if (this.manualAvailable) {
            showAny += 0x2;
        }
        if (this.remoteAvailable) {
            showAny += 0x4;
        }
        return showAny;
    }

    public String getAvailabilityCode() {
        String result = null;
        int i = getAvailabilityFlags();
        // All-or-nothing availability, 0 or 7, needs no note and gives null. Any other value picks
        // a resource key, for example LABEL_MANUAL_AVAILABILITY_CODE_5 for auto plus remote.
        if (i != 0x0 && i != 0x7) {
            result = Toolbox.getString("LABEL_MANUAL_AVAILABILITY_CODE_" + i);
        }
        return result;
    }

    public String getAvailabilityAnnotation() {
        String result = null;
        int i = getAvailabilityFlags();
        // Follows the same rule as getAvailabilityCode, using the annotation keys.
        if (i != 0x0 && i != 0x7) {
            result = Toolbox.getString("LABEL_MANUAL_AVAILABILITY_ANNOTATION_" + i);
        }
        return result;
    }

}
