/*
 * Computes integral-of-squared-error controller settings from the base class's four process
 * estimates with power-law formulas in A = L/T, using a single formula set and no mode choice.
 * createExtraControl supplies only a hidden warning label that refreshDisplay reveals when A falls
 * outside 0.1 to 1.0.
 */
package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class IseTuningPanel extends TuningMethodPanel {

   private JLabel messageLabel;

   IseTuningPanel(final AutotuneDialog2 dialog) {
      super(dialog, "Integral of Squared Error");
   }

   protected Component createExtraControl() {

      this.messageLabel = new JLabel();
      this.messageLabel.setVisible(false);
      this.messageLabel.setBorder(new RedOutlineBorder());

      Box messageLine = new Box(BoxLayout.X_AXIS);
      messageLine.add(Box.createHorizontalStrut(10));
      messageLine.add(this.messageLabel);
      messageLine.add(Box.createHorizontalStrut(10));
      messageLine.add(Box.createHorizontalGlue());

      return messageLine;
   }

   public boolean supportsDerivative() { return false; }

   public void refreshDisplay() {

      double K = this.estimates[0];
      double T = this.estimates[1];
      double L = this.estimates[2];
      double N = this.estimates[3];

      double A = L/T;

      if ((A < 0.1) || (A > 1)) {
         this.messageLabel.setText("WARNING: deadtime \u00F7 time-constant is outside recommended limits (0.1, 1.0)");
         this.messageLabel.setVisible(true);
      }

      // With K = 1, T = 10 and L = 2 (A = 0.2) this gives gain ≈ 6.84, integral ≈ 2.63 and
      // derivative ≈ 1.11; the filter is the derivative times N.
      this.gainSpinner.setValue((1.495/K)*Math.pow(A, -0.945));
      this.integralSpinner.setValue((T/1.101)*Math.pow(A, 0.771));
      double td = 0.560*T*Math.pow(A, 1.006);
      this.derivativeSpinner.setValue(td);
      this.filterSpinner.setValue(td*N);
   }
}
