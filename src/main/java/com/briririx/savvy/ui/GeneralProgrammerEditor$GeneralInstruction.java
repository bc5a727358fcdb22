/*
 * Abstract base shared by the action instructions shown here. It adds nothing itself and only
 * passes the editor to Instruction after a null check.
 */
package com.briririx.savvy.ui;

import java.util.Objects;

public abstract class GeneralProgrammerEditor$GeneralInstruction extends Instruction {
	
	public GeneralProgrammerEditor$GeneralInstruction(final GeneralProgrammerEditor self) {
		super(Objects.requireNonNull(self));
	}
}
