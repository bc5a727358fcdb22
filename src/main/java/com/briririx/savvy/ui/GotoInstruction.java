/*
 * Emits a one-byte jump to a state and chooses that state through a combo that is created lazily
 * once the editor has data. syncState links the stored number to the combo: before the combo
 * exists it seeds the combo's selection from the number, and afterwards it copies the selection
 * back. Every reader calls it first.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;

import javax.swing.JComboBox;

class GotoInstruction extends GeneralInstruction
{
    /**
     * 0 means no target state; values of 1 and up map to state info index state - 1.
     */
    private int state = 0;
    private JComboBox stateCombo;

    GotoInstruction(GeneralProgrammerEditor owner)
    {
        this(owner, 0);
    }

    GotoInstruction(GeneralProgrammerEditor owner, int state)
    {
        super(owner);
        // Kept to seven bits, which is the room left beside the 0x80 flag in writeBytes.
        this.state = state & 127;
    }

    private void syncState()
    {
        if(stateCombo == null) {
            if(editor.data != null) {
                stateCombo = new JComboBox(new StateComboModel(editor.data));
                int maxState = stateCombo.getItemCount() - 1;
                // Clamped so that setSelectedIndex gets a valid index; state 9 with five items
                // becomes 4.
                if(state > maxState)
                    state = maxState;
                stateCombo.setSelectedIndex(state);
            }
        } else {
            // From here on the combo, not the field, holds the state.
            state = stateCombo.getSelectedIndex();
        }
    }

    public Node2 getStateInfo()
    {
        syncState();
        return state == 0 ? null : editor.data.getStateInfo(state - 1);
    }

    public int getState()
    {
        syncState();
        return state;
    }

    public boolean isFoldable()
    {
        return getState() == 0;
    }

    public ArrayList getChildren()
    {
        // Built on first request because the combo can only exist once the editor has data.
        if(children == null) {
            syncState();
            children = new ArrayList();
            children.add(new GotoStateLabel());
            children.add(stateCombo);
        }
        return children;
    }

    public int getByteSize()
    {
        return 1;
    }

    public int writeBytes(byte[] code, int offset)
    {
        syncState();
        // State 5 encodes as 0x85.
        code[offset++] = (byte) (0x80 | (state & 127));
        return offset;
    }

    public void addLabels(ArrayList associates)
    {
        associates.add(new GotoLabel(this, editor.data));
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        syncState();
        out.append("Goto State ");
        // Without a combo, falls back to the number in brackets plus the name looked up from the
        // program.
        if(stateCombo != null)
            out.append(stateCombo.getSelectedItem());
        else
            out.append("[").append(state).append("] ")
                .append(GeneralProgrammerEditor.lookupStateName(editor.program, state));
    }

    public String getLabel()
    {
        return "Goto State ...";
    }
}
