package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.briririx.savvy.ProgramFixture;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.DvgFbeDocument;
import com.briririx.savvy.model.Device;

import org.junit.jupiter.api.Test;

/** Job 29: an FBE document (fbe.dvg) opens as the SFD editor only for a licensed device; without a licence (as shipped) it is the block explorer. */
class SfdEditorGateTest {
    @Test
    void unlicensedDeviceGetsNoSfdEditor() throws Exception {
        WindowFrame w = ProgramFixture.window();
        Device d = JobsA.phantom(w, "127.0.0.29");
        JobsA.ui(() -> { w.openNamedFile("fbe.dvg", new DeviceContext(d)); return null; });
        assertTrue(JobsA.ui(() -> w.getCurrentView() instanceof DvgFbeDocument), String.valueOf(w.getCurrentView()));
        assertSame(d, w.getCurrentView().getContext().getDevice());
        JobsA.directory(w);
    }
}
