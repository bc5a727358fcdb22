package com.briririx.savvy.model;

/**
 * Request named FBE_REQ_M7_2ABZ; its list starts at codes174 and ends with codesAll.
 */
public class FbeReqM72Abz extends FbeRequest {
    public FbeReqM72Abz() {
		super("FBE_REQ_M7_2ABZ",
				Fbe2100Device.codes174,
				Fbe2100Device.codes974,
				Fbe2100Device.codes474,
				Fbe2100Device.codes874,
				Fbe2100Device.codesAll);
	}
}
