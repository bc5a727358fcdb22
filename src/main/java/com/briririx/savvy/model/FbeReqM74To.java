package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_4TO, passing codes574 through codes874 plus codesAll.
 */
public class FbeReqM74To extends FbeRequest {
    public FbeReqM74To() {
		super("FBE_REQ_M7_4TO",
				Fbe2100Device.codes574,
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874,
				Fbe2100Device.codesAll);
	}
}
