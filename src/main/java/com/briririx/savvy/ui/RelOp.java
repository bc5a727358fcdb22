package com.briririx.savvy.ui;

/**
 * A relation of the compare and test instructions: the base operator, shown with its own symbol
 * or, when the predicate is inverted, with the symbol of its negation.
 */
public final class RelOp
{
    final int code;
    final String symbol;
    final String invertedSymbol;

    RelOp(int code, String symbol, String invertedSymbol)
    {
        this.code = code;
        this.symbol = symbol;
        this.invertedSymbol = invertedSymbol;
    }

    /** The relation with the given code, or null for a code that is not one. */
    static RelOp forCode(int code)
    {
        RelOp[] all = GeneralProgrammerEditor.REL_OPS;
        return code >= 0 && code < all.length ? all[code] : null;
    }

    @Override
    public String toString()
    {
        return symbol;
    }
}
