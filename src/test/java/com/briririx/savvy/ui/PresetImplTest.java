package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The autotuner's noise-filter presets (AutotuneDialog2.findBestFilter runs the response through them). */
class PresetImplTest {

    @Test
    void heavierPresetSmoothsMore() {
        double[] step = new double[50];
        for (int i = 10; i < step.length; i++) step[i] = 1.0;
        PresetImpl light = new PresetImpl("light", 0.1, 0.05, 0.1);
        PresetImpl heavy = new PresetImpl("heavy", 0.01, 0.01, 0.3);

        double[] a = light.filter(step), b = heavy.filter(step);

        assertEquals(step.length, a.length);
        assertEquals(0.0, a[9], 1e-12);
        for (int i = 11; i < step.length; i++) {
            assertTrue(a[i] >= a[i - 1] && a[i] < 1.0, "rises toward the step");
            assertTrue(b[i] <= a[i], "heavy lags light");
        }
        assertEquals(0.3, heavy.getRatio(), 0.0);
        assertEquals("heavy", heavy.toString());
    }
}
