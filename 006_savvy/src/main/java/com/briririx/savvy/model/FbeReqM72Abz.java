package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_2ABZ; its list starts at codeK and ends with codesAll.
 */
public class FbeReqM72Abz extends FbeRequest {
    public FbeReqM72Abz() {
		super("FBE_REQ_M7_2ABZ",
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codeN,
				Fbe2100Device.codesAll);
	}
}
