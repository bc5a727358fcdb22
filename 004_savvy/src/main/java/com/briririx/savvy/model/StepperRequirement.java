/*
 * Requirement that is met only when bit 0x200000 of partsBasedBits is set; componentId is ignored.
 */
package com.briririx.savvy.model;

public class StepperRequirement extends Requirement {

	StepperRequirement() {
		super("FBE_REQ_STEPPER");
	}

	@Override
	public boolean isMet(int componentId, int partsBasedBits) {
		return (partsBasedBits & 0x200000) == 0x200000;
	}

}
