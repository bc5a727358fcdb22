/*
 * Shows a parameter read-only in two centered labels: the parameter's name in a smaller font on
 * top, and its value in blue below. bindValue fills both from the bound context. refreshValue
 * later updates only the value label, from the parameter's own value text.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A read-only panel which shows the parameter's name and its formatted value
 * in two labels.
 */
public class DateTimeLabelPanel extends ParameterPanel {
    private static final DateFormat timeFormat =
        DateFormat.getTimeInstance(DateFormat.MEDIUM);

    private JLabel timeLabel = null;
    private JLabel valueLabel = null;

    public DateTimeLabelPanel(Parameter p) {
        super(p);

        timeLabel = new JLabel();
        timeLabel.setBounds(10, 5, 180, 24);
        Font f = timeLabel.getFont();
        // Three points smaller than the label's default font. For example, 12 becomes 9.
        timeLabel.setFont(f.deriveFont(f.getSize2D() - 3));
        timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(timeLabel);
        valueLabel = new JLabel();
        valueLabel.setBounds(10, 29, 180, 24);
        valueLabel.setForeground(Color.BLUE);
        valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(valueLabel);
    }


    @Override
    public void bindValue(RenderContext context, ValueBinding b) {
        binding = b;
        timeLabel.setText(parameter.getName());
        // The value is read through the current binding, so the binding must be stored first.
        valueLabel.setText(parameter.formatValue(readValue(context), true));
    }

    @Override
    protected void refreshValue() {
        // Guards the case where refreshValue runs before the constructor has created the label.
        if (valueLabel != null) {
            valueLabel.setText(parameter.getValueText());
        }
    }
}
