/*
 * Runs factory test, calibration and soak-test operations against a device by reading and writing
 * its numbered registers, and logs every check to a FactoryLogger whose text is returned. Most
 * entry points build a list of TestPhase values and hand it to runPhases. runPhases enters
 * calibration mode, runs the selected phases in a fixed order, and tries to leave calibration mode
 * on both the normal and the exceptional path. Model predicates pick the test routine and the
 * calibration method; the model D routines drive an external test set and convert raw readings
 * with a CalibrationData snapshot. Check helpers thread one boolean through each run and clear it
 * on any out-of-limit result.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ProgressDialog;
import com.briririx.savvy.ui.ProgressListener;

import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Register access (writeInt, readRounded, readValue, writeValue), the model predicates such as
 * isModelD, getFirmware2 and fireEvent are called on this object but defined in Device or above.
 * The static semaphores further down are shared by every instance in the JVM.
 */
public abstract class DeviceFactoryTestable extends Device {
    /**
     * Non-null only between the setSoakTest call that starts a soak thread and the call that stops
     * it. isSoakTestRunning and getToolWidget read it to report whether a soak is under way.
     */
    Thread soakThread = null;

    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat("#0.0000");


    /**
     * Every device starts idle, and state only changes through updateState, setCurrentState or
     * setSoakTest.
     */
    protected DeviceFactoryTestable(DeviceAddress address, DeviceType kind) {
        super(address, kind);
        // The three states are DObject constants, and updateState compares them by identity (==),
        // so currentState only ever takes one of these three references.
        idleState = DObject.IDLE;
        activeState = DObject.ACTIVE;
        pendingState = DObject.PENDING;
        currentState = idleState;
    }

    public boolean isTestable() {
        // Fixed at false here, so runStartupTests skips its DO_CAL pass for this class unless a
        // subclass overrides it.
        return false;
    }

    /**
     * Each of the three calibration entry points runs a single phase through runOperation and
     * returns the logger's text. DO_CAL goes through calibrate, which picks full or
     * reference-module calibration by model.
     */
    @Override
    public String runIoCalibration() {
        return runOperation("CalibrateIO",
            new TestPhase[]{TestPhase.DO_CAL});
    }

    /**
     * LIST_CAL only reads registers and logs them through logCalibration; apart from the
     * calibration-mode enter and exit, nothing is written.
     */
    @Override
    public String listIoCalibration() {
        return runOperation("ListCalibration",
            new TestPhase[]{TestPhase.LIST_CAL});
    }

    /**
     * CLEAR_CAL writes zero to the AI, CI/TO7 and AO calibration registers through
     * clearCalibration; the writes are not read back to confirm them.
     */
    @Override
    public String clearIoCalibration() {
        return runOperation("ClearCalibration",
            new TestPhase[]{TestPhase.CLEAR_CAL});
    }

    @Override
    public boolean canCalibrate() {
        // runStartupTests uses this to decide whether the main production test runs after
        // calibration.
        return hasRemoteAccess();
    }

    /**
     * Both variants run MAIN with a processor check. useCal adds USE_CAL, which makes the model D
     * and default tests read calibration registers from the device and apply their tighter
     * tolerances. Neither variant includes the USB check; only the soak test's allMode adds it.
     */
    @Override
    public String runProductionTest(boolean useCal) {
        if (useCal) {
            return runOperation("ProductionTest",
                new TestPhase[]{TestPhase.MAIN, TestPhase.CHECK_CPU, TestPhase.USE_CAL});
        }
        else {
            return runOperation("ProductionTest",
                new TestPhase[]{TestPhase.MAIN, TestPhase.CHECK_CPU});
        }
    }

    /**
     * Synchronized so that concurrent start and stop requests see a consistent soakThread. A start
     * while a thread exists does nothing, and so does a stop while none exists. allMode adds
     * CHECK_USB to the phases handed to the soak runnable.
     */
    @Override
    public synchronized void setSoakTest(boolean turnOn, boolean allMode) {
        if (turnOn && soakThread == null) {
            if (allMode) {
                soakThread = new Thread(createSoakRunnable("SoakTest", new TestPhase[]
                    {TestPhase.MAIN, TestPhase.CHECK_CPU, TestPhase.CHECK_USB, TestPhase.USE_CAL}));
            } else {
                soakThread = new Thread(createSoakRunnable("SoakTest", new TestPhase[]
                    {TestPhase.MAIN, TestPhase.CHECK_CPU, TestPhase.USE_CAL}));
            }

            // The thread is named after the device address and runs below the default thread
            // priority of 5. It is a daemon, so an open soak test does not keep the JVM alive on
            // exit.
            soakThread.setName(address + " soak tester");
            soakThread.setPriority(2);
            soakThread.setDaemon(true);
            soakThread.start();
        } else if (!turnOn && soakThread != null) {
            // The field is cleared before the interrupt, so isSoakTestRunning is false as soon as
            // stop is requested.
            Thread tempThread = soakThread;
            soakThread = null;
            // The old thread is only interrupted, not joined, so it may still be finishing its
            // current work after this method returns.
            tempThread.interrupt();

            // Fires the same event code that setCurrentState uses, so listeners are notified after
            // getToolWidget has started returning null.
            fireEvent(new DeviceEvent(this, 39));
        }
    }

    @Override
    public boolean isSoakTestRunning() {
        return soakThread != null;
    }

    @Override
    public DObject getToolWidget() {
        // Exposes the current idle/active/pending state object only while a soak thread is
        // registered, and null otherwise.
        return isSoakTestRunning() ? currentState : null;
    }

    @Override
    public boolean runStartupTests(FactoryLogger log, ProgressListener progressListener) {
        // Calibration runs first only when isTestable is true. The main pass with processor check
        // and stored calibration runs only if calibration did not fail and canCalibrate is true.
        // Example: isTestable false and canCalibrate true runs just the main pass, while a failed
        // calibration returns false without testing. Both passes share the caller's logger and
        // progress listener.
        boolean success = true;

        if (isTestable()) {
            success = runPhases(log, progressListener, List.of(TestPhase.DO_CAL));
        }

        if (success && canCalibrate()) {
            success = runPhases(log, progressListener,
                List.of(TestPhase.MAIN, TestPhase.CHECK_CPU, TestPhase.USE_CAL));
        }

        return success;
    }

    /**
     * Enters calibration mode, then checks the status register, the ten inputs at three drive
     * settings of register 3664, six outputs read back through input registers 3860–3865, the
     * board temperature and a stepped HiPot sequence. It then leaves calibration mode. A failed
     * check only clears success and is logged; an exception from register I/O aborts the run after
     * the exit attempt. The returned text is the whole log.
     */
    @Override
    public String runHvioTest() {
        try {
            DecimalFormat u = new DecimalFormat("#0.00");
            DecimalFormat x = new DecimalFormat("#0.0");
            FactoryLogger log = null;
            ProgressDialog pd = new ProgressDialog(1);

            try {
                log = new FactoryLogger(getFirmware2().getSerialNumber(), "HvioTest", false);
                boolean success = true;

                // Writing this fixed key to register 3584 requests calibration mode. The device
                // confirms by reading back 1, and any other value aborts before anything else is
                // written.
                writeInt(3584, -7203);
                if (readRounded(3584) != 1) {
                    throw new Exception("failed to enter calibration mode");
                }

                log.println("\tentered calibration mode");
                log.println("");

                try {
                    int x2;

                    // Masking with 65535 keeps the low 16 bits, so a register returned as a
                    // negative number is treated as unsigned. Any nonzero status is logged and
                    // fails the run, but testing continues.
                    x2 = 65535 & readRounded(3871);
                    if (x2 != 0) {
                        success = false;
                        log.logDebug("\t\tERROR: status 0x" + Integer.toHexString(x2));
                    }

                    if (pd != null) {
                        pd.setStatus("Testing INs");
                    }

                    log.println("\tINs 0VAC test:");
                    // Register 3664 selects the input drive setting (0, 64 and 128 below). Each
                    // change is followed by a 120 ms pause so the inputs settle before sampling.
                    writeInt(3664, 0);
                    Thread.sleep(120L);

                    for (x2 = 0; x2 < 10; ++x2) {
                        // Inputs IN1–IN10 are read from registers 3856–3865 and scaled by 1.5 to
                        // volts. The limits are open: 1.5 ± 3 passes strictly between -1.5 and
                        // 4.5, so raw 2 gives 3.0 V and passes, while raw 3 gives 4.5 V and fails.
                        success = this.checkVoltage(log, success, "IN" + (x2 + 1) , 1.5, 3, 1.5 * (double)(65535 & this.readRounded(3856 + x2)));
                    }

                    log.println("");
                    log.println("\tINs 24VAC test:");
                    writeInt(3664, 64);
                    Thread.sleep(120L);

                    for (x2 = 0; x2 < 10; ++x2) {
                        // Same inputs with 64 written to 3664. The limits 24 ± 9 give the open
                        // range 15–33, so raw 20 reads 30.0 V and passes, while raw 10 reads 15.0
                        // V and fails.
                        success = this.checkVoltage(log, success, "IN" + (x2 + 1), 24, 9, 1.5 * (double)(65535 & this.readRounded(3856 + x2)));
                    }

                    writeInt(3664, 0);
                    Thread.sleep(120L);
                    log.println("");
                    log.println("\tINs 170VAC test:");
                    writeInt(3664, 128);
                    Thread.sleep(120L);

                    for(x2 = 0; x2 < 10; ++x2) {
                        // With 128 in 3664, the window 170 ± 75 allows 95–245, so raw 100 (150 V)
                        // passes. 3664 was reset to 0 between the two settings.
                        success = this.checkVoltage(log, success, "IN" + (x2 + 1), 170, 75, 1.5 * (double)(65535 & this.readRounded(3856 + x2)));
                    }

                    writeInt(3664, 0);
                    log.println("");
                    if (pd != null) {
                        pd.updateProgress(1, 3);
                    }

                    if (pd != null) {
                        pd.setStatus("Testing OUTs");
                    }

                    log.println("\tOUTs test:");
                    // 64 stays in 3664 for the whole output loop; the off readings expect the same
                    // 24 ± 9 window the inputs showed at this setting.
                    writeInt(3664, 64);
                    Thread.sleep(120L);

                    for(x2 = 0; x2 < 6; ++x2) {
                        // Each pass sets one bit of register 3856 (1, 2, 4 … 32 for OUT1–OUT6) and
                        // reads register 3860 + x2, so OUTn is judged from the input register four
                        // places after its own index. On expects 1.5 ± 3 and off expects 24 ± 9.
                        // The bit is cleared before the off reading.
                        writeInt(3856,  1 << x2);
                        Thread.sleep(120L);
                        success = this.checkVoltage(log, success, "OUT" + (x2 + 1) + " on", 1.5, 3, 1.5 * (double)(65535 & this.readRounded(3856 + x2 + 4)));
                        writeInt(3856, 0);
                        Thread.sleep(120L);
                        success = this.checkVoltage(log, success, "OUT" + (x2 + 1) + " off", 24, 9, 1.5 * (double)(65535 & this.readRounded(3856 + x2 + 4)));
                    }

                    writeInt(3664, 0);
                    log.println("");
                    if (pd != null) {
                        pd.updateProgress(2, 3);
                    }

                    // Register 3870 holds tenths of a degree, so raw 253 logs as 25.3 °C. This
                    // reading is logged only and does not affect success.
                    log.println("\tHVIO temperature: " + x.format(0.1 * (double)(65535 & this.readRounded(3870))) + "°C");
                    log.println("");
                    // Calibration coefficients are read once here; checkHiPot uses them to convert
                    // between volts and AO/AI register codes.
                    CalibrationData cd = readCalibrationData();
                    log.println("\tNOTE: Read calibration data for HiPot Test");
                    if (pd != null) {
                        pd.setStatus("HiPot Test");
                    }

                    log.println("\tHiPot test:");

                    // Targets 3 to 10 in steps of 1, each held for 200 ms. After the first failing
                    // step, the remaining steps are skipped because success is already false.
                    for(x2 = 3; x2 < 11; ++x2) {
                        if (success) {
                            success = this.checkHiPot(log, cd, success, x2, 200L);
                        }
                    }

                    // Runs only if every ramp step passed. The hold step asks for 11, which
                    // setAoVoltage clamps to 10.5, and lasts 2000 ms.
                    if (success) {
                        if (pd != null) {
                            pd.updateProgress(3, 3);
                            pd.setStatus("HiPot Hold Test");
                        }

                        this.checkHiPot(log, cd, success, 11, 2000L);
                    }

                    // Drives AO channel 0 back to 0 V after the HiPot sequence.
                    this.setAoVoltage(0, cd, 0.0);
                    if (pd != null) {
                        pd.updateProgress(3, 3);
                    }

                } catch (Throwable th) {
                    // On any failure inside the test body, calibration mode is exited first. The
                    // original error is rethrown only if register 3584 confirms the exit;
                    // otherwise an exit-failure exception replaces it.
                    writeInt(3584, 0);
                    if (readRounded(3584) == 0) {
                        log.println("\n\texited calibration mode");
                        log.println("");
                        throw th;
                    }
                    throw new Exception("failed to exit calibration mode");
                }

                // On the normal exit path, writing 0 leaves calibration mode and the readback must
                // be 0; otherwise the method throws even though all tests ran.
                writeInt(3584, 0);
                if (readRounded(3584) != 0) {
                    throw new Exception("failed to exit calibration mode");
                }

                log.println("\n\texited calibration mode");
                log.println("");
            } catch (Exception e) {
                if (log != null) {
                    // The partial log is printed to standard output before rethrowing, so the
                    // results gathered before the failure remain visible.
                    System.out.println(log.getContents());
                }

                throw e;
            } finally {
                // Runs on every path: the logger is closed and the progress dialog finished even
                // when an exception propagates.
                if (log != null) {
                    log.close();
                }

                if (pd != null) {
                    pd.finish();
                }

            }

            return log != null ? log.getContents() : "ERROR: log is null!";
        } catch (Throwable thrown) {
            // sneakyThrow lets checked exceptions such as InterruptedException leave this method
            // unchanged, even though its signature declares none.
            throw sneakyThrow(thrown);
        }
    }

    private boolean checkHiPot(FactoryLogger log, CalibrationData cd, boolean success, double targetVolts, long holdTime) throws InterruptedException {
        // Sets AO channel 0 to targetVolts and waits holdTime. It then reads AI channel 0 scaled
        // by 50 as leakage in µA, and AI channel 1 scaled by 354 as the applied voltage. Only
        // leakage decides the result: its magnitude must not exceed 200. Example: AI0 at 3.0 V
        // gives 150 µA and passes; 4.5 V gives 225 µA and fails. A passing step returns the
        // incoming success unchanged, so an earlier failure stays.
        DecimalFormat u = new DecimalFormat("#0");
        setAoVoltage(0, cd, targetVolts);
        Thread.sleep(holdTime);
        double check2 = readAiVoltage(0, cd) * 50.0;
        double check1 = readAiVoltage(1, cd) * 354.0;
        if (Math.abs(check2) > 200.0) {
            success = false;
            log.logDebug("\t\tERROR: HiPot failed " + u.format(check1) + "V leakage is " + u.format(check2) + "µA");
        } else {
            log.println("\t\tOK: HiPot: " + u.format(check1) + "V leakage is " + u.format(check2) + "µA");
        }

        return success;
    }

    @Override
    public String getOptionTwoLabel() {
        return "Not yet implemented";
    }

    @Override
    public String runXdioTest() {
        return "Not yet implemented";
    }


    // ---- M7: ALL STEPS ----

    static final int[] CHANNEL_SHIFTS = new int[]{0, 8, 24, 16};

    /**
     * Written to all four channels after every calibration step and again at the end of
     * testAndCalibrateXaio, putting them back into one common configuration between steps.
     */
    static final TestStep NULL_STEP = new TestStep(-1, TestKind.OFFSET, 0, "Null", 0, 96, 225, 0, 0, 0, 16, true);

    /**
     * Loaded into all four channels before the per-channel temperatures are read from the third
     * register of each channel block.
     */
    private static final TestStep TEMPERATURE_STEP = new TestStep(-1, TestKind.OFFSET, 0, "Temperature", 0, 224, 225, 0, 0, 0, 16, true);

    /**
     * The zero and span steps form pairs that share the same first argument (0–11 below).
     * ALL_STEPS runs each zero step directly before its span partner.
     */
    private static final TestStep ZERO_GAIN_128 = new TestStep(0, TestKind.OFFSET, 0, "Zero with 128 gain", 68, 0, 78, 0, 0, 0, 17, true);

    private static final TestStep ZERO_GAIN_64 = new TestStep(1, TestKind.OFFSET, 0, "Zero with 64 gain", 68, 8, 76, 0, 0, 0, 17, true);

    private static final TestStep ZERO_GAIN_32 = new TestStep(2, TestKind.OFFSET, 0, "Zero with 32 gain", 68, 16, 74, 0, 0, 0, 17, true);

    private static final TestStep ZERO_GAIN_16 = new TestStep(3, TestKind.OFFSET, 0, "Zero with 16 gain", 68, 24, 72, 0, 0, 0, 17, true);

    private static final TestStep ZERO_GAIN_8 = new TestStep(4, TestKind.OFFSET, 0, "Zero with 8 gain", 68, 32, 70, 0, 0, 0, 17, true);

    private static final TestStep ZERO_GAIN_4 = new TestStep(5, TestKind.OFFSET, 0, "Zero with 4 gain", 68, 40, 68, 0, 0, 0, 17, true);

    private static final TestStep ZERO_GAIN_2 = new TestStep(6, TestKind.OFFSET, 0, "Zero with 2 gain", 68, 48, 66, 0, 0, 0, 17, true);

    private static final TestStep ZERO_GAIN_1 = new TestStep(7, TestKind.OFFSET, 0, "Zero with 1 gain, PGA off", 68, 56, 65, 0, 0, 0, 17, true);

    /**
     * Within a voltage group, the third argument of the span steps roughly halves from one step to
     * the next as the gain halves, for example 5242879, 2621439 and 1310719 for the +10mV group.
     */
    private static final TestStep SPAN_10MV_128 = new TestStep(0, TestKind.SPAN, 5242879, "+10mV with 128 gain", 5, 0, 78, 0, 0, 0, 114, true);

    private static final TestStep SPAN_10MV_64 = new TestStep(1, TestKind.SPAN, 2621439, "+10mV with 64 gain", 5, 8, 76, 0, 0, 0, 114, true);

    private static final TestStep SPAN_10MV_32 = new TestStep(2, TestKind.SPAN, 1310719, "+10mV with 32 gain", 5, 16, 74, 0, 0, 0, 114, true);

    private static final TestStep SPAN_100MV_16 = new TestStep(3, TestKind.SPAN, 6553599, "+100mV with 16 gain", 6, 24, 72, 0, 0, 0, 114, true);

    private static final TestStep SPAN_100MV_8 = new TestStep(4, TestKind.SPAN, 3276799, "+100mV with 8 gain", 6, 32, 70, 0, 0, 0, 114, true);

    private static final TestStep SPAN_100MV_4 = new TestStep(5, TestKind.SPAN, 1638399, "+100mV with 4 gain", 6, 40, 68, 0, 0, 0, 114, true);

    private static final TestStep SPAN_1V_2 = new TestStep(6, TestKind.SPAN, 8191999, "+1V with 2 gain", 7, 48, 66, 0, 0, 0, 114, true);

    private static final TestStep SPAN_1V_1 = new TestStep(7, TestKind.SPAN, 4095999, "+1V with 1 gain, PGA off", 7, 56, 65, 0, 0, 0, 114, true);


    /**
     * The RTD, RS and SUPPLY steps use the thirteen-argument constructor, adding 400 for the RTD
     * pairs and 100 for the RS and SUPPLY pairs. Their twelfth argument is false, where the gain
     * steps above pass true.
     */
    private static final TestStep RTD3_OFFSET = new TestStep(8, TestKind.OFFSET, 1347567, "100R in RTD3 mode", 128, 64, 70, 2, 5, 76, 16, false, 400);

    private static final TestStep RTD3_SPAN = new TestStep(8, TestKind.SPAN, 4042702, "300R in RTD3 mode", 131, 64, 70, 2, 5, 76, 16, false, 400);

    private static final TestStep RTD4_OFFSET = new TestStep(9, TestKind.OFFSET, 1347567, "100R in RTD4 mode", 128, 72, 68, 2, 6, 32, 16, false, 400);

    private static final TestStep RTD4_SPAN = new TestStep(9, TestKind.SPAN, 4042702, "300R in RTD4 mode", 131, 72, 68, 2, 6, 32, 16, false, 400);

    private static final TestStep RS_V0 = new TestStep(10, TestKind.OFFSET, 2860514, "V0 in RS mode", 100, 80, 145, 2, 7, 128, 16, false, 100);

    private static final TestStep RS_V1000 = new TestStep(10, TestKind.SPAN, 6215957, "V1000 in RS mode", 103, 80, 145, 2, 7, 128, 16, false, 100);

    private static final TestStep SUPPLY_V0 = new TestStep(11, TestKind.OFFSET, 2860514, "V0 in SUPPLY mode", 68, 88, 145, 4, 0, 0, 17, false, 100);

    private static final TestStep SUPPLY_V1000 = new TestStep(11, TestKind.SPAN, 6215957, "V1000 in SUPPLY mode", 71, 88, 145, 4, 0, 0, 17, false, 100);

    /**
     * Order matters: a calibrating run stops at the first failing step. A failure early in this
     * list leaves all later steps out of the results table, and nothing is written to the device.
     */
    private static final TestStep[] ALL_STEPS = new TestStep[]{ZERO_GAIN_128, SPAN_10MV_128, ZERO_GAIN_64, SPAN_10MV_64, ZERO_GAIN_32, SPAN_10MV_32, ZERO_GAIN_16, SPAN_100MV_16, ZERO_GAIN_8, SPAN_100MV_8, ZERO_GAIN_4, SPAN_100MV_4, ZERO_GAIN_2, SPAN_1V_2, ZERO_GAIN_1, SPAN_1V_1, RTD3_OFFSET, RTD3_SPAN, RTD4_OFFSET, RTD4_SPAN, RS_V0, RS_V1000, SUPPLY_V0, SUPPLY_V1000};


    /**
     * Read once, when the class initialises, from a preferences key with a 300 ms default, so a
     * changed preference applies only after a restart. All settle delays in both calibration
     * routines and the TO7 input test use it.
     */
    private static final int SETTLING_MILLIS = Toolbox.prefs.getInt("dwM7-cal-settling-time", 300);


    /**
     * Pool of 26 values for pickRandomCode. The default DO load test writes one of them to the
     * output register and expects the same value back on the input side.
     */
    private static final int[] RANDOM_CODES = new int[]{0x3f, (int) 95.0, (int) 159.0, (int) 175.0,
        0xcf, (int) 119.0, (int) 123.0, (int) 125.0,
        (int) 126.0, (int) 183.0, (int) 187.0, (int) 189.0,
        (int) 190.0, (int) 215.0, (int) 219.0, (int) 221.0,
        (int) 222.0, (int) 231.0, (int) 235.0, (int) 237.0,
        (int) 238.0, (int) 243.0, (int) 245.0, (int) 249.0,
        (int) 250.0, (int) 252.0};

    /**
     * One permit shared by every instance, so only one device at a time runs the DO section of
     * runModelDTests. Other threads block in acquire until the permit is released.
     */
    private static Semaphore doSemaphore = new Semaphore(1);

    /**
     * Denominator passed to updateProgress after each section of runModelDTests.
     */
    private static int PROGRESS_TOTAL = 16;


    // ---- CALIBRATION WITH REFERENCE MODULES ----

    private static final int[] REFERENCE_AO_REGS = new int[]
        {5119, 5115, 5111, 5107, 5103, 5099, 5095, 5091};

    /**
     * Like doSemaphore, but guards the random DO load test in runDefaultTests.
     */
    private static Semaphore loadSemaphore = new Semaphore(1);


    // ---- XAIO: TEST AND CALIBRATION ----

    private void configureChannel(TestStep step, int channel) throws InterruptedException {
        // Shorthand for a normal configuration write that uses the step's own first low byte.
        configureChannel(step, channel, false);
    }

    // each channel takes three consecutive registers, each packing two bytes of the step settings
    private void configureChannel(TestStep step, int channel, boolean nullCommand) throws InterruptedException {
        // Channel n starts at register 3904 + 4n (3904, 3908, 3912, 3916), and only the first
        // three registers of each block are written. testAndCalibrateXaio later reads temperatures
        // from offset 2 and the CPU temperature from 3907, the fourth slot of channel 0's block.
        int register = 3904 + 4 * channel;
        // Each value packs low byte | high byte << 8 after masking both to 8 bits; for example,
        // low 0x44 and high 0x4E give 0x4E44. With nullCommand the low byte is forced to 96, while
        // the high byte still comes from the step.
        writeInt(register, (nullCommand ? 96 : step.reg0Low) & 0xff | (step.reg0High & 0xff) << 8);
        register++;
        writeInt(register, step.reg1Low & 0xff | (step.reg1High & 0xff) << 8);
        register++;
        writeInt(register, step.reg2Low & 0xff | (step.reg2High & 0xff) << 8);
    }

    /**
     * Enters calibration mode and runs every step of ALL_STEPS through a CalibrationTest,
     * collecting the results in a CalibrationTable. It then checks that the four channel
     * temperatures agree. Only when calibrate is true and everything passed is the table turned
     * into bytes and written through the firmware, locked or not as lock says. Exceptions follow
     * the same exit-then-rethrow pattern as runPhases, and the full log text is returned.
     */
    @Override
    public String testAndCalibrateXaio(boolean calibrate, boolean lock) {
        try {
            DecimalFormat format = new DecimalFormat("#0.00");
            FactoryLogger log = null;
            ProgressDialog pd = new ProgressDialog(1);
            try {
                log = new FactoryLogger(getFirmware2().getSerialNumber(), "XaioTestAndCal", false);
                boolean success = true;
                writeInt(3584, -7203);
                if (readRounded(3584) != 1) {
                    throw new Exception("failed to enter calibration mode");
                }
                log.println("\tentered calibration mode");
                log.println("");
                try {
                    // In test-only mode the lock request is ignored because nothing is written.
                    if (!calibrate) {
                        log.println("\tNOTE: test only (per user request)");
                        if (lock) {
                            log.println("\tNOTE: ignoring lock request since not calibrating");
                        }
                        log.println("");
                    }
                    CalibrationTable results = new CalibrationTable();
                    for (TestStep step : ALL_STEPS) {
                        CalibrationTest runner = new CalibrationTest(this, step);
                        // run is evaluated before &&, so every step executes even after an earlier
                        // failure; success stays false once any step fails.
                        success = runner.run(log, pd, calibrate) && success;
                        // When calibrating, the loop stops at the first failure before addTest, so
                        // the failing step is not recorded. In test-only mode every step is
                        // recorded and the loop continues.
                        if (!success && calibrate) {
                            log.println("\tterminating tests due to error");
                            break;
                        }
                        results.addTest(runner);
                        if (pd != null) {
                            pd.setStatus("[inter test]");
                        }
                        // Between steps, all four channels go back to NULL_STEP and 3664 is
                        // cleared. Then 50 ms pass before the next step configures the channels.
                        for (int i = 0; i < 4; i++) {
                            configureChannel(NULL_STEP, i);
                        }
                        writeInt(3664, 0);
                        Thread.sleep(50L);
                    }
                    if (pd != null) {
                        pd.setStatus("temperature [setup all]");
                    }
                    for (int i = 0; i < 4; i++) {
                        configureChannel(TEMPERATURE_STEP, i);
                    }
                    if (pd != null) {
                        pd.setStatus("temperature [testing all]");
                    }
                    Thread.sleep(100L);
                    // Register 3907 is in tenths of a degree, so raw 312 logs as 31.20 °C. The
                    // value is only logged.
                    log.println("\tCPU temperature: " + format.format((0xffff & readRounded(3907)) * 0.1) + "°C");
                    double[] temperatures = new double[4];
                    for (int i = 0; i < 4; i++) {
                        // Channel temperatures come from offset 2 of each block in units of 1/128
                        // °C. They are not masked to 16 bits, so negative readings keep their
                        // sign. Example: raw 3200 gives 25.00 °C.
                        temperatures[i] = readRounded(3904 + 4 * i + 2) / 128.0;
                        log.println("\tchannel " + (i + 1) + " temperature: " + format.format(temperatures[i]) + "°C");
                    }
                    double average = (temperatures[0] + temperatures[1] + temperatures[2] + temperatures[3]) / 4.0;
                    for (int i = 0; i < 4; i++) {
                        // A channel fails if it differs from the mean of all four by more than 5
                        // °C. Readings 25, 26, 24 and 32 average 26.75; 32 is 5.25 away, so XA4
                        // fails.
                        if (Math.abs(temperatures[i] - average) > 5.0) {
                            success = false;
                            log.println("\tERROR:\tXA" + (i + 1) + ": " + format.format(temperatures[i])
                                    + "°C outside error limits");
                        }
                    }
                    // Channels are returned to NULL_STEP and 3664 is cleared before any
                    // calibration bytes are written.
                    for (int i = 0; i < 4; i++) {
                        configureChannel(NULL_STEP, i, false);
                    }
                    writeInt(3664, 0);
                    if (calibrate && success) {
                        // Reached only with calibrate set and a clean run. buildCalibrationBytes
                        // gets the logger, and a hex dump of the bytes is logged before the
                        // firmware write.
                        byte[] data = results.buildCalibrationBytes(log);
                        log.println("\t\t raw cal data : " + Device.hexDump(data));
                        getFirmware2().writeCalibration(data, lock, log);
                        if (!lock) {
                            log.println("\tWARNING: device was not locked (per user request)");
                        }
                    }
                } catch (Throwable th) {
                    writeInt(3584, 0);
                    if (readRounded(3584) == 0) {
                        log.println("\n\texited calibration mode");
                        throw th;
                    }
                    throw new Exception("failed to exit calibration mode");
                }
                writeInt(3584, 0);
                if (readRounded(3584) != 0) {
                    throw new Exception("failed to exit calibration mode");
                }
                log.println("\n\texited calibration mode");
                log.printNewLine();
                log.println("Result is " + (success ? "PASS" : "FAIL"));
            } catch (Exception e) {
                if (log != null) {
                    System.out.println(log.getContents());
                }
                throw e;
            } finally {
                if (log != null) {
                    log.close();
                }
                if (pd != null) {
                    pd.finish();
                }
            }
            return log == null ? "ERROR: log is null!" : log.getContents();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    // ---- ALL MODELS: STATE ----

    DObject idleState;
    /**
     * These references are compared with == in updateState, so only the exact objects assigned in
     * the constructor count as states.
     */
    private DObject activeState;
    private DObject pendingState;
    private DObject currentState;

    private void setCurrentState(DObject newState) {
        // Fires the device event on every call, even if newState is already current; updateState
        // calls it only on real transitions.
        currentState = newState;
        fireEvent(new DeviceEvent(this, 39));
    }

    void updateState(boolean success) {
        // Idle or active with a failure moves to pending, and pending with a success moves to
        // active. Every other combination leaves the state unchanged, so idle never goes straight
        // to active and repeated failures keep it pending.
        if (currentState == idleState || currentState == activeState) {
            if (!success) {
                setCurrentState(pendingState);
            }
        } else if (currentState == pendingState && success) {
            setCurrentState(activeState);
        }

    }

    protected String runOperation(String operationName, TestPhase... steps) {
        // Wraps runPhases with a logger keyed on this device and a progress dialog, then returns
        // the log text. If an exception escapes, the log is first dumped to standard output.
        FactoryLogger log = null;
        ProgressDialog pd = new ProgressDialog(1);

        try {
            log = new FactoryLogger(this, operationName, false);
            this.runPhases(log, pd, Arrays.asList(steps));
        } catch (Exception e) {
            System.out.println(log.getContents());
            throw e;
        } finally {
            if (log != null) {
                log.close();
            }

            if (pd != null) {
                pd.finish();
            }

        }

        return log.getContents();
    }


    // ---- ALL MODELS: SOAK TEST ----

    protected Runnable createSoakRunnable(String operationName, TestPhase... steps) {
        // setSoakTest runs this runnable on its soak thread with the given operation name and
        // phases.
        return new DeviceFactoryTestable$SoakRunner(this, this, operationName, steps);
    }


    // ---- ALL MODELS: COMMON RUN PHASES ----

    protected boolean runPhases(FactoryLogger log, ProgressListener pd, List phases) {
        // Phases run in a fixed order, whatever their order in the list: CPU check, USB check,
        // DO_CAL, MAIN, CLEAR_CAL, LIST_CAL; USE_CAL only changes how MAIN runs. Example: a list
        // holding LIST_CAL then CLEAR_CAL clears first and lists the zeroed registers afterwards.
        // Returns false if the USB check, calibration or model tests report failure.
        try {
            boolean success = true;
            writeInt(3584, -7203);
            // Uses the same key write and readback of 1 as runHvioTest. If entry fails, the
            // exception is thrown without an exit attempt, since the mode was never entered.
            if (readRounded(3584) == 1) {
                log.println("\tentered calibration mode");

                try {
                    Dwm7Device dwm7;
                    // The firmware must be a Dwm7Device for the version and processor queries. The
                    // type check sits inside the try, so a mismatch still triggers the
                    // calibration-mode exit below.
                    if (getFirmware2() instanceof Dwm7Device) {
                        dwm7 = (Dwm7Device) getFirmware2();
                    } else {
                        throw new Exception("Wrong firmware type ");
                    }

                    log.println("\t\tNOTE: Firmware is: " + dwm7.getVersionString());
                    if (phases.contains(TestPhase.CHECK_CPU)) {
                        String cpuType = dwm7.getProcessorName();
                        // The processor name must match one of four accepted strings exactly,
                        // including the trailing version text. With the debug capability, a
                        // mismatch is only logged and does not clear success; without it, the run
                        // aborts through the exit path.
                        if (!"SAME70Q20 (version 1)".equals(cpuType)
                            && !"SAME70N20 (version 1)".equals(cpuType)
                            && !"SAME70Q21 (version 1)".equals(cpuType)
                            && !"SAME70N21 (version 1)".equals(cpuType)) {
                            if (!Capabilities.isDebugEnabled()) {
                                throw new Exception("\t\tERROR: CPU is wrong type: " + cpuType);
                            }

                            log.println("\t\tERROR: CPU is wrong type: " + cpuType + " [proceeding since DEBUG capability present]");
                        } else {
                            log.println("\t\tOK: CPU type is correct: " + cpuType);
                        }
                    }

                    if (phases.contains(TestPhase.CHECK_USB)) {
                        // The USB lookup by device ID runs only on macOS. On other platforms it is
                        // logged as skipped and cannot fail the run.
                        if (Platform.isMac()) {
                            if (USBPort.hasSerialNumber(getFirmware2().getDeviceId())) {
                                log.println("\t\tOK: DUT found on USB");
                            } else {
                                success = false;
                                log.logDebug("\t\tERROR: DUT not found on USB");
                            }
                        } else {
                            log.println("\t\tNOTE: USB check skipped (only supported on macOS)");
                        }
                    }

                    if (phases.contains(TestPhase.DO_CAL)) {
                        if (pd != null) {
                            pd.setStatus("Calibrating");
                        }

                        // A failed calibration clears success but does not stop MAIN, CLEAR_CAL or
                        // LIST_CAL from running in the same call.
                        if (!calibrate(log)) {
                            success = false;
                        }
                    }

                    if (phases.contains(TestPhase.MAIN)) {
                        if (pd != null) {
                            pd.setStatus("Testing");
                        }

                        // USE_CAL is only a flag handed to runModelTests; it has no step of its
                        // own.
                        if (!runModelTests(log, pd, phases.contains(TestPhase.USE_CAL))) {
                            success = false;
                        }
                    }

                    if (phases.contains(TestPhase.CLEAR_CAL)) {
                        if (pd != null) {
                            pd.setStatus("Clearing calibration");
                        }

                        clearCalibration(log);
                    }

                    if (phases.contains(TestPhase.LIST_CAL)) {
                        if (pd != null) {
                            pd.setStatus("Listing calibration");
                        }

                        logCalibration(log);
                    }
                } catch (Throwable th) {
                    // The exit is attempted on any throwable. If the readback is not 0, the
                    // exit-failure exception replaces the original error; otherwise the original
                    // is rethrown after the exit is logged.
                    writeInt(3584, 0);
                    if (readRounded(3584) == 0) {
                        log.println("\n\texited calibration mode");
                        log.println("");
                    } else {
                        throw new Exception("failed to exit calibration mode");
                    }

                    throw th;
                }

                writeInt(3584, 0);
                if (readRounded(3584) == 0) {
                    log.println("\n\texited calibration mode");
                    log.println("");
                } else {
                    throw new Exception("failed to exit calibration mode");
                }

                return success;
            } else {
                throw new Exception("failed to enter calibration mode");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected boolean calibrate(FactoryLogger log) {
        // Model D calibrates against its own test set through calibrateFull. Every other model
        // uses the two networked reference devices in calibrateWithReferences.
        return isModelD() ? this.calibrateFull(log) : this.calibrateWithReferences(log);
    }


    /* ---- MODEL-SPECIFIC RUN PHASES ---- */

    protected boolean runModelTests(FactoryLogger log, ProgressListener pd, boolean useCal) throws InterruptedException {
        // The first true predicate wins, checked in the order C, PL, CAN, 485, D; anything else
        // gets runDefaultTests. Only the D and default routines receive useCal, so the other
        // models test the same way with or without stored calibration.
        if(isModelC()) {
            return runModelCTests(log, pd);
        } 
        else if(isModelPL()) {
            return runModelPLTests(log, pd);
        } 
        else if(isModelCAN()) {
            return runModelCanTests(log, pd);
        } 
        else if(isModel485()) {
            return runModel485Tests(log, pd);
        } 
        else if(isModelD()) {
            return runModelDTests(log, pd, useCal);
        } 
        else { 
            return runDefaultTests(log, pd, useCal);
        }
    }

    protected boolean runModelCTests(FactoryLogger log, ProgressListener pd) throws InterruptedException {
        // Supply register 3594 is in millivolts and must lie strictly between 21.6 and 26.4 V (raw
        // 24100 reads 24.10 V). Temperature register 3595 is in whole degrees and must be strictly
        // between 10 and 70.
        boolean success = true;
        success = this.checkRange(log, success, "External Power Supply", "V", 3594, 1000.0, 21.6, 26.4);
        success = this.checkRange(log, success, "Temperature", "C", 3595, 1.0, 10.0, 70.0);
        log.println("");
        // CANbus tests
        writeInt(3760, 1);
        // Each command written to 3760 is checked 1 ms later: after 1 and 4 the register must read
        // 1, and after 3 it must read 0. The trailing 2 is written without a check.
        success = this.checkRegisterAfter(log, success, "CANbus -> recessive", 3760, 1, 1);
        writeInt(3760, 3);
        success = this.checkRegisterAfter(log, success, "CANbus -> dominant", 3760, 0, 1);
        writeInt(3760, 4);
        success = this.checkRegisterAfter(log, success, "CANbus -> recessive", 3760, 1, 1);
        writeInt(3760, 2);
        // 485 tests
        writeInt(3712, 1);
        // After 1 and 4, register 3712 must read exactly 7; after 3, exactly 5. The final 2 ends
        // the sequence, and each check waits 10 ms.
        writeInt(3712, 4);
        success = this.checkRegister(log, success, "485 -> 1 (485)", 3712, 7);
        writeInt(3712, 3);
        success = this.checkRegister(log, success, "485 -> 0 (485)", 3712, 5);
        writeInt(3712, 2);
        log.printNewLine();
        log.println("Result is " + (success ? "PASS" : "FAIL"));
        return success;
    }

    protected boolean runModelPLTests(FactoryLogger log, ProgressListener pd) throws InterruptedException {
        // Only supply and temperature are checked here: the supply window is 4.25–5.75 V and the
        // temperature window is −50 to 150 °C, both open.
        boolean success = true;
        success = this.checkRange(log, success, "External Power Supply", "V", 3594, 1000.0, 4.25, 5.75);
        success = this.checkRange(log, success, "Temperature", "C", 3595, 1.0, -50.0, 150.0);
        log.println("");
        log.printNewLine();
        log.println("Result is " + (success ? "PASS" : "FAIL"));
        return success;
    }
    protected boolean runModelCanTests(FactoryLogger log, ProgressListener pd) throws InterruptedException {
    // Same checks as model C except that the temperature window is −50 to 150 °C and there is no
    // 485 sequence.
    boolean success = true;
    success = this.checkRange(log, success, "External Power Supply", "V", 3594, 1000.0, 21.6, 26.4);
    success = this.checkRange(log, success, "Temperature", "C", 3595, 1.0, -50.0, 150.0);
    log.println("");
    // CANbus tests
    writeInt(3760, 1);
    success = this.checkRegisterAfter(log, success, "CANbus -> recessive", 3760, 1, 1);
    writeInt(3760, 3);
    success = this.checkRegisterAfter(log, success, "CANbus -> dominant", 3760, 0, 1);
    writeInt(3760, 4);
    success = this.checkRegisterAfter(log, success, "CANbus -> recessive", 3760, 1, 1);
    writeInt(3760, 2);

    log.printNewLine();
    log.println("Result is " + (success ? "PASS" : "FAIL"));
    return success;
}

protected boolean runModel485Tests(FactoryLogger log, ProgressListener pd) throws InterruptedException {
    // Same as model C without the CAN sequence, and with the wider −50 to 150 °C temperature
    // window.
    boolean success = true;
    success = this.checkRange(log, success, "External Power Supply", "V", 3594, 1000.0, 21.6, 26.4);
    success = this.checkRange(log, success, "Temperature", "C", 3595, 1.0, -50.0, 150.0);
    log.println("");
    // 485 tests
    writeInt(3712, 1);
    writeInt(3712, 4);
    success = this.checkRegister(log, success, "485 -> 1 (485)", 3712, 7);
    writeInt(3712, 3);
    success = this.checkRegister(log, success, "485 -> 0 (485)", 3712, 5);
    writeInt(3712, 2);
    log.printNewLine();
    log.println("Result is " + (success ? "PASS" : "FAIL"));
    return success;
}

    protected CalibrationData readCalibrationData() {
        // Reads the same register map that both calibration routines write and clearCalibration
        // zeroes. AI offset is at 4040–4047, AI +gain at 4048–4055 and AI −gain at 4056–4063.
        // TO7/CI offset is at 4082–4083 and gain at 4084–4085. AO +offset, +gain, −offset and
        // −gain start at 4000, 4008, 4016 and 4024. Values are kept as readRounded returns them,
        // without 16-bit masking.
        CalibrationData cd = new CalibrationData();
        int i;

        for(i = 0; i < 8; ++i) {
            cd.aiOffset[i] = this.readRounded(4040 + i);
            cd.aiPosGain[i] = this.readRounded(4048 + i);
            cd.aiNegGain[i] = this.readRounded(4056 + i);
        }

        for(i = 0; i < 2; ++i) {
            cd.to7Offset[i] = this.readRounded(4082 + i);
            cd.to7Gain[i] = this.readRounded(4084 + i);
        }

        for(i = 0; i < 8; ++i) {
            cd.aoPosOffset[i] = this.readRounded(4000 + i);
            cd.aoPosGain[i] = this.readRounded(4008 + i);
            cd.aoNegOffset[i] = this.readRounded(4016 + i);
            cd.aoNegGain[i] = this.readRounded(4024 + i);
        }

        // Marks the snapshot as read from the device; configureAoRoute picks its drive voltage
        // from this flag. Uncalibrated runs pass a freshly constructed CalibrationData instead.
        cd.calibrated = true;
        return cd;
    }

    protected void setAoVoltage(int ch, CalibrationData cd, double targetVolts) throws InterruptedException {
        // Targets outside ±10.5 V are clamped, then converted to whole millivolts by truncation.
        if (targetVolts > 10.5) {
            targetVolts = 10.5;
        } else if (targetVolts < -10.5) {
            targetVolts = -10.5;
        }

        int target = (int)(targetVolts * 1000.0);
        int code;
        // Code = mV × (30000 + gain) / 10000 ± offset in integer arithmetic, using the positive
        // coefficients for 0 and above and the negative ones below. Example: 5.0 V with +gain 300
        // and +offset 0 gives 5000 × 30300 / 10000 = 15150. Likewise, −2.5 V with −gain 0 and
        // −offset 20 gives −7500 − 20 = −7520.
        if (target >= 0) {
            code = target * (30000 + cd.aoPosGain[ch]) / 10000 + cd.aoPosOffset[ch];
        } else {
            code = target * (30000 + cd.aoNegGain[ch]) / 10000 - cd.aoNegOffset[ch];
        }

        writeInt(3616 + ch, code);
    }

    protected double readAiVoltage(int ch, CalibrationData cd) {
        // Subtracts the nominal zero 32658 plus the calibrated offset, then divides by the nominal
        // span 29829 plus the gain for that sign. The quotient is an integer number of millivolts,
        // divided by 1000 only afterwards. Example: raw 62487 with zero coefficients gives (62487
        // − 32658) × 10000 / 29829 = 10000 mV, i.e. 10.0 V.
        int scaled = ((65535 & readRounded(3600 + ch)) - (32658 + cd.aiOffset[ch])) * 10000;
        int gain = 29829 + (scaled < 0 ? cd.aiNegGain[ch] : cd.aiPosGain[ch]);
        // The gain reaches zero only when the stored gain is −29829. The reading then falls back
        // to the nominal span, and a stack trace is printed.
        if (gain == 0) {
            System.out.println("WARNING: getCalibratedAI() encountered zero divider for AI = " + (ch + 1) + "; using default instead.");
            Thread.dumpStack();
            gain = 29829;
        }

        return scaled / gain / 1000.0;
    }

    protected double readTo7Voltage(CalibrationData cd) {
        // If the high-range register 3609 reads above 5000, it is converted with full scale 33000
        // mV. Otherwise the low-range register 3608 is read and converted with 3000 mV. Both
        // divide by 65535 plus the gain. With zero coefficients, high raw 32768 gives 32768 ×
        // 33000 / 65535 = 16500 mV, and low raw 40000 gives 120000000 / 65535 = 1831 mV.
        int result = 65535 & this.readRounded(3609);
        int millivolts;
        if (result > 5000) {
            int target = (result + cd.to7Offset[1]) * 33000;
            int gain = 65535 + cd.to7Gain[1];
            if (gain == 0) {
                System.out.println("WARNING: getCalibratedTO7IN() [high] encountered zero divider; using default instead.");
                Thread.dumpStack();
                gain = 65535;
            }

            millivolts = target / gain;
        } else {
            int target = ((65535 & this.readRounded(3608)) + cd.to7Offset[0]) * 3000;
            int gain = 65535 + cd.to7Gain[0];
            if (gain == 0) {
                System.out.println("WARNING: getCalibratedTO7IN() [low] encountered zero divider; using default instead.");
                Thread.dumpStack();
                gain = 65535;
            }

            millivolts = target / gain;
        }
        return millivolts / 1000.0;
    }


    /* ---- M7: Utility Methods ---- */

    private void logSupplies(FactoryLogger log) {
        // Logs raw register values: supply, battery and both analogue rails are millivolts divided
        // by 1000, and temperature is in whole degrees. The readings are not masked, so the
        // negative rail stays negative.
        log.printNewLine();
        log.println("\tDUT Power Supply is " + (double)this.readRounded(3594) / 1000.0 + "V");
        log.println("\tDUT Temperature is " + (double)this.readRounded(3595) + "C");
        log.println("\tDUT Backup Battery is " + (double)this.readRounded(3596) / 1000.0 + "V");
        log.println("\tDUT Analog Positive Supply is " + (double)this.readRounded(3597) / 1000.0 + "V");
        log.println("\tDUT Analog Negative Supply is " + (double)this.readRounded(3598) / 1000.0 + "V");
        log.println("");
    }

    private boolean checkRange(FactoryLogger log, boolean success, String description, String units, int register, double divider, double low, double high) throws InterruptedException {
        // Waits 10 ms, scales the reading by divider and passes only on the open interval low < x
        // < high, so a value exactly at a limit fails. On a pass the incoming success is returned
        // unchanged, so once false it stays false; every check helper below follows this pattern.
        DecimalFormat z = new DecimalFormat("#0.00");
        Thread.sleep(10L);
        double result = (double)this.readRounded(register) / divider;
        if (result > low && result < high) {
            log.println("\t\tOK: DUT " + description + " is " + z.format(result) + " " + units + " (" + z.format(low) + ", " + z.format(high) + ")");
        } else {
            success = false;
            log.logDebug("\t\tERROR: DUT " + description + " outside limits: " + z.format(result) + " " + units + " (" + z.format(low) + ", " + z.format(high) + ")");
        }

        return success;
    }

    private boolean checkAoReadback(FactoryLogger log, boolean success, int ch, CalibrationData cd, double target, double tolerance) throws InterruptedException {
        // Drives AO ch, then after 120 ms reads AI ch of the same index, both through cd. The
        // check passes only when output and input on that index agree within tolerance.
        DecimalFormat z = new DecimalFormat("#0.00");
        double low = target - tolerance;
        double high = target + tolerance;
        this.setAoVoltage(ch, cd, target);
        Thread.sleep(120L);
        double result = this.readAiVoltage(ch, cd);
        if (result > low && result < high) {
            log.println("\t\tOK: AO/I" + (ch + 1) + " @ " + z.format(target) + " V measured " + z.format(result) + " V (" + z.format(low) + ", " + z.format(high) + ")");
        } else {
            success = false;
            log.logDebug("\t\tERROR: AO/I" + (ch + 1) + " @ " + z.format(target) + " V  outside limits: " + z.format(result) + " V (" + z.format(low) + ", " + z.format(high) + ")");
        }

        return success;
    }

    private boolean checkBatterySense(FactoryLogger log, boolean success, CalibrationData cd, int ch, double target, double tolerance) throws InterruptedException {
        // Drives AO ch to the target and compares the result with the battery-sense register 3596
        // in millivolts. The model D test uses channel 7 and the default test uses channel 6.
        DecimalFormat z = new DecimalFormat("#0.00");
        double low = target - tolerance;
        double high = target + tolerance;
        this.setAoVoltage(ch, cd, target);
        Thread.sleep(120L);
        double result = (double)this.readRounded(3596) / 1000.0;
        if (result > low && result < high) {
            log.println("\t\tOK: Battery Sense @ " + z.format(target) + " V measured " + z.format(result) + " V (" + z.format(low) + ", " + z.format(high) + ")");
        } else {
            success = false;
            log.logDebug("\t\tERROR: Battery Sense @ " + z.format(target) + " V  outside limits: " + z.format(result) + " V (" + z.format(low) + ", " + z.format(high) + ")");
        }

        return success;
    }

    private boolean checkCi(FactoryLogger log, boolean success, int ch, double tolerance) {
        // Reads register 3608 + ch as 16 bits scaled to 0–3 V and checks it against a fixed 2.0 V;
        // raw 43690 gives 3 × 43690 / 65535 = 2.00 V.
        DecimalFormat z = new DecimalFormat("#0.00");
        double low = 2.0 - tolerance;
        double high = 2.0 + tolerance;
        double result = 3.0 * (double)(65535 & this.readRounded(3608 + ch)) / 65535.0;
        if (result > low && result < high) {
            log.println("\t\tOK: CI" + (ch + 1) + " @ 2.0 V measured " + z.format(result) + " V (" + z.format(low) + ", " + z.format(high) + ")");
        } else {
            success = false;
            log.logDebug("\t\tERROR: CI" + (ch + 1) + " @ 2.0 V  outside limits: " + z.format(result) + " V (" + z.format(low) + ", " + z.format(high) + ")");
        }

        return success;
    }

    private boolean checkFiPullModes(FactoryLogger log, boolean success, int ch, CalibrationData cd) throws InterruptedException {
        // Writing bit ch to 3648 selects the mode logged as pull-up, and writing 0 selects the
        // mode logged as pull-down. After each AO level, the code reads register 3648 + ch and
        // tests bit ch. Pull-up expects the bit clear at 0.3 V and set at 2.1 V. Pull-down expects
        // it clear at 1.0 V and set at 3.1 V.
        writeInt(3648, 1 << ch);
        this.setAoVoltage(ch, cd, 0.3);
        Thread.sleep(120L);
        if ((this.readRounded(3648 + ch) & 1 << ch) == 0 << ch) {
            log.println("\t\tOK: FI" + (ch + 1) + " (pull-up mode) low (0.3V)");
        } else {
            success = false;
            log.logDebug("\t\tERROR: FI" + (ch + 1) + " (pull-up mode) low (0.3V)");
        }

        this.setAoVoltage(ch, cd, 2.1);
        Thread.sleep(120L);
        if ((this.readRounded(3648 + ch) & 1 << ch) == 1 << ch) {
            log.println("\t\tOK: FI" + (ch + 1) + " (pull-up mode) high (2.1V)");
        } else {
            success = false;
            log.logDebug("\t\tERROR: FI" + (ch + 1) + " (pull-up mode) high (2.1V)");
        }

        writeInt(3648, 0);
        this.setAoVoltage(ch, cd, 1.0);
        Thread.sleep(120L);
        if ((this.readRounded(3648 + ch) & 1 << ch) == 0 << ch) {
            log.println("\t\tOK: FI" + (ch + 1) + " (pull-down mode) low (1.0V)");
        } else {
            success = false;
            log.logDebug("\t\tERROR: FI" + (ch + 1) + " (pull-down mode) low (1.0V)");
        }

        this.setAoVoltage(ch, cd, 3.1);
        Thread.sleep(120L);
        if ((this.readRounded(3648 + ch) & 1 << ch) == 1 << ch) {
            log.println("\t\tOK: FI" + (ch + 1) + " (pull-down mode) high (3.1V)");
        } else {
            success = false;
            log.logDebug("\t\tERROR: FI" + (ch + 1) + " (pull-down mode) high (3.1V)");
        }

        return success;
    }

    private boolean checkRegister(FactoryLogger log, boolean success, String description, int register, int mask) throws InterruptedException {
        // Same as checkRegisterAfter with a fixed 10 ms wait.
        return this.checkRegisterAfter(log, success, description, register, mask, 10);
    }

    private boolean checkRegisterAfter(FactoryLogger log, boolean success, String description, int register, int mask, long delay) throws InterruptedException {
        // Despite the parameter name, mask is compared for equality with the whole low 16 bits of
        // the register rather than used as a bit mask. When expecting 7, a read of 0x0007 passes
        // but 0x8007 fails.
        Thread.sleep(delay);
        int maskedValue = 65535 & this.readRounded(register);
        if (maskedValue == mask) {
            log.println("\t\tOK: " + description);
        } else {
            success = false;
            log.logDebug("\t\tERROR: " + description + " expected 0x" + Integer.toHexString(mask).toUpperCase() + " but read 0x" + Integer.toHexString(maskedValue).toUpperCase());
        }

        return success;
    }

    private int pickRandomCode() {
        // Math.random is in [0, 1), so the truncated index runs from 0 to 25 and never reaches the
        // array length.
        int i = (int)(Math.random() * (double)RANDOM_CODES.length);
        return RANDOM_CODES[i];
    }

    private boolean checkVoltage(FactoryLogger log, boolean success, String description, double target, double tolerance, double measured) {
        // Does no I/O: the caller's measurement is evaluated as an argument before the call, and
        // this method only compares it with the open window target ± tolerance.
        DecimalFormat z = new DecimalFormat("#0.00");
        double low = target - tolerance;
        double high = target + tolerance;
        if (measured > low && measured < high) {
            log.println("\t\tOK: " + description + " @ " + z.format(target) + " V measured " + z.format(measured) + " V (" + z.format(low) + ", " + z.format(high) + ")");
        } else {
            success = false;
            log.logDebug("\t\tERROR: " + description + " @ " + z.format(target) + " V  outside limits: " + z.format(measured) + " V (" + z.format(low) + ", " + z.format(high) + ")");
        }

        return success;
    }

    protected void setupTestSet(int options) {
        try {
            // Command 1 prepares the test set with the given options. Any nonzero result is turned
            // into an exception carrying the error text and thrown unchecked.
            int result = getFirmware2().sendTestSetCommand(1, options);
            if (result != 0) {
                throw new Exception("Setup dwM7-D test set failed with " + describeTestSetError(result));
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    protected void setTestSetMode(int f) {
        try {
            // Command 2 selects a test-set mode word; callers OR 16384 into it while their success
            // flag is still true. A failure aborts the whole run and shows the mode in hex.
            int result = getFirmware2().sendTestSetCommand(2, f);
            if (result != 0) {
                throw new Exception("Set dwM7-D test set 0x" + Integer.toHexString(f).toUpperCase() + " failed with " + describeTestSetError(result));
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    protected void teardownTestSet(int options) {
        try {
            // Command 255 releases the test set; calibrateFull and runModelDTests call it as their
            // last step.
            int result = getFirmware2().sendTestSetCommand(255, options);
            if (result != 0) {
                throw new Exception("Teardown dwM7-D test set failed with " + describeTestSetError(result));
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private String describeTestSetError(int result) {
        // Maps −1 through −6 to fixed texts. Anything else, including positive results, is
        // reported as unrecognized along with its number.
        switch(result) {
            case -6:
                return "unknown operation error";
            case -5:
                return "wrong mode error";
            case -4:
                return "xio present error";
            case -3:
                return "wrong product type error";
            case -2:
                return "(reserved) error";
            case -1:
                return "unknown error reported by device";
            default:
                return "unrecognized error " + result;
        }
    }

    private double readGroupVoltage(int group, CalibrationData cd) {
        try {
            double value;
            // Group 2 is the TO7 input, group 0 averages AI1–AI4, and any other group averages
            // AI5–AI8.
            switch(group) {
                case 2:
                    value = this.readTo7Voltage(cd);
                    break;

                default:
                    int base = group == 0 ? 0 : 4;
                    double sum = 0.0;
                    double[] check = new double[4];

                    for(int i = 0; i < 4; ++i) {
                        check[i] = this.readAiVoltage(i + base, cd);
                        sum += check[i];
                    }

                    value = sum / 4.0;

                    // Every input of the group must be within 0.75 V of the mean, or the read
                    // throws. Example: 10, 10, 10 and 8.9 average 9.725; 8.9 is 0.825 away, so the
                    // call fails with an AI4 tolerance error.
                    for(int i = 0; i < 4; ++i) {
                        if (Math.abs(value - check[i]) > 0.75) {
                            throw new Exception("AI" + (i + base + 1) + " tolerance error: " + check[i] + " V versus " + value + " V (average)");
                        }
                    }
            }

            return value;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private int readGroupMillivolts(int group, CalibrationData cd) {
        // Rounds the group voltage to the nearest millivolt, so 10.0004 V becomes 10000.
        return (int)Math.round(1000.0 * this.readGroupVoltage(group, cd));
    }


    // ---- M7: FULL CALIBRATION ----

    protected boolean calibrateFull(FactoryLogger log) {
        try {
            // Calibrates in four stages after setting up the test set with option 16384: the
            // temperature offset, the eight AI channels, the eight AOs measured through the AI
            // groups, and the two TO7 ranges. Each coefficient is written to the device even when
            // it breaches its tolerance; a breach only logs an anomaly and makes the result false.
            // The test set is torn down after the TO7 stage.
            boolean success = true;
            int options = 16384;
            this.setupTestSet(options);
            DecimalFormat z = new DecimalFormat("#0.0");
            log.println("\n\t\tstarting temperature calibration");
            // Register 3777 holds signed hundredths of a degree, so 2350 reads as 23.5 °C. A value
            // outside 10–50 °C is logged as an anomaly, but calibration continues.
            double temp = this.readValue(3777, TransferType.INT16_TYPE) / 100.0;
            if (temp < 10.0 || temp > 50.0) {
                log.logDebug("\n*** ANOMALY ***\tPCB temperature sensor outside reasonable range: " + z.format(temp) + " C");
                success = false;
            }

            log.println("\t\t\tPCB sensor temperature is " + z.format(temp) + " C");
            double check = this.readValue(4103, TransferType.INT16_TYPE);
            // When the device reports −45 for its temperature, the run aborts with a Not Available
            // exception.
            if (check == -45.0d) {
                throw new Exception("Device indicates temperature is Not Available");
            }

            log.println("\t\t\tdevice indicated temperature is " + z.format(check) + " C");
            // The difference between the board sensor and the device reading is scaled by 3.27,
            // truncated toward zero and added to the current offset in 4095. Example: 25.0 against
            // 23.0 gives 6.54 → 6, so an original offset of 10 becomes 16. A result beyond ±300 is
            // flagged.
            int delta = (int)((temp - check) * 3.27d);
            int original = (int)this.readValue(4095, TransferType.INT16_TYPE);
            int offset = original + delta;
            if (Math.abs(offset) > 300) {
                log.logDebug("\n*** ANOMALY ***\ttemperature offset tolerance error: " + offset);
                success = false;
            }

            this.writeValue(4095, TransferType.INT16_TYPE, offset);
            log.println("\t\t\tchanged offset from " + original + " to " + offset);
            log.println("\t\tcompleted temperature calibration");
            log.println("\n\t\tstarting AI calibration");
            int[] zero = new int[8];
            int[] minus10 = new int[8];
            int[] plus10 = new int[8];
            // Modes 4, 2 and 6 give the three levels stored as zero, minus10 and plus10. Each is
            // followed by the settling delay before all eight AI registers are sampled as 16-bit
            // values.
            this.setTestSetMode(4);
            Thread.sleep((long) SETTLING_MILLIS);

            int i;
            for(i = 0; i < 8; ++i) {
                zero[i] = '\uffff' & this.readRounded(3600 + i);
            }

            this.setTestSetMode(2);
            Thread.sleep((long) SETTLING_MILLIS);

            for(i = 0; i < 8; ++i) {
                minus10[i] = '\uffff' & this.readRounded(3600 + i);
            }

            this.setTestSetMode(6);
            Thread.sleep((long) SETTLING_MILLIS);

            for(i = 0; i < 8; ++i) {
                plus10[i] = '\uffff' & this.readRounded(3600 + i);
            }

            this.setTestSetMode(0);

            for(i = 0; i < 8; ++i) {
                // The offset is the zero reading minus the nominal 32658, and each gain is the
                // measured half-span minus the nominal 29829, matching readAiVoltage. Example:
                // zero 32700 and plus10 62600 give offset 42 and +gain 62600 − 32700 − 29829 = 71.
                // Limits are ±1000 for the offset and ±10000 for the gains.
                int offset1 = zero[i] - 32658;
                if (Math.abs(offset1) > 1000) {
                    log.logDebug("\n*** ANOMALY ***\tAI" + (i + 1) + " offset tolerance error: " + offset1);
                    success = false;
                }

                this.writeValue(4040 + i, TransferType.INT16_TYPE, offset1);
                int gainPos = plus10[i] - zero[i] - 29829;
                if (Math.abs(gainPos) > 10000) {
                    log.logDebug("\n*** ANOMALY ***\tAI" + (i + 1) + " +gain tolerance error: " + gainPos);
                    success = false;
                }

                this.writeValue(4048 + i, TransferType.INT16_TYPE, gainPos);
                int gainNeg = zero[i] - minus10[i] - 29829;
                if (Math.abs(gainNeg) > 10000) {
                    log.logDebug("\n*** ANOMALY ***\tAI" + (i + 1) + " -gain tolerance error: " + gainNeg);
                    success = false;
                }

                this.writeValue(4056 + i, TransferType.INT16_TYPE, gainNeg);
                log.print("\t\t\tAI" + (i + 1) + ":");
                log.print("\ty(-10) = " + minus10[i]);
                log.print("\ty(0) = " + zero[i]);
                log.print("\ty(10) = " + plus10[i]);
                log.print("\toffset = " + offset1);
                log.print("\t+gain = " + gainPos);
                log.print("\t-gain = " + gainNeg);
                log.printNewLine();
            }

            log.println("\t\tcompleted AI calibration");
            log.println("\n\t\tstarting AO calibration");
            // Re-reading here picks up the AI coefficients just written, so the AO measurements
            // below are converted with the new AI calibration.
            CalibrationData cd = this.readCalibrationData();
            log.println("\t\t\tNOTE: Read calibration data for AO calibration");
            int[] z0 = new int[8];
            int[] z0n = new int[8];
            int[] zm = new int[8];
            int[] zmn = new int[8];

            // AOn and AOn+4 are driven together; bus B reads the first, bus A the second
            for(int pair = 0; pair < 4; ++pair) {
                switch (pair) {
                    case 0:
                        this.setTestSetMode(3);
                        break;
                    case 1:
                        this.setTestSetMode(7);
                        break;
                    case 2:
                        this.setTestSetMode(1);
                        break;
                    case 3:
                        this.setTestSetMode(5);
                        break;
                    default:
                        break;
                }
                // Raw codes are written straight to the AO registers rather than through
                // setAoVoltage, so old AO coefficients cannot influence the readings. Codes 0, −1,
                // 32760 and −32760 give the four points stored in z0, z0n, zm and zmn, in
                // millivolts.
                this.writeInt(3616 + pair, 0);
                this.writeInt(3616 + pair + 4, 0);
                Thread.sleep((long) SETTLING_MILLIS);
                z0[pair] = this.readGroupMillivolts(1, cd);
                z0[pair + 4] = this.readGroupMillivolts(0, cd);
                this.writeInt(3616 + pair, -1);
                this.writeInt(3616 + pair + 4, -1);
                Thread.sleep((long) SETTLING_MILLIS);
                z0n[pair] = this.readGroupMillivolts(1, cd);
                z0n[pair + 4] = this.readGroupMillivolts(0, cd);
                this.writeInt(3616 + pair, 32760);
                this.writeInt(3616 + pair + 4, 32760);
                Thread.sleep((long) SETTLING_MILLIS);
                zm[pair] = this.readGroupMillivolts(1, cd);
                zm[pair + 4] = this.readGroupMillivolts(0, cd);
                this.writeInt(3616 + pair, -32760);
                this.writeInt(3616 + pair + 4, -32760);
                Thread.sleep((long) SETTLING_MILLIS);
                zmn[pair] = this.readGroupMillivolts(1, cd);
                zmn[pair + 4] = this.readGroupMillivolts(0, cd);
            }

            this.setTestSetMode(0);
            double[] posGain = new double[8];
            double[] posOffset = new double[8];
            double[] negGain = new double[8];
            double[] negOffset = new double[8];

            for(i = 0; i < 8; ++i) {
                // Positive side: offset = 32760 × z0 / (z0 − zm) and gain = 3.276e8 / (zm − z0) −
                // 30000, in the form setAoVoltage applies. Example: z0 = 5 mV and zm = 10005 mV
                // give offset −16.38 → −16 and gain 32760 → code 2760. setAoVoltage(10 V) then
                // writes 10000 × 32760 / 10000 − 16 = 32744.
                posOffset[i] = (double) (32760 * z0[i]) / (z0[i] - zm[i]);
                posGain[i] = 3.276E08 / (zm[i] - z0[i]);
                int posOffsetCode = (int)Math.round(posOffset[i]);
                if (Math.abs(posOffsetCode) > 1000) {
                    log.logDebug("\n*** ANOMALY ***\tAO" + (i + 1) + " +offset tolerance error: " + posOffsetCode);
                    success = false;
                }

                this.writeValue(4000 + i, TransferType.INT16_TYPE, posOffsetCode);
                int posGainCode = (int)Math.round(posGain[i] - 30000.0);
                if (Math.abs(posGainCode) > 10000) {
                    log.logDebug("\n*** ANOMALY ***\tAO" + (i + 1) + " +gain tolerance error: " + posGainCode);
                    success = false;
                }

                this.writeValue(4008 + i, TransferType.INT16_TYPE, posGainCode);
                // The negative side uses z0n and zmn the same way, and setAoVoltage subtracts this
                // offset for negative targets. Example: z0n = −3 mV and zmn = −10003 mV give
                // offset −9.828 → −10 and gain code 2760.
                negOffset[i] = (double) (32760 * z0n[i]) / (z0n[i] - zmn[i]);
                negGain[i] = 3.276E08 / (z0n[i] - zmn[i]);
                int negOffsetCode = (int)Math.round(negOffset[i]);
                if (Math.abs(negOffsetCode) > 1000) {
                    log.logDebug("\n*** ANOMALY ***\tAO" + (i + 1) + " -offset tolerance error: " + negOffsetCode);
                    success = false;
                }

                this.writeValue(4016 + i, TransferType.INT16_TYPE, negOffsetCode);
                int negGainCode = (int)Math.round(negGain[i] - 30000.0);
                if (Math.abs(negGainCode) > 10000) {
                    log.logDebug("\n*** ANOMALY ***\tAO" + (i + 1) + " -gain tolerance error: " + negGainCode);
                    success = false;
                }

                this.writeValue(4024 + i, TransferType.INT16_TYPE, negGainCode);
                log.print("\t\t\tAO" + (i + 1) + ":");
                log.print("\tzm = " + zm[i]);
                log.print("\tz0n = " + z0n[i]);
                log.print("\tz0 = " + z0[i]);
                log.print("\tzmn = " + zmn[i]);
                log.print("\t+offset = " + posOffsetCode);
                log.print("\t+gain = " + posGainCode);
                log.print("\t-offset = " + negOffsetCode);
                log.print("\t-gain = " + negGainCode);
                log.printNewLine();
            }

            log.println("\t\tcompleted AO calibration");
            log.println("\n\t\tstarting TO7 calibration");
            // Read once more, so the TO7 stage drives AO channels 0 and 4 with the AO calibration
            // just written.
            CalibrationData to7Cd = this.readCalibrationData();
            log.println("\t\t\tNOTE: Read calibration data for TO7 calibration");
            // Mode 260 gives the low-range zero reading. Mode 259, with channels 0 and 4 at 2.5 V,
            // gives a point on both ranges, and mode 262 gives the high-range point stored as
            // yh10.
            this.setTestSetMode(260);
            Thread.sleep((long) SETTLING_MILLIS);
            int yl0 = '\uffff' & this.readRounded(3608);
            this.setTestSetMode(259);
            this.setAoVoltage(0, to7Cd, 2.5);
            this.setAoVoltage(4, to7Cd, 2.5);
            Thread.sleep((long) SETTLING_MILLIS);
            int yl2p5 = '\uffff' & this.readRounded(3608);
            int yh2p5 = '\uffff' & this.readRounded(3609);
            this.setTestSetMode(262);
            Thread.sleep((long) SETTLING_MILLIS);
            int yh10 = '\uffff' & this.readRounded(3609);
            this.setAoVoltage(0, to7Cd, 0.0);
            this.setAoVoltage(4, to7Cd, 0.0);
            this.setTestSetMode(0);
            log.print("\t\t\tTO7 (low):");
            log.print("\tyl0 = " + yl0);
            log.print("\tyl2p5 = " + yl2p5);
            int lowOffset = -yl0;
            if (Math.abs(lowOffset) > 10000) {
                log.logDebug("\n*** ANOMALY ***\tTO7 (low) offset tolerance error: " + lowOffset);
                success = false;
            }

            this.writeValue(4082, TransferType.INT16_TYPE, lowOffset);
            // The low gain is chosen so that readTo7Voltage returns 2500 mV at the 2.5 V point:
            // (yl2p5 − yl0) × 3000 / (6 × (yl2p5 − yl0) / 5) = 2500. Example: yl0 = 100 and yl2p5
            // = 54700 give offset −100 and gain 65520 − 65535 = −15.
            int lowGain = 6 * (yl2p5 - yl0) / 5 - 65535;
            if (Math.abs(lowGain) > 20000) {
                log.logDebug("\n*** ANOMALY ***\tTO7 (low) gain tolerance error: " + lowGain);
                success = false;
            }

            this.writeValue(4084, TransferType.INT16_TYPE, lowGain);
            log.print("\toffset = " + lowOffset);
            log.print("\tgain = " + lowGain);
            log.printNewLine();
            log.print("\t\t\tTO7 (high):");
            log.print("\tyh2p5 = " + yh2p5);
            log.print("\tyh10 = " + yh10);
            // The high offset and gain make readTo7Voltage return 2500 mV at yh2p5 and 10000 mV at
            // yh10. Example: yh2p5 = 6000 and yh10 = 21000 give offset (21000 − 24000) / 3 = −1000
            // and gain 66000 − 65535 = 465. At yh10, that yields 20000 × 33000 / 66000 = 10000 mV.
            int highOffset = (yh10 - 4 * yh2p5) / 3;
            if (Math.abs(highOffset) > 10000) {
                log.logDebug("\n*** ANOMALY ***\tTO7 (high) offset tolerance error: " + highOffset);
                success = false;
            }

            this.writeValue(4083, TransferType.INT16_TYPE, highOffset);
            int highGain = 22 * (yh10 - yh2p5) / 5 - 65535;
            if (Math.abs(highGain) > 20000) {
                log.logDebug("\n*** ANOMALY ***\tTO7 (high) gain tolerance error: " + highGain);
                success = false;
            }

            this.writeValue(4085, TransferType.INT16_TYPE, highGain);
            log.print("\toffset = " + highOffset);
            log.print("\tgain = " + highGain);
            log.printNewLine();
            log.println("\t\tcompleted TO7 calibration");
            this.teardownTestSet(0);
            return success;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }


    // ---- M7: PRODUCTION TEST ----

    private boolean checkAoPair(FactoryLogger log, boolean success, int ch, CalibrationData cd, int mode, double zeroTolerance, double fullScaleTolerance) throws InterruptedException {
        // Drives AO ch and ch + 4 together to 0, −10 and +10 V in the given test-set mode, logging
        // group 0 as AO ch + 5 and group 1 as AO ch + 1. The zero point uses zeroTolerance and
        // both full-scale points use fullScaleTolerance. Because success feeds the mode word, the
        // 16384 bit drops out from the first failure on.
        int options = success ? 16384 : 0;
        this.setTestSetMode(mode | options);
        this.setAoVoltage(ch + 4, cd, 0.0);
        this.setAoVoltage(ch, cd, 0.0);
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "AO" + (ch + 5), 0.0, zeroTolerance, this.readGroupVoltage(0, cd));
        success = this.checkVoltage(log, success, "AO" + (ch + 1), 0.0, zeroTolerance, this.readGroupVoltage(1, cd));
        this.setAoVoltage(ch + 4, cd, -10.0);
        this.setAoVoltage(ch, cd, -10.0);
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "AO" + (ch + 5), -10.0, fullScaleTolerance, this.readGroupVoltage(0, cd));
        success = this.checkVoltage(log, success, "AO" + (ch + 1), -10.0, fullScaleTolerance, this.readGroupVoltage(1, cd));
        this.setAoVoltage(ch + 4, cd, 10.0);
        this.setAoVoltage(ch, cd, 10.0);
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "AO" + (ch + 5), 10.0, fullScaleTolerance, this.readGroupVoltage(0, cd));
        success = this.checkVoltage(log, success, "AO" + (ch + 1), 10.0, fullScaleTolerance, this.readGroupVoltage(1, cd));
        return success;
    }

    private boolean checkDi(FactoryLogger log, boolean success, int ch, boolean expected) throws InterruptedException {
        boolean active;
        // DOI1–DOI8 (channels 8–15) first switch the test set to their own mode word, while
        // DI1–DI8 (channels 0–7) keep whatever mode is active. Bit ch of register 3632 is then
        // compared with the expected level.
        switch(ch) {
            case 8:
                active = success;
                this.setTestSetMode(1795 | (active ? 16384 : 0));
                break;
            case 9:
                active = success;
                this.setTestSetMode(1283 | (active ? 16384 : 0));
                break;
            case 10:
                active = success;
                this.setTestSetMode(771 | (active ? 16384 : 0));
                break;
            case 11:
                active = success;
                this.setTestSetMode(259 | (active ? 16384 : 0));
                break;
            case 12:
                active = success;
                this.setTestSetMode(34563 | (active ? 16384 : 0));
                break;
            case 13:
                active = success;
                this.setTestSetMode(34051 | (active ? 16384 : 0));
                break;
            case 14:
                active = success;
                this.setTestSetMode(33539 | (active ? 16384 : 0));
                break;
            case 15:
                active = success;
                this.setTestSetMode(33027 | (active ? 16384 : 0));
        }

        Thread.sleep(120L);
        active = (this.readRounded(3632) & 1 << ch) != 0;
        String name = ch < 8 ? "DI" + (ch + 1) : "DOI" + (ch - 8 + 1);
        name = name + (expected ? " high" : " low");
        if (active == expected) {
            log.println("\t\tOK: " + name);
        } else {
            success = false;
            log.logDebug("\t\tERROR: " + name);
        }

        return success;
    }

    private double readOutputVoltage(int ch, boolean success, int mode, CalibrationData cd) throws InterruptedException {
        // Each DO channel has a base mode word, ORed with the load selection (0, 128 or 192 from
        // checkDoChannel) and the success bit. After 120 ms the voltage is read through the TO7
        // input group. A channel outside 0–7 leaves the mode unchanged.
        int options;
        switch(ch) {
            case 0:
                options = success ? 16384 : 0;
                this.setTestSetMode(1536 | mode | options);
                break;
            case 1:
                options = success ? 16384 : 0;
                this.setTestSetMode(1024 | mode | options);
                break;
            case 2:
                options = success ? 16384 : 0;
                this.setTestSetMode(512 | mode | options);
                break;
            case 3:
                options = success ? 16384 : 0;
                this.setTestSetMode(0 | mode | options);
                break;
            case 4:
                options = success ? 16384 : 0;
                this.setTestSetMode(34304 | mode | options);
                break;
            case 5:
                options = success ? 16384 : 0;
                this.setTestSetMode(33792 | mode | options);
                break;
            case 6:
                options = success ? 16384 : 0;
                this.setTestSetMode(33280 | mode | options);
                break;
            case 7:
                options = success ? 16384 : 0;
                this.setTestSetMode(32768 | mode | options);
        }

        Thread.sleep(120L);
        return this.readGroupVoltage(2, cd);
    }

    private boolean checkDoChannel(FactoryLogger log, boolean success, int ch, CalibrationData cd) throws InterruptedException {
        // With all outputs off, the channel must read 1 ± 2 V. With its bit set in 3664, it must
        // read 22 ± 4 V unloaded and with load 128, and 16.5 ± 4 V with load 192. 3664 is cleared
        // again at the end.
        this.writeInt(3664, 0);
        success = this.checkVoltage(log, success, "DO" + (ch + 1) + " (off)", 1.0, 2.0, this.readOutputVoltage(ch, success, 0, cd));
        this.writeInt(3664, 1 << ch);
        success = this.checkVoltage(log, success, "DO" + (ch + 1) + " (unloaded)", 22.0, 4.0, this.readOutputVoltage(ch, success, 0, cd));
        success = this.checkVoltage(log, success, "DO" + (ch + 1) + " (≈ 60mA)", 22.0, 4.0, this.readOutputVoltage(ch, success, 128, cd));
        success = this.checkVoltage(log, success, "DO" + (ch + 1) + " (overloaded)", 16.5, 4.0, this.readOutputVoltage(ch, success, 192, cd));
        this.writeInt(3664, 0);
        return success;
    }

    private void configureAoRoute(int target, boolean success, double preCal, double postCal, CalibrationData cd) throws InterruptedException {
        int options;
        // Uses preCal when the snapshot came from the device and postCal otherwise. Targets 0–2
        // drive AO channel 4 and hold channel 0 at 0 V; targets 3–5 reuse the same three mode
        // words with the roles swapped.
        double volts = cd.calibrated ? preCal : postCal;
        switch(target) {
            case 0:
                options = success ? 16384 : 0;
                this.setTestSetMode(4099 | options);
                this.setAoVoltage(4, cd, volts);
                this.setAoVoltage(0, cd, 0.0);
                break;
            case 1:
                options = success ? 16384 : 0;
                this.setTestSetMode(8195 | options);
                this.setAoVoltage(4, cd, volts);
                this.setAoVoltage(0, cd, 0.0);
                break;
            case 2:
                options = success ? 16384 : 0;
                this.setTestSetMode(12291 | options);
                this.setAoVoltage(4, cd, volts);
                this.setAoVoltage(0, cd, 0.0);
                break;
            case 3:
                options = success ? 16384 : 0;
                this.setTestSetMode(4099 | options);
                this.setAoVoltage(4, cd, 0.0);
                this.setAoVoltage(0, cd, volts);
                break;
            case 4:
                options = success ? 16384 : 0;
                this.setTestSetMode(8195 | options);
                this.setAoVoltage(4, cd, 0.0);
                this.setAoVoltage(0, cd, volts);
                break;
            case 5:
                options = success ? 16384 : 0;
                this.setTestSetMode(12291 | options);
                this.setAoVoltage(4, cd, 0.0);
                this.setAoVoltage(0, cd, volts);
        }

    }

    private boolean checkFiModes(FactoryLogger log, boolean success, int ch, CalibrationData cd) throws InterruptedException {
        // Four mode words go to 3648 in turn: 0, 1 << ch, 256 << ch and 257 << ch. Each is tested
        // with a low drive, then a high one. The readback of 3648 must equal exactly 0 for low and
        // 1 << ch for high, whatever mode bits were written. For ch = 2, the writes are 0, 4, 1024
        // and 1028, and every high read must be 4.
        this.writeInt(3648, 0 << ch);
        this.configureAoRoute(ch, success, 1.0, 0.5, cd);
        Thread.sleep(120L);
        success = this.checkRegister(log, success, "FI" + (ch + 1) + " 5V PD mode (low)", 3648, 0);
        this.configureAoRoute(ch, success, 3.0, 3.5, cd);
        Thread.sleep(120L);
        success = this.checkRegister(log, success, "FI" + (ch + 1) + " 5V PD mode (high)", 3648, 1 << ch);
        this.writeInt(3648, 1 << ch);
        this.configureAoRoute(ch, success, 0.4, 0.0, cd);
        Thread.sleep(120L);
        success = this.checkRegister(log, success, "FI" + (ch + 1) + " 5V PU mode (low)", 3648, 0);
        this.configureAoRoute(ch, success, 2.4, 2.9, cd);
        Thread.sleep(120L);
        success = this.checkRegister(log, success, "FI" + (ch + 1) + " 5V PU mode (high)", 3648, 1 << ch);
        this.writeInt(3648, 256 << ch);
        this.configureAoRoute(ch, success, 1.0, 0.5, cd);
        Thread.sleep(120L);
        success = this.checkRegister(log, success, "FI" + (ch + 1) + " 5V mode (low)", 3648, 0);
        this.configureAoRoute(ch, success, 2.4, 2.9, cd);
        Thread.sleep(120L);
        success = this.checkRegister(log, success, "FI" + (ch + 1) + " 5V mode (high)", 3648, 1 << ch);
        this.writeInt(3648, 257 << ch);
        this.configureAoRoute(ch, success, 5.0, 4.5, cd);
        Thread.sleep(120L);
        success = this.checkRegister(log, success, "FI" + (ch + 1) + " 5V PD mode (low)", 3648, 0);
        this.configureAoRoute(ch, success, 11.8, 12.3, cd);
        Thread.sleep(120L);
        success = this.checkRegister(log, success, "FI" + (ch + 1) + " 5V PD mode (high)", 3648, 1 << ch);
        return success;
    }

    private boolean checkToChannel(FactoryLogger log, boolean success, int ch, CalibrationData cd) throws InterruptedException {
        // TO1–TO3 are read through group 0 and TO4–TO6 through group 1, with channels 3–5 reusing
        // the mode words of 0–2; TO7 uses mode 0 and the TO7 input. Off must read 10 ± 2 V (20 ± 4
        // V for TO7) and on must read 1 ± 2 V, with bit ch of 3680 switching the output. For every
        // ch, 3680 is cleared afterwards.
        int options;
        switch(ch) {
            case 0:
                options = success ? 16384 : 0;
                this.setTestSetMode(4352 | options);
                this.writeInt(3680, 0);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO1 (off)", 10.0, 2.0, this.readGroupVoltage(0, cd));
                this.writeInt(3680, 1);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO1 (on)", 1.0, 2.0, this.readGroupVoltage(0, cd));
                break;
            case 1:
                options = success ? 16384 : 0;
                this.setTestSetMode(8448 | options);
                this.writeInt(3680, 0);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO2 (off)", 10.0, 2.0, this.readGroupVoltage(0, cd));
                this.writeInt(3680, 2);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO2 (on)", 1.0, 2.0, this.readGroupVoltage(0, cd));
                break;
            case 2:
                options = success ? 16384 : 0;
                this.setTestSetMode(12544 | options);
                this.writeInt(3680, 0);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO3 (off)", 10.0, 2.0, this.readGroupVoltage(0, cd));
                this.writeInt(3680, 4);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO3 (on)", 1.0, 2.0, this.readGroupVoltage(0, cd));
                break;
            case 3:
                options = success ? 16384 : 0;
                this.setTestSetMode(4352 | options);
                this.writeInt(3680, 0);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO4 (off)", 10.0, 2.0, this.readGroupVoltage(1, cd));
                this.writeInt(3680, 8);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO4 (on)", 1.0, 2.0, this.readGroupVoltage(1, cd));
                break;
            case 4:
                options = success ? 16384 : 0;
                this.setTestSetMode(8448 | options);
                this.writeInt(3680, 0);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO5 (off)", 10.0, 2.0, this.readGroupVoltage(1, cd));
                this.writeInt(3680, 16);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO5 (on)", 1.0, 2.0, this.readGroupVoltage(1, cd));
                break;
            case 5:
                options = success ? 16384 : 0;
                this.setTestSetMode(12544 | options);
                this.writeInt(3680, 0);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO6 (off)", 10.0, 2.0, this.readGroupVoltage(1, cd));
                this.writeInt(3680, 32);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO6 (on)", 1.0, 2.0, this.readGroupVoltage(1, cd));
                break;
            case 6:
                options = success ? 16384 : 0;
                this.setTestSetMode(0 | options);
                this.writeInt(3680, 0);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO7 (off)", 20.0, 4.0, this.readGroupVoltage(2, cd));
                this.writeInt(3680, 64);
                Thread.sleep(120L);
                success = this.checkVoltage(log, success, "TO7 (on)", 1.0, 2.0, this.readGroupVoltage(2, cd));
        }

        this.writeInt(3680, 0);
        return success;
    }

    private boolean checkDifferential(FactoryLogger log, boolean success, String description, int mode, int register, int mask, double aoBase, double aoDifferential, boolean expected, CalibrationData cd) throws InterruptedException {
        DecimalFormat z = new DecimalFormat("#0.00");
        // Splits the differential around aoBase: AO channel 4 gets aoBase + d/2 and channel 0 gets
        // aoBase − d/2. Example: base 1.0 and d 1.75 give 1.875 V and 0.125 V.
        double aoP = aoBase + aoDifferential / 2.0;
        double aoN = aoBase - aoDifferential / 2.0;

        this.setTestSetMode(mode | (success ? 16384 : 0));
        this.setAoVoltage(4, cd, aoP);
        this.setAoVoltage(0, cd, aoN);
        Thread.sleep(120L);
        // != and == have equal precedence and bind left to right, so this tests ((mask & value) !=
        // 0) == expected.
        if ((mask & this.readRounded(register)) != 0 == expected) {
            log.println("\t\tOK: " + description + " @ " + z.format(aoP) + "V/" + z.format(aoN) + "V");
        } else {
            success = false;
            log.logDebug("\t\tERROR: " + description + " @ " + z.format(aoP) + "V/" + z.format(aoN) + "V");
        }

        return success;
    }

    private boolean checkDifferentialPair(FactoryLogger log, boolean success, String description, int mode, int mask, CalibrationData cd, double vcm) throws InterruptedException {
        // At common levels of 1 V and 4 V, a positive differential must leave the masked bit of
        // 3696 clear, and a negative one must set it.
        success = this.checkDifferential(log, success, description, mode, 3696, mask, 1.0, vcm, false, cd);
        success = this.checkDifferential(log, success, description, mode, 3696, mask, 1.0, -vcm, true, cd);
        success = this.checkDifferential(log, success, description, mode, 3696, mask, 4.0, vcm, false, cd);
        success = this.checkDifferential(log, success, description, mode, 3696, mask, 4.0, -vcm, true, cd);
        return success;
    }

    private boolean checkRs485Receiver(FactoryLogger log, boolean success, CalibrationData cd, double vcm) throws InterruptedException {
        // In mode 11, bit 0 of 3712 must be set for a positive differential and clear for a
        // negative one, at common levels of 1, −4 and 9 V.
        success = this.checkDifferential(log, success, "EIA-485 Receiver", 11, 3712, 1, 1.0, vcm, true, cd);
        success = this.checkDifferential(log, success, "EIA-485 Receiver", 11, 3712, 1, 1.0, -vcm, false, cd);
        success = this.checkDifferential(log, success, "EIA-485 Receiver", 11, 3712, 1, -4.0, vcm, true, cd);
        success = this.checkDifferential(log, success, "EIA-485 Receiver", 11, 3712, 1, -4.0, -vcm, false, cd);
        success = this.checkDifferential(log, success, "EIA-485 Receiver", 11, 3712, 1, 9.0, vcm, true, cd);
        success = this.checkDifferential(log, success, "EIA-485 Receiver", 11, 3712, 1, 9.0, -vcm, false, cd);
        return success;
    }

    private boolean checkCanReceiver(FactoryLogger log, boolean success, CalibrationData cd, double vcm) throws InterruptedException {
        // In mode 43, at 1.6 V and 2.4 V, the vcm differential must clear bit 0 of 3761, and a
        // zero differential must set it.
        success = this.checkDifferential(log, success, "CANbus Receiver", 43, 3761, 1, 1.6, vcm, false, cd);
        success = this.checkDifferential(log, success, "CANbus Receiver", 43, 3761, 1, 1.6, 0.0, true, cd);
        success = this.checkDifferential(log, success, "CANbus Receiver", 43, 3761, 1, 2.4, vcm, false, cd);
        success = this.checkDifferential(log, success, "CANbus Receiver", 43, 3761, 1, 2.4, 0.0, true, cd);
        return success;
    }

    protected boolean runModelDTests(FactoryLogger log, ProgressListener pd, boolean useCal) throws InterruptedException {
        // Sets up the test set, then checks, in order: supplies, AIs, AOs, DIs, the TO7 input,
        // DOs, FIs, the +5 V supply, TOs, battery sense, AB inputs, the 485 and CAN ports, and the
        // sensors. Most sections end with a mode reset. Every failed check only clears success,
        // which also removes the 16384 bit from later mode words. The test set is torn down and
        // PASS or FAIL is logged at the end.
        boolean success = true;
        int steps = 0;
        if (pd != null) {
            pd.setStatus("Setting up test set");
        }

        this.setupTestSet(0);
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        success = this.checkRange(log, success, "External Power Supply", "V", 3594, 1000.0, 22.8, 25.2);
        success = this.checkRange(log, success, "Analog Positive Supply", "V", 3597, 1000.0, 12.0, 14.0);
        success = this.checkRange(log, success, "Analog Negative Supply", "V", 3598, 1000.0, -13.0, -11.0);
        success = this.checkRange(log, success, "Temperature", "C", 3595, 1.0, 10.0, 70.0);
        log.println("");

        CalibrationData cd = null;
        double acLsb;
        double acLsbs;
        double acMsb;
        double dcLsb;
        // Calibrated runs use ±0.1 V for the zero and full-scale points, ±0.2 V for battery sense
        // and ±0.2 V for the DI references. Uncalibrated runs use ±0.25, ±0.75, ±0.4 and ±2.25 V.
        // Example: an uncalibrated AI at −10 V passes strictly between −10.75 and −9.25.
        if (useCal) {
            cd = this.readCalibrationData();
            log.println("\t\tNOTE: Read calibration data");
            acLsb = 0.1;
            acMsb = 0.1;
            acLsbs = 0.2;
            dcLsb = 2.0 * acMsb;
        } else {
            cd = new CalibrationData();
            log.println("\t\tNOTE: Test is uncalibrated");
            acLsb = 0.25;
            acMsb = 0.75;
            acLsbs = 0.4;
            dcLsb = 3.0 * acMsb;
        }

        log.println("");
        if (pd != null) {
            pd.setStatus("Testing AIs");
        }

        this.setTestSetMode(4 | (success ? 16384 : 0));
        Thread.sleep(120L);

        int ch;
        for(ch = 0; ch < 8; ++ch) {
            success = this.checkVoltage(log, success, "AI" + (ch + 1), 0.0, acLsb, this.readAiVoltage(ch, cd));
        }

        this.setTestSetMode(2 | (success ? 16384 : 0));
        Thread.sleep(120L);

        for(ch = 0; ch < 8; ++ch) {
            success = this.checkVoltage(log, success, "AI" + (ch + 1), -10.0, acMsb, this.readAiVoltage(ch, cd));
        }

        this.setTestSetMode(6 | (success ? 16384 : 0));
        Thread.sleep(120L);

        for(ch = 0; ch < 8; ++ch) {
            success = this.checkVoltage(log, success, "AI" + (ch + 1), 10.0, acMsb, this.readAiVoltage(ch, cd));
        }

        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing AOs");
        }

        log.println("\t\tUnloaded AO tests:");
        this.writeInt(3680, 0);
        // Unloaded modes 3, 7, 1 and 5 pair AO1/AO5 through AO4/AO8 in the same order as
        // calibrateFull. Modes 323–327 repeat the pairs under the 1 kΩ loaded heading.
        success = this.checkAoPair(log, success, 0, cd, 3, acLsb, acMsb);
        success = this.checkAoPair(log, success, 1, cd, 7, acLsb, acMsb);
        success = this.checkAoPair(log, success, 2, cd, 1, acLsb, acMsb);
        success = this.checkAoPair(log, success, 3, cd, 5, acLsb, acMsb);
        log.println("\t\tLoaded (1kΩ) AO tests:");
        success = this.checkAoPair(log, success, 0, cd, 323, acLsb, acMsb);
        success = this.checkAoPair(log, success, 1, cd, 327, acLsb, acMsb);
        success = this.checkAoPair(log, success, 2, cd, 321, acLsb, acMsb);
        success = this.checkAoPair(log, success, 3, cd, 325, acLsb, acMsb);
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing DIs");
        }

        log.println("\t\tDI tests:");
        this.writeInt(3664, 0);
        // Both AO buses are set to 10.5 V, the clamp limit, and verified before the DIs are
        // expected high. The same is done at 4.5 V for the low pass.
        this.setTestSetMode(259 | (success ? 16384 : 0));
        this.setAoVoltage(0, cd, 10.5);
        this.setAoVoltage(4, cd, 10.5);
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "DI test reference high (bus A)", 10.5, dcLsb, this.readGroupVoltage(0, cd));
        success = this.checkVoltage(log, success, "DI test reference high (bus B)", 10.5, dcLsb, this.readGroupVoltage(1, cd));

        for(ch = 0; ch < 16; ++ch) {
            success = this.checkDi(log, success, ch, true);
        }

        this.setAoVoltage(0, cd, 4.5);
        this.setAoVoltage(4, cd, 4.5);
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "DI test reference low (bus A)", 4.5, dcLsb, this.readGroupVoltage(0, cd));
        success = this.checkVoltage(log, success, "DI test reference low (bus B)", 4.5, dcLsb, this.readGroupVoltage(1, cd));

        // In this second pass, channels 0–7 run under the mode left by channel 15 of the first
        // pass (33027 plus the success bit), not under the 259 set before the first pass.
        for(ch = 0; ch < 16; ++ch) {
            success = this.checkDi(log, success, ch, false);
        }

        this.setAoVoltage(0, cd, 0.0);
        this.setAoVoltage(4, cd, 0.0);
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing TO7in");
        }

        log.println("\t\tTO7 AI tests:");
        // Mode 260 expects 0 V. Mode 259, with both AO buses at 2.2 V and then 2.8 V, expects
        // those levels, and mode 262 expects 10 V. Each change waits SETTLING_MILLIS rather than
        // 120 ms.
        this.setTestSetMode(260 | (success ? 16384 : 0));
        Thread.sleep((long) SETTLING_MILLIS);
        success = this.checkVoltage(log, success, "TO7AI", 0.0, acLsb, this.readGroupVoltage(2, cd));
        this.setTestSetMode(259 | (success ? 16384 : 0));
        this.setAoVoltage(0, cd, 2.2);
        this.setAoVoltage(4, cd, 2.2);
        Thread.sleep((long) SETTLING_MILLIS);
        success = this.checkVoltage(log, success, "TO7AI", 2.2, acMsb, this.readGroupVoltage(2, cd));
        this.setAoVoltage(0, cd, 2.8);
        this.setAoVoltage(4, cd, 2.8);
        Thread.sleep((long) SETTLING_MILLIS);
        success = this.checkVoltage(log, success, "TO7AI", 2.8, acMsb, this.readGroupVoltage(2, cd));
        this.setTestSetMode(262 | (success ? 16384 : 0));
        Thread.sleep((long) SETTLING_MILLIS);
        success = this.checkVoltage(log, success, "TO7AI", 10.0, acMsb, this.readGroupVoltage(2, cd));
        this.setAoVoltage(0, cd, 0.0);
        this.setAoVoltage(4, cd, 0.0);
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing DOs");
        }

        log.println("\t\tDO tests:");

        // acquire blocks until no other device in this JVM is in the DO section. release sits in
        // finally, so an exception in the section does not leave the permit taken. An interrupt
        // while waiting throws InterruptedException out of the method.
        DeviceFactoryTestable.doSemaphore.acquire();
        try {
            this.writeInt(3664, 0);

            for(ch = 0; ch < 8; ++ch) {
                success = this.checkDoChannel(log, success, ch, cd);
            }

            // The short test runs only when every earlier check passed. Under mode 1600, register
            // 3664 must read 0, and after 1 is written it must read 1.
            if (success) {
                this.setTestSetMode(1600 | (success ? 16384 : 0));
                Thread.sleep(120L);
                success = this.checkRegister(log, success, "DO short test (off)", 3664, 0);
                this.writeInt(3664, 1);
                Thread.sleep(120L);
                success = this.checkRegister(log, success, "DO short test (on)", 3664, 1);
            } else {
                log.println("\t\tNOTE: skipped DO short tests due to previous errors");
            }

            this.writeInt(3664, 0);
        } finally {
            DeviceFactoryTestable.doSemaphore.release();
        }

        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing FIs");
        }

        log.println("\t\tFI tests:");

        for(ch = 0; ch < 6; ++ch) {
            success = this.checkFiModes(log, success, ch, cd);
        }

        this.writeInt(3648, 0);
        this.setAoVoltage(0, cd, 0.0);
        this.setAoVoltage(4, cd, 0.0);
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing +5V supply");
        }

        log.println("\t\tUnloaded +5V Supply check:");
        // The +5 V supply is measured through the TO7 input in modes 2048, 2176 and 2240, logged
        // as unloaded, 390 Ω and 47 Ω. The tolerance 0.2 + acMsb gives a 4.7–5.3 V window on
        // calibrated runs.
        this.setTestSetMode(2048 | (success ? 16384 : 0));
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "+5V Supply", 5.0, 0.2 + acMsb, this.readGroupVoltage(2, cd));
        log.println("\t\tLoaded (390R) +5V Supply check:");
        this.setTestSetMode(2176 | (success ? 16384 : 0));
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "+5V Supply", 5.0, 0.2 + acMsb, this.readGroupVoltage(2, cd));
        log.println("\t\tLoaded (47R) +5V Supply check:");
        this.setTestSetMode(2240 | (success ? 16384 : 0));
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "+5V Supply", 5.0, 0.2 + acMsb, this.readGroupVoltage(2, cd));
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing TOs");
        }

        log.println("\t\tTO tests:");
        // 8 stays in 3664 for the whole TO loop and is cleared afterwards.
        this.writeInt(3664, 8);

        for(ch = 0; ch < 7; ++ch) {
            success = this.checkToChannel(log, success, ch, cd);
        }

        this.writeInt(3664, 0);
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing battery sense");
        }

        log.println("\t\tBattery sense check:");
        // Battery sense is driven from AO channel 7 at 2.7 V and 2.9 V with the acLsbs tolerance;
        // that channel then returns to 0 V.
        success = this.checkBatterySense(log, success, cd, 7, 2.7, acLsbs);
        success = this.checkBatterySense(log, success, cd, 7, 2.9, acLsbs);
        this.setAoVoltage(7, cd, 0.0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing ABs");
        }

        log.println("\t\tAB tests:");
        // Inputs 1A, 1B, 2A and 2B use modes 19, 51, 27 and 59 with bits 1, 2, 8 and 16 of
        // register 3696, each with a differential of 1 + acMsb.
        success = this.checkDifferentialPair(log, success, "1A", 19, 1, cd, 1.0 + acMsb);
        success = this.checkDifferentialPair(log, success, "1B", 51, 2, cd, 1.0 + acMsb);
        success = this.checkDifferentialPair(log, success, "2A", 27, 8, cd, 1.0 + acMsb);
        success = this.checkDifferentialPair(log, success, "2B", 59, 16, cd, 1.0 + acMsb);
        this.setAoVoltage(0, cd, 0.0);
        this.setAoVoltage(4, cd, 0.0);
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing EIA-485 Port");
        }

        log.println("\t\tEIA-485 tests:");
        // 1 is written to 3712 before the receiver checks. For the driver checks, mode 8 is set:
        // command 3 expects A (group 1) at 3.3 V and B (group 0) at 0 V, and command 4 the
        // reverse, each within ±0.5 V. Writing 2 ends the sequence.
        this.writeInt(3712, 1);
        Thread.sleep(120L);
        success = this.checkRs485Receiver(log, success, cd, 0.5 + acMsb);
        this.setAoVoltage(0, cd, 0.0);
        this.setAoVoltage(4, cd, 0.0);
        this.setTestSetMode(8 | (success ? 16384 : 0));
        this.writeInt(3712, 3);
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "EIA-485 A", 3.3, 0.5, this.readGroupVoltage(1, cd));
        success = this.checkVoltage(log, success, "EIA-485 B", 0.0, 0.5, this.readGroupVoltage(0, cd));
        this.writeInt(3712, 4);
        Thread.sleep(120L);
        success = this.checkVoltage(log, success, "EIA-485 A", 0.0, 0.5, this.readGroupVoltage(1, cd));
        success = this.checkVoltage(log, success, "EIA-485 B", 3.3, 0.5, this.readGroupVoltage(0, cd));
        this.writeInt(3712, 2);
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing CANbus Port");
        }

        log.println("\t\tCANbus tests:");
        // The CAN receiver checks follow command 1 to 3760. In mode 40, transmitter commands 3 and
        // 4 must read back 0 and 1 after 1 ms, and 2 ends the sequence.
        this.writeInt(3760, 1);
        Thread.sleep(120L);
        success = this.checkCanReceiver(log, success, cd, 1.0 + acMsb);
        this.setAoVoltage(0, cd, 0.0);
        this.setAoVoltage(4, cd, 0.0);
        this.setTestSetMode(40 | (success ? 16384 : 0));
        this.writeInt(3760, 3);
        success = this.checkRegisterAfter(log, success, "CANbus Transmitter -> dominant", 3760, 0, 1);
        this.writeInt(3760, 4);
        success = this.checkRegisterAfter(log, success, "CANbus Transmitter -> recessive", 3760, 1, 1);
        this.writeInt(3760, 2);
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        if (pd != null) {
            pd.setStatus("Testing Sensors");
        }

        log.println("\t\tSensor tests:");
        // Sensor registers: 3777 is in hundredths of °C (10–50), 3778 in tenths of hPa (700–1100),
        // 3779 in hundredths of % (5–95), and three acceleration axes in 1/2048 g. X must read
        // about 1 g (0.75–1.25, with raw 2048 = 1.0), and Y and Z about 0 g.
        success = this.checkRange(log, success, "BME280 temperature", "°C", 3777, 100.0, 10.0, 50.0);
        success = this.checkRange(log, success, "BME280 pressure", "hPa", 3778, 10.0, 700.0, 1100.0);
        success = this.checkRange(log, success, "BME280 humidity", "%", 3779, 100.0, 5.0, 95.0);
        success = this.checkRange(log, success, "KXTJ3 acceleration X", "g", 3787, 2048.0, 0.75, 1.25);
        success = this.checkRange(log, success, "KXTJ3 acceleration Y", "g", 3788, 2048.0, -0.25, 0.25);
        success = this.checkRange(log, success, "KXTJ3 acceleration Z", "g", 3789, 2048.0, -0.25, 0.25);
        this.setTestSetMode(success ? 16384 : 0);
        log.println("");
        if (pd != null) {
            ++steps;
            pd.updateProgress(steps, PROGRESS_TOTAL);
        }

        this.teardownTestSet(0);
        log.printNewLine();
        log.println("Result is " + (success ? "PASS" : "FAIL"));
        return success;
    }


    // ---- M7: CLEAR CALIBRATION ----

    protected void clearCalibration(FactoryLogger log) throws InterruptedException {
        // Writes 0 to every register readCalibrationData reads, plus 4032–4039. With zero
        // coefficients, readAiVoltage and setAoVoltage fall back to the nominal 32658 zero, 29829
        // span and 30000 scale.
        int i;
        for(i = 0; i < 8; ++i) {
            this.writeInt(4040 + i, 0);
            this.writeInt(4032 + i, 0);
            this.writeInt(4048 + i, 0);
            this.writeInt(4056 + i, 0);
        }

        log.println("\t\tCleared AI calibration");

        for(i = 0; i < 2; ++i) {
            this.writeInt(4082 + i, 0);
            this.writeInt(4084 + i, 0);
        }

        log.println(isModelD() ? "\t\tCleared TO7 calibration" : "\t\tCleared CI calibration");

        for(i = 0; i < 8; ++i) {
            this.writeInt(4000 + i, 0);
            this.writeInt(4008 + i, 0);
            this.writeInt(4016 + i, 0);
            this.writeInt(4024 + i, 0);
        }

        log.println("\t\tCleared AO calibration");
    }


    // ---- M7: LIST CALIBRATION ----

    protected void logCalibration(FactoryLogger log) {
        // Logs supply readings, then the raw coefficient registers. Model D labels 4082/4084 as
        // the TO7 low range and 4083/4085 as the high range. Other models show the same four
        // registers as CI1 (4082, 4084) and CI2 (4083, 4085).
        this.logSupplies(log);
        log.printNewLine();

        int i;
        for(i = 0; i < 8; ++i) {
            log.print("\tAI" + (i + 1) + ": ");
            log.print("\toffset = " + this.readRounded(4040 + i));
            log.print("\t+gain = " + this.readRounded(4048 + i));
            log.println("\t-gain = " + this.readRounded(4056 + i));
        }

        log.printNewLine();
        if (isModelD()) {
            log.print("\tTO7 low: ");
            log.print("\toffset = " + this.readRounded(4082));
            log.println("\tgain = " + this.readRounded(4084));
            log.print("\tTO7 high: ");
            log.print("\toffset = " + this.readRounded(4083));
            log.println("\tgain = " + this.readRounded(4085));
        } else {
            for(i = 0; i < 2; ++i) {
                log.print("\tCI" + (i + 1) + ": ");
                log.print("\toffset = " + this.readRounded(4082 + i));
                log.println("\tgain = " + this.readRounded(4084 + i));
            }
        }

        log.printNewLine();

        for(i = 0; i < 8; ++i) {
            log.print("\tAO" + (i + 1) + ": ");
            log.print("\t+offset = " + this.readRounded(4000 + i));
            log.print("\t+gain = " + this.readRounded(4008 + i));
            log.print("\t-offset = " + this.readRounded(4016 + i));
            log.println("\t-gain = " + this.readRounded(4024 + i));
        }

    }


    // ---- CALIBRATION WITH REFERENCE MODULES ----

    private void writeReference1(Device dev, int value) throws InterruptedException {
        // The AI calibration writes 0, −10000 and 10000 to register 5117 of the first reference
        // device and samples the AIs after each.
        dev.writeInt(5117, value);
    }

    private void writeReference2(Device dev, int value) throws InterruptedException {
        // The CI calibration calls this with the first reference device, writing 2000 and 10000 to
        // register 5114 and sampling 3608–3609 after each.
        dev.writeInt(5114, value);
    }

    protected boolean calibrateWithReferences(FactoryLogger log) {
        // Finds two reference devices at addresses taken from preferences. It calibrates the AIs
        // and CIs with levels set on the first, and the AOs by reading their outputs on the
        // second. Coefficients are written without tolerance checks. A missing device or any I/O
        // error throws, and a completed run returns true.
        try {
            IpDeviceAddress dut;
            log.println("\n\t\tstarting AI calibration");
            // InetAddress.getByName resolves the preference value, which may be a host name. A
            // null lookup result aborts with the address in the message.
            dut = new IpDeviceAddress(InetAddress.getByName(Toolbox.prefs.get("dwM7-cal-ref-dev1", "10.189.1.5")));
            Device ref1 = Directory.getDevice((DeviceAddress)dut);
            if (ref1 == null) {
                throw new Exception("failed to find Reference dw210 #1 at " + dut);
            } else {
                log.println("\tfound Reference dw210 #1 at " + dut);
                dut = new IpDeviceAddress(InetAddress.getByName(Toolbox.prefs.get("dwM7-cal-ref-dev2", "10.189.1.6")));
                Device ref2 = Directory.getDevice((DeviceAddress)dut);
                if (ref2 == null) {
                    throw new Exception("failed to find Reference dw210 #2 at " + dut);
                } else {
                    log.println("\tfound Reference dw210 #2 at " + dut);
                    int[] zero = new int[8];
                    int[] minus10 = new int[8];
                    int[] plus10 = new int[8];
                    this.writeReference1(ref1, 0);
                    Thread.sleep((long) SETTLING_MILLIS);

                    int i;
                    for(i = 0; i < 8; ++i) {
                        zero[i] = '\uffff' & this.readRounded(3600 + i);
                    }

                    this.writeReference1(ref1, -10000);
                    Thread.sleep((long) SETTLING_MILLIS);

                    for(i = 0; i < 8; ++i) {
                        minus10[i] = '\uffff' & this.readRounded(3600 + i);
                    }

                    this.writeReference1(ref1, 10000);
                    Thread.sleep((long) SETTLING_MILLIS);

                    for(i = 0; i < 8; ++i) {
                        plus10[i] = '\uffff' & this.readRounded(3600 + i);
                    }

                    for(i = 0; i < 8; ++i) {
                        // Same AI formulas as calibrateFull: the offset comes from the nominal
                        // zero 32658 and the gains from the nominal span 29829.
                        int offset = zero[i] - 32658;
                        this.writeValue(4040 + i, TransferType.INT16_TYPE, offset);
                        int gainPos = plus10[i] - zero[i] - 29829;
                        this.writeValue(4048 + i, TransferType.INT16_TYPE, gainPos);
                        int gainNeg = zero[i] - minus10[i] - 29829;
                        this.writeValue(4056 + i, TransferType.INT16_TYPE, gainNeg);
                        log.print("\t\t\tAI" + (i + 1) + ":");
                        log.print("\toffset = " + offset);
                        log.print("\t+gain = " + gainPos);
                        log.print("\t-gain = " + gainNeg);
                        log.printNewLine();
                    }

                    this.writeReference1(ref1, 0);
                    log.println("\t\tcompleted AI calibration");
                    log.println("\n\t\tstarting CI calibration");
                    int[] z2 = new int[2];
                    int[] z5 = new int[2];
                    this.writeReference2(ref1, 2000);
                    Thread.sleep((long) SETTLING_MILLIS);

                    for(i = 0; i < 2; ++i) {
                        z2[i] = '\uffff' & this.readRounded(3608 + i);
                    }

                    this.writeReference2(ref1, 10000);
                    Thread.sleep((long) SETTLING_MILLIS);

                    for(i = 0; i < 2; ++i) {
                        z5[i] = '\uffff' & this.readRounded(3608 + i);
                    }

                    for(i = 0; i < 2; ++i) {
                        // The offset and gain come from the 2000 and 10000 readings. Ideal
                        // readings z2 = 8738 and z5 = 43690 give offset (43690 × 8738 − 8738 ×
                        // 43690) / −34952 = 0, and gain −349520000 / (8738 − 43690) − 10000 =
                        // 10000 − 10000 = 0.
                        int offset = (43690 * z2[i] - 8738 * z5[i]) / -34952;
                        this.writeValue(4082 + i, TransferType.INT16_TYPE, offset);
                        int denominator = z2[i] - z5[i];
                        // Equal readings would divide by zero, so the denominator is forced to 1.
                        if (denominator == 0) {
                            denominator = 1;
                        }

                        int gain = -349520000 / denominator - 10000;
                        this.writeValue(4084 + i, TransferType.INT16_TYPE, gain);
                        log.print("\t\t\tCI" + (i + 1) + ":");
                        log.print("\toffset = " + offset);
                        log.print("\tgain = " + gain);
                        log.printNewLine();
                    }

                    this.writeReference2(ref1, 0);
                    log.println("\t\tcompleted CI calibration");
                    log.println("\n\t\tstarting AO calibration");
                    int[] z0 = new int[8];
                    int[] z0n = new int[8];
                    int[] zm = new int[8];
                    int[] zmn = new int[8];

                    // All eight AOs are stepped together through codes 0, −1, 32760 and −32760.
                    // After each settle, the second reference reports them from its registers in
                    // REFERENCE_AO_REGS, 5119 for AO1 down to 5091 for AO8.
                    for(i = 0; i < 8; ++i) {
                        this.writeInt(3616 + i, 0);
                    }

                    Thread.sleep((long) SETTLING_MILLIS);

                    for(i = 0; i < 8; ++i) {
                        z0[i] = ref2.readRounded(REFERENCE_AO_REGS[i]);
                    }

                    for(i = 0; i < 8; ++i) {
                        this.writeInt(3616 + i, -1);
                    }

                    Thread.sleep((long) SETTLING_MILLIS);

                    for(i = 0; i < 8; ++i) {
                        z0n[i] = ref2.readRounded(REFERENCE_AO_REGS[i]);
                    }

                    for(i = 0; i < 8; ++i) {
                        this.writeInt(3616 + i, 32760);
                    }

                    Thread.sleep((long) SETTLING_MILLIS);

                    for(i = 0; i < 8; ++i) {
                        zm[i] = ref2.readRounded(REFERENCE_AO_REGS[i]);
                    }

                    for(i = 0; i < 8; ++i) {
                        this.writeInt(3616 + i, -32760);
                    }

                    Thread.sleep((long) SETTLING_MILLIS);

                    for(i = 0; i < 8; ++i) {
                        zmn[i] = ref2.readRounded(REFERENCE_AO_REGS[i]);
                    }

                    double[] posGain = new double[8];
                    double[] posOffset = new double[8];
                    double[] negGain = new double[8];
                    double[] negOffset = new double[8];

                    for(i = 0; i < 8; ++i) {
                        // Same AO formulas as calibrateFull, applied to the reference readings
                        // without range checks.
                        posOffset[i] = (double) (32760 * z0[i]) / (z0[i] - zm[i]);
                        posGain[i] = 3.276E08 / (zm[i] - z0[i]);
                        int posOffsetCode = (int)Math.round(posOffset[i]);
                        this.writeValue(4000 + i, TransferType.INT16_TYPE, posOffsetCode);
                        int posGainCode = (int)Math.round(posGain[i] - 30000.0);
                        this.writeValue(4008 + i, TransferType.INT16_TYPE, posGainCode);
                        negOffset[i] = (double) (32760 * z0n[i]) / (z0n[i] - zmn[i]);
                        negGain[i] = 3.276E08 / (z0n[i] - zmn[i]);
                        int negOffsetCode = (int)Math.round(negOffset[i]);
                        this.writeValue(4016 + i, TransferType.INT16_TYPE, negOffsetCode);
                        int negGainCode = (int)Math.round(negGain[i] - 30000.0);
                        this.writeValue(4024 + i, TransferType.INT16_TYPE, negGainCode);
                        log.print("\t\t\tAO" + (i + 1) + ":");
                        log.print("\t+offset = " + posOffsetCode);
                        log.print("\t+gain = " + posGainCode);
                        log.print("\t-offset = " + negOffsetCode);
                        log.print("\t-gain = " + negGainCode);
                        log.printNewLine();
                    }

                    for(i = 0; i < 8; ++i) {
                        // All AOs return to code 0 before true is returned.
                        this.writeInt(3616 + i, 0);
                    }

                    log.println("\t\tcompleted AO calibration");
                    return true;
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }


    // ---- DEFAULT TESTS ----

    protected boolean runDefaultTests(FactoryLogger log, ProgressListener pd, boolean useCal) throws InterruptedException {
        // Runs the default production sequence: supplies, DO/DI loopback, a random DO load test
        // under the shared semaphore, AO-to-AI readback, battery sense, CI inputs, FI pull modes,
        // 485 and TO loopbacks, and CAN. Tolerances depend on useCal, and PASS or FAIL is logged
        // at the end.
        boolean success = true;
        success = this.checkRange(log, success, "External Power Supply", "V", 3594, 1000.0D, 22.80D, 25.20D);
        success = this.checkRange(log, success, "Analog Positive Supply", "V", 3597, 1000.0D, 12.0D, 14.0D);
        success = this.checkRange(log, success, "Analog Negative Supply", "V", 3598, 1000.0D, -13.0D, -11.0D);
        success = this.checkRange(log, success, "Temperature", "C", 3595, 1.0D, 10.0D, 70.0D);

        int ch;
        for(ch = 0; ch < 8; ++ch) {
            // Each output bit written alone to 3664 must appear alone in input register 3632.
            this.writeInt(3664, 1 << ch);
            success = this.checkRegister(log, success, "DO/I" + (ch + 1) + " test", 3632, 1 << ch);
        }

        DeviceFactoryTestable.loadSemaphore.acquire();
        try {
            // The random code written to 3664 must read back unchanged in 3632, and 3664 must then
            // read 0, which is logged as the overcurrent sense check. A different code may be
            // picked on each run.
            ch = this.pickRandomCode();
            this.writeInt(3664, ch);
            success = this.checkRegister(log, success, "DO load test", 3632, ch);
            success = this.checkRegister(log, success, "DO overcurrent sense test", 3664, 0);
            this.writeInt(3664, 0);
        } finally {
            DeviceFactoryTestable.loadSemaphore.release();
        }

        CalibrationData cd = null;
        if (useCal) {
            cd = this.readCalibrationData();
            log.println("\t\tNOTE: Read calibration data");
        } else {
            cd = new CalibrationData();
        }

        // Calibrated runs use ±0.1 V for all AO points and ±0.2 V for CI and battery. Uncalibrated
        // runs use ±0.75 V at ±10 V, ±0.25 V at 0 V, and ±0.4 V for CI and battery.
        double acMsb = useCal ? 0.1 : 0.25D;
        double acLsb = useCal ? 0.1 : 0.75D;
        double acUvlo = useCal ? 0.2 : 0.4D;
        double dcLsb = useCal ? 0.2 : 0.4D;

        for(ch = 0; ch < 8; ++ch) {
            success = this.checkAoReadback(log, success, ch, cd, 10.0D, acLsb);
            success = this.checkAoReadback(log, success, ch, cd, -10.0D, acLsb);
            success = this.checkAoReadback(log, success, ch, cd, 0.0D, acMsb);
            if (useCal) {
                // With calibration, a fourth point in [−10, 10) V is drawn at random and must
                // match within 0.1 V. The log line carries the target, since it changes from run
                // to run.
                double x = Math.random() * 20.0D - 10.0D;
                success = this.checkAoReadback(log, success, ch, cd, x, 0.1D);
            }
        }

        // Battery sense here is driven from AO channel 6.
        success = this.checkBatterySense(log, success, cd, 6, 2.7D, dcLsb);
        success = this.checkBatterySense(log, success, cd, 6, 2.9D, dcLsb);

        for(ch = 0; ch < 2; ++ch) {
            success = this.checkCi(log, success, ch, acUvlo);
        }

        for(ch = 0; ch < 6; ++ch) {
            success = this.checkFiPullModes(log, success, ch, cd);
        }

        // After 1 and 4, register 3712 must read 7 and 3696 must read 0; after 3, 3712 must read 5
        // and 3696 must read 63. Writing 2 ends the sequence, and 3680 is held at 0 throughout.
        this.writeInt(3712, 1);
        this.writeInt(3680, 0);
        this.writeInt(3712, 4);
        success = this.checkRegister(log, success, "485 -> 1 (485)", 3712, 7);
        success = this.checkRegister(log, success, "ABZ -> 1 (485)", 3696, 0);
        this.writeInt(3712, 3);
        success = this.checkRegister(log, success, "485 -> 0 (485)", 3712, 5);
        success = this.checkRegister(log, success, "ABZ -> 0 (485)", 3696, 63);
        this.writeInt(3712, 2);
        // With 485 ended, each TO bit in 3680 is checked through 3712 and 3696. TO1–TO4 (1, 2, 4,
        // 8) expect 1 and 0, and TO5–TO7 (16, 32, 64) expect 0 and 63; the writes alternate
        // between the two sets.
        this.writeInt(3680, 1);
        success = this.checkRegister(log, success, "485 -> 1 (TO1)", 3712, 1);
        success = this.checkRegister(log, success, "ABZ -> 1 (TO1)", 3696, 0);
        this.writeInt(3680, 16);
        success = this.checkRegister(log, success, "485 -> 0 (TO5)", 3712, 0);
        success = this.checkRegister(log, success, "ABZ -> 0 (TO5)", 3696, 63);
        this.writeInt(3680, 2);
        success = this.checkRegister(log, success, "485 -> 1 (TO2)", 3712, 1);
        success = this.checkRegister(log, success, "ABZ -> 1 (TO2)", 3696, 0);
        this.writeInt(3680, 32);
        success = this.checkRegister(log, success, "485 -> 0 (TO6)", 3712, 0);
        success = this.checkRegister(log, success, "ABZ -> 0 (TO6)", 3696, 63);
        this.writeInt(3680, 4);
        success = this.checkRegister(log, success, "485 -> 1 (TO3)", 3712, 1);
        success = this.checkRegister(log, success, "ABZ -> 1 (TO3)", 3696, 0);
        this.writeInt(3680, 64);
        success = this.checkRegister(log, success, "485 -> 0 (TO7)", 3712, 0);
        success = this.checkRegister(log, success, "ABZ -> 0 (TO7)", 3696, 63);
        this.writeInt(3680, 8);
        success = this.checkRegister(log, success, "485 -> 1 (TO4)", 3712, 1);
        success = this.checkRegister(log, success, "ABZ -> 1 (TO4)", 3696, 0);
        this.writeInt(3680, 0);
        // Same CAN loopback as model C.
        this.writeInt(3760, 1);
        success = this.checkRegisterAfter(log, success, "CANbus -> recessive", 3760, 1, 1);
        this.writeInt(3760, 3);
        success = this.checkRegisterAfter(log, success, "CANbus -> dominant", 3760, 0, 1);
        this.writeInt(3760, 4);
        success = this.checkRegisterAfter(log, success, "CANbus -> recessive", 3760, 1, 1);
        this.writeInt(3760, 2);
        log.printNewLine();
        log.println("Result is " + (success ? "PASS" : "FAIL"));
        return success;
    }


    // ---- ALL MODELS: DEBUG MENU ----

    @Override
    public void addDebugItems(JMenu debugMenu) {
        // Adds a separator and three items bound to this device: enable the test set, set its
        // mode, and shut it down.
        debugMenu.addSeparator();
        debugMenu.add(new JMenuItem(new DeviceFactoryTestable$EnableTestSetAction(this, "Enable Test Set")));
        debugMenu.add(new JMenuItem(new DeviceFactoryTestable$TestSetModeAction(this, "Set Testset Mode")));
        debugMenu.add(new JMenuItem(new DeviceFactoryTestable$ShutdownTestSetAction(this, "Shutdown Test Set")));
    }

    // parses the hexadecimal digits following "0x" in the given text
    static int parseHexSuffix(Object value) {
        // A non-String value throws ClassCastException, and non-hex digits throw
        // NumberFormatException. Example: "Mode 0x1A" gives 26. Without "0x", indexOf returns −1
        // and parsing starts at the second character, so "123" parses "23" as hex, giving 35.
        String text = (String) value;
        return Integer.parseInt(text.substring(text.indexOf("0x") + 2), 16);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared RuntimeException return lets callers write "throw sneakyThrow(x)", so
        // Java's flow analysis treats the call site as ending the method. The cast to T is
        // unchecked because of erasure, so the original throwable is thrown as is.
        throw (T) thrown;
    }

}
