package com.briririx.savvy.ui;

/** Kinds of entry in the program editor. As anchors, these carry no instruction. */
public enum AnchorType implements Anchor {
    ON_ENTRY_START,
    ON_ENTRY_END,
    GENERAL_START,
    GENERAL_END,
    INSTRUCTION;
    
    @Override
    public AnchorType getKind() {
        // Each constant is its own kind, so these anchors need no separate wrapper.
        return this;
    }
    @Override
    public Instruction getInstruction() {
        return null;
    }
    @Override
    public boolean isLinked() {
        return false;
    }
}
