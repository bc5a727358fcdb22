package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_1CAN; unlike 1AB its list starts at codes274.
 */
public class FbeReqM71Can extends FbeRequest {
    public FbeReqM71Can() {
		super("FBE_REQ_M7_1CAN",
				Fbe2100Device.codes274,
				Fbe2100Device.codes574,
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874,
				Fbe2100Device.codesAll);
	}
}
