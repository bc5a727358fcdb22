package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_CLIO, passing only codes2A.
 */
public class FbeReqM7Clio extends FbeRequest {
    public FbeReqM7Clio() {
		super("FBE_REQ_M7_CLIO",
				Fbe2100Device.codes2A);
	}
}
