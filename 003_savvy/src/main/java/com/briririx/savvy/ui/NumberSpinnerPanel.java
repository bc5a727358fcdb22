/*
 * Edits a numeric parameter through a text field and stepper, keypad, revert, default and set
 * buttons. currentValue is the shown value and originalValue the one read by showValue. applyValue
 * rounds, clamps and displays currentValue and enables the buttons, while commitText parses the
 * field and writes it between beginEdit and endEdit. Pressing a stepper steps once through
 * stateChanged, a 300 ms timer keeps stepping with growing increments while it is held, and
 * releasing it over the button commits the result. A value that reaches a limit is committed at
 * once.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.DiagramContent;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.SpecialValueType;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Numeric parameter editor with raise/lower stepper buttons, a keypad and
 * revert, default and set buttons.
 */
public class NumberSpinnerPanel extends ParameterEditor implements KeypadTarget, ActionListener, FocusListener, ChangeListener {

    /**
     * Shows currentValue in formatted or labelled form; pressing Enter in it commits, as the set
     * button does.
     */
    private JTextField valueField;
    private JButton raiseFastButton;
    private JButton raiseButton;
    private JButton lowerFastButton;
    private JButton lowerButton;
    private JButton keypadButton;
    private JButton revertButton;
    private JButton defaultButton;
    private JButton setButton;
    private Timer repeatTimer;

    private KeypadPopup keypadPopup = null;

    /**
     * Value read by the last showValue; revert returns to it, and commits never change it.
     */
    private double originalValue;
    /**
     * Shown value, which can run ahead of the stored one until a commit writes it.
     */
    private double currentValue;
    /**
     * Timer ticks since stepping started or last hit a limit; it scales the repeat increments.
     */
    private int repeatCount = 0;
    /**
     * When true, the next typeText replaces the field text instead of appending to it.
     */
    private boolean replaceOnInput = false;
    private boolean roundToInteger;

    public NumberSpinnerPanel(Parameter parameter) {
        this(parameter, true, true);
    }

    public NumberSpinnerPanel(Parameter parameter, boolean showKeypad, boolean showSteppers) {
        super(parameter);

        // Set once: without fractional precision, every shown and committed value goes through
        // Math.rint.
        roundToInteger = !parameter.info.precision.allowsFraction();

        valueField = new JTextField();
        valueField.setBackground(ViewUtils.PANEL_BG);
        valueField.addFocusListener(this);
        valueField.addActionListener(this);
        valueField.setBounds(66, 2, 132, 24);
        add(valueField);

        raiseFastButton = new JButton();
        raiseFastButton.setIcon(Toolbox.getIcon("setter/RaiseFast.gif"));
        raiseFastButton.setPressedIcon(Toolbox.getIcon("setter/RaiseFastPressed.gif"));
        raiseFastButton.setDisabledIcon(Toolbox.getIcon("setter/RaiseFastDisabled.gif"));
        raiseFastButton.setBorderPainted(false);
        raiseFastButton.setContentAreaFilled(false);
        raiseFastButton.setMargin(ViewUtils.NO_INSETS);
        raiseFastButton.setBackground(ViewUtils.PANEL_BG);
        raiseFastButton.setBounds(2, 2, 24, 24);
        raiseFastButton.addChangeListener(this);
        raiseFastButton.addActionListener(this);
        // The stepper buttons are always built and listened to, so applyValue can enable them and
        // the timer can poll them even when they are not added.
        if(showSteppers) add(raiseFastButton);

        raiseButton = new JButton();
        raiseButton.setIcon(Toolbox.getIcon("setter/Raise.gif"));
        raiseButton.setPressedIcon(Toolbox.getIcon("setter/RaisePressed.gif"));
        raiseButton.setDisabledIcon(Toolbox.getIcon("setter/RaiseDisabled.gif"));
        raiseButton.setBorderPainted(false);
        raiseButton.setContentAreaFilled(false);
        raiseButton.setMargin(ViewUtils.NO_INSETS);
        raiseButton.setBackground(ViewUtils.PANEL_BG);
        raiseButton.setBounds(34, 2, 24, 24);
        raiseButton.addChangeListener(this);
        raiseButton.addActionListener(this);
        if(showSteppers) add(raiseButton);

        lowerFastButton = new JButton();
        lowerFastButton.setIcon(Toolbox.getIcon("setter/LowerFast.gif"));
        lowerFastButton.setPressedIcon(Toolbox.getIcon("setter/LowerFastPressed.gif"));
        lowerFastButton.setDisabledIcon(Toolbox.getIcon("setter/LowerFastDisabled.gif"));
        lowerFastButton.setBorderPainted(false);
        lowerFastButton.setContentAreaFilled(false);
        lowerFastButton.setMargin(ViewUtils.NO_INSETS);
        lowerFastButton.setBackground(ViewUtils.PANEL_BG);
        lowerFastButton.setBounds(2, 34, 24, 24);
        lowerFastButton.addChangeListener(this);
        lowerFastButton.addActionListener(this);
        if(showSteppers) add(lowerFastButton);

        lowerButton = new JButton();
        lowerButton.setIcon(Toolbox.getIcon("setter/Lower.gif"));
        lowerButton.setPressedIcon(Toolbox.getIcon("setter/LowerPressed.gif"));
        lowerButton.setDisabledIcon(Toolbox.getIcon("setter/LowerDisabled.gif"));
        lowerButton.setBorderPainted(false);
        lowerButton.setContentAreaFilled(false);
        lowerButton.setMargin(ViewUtils.NO_INSETS);
        lowerButton.setBackground(ViewUtils.PANEL_BG);
        lowerButton.setBounds(34, 34, 24, 24);
        lowerButton.addChangeListener(this);
        lowerButton.addActionListener(this);
        if(showSteppers) add(lowerButton);

        keypadButton = new JButton();
        keypadButton.setIcon(Toolbox.getIcon("setter/Keypad.gif"));
        keypadButton.setPressedIcon(Toolbox.getIcon("setter/KeypadPressed.gif"));
        keypadButton.setBorderPainted(false);
        keypadButton.setContentAreaFilled(false);
        keypadButton.setMargin(ViewUtils.NO_INSETS);
        keypadButton.setBackground(ViewUtils.PANEL_BG);
        keypadButton.setBounds(66, 34, 24, 24);
        keypadButton.setToolTipText(Toolbox.getString("TTT_KEYPAD"));
        keypadButton.addActionListener(this);
        if(showKeypad) add(keypadButton);

        revertButton = new JButton();
        revertButton.setIcon(Toolbox.getIcon("setter/Revert.gif"));
        revertButton.setPressedIcon(Toolbox.getIcon("setter/RevertPressed.gif"));
        revertButton.setDisabledIcon(Toolbox.getIcon("setter/RevertDisabled.gif"));
        revertButton.setBorderPainted(false);
        revertButton.setContentAreaFilled(false);
        revertButton.setMargin(ViewUtils.NO_INSETS);
        revertButton.setBackground(ViewUtils.PANEL_BG);
        revertButton.setBounds(98, 34, 24, 24);
        revertButton.setToolTipText(Toolbox.getString("TTT_REVERT"));
        revertButton.addActionListener(this);
        add(revertButton);

        defaultButton = new JButton();
        defaultButton.setIcon(Toolbox.getIcon("setter/Default.gif"));
        defaultButton.setPressedIcon(Toolbox.getIcon("setter/DefaultPressed.gif"));
        defaultButton.setDisabledIcon(Toolbox.getIcon("setter/DefaultDisabled.gif"));
        defaultButton.setBorderPainted(false);
        defaultButton.setContentAreaFilled(false);
        defaultButton.setMargin(ViewUtils.NO_INSETS);
        defaultButton.setBackground(ViewUtils.PANEL_BG);
        defaultButton.setBounds(130, 34, 24, 24);
        defaultButton.setToolTipText(Toolbox.getString("TTT_DEFAULT"));
        defaultButton.addActionListener(this);
        add(defaultButton);

        setButton = new JButton();
        setButton.setIcon(Toolbox.getIcon("setter/Set.gif"));
        setButton.setPressedIcon(Toolbox.getIcon("setter/SetPressed.gif"));
        setButton.setBorderPainted(false);
        setButton.setContentAreaFilled(false);
        setButton.setMargin(ViewUtils.NO_INSETS);
        setButton.setBackground(ViewUtils.PANEL_BG);
        setButton.setBounds(174, 34, 24, 24);
        setButton.setToolTipText(Toolbox.getString("TTT_SET"));
        setButton.addActionListener(this);
        add(setButton);

        // The timer runs for the panel's whole life and ticks into actionPerformed every 300 ms;
        // close stops it.
        repeatTimer = new Timer(300, this);
        repeatTimer.start();
    }

    @Override
    public void close()
    {
        repeatTimer.stop();
        super.close();
    }

    /**
     * Multiplier for the fast buttons' step; 10 here, and subclasses can override it.
     */
    protected double getStep()
    {
        return 10;
    }

    @Override
    public void showValue(DiagramContent document, UiContext context)
    {
        this.context = context;
        // Both values are reset from the document and only displayed; nothing is written.
        originalValue = readValue(document);
        currentValue = originalValue;
        applyValue();
    }

    @Override
    public void requestTextFocus() {
        valueField.requestFocus();
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // The step comes from the value type for the current value, so it can change as the value
        // moves.
        double step = parameter.definition.valueType.stepSize(parameter, currentValue);

        final Object src = evt.getSource();
        if (src == revertButton)
        {
            // Revert and default only change the display; the value is stored on the next commit.
            currentValue = originalValue;
            applyValue();
        }
        else if (src == defaultButton)
        {
            currentValue = parameter.getFactoryDefault();
            applyValue();
        }
        else if (src != raiseFastButton && src != raiseButton && src != lowerButton && src != lowerFastButton)
        {
            // The modifier state of the set click or the Enter key is passed on to endEdit.
            if (src == setButton || src == valueField)
                commitValue((Toolbox.isModifierPressed(evt)));
            else if (src == keypadButton)
            {
                // The first keypad key then replaces the field text; the popup opens 30 pixels
                // below the panel's top left corner on screen.
                replaceOnInput = true;

                Point location = getLocationOnScreen();
                location.translate(0, 30);
                new KeypadPopup(this, location);
            }
            else if (src == repeatTimer)
            {
                // Handle auto-repeat while a stepper button is held down.
                boolean doit = true;
                // The fast increment grows by step * getStep() each tick: with step 1 and getStep
                // 10, ticks with repeatCount 0, 1 and 2 add 0, 10 and 20.
                if (raiseFastButton.getModel().isPressed()) {
                    currentValue += step * getStep() * Math.floor(repeatCount * 1.0);
                }
                else if (raiseButton.getModel().isPressed()) {
                    // The slow increment grows every four ticks: repeatCount 0 to 3 adds nothing,
                    // 4 to 7 adds one step, and 8 adds two.
                    currentValue += step * Math.floor(repeatCount * 0.25);
                }
                else if (lowerButton.getModel().isPressed()) {
                    currentValue -= step * Math.floor(repeatCount * 0.25);
                }
                else if (lowerFastButton.getModel().isPressed()) {
                    currentValue -= step * getStep() * Math.floor(repeatCount * 1.0);
                }
                else {
                    // With no stepper held, the count restarts, so the next hold begins slowly.
                    doit = false;
                    repeatCount = 0;
                }

                if (doit)
                {
                    // At a limit, the clamped value is committed and the count restarts; otherwise
                    // the next tick steps further.
                    if (applyValue())
                    {
                        commitText(false, true);
                        repeatCount = 0;
                    }
                    else
                        repeatCount++;
                }
            }
        }
        else
        {
            commitValue(false);
        }
    }

    @Override
    public void stateChanged(ChangeEvent evt)
    {
        // Steps once for each change event whose source button reports pressed, ahead of the
        // timer's repeats.
        double step = parameter.definition.valueType.stepSize(parameter, currentValue);

        Object src = evt.getSource();
        if (src == raiseFastButton && raiseFastButton.getModel().isPressed()) {
            currentValue += step * getStep();
            // Writes only when the step reached a limit; other steps wait for the release commit.
            if(applyValue()) commitText(false, true);
        }
        else if (src == raiseButton && raiseButton.getModel().isPressed()) {
            currentValue += step;
            if(applyValue()) commitText(false, true);
        }
        else if (src == lowerButton && lowerButton.getModel().isPressed()) {
            currentValue -= step;
            if(applyValue()) commitText(false, true);
        }
        else if (src == lowerFastButton && lowerFastButton.getModel().isPressed()) {
            currentValue -= step * getStep();
            if(applyValue()) commitText(false, true);
        }
    }

    /**
     * Clamps and displays the current value and updates the buttons.
     *
     * @return Whether the current value reached a raise or lower limit.
     */
    private boolean applyValue()
    {
        // Math.rint rounds halves to even, so 2.5 shows 2 and 3.5 shows 4.
        if (roundToInteger)
            currentValue = Math.rint(currentValue);

        double raiseLimit, lowerLimit;
        boolean atRaiseLimit, atLowerLimit;
        // For a reversed type, raising moves toward the minimum, so the limits swap: with minimum
        // 0, a value of -3 is at the raise limit and clamps to 0.
        if (parameter.definition.valueType.isReversed(parameter))
        {
            atRaiseLimit = currentValue <= parameter.getMinimum();
            raiseLimit = parameter.getMinimum();
            atLowerLimit = currentValue >= parameter.getMaximum();
            lowerLimit = parameter.getMaximum();
        }
        else
        {
            atRaiseLimit = currentValue >= parameter.getMaximum();
            raiseLimit = parameter.getMaximum();
            atLowerLimit = currentValue <= parameter.getMinimum();
            lowerLimit = parameter.getMinimum();
        }

        // Taken before clamping and with inclusive tests, so a value that lands exactly on the
        // maximum also counts as a limit.
        boolean atLimit = atRaiseLimit || atLowerLimit;

        // The special value of a SpecialValueType is not clamped.
        if (!(parameter.definition.valueType instanceof SpecialValueType)
                || currentValue != ((SpecialValueType) parameter.definition.valueType).specialValue())
        {
            // The value is moved onto the limit it passed: with maximum 100, 104 becomes 100.
            if (atRaiseLimit)
                currentValue = raiseLimit;
            else if (atLowerLimit)
                currentValue = lowerLimit;
        }

        // Buttons on the side of a reached limit are disabled, even when the unclamped special
        // value lies past that limit.
        raiseButton.setEnabled(atRaiseLimit == false);
        raiseFastButton.setEnabled(atRaiseLimit == false);
        lowerButton.setEnabled(atLowerLimit == false);
        lowerFastButton.setEnabled(atLowerLimit == false);

        // Default and revert are enabled only when they would change the shown value.
        defaultButton.setEnabled(currentValue != parameter.getFactoryDefault());

        revertButton.setEnabled(currentValue != originalValue);

        if (parameter.definition.valueType.isLabelled())
            valueField.setText(parameter.formatValueLabel(currentValue, false));
        else
            valueField.setText(parameter.getNumberFormat().format(parameter.getScale()*currentValue));
        // Returns the limit test taken before clamping, which callers use to decide to commit at
        // the limit.
        return atLimit;
    }

    @Override
    public void focusGained(FocusEvent evt) {
        // Selecting all lets the next typed key replace the whole value.
        valueField.selectAll();
    }

    @Override
    public void focusLost(FocusEvent evt)
    {
    }

    @Override
    public void typeText(String text)
    {
        // Example: field 12 with replaceOnInput false and text 3 gives 123; just after a commit it
        // gives 3.
        if(!replaceOnInput) text = valueField.getText() + text;
        valueField.setText(text);
        replaceOnInput = false;
    }

    @Override
    public void clearText() {
        valueField.setText("");
    }

    @Override
    public void toggleSign()
    {
        // Works on the text only: -5 becomes 5, 5 becomes -5, and an empty field becomes -.
        if(valueField.getText().startsWith("-"))
            valueField.setText(valueField.getText().substring(1));
        else
            valueField.setText("-" + valueField.getText());
    }

    @Override
    public void commitValue(boolean option)
    {
        // Every commitValue call takes the typed path, so an out-of-range entry is refused rather
        // than clamped.
        commitText(option, false);
    }

    public void commitText(boolean option, boolean fromButton)
    {
        // Restored if parsing, the range check or the write throws.
        double previousValue = currentValue;
        try {
            String valueText = valueField.getText();
            // Empty text writes nothing, and applyValue redisplays the unchanged currentValue.
            if (!valueText.equals("")) {
                currentValue = parameter.parseValueText(valueText);
                if(roundToInteger)
                {
                    currentValue = Math.rint(currentValue);
                }
                // Only stepper and timer commits are clamped here; a typed value outside the
                // range is refused, except the special value that applyValue leaves unclamped.
                if(fromButton)
                {
                    // Example with range 0 to 100: a stepper commit of 104 writes 100.
                    if (currentValue < parameter.getMinimum())
                        currentValue = parameter.getMinimum();
                    else if (currentValue > parameter.getMaximum())
                        currentValue = parameter.getMaximum();
                }
                else if ((currentValue < parameter.getMinimum() || currentValue > parameter.getMaximum())
                        && !(parameter.definition.valueType instanceof SpecialValueType
                             && currentValue == ((SpecialValueType) parameter.definition.valueType).specialValue()))
                    throw new IllegalArgumentException(valueText);

                // endEdit runs in finally, so it follows beginEdit even when writeValue throws,
                // before the outer catch reports the error.
                try
                {
                    // Set the value on the parameter that we're controlling.
                    beginEdit();

                    writeValue(currentValue);
                }
                finally
                {
                    endEdit(option);
                }
            }
        }
        catch(Exception ex) {
            Toolbox.showErrorDialog(ex);
            // After a failed parse, a refused value or a failed write the display falls back to
            // the value shown before this commit.
            currentValue = previousValue;
        }

        // Runs on both success and failure and redisplays the value in normalized form;
        // originalValue is not updated, so revert still returns to the last showValue.
        applyValue();
        valueField.selectAll();
        // After any commit, the next typed key starts a fresh value.
        replaceOnInput = true;
    }
}
