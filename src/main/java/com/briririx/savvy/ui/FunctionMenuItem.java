/*
 * Adds a menu entry showing a CalcOp's label, with its detail as tooltip. Choosing it appends a
 * space, the label and "(" to the calculator's expression field, then returns focus to the field
 * so the user can type the argument and the closing parenthesis.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * MenuItem to insert functions into expression field of FpCalculator.
 */
public class FunctionMenuItem extends JMenuItem implements ActionListener {

    private CalcOp op;
    final FpCalculatorDialog dialog;

    public FunctionMenuItem(FpCalculatorDialog dialog, CalcOp op) {
        super( op.label );
        this.dialog = dialog;
        this.op = op;
        addActionListener( this );
        setToolTipText( op.detail );
    }

    public void actionPerformed( ActionEvent e ) {
        dialog.expressionField.setText( dialog.expressionField.getText() + " " + op.label + "(" );
        dialog.expressionField.requestFocus();
    }
}
