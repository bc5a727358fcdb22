package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;

/**
 * A special case of MomentaryParameterPanel2: pressing the button sets the value to 1,
 * but releasing it only resets the panel's own state and does not clear the value.
 */
public class MomentaryParameterPanel extends MomentaryParameterPanel2 {

    public MomentaryParameterPanel(Parameter p) {
        super(p);
    }


    @Override
    public void stateChanged(ChangeEvent evt) {
        try {
            ButtonModel model = pushButton.getModel();

            // A press writes 1 and closes the editor through endBusy(true).
            if (model.isPressed() && !pressed) {
                try {
                    showBusy();
                    pressed = true;
                    parameter.setValue(1);
                }
                finally {
                    endBusy(true);
                }
            }
            else if (!model.isPressed() && pressed) {
                // A release only clears the local flag, so the next press writes 1 again; the
                // value is never reset to 0 here.
                pressed = false;
            }
        }
        catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }
    
}
