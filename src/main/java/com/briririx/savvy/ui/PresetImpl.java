package com.briririx.savvy.ui;

/**
 * A noise filter preset of the autotuner: the measured response runs through two first-order
 * smoothing stages (weights of the new sample a and b; smaller is heavier), and the ratio is the
 * preset's filter ratio reported with the fitted model.
 */
class PresetImpl implements ProcessModel {

    final String label;
    private final double first;
    private final double second;
    private final double ratio;

    PresetImpl(String label, double first, double second, double ratio) {
        this.label = label;
        this.first = first;
        this.second = second;
        this.ratio = ratio;
    }

    @Override
    public double[] filter(double[] values) {
        double[] out = new double[values.length];
        if (values.length == 0)
            return out;
        double stage1 = values[0];
        double stage2 = values[0];
        for (int i = 0; i < values.length; i++) {
            stage1 += first * (values[i] - stage1);
            stage2 += second * (stage1 - stage2);
            out[i] = stage2;
        }
        return out;
    }

    @Override
    public double getRatio() {
        return ratio;
    }

    @Override
    public String toString() {
        return label;
    }
}
