package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.SwingUtilities;

/**
 * Runs one autotune on its own thread: perturbs the loop while the progress window plots the
 * samples, fits the process model, then opens the tuning window (DialogOpener).
 */
class OwnerPanel implements Runnable {

    final AutotuneDialog2 parent;
    private final double samplePeriod;
    private final double maxPerturbation;
    private final Listener listener = new Listener();

    OwnerPanel(AutotuneDialog2 parent, double samplePeriod, double maxPerturbation) {
        this.parent = parent;
        this.samplePeriod = samplePeriod;
        this.maxPerturbation = maxPerturbation;
    }

    @Override
    public void run() {
        ProgressDialog progress = new ProgressDialog(100, listener, Toolbox.getString("TITLE_AUTOTUNER"));
        try {
            ResponseSimulator model = new ResponseSimulator();
            double[] estimates = null;
            if (parent.runPerturbation(progress, samplePeriod, maxPerturbation, model))
                estimates = parent.findBestFilter(progress, model, samplePeriod);
            boolean cancelled = progress.isCancelled();
            progress.finish();
            if (estimates != null)
                SwingUtilities.invokeLater(new DialogOpener(this, estimates, listener));
            else if (!cancelled)
                Toolbox.showError(Toolbox.getString("AUTOTUNE_NO_MODEL"));
        } catch (Exception e) {
            progress.reportError(e);
        }
    }
}
