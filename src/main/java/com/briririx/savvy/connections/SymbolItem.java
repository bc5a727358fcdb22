package com.briririx.savvy.connections;

import java.net.UnknownHostException;

/**
 * An item of a Symbol: a nested symbol, or a shape, string, image or object.
 */
public interface SymbolItem {

    /** Releases the references held by this item. */
    void release();

    void dump(StringBuffer buf, int level);

    /** Passes a visitor (a scene event, a border host) on to this item. */
    void accept(Visitor v);

    /** Applies the item's settings to the root it is drawn in. */
    void applyTo(Shape2 root, boolean onRender);

    /** Returns this item with its parameterized references resolved in the given device context. */
    SymbolItem instantiate(RenderContext context, DeviceContext devCtx) throws PathSyntaxException, UnknownHostException;
}
