/*
 * Computes integral-of-error controller settings from the base class's four process estimates
 * using closed-form power-law expressions in A = L/T. createExtraControl builds load-rejection and
 * setpoint-tracking radio buttons plus a hidden warning label, restores the saved mode and makes
 * each button click rerun refreshDisplay. refreshDisplay picks the formula set from the selected
 * button and writes the gain, integral, derivative and filter spinners. applyTuning stores the
 * selected mode under its preference key before calling the base class.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class IaeTuningPanel extends TuningMethodPanel {

   private JLabel messageLabel;
   private JRadioButton loadRejectionButton;
   private JRadioButton setpointButton;

   IaeTuningPanel(AutotuneDialog2 dialog) {
      super(dialog, "Integral of Error");
   }

   protected Component createExtraControl() {

      this.messageLabel = new JLabel();
      this.messageLabel.setVisible(false);
      this.messageLabel.setBorder(new RedOutlineBorder());

      this.loadRejectionButton = new JRadioButton("Load Rejection");
      this.setpointButton = new JRadioButton("Setpoint Tracking");

      ButtonGroup bg = new ButtonGroup();
      bg.add(this.loadRejectionButton);
      bg.add(this.setpointButton);

      // Defaults to load rejection when no preference has been saved.
      if (Toolbox.prefs.getBoolean("autotune-iae-lr", true))
         this.loadRejectionButton.setSelected(true);
      else
         this.setpointButton.setSelected(true);

      this.loadRejectionButton.addActionListener(
      new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            IaeTuningPanel.this.refreshDisplay();
         }
      });

      this.setpointButton.addActionListener(
      new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            IaeTuningPanel.this.refreshDisplay();
         }
      });

      Box buttonLine = new Box(BoxLayout.X_AXIS);
      buttonLine.add(Box.createHorizontalStrut(10));
      buttonLine.add(this.loadRejectionButton);
      buttonLine.add(Box.createHorizontalStrut(5));
      buttonLine.add(this.setpointButton);
      buttonLine.add(Box.createHorizontalStrut(10));
      buttonLine.add(Box.createHorizontalGlue());

      Box messageLine = new Box(BoxLayout.X_AXIS);
      messageLine.add(Box.createHorizontalStrut(10));
      messageLine.add(this.messageLabel);
      messageLine.add(Box.createHorizontalStrut(10));
      messageLine.add(Box.createHorizontalGlue());

      Box controlTrio = new Box(BoxLayout.Y_AXIS);
      controlTrio.add(Box.createVerticalStrut(10));
      controlTrio.add(buttonLine);
      controlTrio.add(Box.createVerticalStrut(10));
      controlTrio.add(messageLine);
      controlTrio.add(Box.createVerticalStrut(10));

      return controlTrio;
   }

   public boolean supportsDerivative() { return false; }

   public void refreshDisplay() {

      double K = this.estimates[0];
      double T = this.estimates[1];
      double L = this.estimates[2];
      double N = this.estimates[3];

      // For example, T = 10 and L = 2 give A = 0.2.
      double A = L/T;

      // An A outside 0.1 to 1.0 only shows the warning; the settings below are computed either
      // way.
      if ((A < 0.1) || (A > 1)) {
         this.messageLabel.setText("WARNING: deadtime \u00F7 time-constant is outside recommended limits (0.1, 1.0)");
         this.messageLabel.setVisible(true);
      }

      // With K = 1, T = 10 and A = 0.2 this gives gain ≈ 6.32, integral ≈ 3.41 and derivative ≈
      // 0.77; the filter is that derivative times N.
      if (this.loadRejectionButton.isSelected()) {
         this.gainSpinner.setValue((1.435/K)*Math.pow(A, -0.921));
         this.integralSpinner.setValue((T/0.878)*Math.pow(A, 0.749));
         double td = 0.482*T*Math.pow(A, 1.137);
         this.derivativeSpinner.setValue(td);
         this.filterSpinner.setValue(td*N);
      } else {
         // The setpoint integral is linear in A rather than a power: the same inputs give
         // 10/(0.740 - 0.026) ≈ 14.0, with gain ≈ 4.40 and derivative ≈ 0.80.
         this.gainSpinner.setValue((1.086/K)*Math.pow(A, -0.869));
         this.integralSpinner.setValue(T/(0.740 - 0.130*A));
         double td = 0.348*T*Math.pow(A, 0.914);
         this.derivativeSpinner.setValue(td);
         this.filterSpinner.setValue(td*N);
      }
   }
   /**
    * The preference is written before the base call, so the mode survives into the next panel
    * built.
    */
   public void applyTuning(PidTuning tuning) {
      Toolbox.prefs.putBoolean("autotune-iae-lr", this.loadRejectionButton.isSelected());
      super.applyTuning(tuning);
   }
}
