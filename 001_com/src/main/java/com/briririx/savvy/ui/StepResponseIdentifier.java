package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.linear.RealVector;

/**
 * Excites the estimator with random set-point steps, records time, set point and output, then fits
 * a three-parameter model by Levenberg-Marquardt.
 */
class StepResponseIdentifier implements Runnable {

    final double durationSeconds;
    final double baseLevel;
    final double amplitude;

    final double initialGain;
    final double maxGain;
    final AutotunerFrame owner;

    StepResponseIdentifier(AutotunerFrame owner, double duration,
            double baseSetZero, double amplitude, double initGain, double maxGain) {
        super();
        this.owner = owner;
        this.durationSeconds = duration;
        this.baseLevel = baseSetZero;
        this.amplitude = amplitude;
        this.initialGain = initGain;
        this.maxGain = maxGain;
    }
    @Override
    public void run() {
        // Duration in milliseconds, e.g. 2.5 s gives 2500 ms; the sample interval spreads it over
        // pointLimit points.
        long duration = (long)(1000.0 * durationSeconds);
        long interval = duration / AutotunerFrame.pointLimit;

        ArrayList<Double> timeColumn = new ArrayList<Double>();
        ArrayList<Double> setColumn = new ArrayList<Double>();
        ArrayList<Double> outputColumn = new ArrayList<Double>();

        try {
        // Sample no slower than half of the estimator's averaging time.

        long loopTime = (long)(AutotunerFrame.sampleCount * owner.estimator.getSampleTime() / 2.0);
        // Only ever shortens the interval, so sampling is at least as fast as half the estimator's
        // averaging time.
        if (loopTime < interval) interval = loopTime;

        // Set points are whole hundredths of the level: a base of 0.37 gives 37, with the fraction
        // truncated.
        int curSet = (int)(baseLevel * 100.0);
        try {
            Random random = new Random();
            long stepEnd = 0;
            long startTime = System.currentTimeMillis();
            // The run lasts settleFactor durations; each step and hold is measured from the wall
            // clock.
            long endTime = startTime + (AutotunerFrame.settleFactor * duration);
            long lastTime = 0;
            double amp = 0;
            long delay = 0;
            boolean randomStep = false;
            do {
                long time = System.currentTimeMillis();
                // A row is recorded only when a full interval has passed; lastTime starts at 0, so
                // the first pass always records.
                if ((time - lastTime) >= interval) {
                    timeColumn.add(((time - startTime) / 1000.0));
                    setColumn.add((double) curSet);
                    outputColumn.add(owner.estimator.getOutput());
                }
                lastTime = time;

                if (lastTime > stepEnd) {

                    // After a random step up, the set point drops the same amount below base for
                    // the same delay, so steps come in up/down pairs.
                    if (randomStep) {
                        curSet = (int) ((baseLevel - amp) * 100.0);
                        stepEnd = lastTime + delay;
                        randomStep = false;

                    } else if ( (endTime - lastTime) < duration ) {
                        curSet = (int)(baseLevel * 100.0);
                        stepEnd = lastTime + duration;

                    } else {
                        // Step size is 10% to 100% of amplitude; its hold time is 10% to 100% of
                        // durationSeconds.
                        amp = amplitude * (0.10 + (0.90 * random.nextDouble()));
                        curSet = (int) ((baseLevel + amp) * 100.0);
                        delay = (long) (1000
                                * durationSeconds
                                * (0.10 + (0.90 * random.nextDouble())));
                        stepEnd = lastTime + delay;
                        randomStep = true;
                    }
                }

                // The set point is reapplied on every pass, not only when it changes.
                owner.estimator.apply(curSet, AutotunerFrame.sampleCount);
                Thread.sleep(interval);

            } while (lastTime < endTime);
        } finally {
            // Runs even on interruption or error, applying the last set point with a count of 0.
            owner.estimator.apply(curSet, 0);
        }
        } catch (Exception e) {
            // Failures are shown but not rethrown; fitting still runs on whatever samples were
            // collected.
            Toolbox.showException(e);
        }

        long computeTime = System.currentTimeMillis();

        int nSamples = timeColumn.size();

        double[] time = timeColumn.stream().mapToDouble(Double::doubleValue).toArray();
        double[] set = setColumn.stream().mapToDouble(Double::doubleValue).toArray();
        double[] output = outputColumn.stream().mapToDouble(Double::doubleValue).toArray();

        assert time.length == set.length;
        assert time.length == output.length;

        // Start values in order: gain, time constant (seconds), and maxGain in the delay slot,
        // matching the printed entries below.
        double[] initGuesses = new double[] {
                initialGain,
                durationSeconds,
                this.maxGain
        };
        RcFilterFunction filterFunction = new RcFilterFunction(this, nSamples, time, set, output);

        // The target is the measured output itself, so the fit minimises model-minus-measurement
        // over every sample.
        LeastSquaresProblem squareProblem = new LeastSquaresBuilder()
        .start(initGuesses)
        .model(filterFunction)
        .target(output)
        .lazyEvaluation(false)
        .maxEvaluations(1000)
        .maxIterations(1000)
        .build();

        RealVector optimum = new LevenbergMarquardtOptimizer().optimize(squareProblem).getPoint();

        computeTime = System.currentTimeMillis() - computeTime;
        System.out.println("compute time.............." + computeTime + " ms");

        System.out.println("identified gain..........." + optimum.getEntry(0));
        System.out.println("identified time constant.." + optimum.getEntry(1));
        System.out.println("identified delay.........." + optimum.getEntry(2));

    }



}
