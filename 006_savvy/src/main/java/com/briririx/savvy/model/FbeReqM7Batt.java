package com.briririx.savvy.model;

public class FbeReqM7Batt extends FbeRequest {
    public FbeReqM7Batt() {
		super("FBE_REQ_M7_BATT",
				Fbe2100Device.codeI,
				Fbe2100Device.codeJ,
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codesAll);
	}
}
