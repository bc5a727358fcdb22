package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_1AB, passing codes J through N plus codesAll to FbeRequest.
 */
public class FbeReqM71Ab extends FbeRequest {
    public FbeReqM71Ab() {
		super("FBE_REQ_M7_1AB",
				Fbe2100Device.codeJ,
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codeN,
				Fbe2100Device.codesAll);
	}
}
