package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;

public class MomentaryOneShotButtonPanel extends MomentaryButtonPanel
{
    public MomentaryOneShotButtonPanel(Parameter parameter)
    {
        super(parameter);
    }

    @Override
    public void stateChanged(ChangeEvent evt)
    {
        // Devices that need an explicit save use the ordinary press and release behaviour.
        if(parameter.device.needsExplicitSave())
        {
            super.stateChanged(evt);
            return;
        }

        try {
            final ButtonModel model = button.getModel();
            if (model.isPressed() && ! pressed)
            {
                try
                {
                    beginEdit();

                    // Write a value of 1.
                    pressed = true;
                    writeValue(1);
                }
                finally
                {
                    // Unlike the base class, this write is ended with the option set to true.
                    endEdit(true);
                }
            }
            else if (!model.isPressed() && pressed)
            {
                // Releasing the button writes nothing.
                pressed = false;
            }
        }
        catch (Exception ex) {
            Toolbox.showErrorDialog(ex);
        }
    }
}
