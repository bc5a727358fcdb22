/*
 * Text field for one unsigned byte typed as a decimal number from 0 to 255. Each typed character
 * is checked by building the text as it would look after insertion and parsing it, and characters
 * that would leave that range are consumed; '.' instead moves focus to the next component.
 * getValue parses the current text and falls back to 0.
 */
package com.briririx.savvy.model;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class ByteValueField extends JTextField implements KeyListener {
    private byte value;

    public ByteValueField(byte newValue) {
        super();
        this.value = newValue;
        setText(toString());
        setColumns(3);
        addKeyListener(this);
    }

    public byte getValue() {
        try {
            return parseValue(getText());
        } catch (IllegalArgumentException e) {
            return (byte)0;
        }
    }

    @Override
    public String toString() {
        // Masks the stored byte, so a negative byte such as -1 shows as 255.
        return Integer.toString(value & 0xFF);
    }

    private byte parseValue(String text) {
        int i = Integer.parseInt(text);
        if (i >= 0 && i <= 255) return (byte)i;
        else throw new IllegalArgumentException();
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == '.') {
            e.consume();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
        } else {
            try {
                // A selection is cleared first, so typing over it is checked as if the field were
                // empty.
                if (this.getSelectedText() != null) setText("");
                parseValue(getText().substring(0, getCaretPosition()) + c + getText().substring(getCaretPosition()));
            } catch (IllegalArgumentException ie) {
                e.consume();
            }
        }
    }
}

// end of ByteValueField.java
