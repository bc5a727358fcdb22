package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * One command issued before a setpoint step, held as its encoded bytes; the top three bits of
 * the first byte pick the form and so the length:
 * 100uuooo + 3 bytes set ramp time, 101uuooo + 3 bytes set ramp rate,
 * 110xxxxx + 2 bytes set parameter 16 + (x & 0x0F), 111mmcc counter op mm on parameter 16 + cc.
 */
public class SequenceItem {

    private final byte[] data;
    private final Parameter sequence;

    public SequenceItem(Parameter sequence, byte[] data) {
        this.sequence = sequence;
        this.data = data;
    }

    /** Counter command: 0 decrement, 1 increment, 2 clear, 3 preset, on setpoint 16 + sp. */
    public static SequenceItem createIndexed(Parameter sequence, int cmd, int sp) {
        return new SequenceItem(sequence, new byte[] { (byte) (0xE0 | (cmd << 2) | sp) });
    }

    /** Sets parameter 16 + func from text; null when the text does not parse. */
    public static SequenceItem createWrite(Parameter sequence, int func, String value) {
        try {
            return createBitWrite(sequence, func,
                ParameterEditorDialog2.parseParameterValue(sequence, 16 + func, value));
        }
        catch (Exception ex) {
            return null;
        }
    }

    /** Sets parameter 16 + func to a raw 16-bit value, low byte first. */
    public static SequenceItem createBitWrite(Parameter sequence, int func, int value) {
        return new SequenceItem(sequence, new byte[] {
            (byte) (0xC0 | func),
            (byte) value,
            (byte) (value >> 8) });
    }

    public static SequenceItem createRampTime(Parameter sequence, String value, int units, int sp) {
        return createDuration(sequence, 0x80, value, units, sp, false);
    }

    public static SequenceItem createRampRate(Parameter sequence, String value, int units, int sp) {
        return createDuration(sequence, 0xA0, value, units, sp, true);
    }

    /** The duration is stored in three bytes, low byte first; null when the text does not parse. */
    private static SequenceItem createDuration(Parameter sequence, int opcode, String value,
                                               int units, int sp, boolean rate) {
        try {
            int v = ParameterEditorDialog2.parseDuration(value, units, rate);
            return new SequenceItem(sequence, new byte[] {
                (byte) (opcode | (units << 3) | sp),
                (byte) v,
                (byte) (v >> 8),
                (byte) (v >> 16) });
        }
        catch (Exception ex) {
            return null;
        }
    }

    private int opcode() {
        return (data[0] & 0xE0) >> 5;
    }

    /** Encoded size in bytes; must agree with writeTo. */
    int encodedLength() {
        switch (opcode()) {
            case 4:
            case 5: return 4;
            case 6: return 3;
            case 7: return 1;
            default:
                throw new RuntimeException("illegal opcode in SequenceItem : " + opcode());
        }
    }

    /** Writes the command at offset and returns the offset just past it. */
    int writeTo(byte[] buffer, int offset) {
        int length = encodedLength();
        System.arraycopy(data, 0, buffer, offset, length);
        return offset + length;
    }

    void describe(StringBuffer b) {
        switch (opcode()) {
            case 4:
                b.append("Set Ramp Time to ");
                ParameterEditorDialog2.appendDuration(b, false, data);
                ParameterEditorDialog2.appendStepModifiers(b, false, data, sequence);
                break;
            case 5:
                b.append("Set Ramp Rate to ");
                ParameterEditorDialog2.appendDuration(b, true, data);
                ParameterEditorDialog2.appendStepModifiers(b, false, data, sequence);
                break;
            case 6: {
                int p = 16 + (data[0] & 0x0F);
                int v = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8);
                b.append("Set ").append(ParameterEditorDialog2.parameterText(sequence, p))
                    .append(" to ").append(ParameterEditorDialog2.formatParameterValue(sequence, p, v));
                break;
            }
            case 7: {
                String[] ops = { "Decrement ", "Increment ", "Clear ", "Preset " };
                b.append(ops[(data[0] & 0x0C) >> 2]);
                b.append(ParameterEditorDialog2.parameterText(sequence, 16 + (data[0] & 0x03)));
                break;
            }
            default:
                throw new RuntimeException("illegal opcode in SequenceItem : " + opcode());
        }
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        describe(b);
        return b.toString();
    }
}
