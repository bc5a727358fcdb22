package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_2CI, passing only codes174 and codes474.
 */
public class FbeReqM72Ci extends FbeRequest {
    public FbeReqM72Ci() {
		super("FBE_REQ_M7_2CI",
				Fbe2100Device.codes174,
				Fbe2100Device.codes474);
	}
}
