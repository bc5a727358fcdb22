/*
 * Request named FBE_REQ_M7_BATT, passing codes274 through codes474 plus codesAll, without
 * codes874.
 */
package com.briririx.savvy.model;

public class FbeReqM7Batt extends FbeRequest {
    public FbeReqM7Batt() {
		super("FBE_REQ_M7_BATT",
				Fbe2100Device.codes274,
				Fbe2100Device.codes574,
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codesAll);
	}
}
