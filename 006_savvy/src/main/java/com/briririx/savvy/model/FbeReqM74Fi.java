package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_4FI, passing codes J through N plus codesAll.
 */
public class FbeReqM74Fi extends FbeRequest {
    public FbeReqM74Fi() {
		super("FBE_REQ_M7_4FI",
				Fbe2100Device.codeJ,
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codeN,
				Fbe2100Device.codesAll);
	}
}
