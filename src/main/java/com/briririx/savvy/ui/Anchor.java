package com.briririx.savvy.ui;

/**
An entry in the program editor that has a kind and may be associated with
an instruction.
*/
public abstract interface Anchor {
    /**
     * A kind and instruction describing one editor entry.
     */
    public abstract AnchorType getKind();
    public abstract Instruction getInstruction();
    public abstract boolean isLinked();
}
