/*
 * Runs the autotune setup: the user picks a maximum perturbation percentage and a plant type, sees
 * an estimated run time, and on OK the perturbation test starts on a separate thread. The selected
 * PlantType is both the combo item and the panel shown in row 3. Its sample time, gain factor and
 * cycle count drive both the time estimate and runPerturbation. runPerturbation swings the tuner's
 * output offset up and down in random steps while sampling, then hands the samples to a
 * ResponseSimulator. findBestFilter fits a delayed first-order model to that simulator's data
 * under each preset and keeps the lowest-error fit. plantPanel must be set by refreshPlantPanel
 * before any of the timing methods run.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.StrokeStyle;
import com.briririx.savvy.model.FunctionBlock;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class AutotuneDialog2 extends JFrame implements ActionListener
{
    static final DecimalFormat twoDecimals = new DecimalFormat("#0.00");
    static final DecimalFormat fourDecimals = new DecimalFormat("#0.0000");
    /**
     * Read once when the class loads and used only to gate console diagnostics. The ALT-click path
     * in actionPerformed rechecks Capabilities.isDebugEnabled() each time instead.
     */
    static final boolean devMode = Capabilities.isDebugEnabled();
    /**
     * Passed as the second argument of every setOffset call during the test, and also used to cap
     * the sampling interval in runPerturbation.
     */
    private static int bufferSize = 63;

    MouseEvent mouseEvent;
    // the controller
    PidTuning tuner;

    // UI components
    private JTextArea warningArea;
    private JSpinner maxPerturbSpinner;
    private JComboBox<PlantType> plantTypeCombo;
    /**
     * Null until refreshPlantPanel first runs; quantizeSampleTime, updateTimeEstimate and
     * runPerturbation all dereference it, so they depend on the constructor's refresh.
     */
    private PlantType plantPanel = null;
    private JLabel timeLabel;
    private JButton cancelButton;
    private JButton okButton;

    private static final DecimalFormat oneDecimal = new DecimalFormat("#0.0");
    static final Font titleFont = new Font("sansserif", Font.BOLD, 14);
    private static final PresetImpl minimalPreset = new PresetImpl("minimal", 0.1, 0.2, 0.05);
    private static final PresetImpl lightPreset = new PresetImpl("light", 0.1, 0.05, 0.1);
    private static final PresetImpl mediumPreset = new PresetImpl("medium", 0.05, 0.03, 0.2);
    private static final PresetImpl heavyPreset = new PresetImpl("heavy", 0.01, 0.01, 0.3);
    private static final PresetImpl superHeavyPreset = new PresetImpl("super heavy", 0.005, 0.005, 0.3);
    /**
     * findBestFilter tries these in array order; because only a strictly smaller error replaces
     * the best fit, the earlier preset wins a tie.
     */
    private static final PresetImpl[] presets = new PresetImpl[] {
        minimalPreset, lightPreset, mediumPreset, heavyPreset, superHeavyPreset
    };
    private static final Random random = new Random();

    /**
     * Each row of these curve tables is a segment {startX, endX, startY, endY} in ascending x
     * order, the form interpolate reads.
     */
    static final double[][] curveW = {
        {0, 0.1, 1.35, 1.35},
        {0.1, 0.2, 1.35, 1.90},
        {0.2, 1.0, 1.90, 0.25}
    };
    static final double[][] curveX = {
        {0.0, 0.1, 0.240, 0.240},
        {0.1, 0.3, 0.240, 0.700},
        {0.3, 1.0, 0.700, 0.450}
    };
    static final double[][] curveY = {
        {0.0, 0.25, 0.00, 0.00},
        {0.25, 0.8, 0.00, 0.22},
        {0.8, 1.0, 0.22, 0.50}
        };
        static final double[][] curveZ = {
        {0.0, 0.1, 1.1, 1.1},
        {0.1, 0.2, 1.1, 1.6},
        {0.2, 1.0, 1.6, 0.31}
    };
    static final double[][] curveA = {
        {0, 0.1, 0.250, 0.240},
        {0.1, 0.3, 0.240, 0.780},
        {0.3, 1.0, 0.780, 0.480}
    };
    static final double[][] curveB = {
        {0, 0.1,  1.5, 1.5},
        {0.1, 0.9, 1.5, 0.4},
        {0.9, 1.0, 0.4, 0.4}
    };
    static final double[][] curveC = {
        {0, 0.1,  0.73, 0.73},
        {0.1, 0.2, 0.73, 0.95},
        {0.2, 1.0, 0.95, 0.4}
    };
    static final double[][] curveD = {
        {0.0, 0.1, 0.00, 0.00},
        {0.10, 0.8, 0.00, 0.22},
        {0.8, 1.0, 0.22, 0.50}
        };
    static final double[][] curveE = {
        {0, 0.1,  1.50, 1.50},
        {0.1, 1.0, 1.50, 0.66}
    };
    static final double[][] curveF = {
        {0, 0.1,  0.73, 0.73},
        {0.1, 0.2, 0.73, 0.97},
        {0.2, 1.0, 0.97, 0.47}
    };
    static final double[][] curveG = {
        {0.1, 0.4, 8.0, 0.9},
        {0.4, 0.5, 0.9, 0.55}
    };
    static final double[][] curveH = {
        {0.10, 0.2, 0.3, 0.45},
        {0.20, 0.25, 0.45, 0.50},
        {0.25, 0.34, 0.50, 0.50},
        {0.34, 0.50, 0.50, 0.40}
    };
    static final double[][] curveI = {
        {0.1, 0.4, 0.12, 0.28},
        {0.4, 0.5, 0.28, 0.38}
    };
    static final double[][] curveJ = {
        {0.1, 0.5,  0.63, 0.4}
    };
    static final double[][] curveK = {
        {0.0, 0.3,  0.0, 0.0},
        {0.3, 0.5,  0.0, 0.22},
    };
    /**
     * Clip area spans x from -10 to 810 and y from -10 to 410.
     */
    static final Shape clipBounds = new Rectangle2D.Double(-10,-10,820,420);

    private static final Color translucentBrightGreen = new Color(0xA000FF00, true);
    private static final Color translucentGreen = new Color(0xA000C000, true);
    private static final Color translucentGray = new Color(0xA0444444, true);
    private static final StrokeStyle bigStroke = new StrokeStyle(4.0F, 1, 0);
    static final PaintStyle blueStyle = new PaintStyle(Color.white, Color.blue, PaintStyle.DEFAULT);
    static final PaintStyle brightGreenStyle = new PaintStyle(Color.white, translucentBrightGreen, bigStroke);
    static final PaintStyle greenStyle = new PaintStyle(Color.white, translucentGreen, PaintStyle.ALTERNATE);
    static final PaintStyle grayStyle = new PaintStyle(Color.white, translucentGray, PaintStyle.DEFAULT);

    /**
     * Lays the frame out on a three-column grid: warning text across row 0, spinner and % label in
     * row 1, plant type in row 2, the plant panel added to row 3 by refreshPlantPanel, and the
     * time label with buttons in row 4. The frame opens at the mouse event's x and y and is then
     * moved if needed to stay on screen.
     */
    public AutotuneDialog2(FunctionBlock fcnBlock, MouseEvent e)
    {
        super(Toolbox.getString("TITLE_AUTOTUNER"));
        mouseEvent = e;
        // The TuningParameters built for the function block supply the controller sample period
        // and handle the offset reads and writes used during the test.
        tuner = new TuningParameters(fcnBlock);
        warningArea = new JTextArea(Toolbox.getString("WARNING_AUTOTUNE"));
        warningArea.setLineWrap(true);
        warningArea.setWrapStyleWord(true);
        warningArea.setEditable(false);
        warningArea.setBorder(new RedOutlineBorder());
        warningArea.setColumns(40);
        warningArea.setRows(5);

        JLabel plantTypeLabel = new JLabel(Toolbox.getString("LABEL_PLANT_TYPE"));
        plantTypeCombo = new JComboBox<>(createPlantTypes());
        // The saved index (default 1, the second plant type) is applied before this dialog
        // registers as a listener, so no action event fires yet. A refresh at this point would
        // call updateTimeEstimate before timeLabel exists.
        plantTypeCombo.setSelectedIndex(Toolbox.prefs.getInt("autotune-plant-type",1));
        plantTypeCombo.addActionListener(this);

        // spinner for max perturbation
        JLabel maxPerturbLabel = new JLabel(Toolbox.getString("LABEL_MAX_PERT"));
        // Starts at the saved value (default 10) and is limited to 1 to 50 in steps of 1. The
        // double arguments make the model hold Double values, which actionPerformed casts to; a
        // stored value outside the range makes the model constructor throw.
        maxPerturbSpinner = new JSpinner(new SpinnerNumberModel(Toolbox.prefs.getDouble("autotune-max-perturbation",10.0),1,50.0,1.0));
        JLabel percentLabel = new JLabel("%");

        timeLabel = new JLabel();

        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);
        Box buttonBar = Box.createHorizontalBox();
        buttonBar.add(timeLabel);
        buttonBar.add(Box.createHorizontalGlue());
        buttonBar.add(cancelButton);
        buttonBar.add(Box.createHorizontalStrut(5));
        buttonBar.add(okButton);
        buttonBar.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        Container c = getContentPane();
        c.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(10,10,10,10);
        gc.gridy = 0;
        gc.gridx = 0;
        gc.gridwidth = 3;
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;
        c.add(warningArea, gc);
        gc.gridy = 1;
        gc.gridx = 0;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.EAST;
        c.add(maxPerturbLabel, gc);
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        c.add(maxPerturbSpinner, gc);
        gc.fill = GridBagConstraints.NONE;
        gc.gridx = 2;
        c.add(percentLabel, gc);
        gc.gridy = 2;
        gc.gridx = 0;
        c.add(plantTypeLabel, gc);
        gc.gridx = 1;
        gc.gridwidth = 2;
        c.add(plantTypeCombo, gc);
        gc.gridy = 4;
        gc.gridx = 0;
        gc.gridwidth = 3;
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;
        c.add(buttonBar, gc);
        // Must come after timeLabel and the combo exist, because it adds the plant panel and
        // writes the time estimate into timeLabel.
        refreshPlantPanel();

        setBackground(Palette.WHITE);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLocation(e.getX(), e.getY());
        pack();
        WindowManager.ensureOnScreen(this);
        setVisible(true);
    }

    /**
     * Quantize sample time based on the normalized response curve time constant and
     * the sample jitter of the controller.
     */
    public double quantizeSampleTime(double sampleTime)
    {
        // Fallback of 5 ms, used when the controller's sample period can't be read; the exception
        // is only logged.
        double controllerJitter = .005;         // quantization in seconds
        try{
            controllerJitter = tuner.getSamplePeriod() / 1000.0;
        }
        catch (Exception e){
            Toolbox.logException(e);
        }
        // Example: a 1.0 s sample time, a gain factor of 2 and a 10 ms controller period give a
        // jitter of 0.01 s, an optimalTc of 0.5 s, a factor of 50 and a result of 0.5 s. A time
        // under half a jitter step rounds to 0 and is raised to one step.
        double optimalTc = sampleTime/plantPanel.getGainFactor();
        double quantizationFactor = Math.rint((optimalTc)/controllerJitter);
        if (quantizationFactor == 0) quantizationFactor = 1;
        return quantizationFactor * controllerJitter;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try{
            if (event.getSource()==okButton){
                Toolbox.prefs.putInt("autotune-plant-type", plantTypeCombo.getSelectedIndex());
                double samplePeriod = plantPanel.getSampleTime();
                double maxPerturbation = ((Double)maxPerturbSpinner.getValue()).doubleValue();
                Toolbox.prefs.putDouble("autotune-max-perturbation",maxPerturbation);
                // Percent to fraction: a spinner value of 10 is passed on as 0.1, while the
                // preference keeps the percentage.
                maxPerturbation = maxPerturbation / 100;
                dispose();
                // In debug mode an ALT-click hands this dialog to AutotuneStarter on the event
                // queue instead of starting the test directly; the computed sample period and
                // perturbation are not passed along.
                if (Capabilities.isDebugEnabled() && (event.getModifiers()&ActionEvent.ALT_MASK) != 0)
                    SwingUtilities.invokeLater(new AutotuneStarter(this));
                else
                    startAutotune(samplePeriod, maxPerturbation);
            } else if (event.getSource()==cancelButton){
                dispose();
            } else if (event.getSource()==plantTypeCombo){
                refreshPlantPanel();
            }
        } catch (Exception e){
            // Any failure in these branches, including the spinner cast or starting the test, is
            // shown to the user rather than propagated out of the event handler.
            Toolbox.showError(e);
        }
    }

    private void refreshPlantPanel()
    {
        Container c = getContentPane();
        // The previous panel must be removed, because each PlantType is itself the Component;
        // otherwise the old and new panels would both sit in row 3.
        if (plantPanel != null)
            c.remove(plantPanel);
        plantPanel = (PlantType)plantTypeCombo.getSelectedItem();
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(5,10,5,10);
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridx = 0;
        gc.gridy = 3;
        gc.gridwidth = 3;
        // A null selection leaves row 3 empty and the time label unchanged.
        if (plantPanel != null){
            c.add(plantPanel, gc);
            updateTimeEstimate();
        }
        c.invalidate();
        // pack resizes the frame to fit the new panel, which can grow or shrink it; ensureOnScreen
        // then keeps it inside the screen.
        pack();
        c.repaint();
        WindowManager.ensureOnScreen(this);
    }

    /**
     * Take the sample time for this step response, adjust it based on the sample
     * period supported by the controller, and show the estimated time it will
     * take to capture the step response.
     */
    final void updateTimeEstimate()
    {
        // Multiplying by the gain factor undoes the division in quantizeSampleTime, so the
        // estimate is the rounded time multiplied by the cycle count. Example: 0.5 s quantized, a
        // gain factor of 2 and 10 cycles give 10 s, shown as "10.0 secs".
        double sampleTime = quantizeSampleTime(plantPanel.getSampleTime());
        double perturbationDuration = sampleTime * plantPanel.getGainFactor() * plantPanel.getCycles();
        timeLabel.setText("autotune will take about " + formatDuration(perturbationDuration));
    }

    /**
     * Format the time it will take to run autotune.  Because
     * the time will vary a lot from a second down to minutes
     * to hours, we switch formats based on its value.
     * @param duration in seconds
     */
    public static String formatDuration(double duration)
    {
        // Boundaries: 90 s shows as "90.0 secs", 120 s as "2.0 mins", 5400 s as "90.0 mins" and
        // 7200 s as "2.0 hours".
        if (duration > 90*60)
            return oneDecimal.format(duration/3600) + " hours";
        if (duration > 90)
            return oneDecimal.format(duration/60) + " mins";
        return oneDecimal.format(duration) + " secs";
    }

    void startAutotune(double samplePeriod, double maxPerturbation)
    {
        if (devMode){
            System.out.println("");
            System.out.println("----------------------------------------------------");
            System.out.println("WARNING: This is development code.  It may not work.");
            System.out.println("----------------------------------------------------");
        }
        // The OwnerPanel runnable runs on its own named thread, so the button handler returns at
        // once instead of waiting for it.
        OwnerPanel ownerPanel = new OwnerPanel(this, samplePeriod, maxPerturbation);
        Thread thread = new Thread(ownerPanel);
        thread.setName("Autotune runner");
        thread.start();
    }

    /** The response time of the selected plant type (AutotuneStarter). */
    double getPlantSampleTime()
    {
        // Reads the combo's current selection directly rather than plantPanel, so it does not
        // depend on refreshPlantPanel having run.
        return ((PlantType) plantTypeCombo.getSelectedItem()).getSampleTime();
    }

    /**
     * @return true if n < 0.3
     */
    public static boolean isBelowLimit(double n)
    {
        return (n<0.3);
    }

    /**
     * Return false if it's cancelled
     */
    boolean runPerturbation(
            ProgressDialog progressDialog,
            double requestedSamplePeriod,
            double maxPerturbation,
            ResponseSimulator model)
        throws InterruptedException
    {
        boolean cancelled = false;
        // The requested time in seconds sets the length of a full-size step in ms. For example,
        // 2.0 s becomes 2000 ms, and with 5 cycles the whole test lasts about 10 s.
        long perturbationDuration = (long)(1000 * requestedSamplePeriod);    // units: msec
        long quantizedSamplePeriod = (long)(quantizeSampleTime(requestedSamplePeriod) * 1000);
        if (devMode)
            System.out.println("desired sample time................." + twoDecimals.format(quantizedSamplePeriod) + " ms");
        ArrayList<Double> sampler = new ArrayList<>();
        ArrayList<Double> sampler2 = new ArrayList<>();
        // Sampling is capped at half of bufferSize controller periods so that the forcing sent
        // through setOffset is refreshed often enough. With a 10 ms controller period the cap is
        // 63 * 10 / 2 = 315 ms.
        long forcingUpdateFreq = (long)(bufferSize * tuner.getSamplePeriod() / 2.0);
        if (forcingUpdateFreq < quantizedSamplePeriod){
            if (devMode)
                System.out.println("Note: sampling at " + forcingUpdateFreq +
                                   "ms rather then " + quantizedSamplePeriod +
                                   "ms to ensure that output forcing is updated often enough.");
            quantizedSamplePeriod = forcingUpdateFreq;
        }
        // Perturb the process and record data
        double actualSamplePeriod;
        try{
            // Used only for the progress bar: 5 cycles of 2000 ms sampled every 100 ms give 100
            // expected samples.
            int expectedSamples = (int)(plantPanel.getCycles() * perturbationDuration / quantizedSamplePeriod);
            // run the test
            int sampleNo = 0;
            progressDialog.setStatus("Perturbing");
            long start = System.currentTimeMillis();
            long now = start;
            long endOfTest = start + plantPanel.getCycles() * perturbationDuration;
            // The offset read before the test is the midpoint of the swing, and the forcing is
            // always this mean plus the signed step amplitude.
            double mean = tuner.getOffset();
            double value = maxPerturbation;
            long thisDuration = perturbationDuration;
            double forcing = mean + value;
            // The first step goes up by the full maxPerturbation for the full
            // perturbationDuration; only later steps are randomized.
            long endOfPerturbation = now + thisDuration;
            boolean movingUp = true;
            boolean doMockPid = true;
            // Each pass samples, reports progress, switches the step when it has expired, writes
            // the forcing and sleeps out the rest of the period. A cancel from the progress dialog
            // breaks out before the forcing is written.
            while (now < endOfTest){
                now = System.currentTimeMillis();
                sampler.add(tuner.getOffset());
                sampler2.add(tuner.readSecondaryValue());
                sampleNo++;
                if (progressDialog.updateProgress(sampleNo, expectedSamples)){
                    cancelled = true;
                    break;
                }
                // When the extra panel is a Listener, it gets the fraction of test time elapsed (0
                // to about 1) and the live sample lists after every sample.
                if (progressDialog.getExtraPanel() instanceof Listener)
                    ((Listener)progressDialog.getExtraPanel()).onSamples(
                            (double)(now-start)/(endOfTest-start), sampler, sampler2);
                // time to swing the perturbation?
                if (now > endOfPerturbation){
                    doMockPid = false;
                    movingUp = !movingUp;
                    if (movingUp){
                        value = randomFactor()*maxPerturbation;
                        thisDuration = (long)(randomFactor()*perturbationDuration);
                    } else {
                        value = -value;
                    }
                    forcing = mean + value;
                    endOfPerturbation = now + thisDuration;
                }
                if (doMockPid){
                    if (!Double.isNaN(evaluateSamples(maxPerturbation, perturbationDuration, quantizedSamplePeriod, sampler, sampler2))){
                    }
                }
                tuner.setOffset(forcing, bufferSize);
                // Sleeps until one quantized period after this pass's timestamp, so the time spent
                // sampling is subtracted. An overrun skips the sleep rather than catching up.
                long napTime = now + quantizedSamplePeriod - System.currentTimeMillis();
                if (napTime > 0)
                    Thread.sleep(napTime);
            }
            int done = sampler.size();
            long testDuration = System.currentTimeMillis() - start;
            // Measured seconds per interval: 10,000 ms over 101 samples gives 0.1 s. This measured
            // value, not the requested one, goes to the model.
            actualSamplePeriod = (double)testDuration/1000/(done-1);
            if (devMode){
                System.out.println("samples recorded...................." + done);
                System.out.println("actual perturbation time............" + testDuration/1000.0 + " s");
                System.out.println("actual sample time.................." + twoDecimals.format(actualSamplePeriod*1000) + " ms");
            }
        }
        finally{
            tuner.setOffset(0.0, 0); // make sure the forcing is back to zero even if an exception is thrown
        }
        // A cancelled run leaves the model untouched and returns false. Otherwise the offset
        // samples become the valve array and the secondary readings the process array, index for
        // index.
        if (!cancelled){
            // copy the samples into arrays and hand them to the model
            // together with the actual sample period
            double[] valveArray = new double[sampler.size()];
            for(int inputNo = 0; inputNo < valveArray.length; inputNo++){
                valveArray[inputNo] = sampler.get(inputNo).doubleValue();
            }
            double[] processArray = new double[sampler2.size()];
            for(int inputNo = 0; inputNo < processArray.length; inputNo++){
                processArray[inputNo] = sampler2.get(inputNo).doubleValue();
            }
            model.setData(actualSamplePeriod, valveArray, processArray);
        }
        return !cancelled;
    }

    /**
     * Evaluation of the samples recorded so far; not implemented, always NaN.
     */
    private static double evaluateSamples(
                double targetAmplitude,
                long targetDuration,
                long targetSamplePeriod,
                ArrayList<Double> sampler,
                ArrayList<Double> sampler2)
    {
        return Double.NaN;
    }

    /**
     * @return random number 20% - 80%
     */
    private static double randomFactor()
    {
        return .2d + (.8d - .2d)*random.nextDouble();
    }

    double[] findBestFilter(ProgressDialog progressDialog, ResponseSimulator model, double samplePeriod)
    {
        // Delays of up to twice the plant sample period, counted in model samples, are searched:
        // 1.0 s over a 0.05 s model step gives 40, so delays 0 to 40 are fitted for each preset.
        int maxSteps = (int)(Math.round(samplePeriod / model.getSampleTime()) * 2);
        progressDialog.setStatus("Analyzing");
        double[] bestParameters = new double[] {Double.MAX_VALUE, 0, 0};
        int bestPresetIndex = 0;
        int bestStepNbr = 0;
        // Cancelling from the progress dialog ends only the delay loop of the current preset; the
        // remaining presets still run.
        for (int presetIndex = 0; presetIndex < presets.length; presetIndex++){
            model.setModel(presets[presetIndex]);
            int stepNbr = -1;
            while(true){
                if (progressDialog.updateProgress(stepNbr, maxSteps))
                    break;
                stepNbr++;
                double[] fitPoint = fitModel(model, stepNbr);
                double gainVal = fitPoint[2] / (1-fitPoint[1]);
                double tauVal = -model.getSampleTime() / Math.log(fitPoint[1]);

                // check for a lower value of e
                boolean isValidGain = Math.abs(fitPoint[1]) > 0.001 && Math.abs(fitPoint[1]) < 100000;
                boolean isValidTau = fitPoint[2] > 0.001 && fitPoint[2] < 100000;
                // fitPoint is {error, k, tau}. A fit is kept only when |k| and tau both lie
                // between 0.001 and 100000 and the error is strictly lower. NaN values from a
                // failed fit fail these checks, and ties keep the earlier preset and delay.
                if (isValidGain && isValidTau && fitPoint[0] < bestParameters[0]){
                    bestParameters = fitPoint;
                    bestPresetIndex = presetIndex;
                    bestStepNbr = stepNbr;
                }
                if (stepNbr >= maxSteps) break;
            }
        }
        // Null means no valid fit was found, or the best fit sat at the largest delay tried, the
        // edge of the search range.
        if (bestParameters[0] == Double.MAX_VALUE || bestStepNbr == maxSteps)
            return null;
        // restore the best filter
        model.setModel(presets[bestPresetIndex]);
        if (devMode){
            System.out.println("filter.............................." + presets[bestPresetIndex].label);
            System.out.println("optimization figure of merit........" + twoDecimals.format(0.0001/bestParameters[0]));
        }
        // Result is {gain, time constant, delay, filter ratio}, with times in the units of
        // model.getSampleTime(). For example, a best delay of 6 steps at 0.05 gives 0.3.
        double[] details = new double[4];
        details[0] = bestParameters[1];                         // gain
        details[1] = bestParameters[2];                         // time constant
        details[2] = bestStepNbr*model.getSampleTime();       // model time delay
        details[3] = model.getModel().getRatio();              // filter ratio
        return details;
    }

    /**
     * Fit the first order model  Dn+1 = a Dn + b Sn  (S delayed by the given
     * number of samples) to the sampled step data by least squares.
     * @return array of 3 values: sum of squared fit errors, gain k, time constant tau
     */
    private double[] fitModel(ResponseSimulator model, int delay)
    {
        double[] sample = model.getInput();
        double[] response = model.getOutput();
        // fit the data to  Dn+1 = a Dn + b Sn
        double sumDD = 0;
        double sumDS = 0;
        double sumDDpt1 = 0;
        double sumSS = 0;
        double sumSDpt1 = 0;
        // Starting at delay keeps sample[iii-delay] at index 0 or above, and the loop stops one
        // short of the end because each term reads response[iii+1]. A delay of length-1 or more
        // leaves every sum at 0, giving NaN coefficients.
        for (int iii = delay; iii < sample.length-1; iii++){
            sumDD += response[iii] * response[iii];
            sumDS += response[iii] * sample[iii-delay];
            sumDDpt1 += response[iii] * response[iii+1];
            sumSS += sample[iii-delay] * sample[iii-delay];
            sumSDpt1 += sample[iii-delay] * response[iii+1];
        }
        // derive a and b from the sums
        double aCoef = (sumDDpt1*sumSS - sumDS*sumSDpt1) / (sumDD*sumSS - sumDS*sumDS);
        double bCoef = (sumDD*sumSDpt1 - sumDS*sumDDpt1) / (sumDD*sumSS - sumDS*sumDS);
        // calculate the goodness of fit: e = (Dn+1 - (a Dn + b Sn)) ^ 2 over all samples
        double e = 0;
        if (Double.isNaN(aCoef) || Double.isNaN(bCoef)){
            e = Double.MAX_VALUE;           // if we can't get a and b, there's no model so the error is big
        } else{
            for (int iii = delay; iii < sample.length-1; iii++){
                e += Math.pow(response[iii+1] - (response[iii]*aCoef + sample[iii-delay]*bCoef), 2);
            }
        }
        // convert this to a tau and gain
        double[] guesses = new double[3];
        guesses[0] = e;
        // At steady state D = aD + bS, so the gain is b/(1-a); a = exp(-T/tau) gives tau =
        // -T/ln(a). Example: a = 0.9, b = 0.2 and T = 0.1 give k = 2 and tau ≈ 0.95. An a of 0
        // gives a tau of 0 and a negative a gives NaN, and findBestFilter rejects both.
        guesses[1] = bCoef / (1-aCoef);               // k
        guesses[2] = -model.getSampleTime() / Math.log(aCoef);        // tau
        return guesses;
    }

    private PlantType[] createPlantTypes()
    {
        // The array order is the combo order, so the index saved under autotune-plant-type selects
        // from this list; reordering it changes what saved preferences pick. Each plant panel is
        // given this dialog.
        return new PlantType[]{
                new FirstOrderPlant(this),
                new SecondOrderPlant(this),
                new IntegratingPlant(this),
                new DeadTimePlant(this),
                new UnstablePlant(this)
        };
    }

    final TuningMethodPanel[] createModels()
    {
        // Builds a new set of tuning-method panels on every call, each constructed with this
        // dialog.
        return new TuningMethodPanel[]{
                new ZieglerNicholsPanel(this),
                new CohenCoonTuningPanel(this),
                new ImcTuningPanel(this),
                new FertikTuningPanel(this),
                new LambdaTuningPanel(this),
                new IaeTuningPanel(this),
                new IseTuningPanel(this),
                new ItaeTuningPanel(this),
                new DampedTuningPanel(this),
                new MinimalTuningPanel(this),
                new ManualTuningPanel(this)
        };
    }

    /**
     * Piecewise arithmetic or geometric interpolation.
     * @param n  x value of interest
     * @param curve  array of segments, where each segment is defined by startX, endX, startY, endY
     * @param geometric geometric interpolation
     */
    public static double interpolate(double n, double[][] curve, boolean geometric)
    {
        // Segments are scanned in order and the first one whose endX exceeds n is used, so
        // segments must be sorted by x. Example on curveJ at n = 0.3: percent is 0.5, giving 0.515
        // linearly and sqrt(0.4 × 0.63) ≈ 0.502 geometrically. In geometric mode a zero startY
        // yields 0 everywhere within that segment.
        if (n < curve[0][0]) return curve[0][2];
        for (double[] segment: curve) {
            if (n < segment[1]) {
                double startX = segment[0];
                double endX = segment[1];
                double startY = segment[2];
                double endY = segment[3];
                double percent = (n-startX) / (endX-startX);
                if (geometric)
                    return Math.pow(endY,percent) * Math.pow(startY, 1-percent);
                return percent * endY + (1-percent) * startY;
            }
        }
        return curve[curve.length-1][3];        // beyond the last segment
    }

    /**
     * Take a data vector list and convert it to a path that can be drawn,
     * scaled by the given factors.
     */
    private static GeneralPath buildPlotPath(ArrayList data, double xScale, double yScale, double yOffset)
    {
        // Point i sits at x = i × xScale and y = yScale × (value − yOffset), and the first point
        // starts the path at x 0. An empty list gives an empty path, and any non-Double element
        // makes the cast throw.
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        int i = 0;
        for (Iterator it = data.iterator(); it.hasNext(); i++){
            double d = ((Double)it.next()).doubleValue();
            if (i == 0)
                path.moveTo((float)0, (float)(yScale * (d - yOffset)));
            else
                path.lineTo((float)(xScale * i), (float)(yScale * (d - yOffset)));
        }
        return path;
    }

}
