package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_8DO, passing codes H through N plus codesAll, as the other M7_8
 * requests do.
 */
public class FbeReqM78Do extends FbeRequest {
    public FbeReqM78Do() {
		super("FBE_REQ_M7_8DO",
				Fbe2100Device.codeH,
				Fbe2100Device.codeI,
				Fbe2100Device.codeJ,
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codeN,
				Fbe2100Device.codesAll);
	}
}
