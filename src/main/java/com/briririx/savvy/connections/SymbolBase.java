package com.briririx.savvy.connections;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A panel element identified by the 'id' attribute of its XML element.
 */
public abstract class SymbolBase implements SymbolItem {
    
    private String elementId;
    
    protected Set entries = new HashSet();

    protected Element element;
    protected RenderContext context;

    
    /**
     * Construct a node with the given XML element and register its id
     * with the render context.
     */
    public SymbolBase(Element element, RenderContext c) {
        // The id is read only when there is an element. A null id is still registered with the
        // context when one is given.
        this.element = element;
        this.context = c;
        if (element != null)
        	elementId = getAttribute("id"); 
        if (c != null)
        	c.putSymbol(elementId, this);
    }

    
    /** Get the document ID, or the hash code in hex if there is none */
    public String getName() {
        // Falls back to the hex hash code, which is not stable across runs and need not be unique.
        return (elementId == null)? Integer.toHexString(hashCode()) : elementId;
    }

    public String getAttribute(String attr) {
        return element.getAttribute(attr);
    }

    public boolean hasAttribute(String attr) {
        return element != null && element.hasAttribute(attr);
    }

    public void release() {
        element = null;
        context = null;
    }

    public void dump(StringBuffer buf, int level) {
        for (int i = 0; i < level; i++) buf.append("\t");
        buf.append(toString());
        buf.append("\n");
    }

    public void accept(Visitor v) {}

    public void applyTo(Shape2 root, boolean onRender) {}

    public SymbolItem instantiate(RenderContext context, DeviceContext devCtx) throws PathSyntaxException, UnknownHostException {
        return this;
    }
}
