package com.briririx.savvy.connections;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

import org.w3c.dom.Element;

/**
 * Base of the drawn parts of a document (shapes, strings, objects and the document's own
 * context): read from an element of the document, attached to a parent shape, painted in the
 * parent's coordinates.
 */
public abstract class Shape2 implements SymbolItem {

    /** The element this shape was read from, or null for one built in code. */
    protected final Element element;
    /** The document context the shape belongs to; taken from the parent on attach if not given. */
    public RenderContext context;
    public Shape2 parent;
    public boolean visible = true;

    protected Shape2(Element element, RenderContext context) {
        this.element = element;
        this.context = context;
    }

    /** The attribute's value, or "" where the shape has no element or the element no attribute. */
    public String attribute(String name) {
        return element == null ? "" : element.getAttribute(name);
    }

    public boolean hasAttribute(String name) {
        return element != null && element.hasAttribute(name);
    }

    public void attach(Shape2 parent, boolean onRender) {
        this.parent = parent;
        if (context == null && parent != null) {
            context = parent instanceof RenderContext ? (RenderContext) parent : parent.context;
        }
    }

    public void detach() {
        parent = null;
    }

    public RenderContext getRenderContext() {
        return context;
    }

    public Shape2 getParentShape() {
        return parent;
    }

    public void dispose() {
        detach();
    }

    public abstract void paint(Graphics2D g, boolean quick);

    /** The area covered, in the parent's coordinates; null where the shape covers none. */
    public Area getBounds2() {
        return null;
    }

    /** A new copy of the transform from this shape's coordinates to the document's. */
    public AffineTransform getTransform() {
        return parent == null ? new AffineTransform() : parent.getTransform();
    }

    // SymbolItem: a shape is an item of a Symbol

    /** Attaches this shape to the root it is drawn in. */
    public void applyTo(Shape2 root, boolean onRender) {
        attach(root, onRender);
    }

    public void release() {
        dispose();
    }

    public void accept(Visitor v) {
        if (v instanceof SceneEvent) onEvent((SceneEvent) v);
    }

    public void onEvent(SceneEvent e) {}

    /** Shapes with nothing to resolve are their own instance. */
    public SymbolItem instantiate(RenderContext context, DeviceContext devCtx) throws PathSyntaxException, java.net.UnknownHostException {
        return this;
    }

    /** Appends a description of this shape, indented, for debugging. */
    public void dump(StringBuffer buf, int indent) {
        for (int i = 0; i < indent; i++) {
            buf.append("  ");
        }
        buf.append(this).append('\n');
    }
}
