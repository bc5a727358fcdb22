package com.briririx.savvy.ui;

/**
 * Adds a new row of the named Modbus function to a block list of the master program editor.
 */
class AddBlockMenuItem extends DMenuItem {

    private final ParameterEditorDialog editor;
    private final BlockList list;
    private final String functionName;

    AddBlockMenuItem(ParameterEditorDialog editor, BlockList list, String functionName) {
        super(functionName);
        this.editor = editor;
        this.list = list;
        this.functionName = functionName;
    }

    @Override
    void performAction() {
        InstructionBlock block = editor.createFunction(functionName);
        if (block != null)
            list.addChild(block);
    }
}
