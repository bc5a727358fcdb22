package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The autotuner's plot of the recorded samples (forcing in blue, process in red): it follows the
 * samples inside the progress window, then heads the tuning window.
 */
class Listener extends JPanel {

    private double[] input = new double[0];
    private double[] output = new double[0];
    private double fraction;

    Listener() {
        setPreferredSize(new Dimension(400, 150));
        setBackground(Color.white);
    }

    /** New samples: the share of the test done, the forcing side and the process side. */
    void onSamples(double fraction, ArrayList<Double> input, ArrayList<Double> output) {
        double[] in = toArray(input), out = toArray(output);
        SwingUtilities.invokeLater(() -> {
            this.fraction = fraction;
            this.input = in;
            this.output = out;
            repaint();
        });
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth(), h = getHeight();
        g.setColor(Color.lightGray);
        g.drawLine((int) (fraction * w), 0, (int) (fraction * w), h);
        plot(g, input, Color.blue, w, h);
        plot(g, output, Color.red, w, h);
    }

    private void plot(Graphics g, double[] values, Color color, int w, int h) {
        if (values.length < 2) return;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : values) { min = Math.min(min, v); max = Math.max(max, v); }
        double span = max > min ? max - min : 1.0;
        // The samples fill the width that the test has reached so far.
        double step = Math.max(fraction, 1.0 / w) * w / (values.length - 1);
        g.setColor(color);
        for (int i = 1; i < values.length; i++)
            g.drawLine((int) ((i - 1) * step), (int) (h - 5 - (values[i - 1] - min) / span * (h - 10)),
                       (int) (i * step), (int) (h - 5 - (values[i] - min) / span * (h - 10)));
    }

    private static double[] toArray(ArrayList<Double> list) {
        double[] a = new double[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i).doubleValue();
        return a;
    }
}
