package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.TransferType;

import org.junit.jupiter.api.Test;

/** A phantom keeps the sheet values written to it: the read goes to its firmware's value map. */
class PhantomValuesTest {
    @Test
    void sheetValueReadsBack() throws Exception {
        Device phantom = MenuDriver.phantom(ProgramFixture.window(), "127.0.0.61");
        Parameter p = null;
        for (Object id : phantom.getParameterMap().getParameterIds()) {
            Parameter q = phantom.getParameter((Integer) id);
            if (q != null && q.info.range == TransferType.UINT16_TYPE && q.getScale() == 1.0) { p = q; break; }
        }
        assertNotNull(p, "no 16-bit parameter on the phantom");
        double v = p.getValue() == 7 ? 8 : 7;
        p.importValue(String.valueOf(v), null);
        p.refresh();
        assertEquals(v, p.getValue());
    }
}
