/*
 * Holds one decoded transition of a state-machine macro. An input port and an edge type are packed
 * into one byte, and the target state is in the next byte. Its text forms take port and state
 * names from the MooreMachineDialog passed in.
 */
package com.briririx.savvy.ui;

class PortEntry {
    int portIndex;
    int typeIndex;
    int target;
    final MooreMachineDialog labels;

    private PortEntry(MooreMachineDialog labels, int portIndex, int typeIndex, int target) {
        this.labels = labels;
        this.portIndex = portIndex;
        this.typeIndex = typeIndex;
        this.target = target;
    }

    PortEntry(MooreMachineDialog labels, byte[] macroData, int startIndex) {
        this.labels = labels;
        // The low nibble is the port, the high nibble is the edge type and the next byte is the
        // target; bytes 0x32, 0x07 give port 2, type 3, target 7.
        portIndex = (macroData[startIndex] & 0x0F);
        typeIndex = (macroData[startIndex] & 0xF0) >>> 4;
        target = (macroData[startIndex + 1] & 0xFF);
    }

    @Override
    public String toString() {
        StringBuffer retVal = new StringBuffer();
        retVal.append(labels.inputName(portIndex));
        retVal.append(" ");
        retVal.append(MooreMachineDialog.edgeNames[typeIndex]);
        retVal.append(" -> ");
        retVal.append(labels.stateName(target));
        return retVal.toString();
    }

    /**
     * Same text as toString without the target part.
     */
    public String describeSource() {
        StringBuffer retVal = new StringBuffer();
        retVal.append(labels.inputName(portIndex));
        retVal.append(" ");
        retVal.append(MooreMachineDialog.edgeNames[typeIndex]);
        return retVal.toString();
    }
}
