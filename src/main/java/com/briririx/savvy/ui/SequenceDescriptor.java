package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.Iterator;

/**
 * One step of a setpoint program with the commands issued before it; when written, the commands
 * come first and the step's own bytes follow.
 */
public class SequenceDescriptor {

    private Parameter parameter;
    private String label;
    private final byte[] data;
    private final SequenceListModel commands;

    /** Class constructor.
      * @param data
      * - the top three bits of the first byte select the operation:
      -  000	Ramp to X               3 bytes
      -  001	Dwell for X duration    4 bytes
      -  010	Hold until X condition  1 byte
      -  011	Goto X step             2 bytes
     */
    public SequenceDescriptor (Parameter param, byte[] data) {
        this (param, null, data, new SequenceListModel ());
    }

    public SequenceDescriptor (Parameter param, int step, byte[] data, SequenceListModel commands) {
        this (param, ParameterEditorDialog2.stepText (param, step), data, commands);
    }

    public SequenceDescriptor (Parameter param, String label, byte[] data, SequenceListModel commands) {
        this.parameter = param;
        this.label = label;
        this.data = data;
        this.commands = commands;
    }

    public Parameter getSequence() { return parameter; }
    public String getName() { return label; }
    public void setName(String l) { label = l; }

    public boolean isRampTo() { return (data[0] & 0xE0) >> 5 == 0; }

    public String getRampToText() {
        int v = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8) ;
        return ParameterEditorDialog2.formatParameterValue (parameter, 29, v);
    }
    /** Sets the ramp's operand bits, then parses the target value as
      * parameter 29; returns false if the value can't be parsed.
      */
    public boolean setRampTo (String value, int setpointIndex, int unitsIndex) {
        try {
            // Keeps the opcode in the top three bits and replaces the low five: setpointIndex in bits 0
            // to 2, unitsIndex in bits 3 and 4. Bits are changed even if the value later fails to
            // parse.
            data[0] = (byte)((data[0] & ~0x1F)
                        | (byte)((setpointIndex & 0x07)
                                 | ((unitsIndex & 3) << 3)));
            int v = ParameterEditorDialog2.parseParameterValue (parameter, 29, value);
            data[1] = (byte)(v);
            data[2] = (byte)(v >> 8);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public boolean isDwell() { return (data[0] & 0xE0) >> 5 == 1; }

    /** Describes the duration of a Dwell step.
      * @see #setDwell
      */
    public String getDwellText() {
        StringBuffer detailText = new StringBuffer();
        ParameterEditorDialog2.appendDurationWithUnit (detailText, false, data, false);
        return detailText.toString();
    }
    /**
     * Here mult goes into bits 0 to 2 and unitNumber into bits 3 and 4; data must hold at least
     * four bytes.
     */
    public boolean setDwell (String d, int unitNumber, int mult) {
        try {
            data[0] = (byte)((data[0] & ~0x1F)
                        | (byte)((mult & 0x07)
                           | ((unitNumber & 3) << 3)));
            int value = ParameterEditorDialog2.parseDuration(d, unitNumber, false);
            data[1] = (byte)(value);
            data[2] = (byte)(value >> 8);
            data[3] = (byte)(value >> 16);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public boolean isHold() { return (data[0] & 0xE0) >> 5 == 2; }
    /** Return the condition code of this step, with the raw codes
      * 2 and 3 skipped so that it matches the index in getStepNames.
      */
    public int getConditionIndex() {
        // Raw codes 0 and 1 map to 0 and 1, and raw 4 upward maps to 2 upward.
        int rv = data[0] & 0x1F;
        if (rv >= 2) rv -= 2;
        return rv;
    }
    /** Set the condition code of this step.
      * @param op  Index in getStepNames; raw codes 2 and 3 are skipped.
      */
    public void setConditionIndex(int op) {
        // Inverse of getConditionIndex: index 2 becomes raw code 4.
        if (op >= 2) op += 2;
        data[0] = (byte)((data[0] & ~0x1F) | (byte)(op & 0x1F));
    }

    public boolean isGoto() { return (data[0] & 0xE0) >> 5 == 3; }
    public int getTargetSequenceIndex() {
        return (data[1] & 0xFF);
    }
    public void setGotoTarget(int step, int op) {
        // Same condition mapping as setConditionIndex; only the low 8 bits of step are kept.
        if (op >= 2) op += 2;
        data[0] = (byte)((data[0] & ~0x1F) | (byte)(op & 0x1F));
        data[1] = (byte)step;
    }

    public int getSetpointIndex() {
        return data[0] & 7;
    }
    public String[] getSetpointNames() {
        // Entry 0 is blank for no multiplier; entries 1 to 7 take their text from parameters 9 to
        // 15.
        String[] rv = new String[8];
        rv[0] = "";
        for (int i = 1; i < rv.length; ++i) {
            rv[i] = "\u00D7 "
                + ParameterEditorDialog2.parameterText (parameter, 8+i);
        }
        return rv;
    }

    /** @return a value from 0 to 3, taken from bits 3 and 4
      */
    public int getUnitsIndex() {
        return (data[0] & 0x18) >> 3;
    }
    /** Fill a new String[] and return it.
      */
    public String[] getRateUnitNames() {
        // Entry 0 is blank; entries 1 to 3 use parameters 9 to 11.
        String[] rv = new String[4];
        rv[0] = "";
        for (int i = 1; i < rv.length; ++i) {
            rv[i] = "+ " + ParameterEditorDialog2.parameterText (parameter,8+i);
        }
        return rv;
    }

    /** Get the labels of the step conditions. Returns 16 strings
      * if shortForm is true, or 24 strings if shortForm is false.
      * The raw codes 2 and 3 are left out.
      */
    public String[] getStepNames(boolean shortForm) {
        int len = shortForm ? 16 : 24;
        String[] rv = new String [len];
        int index = 0;
        StringBuffer condText;
        // Runs two extra codes so that, with 2 and 3 skipped, exactly len entries are filled;
        // short form uses raw codes 0, 1 and 4 to 17.
        for (int i = 0; i < rv.length + 2; ++i) {
            if (i == 2 || i == 3)   // codes 2 and 3 are not offered
                continue;
            condText = new StringBuffer();
            ParameterEditorDialog2.appendCondition (i, parameter, condText, shortForm);
            rv[index++] = condText.toString();
        }
        return rv;
    }

    /** @return the Commands issued by this Operation.
      */
    public SequenceListModel getOperationModel() {
        return commands;
    }
    public void appendOperation (SequenceItem cmd) {
        commands.addItem(cmd);
    }
    public void insertOperation (SequenceItem cmd, int index) {
        commands.insertItem(index, cmd);
    }
    public void removeOperation (SequenceItem cmd) {
        commands.remove(cmd);
    }

    /** For pretty display.
     */
    @Override
    public String toString() {
        switch ((data[0] & 0xE0) >> 5) {
          case 0:
            return "Ramp";
          case 1:
            return "Dwell";
          case 2:
            return "Hold";
          case 3:
            return "Goto";
          default:
            throw new RuntimeException ("illegal opcode in SetpointProgrammerOperation : " + ((data[0] & 0xE0) >> 5));
        }
    }

    /** Compute the precise encoded size of this step - the sum of
      * the opcode size plus the size of its Commands.
      */
    final int encodedLength() {
        // Includes the commands, matching what writeTo emits.
        int rv = 0;
        Iterator cmds = commands.iterator();
        while (cmds.hasNext())
            rv += ((SequenceItem)cmds.next()).encodedLength();
        switch ((data[0] & 0xE0) >> 5) {
          case 0:   // ramp
            rv += 3;
            break;
          case 1:   // dwell
            rv += 4;
            break;
          case 2:   // hold
            rv += 1;
            break;
          case 3:   // goto
            rv += 2;
            break;
          default:
            throw new RuntimeException ("illegal opcode in SetpointProgrammerOperation : " + ((data[0] & 0xE0) >> 5));
        }
        return rv;
    }

    /** Write the Commands and then the operation to a buffer.
      * @param buffer   The buffer to fill.
      * @param offset   The byte offset at which writing starts.
      * @return the offset just past the written bytes.
      */
    int writeTo (byte[] buffer, int offset) {
        Iterator i = commands.iterator();
        while (i.hasNext())
            offset = ((SequenceItem)i.next())
                        .writeTo(buffer, offset);
        switch ((data[0] & 0xE0) >> 5) {
          case 0:   // ramp
            System.arraycopy(data, 0, buffer, offset, 3);
            offset += 3;
            break;
          case 1:   // dwell
            System.arraycopy(data, 0, buffer, offset, 4);
            offset += 4;
            break;
          case 2:   // hold
            System.arraycopy(data, 0, buffer, offset, 1);
            offset += 1;
            break;
          case 3:   // goto
            System.arraycopy(data, 0, buffer, offset, 2);
            offset += 2;
            break;
          default:
            throw new RuntimeException ("illegal opcode in SetpointProgrammerOperation : " + ((data[0] & 0xE0) >> 5));
        }
        return offset;
    }

    void describe (StringBuffer b, Parameter param) {
        describeWith (b, param, ", ");
    }
    /** Describe this step.
      * @param delim - the delimiter written after each Command; if null,
      * the Commands are left out.
      */
    private void describeWith (StringBuffer b, Parameter param, String delim) {
        // With a null delimiter the commands are left out entirely.
        if (delim != null) {
            Iterator cmds = commands.iterator();
            while (cmds.hasNext()) {
                ((SequenceItem)cmds.next())
                    .describe(b, param);
                b.append(delim);
            }
        }
        int int16 = 0;
        switch ((data[0] & 0xE0) >> 5) {
          case 0:   // ramp
            int16 = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8) ;
            b.append ("Ramp to "
              + ParameterEditorDialog2.formatParameterValue (param, 29, int16)
              );
            ParameterEditorDialog2.appendStepModifiers (b, true, data, param);
            break;
          case 1:   // dwell
            b.append ("Dwell for ");
            ParameterEditorDialog2.appendDuration (b, false, data);
            ParameterEditorDialog2.appendStepModifiers (b, false, data, param);
            break;
          case 2:   // hold
            b.append ("Hold ");
            ParameterEditorDialog2.appendCondition (data[0] & 0x1F, param, b, true);
            break;
          case 3:   // goto
            int16 = (data[1] & 0xFF);
            b.append ("Goto step " + int16 + " ("
                        + ParameterEditorDialog2.formatParameterValue (param, 28, int16)
                        + ")");
            ParameterEditorDialog2.appendCondition (data[0] & 0x1F, param, b, false);
            break;
          default:
            throw new RuntimeException ("illegal opcode in SetpointProgrammerOperation : " + ((data[0] & 0xE0) >> 5));
        }
    }

    /** Describe this step without its Commands.
      */
    final String getCaption() {
        StringBuffer b = new StringBuffer();
        describeWith(b, parameter, null);
        return b.toString();
    }

    final String getDescription() {
        StringBuffer b = new StringBuffer();
        Iterator cmds = commands.iterator();
        while (cmds.hasNext()) {
            SequenceItem cmd = (SequenceItem)cmds.next();
            cmd.describe(b, parameter);
            b.append ("\n");
        }
        return b.toString();
    }
}
