/*
 * A word transfer named XFER_TRIGGER that uses AbstractWordTransfer's 16-bit encoding as is.
 */
package com.briririx.savvy.model;

public class TriggerTransfer extends AbstractWordTransfer {
	TriggerTransfer() { super("XFER_TRIGGER"); }
}
