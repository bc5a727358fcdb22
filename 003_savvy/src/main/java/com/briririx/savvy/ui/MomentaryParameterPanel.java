package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import javax.swing.ButtonModel;
import javax.swing.event.ChangeEvent;

/**
 * A momentary button whose device resets the value itself: a press writes 1 and the release
 * writes nothing.
 */
public class MomentaryParameterPanel extends MomentaryParameterPanel2
{
    public MomentaryParameterPanel(Parameter parameter)
    {
        super(parameter);
    }

    @Override
    public void stateChanged(ChangeEvent evt)
    {
        // Devices that need an explicit save use the ordinary press and release behaviour.
        if (parameter.device.isSaveable())
        {
            super.stateChanged(evt);
            return;
        }

        try {
            final ButtonModel model = pushButton.getModel();
            if (model.isPressed() && ! pressed)
            {
                try
                {
                    showGlass();

                    // Write a value of 1.
                    pressed = true;
                    setValue(1.0);
                }
                finally
                {
                    setGlassVisible(false);
                }
            }
            else if (!model.isPressed() && pressed)
            {
                // Releasing the button writes nothing.
                pressed = false;
            }
        }
        catch (Exception ex) {
            Toolbox.showError(ex);
        }
    }
}
