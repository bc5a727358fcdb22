package com.briririx.savvy.connections;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A panel element identified by the 'id' attribute of its XML element.
 */
public abstract class IdentifiedNode extends PanelTile {
    
    private String elementId;
    
    protected Set entries = new HashSet();

    
    /**
     * Construct a node with the given XML element and register its id
     * with the render context.
     */
    public IdentifiedNode(Element element, RenderContext c) {
        // The id is read only when there is an element. A null id is still registered with the
        // context when one is given.
        super(element, c);
        if (element != null)
        	elementId = getAttribute("id"); 
        if (c != null)
        	c.register(elementId, this);
    }

    
    /** Get the document ID, or the hash code in hex if there is none */
    public String getId() {
        // Falls back to the hex hash code, which is not stable across runs and need not be unique.
        return (elementId == null)? Integer.toHexString(hashCode()) : elementId;
    }
}
