/*
 * One frame on a stack of nested macros: the step index at which a macro starts, plus that macro
 * step. The no-argument constructor gives an empty frame that returns an exit index of -1 and a
 * base address of 0.
 */
package com.briririx.savvy.model;

public class MacroStackEntry 
{
    private final int baseIndex;
    private final ProgramStep macro;

    public MacroStackEntry()
    {
        baseIndex = 0;
        macro = null;
    }


    public MacroStackEntry(int lastIndex, ProgramStep nestedMacro)
    {
        baseIndex = lastIndex;
        macro = nestedMacro;
    }


    public boolean isEmpty()
    {
        return (macro == null);
    }


    public int getExitIndex()
    {
        if (isEmpty())
        {
            return -1;
        }
        // For example, baseIndex 10 and an execute size of 4 give an exit index of 14.
        return baseIndex + macro.getExecuteSize();
    }


    public int getBaseAddress()
    {
        if (isEmpty())
        {
            return 0;
        }
        // The macro's execute address, offset by 1<<13, which is 8192.
        return macro.getExecuteAddress() + (1 << 13);
    }


    @Override
    public String toString()
    {
        return "[MacroStackEntry " + macro + "; exitIndex = " + getExitIndex() + "]";
    }
}
