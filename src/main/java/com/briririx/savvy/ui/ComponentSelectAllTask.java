package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.text.JTextComponent;

/**
 * Selects all the text of a table's cell editor once the mouse event that started the edit
 * has been handled.
 */
class ComponentSelectAllTask implements Runnable {
    final SelectAllOnEditTable table;
    final Component editor;

    ComponentSelectAllTask(SelectAllOnEditTable table, Component editor) {
        this.table = table;
        this.editor = editor;
    }

    public void run() {
        ((JTextComponent) editor).selectAll();
    }
}
