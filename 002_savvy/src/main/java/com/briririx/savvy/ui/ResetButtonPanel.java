/*
 * Writes 0 to the parameter once per press of its button. The resetPending flag makes sure that
 * the several change events fired during one press produce only one write. Releasing the button
 * clears the flag without writing, which re-arms it for the next press. bindValue stores the
 * binding and clears the flag, but reads no value.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Similar to MomentaryButtonPanel, but it always writes value zero
 * whenever pressed and writes nothing on release.
 */
public class ResetButtonPanel extends ParameterPanel implements ChangeListener {

    protected JButton resetButton;

    /**
     * True from the write made on a press until the release or the next bind.
     */
    protected boolean resetPending = false;

    public ResetButtonPanel(Parameter p) {
        super(p);

        /* notify ourself when the button is pushed or released */
        resetButton = new JButton(Toolbox.getString("LABEL_RESET"));
        resetButton.setBounds(10, 10, 180, 40);
        resetButton.setBackground(ViewUtils.COLOR_PALE_YELLOW);
        // A ChangeListener reacts the moment the button is pressed, rather than waiting for the
        // click to finish.
        resetButton.addChangeListener(this);
        add(resetButton);
    }


    @Override
    public void bindValue(RenderContext c, ValueBinding b) {
        binding = b;
        resetPending = false;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        try {
            ButtonModel model = resetButton.getModel();

            // Button models also fire change events for arming and rollover. The flag lets only
            // the first pressed state write.
            if (model.isPressed() && !resetPending) {
                try {
                    beginEdit();
                    resetPending = true;
                    parameter.setValue(0);
                }
                finally {
                    // Always false here, so a reset never asks for the panel to close.
                    endEdit(false);
                }
            }
            else if (!model.isPressed() && resetPending) {
                // Release only re-arms the button. It writes nothing.
                resetPending = false;
            }
        }
        catch (Exception ex) {
            Toolbox.reportException(ex);
        }
    }

}
