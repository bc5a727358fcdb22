package com.briririx.savvy.connections;

import java.net.UnknownHostException;

import org.w3c.dom.Element;

/**
 * Base of the named parts of a graphic document: symbols, paint and font styles and rules.
 * One read from a document registers itself in its RenderContext under its id.
 */
public abstract class SymbolBase implements SymbolItem {

    protected Element element;
    protected RenderContext context;
    private String name;

    protected SymbolBase(Element element, RenderContext context) {
        this.element = element;
        this.context = context;
        if (element != null) {
            name = element.getAttribute("id");
            if (context != null)
                context.putSymbol(name, this);
        }
    }

    public String getName() {
        return name;
    }

    public String getAttribute(String attr) {
        return element.getAttribute(attr);
    }

    public boolean hasAttribute(String attr) {
        return element != null && element.hasAttribute(attr);
    }

    @Override
    public void release() {
        element = null;
        context = null;
    }

    @Override
    public void dump(StringBuffer buf, int level) {
        for (int i = 0; i < level; i++) buf.append("\t");
        buf.append(toString());
        buf.append("\n");
    }

    @Override
    public void accept(Visitor v) {}

    @Override
    public void applyTo(Shape2 root, boolean inverted) {}

    @Override
    public SymbolItem instantiate(RenderContext context, DeviceContext devCtx) throws PathSyntaxException, UnknownHostException {
        return this;
    }
}
