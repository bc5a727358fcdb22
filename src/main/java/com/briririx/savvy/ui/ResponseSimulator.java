package com.briririx.savvy.ui;

import java.util.ArrayList;

class ResponseSimulator {


    double sampleTime;                              // sample period
    private double[] input;             // input samples
    private double[] initialOutput;                 // measured output samples
    private double[] output;                        // output values produced by the process model
    private ProcessModel model = null;              // process model to filter


    public double getSampleTime() {
        return sampleTime;
    }

    /**
     * Returns a simulated process response for the given first-order +deadtime model
     */
    public ArrayList simulate(double K, double T, double L) {
        ArrayList list = new ArrayList();                                       // list of outputs
        // Discrete first-order step: with sampleTime = 1 and T = 10, a = exp(-0.1), about 0.905,
        // and b = K * 0.095.
        double a = Math.exp(-sampleTime / T);                                         // first-order coefficient of x[n-1]
        double b = K * (1.0 - a);                                          // first-order coefficient of u[n-m]
        // Deadtime is rounded to whole samples, so L = 2.4 with sampleTime 1 gives a 2 sample
        // delay.
        int m = (int) Math.rint(L / sampleTime);                                      // deadtime in samples
        // Simulation starts from the first measured output; the returned list has the same length
        // as the input.
        double out = initialOutput[0];                                          // output value
        list.add(out);
        for (int i = 1; i < input.length; i++) {
            int dIndex = i - m;
            // Before the deadtime has elapsed, the first input sample stands in for earlier,
            // unrecorded inputs.
            out = a * out + b * (dIndex < 0 ? input[0] : input[dIndex]);
            list.add(out);
        }
        return list;
    }

    /**
     * Sets the process data to be used in the simulation
     */
    public void setData(double sampleTime, double[] input, double initialOutput[]) {
        // Input and measured output must be sample aligned; checked only when assertions are
        // enabled.
        assert input.length == initialOutput.length;
        this.sampleTime = sampleTime;
        this.input = input;
        this.initialOutput = initialOutput;

    }

    public double[] getInput() {
        return input;
    }


    public ProcessModel getModel() {
        return model;
    }

    public void setModel(ProcessModel model) {
        this.model = model;
        // Filtered output is recomputed only when a model is set, so later setData calls leave it
        // stale until then.
        output = model.filter(initialOutput);
    }



    public double[] getOutput() {
        return output;
    }

    public ArrayList getOutputList() {
        ArrayList list = new ArrayList();
        for (double ov : getOutput()) {
            list.add(ov);
        }
        return list;
    }

}
