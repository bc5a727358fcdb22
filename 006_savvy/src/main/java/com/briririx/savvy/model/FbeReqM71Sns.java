package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_1SNS, passing codes J through N and no codesAll.
 */
public class FbeReqM71Sns extends FbeRequest {
    public FbeReqM71Sns() {
		super("FBE_REQ_M7_1SNS",
				Fbe2100Device.codeJ,
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codeN);
	}
}
