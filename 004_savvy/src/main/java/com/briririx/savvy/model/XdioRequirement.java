/*
 * Requirement that is met only when DeviceClasses.supportsXdio accepts componentId and bit
 * 0x10000000 of partsBasedBits is set; the bit is not checked if support fails.
 */
package com.briririx.savvy.model;

public class XdioRequirement extends Requirement {

	XdioRequirement() {
		super("FBE_REQ_XDIO");
	}

	@Override
	public boolean isMet(int componentId, int partsBasedBits) {
		return DeviceClasses.supportsXdio(componentId) && (partsBasedBits & 0x10000000) != 0;
	}

}
