package com.briririx.savvy.model;

import java.util.Arrays;

/**
 * Body of the soak-test thread: runs the given test phases over and over, logging each run and
 * updating the device's state widget, until the thread is interrupted.
 */
class DeviceFactoryTestable$SoakRunner implements Runnable {

    private final DeviceFactoryTestable testable;
    private final Device device;
    private final String operationName;
    private final TestPhase[] phases;

    DeviceFactoryTestable$SoakRunner(DeviceFactoryTestable testable, Device device, String operationName, TestPhase[] phases) {
        this.testable = testable;
        this.device = device;
        this.operationName = operationName;
        this.phases = phases;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            FactoryLogger log = new FactoryLogger(device, operationName, false);
            boolean success;
            try {
                success = testable.runPhases(log, null, Arrays.asList(phases));
            } catch (Exception e) {
                log.logException(e);
                success = false;
            } finally {
                log.close();
            }
            testable.updateState(success);
        }
    }
}
