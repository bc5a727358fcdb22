package com.briririx.savvy.ui;

import com.briririx.savvy.model.NetworkConfig;

/** Spinner model for the PTP domain byte, displayed and parsed
    through {@link NetworkConfig}.
 */
class RouteTypeEditor extends ByteSpinnerModel {

    protected RouteTypeEditor(byte initialValue) {
        // The allowed domain range is 0x00 to 0xFE.
        super(initialValue, 0x00, 0xFE);
    }

    @Override
    protected Object toDisplayValue(byte value) {
        return NetworkConfig.ptpDomainName(value);
    }

    @Override
    protected int lookupCode(String valueString) {
        // The mask turns the parsed signed byte into a code from 0 to 255.
        return NetworkConfig.parsePtpDomain(valueString) & 0xFF;
    }
}
