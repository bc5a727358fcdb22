package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_2CI, passing only codeK and codeM.
 */
public class FbeReqM72Ci extends FbeRequest {
    public FbeReqM72Ci() {
		super("FBE_REQ_M7_2CI",
				Fbe2100Device.codeK,
				Fbe2100Device.codeM);
	}
}
