package com.briririx.savvy.ui;

/**
 * How a predicate instruction's result joins the program's predicate: set, and, or, xor, each
 * plain or inverted. The code is the 3-bit field that the instructions encode.
 */
public final class LogicOp
{
    final int code;
    final boolean inverted;
    private final String name;

    LogicOp(int code, String name)
    {
        this.code = code;
        // The lowest bit of the code marks the inverted form.
        this.inverted = (code & 1) != 0;
        this.name = name;
    }

    /** The op with the given code, or null for a code that is not one. */
    static LogicOp forCode(int code)
    {
        LogicOp[] all = GeneralProgrammerEditor.PRED_OPS;
        return code >= 0 && code < all.length ? all[code] : null;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
