package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_4FI, passing codes574 through codes874 plus codesAll.
 */
public class FbeReqM74Fi extends FbeRequest {
    public FbeReqM74Fi() {
		super("FBE_REQ_M7_4FI",
				Fbe2100Device.codes574,
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874,
				Fbe2100Device.codesAll);
	}
}
