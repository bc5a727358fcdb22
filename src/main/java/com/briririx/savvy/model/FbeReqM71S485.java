/*
 * Request named FBE_REQ_M7_1S485, passing codes274 through codes874 plus codesAll, the same list
 * as 1CAN.
 */
package com.briririx.savvy.model;

public class FbeReqM71S485 extends FbeRequest {
    public FbeReqM71S485() {
		super("FBE_REQ_M7_1S485",
				Fbe2100Device.codes274,
				Fbe2100Device.codes574,
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874,
				Fbe2100Device.codesAll);
	}
}
