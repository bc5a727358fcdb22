package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_7TO, passing codes174 through codes874 plus codesAll.
 */
public class FbeReqM77To extends FbeRequest {
    public FbeReqM77To() {
		super("FBE_REQ_M7_7TO",
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874,
				Fbe2100Device.codesAll);
	}
}
