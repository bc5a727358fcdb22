package com.briririx.savvy.model;

public class FbeReqM71S485 extends FbeRequest {
    public FbeReqM71S485() {
		super("FBE_REQ_M7_1S485",
				Fbe2100Device.codeI,
				Fbe2100Device.codeJ,
				Fbe2100Device.codeK,
				Fbe2100Device.codeL,
				Fbe2100Device.codeM,
				Fbe2100Device.codeN,
				Fbe2100Device.codesAll);
	}
}
