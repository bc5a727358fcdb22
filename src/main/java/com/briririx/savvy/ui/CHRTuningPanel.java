/*
 * Tuning panel that computes PI or PID settings from the inherited process estimates.
 * createExtraControl builds two radio groups, load rejection versus setpoint tracking and minimal
 * versus 20% overshoot, and seeds them from stored preferences. Every click recomputes through
 * refreshDisplay, which writes gain and integral into the inherited spinners, and also derivative
 * and filter when PID is enabled. applyTuning saves both choices to preferences before handing off
 * to the base class.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class CHRTuningPanel extends TuningMethodPanel {

  // Two base flavors: Load Rejection or Setpoint Tracking
  private JRadioButton loadRejectionButton, setpointButton;
  // variations:
  // Minimum overshoot or 20% overshoot
  private JRadioButton minimalOvershootButton, overshootButton;
  
  /**
   * Kept in its own field after the null check, even though it is also passed to super.
   */
  final AutotuneDialog2 parent;
  
  CHRTuningPanel(AutotuneDialog2 parent) {
    super(parent, "Chien-Hrones-Reswich");
    // Java requires super to run first, so this check happens only after the base constructor has
    // received parent.
    if (parent == null)
      throw new NullPointerException();
    this.parent = parent;
  }

  
  @Override
  protected Component createExtraControl() {
      
    loadRejectionButton = new JRadioButton("Load Rejection");
    setpointButton = new JRadioButton("Setpoint Tracking");
    ButtonGroup bg = new ButtonGroup();
    bg.add(loadRejectionButton);
    bg.add(setpointButton);
    // When no preference is stored, the default is true, which selects load rejection and, below,
    // minimal overshoot.
    boolean lr = Toolbox.prefs.getBoolean("autotune-chr-lr", true);
    if (lr)
      loadRejectionButton.setSelected(true);
    else
      setpointButton.setSelected(true);
    
    loadRejectionButton.addActionListener(e -> { refreshDisplay(); });
    setpointButton.addActionListener(e -> { refreshDisplay(); });
    
    minimalOvershootButton = new JRadioButton("Minimal Overshoot");
    overshootButton = new JRadioButton("20% Overshoot");
    bg = new ButtonGroup();
    bg.add(minimalOvershootButton);
    bg.add(overshootButton);
    boolean nos = Toolbox.prefs.getBoolean("autotune-chr-nos", true);
    if (nos)
      minimalOvershootButton.setSelected(true);
    else
      overshootButton.setSelected(true);
    
    minimalOvershootButton.addActionListener(e -> { refreshDisplay(); });
    overshootButton.addActionListener(e -> { refreshDisplay(); });
    
    // Each button row has 10-pixel outer struts and a 5-pixel strut between its buttons; the two
    // rows are stacked vertically with 10-pixel gaps.
    Box box1 = new Box(BoxLayout.X_AXIS);
    box1.add(Box.createHorizontalStrut(10));
    box1.add(loadRejectionButton);
    box1.add(Box.createHorizontalStrut(5));
    box1.add(setpointButton);
    box1.add(Box.createHorizontalStrut(10));
    box1.add(Box.createHorizontalGlue());
    
    Box box2 = new Box(BoxLayout.X_AXIS);
    box2.add(Box.createHorizontalStrut(10));
    box2.add(minimalOvershootButton);
    box2.add(Box.createHorizontalStrut(5));
    box2.add(overshootButton);
    box2.add(Box.createHorizontalStrut(10));
    box2.add(Box.createHorizontalGlue());
    
    Box leftToRightBox = new Box(BoxLayout.Y_AXIS);
    leftToRightBox.add(Box.createVerticalStrut(10));
    leftToRightBox.add(box1);
    leftToRightBox.add(Box.createVerticalStrut(10));
    leftToRightBox.add(box2);
    leftToRightBox.add(Box.createVerticalStrut(10));
    return leftToRightBox;
  }
  
  @Override
  public void refreshDisplay() {
    // estimates is inherited and read by position as K, T, Tou and ff. Worked example with K=2,
    // T=10, Tou=2, load rejection, PID and minimal overshoot: gain is 0.95/2*(10/2) = 2.375,
    // integral is 2.4*2 = 4.8, derivative is 0.42*2 = 0.84, and filter is 0.84*ff.
    double K = estimates[0];
    double T = estimates[1];
    double Tou = estimates[2];
    double ff = estimates[3];
    boolean lr = loadRejectionButton.isSelected();
    boolean nos = minimalOvershootButton.isSelected();
    
    if (lr)   // Load rejection
      if (pidEnabled) {
        if (nos) {
          gainSpinner.setValue(0.95 / K * (T / Tou));
          integralSpinner.setValue(2.4 * Tou);
          double d = 0.42 * Tou;
          derivativeSpinner.setValue(d);
          // In every PID branch, the filter value is the derivative value scaled by ff.
          filterSpinner.setValue(d * ff);
        } else {
          gainSpinner.setValue(1.2 / K * (T / Tou));
          integralSpinner.setValue(2.0 * Tou);
          double d = 0.42 * Tou;
          derivativeSpinner.setValue(d);
          filterSpinner.setValue(d * ff);
        }
      } else {
        if (nos) {
          gainSpinner.setValue(0.6 / K * (T / Tou));
          integralSpinner.setValue(4.0 * Tou);
        } else {
          gainSpinner.setValue(0.7 / K * (T / Tou));
          integralSpinner.setValue(2.3 * Tou);
        }
      }
    else  // Setpoint tracking
      if (pidEnabled) {
        if (nos) {
          gainSpinner.setValue(0.6 / K * (T / Tou));
          // In the setpoint-tracking branches, the integral is based on T rather than Tou.
          integralSpinner.setValue(T);
          double d = 0.5 * Tou;
          derivativeSpinner.setValue(d);
          filterSpinner.setValue(d * ff);
        } else {
          gainSpinner.setValue(0.95 / K * (T / Tou));
          integralSpinner.setValue(1.4 * T);
          double d = 0.47 * Tou;
          derivativeSpinner.setValue(d);
          filterSpinner.setValue(d * ff);          
        }
      } else {
        if (nos) {
          gainSpinner.setValue(0.35 / K * (T / Tou));
          integralSpinner.setValue(1.2 * T);
        } else {
          gainSpinner.setValue(0.6 / K * (T / Tou));
          integralSpinner.setValue(T);
        }
      }
  }

  @Override
  public void applyTuning(PidTuning cp) {
    // The two radio choices are written to preferences here, not on each click.
    Toolbox.prefs.putBoolean("autotune-chr-lr", loadRejectionButton.isSelected());
    Toolbox.prefs.putBoolean("autotune-chr-nos", minimalOvershootButton.isSelected());
    super.applyTuning(cp);
  }
  
}
