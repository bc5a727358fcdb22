package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_8AI, with the widest list here: codes H through N plus codesAll.
 */
public class FbeReqM78Ai extends FbeRequest {
    public FbeReqM78Ai() {
		super("FBE_REQ_M7_8AI",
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
