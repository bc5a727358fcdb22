/*
 * Groups predicate instructions (conditions) with the instructions they guard (actions) into one
 * block. The block is emitted as its conditions, then a conditional jump built by the editor from
 * the actions, then the actions. getByteSize and writeBytes walk the same lists in the same order,
 * so a change to one must be mirrored in the other. The text, label, used-parameter and
 * label-refresh methods all recurse into both lists, conditions first. A block made by
 * PredicateInstruction.toBlock starts disabled, with that instruction as its only condition.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ConditionalBlock extends Instruction
{
    /**
     * Filled directly by package code such as PredicateInstruction.toBlock; list order is the
     * order in which the instructions are emitted and displayed.
     */
    ArrayList conditions = new ArrayList();
    ArrayList actions = new ArrayList();
    /**
     * Matters to isVoid: a disabled block with conditions but no actions is not void.
     */
    private boolean enabled;
    private boolean expanded = true;

    ConditionalBlock(GeneralProgrammerEditor owner)
    {
        this(owner, true);
    }

    ConditionalBlock(GeneralProgrammerEditor owner, boolean enabled)
    {
        super(owner);
        this.enabled = enabled;
    }

    /**
     * Must match the byte count written by writeBytes: all conditions, one jump, then all
     * actions.
     */
    public int getByteSize()
    {
        int depth = 0;

        // Each child reports its own size, so a nested block adds its full recursive size.
        for(Iterator i = conditions.iterator(); i.hasNext();)
            depth += ((Instruction) i.next()).getByteSize();
        depth += GeneralProgrammerEditor.CJI_BYTE_SIZE;

        for(Iterator i = actions.iterator(); i.hasNext();)
            depth += ((Instruction) i.next()).getByteSize();

        return depth;
    }

    public int writeBytes(byte[] code, int offset)
    {
        // Each child returns the offset after its last byte, which becomes the next child's
        // starting offset.
        for(Iterator i = conditions.iterator(); i.hasNext();) {
            Instruction instruction = (Instruction) i.next();
            offset = instruction.writeBytes(code, offset);
        }

        // The owner builds the jump; its size is counted as CJI_BYTE_SIZE in getByteSize.
        offset = editor.getConditionalJumpInstruction(actions).writeBytes(
            code, offset);

        for(Iterator i = actions.iterator(); i.hasNext();) {
            Instruction instruction = (Instruction) i.next();
            offset = instruction.writeBytes(code, offset);
        }

        return offset;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    // Folded blocks show only "If" in the editor
    public boolean isExpanded()
    {
        return expanded;
    }

    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
    }

    public boolean isHighlighted()
    {
        return isActive();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void addLabels(ArrayList associates)
    {
        // Labels read If, each condition's labels, then, and the actions' labels, with commas
        // between actions; two actions A and B produce If … then A , B.
        associates.add(new StyledLabel("If"));
        for(Iterator i = conditions.iterator(); i.hasNext();) {
            Instruction instruction = (Instruction) i.next();
            instruction.addLabels(associates);
        }
        associates.add(new StyledLabel("then"));
        for(Iterator i = actions.iterator(); i.hasNext();) {
            Instruction a = (Instruction) i.next();
            a.addLabels(associates);
            // Adds a comma only between actions, never after the last one.
            if(i.hasNext())
                associates.add(new StyledLabel(","));
        }
    }

    public boolean isFoldable()
    {
        // The block is foldable as soon as one action is, for example a GotoInstruction whose
        // state is 0; with no actions it is not.
        for(Iterator i = actions.iterator(); i.hasNext();) {
            Instruction instruction = (Instruction) i.next();
            if(instruction.isFoldable())
                return true;
        }

        return false;
    }

    public boolean isVoid()
    {
        // A block with no conditions is void whether enabled or not, and an enabled block is also
        // void if it has no actions.
        return conditions.isEmpty() || (isEnabled() && actions.isEmpty());
    }

    public boolean hasNoActions()
    {
        return actions.isEmpty();
    }

    public void appendText(StringBuffer out, boolean showPredicate)
    {
        out.append("IF\n");
        // Uses each instruction's string form rather than its indented text, so this listing is
        // flat.
        for(Iterator i = conditions.iterator(); i.hasNext();)
		    out.append((Instruction) i.next() + "\n");
        out.append("THEN\n");
        for(Iterator i = actions.iterator(); i.hasNext();)
		    out.append((Instruction) i.next() + "\n");
        out.append("ENDIF\n");
    }

    public String indentedText(int indentation)
    {
        StringBuffer out = new StringBuffer();
        // Indents three spaces per level: at indentation 2 the header is six spaces then "if {",
        // and the children are indented at level 3.
        for(int i = 0; i < indentation; i++)
            out.append("   ");
        out.append("if {\n");
        for(Iterator i = conditions.iterator(); i.hasNext();)
		    out.append(((Instruction) i.next()).indentedText(indentation + 1)
                + '\n');
        for(int i = 0; i < indentation; i++)
            out.append("   ");
        out.append("} then {\n");
        for(Iterator i = actions.iterator(); i.hasNext();)
		    out.append(((Instruction) i.next()).indentedText(indentation + 1)
                + '\n');
        for(int i = 0; i < indentation; i++)
            out.append("   ");
        out.append("}");
        return out.toString();
    }

    public String getLabel()
    {
        return "Conditional Block";
    }

    public void collectUsed(Set used)
    {
        for(Iterator i = conditions.iterator(); i.hasNext();)
            ((Instruction) i.next()).collectUsed(used);
        for(Iterator i = actions.iterator(); i.hasNext();)
            ((Instruction) i.next()).collectUsed(used);
    }

    public void refreshLabels(Map paramLabels)
    {
        for(Iterator i = conditions.iterator(); i.hasNext();)
            ((Instruction) i.next()).refreshLabels(paramLabels);
        for(Iterator i = actions.iterator(); i.hasNext();)
            ((Instruction) i.next()).refreshLabels(paramLabels);
    }
}
