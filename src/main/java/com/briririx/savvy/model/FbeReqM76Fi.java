package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_6FI, passing codes174 through codes874 plus codesAll.
 */
public class FbeReqM76Fi extends FbeRequest {
    public FbeReqM76Fi() {
		super("FBE_REQ_M7_6FI",
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874,
				Fbe2100Device.codesAll);
	}
}
