/*
 * Computes IMC controller settings from the base class's process estimates and a user-chosen λ, as
 * either full PID or PI depending on the inherited pidEnabled flag. createExtraControl builds the
 * λ spinner, seeded from preferences, and a warning label; every spinner change reruns
 * refreshDisplay. refreshDisplay validates λ against T and L, shows or hides the message, and
 * writes gain and integral, plus derivative and filter in PID mode. applyTuning persists λ before
 * delegating to the base class.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImcTuningPanel extends TuningMethodPanel {

   private JSpinner lambdaSpinner;
   private JLabel messageLabel;

   ImcTuningPanel(AutotuneDialog2 dialog) {
      super(dialog, "IMC (Morari-Zafirion)");
   }

   protected Component createExtraControl() {

      this.messageLabel = new JLabel();
      this.messageLabel.setVisible(false);
      this.messageLabel.setBorder(new RedOutlineBorder());

      JLabel lambdaLabel = new JLabel("\u03BB");
      // The model is built from doubles (default 1.0, range 0 to 100000, step 0.1), so its value
      // is a Double and the cast in refreshDisplay holds.
      this.lambdaSpinner = new JSpinner(new SpinnerNumberModel(
                                           Toolbox.prefs.getDouble("autotune-imc-lambda", 1.0),
                                           0.0, 100000.0, 0.1));

      // Each value change, including typed edits once committed, recomputes the settings
      // immediately.
      this.lambdaSpinner.addChangeListener(
      new ChangeListener() {
         public void stateChanged(ChangeEvent ev) {
            ImcTuningPanel.this.refreshDisplay();
         }
      });

      JLabel lambdaUnit = new JLabel("s");

      Box lambdaLine = new Box(BoxLayout.X_AXIS);
      lambdaLine.add(Box.createHorizontalStrut(20));
      lambdaLine.add(lambdaLabel);
      lambdaLine.add(Box.createHorizontalStrut(5));
      lambdaLine.add(this.lambdaSpinner);
      lambdaLine.add(Box.createHorizontalStrut(5));
      lambdaLine.add(lambdaUnit);
      lambdaLine.add(Box.createHorizontalStrut(20));
      lambdaLine.add(Box.createHorizontalGlue());

      Box messageLine = new Box(BoxLayout.X_AXIS);
      messageLine.add(Box.createHorizontalStrut(10));
      messageLine.add(this.messageLabel);
      messageLine.add(Box.createHorizontalStrut(10));
      messageLine.add(Box.createHorizontalGlue());

      Box controlTrio = new Box(BoxLayout.Y_AXIS);
      controlTrio.add(Box.createVerticalStrut(10));
      controlTrio.add(lambdaLine);
      controlTrio.add(Box.createVerticalStrut(10));
      controlTrio.add(messageLine);
      controlTrio.add(Box.createVerticalStrut(10));

      return controlTrio;
   }

   public void refreshDisplay() {

      double K = this.estimates[0];
      double T = this.estimates[1];
      double L = this.estimates[2];
      double N = this.estimates[3];

      double lmbda = ((Double) this.lambdaSpinner.getValue()).doubleValue();

      // Checks are ordered so the hard lower bound 0.2*T wins over the recommendations, which
      // depend on mode: 0.25*L for PID, 1.7*L for PI. For K = 2, T = 10, L = 2 and λ = 3, the
      // bound 2 passes, the PID bound 0.5 passes, but the PI bound 3.4 warns. Unlike the other
      // panels, this one hides the label when every check passes.
      if (lmbda < 0.2*T) {
         this.messageLabel.setText("ERROR: lambda must be > " + AutotuneDialog2.twoDecimals.format(0.2*T) + "s");
         this.messageLabel.setVisible(true);
      } else if (this.pidEnabled && (lmbda < 0.25*L)) {
         this.messageLabel.setText("WARNING: lambda recommended > " + AutotuneDialog2.twoDecimals.format(0.25*L) + "s");
         this.messageLabel.setVisible(true);
      } else if (!this.pidEnabled && (lmbda < 1.7*L)) {
         this.messageLabel.setText("WARNING: lambda recommended > " + AutotuneDialog2.twoDecimals.format(1.7*L) + "s");
         this.messageLabel.setVisible(true);
      } else
         this.messageLabel.setVisible(false);

      // PID formulas. For example, K = 2, T = 10, L = 2 and λ = 3 give gain 22/10/2 = 1.1, Ti 11,
      // Td 20/22 ≈ 0.91 and filter 6/10 = 0.6.
      if (this.pidEnabled) {
         this.gainSpinner.setValue(
            ((2.0*T + L)/(2.0*(lmbda + L)))/K
         );
         this.integralSpinner.setValue(
            T + L/2.0
         );
         this.derivativeSpinner.setValue(
            (T*L)/(2.0*T + L)
         );
         this.filterSpinner.setValue(
            (L*lmbda)/(2.0*(lmbda + L))
         );
      } else {
         // The PI branch sets only gain and integral and leaves the derivative and filter spinners
         // as they were; the example inputs give gain 22/6/2 ≈ 1.83 and integral 11.
         this.gainSpinner.setValue((2.0*T + L)/(2.0*lmbda)/K);
         this.integralSpinner.setValue(T + L/2.0);
      }
   }

   /**
    * Stored before the base call so the next panel opens with this λ.
    */
   public void applyTuning(PidTuning tuning) {
      Toolbox.prefs.putDouble("autotune-imc-lambda", ((Double) this.lambdaSpinner.getValue()).doubleValue());
      super.applyTuning(tuning);
   }
}
