/*
 * Turns a push button into a momentary control: pressing it writes 1 and releasing it writes 0.
 * The pressed field holds the last state written or read, so change events that leave the pressed
 * state alone, such as rollover, write nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.model.Parameter;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MomentaryButtonPanel extends ParameterEditor implements ChangeListener
{
    protected JButton button;
    protected boolean pressed = false;

    public MomentaryButtonPanel(Parameter parameter)
    {
        super(parameter);

        button = new JButton(parameter.definition.label);
        button.setBounds(10, 10, 180, 40);
        button.setBackground(Theme.BACKGROUND);
        button.addChangeListener(this);
        add(button);
    }

    @Override
    public void showValue(DiagramContent document, UiContext context)
    {
        this.context = context;
        // Because pressed is synced from the document, a release after a stored nonzero value
        // writes 0 even if this panel did not write the 1.
        pressed = readValue(document) != 0;
    }

    @Override
    public void stateChanged(ChangeEvent evt)
    {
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
                    // Both writes end the edit with false, because a ChangeEvent carries no
                    // modifier state to pass on.
                    endEdit(false);
                }
            }
            else if (!model.isPressed() && pressed)
            {
                try
                {
                    beginEdit();

                    // Write a value of 0.
                    pressed = false;
                    writeValue(0);
                }
                finally
                {
                    endEdit(false);
                }
            }
        }
        catch (Exception ex) {
            Toolbox.showErrorDialog(ex);
        }
    }
}
