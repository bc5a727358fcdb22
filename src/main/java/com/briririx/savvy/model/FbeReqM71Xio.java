package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_1XIO, passing codes574 through codes874 and no codesAll.
 */
public class FbeReqM71Xio extends FbeRequest {
    public FbeReqM71Xio() {
		super("FBE_REQ_M7_1XIO",
				Fbe2100Device.codes574,
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874);
	}
}
