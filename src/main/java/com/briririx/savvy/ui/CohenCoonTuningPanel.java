package com.briririx.savvy.ui;

/**
 * Cohen-Coon tuning of a first-order plus dead-time model.
 */
public class CohenCoonTuningPanel extends TuningMethodPanel {

   CohenCoonTuningPanel(AutotuneDialog2 dialog) {
      super(dialog, "Cohen-Coon");
   }

   public void refreshDisplay() {
      double K = this.estimates[0];
      double T = this.estimates[1];
      double L = this.estimates[2];
      double N = this.estimates[3];
      double r = L / T;

      if (this.pidEnabled) {
         this.gainSpinner.setValue((T / L) * (4.0 / 3.0 + r / 4.0) / K);
         this.integralSpinner.setValue(L * (32.0 + 6.0 * r) / (13.0 + 8.0 * r));
         double td = 4.0 * L / (11.0 + 2.0 * r);
         this.derivativeSpinner.setValue(td);
         this.filterSpinner.setValue(td * N);
      } else {
         this.gainSpinner.setValue((T / L) * (0.9 + r / 12.0) / K);
         this.integralSpinner.setValue(L * (30.0 + 3.0 * r) / (9.0 + 20.0 * r));
      }
   }
}
