package com.briririx.savvy.ui;

/**
 * Manual tuning: the spinners keep the loop's present settings for the user to change.
 */
public class ManualTuningPanel extends TuningMethodPanel {

   ManualTuningPanel(AutotuneDialog2 dialog) {
      super(dialog, "Manual");
   }

   public void refreshDisplay() {
   }
}
