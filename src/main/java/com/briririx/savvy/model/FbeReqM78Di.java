package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_8DI, passing codesA74 through codes874 plus codesAll, as the other M7_8
 * requests do.
 */
public class FbeReqM78Di extends FbeRequest {
    public FbeReqM78Di() {
		super("FBE_REQ_M7_8DI",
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
