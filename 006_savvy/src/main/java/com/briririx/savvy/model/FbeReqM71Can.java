package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_1CAN; unlike 1AB its list starts at codeI.
 */
public class FbeReqM71Can extends FbeRequest {
    public FbeReqM71Can() {
		super("FBE_REQ_M7_1CAN",
				Fbe2100Device.codeI,
				Fbe2100Device.codeJ,
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codeN,
				Fbe2100Device.codesAll);
	}
}
