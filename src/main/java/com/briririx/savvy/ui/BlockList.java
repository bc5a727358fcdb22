/*
 * Holds the editable rows of an instruction program and converts them to and from bytes. The
 * constructor reads blocks from a byte array, picking a row class and a fixed byte length from
 * each opcode. encode writes the rows back in order and then adds an end marker. The rows are kept
 * in a list, and the box is rebuilt from that list whenever a row is added or removed.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class BlockList extends Box {

    /**
     * Order here is both display order and encoding order.
     */
    private ArrayList children = new ArrayList();
    final ParameterEditorDialog editor;

    public BlockList(ParameterEditorDialog editor, byte[] data, int cursor) {
        super(BoxLayout.Y_AXIS);
        this.editor = editor;
        // Decode blocks by the high nibble of each opcode until the 0xF0 terminator
        for (boolean cont = true; cont;) {
            int length = 0;
            // Only the high nibble picks the case. With no terminator, the reads run past the end
            // of the array and throw ArrayIndexOutOfBoundsException.
            switch (data[cursor] & 0xf0) {
                case 128: {
                    children.add(new FloatWordPanel(editor, data, cursor));
                    // 0x80 blocks take 7 bytes.
                    length = 7;
                    break;
                }
                case 96: {
                    // Within 0x60 the low nibble picks the row: values 0 to 2 are known and each
                    // takes 6 bytes, and any other value throws.
                    switch (data[cursor] & 15) {
                        case 0: {
                            children.add(new Function96Row(editor, data, cursor));
                            break;
                        }
                        case 1: {
                            children.add(new TimerPanel(editor, data, cursor));
                            break;
                        }
                        case 2: {
                            children.add(new Function98Row(editor, data, cursor));
                            break;
                        }
                        default: {
                            throw new IllegalArgumentException("function invalid: " + Integer.toHexString(data[cursor] & 255));
                        }
                    }
                    length = 6;
                    break;
                }
                case 80: {
                    children.add(new BoolWordPanel(editor, data, cursor));
                    length = 3;
                    break;
                }
                case 16: {
                    children.add(new ModbusShortReadRowPanel(editor, data, cursor));
                    length = 4;
                    break;
                }
                case 32: {
                    // Bit 3 picks between the two 5-byte rows: 0x21 gives a Function32Row, 0x29 a
                    // ModbusRegisterRowPanel.
                    if ((data[cursor] & 8) == 0) {
                        children.add(new Function32Row(editor, data, cursor));
                    } else {
                        children.add(new ModbusRegisterRowPanel(editor, data, cursor));
                    }
                    length = 5;
                    break;
                }
                case 0: {
                    children.add(new RegisterPanel(editor, data, cursor));
                    length = 4;
                    break;
                }
                case 64: {
                    children.add(new ModeWordPanel(editor, data, cursor));
                    length = 5;
                    break;
                }
                case 240: {
                    // Ends the loop; the terminator adds no row.
                    cont = false;
                    break;
                }
                case 112: {
                    // Only the low three bits are tested, so 0x79 decodes the same as 0x71. Values
                    // 6 and 7 throw.
                    switch (data[cursor] & 7) {
                        case 0: {
                            children.add(new Function112Row(editor, data, cursor));
                            break;
                        }
                        case 1: {
                            children.add(new ModbusReadRowPanel(editor, data, cursor));
                            break;
                        }
                        case 2: {
                            children.add(new Function114Row(editor, data, cursor));
                            break;
                        }
                        case 3: {
                            children.add(new ModbusWriteRowPanel(editor, data, cursor));
                            break;
                        }
                        case 4: {
                            children.add(new Function116Row(editor, data, cursor));
                            break;
                        }
                        case 5: {
                            children.add(new ModbusWriteCountRowPanel(editor, data, cursor));
                            break;
                        }
                        default: {
                            throw new IllegalArgumentException("function invalid: " + Integer.toHexString(data[cursor] & 255));
                        }
                    }
                    // All six 0x70 variants take 5 bytes.
                    length = 5;
                    break;
                }
                case 48: {
                    children.add(new Function48Row(editor, data, cursor));
                    length = 5;
                    break;
                }
                // High nibbles 0x90 to 0xE0 have no case and throw with the opcode in hex; for
                // example 0xA0 gives "function invalid: a0".
                default: {
                    throw new IllegalArgumentException("function invalid: " + Integer.toHexString(data[cursor] & 255));
                }
            }
            // Skipping by the case's fixed length puts cursor on the next opcode. A wrong length
            // would misread the rest of the array.
            cursor += length;
        }
        rebuildLayout();
    }

    private void rebuildLayout() {
        // Components are cleared and re-added from children, so the box always mirrors the list.
        removeAll();
        for (Iterator it = children.iterator(); it.hasNext(); ) {
            InstructionBlock block = (InstructionBlock)it.next();
            add(block);
        }
        // The strut and glue after the last row keep the rows packed at the top, with free space
        // below.
        add(Box.createVerticalStrut(200));
        add(Box.createVerticalGlue());
        invalidate();
        // The editor is validated, not just this box, so the whole dialog lays out again.
        editor.validate();
    }

    public void addChild(InstructionBlock block) {
        children.add(block);
        rebuildLayout();
    }

    public void removeChild(InstructionBlock block) {
        // Removes the first equal entry. A block that is not in the list leaves it unchanged, but
        // the layout is still rebuilt.
        children.remove(block);
        rebuildLayout();
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    public int encode(byte[] data, int cursor) {
        for (Iterator it = children.iterator(); it.hasNext(); ) {
            InstructionBlock block = (InstructionBlock)it.next();
            // Each block writes from cursor and returns the index where the next block starts.
            cursor = block.writeBytes(data, cursor);
        }
        // -1 is the byte 0xFF, whose high nibble 0xF0 is what the constructor stops on. The
        // returned index is one past it, so data needs room for every row plus this byte.
        data[cursor++] = -1;
        return cursor;
    }

}
