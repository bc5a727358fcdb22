package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_1AB, passing codes574 through codes874 plus codesAll to FbeRequest.
 */
public class FbeReqM71Ab extends FbeRequest {
    public FbeReqM71Ab() {
		super("FBE_REQ_M7_1AB",
				Fbe2100Device.codes574,
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874,
				Fbe2100Device.codesAll);
	}
}
