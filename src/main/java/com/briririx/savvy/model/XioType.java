package com.briririx.savvy.model;

/**
 * A kind of XIO expansion board on a dwM7 (HVIO, CLIO, XDIO, XAIO, XRLY or none): the type code
 * the board reports in the hardware type (bits 16-23) and writes in its manufacturing data, the
 * label shown for it, and whether boards of this kind are never locked after manufacturing.
 */
public final class XioType {

    /** The type code, e.g. 0x00040000 for XAIO. */
    public final int code;

    /** The name shown for the type, e.g. "XAIO"; findXioType looks types up by it. */
    public final String label;

    /** True for the kinds that stay unlocked whatever lock the manufacturing step asks for. */
    public final boolean noLock;

    public XioType(int code, String label) {
        this(code, label, false);
    }

    public XioType(int code, String label, boolean noLock) {
        this.code = code;
        this.label = label;
        this.noLock = noLock;
    }

    @Override
    public String toString() {
        return label;
    }
}
