/*
 * Base for the instructions that are not predicate tests; it adds only a constructor.
 */
package com.briririx.savvy.ui;

public abstract class GeneralInstruction extends Instruction
{
    public GeneralInstruction(GeneralProgrammerEditor owner)
    {
        super(owner);
    }
}
