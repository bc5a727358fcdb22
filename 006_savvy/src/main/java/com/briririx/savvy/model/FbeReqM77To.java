package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_7TO, passing codes K through N plus codesAll.
 */
public class FbeReqM77To extends FbeRequest {
    public FbeReqM77To() {
		super("FBE_REQ_M7_7TO",
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codeN,
				Fbe2100Device.codesAll);
	}
}
