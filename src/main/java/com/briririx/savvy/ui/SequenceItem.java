package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * One command issued by a setpoint step, held as its raw encoded bytes; the top three bits of the
 * first byte pick the form and so the length.
 */
public class SequenceItem {

    private final byte[] data;
    private Parameter parameter;

    /** Class constructor.
      * The opcode of a SequenceItem is decoded directly from the
      * top three bits of the first data byte.
      * @param data
      -    100uuooo + 3 bytes  Set ramp time
      -    101uuooo + 3 bytes  Set ramp rate
      -    110xxxxx + 2 bytes  Set param 16 + (x & 0x0F)
      -    111mmcc             counter op mm on param 16 + cc
      */
    public SequenceItem (Parameter param, byte[] data) {
        this.parameter = param;
        this.data = data;
    }

    /** Describes this command in readable form.
      */
    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        describe(b, parameter);
        return b.toString();
    }

    public static SequenceItem
    createIndexed (Parameter param, int op, int counter) {
        return new SequenceItem(param,
            new byte[] { (byte)(0xE0
                                | (op << 2)
                                | counter) });
    }

    public static SequenceItem createWrite (Parameter param, int p, String value) {
        // Any parse failure gives null, so callers must check for null before adding the command.
        try {
            return SequenceItem.createBitWrite(
              param, p, ParameterEditorDialog2
                .parseParameterValue(param, 16 + p, value));
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static SequenceItem createBitWrite (Parameter param, int p, int value) {
        // Low byte first, then high byte; only the low 16 bits of value are kept. 0x1234 is
        // written as 0x34, 0x12.
        return new SequenceItem (param, new byte[] {
            (byte)(0xC0 | p),
            (byte)(value),
            (byte)(value >> 8)
        });
    }

    public static SequenceItem createRampTime(Parameter param, String value,
                                        int units, int option) {
        try {
            int v = ParameterEditorDialog2
                .parseDuration (value, units, false);
            // The duration is stored in three bytes, low byte first; bits above 24 are dropped.
            return new SequenceItem (param, new byte[] {
                (byte)(0x80 | (units << 3) | option),
                (byte)v,
                (byte)(v >> 8),
                (byte)(v >> 16) });
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static SequenceItem createRampRate(Parameter param, String value,
                                        int units, int option) {
        try {
            int v = ParameterEditorDialog2
                .parseDuration (value, units, true);
            return new SequenceItem (param, new byte[] {
                (byte)(0xA0 | (units << 3) | option),
                (byte)v,
                (byte)(v >> 8),
                (byte)(v >> 16) });
        }
        catch (Exception ex) {
            return null;
        }
    }

    /** Compute the precise encoded size of this command (in bytes).
      */
    final int encodedLength() {
        // Must agree with writeTo and with the lengths in the constructor comment, or toBytes
        // would size its array wrongly.
        switch ((data[0] & 0xE0) >> 5) {
          case 4:   return 4;
          case 5:   return 4;
          case 6:   return 3;
          case 7:   return 1;
          default:
            throw new RuntimeException ("illegal opcode in SetpointProgrammerCommand : " + ((data[0] & 0xE0) >> 5));
        }
    }

    /** Write the command to a buffer.
      * @param buffer   The buffer to fill.
      * @param offset   The byte offset at which writing starts.
      * @return the offset just past the written bytes.
      */
    int writeTo (byte[] buffer, int offset) {
        switch ((data[0] & 0xE0) >> 5) {
          case 4:   // ramp time
            System.arraycopy(data, 0, buffer, offset, 4);
            offset += 4;
            break;
          case 5:   // ramp rate
            System.arraycopy(data, 0, buffer, offset, 4);
            offset += 4;
            break;
          case 6:   // set parameter
            System.arraycopy(data, 0, buffer, offset, 3);
            offset += 3;
            break;
          case 7:   // counter op
            System.arraycopy(data, 0, buffer, offset, 1);
            offset += 1;
            break;
          default:
            throw new RuntimeException ("illegal opcode in SetpointProgrammerCommand : " + ((data[0] & 0xE0) >> 5));
        }
        return offset;
    }

    void describe (StringBuffer b, Parameter param) {
        switch ((data[0] & 0xE0) >> 5) {
          case 4:   // ramp time
            b.append ("Set Ramp Time to ");
            ParameterEditorDialog2.appendDuration (b, false, data);
            ParameterEditorDialog2.appendStepModifiers (b, false, data, param);
            break;
          case 5:   // ramp rate
            b.append ("Set Ramp Rate to ");
            ParameterEditorDialog2.appendDuration (b, true, data);
            ParameterEditorDialog2.appendStepModifiers (b, false, data, param);
            break;
          case 6: {  // set parameter
            int p = 16 + (data[0] & 0x0F);
            // Rebuilds the 16-bit value written by setParameter, low byte first.
            int v = (data[1] & 0xFF) | ((data[2] & 0xFF) << 8) ;
            b.append ("Set "
              + ParameterEditorDialog2.parameterText (param, p)
              + " to "
              + ParameterEditorDialog2.formatParameterValue (param, p, v)
              );
            break;
          }
          case 7: {  // counter op
            switch ((data[0] & 0x0C) >> 2) {
              case 0:
                b.append ("Decrement ");
                break;
              case 1:
                b.append ("Increment ");
                break;
              case 2:
                b.append ("Clear ");
                break;
              case 3:
                b.append ("Preset ");
                break;
            }
            b.append (ParameterEditorDialog2.parameterText (param,
                          16 + (data[0] & 0x03)));
            break;
          }
          default:
            throw new RuntimeException ("illegal opcode in SetpointProgrammerCommand : " + ((data[0] & 0xE0) >> 5));
        }
    }
}
