package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.Iterator;

/**
 * One step of a setpoint program with the commands issued before it; when written, the
 * commands come first and the step's own bytes follow. The top three bits of the first byte
 * select the step: 000 ramp to X (3 bytes), 001 dwell for X (4 bytes), 010 hold until X
 * (1 byte), 011 goto step X (2 bytes).
 */
public class SequenceDescriptor {

    private final Parameter sequence;
    private String name;
    private final byte[] data;
    private final SequenceListModel operations;

    public SequenceDescriptor(Parameter sequence, byte[] data) {
        this(sequence, null, data, new SequenceListModel());
    }

    public SequenceDescriptor(Parameter sequence, int step, byte[] data, SequenceListModel operations) {
        this(sequence, ParameterEditorDialog2.stepText(sequence, step), data, operations);
    }

    public SequenceDescriptor(Parameter sequence, String name, byte[] data, SequenceListModel operations) {
        this.sequence = sequence;
        this.name = name;
        this.data = data;
        this.operations = operations;
    }

    public Parameter getSequence() { return sequence; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    private int opcode() {
        return (data[0] & 0xE0) >> 5;
    }

    public boolean isRampTo() { return opcode() == 0; }
    public boolean isDwell() { return opcode() == 1; }
    public boolean isHold() { return opcode() == 2; }
    public boolean isGoto() { return opcode() == 3; }

    /** The ramp target, read as parameter 29. */
    public String getRampToText() {
        int v = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8);
        return ParameterEditorDialog2.formatParameterValue(sequence, 29, v);
    }

    /**
     * Keeps the opcode and replaces the low five bits (setpoint multiplier in bits 0 to 2, rate
     * addend in bits 3 and 4), then parses the target; false if it does not parse.
     */
    public boolean setRampTo(String value, int setpoint, int units) {
        try {
            setModifiers(setpoint, units);
            int v = ParameterEditorDialog2.parseParameterValue(sequence, 29, value);
            data[1] = (byte) v;
            data[2] = (byte) (v >> 8);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /** The dwell duration, without its unit. */
    public String getDwellText() {
        StringBuffer text = new StringBuffer();
        ParameterEditorDialog2.appendDurationWithUnit(text, false, data, false);
        return text.toString();
    }

    /** Units go to bits 3 and 4, the setpoint multiplier to bits 0 to 2; false if it does not parse. */
    public boolean setDwell(String value, int units, int setpoint) {
        try {
            setModifiers(setpoint, units);
            int v = ParameterEditorDialog2.parseDuration(value, units, false);
            data[1] = (byte) v;
            data[2] = (byte) (v >> 8);
            data[3] = (byte) (v >> 16);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    private void setModifiers(int setpoint, int units) {
        data[0] = (byte) ((data[0] & ~0x1F) | (setpoint & 0x07) | ((units & 3) << 3));
    }

    /** The multiplier chosen in bits 0 to 2. */
    public int getSetpointIndex() {
        return data[0] & 7;
    }

    /** The unit or addend chosen in bits 3 and 4. */
    public int getUnitsIndex() {
        return (data[0] & 0x18) >> 3;
    }

    /** Entry 0 is blank for no multiplier; entries 1 to 7 name parameters 9 to 15. */
    public String[] getSetpointNames() {
        String[] names = new String[8];
        names[0] = "";
        for (int i = 1; i < names.length; ++i)
            names[i] = "\u00D7 " + ParameterEditorDialog2.parameterText(sequence, 8 + i);
        return names;
    }

    /** Entry 0 is blank; entries 1 to 3 name parameters 9 to 11. */
    public String[] getRateUnitNames() {
        String[] names = new String[4];
        names[0] = "";
        for (int i = 1; i < names.length; ++i)
            names[i] = "+ " + ParameterEditorDialog2.parameterText(sequence, 8 + i);
        return names;
    }

    /**
     * The condition of a hold or goto step as an index in getStepNames: raw codes 2 and 3 are
     * not offered, so raw 4 upward is index 2 upward.
     */
    public int getTargetStepIndex() {
        int code = data[0] & 0x1F;
        return code >= 2 ? code - 2 : code;
    }

    public void setHoldStep(int index) {
        data[0] = (byte) ((data[0] & ~0x1F) | (rawCondition(index) & 0x1F));
    }

    private static int rawCondition(int index) {
        return index >= 2 ? index + 2 : index;
    }

    public int getTargetSequenceIndex() {
        return data[1] & 0xFF;
    }

    /** Only the low 8 bits of the step are kept. */
    public void setGotoTarget(int step, int condition) {
        data[0] = (byte) ((data[0] & ~0x1F) | (rawCondition(condition) & 0x1F));
        data[1] = (byte) step;
    }

    /** 16 condition names in short form ("until"), 24 otherwise ("if"), codes 2 and 3 left out. */
    public String[] getStepNames(boolean shortForm) {
        String[] names = new String[shortForm ? 16 : 24];
        int index = 0;
        for (int i = 0; i < names.length + 2; ++i) {
            if (i == 2 || i == 3)
                continue;
            StringBuffer text = new StringBuffer();
            ParameterEditorDialog2.appendCondition(i, sequence, text, shortForm);
            names[index++] = text.toString();
        }
        return names;
    }

    /** The commands issued by this step. */
    public SequenceListModel getOperationModel() {
        return operations;
    }

    public void appendOperation(SequenceItem item) {
        operations.addItem(item);
    }

    public void insertOperation(SequenceItem item, int index) {
        operations.insertItem(index, item);
    }

    public void removeOperation(SequenceItem item) {
        operations.remove(item);
    }

    public String toString() {
        switch (opcode()) {
            case 0: return "Ramp";
            case 1: return "Dwell";
            case 2: return "Hold";
            case 3: return "Goto";
            default:
                throw new RuntimeException("illegal opcode in SequenceDescriptor : " + opcode());
        }
    }

    private int ownLength() {
        switch (opcode()) {
            case 0: return 3;
            case 1: return 4;
            case 2: return 1;
            case 3: return 2;
            default:
                throw new RuntimeException("illegal opcode in SequenceDescriptor : " + opcode());
        }
    }

    /** The step's bytes plus those of its commands. */
    int encodedLength() {
        int length = ownLength();
        for (Iterator i = operations.iterator(); i.hasNext();)
            length += ((SequenceItem) i.next()).encodedLength();
        return length;
    }

    /** Writes the commands and then the step, returning the offset just past them. */
    int writeTo(byte[] buffer, int offset) {
        for (Iterator i = operations.iterator(); i.hasNext();)
            offset = ((SequenceItem) i.next()).writeTo(buffer, offset);
        System.arraycopy(data, 0, buffer, offset, ownLength());
        return offset + ownLength();
    }

    /** Describes the step; commands come first, each followed by delim, unless delim is null. */
    void describe(StringBuffer b, String delim) {
        if (delim != null) {
            for (Iterator i = operations.iterator(); i.hasNext();) {
                ((SequenceItem) i.next()).describe(b);
                b.append(delim);
            }
        }
        int v;
        switch (opcode()) {
            case 0:
                v = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8);
                b.append("Ramp to ").append(ParameterEditorDialog2.formatParameterValue(sequence, 29, v));
                ParameterEditorDialog2.appendStepModifiers(b, true, data, sequence);
                break;
            case 1:
                b.append("Dwell for ");
                ParameterEditorDialog2.appendDuration(b, false, data);
                ParameterEditorDialog2.appendStepModifiers(b, false, data, sequence);
                break;
            case 2:
                b.append("Hold ");
                ParameterEditorDialog2.appendCondition(data[0] & 0x1F, sequence, b, true);
                break;
            case 3:
                v = data[1] & 0xFF;
                b.append("Goto step " + v + " (")
                    .append(ParameterEditorDialog2.formatParameterValue(sequence, 28, v)).append(")");
                ParameterEditorDialog2.appendCondition(data[0] & 0x1F, sequence, b, false);
                break;
            default:
                throw new RuntimeException("illegal opcode in SequenceDescriptor : " + opcode());
        }
    }

    /** The step alone, without its commands. */
    public String getCaption() {
        StringBuffer b = new StringBuffer();
        describe(b, null);
        return b.toString();
    }

    /** The commands, one per line. */
    public String getDescription() {
        StringBuffer b = new StringBuffer();
        for (Iterator i = operations.iterator(); i.hasNext();) {
            ((SequenceItem) i.next()).describe(b);
            b.append("\n");
        }
        return b.toString();
    }
}
