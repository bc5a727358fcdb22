/*
 * Computes Fertik-method controller settings from the base class's four process estimates, with a
 * choice between load-rejection and setpoint-tracking curves. createExtraControl builds the two
 * radio buttons and a hidden warning label, preselects the mode saved in preferences, and wires
 * both buttons to refreshDisplay. refreshDisplay forms A = L/(T+L), reads factors from curves
 * interpolated by AutotuneDialog2, and writes the gain, integral, derivative and filter spinners.
 * applyTuning saves the chosen mode before handing off to the base class.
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

public class FertikTuningPanel extends TuningMethodPanel {

   private JLabel messageLabel;
   private JRadioButton loadRejectionButton;
   private JRadioButton setpointButton;

   FertikTuningPanel(AutotuneDialog2 dialog) {
      super(dialog, "Fertik");
   }

   /**
    * The label and radio buttons are created only here, so refreshDisplay depends on this method
    * having run first.
    */
   protected Component createExtraControl() {

      this.messageLabel = new JLabel();
      this.messageLabel.setVisible(false);
      this.messageLabel.setBorder(new RedOutlineBorder());

      this.loadRejectionButton = new JRadioButton("Load Rejection");
      this.setpointButton = new JRadioButton("Setpoint Tracking");

      // Grouping makes the buttons mutually exclusive, so refreshDisplay's single isSelected test
      // always picks exactly one branch.
      ButtonGroup bg = new ButtonGroup();
      bg.add(this.loadRejectionButton);
      bg.add(this.setpointButton);

      // With no stored preference the default true selects load rejection.
      if (Toolbox.prefs.getBoolean("autotune-f-lr", true))
         this.loadRejectionButton.setSelected(true);
      else
         this.setpointButton.setSelected(true);

      this.loadRejectionButton.addActionListener(
      new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            FertikTuningPanel.this.refreshDisplay();
         }
      });

      this.setpointButton.addActionListener(
      new ActionListener() {
         public void actionPerformed(ActionEvent ev) {
            FertikTuningPanel.this.refreshDisplay();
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

      // Rows are stacked vertically with 10-pixel gaps, and the glue at the end of each row keeps
      // its content at the left.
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

      // Estimates are read by fixed index, so the inherited array must hold at least four values.
      double K = this.estimates[0];
      double T = this.estimates[1];
      double L = this.estimates[2];
      double N = this.estimates[3];

      // For example, T = 10 and L = 2 give A = 2/12 ≈ 0.17, inside the limits; T = 1 and L = 2
      // give 0.67, which shows the warning while the settings are still computed.
      double A = L/(T+L);

      if ((A < 0.1) || (A > 0.5)) {
         this.messageLabel.setText("WARNING: Fertik Controllability (\u03B1 = " + AutotuneDialog2.twoDecimals.format(A) + ") is outside limits (0.10, 0.50)");
         this.messageLabel.setVisible(true);
      }

      // Both branches divide the interpolated gain factor by K, scale the time factors by T+L and
      // take the filter as td*N; they differ only in the curves for gain (G or I) and integral (H
      // or J), while curveK gives the derivative in both.
      if (this.loadRejectionButton.isSelected()) {
         double tdi = AutotuneDialog2.interpolate(A, AutotuneDialog2.curveG, true);
         this.gainSpinner.setValue(tdi / K);
         double ti = (T+L)*AutotuneDialog2.interpolate(A, AutotuneDialog2.curveH, false);
         this.integralSpinner.setValue(ti);
         double td = (T+L)*AutotuneDialog2.interpolate(A, AutotuneDialog2.curveK, false);
         this.derivativeSpinner.setValue(td);
         this.filterSpinner.setValue(td*N);
      } else {
         double tdi = AutotuneDialog2.interpolate(A, AutotuneDialog2.curveI, true);
         this.gainSpinner.setValue(tdi / K);
         double ti = (T+L)*AutotuneDialog2.interpolate(A, AutotuneDialog2.curveJ, false);
         this.integralSpinner.setValue(ti);
         double td = (T+L)*AutotuneDialog2.interpolate(A, AutotuneDialog2.curveK, false);
         this.derivativeSpinner.setValue(td);
         this.filterSpinner.setValue(td*N);
      }
   }

   /**
    * The mode is stored before the base call, so the next panel built reads this choice back in
    * createExtraControl.
    */
   public void applyTuning(PidTuning tuning) {
      Toolbox.prefs.putBoolean("autotune-f-lr", this.loadRejectionButton.isSelected());
      super.applyTuning(tuning);
   }
}
