/*
 * Builds an instruction that jumps to a chosen state, encoded as one byte with bit 7 set and a
 * 7-bit state index. The index is held in a field until a combo can be built from self.data.
 * syncState creates that combo lazily, and once it exists it copies the combo's selection back
 * into the index. For this reason every reader calls syncState first. Index 0 means no state:
 * getState returns null and isBlock returns true.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.JComboBox;

// 80 | S
class GeneralProgrammerEditor$GotoInstruction extends GeneralProgrammerEditor$GeneralInstruction {
    
	private int stateIndex;
    private JComboBox stateCombo;
    final GeneralProgrammerEditor self;

    GeneralProgrammerEditor$GotoInstruction(final GeneralProgrammerEditor self) {
        this(self, 0);
    }

    GeneralProgrammerEditor$GotoInstruction(final GeneralProgrammerEditor self, int index) {
        super(Objects.requireNonNull(self));
        this.self = self;
        // The 0x7F mask keeps the index within the seven bits that consumeBytes writes.
        stateIndex = index & 0x7F;
    }

    private void syncState() {
        if (stateCombo == null) {
            if (self.data != null) {
                stateCombo = new JComboBox(new StateComboModel(self.data));
                // The index is clamped to the last entry before it is selected. For example, index
                // 9 with 5 entries becomes 4.
                int limit = stateCombo.getItemCount()-1;
                if (stateIndex > limit) stateIndex = limit;
                stateCombo.setSelectedIndex(stateIndex);
            }
        } else
            stateIndex = stateCombo.getSelectedIndex();
    }

    @Override
    public boolean validate(State currentState, HashMap states, StringBuffer error) {
        // states maps an old index, autoboxed as an Integer key, to a new one, and a missing entry
        // yields 0. The method returns true exactly when the remapped index is 0.
        Integer state = (Integer)states.get(stateIndex);
        stateIndex = (state != null) ? state.intValue() : 0;
        return (stateIndex == 0);
    }

    public State getState() {
        syncState();
        // Entries are offset by one, so index 3 returns data.getState(2).
        return (stateIndex != 0) ? self.data.getState(stateIndex - 1) : null;
    }

    public int getStateIndex() {
        syncState();
        return stateIndex;
    }

    @Override
    public boolean isBlock() {
        return getStateIndex() == 0;
    }

    @Override
    public ArrayList getChildren() {
        if (children == null) {
            syncState();
            children = new ArrayList();
            children.add(new GotoStateTitleLabel());
            children.add(stateCombo);
        }
        return children;
    }

    @Override
    public int getLineCount() {
        return 1;
    }

    @Override
    public int consumeBytes(byte[] buf, int offset) {
        syncState();
        // & binds before |, so index 5 encodes as 0x80 | 0x05 = 0x85.
        buf[offset++] = (byte) (0x80 | stateIndex & 0x7F);
        return offset;
    }

    @Override
    public void addRows(ArrayList rows) {
        rows.add(new GotoStateLabel(this, self.data));
    }

    @Override
    public void format(StringBuffer buf, boolean linked) {
        syncState();
        buf.append("Goto State ");
        // When there is no combo (self.data was null), the text falls back to "[index] name" using
        // lookupStateName.
        if (stateCombo != null)
            buf.append(stateCombo.getSelectedItem());
        else {
            buf.append("[");
            buf.append(stateIndex);
            buf.append("] ");
            buf.append(GeneralProgrammerEditor.lookupStateName(self.p, stateIndex));
        }
    }

    @Override
    public String describe() {
        return "Goto State ...";
    }
}
