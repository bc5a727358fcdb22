package com.briririx.savvy.ui;

/**
 * Tuning for the least overshoot: gain and times read from the autotuner's curves over the
 * controllability L/(T+L), times scaled by T+L (as FertikTuningPanel).
 */
public class MinimalTuningPanel extends TuningMethodPanel {

   MinimalTuningPanel(AutotuneDialog2 dialog) {
      super(dialog, "Minimal overshoot");
   }

   public void refreshDisplay() {
      double K = this.estimates[0];
      double T = this.estimates[1];
      double L = this.estimates[2];
      double N = this.estimates[3];
      double A = L/(T+L);

      if (this.pidEnabled) {
         this.gainSpinner.setValue(AutotuneDialog2.interpolate(A, AutotuneDialog2.curveB, true) / K);
         this.integralSpinner.setValue((T+L)*AutotuneDialog2.interpolate(A, AutotuneDialog2.curveC, false));
         double td = (T+L)*AutotuneDialog2.interpolate(A, AutotuneDialog2.curveD, false);
         this.derivativeSpinner.setValue(td);
         this.filterSpinner.setValue(td*N);
      } else {
         this.gainSpinner.setValue(AutotuneDialog2.interpolate(A, AutotuneDialog2.curveE, true) / K);
         this.integralSpinner.setValue((T+L)*AutotuneDialog2.interpolate(A, AutotuneDialog2.curveF, false));
      }
   }
}
