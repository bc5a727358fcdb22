package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel is used to operate a scalar value which is set to 1 while the
 * button is pressed and goes back to 0 upon release.
 */
public class MomentaryButtonPanel extends ParameterPanel implements ChangeListener {

    protected JButton pressButton;

    /**
     * Mirrors the last written state, so each press or release writes exactly once.
     */
    protected boolean pressed = false;

    public MomentaryButtonPanel(Parameter p) {
        super(p);

        /* notify ourself when the button is pushed or released */
        pressButton = new JButton(p.info.name);
        pressButton.setBounds(10, 10, 180, 40);
        pressButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        pressButton.addChangeListener(this);
        add(pressButton);
    }


    @Override
    public void bindValue(RenderContext c, ValueBinding b) {
        binding = b;

        // a non-zero value counts as pressed
        pressed = readValue(c) != 0;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        try {
            ButtonModel model = pressButton.getModel();

            // The button model fires on rollover and arm changes too; only real press and release
            // transitions write.
            if (model.isPressed() && !pressed) {
                try {
                    beginEdit();
                    pressed = true;
                    parameter.setValue(1);
                }
                finally {
                    // endEdit(false) keeps the editor open so the button can be pressed again.
                    endEdit(false);
                }
            }
            else if (!model.isPressed() && pressed) {
                try {
                    beginEdit();
                    pressed = false;
                    parameter.setValue(0);
                }
                finally {
                    endEdit(false);
                }
            }
        }
        catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }

}
