package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_1SNS, passing codes574 through codes874 and no codesAll.
 */
public class FbeReqM71Sns extends FbeRequest {
    public FbeReqM71Sns() {
		super("FBE_REQ_M7_1SNS",
				Fbe2100Device.codes574,
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874);
	}
}
