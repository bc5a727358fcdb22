package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_8AI, with the widest list here: codesA74 through codes874 plus codesAll.
 */
public class FbeReqM78Ai extends FbeRequest {
    public FbeReqM78Ai() {
		super("FBE_REQ_M7_8AI",
				Fbe2100Device.codesA74,
				Fbe2100Device.codes274,
				Fbe2100Device.codes574,
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874,
				Fbe2100Device.codesAll);
	}
}
