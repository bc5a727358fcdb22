package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Lambda tuning: the closed loop answers like a first-order lag of time constant lambda.
 */
public class LambdaTuningPanel extends TuningMethodPanel {

   private JSpinner lambdaSpinner;

   LambdaTuningPanel(AutotuneDialog2 dialog) {
      super(dialog, "Lambda");
   }

   protected Component createExtraControl() {
      this.lambdaSpinner = new JSpinner(new SpinnerNumberModel(
         Toolbox.prefs.getDouble("autotune-lambda", 1.0), 0.0, 100000.0, 0.1));
      this.lambdaSpinner.addChangeListener(e -> { if (this.estimates != null) refreshDisplay(); });
      Box lambdaLine = new Box(BoxLayout.X_AXIS);
      lambdaLine.add(Box.createHorizontalStrut(20));
      lambdaLine.add(new JLabel("\u03BB"));
      lambdaLine.add(Box.createHorizontalStrut(5));
      lambdaLine.add(this.lambdaSpinner);
      lambdaLine.add(Box.createHorizontalStrut(5));
      lambdaLine.add(new JLabel("s"));
      lambdaLine.add(Box.createHorizontalGlue());
      return lambdaLine;
   }

   public void refreshDisplay() {
      double K = this.estimates[0];
      double T = this.estimates[1];
      double L = this.estimates[2];
      double N = this.estimates[3];
      double lmbda = ((Double) this.lambdaSpinner.getValue()).doubleValue();

      if (this.pidEnabled) {
         this.gainSpinner.setValue((T + L / 2.0) / (K * (lmbda + L / 2.0)));
         this.integralSpinner.setValue(T + L / 2.0);
         double td = T * L / (2.0 * T + L);
         this.derivativeSpinner.setValue(td);
         this.filterSpinner.setValue(td * N);
      } else {
         this.gainSpinner.setValue(T / (K * (lmbda + L)));
         this.integralSpinner.setValue(T);
      }
   }

   public void applyTuning(PidTuning tuning) {
      Toolbox.prefs.putDouble("autotune-lambda", ((Double) this.lambdaSpinner.getValue()).doubleValue());
      super.applyTuning(tuning);
   }
}
