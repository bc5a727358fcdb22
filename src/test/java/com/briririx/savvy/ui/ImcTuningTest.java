package com.briririx.savvy.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.junit.jupiter.api.Test;

/**
 * Autotune's IMC method (Rivera-Morari PID with filter) on a first-order plus dead-time estimate:
 * Kc = (2T+L)/(2K(lambda+L)), Ti = T+L/2, Td = T*L/(2T+L), Tf = lambda*L/(2(lambda+L)).
 */
class ImcTuningTest {

    /** The PID loop the dialog tunes: only its spinner models are used by the method panels. */
    static class Loop implements PidTuning {
        final SpinnerNumberModel gain = model(), integral = model(), derivative = model(), filter = model();
        static SpinnerNumberModel model() { return new SpinnerNumberModel(0.0, -1e9, 1e9, 0.01); }
        public String getName() { return "loop"; }
        public double getSamplePeriod() { return 10; }
        public double getDeadband() { return 0; }
        public double getOffset() { return 0; }
        public double readSecondaryValue() { return 0; }
        public void setOffset(double offset, int unitCode) {}
        public double getGain() { return 0; }
        public double getIntegralTime() { return 0; }
        public double getDerivativeTime() { return 0; }
        public double getFilterTime() { return 0; }
        public void setTuning(double g, double i, double d, double f) {}
        public SpinnerNumberModel getGainModel() { return gain; }
        public SpinnerNumberModel getIntegralModel() { return integral; }
        public SpinnerNumberModel getDerivativeModel() { return derivative; }
        public SpinnerNumberModel getFilterModel() { return filter; }
    }

    @Test
    void pidSettingsFollowTheImcRules() throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
        AutotuneDialog2 dialog = (AutotuneDialog2) unsafe.allocateInstance(AutotuneDialog2.class);
        Loop loop = new Loop();
        dialog.tuner = loop;

        ImcTuningPanel panel = new ImcTuningPanel(dialog);
        double K = 2, T = 10, L = 2;
        panel.applyEstimates(new double[] {K, T, L, 0.1}, true);
        // the user sets lambda: the panel recomputes the settings
        Field lambda = ImcTuningPanel.class.getDeclaredField("lambdaSpinner");
        lambda.setAccessible(true);
        ((JSpinner) lambda.get(panel)).setValue(3.0);

        assertEquals(22.0 / 10.0 / 2.0, loop.gain.getNumber().doubleValue(), 1e-9);
        assertEquals(11.0, loop.integral.getNumber().doubleValue(), 1e-9);
        assertEquals(20.0 / 22.0, loop.derivative.getNumber().doubleValue(), 1e-9);
        assertEquals(6.0 / 10.0, loop.filter.getNumber().doubleValue(), 1e-9);
    }
}
