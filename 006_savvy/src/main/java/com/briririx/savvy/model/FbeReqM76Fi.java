package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_6FI, passing codes K through N plus codesAll.
 */
public class FbeReqM76Fi extends FbeRequest {
    public FbeReqM76Fi() {
		super("FBE_REQ_M7_6FI",
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codeN,
				Fbe2100Device.codesAll);
	}
}
